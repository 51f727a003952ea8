package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData mission (stage) tracking. Calls are logged under the tag
 * "TDGAMission".
 */
public class TDGAMission {
    public static void onBegin(String missionId) {
        Log.i("TDGAMission", "onBegin(" + missionId + ")");
    }

    public static void onCompleted(String missionId) {
        Log.i("TDGAMission", "onCompleted(" + missionId + ")");
    }

    public static void onFailed(String missionId, String cause) {
        Log.i("TDGAMission", "onFailed(" + missionId + ", " + cause + ")");
    }
}
