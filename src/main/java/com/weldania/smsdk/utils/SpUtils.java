package com.weldania.smsdk.utils;

import android.content.SharedPreferences;

public class SpUtils {

    private static SharedPreferences prefs;

    public static void putValue(String key, String value) {
        prefs = SdkContextUtils.getSharedPrefs();
        prefs.edit().putString(key, value).commit();
    }

    public static String getValue(String key, String defaultState) {
        prefs = SdkContextUtils.getSharedPrefs();
        return prefs.getString(key, defaultState);
    }
}
