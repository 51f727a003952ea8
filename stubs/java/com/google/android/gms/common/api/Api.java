package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api: the name of an API a GoogleApiClient is built with.
 */
public class Api {
    final String m_name;

    public Api(String name) {
        m_name = name;
    }
}
