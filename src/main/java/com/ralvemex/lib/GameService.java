/*
 * Manages one shared Play Games client for leaderboards and achievements, with static state set up
 * by init() and driven by the activity lifecycle hooks onStart, onStop and onActivityResult. Each
 * public game action hops to the UI thread and acts only when the client is connected. If it is
 * not, the action either starts a sign-in by setting the click flag and reconnecting, or reports
 * failure. Connection failures go through a small flag machine: the first failure opens the
 * resolution UI on its own, later ones do so only after a user action, and an open resolution
 * blocks another until its RC_SIGN_IN result arrives. Score and achievement outcomes are passed to
 * native code on the GL thread.
 */
package com.ralvemex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.cocos2dx.javascript.AppActivity;

public class GameService {
    // ------------------------------------------------------------

    static private GoogleApiClient m_GoogleApiClient = null;
    /**
     * Activity given to init(). It is also cast to AppActivity when results are posted to the GL
     * thread, so it must be that type.
     */
    static private Activity m_Context = null;
    /**
     * True while a resolution activity is open. It stays true only when one was actually started,
     * and the RC_SIGN_IN result clears it, so failures that arrive in the meantime are only
     * logged.
     */
    static private boolean m_ResolvingConnectionFailure = false;
    /**
     * Set by the user-facing calls before connect(), so the failure that follows may show the
     * sign-in UI. It is cleared after each handled failure and on the sign-in result.
     */
    static private boolean m_SignInClicked = false;
    /**
     * Lets the very first connection failure show sign-in without a user action. It is cleared on
     * that first handled failure and is never set again.
     */
    static private boolean m_AutoStartSignInFlow = true;

    // Request codes
    private static final int RC_SIGN_IN = 90401;
    /**
     * Used when opening leaderboard screens. onActivityResult acts only on RC_SIGN_IN, so results
     * with this code pass through without effect.
     */
    private static final int RC_SHOW_LEADERBOARD = 90402;
    private static final int RC_SHOW_ACHIEVEMENTS = 90403;

    /**
     * Implemented in native code. It is called only from the GL-thread runnable below, with the
     * leaderboard ID, the score and whether the submit was issued.
     */
    private static native void onPlatformUploadScoreFinished(final String platformID, final long score, final boolean isCommitScoreSuccess);

