package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Scope: an OAuth scope a GoogleApiClient asks for.
 */
public class Scope {
    final String m_scopeUri;

    public Scope(String scopeUri) {
        m_scopeUri = scopeUri;
    }
}
