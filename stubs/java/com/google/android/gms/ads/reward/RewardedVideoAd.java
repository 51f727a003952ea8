package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the AdMob rewarded video ad, the one instance MobileAds.getRewardedVideoAdInstance
 * shares. A load answers on the main looper: loaded, ERROR_CODE_INVALID_REQUEST for an empty ad
 * unit id, or ERROR_CODE_NO_FILL while MobileAds.setNoFill(true). A shown video stays on screen
 * until the host closes it, and completes only when the host watches it to the end.
 */
public class RewardedVideoAd {
    private static final String m_logTag = "RewardedVideoAd";
    private static RewardedVideoAd m_shown = null;
    private String m_adUnitId = null;
    private RewardedVideoAdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isWatched = false;
    /** Bumped by destroy, so answers posted before it are dropped. */
    private int m_generation = 0;

    /** Made only by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        m_listener = listener;
    }

    public boolean isLoaded() {
        return m_isLoaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        m_adUnitId = adUnitId;
        Log.i(m_logTag, "loadAd(" + adUnitId + ")");
        final int errorCode;
        if (adUnitId == null || adUnitId.isEmpty()) {
            errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
        } else if (MobileAds.isNoFill()) {
            errorCode = AdRequest.ERROR_CODE_NO_FILL;
        } else {
            errorCode = -1;
        }
        callListener(new Runnable() {
            @Override
            public void run() {
                m_isLoaded = errorCode < 0;
                if (m_isLoaded) {
                    Log.i(m_logTag, "onRewardedVideoAdLoaded(" + m_adUnitId + ")");
                    m_listener.onRewardedVideoAdLoaded();
                } else {
                    Log.i(m_logTag, "onRewardedVideoAdFailedToLoad(" + m_adUnitId + ", " + errorCode + ")");
                    m_listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public void show() {
        if (!m_isLoaded) {
            Log.i(m_logTag, "show(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "show(" + m_adUnitId + ")");
        m_isLoaded = false;
        m_isWatched = false;
        m_shown = this;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoAdOpened();
                m_listener.onRewardedVideoStarted();
            }
        });
    }

    /** Host: the video now on screen, or null. */
    public static RewardedVideoAd getShown() {
        return m_shown;
    }

    /** Host: the user watches the video on screen to the end (completed, then rewarded). */
    public void watchToEnd() {
        if (m_shown != this || m_isWatched) {
            Log.i(m_logTag, "watchToEnd(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "watchToEnd(" + m_adUnitId + ")");
        m_isWatched = true;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoCompleted();
                m_listener.onRewarded(new RewardItem() {
                });
            }
        });
    }

    /** Host: the user taps the video on screen, which leaves the app. */
    public void click() {
        if (m_shown != this) {
            Log.i(m_logTag, "click(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_adUnitId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoAdLeftApplication();
            }
        });
    }

    /** Host: the user closes the video on screen (onRewardedVideoAdClosed). */
    public void close() {
        if (m_shown != this) {
            Log.i(m_logTag, "close(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "close(" + m_adUnitId + ")");
        m_shown = null;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void pause(Context context) {
        Log.i(m_logTag, "pause()");
    }

    public void resume(Context context) {
        Log.i(m_logTag, "resume()");
    }

    /** Drops the listener, the loaded ad and any video on screen; the instance can load again. */
    public void destroy(Context context) {
        Log.i(m_logTag, "destroy()");
        m_generation++;
        m_listener = null;
        m_isLoaded = false;
        if (m_shown == this) {
            m_shown = null;
        }
    }

    private void callListener(final Runnable callback) {
        final int generation = m_generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (generation == m_generation && m_listener != null) {
                    callback.run();
                }
            }
        });
    }
}
