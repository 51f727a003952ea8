package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;

/**
 * Stand-in for Play services' GooglePlayServicesUtil: a plain alert that names the problem for
 * the error codes it knows.
 */
public class GooglePlayServicesUtil {

    /** Returns null for a code it has no dialog for. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            message = "This app won't run without Google Play services, which are missing from your phone.";
        } else if (errorCode == ConnectionResult.SIGN_IN_REQUIRED) {
            message = "Sign in to Google Play services to continue.";
        } else {
            Log.i("GooglePlayServicesUtil", "getErrorDialog(" + errorCode + ", " + requestCode + ") = null");
            return null;
        }
        Log.i("GooglePlayServicesUtil", "getErrorDialog(" + errorCode + ", " + requestCode + ") = " + message);
        return new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
