/*
 * Reads the running app's version name from PackageManager, giving "" instead of null on any gap.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    /**
     * The versionName of the app that owns context, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 requests only the basic PackageInfo; versionName is null when the manifest
            // sets none.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
