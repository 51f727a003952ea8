package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the AdMob interstitial. A load answers on the main looper like AdView's; a loaded
 * ad stays on screen from show() until the host closes it.
 */
public class InterstitialAd {
    private static final String m_logTag = "InterstitialAd";
    private static InterstitialAd m_shown = null;
    private String m_adUnitId = null;
    private AdListener m_listener = null;
    private boolean m_isLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return m_adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_listener = listener;
    }

    public boolean isLoaded() {
        return m_isLoaded;
    }

    public void loadAd(AdRequest request) {
        Log.i(m_logTag, "loadAd(" + m_adUnitId + ")");
        final int errorCode;
        if (m_adUnitId == null || m_adUnitId.isEmpty()) {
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
                    Log.i(m_logTag, "onAdLoaded(" + m_adUnitId + ")");
                    m_listener.onAdLoaded();
                } else {
                    Log.i(m_logTag, "onAdFailedToLoad(" + m_adUnitId + ", " + errorCode + ")");
                    m_listener.onAdFailedToLoad(errorCode);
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
        m_shown = this;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdOpened();
            }
        });
    }

    /** Host: the interstitial now on screen, or null. */
    public static InterstitialAd getShown() {
        return m_shown;
    }

    /** Host: the user taps the ad on screen, which leaves the app (onAdLeftApplication). */
    public void click() {
        if (m_shown != this) {
            Log.i(m_logTag, "click(" + m_adUnitId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_adUnitId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdLeftApplication();
            }
        });
    }

    /** Host: the user closes the ad on screen (onAdClosed). */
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
                m_listener.onAdClosed();
            }
        });
    }

    private void callListener(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_listener != null) {
                    callback.run();
                }
            }
        });
    }
}
