/*
 * The constructor ignores its Context, so creating the helper has no effect.
 */
package com.zz.testengine.module.wifi.list;

import android.content.Context;

/**
 * Wi-Fi helper of the Wi-Fi list screen. The screen only creates it; no helper method is used
 * yet, so it holds nothing.
 */
public class WifiUtils {

    public WifiUtils(Context context) {
    }
}
