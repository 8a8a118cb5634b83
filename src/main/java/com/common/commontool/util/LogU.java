/*
 * Sends debug and error messages to android.util.Log under one tag unless isDebug is false.
 * String.valueOf turns a null message into "null".
 */
package com.common.commontool.util;

import android.util.Log;

/**
 * Log wrapper that can be switched off.
 */
public class LogU {

    private static final String TAG = "LogU";

    /** When false nothing is logged. */
    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
