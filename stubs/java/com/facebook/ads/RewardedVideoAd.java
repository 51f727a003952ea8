package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Audience Network rewarded video. A load answers on the main looper
 * (AudienceNetworkAds decides the answer); a shown video stays on screen until the host closes
 * it, and completes only when the host watches it to the end. After destroy it does nothing and
 * calls nothing.
 */
public class RewardedVideoAd implements Ad {
    private static final String m_logTag = "RewardedVideoAd";
    private static RewardedVideoAd m_shown = null;
    private final String m_placementId;
    private RewardedVideoAdListener m_listener = null;
    private boolean m_isLoaded = false;
    private boolean m_isWatched = false;
    private boolean m_isDestroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        m_placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return m_placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                    m_listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    Log.i(m_logTag, "onError(" + m_placementId + ", " + error.getErrorCode() + ", "
                            + error.getErrorMessage() + ")");
                    m_listener.onError(RewardedVideoAd.this, error);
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
        m_isWatched = false;
        m_shown = this;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
    }

    /** Host: the video now on screen, or null. */
    public static RewardedVideoAd getShown() {
        return m_shown;
    }

    /** Host: the user watches the video on screen to the end (onRewardedVideoCompleted). */
    public void watchToEnd() {
        if (m_shown != this || m_isWatched) {
            Log.i(m_logTag, "watchToEnd(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "watchToEnd(" + m_placementId + ")");
        m_isWatched = true;
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onRewardedVideoCompleted();
            }
        });
    }

    /** Host: the user taps the video on screen (onAdClicked). */
    public void click() {
        if (m_shown != this) {
            Log.i(m_logTag, "click(" + m_placementId + ") ignored");
            return;
        }
        Log.i(m_logTag, "click(" + m_placementId + ")");
        callListener(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdClicked(RewardedVideoAd.this);
            }
        });
    }

    /** Host: the user closes the video on screen (onRewardedVideoClosed). */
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
                m_listener.onRewardedVideoClosed();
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
