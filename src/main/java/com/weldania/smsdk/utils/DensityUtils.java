package com.weldania.smsdk.utils;

/**
 * dp to px, under the name BaseActivity uses.
 */
public class DensityUtils {

    public static int dpToPx(int dp) {
        return SdkContextUtils.dpToPx(dp);
    }
}
