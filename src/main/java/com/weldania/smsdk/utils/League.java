package com.weldania.smsdk.utils;

import android.os.Handler;

/**
 * The main-thread handler, under the name TrustDeviceActivity uses.
 */
public class League {

    public static Handler getHandler() {
        return SdkContextUtils.getMainHandler();
    }
}
