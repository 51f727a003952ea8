package com.facebook;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook callback manager: routes activity results to the handler that login
 * or sharing registered for the request code.
 */
public class CallbackManager {
    private final Map<Integer, ResultHandler> m_handlers = new HashMap<Integer, ResultHandler>();

    /** Internal plumbing: what LoginManager and ShareDialog register. */
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Internal plumbing: a later handler for the same request code replaces the earlier one. */
    public void register(int requestCode, ResultHandler handler) {
        m_handlers.put(requestCode, handler);
    }

    /**
     * Internal plumbing: hands a screen's answer to its callback on the main looper: onError when
     * there is an error, else onSuccess when there is a result, else onCancel.
     */
    public static <T> void answer(String tag, final FacebookCallback<T> callback, final String error, final T result, String shown) {
        Log.i(tag, error != null ? "onError(" + error + ")" : result != null ? "onSuccess(" + shown + ")" : "onCancel()");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = m_handlers.get(requestCode);
        boolean handled = handler != null && handler.onActivityResult(resultCode, data);
        Log.i("CallbackManager", "onActivityResult(" + requestCode + ", " + resultCode + ") -> " + handled);
        return handled;
    }
}
