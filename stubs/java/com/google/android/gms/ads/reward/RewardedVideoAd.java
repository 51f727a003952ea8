package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdBase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the AdMob rewarded video ad, the one instance MobileAds.getRewardedVideoAdInstance
 * shares. A load answers on the main looper: loaded, ERROR_CODE_INVALID_REQUEST for an empty ad
 * unit id, or ERROR_CODE_NO_FILL while MobileAds.setNoFill(true). A shown video stays on screen
 * until the host closes it, and completes only when the host watches it to the end. The flow is
 * AdBase's, which calls the listener through an AdListener.
 */
public class RewardedVideoAd extends AdBase {
    private static final String m_logTag = "RewardedVideoAd";
    private RewardedVideoAdListener m_videoListener = null;

    /** Made only by MobileAds.getRewardedVideoAdInstance. */
    public RewardedVideoAd(Context context) {
        super(m_logTag, "onRewardedVideoAdLoaded", "onRewardedVideoAdFailedToLoad");
    }

    public void setRewardedVideoAdListener(final RewardedVideoAdListener listener) {
        m_videoListener = listener;
        m_listener = listener == null ? null : new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }

            @Override
            public void onAdLeftApplication() {
                listener.onRewardedVideoAdLeftApplication();
            }

            @Override
            public void onAdClosed() {
                listener.onRewardedVideoAdClosed();
            }
        };
    }

    public void loadAd(String adUnitId, AdRequest request) {
        m_adUnitId = adUnitId;
        load();
    }

    /** Host: the video now on screen, or null. */
    public static RewardedVideoAd getShown() {
        return (RewardedVideoAd) shownAd(m_logTag);
    }

    /** Host: the user watches the video on screen to the end (completed, then rewarded). */
    public void watchToEnd() {
        if (allow("watchToEnd", isOnScreen() && !m_isWatched)) {
            m_isWatched = true;
            callListener(new Runnable() {
                @Override
                public void run() {
                    m_videoListener.onRewardedVideoCompleted();
                    m_videoListener.onRewarded(new RewardItem() {
                    });
                }
            });
        }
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
        setRewardedVideoAdListener(null);
        drop();
    }
}
