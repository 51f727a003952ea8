package com.facebook;

import android.util.Log;

import java.io.Serializable;

/**
 * Stand-in for the Facebook user profile, plus the process-wide current profile. Serializable so a
 * login result intent can carry it.
 */
public final class Profile implements Serializable {
    private static Profile m_currentProfile = null;

    private final String m_id;
    private final String m_name;
    private final String m_firstName;

    public Profile(String id, String name, String firstName) {
        m_id = id;
        m_name = name;
        m_firstName = firstName;
    }

    public static Profile getCurrentProfile() {
        return m_currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        m_currentProfile = profile;
        Log.i("Profile", "setCurrentProfile(" + (profile == null ? "null" : profile.m_id) + ")");
    }

    public String getId() {
        return m_id;
    }

    public String getName() {
        return m_name;
    }

    public String getFirstName() {
        return m_firstName;
    }
}
