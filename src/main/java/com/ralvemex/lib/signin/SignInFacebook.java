/*
 * Wraps the Facebook SDK for a cocos2d-x game: it logs the user in and out, exposes the current
 * token and profile, and shares an image through a share dialog. init must run first. It stores
 * the activity and registers the login and share callbacks on one CallbackManager. The host
 * activity must forward its onActivityResult here so those callbacks fire. Login and share
 * outcomes travel from the SDK callbacks through the private helpers to the native onLoginResult
 * and onShareResult, and each one is posted to the GL thread first. All state is static and shared
 * by every caller.
 */
package com.ralvemex.lib.signin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;

import org.cocos2dx.javascript.AppActivity;

public class SignInFacebook {
    /**
     * Feature switch read by init and isInit; while it is false, init does nothing and every
     * method gated on isInit returns its empty or false default.
     */
    private static boolean m_useSignInFacebook = true;
    private static boolean m_autoSignInFirebase = false;

    /**
     * Set only by init; its non-null value is what isInit treats as initialised, and it must be an
     * AppActivity for the GL-thread casts.
     */
    private static Activity m_activity = null;
    private static LoginManager m_loginManager = null;
    /**
     * One manager is shared by the login and share callbacks, so a single onActivityResult forward
     * dispatches to whichever one matches.
     */
    private static CallbackManager m_callbackManager = null;
    private static ShareDialog m_shareDialog = null;

    // Implemented in native code
    private static native void onLoginResult(boolean resultOK, String strResult);
    private static native void onShareResult(boolean resultOK);

