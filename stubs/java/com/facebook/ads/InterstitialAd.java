package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Audience Network interstitial. A load answers on the main looper
 * (AudienceNetworkAds decides the answer); a loaded ad stays on screen from show() until the host
 * closes it. After destroy it does nothing and calls nothing.
 */
public class InterstitialAd implements Ad {
    private static final String m_logTag = "InterstitialAd";
    private static InterstitialAd m_shown = null;
    private final String m_placementId;
    private InterstitialAdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isDestroyed = false;

    public InterstitialAd(Context context, String placementId) {
        m_placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return m_placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        m_listener = listener;
    }

    public boolean isAdLoaded() {
        return m_isLoaded;
    }

    public void loadAd() {
        if (m_isDestroyed) {
            Log.i(m_logTag, "loadAd(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "loadAd(" + m_placementId + ")");
        final AdError error = AudienceNetworkAds.loadError(m_placementId);
        callListener(new Runnable() {
            @Override
            public void run() {
                m_isLoaded = error == null;
                if (m_isLoaded) {
                    Log.i(m_logTag, "onAdLoaded(" + m_placementId + ")");
                    m_listener.onAdLoaded(InterstitialAd.this);
                } else {
                    Log.i(m_logTag, "onError(" + m_placementId + ", " + error.getErrorCode() + ", "
                            + error.getErrorMessage() + ")");
                    m_listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public void show() {
        if (!m_isLoaded || m_isDestroyed) {
            Log.i(m_logTag, "show(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "show(" + m_placementId + ")");
        m_isLoaded = false;
        m_shown = this;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onInterstitialDisplayed(InterstitialAd.this);
                m_listener.onLoggingImpression(InterstitialAd.this);
            }
        });
    }

    /** Host: the interstitial now on screen, or null. */
    public static InterstitialAd getShown() {
        return m_shown;
    }

    /** Host: the user taps the ad on screen (onAdClicked). */
    public void click() {
        if (m_shown != this) {
            Log.i(m_logTag, "click(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_placementId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdClicked(InterstitialAd.this);
            }
        });
    }

    /** Host: the user closes the ad on screen (onInterstitialDismissed). */
    public void close() {
        if (m_shown != this) {
            Log.i(m_logTag, "close(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "close(" + m_placementId + ")");
        m_shown = null;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        Log.i(m_logTag, "destroy(" + m_placementId + ")");
        m_isDestroyed = true;
        m_isLoaded = false;
        if (m_shown == this) {
            m_shown = null;
        }
    }

    private void callListener(final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!m_isDestroyed && m_listener != null) {
                    callback.run();
                }
            }
        });
    }
}
