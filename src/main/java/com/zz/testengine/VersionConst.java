/*
 * Fixes the app's version string and builds the update file and APK download locations from
 * Const.HTTPBASE once, when the class is initialised. Only httpUrl() rereads that base later.
 */
package com.zz.testengine;

import com.dalrevex.sdk.constant.Const;

/**
 * 版本的相关常数
 *
 */
public class VersionConst {
	//当前版本号
	public static final String CURRENT_VERSION = "1.0.3";
	//升级提示信息路径
	public static final String VERSION_URL = httpUrl() + "version.xml";
	//升级的根路径
	public static final String HTTP_URL = httpUrl();
	//升级APK路径
	public static final String APK_URL = HTTP_URL + "TestEngine.apk";
	//下载后APK本地存储路径
	public static final String LOCAL_APK_FILE = "/sdcard/TestEngine.apk";

	//升级的根路径, read from Const.HTTPBASE at each call (HTTP_URL keeps its value at class load)
	public static String httpUrl() {
		return Const.HTTPBASE + "/download/PMT200/";
	}

}
