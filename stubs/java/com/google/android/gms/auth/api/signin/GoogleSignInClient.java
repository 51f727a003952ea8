package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in's GoogleSignInClient: the sign-in screen's intent, a silent
 * sign-in with the remembered account, and sign-out.
 */
public class GoogleSignInClient {
    private final Context m_context;

    GoogleSignInClient(Context context) {
        m_context = context;
    }

    public Intent getSignInIntent() {
        Log.i("GoogleSignInClient", "getSignInIntent()");
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Succeeds with the remembered account, else fails with ApiException(4). */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(m_context);
        if (account == null) {
            Log.i("GoogleSignInClient", "silentSignIn(): sign-in required");
            return Task.forException(new ApiException(4));
        }
        Log.i("GoogleSignInClient", "silentSignIn(): " + account.getId());
        return Task.forResult(account);
    }

    public Task<Void> signOut() {
        Log.i("GoogleSignInClient", "signOut()");
        GoogleSignIn.forget(m_context);
        return Task.forResult(null);
    }
}
