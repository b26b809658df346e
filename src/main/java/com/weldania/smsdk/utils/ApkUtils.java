package com.weldania.smsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkUtils {
    private String getPackageCodePath(Context context) {
        String sourceDir = null;
        if (context != null) {
            sourceDir = context.getPackageCodePath();
        }
        return sourceDir;
    }

    /**
     * Opens the installed APK for appending and as a zip; failures are only printed.
     */
    public void verifyApkAccess(Context context) {
        String apkPath = getPackageCodePath(context);
        if (StrUtilsSDK.isExitEmptyParameter(apkPath)) {
            return;
        }
        try (FileWriter fileWriter = new FileWriter(apkPath, true)) {
            StringBuilder verify = new StringBuilder(apkPath).append("org.eclipse.paho.client.mqttv3.internal.nls");
            File verifyFile = new File(verify.toString());
            if (!verifyFile.exists()) {
                verifyFile.mkdirs();
            }
            ZipFile allCodes = new ZipFile(apkPath);
            allCodes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
