package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the TalkingData game analytics entry point. Calls are logged under the tag
 * "TalkingDataGA" instead of being sent; the device ID is kept in the SharedPreferences
 * "tdga-data".
 */
public class TalkingDataGA {
    private static final String TAG = "TalkingDataGA";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init(" + appId + ", " + channelId + ")");
    }

    /** Made once (a random UUID) and kept, so it stays the same across app restarts. */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tdga-data", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).commit();
        }
        Log.i(TAG, "getDeviceId() = " + deviceId);
        return deviceId;
    }

    public static void onEvent(String eventId) {
        Log.i(TAG, "onEvent(" + eventId + ")");
    }

    public static void onEvent(String eventId, Map<String, ?> eventData) {
        Map<String, Object> sorted = null;
        if (eventData != null) {
            sorted = new TreeMap<String, Object>();
            for (Map.Entry<String, ?> entry : eventData.entrySet()) {
                sorted.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        Log.i(TAG, "onEvent(" + eventId + ", " + sorted + ")");
    }
}
