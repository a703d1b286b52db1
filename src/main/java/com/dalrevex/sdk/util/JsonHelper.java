/*
 * One Gson instance, reached through a lazily built singleton, does both conversions; fromJson
 * turns unparsable text into null and an error log instead of an exception.
 */
package com.dalrevex.sdk.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Shared Gson for turning DTOs into JSON text and back.
 */
public class JsonHelper {
    /**
     * volatile lets the double-checked lock publish a fully built instance to threads that skip
     * the synchronized block.
     */
    private static volatile JsonHelper jsonHelper;
    private final Gson gson = new Gson();

    private JsonHelper() {
    }

    public static JsonHelper getJsonHelper() {
        if (jsonHelper == null) {
            synchronized (JsonHelper.class) {
                // The second null test inside the lock stops two threads that both passed the
                // first test from each building an instance.
                if (jsonHelper == null) {
                    jsonHelper = new JsonHelper();
                }
            }
        }
        return jsonHelper;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /** Null for null or malformed text. */
    public <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogcatUtil.e("json解析失败：" + json);
            return null;
        }
    }
}
