/*
 * Writes each line to Logcat at info level under its own SpeedLog tag, separate from LogcatUtil's,
 * so it can be filtered alone.
 */
package com.dalrevex.sdk.util;

import android.util.Log;

/**
 * The log of what is sent to the device.
 */
public class SpeedLogUtil {
    private static final SpeedLogUtil speedLogUtil = new SpeedLogUtil();

    public static SpeedLogUtil getSpeedLogUtil() {
        return speedLogUtil;
    }

    public void write(String text) {
        Log.i("SpeedLog", text);
    }
}
