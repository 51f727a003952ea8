package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's GoogleSignInAccount: the signed-in Google account's id.
 */
public class GoogleSignInAccount {
    private final String m_id;

    /** Host-facing: the account a user picks on the sign-in screen. */
    public GoogleSignInAccount(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }
}
