package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for Play services' GoogleApiAvailability: Play services are there when the package
 * "com.google.android.gms" is installed on the device.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability m_instance = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return m_instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        int result;
        try {
            // Presence only; the real call also reports an outdated or disabled Play services
            // package.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            result = ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            result = ConnectionResult.SERVICE_MISSING;
        }
        Log.i("GoogleApiAvailability", "isGooglePlayServicesAvailable() = " + result);
        return result;
    }
}
