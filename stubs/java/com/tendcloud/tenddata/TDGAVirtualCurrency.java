package com.tendcloud.tenddata;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for TalkingData payment tracking. Calls are logged under the tag
 * "TDGAVirtualCurrency"; a charge success is matched against the open requests by order ID.
 */
public class TDGAVirtualCurrency {
    private static final String TAG = "TDGAVirtualCurrency";
    private static final Set<String> m_openOrders = new HashSet<String>();

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
                                       double virtualCurrencyAmount, String paymentType) {
        m_openOrders.add(orderId);
        Log.i(TAG, "onChargeRequest(" + orderId + ", " + iapId + ", " + currencyAmount + ", " + currencyType
                + ", " + virtualCurrencyAmount + ", " + paymentType + ")");
    }

    public static void onChargeSuccess(String orderId) {
        boolean known = m_openOrders.remove(orderId);
        Log.i(TAG, "onChargeSuccess(" + orderId + ")" + (known ? "" : " unknown order"));
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        Log.i(TAG, "onReward(" + virtualCurrencyAmount + ", " + reason + ")");
    }
}
