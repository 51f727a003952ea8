/*
 * Runs every rewarded-video placement on one AdMob rewarded ad that all instances share, so only
 * one placement can be loading, ready or shown at a time. Static fields hold the shared ad, its
 * listener, the first context, and the load, ready, shown and reward flags.
 * m_lastPlacementIDStatic names the placement that currently owns them. startLoad claims the
 * shared ad for its placement when the ad is idle, startShow plays it only for that owner, and
 * listener callbacks report to AdsAdmobController under the owning placement. The static pause,
 * resume and destroyStatic act on the shared ad for the whole class.
 */
package com.ralvemex.lib.ads.admob;

import android.content.Context;
import android.util.Log;

import com.ralvemex.lib.ads.AdsBaseUnit;
import com.ralvemex.lib.ads.AdsGroupController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdsAdmobVideoUnit extends AdsBaseUnit {
    private static RewardedVideoAd m_adStatic = null;
    private static RewardedVideoAdListener m_adListenerStatic = null;
    private static Context m_contextStatic = null;
    private static boolean m_isInLoadStatic = false;
    private static boolean m_isReadyStatic = false;
    private static boolean m_isCompletedStatic = false;
    private static boolean m_isInShownStatic = false;
    /**
     * Holds the unit ID of the most recent successful startShow. Close and click callbacks report
     * it, and getUnitID returns it for every instance.
     */
    private static int m_unitIDStatic = 0;
    private static String m_logTagStatic = "AdsAdmobVideoUnit";
    private static AdsGroupController.AdsType m_adsTypeStatic = AdsGroupController.AdsType.Video;
    private static String m_lastPlacementIDStatic = "";

    AdsAdmobVideoUnit(Context context, String placement) {
        m_adsType = m_adsTypeStatic;
        // Only the first context and the first SDK instance are kept. Later constructors reuse
        // them, and the listener is attached once until destroyStatic clears it.
        if (m_contextStatic == null) {
            m_contextStatic = context;
        }
        if (m_adStatic == null) {
            m_adStatic = MobileAds.getRewardedVideoAdInstance(context);
        }
        if (m_adListenerStatic == null) {
            m_adListenerStatic = new RewardedVideoAdListener() {
                public void onRewardedVideoAdLoaded() {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Ready");
                    m_isInLoadStatic = false;
                    m_isReadyStatic = true;
                    AdsAdmobController.onAdsReady(m_lastPlacementIDStatic);
                }

                public void onRewardedVideoAdOpened() {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Show");
                }

                public void onRewardedVideoStarted() {
                }

                public void onRewardedVideoAdClosed() {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Close");
                    m_isInShownStatic = false;
                    // Success is true only if onRewarded or onRewardedVideoCompleted ran since
                    // startShow. The flag is reset after reporting, so the next show starts
                    // unrewarded.
                    AdsAdmobController.onAdsClosed(m_unitIDStatic, m_isCompletedStatic, m_adsTypeStatic);
                    m_isCompletedStatic = false;
                }

                public void onRewarded(RewardItem reward) {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Rewarded");
                    m_isCompletedStatic = true;
                }

                public void onRewardedVideoAdLeftApplication() {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Click");
                    AdsAdmobController.onAdsClicked(m_unitIDStatic);
                }

                public void onRewardedVideoAdFailedToLoad(int errorCode) {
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
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Load Error by " + errorMsg);
                    m_isInLoadStatic = false;
                    m_isReadyStatic = false;
                    AdsAdmobController.onAdsLoadError(m_lastPlacementIDStatic, isNoFill);
                }

                public void onRewardedVideoCompleted() {
                    Log.i(m_logTagStatic, m_lastPlacementIDStatic + " Rewarded Completed");
                    m_isCompletedStatic = true;
                }
            };
            m_adStatic.setRewardedVideoAdListener(m_adListenerStatic);
        }
        m_placementID = placement;
    }

    public void startLoad() {
        // Example: placement A owns the shared ad and is ready. A second startLoad for A reports
        // ready again without loading. A startLoad for B fails with a non-no-fill load error,
        // because the ready flag is still set. Only after A's startShow clears ready, and its
        // close clears shown, can B take the ad over.
        if (m_lastPlacementIDStatic.equals(m_placementID)) {
            if (m_isInLoadStatic) {
                // A request already running for this placement will answer later through the
                // listener, so no second callback is sent.
                return;
            } else if (m_isInShownStatic) {
                Log.i(m_logTagStatic, m_placementID + " Load Error by still in shown");
                AdsAdmobController.onAdsLoadError(m_placementID, false);
                return;
            }
            m_isReadyStatic = m_adStatic.isLoaded();
            if (m_isReadyStatic) {
                AdsAdmobController.onAdsReady(m_placementID);
                return;
            }
        } else if (m_isReadyStatic || m_isInShownStatic || m_isInLoadStatic) {
            Log.i(m_logTagStatic, m_placementID + " Load Error by still in load/ready/shown");
            AdsAdmobController.onAdsLoadError(m_placementID, false);
            return;
        }

        m_isInLoadStatic = true;
        Log.i(m_logTagStatic, m_placementID + " Load");
        // Ownership passes to this placement before loadAd, so the listener callbacks that follow
        // are logged and reported under it.
        m_lastPlacementIDStatic = m_placementID;
        m_adStatic.loadAd(m_placementID, AdsAdmobController.makeAdRequest(true));
    }

    public void startShow(int unitID) {
        if (m_lastPlacementIDStatic.equals(m_placementID)) {
            // A show request while the shared ad is already on screen returns without any
            // callback.
            if (!m_isInShownStatic) {
                m_isReadyStatic = m_adStatic.isLoaded();
                if (!m_isReadyStatic) {
                    AdsAdmobController.onAdsClosed(unitID, false, m_adsTypeStatic);
                } else {
                    m_unitIDStatic = unitID;
                    // The flags and unitID are set before show(), so close and reward callbacks
                    // during the show see the shown state and report this unitID.
                    m_isInLoadStatic = false;
                    m_isReadyStatic = false;
                    m_isInShownStatic = true;
                    m_isCompletedStatic = false;
                    m_adStatic.show();
                }
            }
        } else {
            AdsAdmobController.onAdsClosed(unitID, false, m_adsTypeStatic);
        }
    }

    public boolean isReady() {
        // Another placement's ready ad does not count as ready for this instance.
        return m_lastPlacementIDStatic.equals(m_placementID) && m_isReadyStatic;
    }

    public int getUnitID() {
        return m_unitIDStatic;
    }

    /**
     * Acts only when a context was stored. The shared ad is released and has to be created again
     * by the next constructor; its load, ready and shown flags are cleared with it.
     */
    public static void destroyStatic() {
        if (m_contextStatic != null) {
            m_isInLoadStatic = false;
            m_isReadyStatic = false;
            m_isInShownStatic = false;
            m_adListenerStatic = null;
            m_adStatic.destroy(m_contextStatic);
            m_contextStatic = null;
            m_adStatic = null;
        }
    }

    /**
     * Forwards the lifecycle event with the stored context, and does nothing while no shared ad
     * exists; resume below works the same way.
     */
    public static void pause() {
        if (m_adStatic != null) {
            m_adStatic.pause(m_contextStatic);
        }
    }

    public static void resume() {
        if (m_adStatic != null) {
            m_adStatic.resume(m_contextStatic);
        }
    }
}
