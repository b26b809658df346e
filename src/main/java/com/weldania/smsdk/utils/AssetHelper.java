/*
 * Reads assets either as joined text or as Properties, and copies an asset APK to external storage
 * so the system installer can open it. In copyAndInstallApk, both streams are opened on the
 * caller's thread. The copy runs as a TaskManager task, and then the main handler builds a
 * FileProvider content URI and starts the install activity. getConfigValue re-reads
 * appConfig.properties from assets on every call.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.TaskManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Describe：assets 文件读取
 */
public class AssetHelper {

    private static AssetHelper instance;

    public static AssetHelper getInstance() {
        if (instance == null) {
            instance = new AssetHelper();
        }
        return instance;
    }

    /**
     * 读取text
     *
     * @return data
     */
    public String readAssetText(Context context, String fileName) {
        AssetManager am = context.getAssets();
        String data = "";
        // Any failure, such as a missing asset, is swallowed and the initial value is returned.
        try {
            InputStream is = am.open(fileName);
            data = readStream(is);
        } catch (Exception e) {

        }
        return data;
    }

    private String readStream(InputStream is) {
        BufferedReader bufferedReader = null;
        String data;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // InputStreamReader uses the platform default charset, since none is passed.
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String inputString;
            while ((inputString = bufferedReader.readLine()) != null) {
                // readLine drops line endings and they are not re-added, so an asset holding "a",
                // newline, "b" reads as "ab".
                stringBuilder.append(inputString);
            }

        } catch (Exception e) {
        }finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }
        data = stringBuilder.toString();
        return data;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * does that.
     */
    private void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
    }

    public void copyAndInstallApk(Activity activity, String name, @NonNull final String apkPath) {
        if (activity == null) {
            activity = PlatformManager.getInstance().getCurrentActivity();
        }
        final Activity hostActivity = activity;
        // A null activity falls back to the current activity, which must then be non-null or the
        // outer catch toasts the error.
        AssetManager am = hostActivity.getAssets();
        try {
            LogUtils.error("拷贝插件");
            final InputStream is = am.open(name);

            File file = new File(Environment.getExternalStorageDirectory(), apkPath);
            // Opening both streams before handing off means a missing asset or an unwritable path
            // is reported by the outer catch rather than the task.
            final FileOutputStream fos = new FileOutputStream(file);
            TaskManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Keeps a reference to this task so the main-thread step can remove it from
                    // TaskManager when done.
                    final Runnable task = this;
                    try {
                        copyStream(is, fos);
                        is.close();
                        fos.flush();
                        fos.close();
                        // The install intent is built only after the copy has finished and the
                        // file is flushed and closed, so the installer sees the complete APK.
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                File apkfile = new File(Environment.getExternalStorageDirectory(), apkPath);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // getUriForFile needs a FileProvider declared with the
                                    // authority package name plus ".x7provider" whose paths cover
                                    // this file; otherwise it throws into the catch below.
                                    Uri contentUri = FileProvider.getUriForFile(hostActivity.getApplicationContext(), hostActivity.getPackageName() + ".x7provider", new File(Environment.getExternalStorageDirectory(), apkPath));

                                    LogUtils.error("contentUri " + contentUri.toString());
                                    hostActivity.grantUriPermission(hostActivity.getPackageName(), contentUri,
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // Grants read access on the URI to the package named by
                                    // SdkContextUtils.getPackageName2, through the current
                                    // activity.
                                    PlatformManager.getInstance().getCurrentActivity().grantUriPermission(SdkContextUtils.getPackageName2(), contentUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                    hostActivity.startActivity(intent);
                                } catch (Exception e) {
                                    LogUtils.error(e.toString());
                                }
                                // Runs whether or not the install launch succeeded.
                                TaskManager.getInstance().remove(task);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.error(LogUtils.getStackTraceString(e));
                        ToastUtils.show(hostActivity, "异常7" + e.toString());
                        // On a copy failure both streams are closed here, because the success path
                        // that closes them was cut short.
                        IoUtils.close(is);
                        IoUtils.close(fos);
                    }

                }
            });
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTraceString(e));
            ToastUtils.show(hostActivity, "异常8" + e.toString());
        }
    }

    /**
     * 采用Properties的形式读取配置文件，配置文件中的参数使用 = 进行分割
     *
     * @return Properties 的键值对形式，可以使用properties.get("key");以后,可以使用properties.setProperty("key")来修改该属性
     */
    public Properties loadProperties(Context context, String fileName) {
        Properties p = new Properties();
        InputStream in = null;
        try {
            // 从assets中打开配置文件对应的输入流
            in = context.getAssets().open(fileName);
            // 使用properties对象加载输入流
            p.load(in);
            return p;
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTraceString(e));
            // Returns null on any failure, so callers must check for null, as getConfigValue does.
            return null;
        } finally {
            // The finally block closes the stream after the return value is chosen, on success and
            // on failure.
            IoUtils.close(in);
        }
    }


    public String getConfigValue(String key) {
        // Parses the whole properties file again on each call and returns null when it can't be
        // loaded or the key is absent.
        Properties p = AssetHelper.getInstance().loadProperties(SdkContextUtils.getAppContext(), "appConfig.properties");
        return p == null ? null : p.getProperty(key);
    }

}
