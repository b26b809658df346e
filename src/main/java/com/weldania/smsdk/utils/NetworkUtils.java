/*
 * Queries ConnectivityManager through the SDK's application context. Every check treats a missing
 * service or no active network as offline.
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity of the app's context.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) SdkContextUtils.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null here, and each caller then returns false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isConnected() {
        return isNetworkAvailable();
    }

    public static boolean isNetworkConnected() {
        return isNetworkAvailable();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        // Only the active network's type is checked, so a Wi-Fi link that is connected but not
        // active reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
