/*
 * Static helpers tied to the activity given to init(): network state, toasts, random strings and a
 * Play services check. isGoogleServiceAvailable returns false before init. getNetworkState and
 * showToast read the activity, so they need init first.
 */
package com.ralvemex.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Random;

public class RalveMex {
    private static Activity m_activity = null;

    public static void init(Activity activity) {
        m_activity = activity;
    }

    public static boolean getNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // No active network, or one that is not available, counts as offline.
            if (info == null || !info.isAvailable()) {
                return false;
            }

            // Only Wi-Fi and mobile count as connected; any other available type still returns
            // false.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_MOBILE:
                    return true;
            }
        }

        return false;
    }

    /**
     * Posts to the UI thread, so it can be called from any thread.
     */
    public static void showToast(final String message) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(m_activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the string one character at a time, each picked uniformly from the 62 letters and
     * digits. nextInt(62) matches the alphabet size, so every index is valid. A length of 0 or
     * less returns an empty string.
     */
    public static String getRandomString(int length) {
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();

        String result = "";
        while(result.length() < length) {
            result += str.charAt(random.nextInt(62));
        }
        return result;
    }

    static public boolean isGoogleServiceAvailable() {
        boolean isGoogleServiceAvailable = true;

        // Not yet initialised, or any status other than SUCCESS (missing, disabled or needing an
        // update), counts as unavailable.
        if (m_activity==null ||
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_activity) != ConnectionResult.SUCCESS)
        {
            isGoogleServiceAvailable = false;
        }

        Log.i("RalveMex", "Google Play Services Available is " + isGoogleServiceAvailable);

        return  isGoogleServiceAvailable;
    }
}
