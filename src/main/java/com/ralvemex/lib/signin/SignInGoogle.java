/*
 * Wraps Google Sign-In: init builds a client with the default sign-in options, then signIn runs
 * either a silent sign-in or the interactive sign-in activity. The interactive result must be
 * forwarded through onActivityResult under the same request code. Every outcome ends in _onSignIn,
 * which stores the account id, or _onSignOut, which clears it. After init, onResume retries a
 * silent sign-in each time the activity resumes.
 */
package com.ralvemex.lib.signin;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SignInGoogle {
    private static boolean m_autoSignInFirebase = false;

    private static Activity m_activity = null;
    private static GoogleSignInClient m_googleSignInClient = null;
    /**
     * Id of the last signed-in account, or "" after a failed sign-in, a sign-out, or when the
     * account had no id.
     */
    private static String m_lastUserID = "";

    /**
     * Must run before the other methods; until then m_activity is null, and the guarded methods do
     * nothing or report signed out.
     */
    public static void init(Activity context) {
        m_activity = context;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build();
        m_googleSignInClient = GoogleSignIn.getClient(m_activity, gso);
    }

    /**
     * Based on the account the library stored at the last sign-in; it does not refresh it, so the
     * result can differ from the outcome of a later silent sign-in.
     */
    public static boolean isSignedIn() {
        if (m_activity == null || GoogleSignIn.getLastSignedInAccount(m_activity) == null) {
            return false;
        }
        return true;
    }

    /**
     * Null before init or when no account has signed in.
     */
    public static GoogleSignInAccount getSignInAccount() {
        GoogleSignInAccount ret = null;
        if (m_activity != null) {
            ret = GoogleSignIn.getLastSignedInAccount(m_activity);
        }
        return ret;
    }

    /**
     * Calls signInInternal directly rather than through signIn, so it must come from the UI
     * thread, as activity lifecycle callbacks do.
     */
    public static void onResume() {
        if (m_activity != null) {
            signInInternal(true);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 904111 is the request code signInInternal uses to start the interactive sign-in; both
        // must match, and results with any other code are ignored.
        if (requestCode == 904111) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                _onSignIn(account);
            } catch (ApiException e) {
                // A failed or cancelled interactive sign-in clears the stored id; the fallback
                // text keeps the log line readable when the exception carries no message.
                String errorMessage = e.getMessage();
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = "There is an unknown error with Google signing in.";
                }
                Log.e("SignInGoogle", errorMessage);
                _onSignOut();
            }
        }
    }

    /**
     * Must run on the UI thread. Silent mode completes later through a listener tied to the
     * activity. Interactive mode starts the sign-in activity, whose result returns through
     * onActivityResult.
     */
    private static void signInInternal(boolean silently) {
        if (silently) {
            m_googleSignInClient.silentSignIn().addOnCompleteListener(m_activity,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {
                                _onSignIn(task.getResult());
                            } else {
                                _onSignOut();
                            }
                        }
                    });
        }
        else {
            Intent signInIntent = m_googleSignInClient.getSignInIntent();
            m_activity.startActivityForResult(signInIntent, 904111);
        }
    }

    /**
     * Callable from any thread because it posts signInInternal to the UI thread; before init it
     * does nothing.
     */
    public static void signIn(final boolean silently) {
        if (m_activity != null) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    signInInternal(silently);
                }
            });
        }
    }

    /**
     * Only a signed-in user is signed out; the id is cleared when the sign-out task completes,
     * whether or not it succeeded.
     */
    public static void signOut() {
        if (m_activity != null) {
            if (isSignedIn()) {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        m_googleSignInClient.signOut().addOnCompleteListener(m_activity,
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        _onSignOut();
                                    }
                                });
                    }
                });
            }
        }
    }

    private static void _onSignIn(GoogleSignInAccount googleSignInAccount) {
        // getId can be null, so it is turned into "" and the field never holds null.
        m_lastUserID = googleSignInAccount.getId();
        if (m_lastUserID == null) {
            m_lastUserID = "";
        }
        else {
            if (m_autoSignInFirebase) {
            }
        }
    }

    private static void _onSignOut() {
        m_lastUserID = "";
    }
}
