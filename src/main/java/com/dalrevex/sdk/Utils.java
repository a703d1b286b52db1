/*
 * Keeps app-wide mutable defaults for the device link and the speed-test mode in public static
 * fields, next to a few small helpers. Both showToast overloads go through one cached Toast, so a
 * new message replaces the text of the one already on screen instead of queueing behind it. The
 * date helpers and the name check keep no state.
 */
package com.dalrevex.sdk;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * Null until the first showToast call. After that it is kept for the rest of the process,
	 * bound to the Context passed on that first call.
	 */
	public static Toast TOAST;
	public static final String IP = "http://192.168.1.1";
	public static String mac = "0080AE20306F";
	public static String os = "2";
	public static String model = "huawei";
	public static String phoneInfo = "huawei";
	public static String userId = "1111";
	public static final String CLOSE_APP = "GUANGWAY_CLOSEAPP";
	public static String downSession = "";
	
	//测速模式
	public static final String NORMSL_MODE = "0";//普通模式
	public static final String HIGH_MODE = "1";//高速模式
	public static String SPEEF_MODE = NORMSL_MODE;//设置测速模式
	
	
	public static final String PREFERENCEMANAGER_WIFINAME = "mode";
	
	public static final String PREFERENCEMANAGER_MODE = "mode";
	public static String WIFI_NAME="";

	/**
	 * The id is a string resource id. An existing TOAST only gets new text and is shown again, so
	 * quick repeated calls replace the visible message rather than stacking up.
	 */
	public static void showToast(Context c, int id) {
		if (TOAST != null) {
			TOAST.setText(id);
			TOAST.show();
		} else {
			TOAST = Toast.makeText(c, id, Toast.LENGTH_SHORT);
			TOAST.show();
		}
	}

	public static void showToast(Context c, String id) {
		if (TOAST != null) {
			TOAST.setText(id);
			TOAST.show();
		} else {
			TOAST = Toast.makeText(c, id, Toast.LENGTH_SHORT);
			TOAST.show();
		}
	}
	
	public static final boolean IS_DEBUG = true;

	// Default capture file name: the current time as yyyyMMddHHmmss, e.g. "20240131154502"
	public static String getTime() {
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe, and
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	// Date part of a timestamp for the device clock, e.g. "2024-01-31"
	public static String getTimeymd(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
	}

	// Time part of the same timestamp, e.g. "15:45:02"
	public static String getTimehms(long millis) {
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
	}

	// Characters a file name on the device's USB stick must not contain (also ',' and ':',
	// which would break the "KEY:value" command text)
	private static final Pattern EX_CHAR = Pattern.compile("[\\\\/:*?\"<>|,\\s'`~!@#$%^&()=+\\[\\]{};]");

	// True when the text holds any character a capture file name must not have
	public static boolean compileExChar(String text) {
		// A null text gives false. find() stops at the first forbidden character anywhere, so "a
		// b" is true because of its space, while "log_01.txt" is false.
		return text != null && EX_CHAR.matcher(text).find();
	}
}
