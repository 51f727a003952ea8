/*
 * Wraps one banner AdView for a single placement and takes it through load, show and destroy,
 * reporting each step to AdsAdmobController. startLoad creates the view inside the shared bottom
 * container and requests an ad. The listener turns the first load result into a ready or
 * load-error report, and turns opened overlays into clicks. startShow records the unit as the one
 * banner in shown. destroy removes the view, marks the unit broken, and still sends the close or
 * error report for any pending show or load.
 */
package com.ralvemex.lib.ads.admob;

import android.content.Context;
import android.util.Log;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdsAdmobBannerUnit extends  AdsBaseUnit {
    private AdView                          m_adView                = null;
    /**
     * Set by the first successful load. After that, the listener ignores later load results on the
     * same view, so ready is reported at most once per unit.
     */
    private boolean                         m_hasEverReady          = false;

    AdsAdmobBannerUnit(Context context, String placement) {
        m_logTag                            = "AdsAdmobBannerUnit";
        m_adsType                           = AdsGroupController.AdsType.Other;
        m_placementID                       = placement;
        m_context                           = context;
    }

    /**
     * Does nothing if the view already exists. It must run on the UI thread because it adds the
     * view to the shared container.
     */
    public void createAdView(){
        if ( m_adView == null){
            m_adView                        = new AdView(m_context);
            m_adView.setAdSize(AdSize.SMART_BANNER);
            m_adView.setAdUnitId(m_placementID);
            AdsGroupController.getOrCreateBannerViewContainer().addView(m_adView);
            final AdListener adListener     = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    /**
                     * Called when an ad request failed. The error code is usually one of the following.
                     * ERROR_CODE_INTERNAL_ERROR -- Something happened internally; for instance, an invalid response was received from the ad server.
                     * ERROR_CODE_INVALID_REQUEST -- The ad request was invalid; for instance, the ad unit ID was incorrect.
                     * ERROR_CODE_NETWORK_ERROR -- The ad request was unsuccessful due to network connectivity.
                     * ERROR_CODE_NO_FILL -- The ad request was successful, but no ad was returned due to lack of ad inventory.
                     *
                     * @param errorCode -- The error code that occurred.
                     */
                    if ( !m_hasEverReady ) {
                        String errorStr = "Unknown";
                        boolean isNoFill = false;
                        // Maps the error code to a log label. Only no-fill sets isNoFill; other
                        // and unknown codes report a plain error.
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                errorStr = "internal error";
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                errorStr = "invalid request";
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                errorStr = "network error";
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                errorStr = "no fill";
                                isNoFill = true;
                                break;
                            default:
                                break;
                        }
                        Log.i(m_logTag, m_placementID + " Load Error by " + errorStr);
                        // Clearing m_isInLoad lets a later startLoad request again, since
                        // m_hasEverReady is still false.
                        m_isInLoad = false;
                        m_isReady = false;
                        AdsAdmobController.onAdsLoadError(m_placementID, isNoFill);
                    }
                }

                @Override
                public void onAdLoaded() {
                    /**
                     * Called when an ad is loaded.
                     */
                    if ( !m_hasEverReady ) {
                        Log.i(m_logTag, m_placementID + " Ready");
                        m_isInLoad = false;
                        m_isReady = true;
                        m_hasEverReady = true;
                        AdsAdmobController.onAdsReady(m_placementID);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    /**
                     * Called when an ad leaves the application (e.g., to go to the browser).
                     */
                    Log.i(m_logTag, m_placementID + " Go Out");
                }

                @Override
                public void onAdOpened() {
                    /**
                     * Called when an ad opens an overlay that covers the screen.
                     */
                    Log.i(m_logTag, m_placementID + " Click");
                    // An opened overlay counts as a click. m_unitID stays 0 until startShow sets
                    // it.
                    AdsAdmobController.onAdsClicked(m_unitID);
                }

                @Override
                public void onAdClosed() {
                    /**
                     * Called when an ad overlay that covers the screen is closed.
                     */
                    Log.i(m_logTag, m_placementID + " Returned");
                }
            };
            m_adView.setAdListener(adListener);
        }
    }

    public void startLoad(){
        // A load already in progress is left alone and gets no extra report.
        if (!m_isInLoad) {
            // A broken unit, or any banner already on screen, fails at once with a non-no-fill
            // error instead of loading.
            if ( !m_isBroken && !AdsGroupController.isBannerInShown() ) {
                createAdView();
                m_isInLoad          = true;
                Log.i(m_logTag, m_placementID + " Load");
                final AdRequest adRequest = new AdRequest.Builder().build();
                m_adView.loadAd(adRequest);
            }
            else{
                AdsAdmobController.onAdsLoadError(m_placementID, false);
            }
        }
    }

    public void startShow(int unitID){
        // The controller has already registered this unit under unitID, so this close report also
        // destroys this unit.
        if (AdsGroupController.isBannerInShown()){
            AdsAdmobController.onAdsClosed(unitID, false, m_adsType);
            return;
        }

        // A broken unit, or one whose view was never created, cannot show. It is reported as
        // closed unsuccessfully and torn down.
        if ( m_isBroken || m_adView == null ){
            m_isReady = false;
            AdsAdmobController.onAdsClosed(unitID, false, m_adsType);
            destroy();
        }
        else {
            m_unitID = unitID;
            m_isReady = false;
            m_isCompleted = false;
            // The view has been in the container since load. Here the unit is only recorded as the
            // shown banner, which makes other banner loads and shows refuse until it closes.
            m_isInShown = true;
            AdsGroupController.setBannerInShown(this);
        }
    }

    public boolean isReady() {
        return m_isReady;
    }

    public boolean isBroken(){
        return m_isBroken;
    }

    public int getUnitID(){
        return m_unitID;
    }

    @Override
    public void onRestart(){
        // do nothing
    }

    @Override
    public void destroy(){
        if ( m_adView != null ){
            m_adView.destroy();
            AdsGroupController.getOrCreateBannerViewContainer().removeView(m_adView);
            m_adView = null;
        }
        // A broken unit never loads or shows again. The controller drops broken units in loadAds
        // and creates new ones.
        m_isBroken = true;
        if (m_isInShown){
            // Clearing the flag before reporting stops the re-entrant destroy from the
            // controller's onAdsClosed from reporting the close a second time.
            m_isInShown = false;
            AdsGroupController.closeBannerInShown();
            AdsAdmobController.onAdsClosed(m_unitID, false, m_adsType);
        }
        // A pending load, or a ready ad that was never shown, is reported as a load error so the
        // placement is not left waiting.
        if (m_isInLoad || m_isReady){
            m_isInLoad = false;
            m_isReady = false;
            AdsAdmobController.onAdsLoadError(m_placementID, false);
        }
    }
}
