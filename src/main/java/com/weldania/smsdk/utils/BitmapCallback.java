package com.weldania.smsdk.utils;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onLoaded(Bitmap bitmap);

    void onFailed(Exception e);
}
