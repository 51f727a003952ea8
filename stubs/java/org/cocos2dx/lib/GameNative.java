package org.cocos2dx.lib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's script side, reached from the native library stand-in
 * (stubs/native/cocos2djs.c). Each native call is logged as one line under the tag "GameNative";
 * the getNative* calls answer what the host's part set for that function and param.
 */
public class GameNative {
    private static final Map<String, Object> m_answers = new HashMap<>();

    /** The host's part: what the script side answers for this function and param. */
    public static void setAnswer(String function, String param, Object value) {
        m_answers.put(function + "\n" + param, value);
    }

    static void call(String line) {
        Log.i("GameNative", line);
    }

    static boolean answerBool(String function, int scene, String param) {
        return (Boolean) answer("getNativeBool", function, scene, param, false);
    }

    static int answerInt(String function, int scene, String param) {
        return (Integer) answer("getNativeInt", function, scene, param, 0);
    }

    static String answerString(String function, int scene, String param) {
        return (String) answer("getNativeString", function, scene, param, "");
    }

    private static Object answer(String name, String function, int scene, String param, Object none) {
        Object value = m_answers.get(function + "\n" + param);
        if (value == null) {
            value = none;
        }
        call(name + "(" + function + ", " + scene + ", " + param + ") = " + value);
        return value;
    }
}
