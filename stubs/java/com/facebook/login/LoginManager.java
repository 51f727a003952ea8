/*
 * This stub starts an implicit "com.facebook.LOGIN" intent that the host must answer, whereas the
 * real manager opens Facebook's own login screen and builds the result itself.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the Facebook login manager. Login starts a "com.facebook.LOGIN" screen for result;
 * the host plays that screen by answering with createResultIntent or createErrorIntent, and the
 * answer reaches the registered callback through CallbackManager.onActivityResult.
 */
public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_TOKEN = "com.facebook.access_token";
    private static final String EXTRA_PROFILE = "com.facebook.profile";
    private static final String EXTRA_ERROR = "com.facebook.error_message";

    private static LoginManager m_instance = null;

    public static LoginManager getInstance() {
        if (m_instance == null) {
            m_instance = new LoginManager();
        }
        return m_instance;
    }

    /** Host-facing: the login screen's RESULT_OK data. */
    public static Intent createResultIntent(AccessToken token, Profile profile) {
        Intent data = new Intent();
        data.putExtra(EXTRA_TOKEN, token);
        data.putExtra(EXTRA_PROFILE, profile);
        return data;
    }

    /** Host-facing: the login (or share) screen's error data, whatever the result code. */
    public static Intent createErrorIntent(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        ArrayList<String> list = new ArrayList<String>(permissions);
        Collections.sort(list);
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, list);
        Log.i("LoginManager", "logInWithReadPermissions(" + list + ")");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Log.i("LoginManager", "logOut()");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        AccessToken token = data == null ? null : (AccessToken) data.getSerializableExtra(EXTRA_TOKEN);
        if (error == null && resultCode == Activity.RESULT_OK && token == null) {
            error = "login result has no access token";
        }
        LoginResult result = null;
        if (error == null && resultCode == Activity.RESULT_OK) {
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile((Profile) data.getSerializableExtra(EXTRA_PROFILE));
            result = new LoginResult(token);
        }
        CallbackManager.answer("LoginManager", callback, error, result, token == null ? null : token.getToken());
    }
}
