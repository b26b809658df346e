/*
 * Offers package checks (installed, version code, running process) and the entry path for
 * installing an APK bundled in the app's assets. installApk decides whether to install at once or
 * after a delay. checkPermissionAndInstall gates on external-storage write permission, then hands
 * the copy and the installer launch to AssetHelper. When permission is missing, it only requests
 * it; nothing here retries once permission is granted.
 */
package com.weldania.smsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.List;

/**
 * Describe：安装 检查app 版本 信息 等
 */
public class ApkInstaller {
    /**
     * Request code the host activity receives in its permission result callback for the storage
     * request made below.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 103;
    private static ApkInstaller instance;

    public static ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    /**
     * 判断app是否在运行
     *
     * @param context context
     *
     * @return true or false
     */
    public static boolean isAppRunning(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }
        List list = mActivityManager.getRunningAppProcesses();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = list;
        for (ActivityManager.RunningAppProcessInfo process : appProcesses) {
            // Matches by prefix, so secondary processes named with a colon suffix after this
            // package name also count as running.
            if (process.processName.startsWith("com.weldania.x7market")) {
                LogUtils.info("process.processName:" + process.processName);
                return true;
            }
        }
        return false;

    }

    public static boolean isPackageInstalled(String packageName) {
        Context context = SdkContextUtils.getAppContext();
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Any failure counts as not installed, including the exception getPackageInfo throws
            // for an unknown package.
            packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }


    /**
     * 判断版本
     *
     * @param activity    activity
     * @param packageName package
     * @param newversion  newversion
     *
     * @return true or false
     */
    public static boolean isNewerVersion(Activity activity, String packageName, String newversion) {

        boolean result = false;
        try {
            String oldversion = null;
            // Stays 0 when the package is absent, so any positive newversion counts as newer. For
            // example, "12" against an installed code of 10 gives true, and against a missing
            // package also gives true.
            int oldcode = 0;
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
                oldcode = info.versionCode;
            } catch (Exception e) {
            }

            // A non-numeric newversion throws here, the outer catch logs it, and the method
            // returns false.
            int cc = Integer.parseInt(newversion);

            if (cc > oldcode) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            LogUtils.error("获取x7xj版本号异常");
        }
        return result;
    }

    /**
     * 安装APK
     *
     * @param activity     activity
     * @param fileName     fileName
     * @param isInstallNow isInstallNow
     *
     * @return true or false
     */
    public boolean installApk(final Activity activity, final String fileName, boolean isInstallNow) {
        try {
            // The name is resolved against the root of external storage, the same place
            // AssetHelper writes the copy.
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            if (file.exists() && !isInstallNow) {
                // A copy already on shared storage is not installed as found: the bundled APK is
                // copied over it first.
                checkPermissionAndInstall(activity, fileName);
                return true;
            }
            // deleteOnExit only marks the file for removal when the VM exits, so the existing file
            // is still there when the copy overwrites it.
            if (isInstallNow) {
                if (file.exists()) {
                    file.deleteOnExit();
                }
            }
            // Waits 1.5 s on the main thread before checking permission and installing. This path
            // returns false, while the immediate path above returns true.
            SdkContextUtils.getMainHandler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            checkPermissionAndInstall(activity, fileName);
                        }
                    },
                    1500
            );

        } catch (Exception e) {
            // If scheduling fails, the install is attempted at once instead of after the delay.
            checkPermissionAndInstall(activity, fileName);
        }
        return false;
    }

    public void checkPermissionAndInstall(Activity activity, String fileName) {
        int ret;
        try {
            // 检查是否有存储权限
            ret = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, STORAGE_PERMISSION_REQUEST);
            } else {
                // The same string serves as both the asset name and the destination path under
                // external storage.
                AssetHelper.getInstance().copyAndInstallApk(activity, fileName, fileName);
            }
        } catch (Exception e) {
            LogUtils.error(e.toString());
            ToastUtils.show(activity, "异常2：" + e.toString());
        }
    }

}
