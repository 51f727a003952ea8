/*
 * Robolectric tests of SignInGoogle and SignInFacebook, each run on a fresh activity with
 * Facebook's current token and profile cleared. A test calls an entry point, takes the screen it
 * started for result, answers it and then checks both the getters and the last native callback.
 * screen and answer both idle the main looper, so posted callbacks have run before any assertion.
 */
package org.cocos2dx.javascript;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ralvemex.lib.signin.SignInFacebook;
import com.ralvemex.lib.signin.SignInGoogle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Clears any token or profile left by an earlier test. Otherwise login would answer
        // straight from it without opening a screen, as the second login in
        // facebookLoginAnswersTokenAndUserGraph shows.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        activity = Host.start().get();
    }

    /** Runs what the call posted, then takes the screen it started for result (null if none). */
    private ShadowActivity.IntentForResult screen() {
        Host.idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int code, Intent data) {
        // Delivers the result for the intent that was started, so it arrives under that screen's
        // own request code.
        shadowOf(activity).receiveResult(screen.intent, code, data);
        Host.idle();
    }

    /** The native side's last call since the previous look, which clears the log. */
    private static String last() {
        List<String> calls = Host.nativeCalls();
        ShadowLog.clear();
        // Throws on an empty list, so each check expects a native call since the previous one.
        return calls.get(calls.size() - 1);
    }

    @Test
    public void googleSignInSignsInRemembersAndSignsOut() {
        SignInGoogle.signIn(false);
        ShadowActivity.IntentForResult screen = screen();
        // The Google sign-in screen uses 904111, the same code PurchaseTest feeds its account
        // under.
        assertEquals(904111, screen.requestCode);
        answer(screen, RESULT_CANCELED, null);
        // A cancelled screen leaves the user signed out.
        assertFalse(SignInGoogle.isSignedIn());

        SignInGoogle.signIn(false);
        answer(screen(), RESULT_OK, GoogleSignIn.createResultIntent(new GoogleSignInAccount("g7")));
        assertTrue(SignInGoogle.isSignedIn());
        assertEquals("g7", SignInGoogle.getSignInAccount().getId());

        activity = Host.start().get();
        // A new start signs in silently with the account that was remembered, "g7", and no screen
        // is needed.
        assertTrue(Host.logs("GoogleSignInClient").contains("silentSignIn(): g7"));
        SignInGoogle.signOut();
        // Sign-out completes in posted work, so isSignedIn is read only after idling.
        Host.idle();
        assertFalse(SignInGoogle.isSignedIn());
    }

    @Test
    public void facebookLoginAnswersTokenAndUserGraph() {
        SignInFacebook.login();
        ShadowActivity.IntentForResult screen = screen();
        // Login asks for these three permissions, in this order.
        assertEquals(Arrays.asList("email", "public_profile", "user_friends"), screen.intent.getStringArrayListExtra("permissions"));
        answer(screen, RESULT_OK, LoginManager.createResultIntent(new AccessToken("tk1", "u1", null), new Profile("u1", "Ann Lee", "Ann")));
        assertEquals("onLoginResult(true, tk1)", last());
        assertEquals("u1", SignInFacebook.getUID());
        assertEquals("tk1", SignInFacebook.getAccessToken());
        // The user graph is the id, full name and first name, joined by tabs.
        assertEquals("u1\tAnn Lee\tAnn", SignInFacebook.reloadUserGraph());

        SignInFacebook.login();
        // With a current token still valid, a second login opens no screen and answers from that
        // token.
        assertNull(screen());
        assertEquals("onLoginResult(true, tk1)", last());
        SignInFacebook.logout();
        Host.idle();
        assertFalse(SignInFacebook.isLogin());
        // After logout the UID is the empty string, not null.
        assertEquals("", SignInFacebook.getUID());
    }

    @Test
    public void facebookCancelErrorAndExpiredTokenAreNotLoggedIn() {
        // The token expired 1000 ms after the epoch, so it does not count as a login.
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", new Date(1000)));
        assertFalse(SignInFacebook.isLogin());
        SignInFacebook.login();
        answer(screen(), RESULT_CANCELED, null);
        // A failed login reports an empty token.
        assertEquals("onLoginResult(false, )", last());
        SignInFacebook.login();
        // An error result counts as a failure even though its code is RESULT_OK.
        answer(screen(), RESULT_OK, LoginManager.createErrorIntent("denied"));
        assertEquals("onLoginResult(false, )", last());
    }

    @Test
    public void shareImageReportsTheShareScreensAnswer() throws Exception {
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a real 4x4 PNG so that the share has an existing file to send.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A path to a missing file opens no share screen and reports false at once.
        SignInFacebook.shareImage(new File(activity.getFilesDir(), "none.png").getPath());
        assertNull(screen());
        assertEquals("onShareResult(false)", last());
        SignInFacebook.shareImage(image.getPath());
        ShadowActivity.IntentForResult screen = screen();
        // The share screen's request code, which routes its answer back to SignInFacebook.
        assertEquals(6420777, screen.requestCode);
        answer(screen, RESULT_CANCELED, null);
        assertEquals("onShareResult(false)", last());
        SignInFacebook.shareImage(image.getPath());
        answer(screen(), RESULT_OK, ShareDialog.createResultIntent("p1"));
        assertEquals("onShareResult(true)", last());
    }
}
