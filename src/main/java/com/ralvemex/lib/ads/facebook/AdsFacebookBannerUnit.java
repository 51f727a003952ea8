/*
 * Manages one Audience Network banner for a placement, drawn inside the shared container that
 * AdsGroupController provides. The ad view is created lazily on first load, added to that
 * container and given a listener that reports ready, load errors and clicks through
 * AdsFacebookController. Only one banner may be on screen: load and show are refused while
 * AdsGroupController reports a banner shown, and a successful show registers this unit as that
 * banner. A shown banner stays until destroy, which also marks the unit broken so it is not loaded
 * again.
 */
package com.ralvemex.lib.ads.facebook;

import android.content.Context;
import android.util.Log;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class AdsFacebookBannerUnit extends AdsBaseUnit {
    private AdView m_adView = null;

    AdsFacebookBannerUnit(Context context, String placement) {
        m_logTag = "AdsFacebookBannerUnit";
        m_adsType = AdsGroupController.AdsType.Other;
        m_placementID = placement;
        m_context = context;
    }

    public void createAdView() {
        if (m_adView == null) {
            // Created once per unit. destroy sets the view back to null, but the broken flag it
            // also sets stops startLoad from recreating it.
            m_adView = new AdView(m_context, m_placementID, AdSize.BANNER_HEIGHT_50);
            AdsGroupController.getOrCreateBannerViewContainer().addView(m_adView);
            AdListener adListener = new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Log.i(m_logTag, ad.getPlacementId() + " Error:" + adError.getErrorMessage());
                    m_isInLoad = false;
                    m_isReady = false;
                    // A load-too-frequently error is reported the same way as no fill.
                    boolean isNoFill = adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE ||
                        adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE;
                    AdsFacebookController.onAdsLoadError(ad.getPlacementId(), isNoFill);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.i(m_logTag, ad.getPlacementId() + " Ready");
                    m_isInLoad = false;
                    m_isReady = true;
                    AdsFacebookController.onAdsReady(ad.getPlacementId());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    Log.i(m_logTag, ad.getPlacementId() + " Click");
                    AdsFacebookController.onAdsClicked(m_unitID);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    Log.i(m_logTag, ad.getPlacementId() + " Useful show");
                }
            };
            m_adView.setAdListener(adListener);
        }
    }

    public void startLoad() {
        if (!m_isInLoad) {
            if (m_isBroken || AdsGroupController.isBannerInShown()) {
                AdsFacebookController.onAdsLoadError(m_placementID, false);
            } else {
                createAdView();
                // A view whose ad is not invalidated is reported ready at once, without calling
                // loadAd again.
                m_isReady = !m_adView.isAdInvalidated();
                if (m_isReady) {
                    AdsFacebookController.onAdsReady(m_placementID);
                } else {
                    m_isInLoad = true;
                    Log.i(m_logTag, m_placementID + " Load");
                    m_adView.loadAd();
                }
            }
        }
    }

    public void startShow(int unitID) {
        if (AdsGroupController.isBannerInShown()) {
            AdsFacebookController.onAdsClosed(unitID, false, m_adsType);
            return;
        }
        // An unusable unit reports an unsuccessful close and is then destroyed, so it stays broken
        // for any later call.
        if (m_isBroken || m_adView == null || m_adView.isAdInvalidated()) {
            m_isReady = false;
            AdsFacebookController.onAdsClosed(unitID, false, m_adsType);
            destroy();
        } else {
            m_unitID = unitID;
            m_isReady = false;
            m_isCompleted = false;
            m_isInShown = true;
            // The listener sends no close callback, so the banner stays shown until destroy ends
            // it.
            AdsGroupController.setBannerInShown(this);
        }
    }

    public boolean isReady() {
        return m_isReady;
    }

    public boolean isBroken() {
        return m_isBroken;
    }

    public int getUnitID() {
        return m_unitID;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void destroy() {
        if (m_adView != null) {
            m_adView.destroy();
            AdsGroupController.getOrCreateBannerViewContainer().removeView(m_adView);
            m_adView = null;
        }
        // Each flag is cleared before its callback because AdsFacebookController.onAdsClosed
        // destroys the unit held for that unitID, which calls this method again. With the flags
        // already cleared, that second call sends nothing more.
        m_isBroken = true;
        if (m_isInShown) {
            m_isInShown = false;
            AdsGroupController.closeBannerInShown();
            AdsFacebookController.onAdsClosed(m_unitID, false, m_adsType);
        }
        if (m_isInLoad || m_isReady) {
            m_isInLoad = false;
            m_isReady = false;
            AdsFacebookController.onAdsLoadError(m_placementID, false);
        }
    }
}
