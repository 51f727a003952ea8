package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Audience Network interstitial. A load answers on the main looper
 * (AudienceNetworkAds decides the answer); a loaded ad stays on screen from show() until the host
 * closes it. After destroy it does nothing and calls nothing. The flow is AdBase's.
 */
public class InterstitialAd extends AdBase<InterstitialAdListener> {
    private static final String m_logTag = "InterstitialAd";

    public InterstitialAd(Context context, String placementId) {
        super(m_logTag, placementId);
    }

    /** Host: the interstitial now on screen, or null. */
    public static InterstitialAd getShown() {
        return (InterstitialAd) shownAd(m_logTag);
    }

    @Override
    void onShown() {
        m_listener.onInterstitialDisplayed(this);
        m_listener.onLoggingImpression(this);
    }

    @Override
    void onClosed() {
        m_listener.onInterstitialDismissed(this);
    }
}
