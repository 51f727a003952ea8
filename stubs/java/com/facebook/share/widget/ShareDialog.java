package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook share dialog. show starts a "com.facebook.SHARE" screen for result;
 * the host plays that screen by answering with createResultIntent (or LoginManager's
 * createErrorIntent, whose error extra is read here too), and the answer reaches the registered
 * callback through CallbackManager.onActivityResult.
 */
public class ShareDialog {
    private static final String EXTRA_PHOTO_COUNT = "photo_count";
    private static final String EXTRA_POST_ID = "com.facebook.post_id";
    // Same key as LoginManager's error extra.
    private static final String EXTRA_ERROR = "com.facebook.error_message";

    private final Activity m_activity;
    // The SDK's default share request code, used until registerCallback gives another.
    private int m_requestCode = 64207;

    public ShareDialog(Activity activity) {
        m_activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType != null && SharePhotoContent.class.isAssignableFrom(contentType);
    }

    /** Host-facing: the share screen's RESULT_OK data; postId may be null. */
    public static Intent createResultIntent(String postId) {
        return new Intent().putExtra(EXTRA_POST_ID, postId);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
            int requestCode) {
        m_requestCode = requestCode;
        callbackManager.register(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                handleResult(resultCode, data, callback);
                return true;
            }
        });
    }

    public void show(SharePhotoContent content) {
        int count = content.getPhotos().size();
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtra(EXTRA_PHOTO_COUNT, count);
        Log.i("ShareDialog", "show(photos=" + count + ", requestCode=" + m_requestCode + ")");
        m_activity.startActivityForResult(intent, m_requestCode);
    }

    private void handleResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String postId = data == null ? null : data.getStringExtra(EXTRA_POST_ID);
        Sharer.Result result = resultCode == Activity.RESULT_OK ? new Sharer.Result(postId) : null;
        CallbackManager.answer("ShareDialog", callback, error, result, postId);
    }
}
