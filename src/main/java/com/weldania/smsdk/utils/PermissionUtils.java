package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    private static PermissionUtils instance;

    public static PermissionUtils getInstance() {
        if (instance == null) {
            synchronized (PermissionUtils.class) {
                if (instance == null) {
                    instance = new PermissionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the permission if it is missing; otherwise reports the request code to the callback right away.
     */
    public void checkAndRequestPermission(Activity activity, String permission, int returnCode, ActivityResultCallback callback) {
        try {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, returnCode);
            } else {
                callback.onResult(returnCode,activity);
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            ToastUtils.show(activity, "异常62：" + e.toString());
        }
    }

}
