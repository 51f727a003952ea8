/*
 * Unlike the real AppsFlyer SDK, which sends launches and events to its servers, this stub only
 * logs each call, and startTracking reports every install as organic without asking the service.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK entry point. Calls are logged under the tag "AppsFlyerLib"
 * instead of being sent; the install UID and the first-launch flag are kept in the
 * SharedPreferences "appsflyer-data".
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib m_instance = new AppsFlyerLib();

    private String m_devKey = null;
    private AppsFlyerConversionListener m_listener = null;

    public static AppsFlyerLib getInstance() {
        return m_instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init(" + devKey + ")");
        m_devKey = devKey;
        m_listener = listener;
        return this;
    }

    /** Reports the install as organic to the listener; is_first_launch is true only once per install. */
    public void startTracking(Application application) {
        Log.i(TAG, "startTracking(" + application.getPackageName() + ")");
        SharedPreferences prefs = application.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        boolean firstLaunch = !prefs.getBoolean("launched", false);
        prefs.edit().putBoolean("launched", true).commit();
        final AppsFlyerConversionListener listener = m_listener;
        if (listener == null) {
            return;
        }
        final boolean noKey = (m_devKey == null || m_devKey.isEmpty());
        final Map<String, String> data = new HashMap<String, String>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", "" + firstLaunch);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (noKey) {
                    Log.i(TAG, "onInstallConversionFailure(dev key is empty)");
                    listener.onInstallConversionFailure("dev key is empty");
                } else {
                    Log.i(TAG, "onInstallConversionDataLoaded(" + sorted(data) + ")");
                    listener.onInstallConversionDataLoaded(data);
                }
            }
        });
    }

    public void setCurrencyCode(String currencyCode) {
        Log.i(TAG, "setCurrencyCode(" + currencyCode + ")");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent(" + eventName + ", " + sorted(eventValues) + ")");
    }

    /** Made once ("<millis>-<digits>") and kept, so it stays the same across app restarts. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("uid", uid).commit();
        }
        Log.i(TAG, "getAppsFlyerUID() = " + uid);
        return uid;
    }

    private static Map<String, Object> sorted(Map<String, ?> map) {
        if (map == null) {
            return null;
        }
        Map<String, Object> result = new TreeMap<String, Object>();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }
}
