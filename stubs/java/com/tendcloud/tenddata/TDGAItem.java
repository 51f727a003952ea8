package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData item tracking. Calls are logged under the tag "TDGAItem".
 */
public class TDGAItem {
    public static void onUse(String item, int number) {
        Log.i("TDGAItem", "onUse(" + item + ", " + number + ")");
    }

    public static void onPurchase(String item, int number, double price) {
        Log.i("TDGAItem", "onPurchase(" + item + ", " + number + ", " + price + ")");
    }
}
