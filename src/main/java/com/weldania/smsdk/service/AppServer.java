package com.weldania.smsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps copies of bundled apk assets in external storage. Binding is not supported.
 */
public class AppServer extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each apk is queued as a separate task, so a failure with one does not stop the other.
        TaskManager.getInstance().addTask(new ApkRefreshTask("X7XJoffi.apk"));

        TaskManager.getInstance().addTask(new ApkRefreshTask("X7YunXinChat.apk"));
    }


    private void copyAssetToExternal(String assetName) {
        InputStream is = null;
        try {
            Context context = PlatformManager.getInstance().getAppContext();
            if (context == null || context.getAssets() == null)
                return;
            is = context.getAssets().open(assetName);
        } catch (Exception e) {
            LogUtils.i("读assets apk IOException");
        }
        // Returns without writing when there is no context, no assets, or the asset could not be
        // opened.
        if (is == null)
            return;
        File targetFile = new File(Environment.getExternalStorageDirectory(), assetName);
        System.out.println("---------:" + Environment.getExternalStorageDirectory().getAbsolutePath());
        OutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            byte[] buffer = new byte[1024];
            int len1 = -1;
            // read returns -1 only at the end of the stream, and otherwise at least one byte, so
            // the loop stops only at the end.
            while ((len1 = is.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len1);
                fileOutputStream.flush();
            }
        } catch (Exception e) {
            LogUtils.e(e.toString());
        } finally {
            try {
                if (null != fileOutputStream) {
                    //关闭文件输出流
                    fileOutputStream.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (Exception e) {
                LogUtils.e(e.toString());
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 需要删除的文件
     * @return true:成功
     */
    public boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only a regular file is deleted. A missing path or a directory returns false.
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return false;
    }

    class ApkRefreshTask implements Runnable {
        private String apkName;

        public ApkRefreshTask(String apkName) {
            this.apkName = apkName;
        }

        @Override
        public void run() {
            try {
                // The old copy is deleted first so that a fresh copy comes from assets. The copy
                // is skipped only when the delete failed and the file is still there.
                boolean deleted = deleteFile(Environment.getExternalStorageDirectory() + "/" + apkName);
                LogUtils.i("删除包：" + deleted);
                File afile = new File(Environment.getExternalStorageDirectory(), apkName);
                if(!afile.exists()){
                    copyAssetToExternal(apkName);
                }
            } catch (Exception e) {
                LogUtils.e(apkName + "读写插件出错：" + LogUtils.describe(e));
            }
        }
    }
}
