package com.moengage.core;

import android.util.Log;

/**
 * The SDK's log, written to the platform log under one tag.
 */
public class Logger {
    /**
     * Every SDK message shares this tag, so filtering on it shows them all.
     */
    private static final String TAG = "SDK";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
