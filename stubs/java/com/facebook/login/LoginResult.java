package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook login result: the token the login granted.
 */
public class LoginResult {
    private final AccessToken m_accessToken;

    public LoginResult(AccessToken accessToken) {
        m_accessToken = accessToken;
    }
}
