/*
 * Displays an image from a URI in a view through one BitmapUtils instance, created on first use
 * from the app context and shared afterwards.
 */
package com.weldania.smsdk.utils;

import android.view.View;

import com.lidroid.xutils.BitmapUtils;

public class ImageLoader {
    private static BitmapUtils bitmapUtils;//使图片加载内存中。

    public static void display(View image, String uri) {
        if (bitmapUtils == null){
            bitmapUtils = new BitmapUtils(SdkContextUtils.getAppContext());
        }
        bitmapUtils.display(image, uri);
    }

}
