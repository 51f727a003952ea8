/*
 * Routes Audience Network ad requests by type and placement to per-placement units, and relays
 * their results to AdsGroupController. Loading creates or reuses a unit in the placement map for
 * its type. Showing moves the unit out of that map into m_adUnitsInShowing, keyed by the caller's
 * unit ID, and onAdsClosed destroys it and drops it there, so each shown unit is used once.
 * Requests are ignored until init, and destroy resets the controller so that init can run again.
 */
package com.ralvemex.lib.ads.facebook;

import android.app.Activity;
import android.util.SparseArray;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.facebook.ads.AudienceNetworkAds;

import java.util.HashMap;
import java.util.HashSet;

public class AdsFacebookController {
    private static boolean m_isInit = false;
    private static Activity m_activity = null;
    private static HashMap<String, AdsFacebookVideoUnit> m_videoUnits = null;
    private static HashMap<String, AdsFacebookPageUnit> m_pageUnits = null;
    private static HashMap<String, AdsFacebookBannerUnit> m_bannerUnits = null;
    /**
     * Holds the units handed out by showAds, keyed by unit ID, until onAdsClosed destroys them.
     */
    private static SparseArray<AdsBaseUnit> m_adUnitsInShowing = null;

    /**
     * Only the first call after start or destroy takes effect; later calls with another activity
     * are ignored.
     */
    public static void init(Activity activity) {
        if (!m_isInit) {
            m_isInit = true;
            m_activity = activity;
            m_videoUnits = new HashMap<>();
            m_pageUnits = new HashMap<>();
            m_bannerUnits = new HashMap<>();
            m_adUnitsInShowing = new SparseArray<>();
            AudienceNetworkAds.initialize(activity);
        }
    }

