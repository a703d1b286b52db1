/*
 * Static wrappers over android.util.Log that file every message under one tag; String.valueOf
 * turns a null message into the text "null" instead of failing.
 */
package com.dalrevex.sdk.util;

import android.util.Log;

public class LogcatUtil {
    private static final String TAG = "TestEngine";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
