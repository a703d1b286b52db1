package com.zz.testengine;

import android.content.Context;
import android.widget.Toast;

public class Utils {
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
}
