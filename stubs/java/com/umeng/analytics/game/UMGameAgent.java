/*
 * Every method writes one log line and returns. Only onResume and onPause touch shared state: a
 * flag that decides whether the line reports the session as already open, open, closed or never
 * opened. Map arguments are logged as key-sorted TreeMap copies with keys passed through
 * String.valueOf, so a null key prints as "null", and a null map prints as null.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Umeng game analytics agent. Calls are logged under the tag "UMGameAgent"
 * instead of being sent; onResume/onPause open and close the session.
 */
public class UMGameAgent {
    private static final String TAG = "UMGameAgent";
    private static boolean m_isSessionOpen = false;

    public static void init(Context context) {
        Log.i(TAG, "init()");
    }

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        Log.i(TAG, "setScenarioType(" + type + ")");
    }

    public static void onResume(Context context) {
        Log.i(TAG, m_isSessionOpen ? "onResume() session already open" : "onResume() session open");
        m_isSessionOpen = true;
    }

    public static void onPause(Context context) {
        Log.i(TAG, m_isSessionOpen ? "onPause() session closed" : "onPause() no session open");
        m_isSessionOpen = false;
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent(" + eventId + ")");
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent(" + eventId + ", " + label + ")");
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent(" + eventId + ", " + sorted(map) + ")");
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int du) {
        Log.i(TAG, "onEventValue(" + eventId + ", " + sorted(map) + ", " + du + ")");
    }

    public static void pay(double money, double coin, int source) {
        Log.i(TAG, "pay(" + money + ", " + coin + ", " + source + ")");
    }

    public static void pay(double money, String item, int number, double price, int source) {
        Log.i(TAG, "pay(" + money + ", " + item + ", " + number + ", " + price + ", " + source + ")");
    }

    public static void setPlayerLevel(int level) {
        Log.i(TAG, "setPlayerLevel(" + level + ")");
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel(" + level + ")");
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel(" + level + ")");
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel(" + level + ")");
    }

    public static void use(String item, int number, double price) {
        Log.i(TAG, "use(" + item + ", " + number + ", " + price + ")");
    }

    public static void buy(String item, int number, double price) {
        Log.i(TAG, "buy(" + item + ", " + number + ", " + price + ")");
    }

    public static void bonus(double coin, int trigger) {
        Log.i(TAG, "bonus(" + coin + ", " + trigger + ")");
    }

    public static void bonus(String item, int number, double price, int trigger) {
        Log.i(TAG, "bonus(" + item + ", " + number + ", " + price + ", " + trigger + ")");
    }

    private static Map<String, String> sorted(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        Map<String, String> result = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
