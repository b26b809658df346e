package com.weldania.smsdk.plugin;

import android.content.Context;

public class Speedup {

    public static native boolean init(Context context, String appName, String signature);

    public static native void speedup(Context context, float speed);

    static {
        // Both libraries load when the class is first used; if either is missing,
        // UnsatisfiedLinkError is thrown.
        System.loadLibrary("speedup_plugin");
        System.loadLibrary("substrate");
    }
}
