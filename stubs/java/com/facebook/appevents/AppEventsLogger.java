/*
 * This stub writes each event and purchase as one log line, whereas the real logger queues them
 * and sends them to Facebook.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook app events logger. Each event it would send is written as one log
 * line, with the parameters in key order.
 */
public class AppEventsLogger {
    private final String m_packageName;

    private AppEventsLogger(Context context) {
        m_packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        AppEventsLogger logger = new AppEventsLogger(context);
        Log.i("AppEventsLogger", "newLogger(" + logger.m_packageName + ")");
        return logger;
    }

    public void logEvent(String eventName) {
        Log.i("AppEventsLogger", "logEvent(" + eventName + ")");
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i("AppEventsLogger", "logEvent(" + eventName + ", " + valueToSum + ")");
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "logEvent(" + eventName + ", " + format(parameters) + ")");
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i("AppEventsLogger", "logEvent(" + eventName + ", " + valueToSum + ", " + format(parameters) + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i("AppEventsLogger", "logPurchase(" + purchaseAmount + ", " + currency.getCurrencyCode() + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i("AppEventsLogger", "logPurchase(" + purchaseAmount + ", " + currency.getCurrencyCode() + ", "
                + format(parameters) + ")");
    }

    /** "{key=value, ...}" with the keys sorted; "{}" for no parameters. */
    private static String format(Bundle parameters) {
        StringBuilder sb = new StringBuilder("{");
        if (parameters != null) {
            for (String key : new TreeSet<String>(parameters.keySet())) {
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(key).append('=').append(parameters.get(key));
            }
        }
        return sb.append('}').toString();
    }
}
