package com.weldania.smsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.PlatformManager;

import java.util.List;
import java.util.Properties;

public class SdkContextUtils {
    public static Context getAppContext() {
        return PlatformManager.getInstance().getAppContext();
    }

    public static Resources getResources2() {
        return getAppContext().getResources();
    }

    public static long getSdkTimestamp() {
        return AppConfig.getInstance().getThreadId();
    }

    public static Handler getMainHandler() {
        return AppConfig.getInstance().getHandler();
    }

    public static int dpToPx(int dpVal) {
        float scale = getResources2().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    public static int pxToSp(Context context, float pxVal) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxVal / scale + 0.5f);
    }

    public static int pxToDp(int pxVal) {
        float scale = getResources2().getDisplayMetrics().density;
        return (int) (pxVal / scale + 0.5f);
    }

    public static int spToPx(float spValue) {
        float scale = getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static String getStringRes(int resId) {
        return getResources2().getString(resId);
    }

    public static String getFormattedString(int resId, Object... formatArgs) {
        return getResources2().getString(resId, formatArgs);
    }

    public static String getPackageName2() {
        return getAppContext().getPackageName();
    }

    public static String[] getStringArray2(int resId) {
        return getResources2().getStringArray(resId);
    }

    public static int getColorRes(int resId) {
        return getResources2().getColor(resId);
    }

    public static void postDelayed2(Runnable run, long delayMillis) {
        getMainHandler().postDelayed(run, delayMillis);
    }

    public static void removeCallbacks2(Runnable run) {
        getMainHandler().removeCallbacks(run);
    }

    public static void startActivity2(Intent intent) {
        getAppContext().startActivity(intent);
    }

    public static SharedPreferences getSharedPrefs() {
        return PlatformManager.getInstance().createPrefs();
    }

    public static List<FragmentActivity> getActivityList() {
        return AppConfig.getInstance().getActivities();
    }

    public static void pushActivity(FragmentActivity activity) {
        AppConfig.getInstance().addActivity(activity);
    }

    public static String getVersionName() {
        return AppConfig.getInstance().resolveVersionName();
    }

    public static String getLatestVersion() {
        Properties properties = AssetHelper.getInstance().loadProperties(getAppContext(), "appConfig.properties");
        if (properties == null) {
            System.out.print("小七的版本号资源文件配置不全,请对照文档配置");
            return "-0.000000000000000000000000";
        } else {
            return properties.getProperty("x7LatestVersion");
        }
    }

    /**
     * Prefers the version from x7sd.txt; falls back to the region specific entry of appConfig.properties.
     */
    public static String getVersionForRegion() {
        String version = null;
        Properties properties = AssetHelper.getInstance().loadProperties(getAppContext(), "appConfig.properties");
        if (properties != null) {
            version = AssetHelper.getInstance().readAssetText(getAppContext(), "x7sd.txt");
        }
        if (StrUtilsSDK.isExitEmptyParameter(version)) {
            if (properties == null) {
                System.out.print("小七的版本号资源文件配置不全,请对照文档配置");
                return "-0.000000000000000000000000";
            } else {
                if (PlatformManager.getInstance().saveInterState) {
                    return properties.getProperty("x7VersionForNotCN");
                } else {
                    return properties.getProperty("x7VersionForCN");
                }
            }
        }
        return version;
    }
}
