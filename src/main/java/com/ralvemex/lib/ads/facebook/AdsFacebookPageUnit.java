/*
 * Wraps one Facebook Audience Network interstitial for a single placement and reports its
 * lifecycle to AdsFacebookController through state flags inherited from AdsBaseUnit. startLoad
 * either starts a load or reports at once, the SDK listener changes m_isInLoad, m_isReady,
 * m_isBroken and m_isInShown as events arrive, and startShow displays the ad under the caller's
 * unit ID. When a show ends by dismissal, error or activity restart, the unit is marked broken.
 * After that it serves no further impression, and any later startLoad only reports a load error.
 */
package com.ralvemex.lib.ads.facebook;

import android.content.Context;
import android.util.Log;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class AdsFacebookPageUnit extends AdsBaseUnit {


    // FIELD METHODS ======================================================================================================================================================================

    private InterstitialAd m_ad = null;		// The page ads unit.


    // CONSTRUCTOR METHODS ================================================================================================================================================================

    // The constructor.
    //
    AdsFacebookPageUnit(final Context context, final String placementID) {

        m_logTag = "AdsFacebookPageUnit";
        m_adsType = AdsGroupController.AdsType.Page;

        m_placementID = placementID;
        m_ad = new InterstitialAd(context, placementID);

        // The listener updates the shared flags before it notifies the controller in every branch.
        final InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(final Ad ad) {
                Log.i(m_logTag, ad.getPlacementId() + " Show");
            }

            @Override
            public void onInterstitialDismissed(final Ad ad) {
                Log.i(m_logTag, "Close");

                // The m_isBroken guard makes the close report fire once, because onRestart sets
                // the same flag and whichever runs first makes the other do nothing.
                if (!m_isBroken) {
                    m_isReady = false;
                    m_isBroken = true;
                    m_isInShown = false;

                    // An interstitial has no completion step, so a normal dismissal is always
                    // reported as successful.
                    AdsFacebookController.onAdsClosed(m_unitID, true, m_adsType);
                }
            }

            @Override
            public void onError(final Ad ad, final AdError adError) {
                Log.i(m_logTag, ad.getPlacementId() + " Error:" + adError.getErrorMessage());

                m_isInLoad = false;
                m_isReady = false;
                m_isBroken = true;

                // An error while the ad is on screen becomes an unsuccessful close for the showing
                // unit; otherwise it is a load failure keyed by placement ID.
                if (m_isInShown) {
                    m_isInShown = false;
                    AdsFacebookController.onAdsClosed(m_unitID, false, m_adsType);
                } else {
                    // No-fill and load-too-frequently both count as no fill; any other error code
                    // is reported with false.
                    final boolean isNoFill = adError.getErrorCode() == AdError.NO_FILL_ERROR_CODE ||
                            adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE;
                    AdsFacebookController.onAdsLoadError(ad.getPlacementId(), isNoFill);
                }
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                Log.i(m_logTag, ad.getPlacementId() + " Ready");

                m_isInLoad = false;
                m_isReady = true;

                AdsFacebookController.onAdsReady(ad.getPlacementId());
            }

            @Override
            public void onAdClicked(final Ad ad) {
                Log.i(m_logTag, ad.getPlacementId() + " Click");

                // Clicks are attributed to the unit ID saved by the latest startShow.
                AdsFacebookController.onAdsClicked(m_unitID);
            }

            @Override
            public void onLoggingImpression(final Ad ad) {
                Log.i(m_logTag, ad.getPlacementId() + " Useful show");
            }
        };

        m_ad.setAdListener(adListener);
    }


    // MAIN FUNCTION METHODS ==============================================================================================================================================================

    // Start to get or load the page ads.
    public void startLoad() {

        // While a load is pending, a second call does nothing, and the pending SDK callback
        // reports the outcome.
        if (!m_isInLoad) {
            // A broken unit never reloads; it reports a load error that is not a no fill.
            if (m_isBroken) {
                AdsFacebookController.onAdsLoadError(m_placementID, false);
            } else {
                // If the SDK already holds a loaded ad, readiness is reported at once instead of
                // loading again.
                m_isReady = m_ad.isAdLoaded();

                if (m_isReady) {
                    AdsFacebookController.onAdsReady(m_placementID);
                } else {
                    m_isInLoad = true;
                    Log.i(m_logTag, m_placementID + " Load");
                    m_ad.loadAd();
                }
            }
        }
    }

    // Start to shown the page ads.
    public void startShow(final int unitID) {

        // Readiness is read again from the SDK rather than taken from the flag, and a broken unit
        // is refused even if an ad is loaded.
        m_isReady = m_ad.isAdLoaded();

        if (m_isReady && !m_isBroken) {
            m_unitID = unitID;
            // Setting m_isInShown before show() sends later error and restart callbacks to their
            // show-time branches.
            m_isReady = false;
            m_isCompleted = false;
            m_isInShown = true;

            m_ad.show();
        } else {
            // A show that cannot start is reported as an immediate unsuccessful close for the
            // requested unit ID.
            AdsFacebookController.onAdsClosed(unitID, false, m_adsType);
        }
    }

    // Get if the page ads is ready.
    public boolean isReady() {
        return m_isReady;
    }

    // Get if the page ads is broken.
    public boolean isBroken() {
        return m_isBroken;
    }

    // Get the page ads unit ID.
    public int getUnitID() {
        return m_unitID;
    }


    // LIFE CYCLE METHODS =================================================================================================================================================================

    // Called when the activity will be restarted, closes an ad that is still marked as shown.
    @Override
    public void onRestart() {

        // If the activity restarts while the ad is still marked as shown and no dismissal has
        // arrived, the show is ended here and reported as unsuccessful.
        if (m_isInShown && !m_isBroken) {
            m_isReady = false;
            m_isBroken = true;
            m_isInShown = false;

            AdsFacebookController.onAdsClosed(m_unitID, false, m_adsType);
        }
    }


    // COMMON METHODS =====================================================================================================================================================================

    // Call the final destroy methods of Facebook Audience Network SDK.
    @Override
    public void destroy() {
        // Releases the SDK interstitial held by this unit.
        m_ad.destroy();
    }
}
