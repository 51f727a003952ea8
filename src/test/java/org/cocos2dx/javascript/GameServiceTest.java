/*
 * Drives GameService's Play Games flow with Play services installed and the player's sign-in state
 * set before the activity starts. Methods run in name order. Screens are read from the activity's
 * started-for-result intents after idling: request code 90401 for both the start-time resolution
 * and the SIGN_IN screen, 90402 for leaderboards and 90403 for achievements. Results are fed back
 * through receiveResult, and the connection outcome is read from the last GoogleApiClient log
 * line.
 */
package org.cocos2dx.javascript;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.Games;
import com.ralvemex.lib.GameService;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameServiceTest {
    /**
     * Holds the current test's activity; screen() and receiveResult act on it.
     */
    private ActivityController<AppActivity> controller;

    private void start(boolean playerSignedIn) {
        // The sign-in state is set before the start, since the start alone already leads to a
        // resolution screen when the player is signed out.
        Games.setPlayerSignedIn(playerSignedIn);
        Host.installPlayServices();
        controller = Host.start();
    }

    /** Runs what the call posted, then takes the screen it started for result (null if none). */
    private IntentForResult screen() {
        Host.idle();
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    private static String last(String tag) {
        List<String> lines = Host.logs(tag);
        // Fails with an index error if the tag has logged nothing.
        return lines.get(lines.size() - 1);
    }

    /** Named to run first: the automatic sign-in at start is tried once per process. */
    @Test
    public void autoStartAndLoginShowResolutionWhoseOkConnectsAndStopDisconnects() {
        start(false);
        // Signed out at start: a resolution screen is started rather than a dialog, and cancelling
        // it fails the connection with code 4.
        IntentForResult screen = screen();
        assertEquals(90401, screen.requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(controller.get()).receiveResult(screen.intent, RESULT_CANCELED, null);
        assertEquals("onConnectionFailed(4)", last("GoogleApiClient"));

        GameService.loginGameService();
        screen = screen();
        assertEquals("com.google.android.gms.games.SIGN_IN", screen.intent.getAction());
        assertEquals(90401, screen.requestCode);
        // The player is marked signed in before OK is answered, so the connection succeeds.
        Games.setPlayerSignedIn(true);
        shadowOf(controller.get()).receiveResult(screen.intent, RESULT_OK, null);
        assertEquals("onConnected()", last("GoogleApiClient"));

        // Stopping the activity disconnects the client.
        controller.pause().stop();
        assertEquals("disconnect()", last("GoogleApiClient"));
    }

    @Test
    public void connectedShowsScreensAndReportsUploads() {
        start(true);
        GameService.showLeaderboard("lb1");
        IntentForResult screen = screen();
        assertEquals(90402, screen.requestCode);
        assertEquals("lb1", screen.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        // Both leaderboard screens, one by id and all of them, share request code 90402.
        GameService.showAllLeaderboards();
        screen = screen();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", screen.intent.getAction());
        assertEquals(90402, screen.requestCode);
        GameService.showAchievements();
        assertEquals(90403, screen().requestCode);

        // While connected, uploads report true to the native side, and the leaderboard log shows
        // the submitted score as best.
        GameService.uploadScore("lb1", 42);
        GameService.unlockAchievement("ach1");
        List<String> calls = Host.nativeCalls();
        assertTrue(calls.contains("onPlatformUploadScoreFinished(lb1, 42, true)"));
        assertTrue(calls.contains("onPlatformUploadAchievementFinished(ach1, true)"));
        assertEquals("submitScore(lb1, 42) best=42", last("Leaderboards"));
        assertEquals("unlock(ach1)", last("Achievements"));
    }

    @Test
    public void notConnectedToastsConnectsAndReportsFalse() {
        start(false);
        GameService.showLeaderboard("lb1");
        // While disconnected, showing a leaderboard both shows a toast and starts a resolution
        // screen.
        IntentForResult resolution = screen();
        assertEquals(90401, resolution.requestCode);
        assertEquals("Ranking is currently unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        // showAllLeaderboards adds a second toast.
        GameService.showAllLeaderboards();
        Host.idle();
        assertEquals(2, ShadowToast.shownToastCount());
        GameService.showAchievements();
        Host.idle();
        assertEquals("Achievements is currently unavailable, please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals("onConnectionFailed(4)", last("GoogleApiClient"));

        // Uploads while disconnected still report back, with false.
        GameService.uploadScore("lb1", 7);
        GameService.unlockAchievement("ach2");
        List<String> calls = Host.nativeCalls();
        assertTrue(calls.contains("onPlatformUploadScoreFinished(lb1, 7, false)"));
        assertTrue(calls.contains("onPlatformUploadAchievementFinished(ach2, false)"));
        // Answers the pending resolution, so the next test method starts with no sign-in in flight.
        shadowOf(controller.get()).receiveResult(resolution.intent, RESULT_CANCELED, null);
    }

    @Test
    public void withoutPlayServicesLoginShowsErrorDialog() {
        // Play services are not installed in this test, even though the player is flagged signed
        // in.
        Games.setPlayerSignedIn(true);
        Host.start();
        // Counts the dialogs already shown, so that only the one added by login is checked.
        int shown = ShadowDialog.getShownDialogs().size();
        GameService.loginGameService();
        Host.idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals("This app won't run without Google Play services, which are missing from your phone.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
