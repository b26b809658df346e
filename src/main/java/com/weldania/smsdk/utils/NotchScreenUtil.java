/*
 * Finds the screen-cutout rectangles for an activity's window and records in shared preferences
 * whether the result came from a source flagged for re-fetching. On API 28 and later it reads the
 * cutout from the decor view's root insets through reflection. On API 26 and 27 it lowercases
 * Build.MANUFACTURER, asks a vendor-specific probe whether a notch exists, and then builds the
 * rectangle from that vendor's rule. Below API 26 the list is empty. The only state kept between
 * calls is the cached status bar height.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NotchScreenUtil {

    /**
     * Holds the last status bar height read from the system dimen resource. It keeps its old value
     * when a later lookup finds no resource id, and is 0 before the first successful read.
     */
    private int statusBarHeight;

    private static NotchScreenUtil instance;

    public static NotchScreenUtil getInstance() {
        if (instance == null) {
            instance = new NotchScreenUtil();
        }
        return instance;
    }

    /**
     * 获取刘海区域，并记录是否需要重新获取
     *
     * @param activity 当前Activity
     * @return 刘海区域矩形列表
     */
    public List<Rect> getNotchRects(Activity activity) {
        List<Rect> result = new ArrayList<>();
        boolean isReGet = false;
        // The stored flag is true on API 28 and later and for one vendor branch, false otherwise,
        // and it is committed synchronously on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isReGet = true;
            View decorView = activity.getWindow().getDecorView();
            // Root insets are null until the view is attached to a window; in that case the list
            // stays empty.
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                try {
                    Class<?> cutoutClass = Class.forName("android.view.DisplayCutout");
                    @SuppressWarnings("JavaReflectionMemberAccess")
                    Method getDisplayCutout = windowInsets.getClass().getMethod("getDisplayCutout");
                    Object cutout = getDisplayCutout.invoke(windowInsets);
                    // A null cutout gives an empty list, and reflection failures are logged and
                    // also leave the list empty.
                    if (cutout == null) {
                        return result;
                    }
                    Method getBoundingRects = cutoutClass.getMethod("getBoundingRects");
                    result = (List<Rect>) getBoundingRects.invoke(cutout);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            // A manufacturer with no case in checkNotchByVendor gets false there, so the list
            // stays empty.
            if (checkNotchByVendor(activity, manufacturer)) {
                Window window = activity.getWindow();
                if ("xiaomi".equals(manufacturer)) {
                    result = getStatusBarRects(window);
                } else if ("oppo".equals(manufacturer)) {
                    result = getOppoNotchRects(window);
                } else if ("vivo".equals(manufacturer)) {
                    result = getVivoNotchRects(window);
                } else if ("huawei".equals(manufacturer)) {
                    isReGet = true;
                    result = getHuaweiNotchRects(window);
                }
            }
        }
        SdkContextUtils.getSharedPrefs().edit().putBoolean("is_re_get_notch_patch", isReGet).commit();
        return result;
    }

    private boolean checkNotchByVendor(Activity activity, String manufacturer) {
        boolean hasNotch = false;
        switch (manufacturer) {
            case "huawei":
                hasNotch = hasHuaweiNotch(activity);
                break;
            case "xiaomi":
                hasNotch = hasXiaomiNotch(activity);
                break;
            case "oppo":
                hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                break;
            case "vivo":
                hasNotch = hasVivoNotch(activity);
                break;
        }
        return hasNotch;
    }

    private boolean hasXiaomiNotch(Activity activity) {
        boolean result = false;
        try {
            Class<?> clazz = activity.getClassLoader().loadClass("android.os.SystemProperties");
            Method method = clazz.getMethod("getInt", String.class, int.class);
            // Reads an integer system property through reflection with a default of 0; only the
            // value 1 counts as a notch.
            result = (int) method.invoke(clazz, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
        return result;
    }

    private boolean hasHuaweiNotch(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> hwNotchSizeUtilClass = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = hwNotchSizeUtilClass.getMethod("hasNotchInScreen");
            // Any throwable, including a class missing on this device, is swallowed and reported
            // as no notch.
            ret = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtilClass);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return ret;
    }

    private boolean hasVivoNotch(Activity activity) {
        boolean mHasNotch = false;
        try {
            Class<?> clazz = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method method = clazz.getMethod("isFeatureSupport", int.class);
            // Passes a fixed feature constant to a class loaded by reflection; any failure leaves
            // the result false.
            mHasNotch = (boolean) method.invoke(clazz, 0x00000020);    //是否是凹型屏
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return mHasNotch;
    }

    /**
     * Vivo 刘海区域：屏幕顶部居中、宽100dp高27dp的矩形
     */
    public List<Rect> getVivoNotchRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null) {
            return rects;
        }
        Rect rect = new Rect();
        Context context = window.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is 100 dp converted with the display density, and the height is 27 dp
        // converted by SdkContextUtils.dpToPx. The box is centred at the top of the screen; for
        // example, a 1080 px wide screen at density 3 gives width 300, left 390 and right 690.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metrics);
        int height = SdkContextUtils.dpToPx(27);
        rect.left = (metrics.widthPixels - width) / 2;
        rect.right = rect.left + width;
        rect.top = 0;
        rect.bottom = height;
        rects.add(rect);
        return rects;
    }

    /**
     * Huawei 返回刘海屏相关信息
     */
    public List<Rect> getHuaweiNotchRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null) {
            return rects;
        }
        Rect rect = new Rect();
        Context context = window.getContext();
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = null;
            if (hwNotchSizeUtil == null && context != null) {
                hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            }
            if (hwNotchSizeUtil == null) {
                return rects;
            }
            // The code treats index 0 of the returned array as the notch width and index 1 as its
            // height, and centres the box on the screen width. Any reflection failure silently
            // yields an empty list.
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            int[] notchSize = (int[]) get.invoke(hwNotchSizeUtil);
            if (notchSize == null) {
                return rects;
            }
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics metrics = resources.getDisplayMetrics();
                rect.left = (metrics.widthPixels - notchSize[0]) / 2;
                rect.bottom = notchSize[1];
                rect.right = rect.left + notchSize[0];
                rect.top = 0;
                rects.add(rect);
            }

        } catch (Exception e) {
        }
        return rects;
    }

    /**
     * Xiaomi 刘海区域按整行状态栏高度计算
     */
    public List<Rect> getStatusBarRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null) {
            return rects;
        }
        Context context = window.getContext();
        Resources resources = context.getResources();
        Rect rect = new Rect();
        if (resources != null) {
            rect.left = 0;
            // The height comes from the system dimen resource and is cached in the field, so the
            // returned band spans the full screen width from the top down to that height.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            rect.bottom = statusBarHeight;
            rect.right = resources.getDisplayMetrics().widthPixels;
            rect.top = 0;
            rects.add(rect);
        }
        return rects;
    }

    /**
     * Oppo 是否为刘海屏
     */
    public boolean hasOppoNotch(Window window) {
        if (window == null) {
            return false;
        }
        Context context = window.getContext();
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Oppo 刘海区域：屏幕顶部居中、宽324px高80px的矩形
     */
    public List<Rect> getOppoNotchRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null) {
            return rects;
        }
        Context context = window.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = new Rect();
        // These are fixed pixel sizes, not scaled by density. On a 1080 px wide screen the box
        // runs from 378 to 702 horizontally and from 0 to 80 vertically.
        int width = 324;
        int height = 80;
        rect.left = (metrics.widthPixels - width) / 2;
        rect.right = rect.left + width;
        rect.bottom = height;
        rect.top = 0;
        rects.add(rect);
        return rects;
    }
}
