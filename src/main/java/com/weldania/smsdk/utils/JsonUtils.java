/*
 * Four parse methods share one static Gson instance, which is thread-safe. The two Class overloads
 * return typed results, while the two Type overloads return Object, so their callers have to cast.
 */
package com.weldania.smsdk.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson parsing under the names the callers use.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static Object fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static Object parseJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