    /**
     * Queues the native score callback on the GL thread, so native code does not run on the UI
     * thread that calls this. The cast throws if init() was given an activity that is not an
     * AppActivity.
     */
    private static void onPlatformUploadScoreFinishedInternal(final String platformID, final long score, final boolean isCommitScoreSuccess) {
        ((AppActivity) m_Context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPlatformUploadScoreFinished(platformID, score, isCommitScoreSuccess);
            }
        });
    }

    private static native void onPlatformUploadAchievementFinished(final String platformID, final boolean isUnlockAchievementSuccess);

    /**
     * Same hop to the GL thread as the score callback, for achievement results.
     */
    private static void onPlatformUploadAchievementFinishedInternal(final String platformID, final boolean isUnlockAchievementSuccess) {
        ((AppActivity) m_Context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onPlatformUploadAchievementFinished(platformID, isUnlockAchievementSuccess);
            }
        });
    }

    /**
     * Stores the activity and builds the client without connecting it. Connecting happens in
     * onStart() or in a sign-in call, and the lifecycle and game calls do nothing while the client
     * is still null.
     */
    public static void init(Activity activity) {

        m_Context = activity;

        final GoogleApiClient.ConnectionCallbacks _connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

            public void onConnected(Bundle connectionHint) {
                Log.d("GameService", "onConnected(): connected");
            }

            public void onConnectionSuspended(int cause) {
                Log.d("GameService", "onConnectionSuspended(): attempting to connect");
                // Reconnects right away on suspension. This uses the static client, so it relies
                // on init() having assigned it.
                m_GoogleApiClient.connect();
            }
        };

        final GoogleApiClient.OnConnectionFailedListener _onConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            public void onConnectionFailed(ConnectionResult connectionResult) {

                // Attempt to resolve the connection failure using Play Games services.
                Log.d("GameService", "onConnectionFailed(): attempting to resolve");
                // Example: the first failure at startup with no click finds resolving false and
                // auto-start true, so the resolution UI is tried and auto-start is cleared. A
                // later failure with neither flag set is only logged.
                if (m_ResolvingConnectionFailure) {
                    // Already resolving
                    Log.d("GameService", "onConnectionFailed(): already resolving");
                } else if (m_SignInClicked || m_AutoStartSignInFlow) {
                    m_AutoStartSignInFlow = false;
                    m_ResolvingConnectionFailure = true;
                    // Returns true only when a resolution activity was started. Otherwise the flag
                    // is cleared so the next failure can try again. Both a click and the automatic
                    // first attempt may show the resolution UI.
                    if (!resolveConnectionFailure(connectionResult,
                            RC_SIGN_IN, "There was an issue with Google Play Game sign-in, please try again later.",
                            true)) {
                        m_ResolvingConnectionFailure = false;
                    }
                    // Clears the click so that a later automatic failure does not reopen sign-in
                    // unasked.
                    m_SignInClicked = false;
                }
            }
        };

        // Games API client with the games scope.
        m_GoogleApiClient = new GoogleApiClient.Builder(m_Context)
                .addConnectionCallbacks(_connectionCallbacks)
                .addOnConnectionFailedListener(_onConnectionFailedListener)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();
    }

    /**
     * True only when init() has built the client and it is connected.
     */
    private static boolean isSignedIn() {
        return (m_GoogleApiClient != null && m_GoogleApiClient.isConnected());
    }

    // -----------------------------------------------------------------------

    public static void onStart() {
        // The client stays null until init() has run.
        if (m_GoogleApiClient != null) {
            Log.d("GameService", "onStart(): connecting");
            m_GoogleApiClient.connect();
        }
    }

    public static void onStop() {
        if (m_GoogleApiClient != null) {
            Log.d("GameService", "onStop(): disconnecting");
            // Disconnects only a connected client; one that is still connecting is left alone.
            if (m_GoogleApiClient.isConnected()) {
                m_GoogleApiClient.disconnect();
            }
        }
    }

    // -----------------------------------------------------------------------

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the sign-in resolution result is handled here. With the flags cleared, a cancelled
        // sign-in stays disconnected until the next onStart or user action.
        if (requestCode == RC_SIGN_IN) {

            m_SignInClicked = false;
            m_ResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                // On success, connect again so the now-resolved account can finish connecting.
                m_GoogleApiClient.connect();
            }
        }
    }

    // -----------------------------------------------------------------------

    public static void loginGameService() {
        if (m_GoogleApiClient != null) {
            // Runs on the UI thread, where the other game calls also change the sign-in flags.
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSignedIn()) {
                        Log.d("GameService", "No need to sign in again.");
                    } else {
                        // Marking the click lets the failure listener start the resolution UI even
                        // after the automatic first try was used up.
                        m_SignInClicked = true;
                        m_GoogleApiClient.connect();
                    }
                }
            });
        }
    }

    // -----------------------------------------------------------------------

    public static void showLeaderboard(final String leaderboardId) {
        if (m_GoogleApiClient != null) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSignedIn()) {
                        Log.d("GameService", "showLeaderboard(): success");
                        // The screen returns with RC_SHOW_LEADERBOARD, which onActivityResult does
                        // not act on.
                        m_Context.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(m_GoogleApiClient, leaderboardId), RC_SHOW_LEADERBOARD);
                    } else {
                        // Not connected: tell the player, then start a user-level sign-in so a
                        // retry can succeed.
                        RalveMex.showToast("Ranking is currently unavailable, please try again later.");

                        m_SignInClicked = true;
                        m_GoogleApiClient.connect();
                    }
                }
            });
        }
    }

    public static void showAllLeaderboards() {
        if (m_GoogleApiClient != null) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isSignedIn()) {
                        Log.d("GameService", "showAllLeaderboards(): success");
                        m_Context.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(m_GoogleApiClient), RC_SHOW_LEADERBOARD);
                    } else {
                        RalveMex.showToast("Ranking is currently unavailable, please try again later.");

                        m_SignInClicked = true;
                        m_GoogleApiClient.connect();
                    }
                }
            });
        }
    }

    // -----------------------------------------------------------------------

    public static void uploadScore(final String leaderboardId, final long score) {
        if (m_GoogleApiClient != null) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSignedIn()) {
                        Log.d("GameService", "uploadScore(): success");

                        // The submit is not awaited, so the true reported next only means the
                        // request was issued while connected.
                        Games.Leaderboards.submitScore(m_GoogleApiClient, leaderboardId, score);

                        GameService.onPlatformUploadScoreFinishedInternal(leaderboardId, score, true);

                    } else {
                        Log.d("GameService", "uploadScore(): failed");
                        // Not connected: report failure without starting sign-in, unlike the show
                        // methods.
                        GameService.onPlatformUploadScoreFinishedInternal(leaderboardId, score, false);
                    }
                }
            });
        }
    }

    // -----------------------------------------------------------------------

    public static void showAchievements() {
        if (m_GoogleApiClient != null) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (isSignedIn()) {
                        Log.d("GameService", "showAchievements(): success");
                        m_Context.startActivityForResult(Games.Achievements.getAchievementsIntent(m_GoogleApiClient), RC_SHOW_ACHIEVEMENTS);
                    } else {
                        RalveMex.showToast("Achievements is currently unavailable, please try again later.");

                        m_SignInClicked = true;
                        m_GoogleApiClient.connect();
                    }
                }
            });
        }
    }

    public static void unlockAchievement(final String achievementId) {

        if (m_GoogleApiClient != null) {
            m_Context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSignedIn()) {
                        Log.d("GoogleApi", "unlockAchievement(): success");
                        // As with scores, the unlock is not awaited, and true only means the
                        // client was connected.
                        Games.Achievements.unlock(m_GoogleApiClient, achievementId);

                        GameService.onPlatformUploadAchievementFinishedInternal(achievementId, true);
                    } else {
                        Log.d("GameService", "unlockAchievement(): failed by not signed in");
                        GameService.onPlatformUploadAchievementFinishedInternal(achievementId, false);
                    }

                }
            });
        }
    }

    // -----------------------------------------------------------------------

    // Helper

    private static void showAlert(Activity _activity, String message) {
        (new AlertDialog.Builder(_activity)).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * Returns true only when a resolution activity was started for RC_RESOLVE. If the result has a
     * resolution and signInClicked is true, it launches it; if that throws, it reconnects and
     * returns false. If there is no resolution, it shows the Play services error dialog for the
     * code. If the result has a resolution but signInClicked is false, it does nothing and returns
     * false.
     */
    private static boolean resolveConnectionFailure(ConnectionResult result,
                                                    int RC_RESOLVE, String fallbackErrorMessage, boolean signInClicked) {
        if (result.hasResolution()) {
            // can resolve
            if (signInClicked) {
                try {
                    result.startResolutionForResult(m_Context, RC_RESOLVE);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    // The resolution intent could not be sent, so retry the connection; any new
                    // failure comes back through the listener.
                    m_GoogleApiClient.connect();
                }
            }
        } else {
            int errorCode = result.getErrorCode();
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                    m_Context, RC_RESOLVE);
            // When no dialog is available for this error code, show the plain alert with the
            // fallback text instead.
            if (errorDialog != null) {
                errorDialog.show();
            } else {
                showAlert(m_Context, fallbackErrorMessage);
            }
        }
        return false;
    }
}
