package com.weldania.smsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.weldania.smsdk.app.AppConfig;

import java.io.File;

public class ApkInstallUtils {
    /**
     * Compares the installed pay plugin's version code with the remote one.
     */
    public static boolean isNewerVersionAvailable() {
        try {
            int localVersionCode = SdkContextUtils.getAppContext().getPackageManager().getPackageInfo("com.weldania.x7xjoffi", 0).versionCode;
            LogUtils.debug("localVersionCode：" + localVersionCode);
            int remoVersionCode = Integer.parseInt(AppConfig.getInstance().getWxVersion());
            LogUtils.debug("remoVersionCode：" + remoVersionCode);
            if (remoVersionCode > localVersionCode) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            LogUtils.debug("获取x7xj版本号异常");
        }
        return false;
    }

    public static void installApk(final Activity activity) {
        try {
            final File checkFile = new File(Environment.getExternalStorageDirectory(), "X7XJoffi.apk");

            if (checkFile.exists()) {
                // A copy already on shared storage is not installed as found: the bundled plug-in is
                // copied over it first.
                checkStoragePermissionAndInstall(activity);
            } else {
                Toast.makeText(activity, "请允许微信支付插件的写入和安装权限0", Toast.LENGTH_LONG).show();
                SdkContextUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkStoragePermissionAndInstall(activity);
                    }
                }, 1500);
            }
        } catch (Exception e) {
            checkStoragePermissionAndInstall(activity);
        }
    }

    public static void checkStoragePermissionAndInstall(Activity activity) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x33);
            } else {
                AssetHelper.getInstance().copyAndInstallApk(activity,"X7XJoffi.apk", "X7XJoffi.apk");
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
            ToastUtils.show(activity, "异常21：" + e.toString());
        }
    }
}
