package com.facebook.ads;

/**
 * Stand-in for the Audience Network ad listener (banners), also the base of the interstitial and
 * rewarded video listeners.
 */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
