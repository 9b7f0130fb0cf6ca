/*
 * Static wrappers, one per Log priority (debug, info, warning, verbose, error), so every message
 * can be filtered by the one TAG. The two-argument error also logs the Throwable's stack trace.
 */
package com.evdavia.app.helpers;

import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "Evdavia";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void verbose(String message) {
        Log.v(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
