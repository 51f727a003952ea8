package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob interstitial. A load answers on the main looper like AdView's; a loaded
 * ad stays on screen from show() until the host closes it. The flow is AdBase's.
 */
public class InterstitialAd extends AdBase {
    private static final String m_logTag = "InterstitialAd";

    public InterstitialAd(Context context) {
        super(m_logTag, "onAdLoaded", "onAdFailedToLoad");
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

    public void loadAd(AdRequest request) {
        load();
    }

    /** Host: the interstitial now on screen, or null. */
    public static InterstitialAd getShown() {
        return (InterstitialAd) shownAd(m_logTag);
    }
}
