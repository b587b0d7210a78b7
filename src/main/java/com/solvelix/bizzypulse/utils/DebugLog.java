package com.solvelix.bizzypulse.utils;

import android.util.Log;

/**
 * The app's logging: every line goes to logcat under one tag, prefixed with the calling class and
 * method so that a line can be found in the source.
 */
public class DebugLog {
    private static final String TAG = "BizzyPulse";

    public static void d(String message) {
        Log.d(TAG, where() + message);
    }

    public static void i(String message) {
        Log.i(TAG, where() + message);
    }

    public static void e(String message) {
        Log.e(TAG, where() + message);
    }

    private static String where() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) {
            return "";
        }
        StackTraceElement caller = trace[2];
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ": ";
    }
}
