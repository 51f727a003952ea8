package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException: a failed call with its status code
 * (4 = sign-in required, 12501 = sign-in cancelled).
 */
public class ApiException extends Exception {
    private final int m_statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": " + (statusCode == 4 ? "SIGN_IN_REQUIRED"
                : statusCode == 12501 ? "SIGN_IN_CANCELLED" : "ERROR"));
        m_statusCode = statusCode;
    }

    public int getStatusCode() {
        return m_statusCode;
    }
}
