/*
 * Keeps the Google Mobile Ads units of one activity, one per placement for each of video, page and
 * banner, and runs load, show and close for them. Loading gets or creates the unit for a
 * placement. Showing moves the unit out of its map into a list keyed by the caller's unitID, so
 * the next load of that placement builds a fresh unit. onAdsClosed destroys and drops the shown
 * unit before forwarding the event to AdsGroupController. Ready checks, loads, shows, pause,
 * resume and muting do nothing until init has run.
 */
package com.ralvemex.lib.ads.admob;

import android.app.Activity;
import android.util.SparseArray;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AdsAdmobController {
    private static boolean                                              m_isInit            = false;
    private static Activity                                             m_activity          = null;
    /**
     * Keyed by placement ID. At most one unit per placement and type waits here to load or show.
     */
    private static HashMap<String, AdsAdmobVideoUnit>                   m_videoUnits        = null;
    private static HashMap<String, AdsAdmobPageUnit>                    m_pageUnits         = null;
    private static HashMap<String, AdsAdmobBannerUnit>                  m_bannerUnits       = null;
    /**
     * Keyed by the unitID given to showAds. It holds units of all three types until they close.
     */
    private static SparseArray<AdsBaseUnit>                             m_adUnitsInShowing  = null;

    /**
     * Only the first call after start or destroy has an effect; later calls, even with another
     * appID, are ignored.
     */
    public static void init(Activity activity, String appID) {
        if (!m_isInit) {
            m_isInit = true;
            m_activity = activity;
            m_videoUnits = new HashMap<String, AdsAdmobVideoUnit>();
            m_pageUnits = new HashMap<String, AdsAdmobPageUnit>();
            m_bannerUnits = new HashMap<String, AdsAdmobBannerUnit>();
            m_adUnitsInShowing = new SparseArray<AdsBaseUnit>();

            MobileAds.initialize(activity, appID);
        }
    }

    public static AdRequest makeAdRequest(boolean isVideo)
    {
        return new AdRequest.Builder().build();
    }

    public static boolean isAdsReady(AdsGroupController.AdsType adsType, String placementID) {
        boolean isReady = false;
        // Before init, and for Native or unknown placements, the answer is false.
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    AdsAdmobVideoUnit unit = m_videoUnits.get(placementID);
                    isReady = (unit != null) && unit.isReady();
                }
                break;
                case Page: {
                    AdsAdmobPageUnit unit = m_pageUnits.get(placementID);
                    isReady = (unit != null) && unit.isReady();
                }
                break;
                case Other: {
                    AdsAdmobBannerUnit unit = m_bannerUnits.get(placementID);
                    isReady = (unit != null) && unit.isReady();
                }
                break;
                default:
                    break;
            }
        }
        return isReady;
    }

    public static void loadAds(AdsGroupController.AdsType adsType, String placementID) {
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    AdsAdmobVideoUnit unit = m_videoUnits.get(placementID);
                    if (unit == null) {
                        unit = new AdsAdmobVideoUnit(m_activity, placementID);
                        m_videoUnits.put(placementID, unit);
                    }
                    unit.startLoad();
                }
                break;
                case Page: {
                    AdsAdmobPageUnit unit = m_pageUnits.get(placementID);
                    if (unit == null) {
                        unit = new AdsAdmobPageUnit(m_activity, placementID);
                        m_pageUnits.put(placementID, unit);
                    }
                    unit.startLoad();
                }
                break;
                case Other: {
                    AdsAdmobBannerUnit unit = m_bannerUnits.get(placementID);
                    // A broken banner cannot load again, so it is dropped here and replaced below.
                    if ( unit != null && unit.isBroken()) {
                        m_bannerUnits.remove(placementID);
                        unit = null;
                    }

                    // 清理之前的banner
                    Set<String> removedPlacements = new HashSet<>();
                    // Only one banner placement is kept. Each other placement's unit is destroyed,
                    // which reports a load error for it if it was loading or ready.
                    for (AdsAdmobBannerUnit otherUnit : m_bannerUnits.values()) {
                        if (!otherUnit.getPlacementID().equals(placementID)) {
                            otherUnit.destroy();
                            removedPlacements.add(otherUnit.getPlacementID());
                        }
                    }
                    // Keys are removed after the loop, because removing from the map while
                    // iterating its values would throw ConcurrentModificationException.
                    for (String removedPlacement : removedPlacements) {
                        m_bannerUnits.remove(removedPlacement);
                    }

                    if (unit == null) {
                        unit = new AdsAdmobBannerUnit(m_activity, placementID);
                        m_bannerUnits.put(placementID, unit);
                    }
                    unit.startLoad();
                }
                break;
                default:
                    break;
            }
        }
    }

    public static void showAds(AdsGroupController.AdsType adsType, int unitID, String placementID)
    {
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    AdsAdmobVideoUnit unit = m_videoUnits.get( placementID );
                    if ( unit != null ){
                        m_adUnitsInShowing.put(unitID, unit);
                        // The unit leaves the video map, so a later loadAds for this placement
                        // creates a new unit while this one finishes showing.
                        m_videoUnits.remove(placementID);
                        unit.startShow(unitID);
                    }else{
                        // With no unit for the placement, the show is reported as closed
                        // unsuccessfully at once.
                        AdsAdmobController.onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
                case Page: {
                    AdsAdmobPageUnit unit = m_pageUnits.get( placementID );
                    if ( unit != null ){
                        m_adUnitsInShowing.put(unitID, unit);
                        m_pageUnits.remove(placementID);
                        unit.startShow(unitID);
                    }else{
                        AdsAdmobController.onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
                case Other: {
                    AdsAdmobBannerUnit unit = m_bannerUnits.get( placementID );
                    if ( unit != null ){
                        // The unit is registered before startShow because the banner's startShow
                        // can report a close at once, and onAdsClosed looks the unit up here to
                        // destroy it.
                        m_adUnitsInShowing.put(unitID, unit);
                        m_bannerUnits.remove(placementID);
                        unit.startShow(unitID);
                    }else{
                        AdsAdmobController.onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    public static void doAdsClose(AdsGroupController.AdsType adsType, String placementID)
    {
        if (!m_isInit) {
            return;
        }
    }

    public static void onAdsReady(String placementID)
    {
        AdsGroupController.onAdsReady(placementID);
    }

    public static void onAdsLoadError(String placementID, boolean isNoFill) {
        AdsGroupController.onAdsLoadError(placementID, isNoFill);
    }

    public static void onAdsClosed(int unitID, boolean success, AdsGroupController.AdsType adsType) {
        // A unitID not in the list, such as one from a show that found no unit, just passes the
        // close through.
        AdsBaseUnit baseUnit = m_adUnitsInShowing.get(unitID);
        if ( baseUnit != null ){
            baseUnit.destroy();
            m_adUnitsInShowing.remove(unitID);
        }
        AdsGroupController.onAdsClosed(unitID, success, adsType);
    }

    public static void onAdsClicked(int unitID) {
        AdsGroupController.onAdsClicked(unitID);
    }

    /**
     * m_isInit is cleared, so a later init rebuilds the maps for the new activity. Only banner
     * units and the units still in showing get an explicit destroy.
     */
    public static void destroy()
    {
        if ( m_isInit ) {
            m_isInit = false;
            m_activity = null;
            AdsAdmobVideoUnit.destroyStatic();
            m_pageUnits.clear();
            m_videoUnits.clear();
            for (AdsAdmobBannerUnit unit : m_bannerUnits.values()) {
                unit.destroy();
            }
            m_bannerUnits.clear();
            // A copy, since a unit's destroy may close it and change m_adUnitsInShowing.
            SparseArray<AdsBaseUnit> adUnitsInShowingClone = m_adUnitsInShowing.clone();
            for (int i = 0; i < adUnitsInShowingClone.size(); i++) {
                adUnitsInShowingClone.valueAt(i).destroy();
            }
            m_adUnitsInShowing.clear();
        }
    }

    public static void pause()
    {
        if ( m_isInit ) {
            AdsAdmobVideoUnit.pause();
        }
    }

    public static void resume()
    {
        if ( m_isInit ) {
            AdsAdmobVideoUnit.resume();
        }
    }

    public static void setAdsMuted(boolean isMuted)
    {
        if ( m_isInit ){
            // Sets the app-wide volume for these ads: 0 when muted, full volume otherwise.
            MobileAds.setAppVolume( isMuted ? 0.0f : 1.0f );
        }
    }
}
