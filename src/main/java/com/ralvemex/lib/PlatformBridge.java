/*
 * Forwards calls from Java to native code using a function name, a scene number and a string
 * parameter. callNative queues a void call on the GL thread once init() has stored the activity,
 * and does nothing before that. The get methods call native code directly on the caller's thread
 * and return its answer.
 */
package com.ralvemex.lib;

import org.cocos2dx.javascript.AppActivity;

public class PlatformBridge {

    static private AppActivity m_MainActivity = null;

    public static void init(AppActivity activity) {
        m_MainActivity = activity;
    }

    /****************************************************************************/

    public static void callNative(final String function, final int scene, final String param) {
        if (m_MainActivity != null) {
            // Always run on the GL thread.
            m_MainActivity.runOnGLThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PlatformBridge.callNativeVoid(function, scene, param);
                        }
                    }
            );
        }
    }

    private static native void callNativeVoid(final String function, final int scene, final String param);

    public static native boolean getNativeBool(final String function, final int scene, final String param);

    public static native int getNativeInt(final String function, final int scene, final String param);

    public static native String getNativeString(final String function, final int scene, final String param);
}
