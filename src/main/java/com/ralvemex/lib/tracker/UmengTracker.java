/*
 * Static wrapper over the Umeng game analytics SDK. preInit configures the common SDK from the
 * Application, using a configured key and SDKManager.getCountry() as the channel. init stores the
 * Activity, starts the game agent, sets the game scenario and sets the flag that every other
 * method checks. onPause, onResume and sendReportImmediately hand the stored Activity to the
 * agent, so they must follow init. Events themselves are logged against the application context
 * saved by preInit.
 */
package com.ralvemex.lib.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ralvemex.lib.SDKManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xchange.sweepblast.R;

import java.util.HashMap;
import java.util.Map;

public class UmengTracker {
    private static boolean m_isInit = false;
    private static Context m_activityContext = null;
    /**
     * Application context from preInit; every event call passes this rather than the Activity.
     */
    private static Context m_appContext = null;

    public static void preInit(Application application) {
        m_appContext = application.getApplicationContext();
        // The country string fills the channel argument, and the final argument is passed as null.
        UMConfigure.init(m_appContext, m_appContext.getString(R.string.umeng_key), SDKManager.getCountry(), UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    public static void init(Activity theActivityContext) {
        if (m_isInit) return;
        m_isInit = true;
        m_activityContext = theActivityContext;
        // UMGameAgent
        UMGameAgent.init(m_activityContext);
        // The scenario is set right after the agent starts and before any tracking call can pass
        // the init check.
        UMGameAgent.setScenarioType(m_activityContext, MobclickAgent.EScenarioType.E_DUM_GAME);
    }

    public static void onPause() {
        if (!m_isInit) return;
        UMGameAgent.onPause(m_activityContext);
    }

    public static void onResume() {
        if (!m_isInit) return;
        UMGameAgent.onResume(m_activityContext);
    }

    public static void sendReportImmediately() {
        if (!m_isInit) return;
        // A pause immediately followed by a resume on the stored Activity closes and reopens the
        // session, which is the trigger this helper uses to send reports.
        UMGameAgent.onPause(m_activityContext);
        UMGameAgent.onResume(m_activityContext);
    }

    public static void trackEvent(String event) {
        if (!m_isInit) return;
        UMGameAgent.onEvent(m_appContext, event);
    }

    public static void trackSumValue(String event, double sumValue) {
        if (!m_isInit) return;
        Map<String, String> m = new HashMap<>();
        // The attribute map is empty and the value is truncated to int, e.g. 3.7 counts as 3.
        UMGameAgent.onEventValue(m_appContext, event, m, (int) sumValue);
    }

    public static void trackSumValue(String event, String info, double sum_value) {
        if (!m_isInit) return;
        Map<String, String> m = new HashMap<>();
        // The event name doubles as the attribute key for info, matching the TalkingData tracker.
        m.put(event, info);
        UMGameAgent.onEventValue(m_appContext, event, m, (int) sum_value);
    }

    // Special Statics
    public static void trackPurchase(double get_coins_number, double real_money) {
        if (!m_isInit) return;
        // Real money comes first, then the coins granted.
        UMGameAgent.pay(real_money, get_coins_number, 1);
    }

    public static void trackPurchase(String item_name, int use_number, double item_unit_price_coins, double real_money) {
        if (!m_isInit) return;
        // Argument order is money, item name, count, then unit price in coins; the price is not
        // truncated here, unlike in the Facebook tracker.
        UMGameAgent.pay(real_money, item_name, use_number, item_unit_price_coins, 1);
    }

    public static void trackEvent(String event, String message) {
        if (!m_isInit) return;
        UMGameAgent.onEvent(m_appContext, event, message);
    }

    public static void trackEvent(String event, String key, String value) {
        if (!m_isInit) return;
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        // Equal keys in the four-string form below collapse into one map entry, keeping value2.
        UMGameAgent.onEvent(m_appContext, event, m);
    }

    public static void trackEvent(String event, String key1, String value1, String key2, String value2) {
        if (!m_isInit) return;
        Map<String, String> m = new HashMap<>();
        m.put(key1, value1);
        m.put(key2, value2);
        UMGameAgent.onEvent(m_appContext, event, m);
    }

    public static void trackPlayerLevel(int level) {
        if (!m_isInit) return;
        UMGameAgent.setPlayerLevel(level);
    }

    public static void trackLimitStageStart(String info) {
        if (!m_isInit) return;
        UMGameAgent.startLevel(info);
    }

    public static void trackLimitStageSuccess(String info) {
        if (!m_isInit) return;
        UMGameAgent.finishLevel(info);
    }

    public static void trackLimitStageFailed(String info) {
        if (!m_isInit) return;
        UMGameAgent.failLevel(info);
    }

    public static void trackLimitUseItems(String item_name, int use_number, double coin_cost) {
        if (!m_isInit) return;
        // The coin cost is passed along with the use, which the TalkingData use call does not
        // take.
        UMGameAgent.use(item_name, use_number, coin_cost);
    }

    public static void trackLimitBuyItems(String item_name, int buy_number, double coin_cost) {
        if (!m_isInit) return;
        UMGameAgent.buy(item_name, buy_number, coin_cost);
    }

    public static void trackLimitGetCoins(double coin_number) {
        if (!m_isInit) return;
        UMGameAgent.bonus(coin_number, 1);
    }

    public static void trackLimitGetItems(String item_name, int get_number, double coin_cost) {
        if (!m_isInit) return;
        // Items granted as a bonus are reported with their coin cost, alongside the plain coin
        // bonus above.
        UMGameAgent.bonus(item_name, get_number, coin_cost, 1);
    }
}
