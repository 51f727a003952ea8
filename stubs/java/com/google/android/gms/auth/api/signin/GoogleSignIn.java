package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in's GoogleSignIn: remembers the signed-in account in its own
 * SharedPreferences, so it survives an app restart. getSignedInAccountFromIntent() remembers
 * into the app context last seen by getClient() or getLastSignedInAccount().
 */
public class GoogleSignIn {
    private static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";
    private static Context m_appContext = null;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        m_appContext = activity.getApplicationContext();
        Log.i("GoogleSignIn", "getClient()");
        return new GoogleSignInClient(m_appContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        m_appContext = context.getApplicationContext();
        SharedPreferences prefs = prefs(m_appContext);
        if (!prefs.getBoolean("signed_in", false)) {
            return null;
        }
        return new GoogleSignInAccount(prefs.getString("account_id", null));
    }

    /** Remembers the account the data carries (success), else fails with ApiException(12501). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ACCOUNT_ID)) {
            Log.i("GoogleSignIn", "getSignedInAccountFromIntent(): cancelled");
            return Task.forException(new ApiException(12501));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID));
        Log.i("GoogleSignIn", "getSignedInAccountFromIntent(): " + account.getId());
        if (m_appContext != null) {
            prefs(m_appContext).edit().putBoolean("signed_in", true)
                    .putString("account_id", account.getId()).commit();
        }
        return Task.forResult(account);
    }

    /** Host-facing: the sign-in screen's result data carrying the account the user picked. */
    public static Intent createResultIntent(GoogleSignInAccount account) {
        return new Intent().putExtra(EXTRA_ACCOUNT_ID, account.getId());
    }

    static void forget(Context context) {
        prefs(context).edit().clear().commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