    // Internal call to js with thread issue
    private static void onLoginResultInternal(boolean resultOK, String strResult) {
        ((AppActivity)m_activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLoginResult(resultOK, strResult);
            }
        });
    }

    /**
     * Same GL-thread hand-off as onLoginResultInternal, for share outcomes; true comes only from
     * the share dialog's onSuccess.
     */
    private static void onShareResultInternal(boolean resultOK) {
        ((AppActivity)m_activity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onShareResult(resultOK);
            }
        });
    }

    public static boolean isInit() {
        return (m_useSignInFacebook && m_activity != null);
    }

    /**
     * Must be called before any other method; calling it again creates a new CallbackManager and
     * share dialog and registers fresh callbacks on them.
     */
    public static void init(Activity activity){
        if (m_useSignInFacebook) {
            m_activity = activity;
            m_loginManager = LoginManager.getInstance();
            m_callbackManager = CallbackManager.Factory.create();
            m_loginManager.registerCallback(m_callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i("SignInFacebook", "Login succeed!");
                            // _onLogIn reads the SDK's current token and hands its string to
                            // native code.
                            _onLogIn();
                        }

                        @Override
                        public void onCancel() {
                            Log.i("SignInFacebook", "Login cancelled!");
                            // Cancel and error are both reported as a failure with an empty token
                            // string, so native code cannot tell them apart.
                            _onLogInFailed();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.i("SignInFacebook", "Login error by " + error.toString());
                            _onLogInFailed();
                        }
                    });

            m_shareDialog = new ShareDialog(m_activity);
            // The request code passed with this callback must equal the literal compared in
            // onActivityResult; changing one without the other breaks the cancel fallback there.
            m_shareDialog.registerCallback(m_callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.i("FacebookShare", "Success");
                    onShareResultInternal(true);
                }

                @Override
                public void onCancel() {
                    Log.i("FacebookShare", "Cancel");
                    onShareResultInternal(false);
                }

                @Override
                public void onError(FacebookException e) {
                    Log.i("FacebookShare", "Error");
                    onShareResultInternal(false);
                }
            }, 6420777);
        }
    }

    /**
     * If a non-expired token already exists, success is reported at once and no UI is shown.
     * Otherwise the login flow is launched, and the result comes back later through the callbacks
     * registered in init. Before init it does nothing and reports nothing.
     */
    public static void login() {
        if (isInit()) {
            if (isLogin()) {
                Log.i("SignInFacebook", "Restore login succeed!");
                _onLogIn();
            }
            else {
                m_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Collection<String> permissions = new HashSet<String>();
                        permissions.add("email");
                        permissions.add("public_profile");
                        permissions.add("user_friends");
                        m_loginManager.logInWithReadPermissions(m_activity, permissions);
                    }
                });
            }
        }
    }

    public static void logout() {
        // Does nothing when not logged in, including before init or with an expired token, so no
        // logout is processed in that case.
        if (isLogin()) {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_loginManager.logOut();
                    _onLogOut();
                }
            });
        }
    }

    /**
     * True only after init and while the SDK holds a current token that has not expired.
     */
    public static boolean isLogin() {
        boolean ret = false;
        if (isInit()) {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null && !accessToken.isExpired()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the profile id, or "" when not logged in or when the SDK has no current profile
     * loaded.
     */
    public static String getUID() {
        String ret;
        if (!isLogin()) {
            ret = "";
        }
        else {
            Profile userGraph = Profile.getCurrentProfile();
            if (userGraph == null) {
                ret = "";
            }
            else {
                ret = userGraph.getId();
            }
        }
        return ret;
    }

    /**
     * Unlike isLogin, this does not check expiry, so an expired token's string is still returned;
     * "" comes back only before init or when no token exists.
     */
    public static String getAccessToken() {
        String ret = "";
        if (!isInit()) {
            ret = "";
        }
        else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                ret = "";
            }
            else {
                ret = accessToken.getToken();
            }
        }
        return ret;
    }
    
    /**
     * Joins id, full name and first name with tabs: id "42", name "Ann Lee" and first name "Ann"
     * give "42\tAnn Lee\tAnn". A null field appears as the text "null" through string
     * concatenation. "" is returned when not logged in or no profile is loaded.
     */
    public static String reloadUserGraph() {
        String ret = "";
        if (!isLogin()) {
            ret = "";
        }
        else {
            Profile userGraph = Profile.getCurrentProfile();
            if (userGraph == null) {
                ret = "";
            }
            else {
                ret = userGraph.getId() + "\t" + userGraph.getName()
                    + "\t" + userGraph.getFirstName();
            }
        }
        return ret;
    }

    /**
     * The host activity must forward every result here; the CallbackManager routes it to the
     * matching login or share callback and reports whether it did.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInit()) {
            boolean isHandled = m_callbackManager.onActivityResult(requestCode, resultCode, data);

            // A cancelled result for this share request code is reported to native code as a
            // failed share, unless the share callback has reported it.
            if (!isHandled && requestCode == 6420777 && resultCode == Activity.RESULT_CANCELED) {
                onShareResultInternal(false);
            }
        }
    }

    /**
     * Runs its work on the UI thread, where the share dialog is shown; init must have run, since
     * m_activity and m_shareDialog are used directly.
     */
    public static void shareImage(final String imagePath)
    {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap image = null;
                FileInputStream f = null;
                try {
                    f = new FileInputStream(imagePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                }

                // A missing file, or a device that cannot show a photo share dialog, is reported
                // to native code at once as a failed share, and no dialog opens.
                if (f == null || !ShareDialog.canShow(SharePhotoContent.class)) {
                    onShareResultInternal(false);
                }
                else {
                    // The stream is closed right after decoding, once the bitmap is in memory; a
                    // close failure is only logged and the share still goes ahead.
                    image = BitmapFactory.decodeStream(f);
                    try {
                        f.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(image)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    // The outcome arrives later through the share callback registered in init, or
                    // through the cancel fallback in onActivityResult.
                    m_shareDialog.show(content);
                }
            }
        });
    }

    /**
     * Shared by the login callback's success and by login's restore path; in the restore path
     * isLogin has already ensured the token is non-null.
     */
    private static void _onLogIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        onLoginResultInternal(true, token.getToken());
        if (m_autoSignInFirebase) {
        }
    }

    /**
     * Failure carries an empty string in place of the token.
     */
    private static void _onLogInFailed() {
        onLoginResultInternal(false, "");
    }

    private static void _onLogOut() {
        if (m_autoSignInFirebase) {
        }
    }
}
