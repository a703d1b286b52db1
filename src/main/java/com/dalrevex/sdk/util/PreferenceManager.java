package com.dalrevex.sdk.util;

import com.blankj.utilcode.util.SPUtils;

/**
 * The app's saved settings, as strings; a key never set reads as "" (callers use the value at once).
 */
public class PreferenceManager {
    private static final PreferenceManager preferenceManager = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return preferenceManager;
    }

    public String getValue(String key) {
        return SPUtils.getInstance().getString(key, "");
    }

    public void setValue(String key, String value) {
        SPUtils.getInstance().put(key, value);
    }
}