    /**
     * Returns false before init or when no unit is stored for the placement. A unit already passed
     * to showAds no longer counts as ready.
     */
    public static boolean isAdsReady(AdsGroupController.AdsType adsType, String placementID) {
        boolean result = false;
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    AdsFacebookVideoUnit videoUnit = m_videoUnits.get(placementID);
                    result = videoUnit != null && videoUnit.isReady();
                    break;
                }
                case Page: {
                    AdsFacebookPageUnit pageUnit = m_pageUnits.get(placementID);
                    result = pageUnit != null && pageUnit.isReady();
                    break;
                }
                case Other: {
                    AdsFacebookBannerUnit bannerUnit = m_bannerUnits.get(placementID);
                    result = bannerUnit != null && bannerUnit.isReady();
                    break;
                }
            }
        }
        return result;
    }

    public static void loadAds(AdsGroupController.AdsType adsType, String placementID) {
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    // Video and page units are not reused: any existing unit for the placement is
                    // destroyed and replaced by a fresh one before loading.
                    AdsFacebookVideoUnit videoUnit = m_videoUnits.get(placementID);
                    if (videoUnit != null) {
                        videoUnit.destroy();
                        m_videoUnits.remove(placementID);
                    }
                    videoUnit = new AdsFacebookVideoUnit(m_activity, placementID);
                    m_videoUnits.put(placementID, videoUnit);
                    videoUnit.startLoad();
                }
                break;
                case Page: {
                    AdsFacebookPageUnit pageUnit = m_pageUnits.get(placementID);
                    if (pageUnit != null) {
                        pageUnit.destroy();
                        m_pageUnits.remove(placementID);
                    }
                    pageUnit = new AdsFacebookPageUnit(m_activity, placementID);
                    m_pageUnits.put(placementID, pageUnit);
                    pageUnit.startLoad();
                }
                break;
                case Other: {
                    AdsFacebookBannerUnit bannerUnit = m_bannerUnits.get(placementID);
                    // A banner unit is reused unless destroy has marked it broken; in that case a
                    // new one is made below.
                    if (bannerUnit != null && bannerUnit.isBroken()) {
                        m_bannerUnits.remove(placementID);
                        bannerUnit = null;
                    }
                    // Only one banner placement is kept; all others are destroyed.
                    HashSet<String> removedPlacements = new HashSet<>();
                    for (AdsFacebookBannerUnit otherUnit : m_bannerUnits.values()) {
                        if (!otherUnit.getPlacementID().equals(placementID)) {
                            otherUnit.destroy();
                            removedPlacements.add(otherUnit.getPlacementID());
                        }
                    }
                    for (String removedPlacement : removedPlacements) {
                        m_bannerUnits.remove(removedPlacement);
                    }
                    // Example: with banners stored for P1 and P2, loadAds for P2 destroys and
                    // removes P1 and reloads P2's existing unit, leaving one entry.
                    if (bannerUnit == null) {
                        bannerUnit = new AdsFacebookBannerUnit(m_activity, placementID);
                        m_bannerUnits.put(placementID, bannerUnit);
                    }
                    bannerUnit.startLoad();
                }
                break;
            }
        }
    }

    public static void showAds(AdsGroupController.AdsType adsType, int unitID, String placementID) {
        if (m_isInit) {
            switch (adsType) {
                case Video: {
                    AdsFacebookVideoUnit videoUnit = m_videoUnits.get(placementID);
                    if (videoUnit != null) {
                        // The unit moves out of the placement map before startShow, so a close
                        // reported from inside startShow already finds it in m_adUnitsInShowing. A
                        // later loadAds for this placement then builds a new unit.
                        m_adUnitsInShowing.put(unitID, videoUnit);
                        m_videoUnits.remove(placementID);
                        videoUnit.startShow(unitID);
                    } else {
                        // Without a stored unit, the caller still receives a close, reported as
                        // unsuccessful.
                        onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
                case Page: {
                    AdsFacebookPageUnit pageUnit = m_pageUnits.get(placementID);
                    if (pageUnit != null) {
                        m_adUnitsInShowing.put(unitID, pageUnit);
                        m_pageUnits.remove(placementID);
                        pageUnit.startShow(unitID);
                    } else {
                        onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
                case Other: {
                    AdsFacebookBannerUnit bannerUnit = m_bannerUnits.get(placementID);
                    if (bannerUnit != null) {
                        m_adUnitsInShowing.put(unitID, bannerUnit);
                        m_bannerUnits.remove(placementID);
                        bannerUnit.startShow(unitID);
                    } else {
                        onAdsClosed(unitID, false, adsType);
                    }
                }
                break;
            }
        }
    }

    public static void doAdsClose(AdsGroupController.AdsType adsType, String placementID) {
        if (m_isInit) {
        }
    }

    public static void onAdsReady(String placementID) {
        AdsGroupController.onAdsReady(placementID);
    }

    public static void onAdsLoadError(String placementID, boolean isNoFill) {
        AdsGroupController.onAdsLoadError(placementID, isNoFill);
    }

    public static void onAdsClosed(int unitID, boolean success, AdsGroupController.AdsType adsType) {
        // The unit is destroyed and removed before forwarding, so a unit is closed once per show.
        // A unit ID with no entry is simply passed on.
        AdsBaseUnit baseUnit = m_adUnitsInShowing.get(unitID);
        if (baseUnit != null) {
            baseUnit.destroy();
            m_adUnitsInShowing.remove(unitID);
        }
        AdsGroupController.onAdsClosed(unitID, success, adsType);
    }

    public static void onAdsClicked(int unitID) {
        AdsGroupController.onAdsClicked(unitID);
    }

    public static void onRestart() {
        if (m_isInit) {
            // A copy is walked because restarting a unit may end in onAdsClosed, which removes
            // entries from the live array.
            SparseArray<AdsBaseUnit> adUnitsInShowingClone = m_adUnitsInShowing.clone();
            for (int i = 0; i < adUnitsInShowingClone.size(); i++) {
                AdsBaseUnit unit = adUnitsInShowingClone.valueAt(i);
                unit.onRestart();
            }
        }
    }

    /**
     * Destroys and forgets every unit still held in the placement maps or in showing. A later init
     * starts again with the new activity.
     */
    public static void destroy() {
        if (m_isInit) {
            m_isInit = false;
            m_activity = null;
            for (AdsFacebookPageUnit unit : m_pageUnits.values()) {
                unit.destroy();
            }
            m_pageUnits.clear();
            for (AdsFacebookVideoUnit unit : m_videoUnits.values()) {
                unit.destroy();
            }
            m_videoUnits.clear();
            // A banner unit that is still loading or ready reports a load error to
            // AdsGroupController when it is destroyed here.
            for (AdsFacebookBannerUnit unit : m_bannerUnits.values()) {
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

    public static void setAdsMuted(boolean isMuted) {
    }

}
