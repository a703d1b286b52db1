/*
 * Error logging for the ADSL code; a null message reaches android.util.Log as an empty string.
 */
package com.zz.testengine.module.adsltest;

/**
 * Logger of the ADSL code; forwards to android.util.Log, accepting a null message.
 */
public class Log {

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg == null ? "" : msg, tr);
	}
}
