package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Audience Network SDK entry point. Keeps the host's no-fill switch and decides
 * how every Audience Network load answers.
 */
public class AudienceNetworkAds {
    private static final String m_logTag = "AudienceNetworkAds";
    private static final int m_invalidPlacementCode = 2001;
    private static boolean m_isNoFill = false;

    public static void initialize(Context context) {
        Log.i(m_logTag, "initialize()");
    }

    /** Host: while true the network has no ad, so every load answers NO_FILL_ERROR_CODE. */
    public static void setNoFill(boolean noFill) {
        m_isNoFill = noFill;
        Log.i(m_logTag, "setNoFill(" + noFill + ")");
    }

    /** The answer to a load for this placement: null when an ad is loaded, else the error. */
    static AdError loadError(String placementId) {
        if (placementId == null || placementId.isEmpty()) {
            return new AdError(m_invalidPlacementCode, "Invalid placement id");
        } else if (m_isNoFill) {
            return new AdError(AdError.NO_FILL_ERROR_CODE, "No fill");
        }
        return null;
    }
}
