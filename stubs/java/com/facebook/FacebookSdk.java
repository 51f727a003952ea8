package com.facebook;

/**
 * Stand-in for the Facebook SDK's entry point. Only the initialisation state is needed.
 */
public final class FacebookSdk {

    /**
     * Always true: the real SDK initialises itself when the app process starts, so it counts as
     * initialised once the app runs.
     */
    public static boolean isInitialized() {
        return true;
    }
}
