/*
 * Reads package metadata through PackageManager. The version getters turn any lookup failure, such
 * as a package that is not installed, into 0 or an empty string instead of throwing. getAppName
 * reads only the calling app's own label.
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version and name of this app or of another installed package.
 */
public class PackageUtils {

    /** versionCode of the package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can still be null if the manifest sets none; only exceptions are turned
            // into an empty string.
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf keeps a null label from throwing; it comes out as the text "null".
        return String.valueOf(pm.getApplicationLabel(info));
    }
}
