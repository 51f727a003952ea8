package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AdMob banner view: a plain solid bar, MATCH_PARENT wide and as high as its
 * AdSize. A load answers on the main looper: loaded, ERROR_CODE_INVALID_REQUEST for an empty ad
 * unit id, or ERROR_CODE_NO_FILL while MobileAds.setNoFill(true). Being a View, it keeps an AdBase
 * for the flow.
 */
public class AdView extends View {
    private final AdBase m_ad = new AdBase("AdView", "onAdLoaded", "onAdFailedToLoad") {
        @Override
        protected boolean isOnScreen() {
            return isLoaded();
        }

        @Override
        protected void onClicked() {
            m_listener.onAdOpened();
        }
    };

    public AdView(Context context) {
        super(context);
        setBackgroundColor(0xFF4285F4);
    }

    public void setAdSize(AdSize adSize) {
        int height = Math.round(adSize.m_heightDp * getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdUnitId(String adUnitId) {
        m_ad.m_adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        m_ad.m_listener = listener;
    }

    public void loadAd(AdRequest request) {
        m_ad.load();
    }

    /** Host: the user taps the loaded banner, which opens its overlay (onAdOpened). */
    public void click() {
        m_ad.click();
    }

    public void destroy() {
        m_ad.destroy();
    }
}
