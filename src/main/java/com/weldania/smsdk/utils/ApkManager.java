/*
 * Decides what a download button should do for a DownloadBean and carries it out.
 * getDownloadBeanWithState copies the bean and sets its state by checking, in order, whether the
 * package is installed (and whether the bean's version code is higher), whether the finished APK
 * exists at getApkFilePath, and whether a partial file exists at getTempApkPath. onButtonClick
 * passes that copy to dispatchAction, which starts a download, sends a pause broadcast, installs,
 * launches or does nothing. The download itself is requested by broadcast after
 * downloadOrPromptNetwork checks the network. The static SharedPreferences is assigned only inside
 * getInstance, so the auto-install and auto-delete flags depend on getInstance having run.
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.update.DownloadBean;
import com.weldania.smsdk.myview.DialogFor2Button;

import java.io.File;

public class ApkManager {
    private static ApkManager instance;

    /**
     * Subdirectory handed to FileUtils.getStorageDir, so finished and partial APKs sit in the same
     * folder.
     */
    private static final String APK_DIR = "apk";

    private static SharedPreferences sp;

    public static ApkManager getInstance() {
        if (instance == null) {
            synchronized (ApkManager.class) {
                if (instance == null) {
                    sp = SdkContextUtils.getSharedPrefs();
                    instance = new ApkManager();
                }
            }
        }
        return instance;
    }

    /**
     * getPackageInfo throws when the package is not installed; any exception, not only that one,
     * yields false.
     */
    public boolean isPackageInstalled(String packageName) {
        Context context = SdkContextUtils.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The name joins the target package with the host app's version name and code (read from the
     * app context, not from the target package) and AppConfig's resolved version name, e.g.
     * "com.a.b", "1.2", 5 and "x" give <dir>/com.a.b_1.2_5_x.apk. When the host version changes
     * the path changes, so an APK saved earlier is no longer found here; getTempApkPath uses only
     * the package name.
     */
    public String getApkFilePath(String packageName) {
        String fileName = packageName + "_" + PackageUtils.getVersionName(SdkContextUtils.getAppContext()) + "_"
                + PackageUtils.getVersionCode(SdkContextUtils.getAppContext()) + "_" + AppConfig.getInstance().resolveVersionName();
        String path = FileUtils.getStorageDir(APK_DIR) + "/" + fileName + ".apk";
        return path;
    }

    /**
     * True only when the path names an existing regular file and File.delete succeeds; directories
     * and missing paths return false untouched.
     */
    public boolean deleteFile(String path) {
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    public void installApk(String packName) {
        // An empty package name shows the hint1 toast and stops before any installer intent is
        // built.
        if (StrUtilsSDK.isExitEmptyParameter(packName)) {
            Toast.makeText(SdkContextUtils.getAppContext(), MResource.getString(SdkContextUtils.getAppContext(),"x7_DownUtils_hint1"), Toast.LENGTH_SHORT).show();
            return;
        }


        try {
            // canRequestPackageInstalls exists from API 26, so older versions skip the check. A
            // missing permission only shows a long toast and installation still goes ahead; a
            // failure in the check is logged without stopping it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //先检查是否有安装权限
                if(!SdkContextUtils.getAppContext().getPackageManager().canRequestPackageInstalls()) {
                    Toast.makeText(SdkContextUtils.getAppContext(), MResource.getString(SdkContextUtils.getAppContext(),"x7_DownUtils_hint2"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTraceString(e));
        }

        openApkFile(packName);
    }

    //安装应用的流程
    private void openApkFile(String packName) {
        // The first attempt shares the file through a FileProvider content URI with a read grant.
        // getUriForFile throws if the authority is not registered or the file lies outside the
        // provider's paths, and the catch then retries with a plain file URI and no grant flag,
        // reading the apkFile field assigned here so both attempts target the same file.
        try {
            apkFile = new File(ApkManager.getInstance().getApkFilePath(packName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3 共享的文件
            intent.setDataAndType(FileProvider.getUriForFile(SdkContextUtils.getAppContext(), SdkContextUtils.getPackageName2() + ".x7provider", apkFile),
                    "application/vnd.android.package-archive");
            SdkContextUtils.startActivity2(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTraceString(e));
            try {
                Uri uri = Uri.fromFile(apkFile);
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SdkContextUtils.startActivity2(newIntent);
            } catch (Exception e2) {
                e2.printStackTrace();
                LogUtils.e(LogUtils.getStackTraceString(e2));
            }
        }
    }

    /**
     * Last file chosen by openApkFile on the singleton; being a field lets the catch branch there
     * reach the file assigned inside the try.
     */
    File apkFile = null;

    /**
     * ACTION_DELETE with a package: URI asks the system uninstaller to confirm removal; NEW_TASK
     * lets the activity start from a non-Activity context.
     */
    public void uninstallPackage(String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContextUtils.startActivity2(intent);
    }

    /**
     * Both flags read as true until a setter has written them.
     */
    public boolean isAutoInstall() {
        return sp.getBoolean("autoInstall", true);
    }

    public boolean isAutoDeletePackage() {
        return sp.getBoolean("autoDeletePackage", true);
    }

    /**
     * commit writes synchronously before returning; a null Boolean throws when unboxed.
     */
    public void setAutoInstall(Boolean isAuto) {
        sp.edit().putBoolean("autoInstall", isAuto).commit();
    }

    public void setAutoDeletePackage(Boolean isAutoDelete) {
        sp.edit().putBoolean("autoDeletePackage", isAutoDelete).commit();
    }


    // 下载状态
    public static final int STATE_NOT_DOWNLOADED = 0;// 未下载<br>
    /**
     * These values drive dispatchAction; getDownloadBeanWithState assigns only NOT_DOWNLOADED,
     * RESUMABLE, DOWNLOADED, OPEN and UPDATE.
     */
    public static final int STATE_WAITING = 1;// 等待<br>
    public static final int STATE_PAUSED = 2;// 暂停<br>
    public static final int STATE_RESUMABLE = 3;// 可继续<br>
    public static final int STATE_DOWNLOADED = 4;// 已下载<br>
    public static final int STATE_FAILED = 5;// 失败<br>
    public static final int STATE_OPEN = 6;// 打开<br>
    public static final int STATE_UPDATE = 7;// 更新<br>


    public int downloadState = STATE_NOT_DOWNLOADED;

    /**
     * Returns null for null input and otherwise a new bean from copyDownloadBean. The checks run
     * in priority order, so an installed package reports OPEN or UPDATE even with an APK or temp
     * file still on disk, and a finished APK wins over a temp file. copyDownloadBean may rewrite
     * the input's gamesize and package_name.
     */
    public DownloadBean getDownloadBeanWithState(DownloadBean downloadBean) {

        if (downloadBean == null) {
            return null;
        }
        boolean installed = isPackageInstalled(downloadBean.package_name);
        //如果已安装，检查版本是否可以升级
        if (installed) {
            DownloadBean copyBean = copyDownloadBean(downloadBean);

            int installedVersionCode = PackageUtils.getVersionCode(SdkContextUtils.getAppContext(), downloadBean.package_name);
            // Stays 0 when the copied code is empty, which gives OPEN for any non-negative
            // installed code. With installed code 10, a bean code of "12" gives UPDATE and "10"
            // gives OPEN; a non-numeric code throws NumberFormatException, which onButtonClick's
            // catch logs.
            int newVersionCode = 0;
            // This reads the copied bean, where copyDownloadBean maps a dotted code like "2.3"
            // to "1".
            if (downloadBean != null && StrUtilsSDK.allIsNotKong(copyBean.game_versionCode)) {
                newVersionCode = Integer.parseInt(copyBean.game_versionCode);
            }
            if (newVersionCode > installedVersionCode) {
                copyBean.downloadState = STATE_UPDATE;
            } else {
                copyBean.downloadState = STATE_OPEN;
            }
            return copyBean;
        }


        File localApk = new File(ApkManager.getInstance().getApkFilePath(downloadBean.package_name));
        // 本地文件存在，状态设置为已下载
        if (localApk.exists()) {
            DownloadBean copyBean = copyDownloadBean(downloadBean);
            copyBean.downloadState = STATE_DOWNLOADED;
            return copyBean;

        }
        //检查临时文件是否存在
        File tmpFile = new File(ApkManager.getInstance().getTempApkPath(downloadBean.package_name));
        //如果临时文件存在，状态设置为STATE_RESUMABLE，已经下载的进度为临时文件大小。
        if (tmpFile.exists()) {
            // The temp file's size in bytes becomes the resume offset in currenDownloadLength.
            long fileLength = tmpFile.length();
            DownloadBean copyBean = copyDownloadBean(downloadBean);
            copyBean.currenDownloadLength = fileLength;
            copyBean.downloadState = STATE_RESUMABLE;
            return copyBean;
        }
        //如果上面的逻辑都不成立，则按最稳妥的方式处理----------状态设置为STATE_NOT_DOWNLOADED
        DownloadBean copyBean = copyDownloadBean(downloadBean);
        copyBean.downloadState = STATE_NOT_DOWNLOADED;
        return copyBean;
    }

    //再清洗一遍bean
    public DownloadBean copyDownloadBean(DownloadBean bean) {
        // The copy always leaves here in NOT_DOWNLOADED; callers set the real state afterwards.
        DownloadBean copyBean = new DownloadBean();
        copyBean.downloadUrl = bean.downloadUrl;
        // When gamesize or package_name is empty by IsKong, "0" and "null" are written back into
        // the source bean itself, so the parse below succeeds and getApkFilePath gets a non-empty
        // name.
        if (StrUtilsSDK.IsKong(bean.gamesize, bean.package_name)) {

            LogUtils.e("包名或游戏大小为空");
            LogUtils.e("bean.gamesize:" + bean.gamesize);
            LogUtils.e("bean.package_name:" + bean.package_name);
            bean.gamesize = "0";
            bean.package_name = "null";
        }
        // A non-numeric gamesize such as "12MB" throws NumberFormatException to the caller.
        copyBean.size = Double.parseDouble(bean.gamesize);
        copyBean.gamesize = bean.gamesize;

        copyBean.name = bean.name;
        copyBean.package_name = bean.package_name;
        // savePath is recomputed rather than copied, so it follows getApkFilePath's
        // version-dependent naming.
        copyBean.savePath = ApkManager.getInstance().getApkFilePath(bean.package_name);
        copyBean.role = bean.typename;
        copyBean.one_game_info = bean.one_game_info;
        // An empty version code leaves game_versionCode unset on the copy; currenDownloadLength is
        // not copied at all.
        if (!StrUtilsSDK.IsKong(bean.game_versionCode)) {
            if (bean.game_versionCode.contains(".")) {
                copyBean.game_versionCode = "1";
            } else {
                copyBean.game_versionCode = bean.game_versionCode;
            }
        }
        copyBean.guid = bean.guid;
        copyBean.downloadState = ApkManager.STATE_NOT_DOWNLOADED;
        return copyBean;
    }

    public String getTempApkPath(String packageName) {
        return FileUtils.getStorageDir(APK_DIR) + "/" + packageName + ".apk.temp";
    }

    /**
     * The state is always recomputed from disk and the package manager instead of taken from the
     * bean passed in. A null bean makes getDownloadBeanWithState return null, and dispatchAction's
     * catch then logs the resulting NullPointerException.
     */
    public void onButtonClick(DownloadBean downloadBean) {
        try {
            DownloadBean bean = ApkManager.getInstance().getDownloadBeanWithState(downloadBean);
            dispatchAction(bean);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    private void dispatchAction(DownloadBean bean) {
        try {

            int downloadState = bean.downloadState;
            LogUtils.debug("点击按钮操作downloadState:" + downloadState);
            switch (downloadState) {
                case ApkManager.STATE_NOT_DOWNLOADED:
                case ApkManager.STATE_RESUMABLE:
                case ApkManager.STATE_FAILED:
                case ApkManager.STATE_UPDATE:
                    startDownload(bean);
                    break;
                case ApkManager.STATE_PAUSED:
                    broadcastPause(bean);
                    break;
                case ApkManager.STATE_WAITING:
                    LogUtils.debug("等待时，不做任何处理");
                    break;
                case ApkManager.STATE_DOWNLOADED:
                    installByBean(bean);
                    break;
                case ApkManager.STATE_OPEN:
                    launchAppByBean(bean);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
     * activity.
     */
    public void launchApp(String packageName) {
        if (StrUtilsSDK.IsKong(packageName)) {
            Toast.makeText(SdkContextUtils.getAppContext(), MResource.getString(SdkContextUtils.getAppContext(), "x7_DownUtils_hint1"), Toast.LENGTH_SHORT).show();
            return;
        }
        PackageManager packageManager = SdkContextUtils.getAppContext().getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        SdkContextUtils.startActivity2(intent);
    }

    private void launchAppByBean(DownloadBean downloadBean) {
        final String packageName = downloadBean.package_name;
        ApkManager.getInstance().launchApp(packageName);
    }

    private void installByBean(DownloadBean bean) {
        final String packName = bean.package_name;
        ApkManager.getInstance().installApk(packName);
    }


    public void startDownload(DownloadBean downloadBean) {
        if (downloadBean != null) {
            downloadOrPromptNetwork(downloadBean);
        } else {
            LogUtils.e("download 下载的 SeleteGameBean为空");
        }
    }

    /**
     * Without a connection only a toast is shown. On Wi‑Fi the broadcast goes out at once; on any
     * other network a two-button dialog appears and only sureClick sends it, while cancelling,
     * pressing back or touching outside sends nothing.
     */
    public void downloadOrPromptNetwork(final DownloadBean bean) {
        boolean isHaveNetwork = NetworkUtils.isNetworkConnected();
        if (!isHaveNetwork) {
            Toast.makeText(SdkContextUtils.getAppContext(), MResource.getString(SdkContextUtils.getAppContext(), "x7_CheckUpdateUtils_noNetWork"), Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isWifi = NetworkUtils.isWifi();
        if (!isWifi) {
            DialogFor2Button dialog = new DialogFor2Button(SdkContextUtils.getAppContext(), MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7WhiteDialog")) {
                @Override
                public void sureClick() {
                    if (isShowing()) {
                        dismiss();
                    }
                    sendDownloadBroadcast(bean);
                }

                @Override
                public void cancelClick() {

                    if (isShowing()) {
                        dismiss();
                    }
                }
            };
            dialog.setDataForDialog(MResource.getString(SdkContextUtils.getAppContext(), "x7_BaseActivity_hintTitle"),//提示
                    MResource.getString(SdkContextUtils.getAppContext(), "x7_CheckUpdateUtils_noNetWork_title"),//当前为非WiFi网络，是否继续下载？
                    MResource.getString(SdkContextUtils.getAppContext(), "x7_sure_to_add"), //"确定",
                    MResource.getString(SdkContextUtils.getAppContext(), "x7_cancel"));//取消
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            sendDownloadBroadcast(bean);
        }
    }

    private void sendDownloadBroadcast(DownloadBean bean) {
        // Copying again resets downloadState to NOT_DOWNLOADED and drops currenDownloadLength, so
        // the receiver gets the descriptive fields and a fresh savePath.
        DownloadBean copyBean = copyDownloadBean(bean);
        broadcastDownload(copyBean);
    }

    /**
     * 发送下载广播
     *
     * @param downloadBean
     */
    private void broadcastDownload(DownloadBean downloadBean) {
        // The bean travels as a Serializable extra under the key "downloadBean", the same key the
        // pause broadcast uses, so receivers of either action read it the same way.
        Intent broadcast = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadBean", downloadBean);
        broadcast.putExtras(bundle);
        broadcast.setAction("com.weldania.x7market.down");
        SdkContextUtils.getAppContext().sendBroadcast(broadcast);
        LogUtils.info("发送了  com.weldania.x7market.down广播");
    }


    private void broadcastPause(DownloadBean downloadBean) {
        Intent broadcast = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("downloadBean", downloadBean);
        broadcast.putExtras(bundle);
        broadcast.setAction("com.weldania.x7market.pause");
        SdkContextUtils.getAppContext().sendBroadcast(broadcast);
    }
}
