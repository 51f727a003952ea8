package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Audience Network banner view: a plain solid bar, MATCH_PARENT wide and as high
 * as its AdSize. A load answers on the main looper (AudienceNetworkAds decides the answer); the
 * view is invalidated until loaded and after destroy. Being a View, it keeps an AdBase for the
 * flow.
 */
public class AdView extends View implements Ad {
    private final AdBase<AdListener> m_ad;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_ad = new AdBase<AdListener>("AdView", placementId) {
            @Override
            Ad ad() {
                return AdView.this;
            }

            @Override
            boolean isOnScreen() {
                return isAdLoaded();
            }
        };
        setBackgroundColor(0xFF3B5998);
        int height = Math.round(adSize.m_heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public String getPlacementId() {
        return m_ad.getPlacementId();
    }

    public void setAdListener(AdListener listener) {
        m_ad.setAdListener(listener);
    }

    public boolean isAdInvalidated() {
        return !m_ad.isAdLoaded();
    }

    public void loadAd() {
        m_ad.loadAd();
    }

    /** Host: the user taps the loaded banner (onAdClicked). */
    public void click() {
        m_ad.click();
    }

    public void destroy() {
        m_ad.destroy();
    }
}
