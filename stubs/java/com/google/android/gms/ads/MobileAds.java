package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for the AdMob SDK entry point. Keeps the app volume, the one shared rewarded video ad,
 * and the host's no-fill switch that every AdMob load reads.
 */
public class MobileAds {
    private static final String m_logTag = "MobileAds";
    private static float m_appVolume = 1.0f;
    private static boolean m_isNoFill = false;
    private static RewardedVideoAd m_rewardedVideoAd = null;

    public static void initialize(Context context, String appId) {
        Log.i(m_logTag, "initialize(" + appId + ")");
    }

    public static void setAppVolume(float volume) {
        m_appVolume = volume;
        Log.i(m_logTag, "setAppVolume(" + m_appVolume + ")");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (m_rewardedVideoAd == null) {
            m_rewardedVideoAd = new RewardedVideoAd(context);
        }
        return m_rewardedVideoAd;
    }

    /** Host: while true the network has no ad, so every load answers ERROR_CODE_NO_FILL. */
    public static void setNoFill(boolean noFill) {
        m_isNoFill = noFill;
        Log.i(m_logTag, "setNoFill(" + noFill + ")");
    }

    /** Read by the AdMob stand-ins (also from the reward package) when they answer a load. */
    public static boolean isNoFill() {
        return m_isNoFill;
    }
}
