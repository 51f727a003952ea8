package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' GoogleApiClient, for Play Games: connect() succeeds when Play
 * services are installed and the player is signed in to Play Games (Games.setPlayerSignedIn),
 * otherwise it fails with the Play Games sign-in screen as resolution. Outcomes are posted on the
 * main looper.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context m_context;
        private final List<ConnectionCallbacks> m_callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> m_failedListeners = new ArrayList<>();
        private final List<String> m_apis = new ArrayList<>();
        private final List<String> m_scopes = new ArrayList<>();

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            m_failedListeners.add(listener);
            return this;
        }

        /**
         * Keeps the API name for the log alone; the built client reads no API or scope.
         */
        public Builder addApi(Api api) {
            m_apis.add(api.m_name);
            return this;
        }

        public Builder addScope(Scope scope) {
            m_scopes.add(scope.m_scopeUri);
            return this;
        }

        /**
         * Builds even with no API added, where the Play services builder throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            Log.i("GoogleApiClient", "build(" + m_apis + ", " + m_scopes + ")");
            return new GoogleApiClient(this);
        }
    }

    private final Context m_context;
    private final List<ConnectionCallbacks> m_callbacks;
    private final List<OnConnectionFailedListener> m_failedListeners;
    private boolean m_isConnecting = false;
    private boolean m_isConnected = false;

    private GoogleApiClient(Builder builder) {
        m_context = builder.m_context;
        m_callbacks = new ArrayList<>(builder.m_callbacks);
        m_failedListeners = new ArrayList<>(builder.m_failedListeners);
    }

    /** Does nothing while connected or while a connect is already under way. */
    public void connect() {
        if (m_isConnected || m_isConnecting) {
            Log.i("GoogleApiClient", "connect(): already " + (m_isConnected ? "connected" : "connecting"));
            return;
        }
        Log.i("GoogleApiClient", "connect()");
        m_isConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishConnect();
            }
        });
    }

    private void finishConnect() {
        if (!m_isConnecting) {
            return; // disconnected meanwhile
        }
        m_isConnecting = false;
        ConnectionResult result;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(m_context) != ConnectionResult.SUCCESS) {
            result = new ConnectionResult(ConnectionResult.SERVICE_MISSING, null);
        } else if (Games.isPlayerSignedIn()) {
            m_isConnected = true;
            Log.i("GoogleApiClient", "onConnected()");
            for (ConnectionCallbacks callbacks : m_callbacks) {
                callbacks.onConnected(null);
            }
            return;
        } else {
            PendingIntent signIn = PendingIntent.getActivity(m_context, 0,
                    new Intent("com.google.android.gms.games.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE);
            result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
        }
        Log.i("GoogleApiClient", "onConnectionFailed(" + result.getErrorCode() + ")");
        for (OnConnectionFailedListener listener : m_failedListeners) {
            listener.onConnectionFailed(result);
        }
    }

    public void disconnect() {
        Log.i("GoogleApiClient", "disconnect()");
        m_isConnecting = false;
        m_isConnected = false;
    }

    public boolean isConnected() {
        return m_isConnected;
    }
}
