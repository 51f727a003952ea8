package com.facebook;

import android.util.Log;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the Facebook access token: a token string, the user it belongs to and its expiry,
 * plus the process-wide current token. Serializable so a login result intent can carry it.
 */
public final class AccessToken implements Serializable {
    private static AccessToken m_currentAccessToken = null;

    private final String m_token;
    private final String m_userId;
    private final Date m_expires;

    public AccessToken(String token, String userId, Date expires) {
        m_token = token;
        m_userId = userId;
        m_expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return m_currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        m_currentAccessToken = accessToken;
        Log.i("AccessToken", "setCurrentAccessToken("
                + (accessToken == null ? "null" : accessToken.m_token + ", " + accessToken.m_userId) + ")");
    }

    /** A null expiry date means the token never expires. */
    public boolean isExpired() {
        return m_expires != null && !m_expires.after(new Date());
    }

    public String getToken() {
        return m_token;
    }
}
