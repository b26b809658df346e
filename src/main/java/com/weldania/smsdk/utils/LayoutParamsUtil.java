/*
 * Resizes views by editing their current layout params and handing them back through
 * setLayoutParams so the new size takes effect. The class is a lazily built singleton, and every
 * setter follows the same path: skip a null view, fetch the params, write height and/or width,
 * reassign them, and catch any exception so it is logged instead of thrown. The three
 * container-specific branches write the same inherited height and width fields as the generic
 * fallback, so the outcome does not depend on the params subclass.
 */
package com.weldania.smsdk.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LayoutParamsUtil {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static LayoutParamsUtil instance;

    public static LayoutParamsUtil getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (LayoutParamsUtil.class) {
                if (instance == null) {
                    instance = new LayoutParamsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 设置控件的高度
     *
     * @param view
     * @param value
     */
    public void setHeight(View view, int value) {
        // Values are stored as given, so ViewGroup.LayoutParams constants such as MATCH_PARENT
        // (-1) work as well as pixel sizes.
        try {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                    linearLayoutParams.height = value;
                    // Reassigning the params is what makes the view request a new layout; changing
                    // the field alone does not trigger one.
                    view.setLayoutParams(linearLayoutParams);
                } else if (params != null && params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                    relativeLayoutParams.height = value;
                    view.setLayoutParams(relativeLayoutParams);
                } else if (params != null && params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                    frameLayoutParams.height = value;
                    view.setLayoutParams(frameLayoutParams);
                } else {
                    // A view with no layout params reaches this branch and throws here; the catch
                    // below logs the error and leaves the view unchanged.
                    params.height = value;
                    view.setLayoutParams(params);
                }
            }
        } catch (Exception ex) {
            // Failures are printed and logged with a fixed tag. setHeight, setWidth and
            // setVideoHeight share one tag, and setSize uses another.
            ex.printStackTrace();
            LogUtils.e("LayoutPaUtilsSDK084 :" + LogUtils.getExceptionInfo(ex));
        }
    }

    /**
     * 设置控件的宽高
     *
     * @param view
     * @param height
     * @param width
     */
    public void setSize(View view, int height, int width) {
        // Note the argument order: height is the second parameter and width is the third.
        try {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                    linearLayoutParams.height = height;
                    linearLayoutParams.width = width;
                    view.setLayoutParams(linearLayoutParams);
                } else if (params != null && params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                    relativeLayoutParams.height = height;
                    relativeLayoutParams.width = width;
                    view.setLayoutParams(relativeLayoutParams);
                } else if (params != null && params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                    frameLayoutParams.height = height;
                    frameLayoutParams.width = width;
                    view.setLayoutParams(frameLayoutParams);
                } else {
                    params.height = height;
                    params.width = width;
                    view.setLayoutParams(params);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("LayoutPaUtilsSDK082 :" + LogUtils.getExceptionInfo(ex));
        }
    }

    /**
     * 设置控件宽度
     *
     * @param view
     * @param value
     */
    public void setWidth(View view, int value) {
        try {
            if (view != null) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                    linearLayoutParams.width = value;
                    view.setLayoutParams(linearLayoutParams);
                } else if (params != null && params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                    relativeLayoutParams.width = value;
                    view.setLayoutParams(relativeLayoutParams);
                } else if (params != null && params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                    frameLayoutParams.width = value;
                    view.setLayoutParams(frameLayoutParams);
                } else {
                    params.width = value;
                    view.setLayoutParams(params);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("LayoutPaUtilsSDK084 :" + LogUtils.getExceptionInfo(ex));
        }
    }

    /**
     * 按16:9设置控件高度，宽度取屏幕短边减去value
     */
    public void setVideoHeight(View view, int value) {
        try {
            if (view != null) {
                // The shorter screen side is used, so the result is the same in portrait and
                // landscape. Example: a 1080 x 2340 screen with value 40 gives (1080 - 40) * 9 /
                // 16 = 585 px. Integer division truncates, and a value larger than the short side
                // gives a negative height.
                int screenWith = Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null && params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) params;
                    // Only the height is assigned; the width serves only as the base of the 9:16
                    // ratio.
                    linearLayoutParams.height = (screenWith-value) * 9 / 16;
                    view.setLayoutParams(linearLayoutParams);
                } else if (params != null && params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) params;
                    relativeLayoutParams.height = (screenWith-value) * 9 / 16;
                    view.setLayoutParams(relativeLayoutParams);
                } else if (params != null && params instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
                    frameLayoutParams.height = (screenWith-value) * 9 / 16;
                    view.setLayoutParams(frameLayoutParams);
                } else {
                    params.height = (screenWith-value) * 9 / 16;
                    view.setLayoutParams(params);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.e("LayoutPaUtilsSDK084 :" + LogUtils.getExceptionInfo(ex));
        }
    }
}
