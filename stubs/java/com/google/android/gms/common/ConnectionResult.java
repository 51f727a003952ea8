package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;

/**
 * Stand-in for Play services' ConnectionResult: an error code, with an optional resolution
 * screen (a PendingIntent) the user can go through to fix it.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int m_errorCode;
    private final PendingIntent m_resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        m_errorCode = errorCode;
        m_resolution = resolution;
    }

    public boolean hasResolution() {
        return m_resolution != null;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    /** Starts the resolution screen; its result comes back to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        Log.i("ConnectionResult", "startResolutionForResult(" + m_errorCode + ", " + requestCode + ")");
        activity.startIntentSenderForResult(m_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
