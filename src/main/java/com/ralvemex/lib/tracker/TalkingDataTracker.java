/*
 * Static wrapper over the TalkingData game analytics SDK. preInit, given the Application, starts
 * the SDK with a configured key and registers an anonymous account at level 1, keyed by the device
 * id. init only records the Activity and sets the shared flag, which every tracking method checks
 * before forwarding. Calls made before init are dropped even if preInit has run. trackPlayerLevel
 * also relies on preInit having created the account.
 */
package com.ralvemex.lib.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ralvemex.lib.SDKManager;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.xchange.sweepblast.R;

import java.util.HashMap;
import java.util.Map;

public class TalkingDataTracker {
    private static boolean m_isInit = false;
    private static Context m_activityContext = null;
    private static Context m_appContext = null;
    /**
     * Account created in preInit; trackPlayerLevel changes its level, so preInit must run before
     * any level is tracked.
     */
    private static TDGAAccount m_account = null;

    public static void preInit(Application application) {
        m_appContext = application.getApplicationContext();
        TalkingDataGA.init(m_appContext, m_appContext.getString(R.string.td_key), "play.google.com");
        // Using the device id as the account id ties the player to the device without any login.
        m_account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(m_appContext));
        m_account.setAccountType(TDGAAccount.AccountType.ANONYMOUS);
        m_account.setLevel(1);
    }

    public static void init(Activity theActivityContext) {
        if (m_isInit) return;
        m_isInit = true;
        m_activityContext = theActivityContext;
    }

    public static void trackEvent(String event) {
        if (!m_isInit) return;
        TalkingDataGA.onEvent(event);
    }

    public static void trackEvent(String event, String message) {
        if (!m_isInit) return;
        Map<String, Object> params = new HashMap<>();
        // The event name doubles as the key, so message is stored under the event's own name.
        params.put(event, message);
        TalkingDataGA.onEvent(event, params);
    }

    public static void trackSumValue(String event, double sum_value) {
        if (!m_isInit) return;
        // The value is truncated and sent as a string, e.g. 9.8 becomes "9".
        int sum_value_int = (int) sum_value;
        Map<String, Object> params = new HashMap<>();
        params.put(event, sum_value_int + "");
        TalkingDataGA.onEvent(event, params);
    }

    public static void trackSumValue(String event, String info, double sum_value) {
        if (!m_isInit) return;
        int sum_value_int = (int) sum_value;
        Map<String, Object> params = new HashMap<>();
        params.put(event, sum_value_int + "");
        // info goes under the fixed key Args, next to the truncated value.
        params.put("Args", info);
        TalkingDataGA.onEvent(event, params);
    }

    // Special Statics
    public static void trackPurchase(double get_coins_number, double real_money) {
        if (!m_isInit) return;
        // A single order id ties the request to its success report. Both are sent back to back, so
        // each tracked purchase is recorded as completed.
        final String orderId = SDKManager.getTimeOrderString(34);
        TDGAVirtualCurrency.onChargeRequest(orderId, "Coins", real_money, "USD", get_coins_number, "GooglePay");
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    public static void trackPurchase(String item_name, int use_number, double real_money) {
        if (!m_isInit) return;
        final String orderId = SDKManager.getTimeOrderString(34);
        // use_number fills the virtual currency amount of the charge request, and item_name takes
        // the place of Coins.
        TDGAVirtualCurrency.onChargeRequest(orderId, item_name, real_money, "USD", use_number, "GooglePay");
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    public static void trackEvent(String event, String key, String value) {
        if (!m_isInit) return;
        // Unlike the two-argument form, the key here is chosen by the caller; equal keys in the
        // four-string form below collapse to one entry.
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        TalkingDataGA.onEvent(event, params);
    }

    public static void trackEvent(String event, String key1, String value1, String key2, String value2) {
        if (!m_isInit) return;
        Map<String, String> params = new HashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        TalkingDataGA.onEvent(event, params);
    }

    public static void trackPlayerLevel(int level) {
        if (!m_isInit) return;
        m_account.setLevel(level);
    }

    public static void trackLimitStageStart(String info) {
        if (!m_isInit) return;
        TDGAMission.onBegin(info);
    }

    public static void trackLimitStageSuccess(String info) {
        if (!m_isInit) return;
        TDGAMission.onCompleted(info);
    }

    public static void trackLimitStageFailed(String info) {
        if (!m_isInit) return;
        // The failure cause is always the fixed string default.
        TDGAMission.onFailed(info, "default");
    }

    public static void trackLimitUseItems(String item_name, int use_number) {
        if (!m_isInit) return;
        TDGAItem.onUse(item_name, use_number);
    }

    public static void trackLimitBuyItems(String item_name, int buy_number, double coin_cost) {
        if (!m_isInit) return;
        TDGAItem.onPurchase(item_name, buy_number, coin_cost);
    }

    public static void trackLimitGetCoins(double coin_number) {
        if (!m_isInit) return;
        // The reward reason is fixed to default.
        TDGAVirtualCurrency.onReward(coin_number, "default");
    }
}
