/*
 * Wraps one AdMob interstitial for a single placement and reports its lifecycle to
 * AdsAdmobController. The constructor attaches a listener whose callbacks update the inherited
 * load, ready and shown flags. startLoad either starts a request or reports an ad that is already
 * loaded, and startShow displays it. The unit ID passed to startShow is kept so that later click
 * and close callbacks can name the show request they belong to.
 */
package com.ralvemex.lib.ads.admob;

import android.content.Context;
import android.util.Log;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsAdmobPageUnit extends AdsBaseUnit {
    private InterstitialAd m_ad = null;

    AdsAdmobPageUnit(Context context, String placement) {
        m_logTag = "AdsAdmobPageUnit";
        m_adsType = AdsGroupController.AdsType.Page;
        m_ad = new InterstitialAd(context);
        m_ad.setAdUnitId(placement);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i(m_logTag, m_ad.getAdUnitId() + " Ready");
                m_isInLoad = false;
                m_isReady = true;
                AdsAdmobController.onAdsReady(m_ad.getAdUnitId());
            }

            // Only the no-fill code sets isNoFill. Network, internal and invalid-request errors
            // are passed on as ordinary failures, and so is any unlisted code, which is logged as
            // Unknown.
            public void onAdFailedToLoad(int errorCode) {
                boolean isNoFill = false;
                String errorMsg = "Unknown";
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorMsg = "no fill";
                        isNoFill = true;
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorMsg = "network error";
                        break;
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorMsg = "internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorMsg = "invalid request";
                        break;
                }
                Log.i(m_logTag, m_ad.getAdUnitId() + " Load Error by " + errorMsg);
                m_isInLoad = false;
                m_isReady = false;
                AdsAdmobController.onAdsLoadError(m_ad.getAdUnitId(), isNoFill);
            }

            public void onAdOpened() {
                Log.i(m_logTag, m_ad.getAdUnitId() + " Show");
            }

            public void onAdLeftApplication() {
                Log.i(m_logTag, m_ad.getAdUnitId() + " Click");
                // Reports m_unitID as recorded by startShow rather than the placement, so the
                // click is tied to the show request.
                AdsAdmobController.onAdsClicked(m_unitID);
            }

            public void onAdClosed() {
                Log.i(m_logTag, m_ad.getAdUnitId() + " Close");
                m_isReady = false;
                m_isInShown = false;
                // An interstitial close is always reported as success, unlike a show that
                // startShow refuses.
                AdsAdmobController.onAdsClosed(m_unitID, true, m_adsType);
            }
        };
        m_ad.setAdListener(adListener);
    }

    public void startLoad() {
        if (!m_isInLoad) {
            if (m_isBroken) {
                AdsAdmobController.onAdsLoadError(m_ad.getAdUnitId(), false);
            } else {
                // Asks the SDK directly, so an ad loaded earlier is reported ready at once without
                // a new request.
                m_isReady = m_ad.isLoaded();
                if (m_isReady) {
                    AdsAdmobController.onAdsReady(m_ad.getAdUnitId());
                } else {
                    m_isInLoad = true;
                    Log.i(m_logTag, m_ad.getAdUnitId() + " Load");
                    m_ad.loadAd(AdsAdmobController.makeAdRequest(false));
                }
            }
        }
    }

    public void startShow(int unitID) {
        // The ready flag is refreshed from the SDK before use. If the ad is not loaded or the unit
        // is broken, the caller gets an immediate unsuccessful close for its own unitID, and
        // m_unitID keeps its previous value.
        m_isReady = m_ad.isLoaded();
        if (m_isReady && !m_isBroken) {
            m_unitID = unitID;
            m_isReady = false;
            m_isCompleted = false;
            m_isInShown = true;
            m_ad.show();
        } else {
            AdsAdmobController.onAdsClosed(unitID, false, m_adsType);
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
}
