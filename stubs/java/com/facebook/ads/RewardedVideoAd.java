package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network rewarded video. A load answers on the main looper
 * (AudienceNetworkAds decides the answer); a shown video stays on screen until the host closes
 * it, and completes only when the host watches it to the end. After destroy it does nothing and
 * calls nothing. The flow is AdBase's.
 */
public class RewardedVideoAd extends AdBase<RewardedVideoAdListener> {
    private static final String m_logTag = "RewardedVideoAd";

    public RewardedVideoAd(Context context, String placementId) {
        super(m_logTag, placementId);
    }

    /** Host: the video now on screen, or null. */
    public static RewardedVideoAd getShown() {
        return (RewardedVideoAd) shownAd(m_logTag);
    }

    /** Host: the user watches the video on screen to the end (onRewardedVideoCompleted). */
    public void watchToEnd() {
        if (allow("watchToEnd", isOnScreen() && !m_isWatched)) {
            m_isWatched = true;
            callListener(new Runnable() {
                @Override
                public void run() {
                    m_listener.onRewardedVideoCompleted();
                }
            });
        }
    }

    @Override
    void onShown() {
        m_listener.onLoggingImpression(this);
    }

    @Override
    void onClosed() {
        m_listener.onRewardedVideoClosed();
    }
}
