/*
 * Sends analytics events to the AppsFlyer SDK. preInit, called with the Application, starts the
 * SDK once and records the context; until then every other method is a no-op or returns "". Each
 * tracking method packs its arguments into a new map of event values and passes it with an event
 * name to trackEvent. Purchases, ad revenue and level-ups go under the SDK's predefined af_ event
 * names.
 */
package com.ralvemex.lib.tracker;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.xchange.sweepblast.R;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {
    /**
     * Set once by preInit and never reset, so later preInit calls are ignored.
     */
    private static boolean m_isInit = false;
    private static Context m_appContext = null;

    public static void preInit(Application app){
        if (!m_isInit) {
            m_isInit = true;
            m_appContext = app.getApplicationContext();

            // Init an appflyer instance with a conversion listener
            AppsFlyerLib.getInstance().init(m_appContext.getString(R.string.appsflyer_key),
                    new AppsFlyerConversionListener() {
                        @Override
                        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                        }
                        @Override
                        public void onInstallConversionFailure(String errorMessage) {
                        }
                        @Override
                        public void onAppOpenAttribution(Map<String, String> attributionData) {
                        }
                        @Override
                        public void onAttributionFailure(String errorMessage) {
                        }
                    }, m_appContext);
            AppsFlyerLib.getInstance().startTracking(app);
            // Revenue values passed as af_revenue are read in this currency.
            AppsFlyerLib.getInstance().setCurrencyCode("USD");
        }
    }

    public static String getDeviceID() {
        return (!m_isInit) ? "" : AppsFlyerLib.getInstance().getAppsFlyerUID(m_appContext);
    }

    public static void trackEvent(String eventName) {
        if (!m_isInit) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, eventValue);
    }

    public static void trackSumValue(String eventName, double value) {
        if (!m_isInit) {
            return;
        }

        // The double is truncated toward zero before being sent as text: 12.9 becomes "12" and
        // -3.7 becomes "-3". Values beyond the int range are clamped to Integer.MAX_VALUE or
        // MIN_VALUE by the cast.
        int logValue = (int)value;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", "" + logValue);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, eventValue);
    }

    public static void trackSumValue(String eventName, String args, double value) {
        if (!m_isInit) {
            return;
        }

        // Same truncation as the two-argument form; args is sent unchanged alongside it.
        int logValue = (int)value;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_content_id", "" + logValue);
        eventValue.put("af_content", args);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, eventValue);
    }

    // 玩家开始一次付费购买事件
    public static void trackPurchase(double getCoinsNumber, double realMoney) {
        if (!m_isInit) {
            return;
        }

        // Coins are truncated to an int for the content id, while realMoney is sent unrounded as
        // revenue.
        int logValue = (int)getCoinsNumber;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", realMoney);
        eventValue.put("af_content_type", "Coins");
        eventValue.put("af_content_id", "" + logValue);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, "af_purchase", eventValue);
    }

    // 玩家每次看完广告事件
    public static void trackAdsRevenue(String args, double value) {
        // Ad income is reported as an af_purchase with content type AdsRevenue, so it counts as
        // revenue; value is sent exactly, and args becomes the content id.
        if (!m_isInit) {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", value);
        eventValue.put("af_content_type", "AdsRevenue");
        eventValue.put("af_content_id", args);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, "af_purchase", eventValue);
    }

    // 玩家每次程序内购物事件，记录IAP道具等：
    public static void trackPurchase(String itemName, int itemNumber, double itemUnitPriceCoins, double realMoney) {
        // Item purchases share the af_purchase event with coin purchases, and the content type
        // Items tells them apart.
        if (!m_isInit) {
            return;
        }

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", realMoney);
        eventValue.put("af_content_type", "Items");
        eventValue.put("af_content_id", itemName);
        eventValue.put("number", itemNumber);
        eventValue.put("unit_price", itemUnitPriceCoins);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, "af_purchase", eventValue);
    }

    public static void trackEvent(String eventName, String value) {
        if (!m_isInit) {
            return;
        }

        Map<String, Object> logMap = new HashMap<String, Object>();
        // The event name doubles as the key of its single value.
        logMap.put(eventName, value);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, logMap);
    }

    public static void trackEvent(String eventName, String key, String value) {
        if (!m_isInit) {
            return;
        }

        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put(key, value);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, logMap);
    }

    public static void trackEvent(String eventName, String key1, String value1, String key2, String value2) {
        if (!m_isInit) {
            return;
        }

        Map<String, Object> logMap = new HashMap<String, Object>();
        // If key1 equals key2, value2 replaces value1 and only one pair is sent.
        logMap.put(key1, value1);
        logMap.put(key2, value2);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, eventName, logMap);
    }

    // 玩家升级事件
    public static void trackPlayerLevel(int level) {
        // Level-ups use the predefined level-achieved event with the level under af_level.
        if (!m_isInit) {
            return;
        }
        
        Map<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("af_level", level);
        AppsFlyerLib.getInstance().trackEvent(m_appContext, "af_level_achieved", logMap);
    }
}
