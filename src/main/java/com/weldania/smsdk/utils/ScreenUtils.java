package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Screen and window sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return SdkContextUtils.getResources2().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return SdkContextUtils.getResources2().getDisplayMetrics().heightPixels;
    }

    /** Height of the whole display, system bars included. */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Height of the part of the window that the app can draw in. */
    public static int getWindowHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** "landscape" or "portrait". */
    public static String getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }
}
