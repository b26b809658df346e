/*
 * Reports whether the installed APK contains a full set of named native libraries under at least
 * one ABI directory, reading the APK zip at ApplicationInfo.sourceDir directly. A lazily created
 * shared instance exposes hasNativeLibs, which probes each directory through checkLibEntries.
 */
package com.weldania.smsdk.utils;

import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.util.Log;

import com.weldania.smsdk.app.PlatformManager;

import java.util.zip.ZipFile;

public class NativeLibChecker {

    private static NativeLibChecker instance;

    // 获取当前类实例
    public static NativeLibChecker getInstance() {
        if (instance == null) {
            instance = new NativeLibChecker();
        }
        return instance;
    }

    /**
     * 判断安装包中是否有某一 ABI 目录包含全部给定的 .so 文件。
     *
     * @return true 表示某一 ABI 目录下所有 .so 文件均存在，否则返回 false。
     */
    public boolean hasNativeLibs(@NonNull String... soNames) {
        ZipFile zipFile = null;
        try {
            // It answers only whether the APK contains the files, not whether that ABI matches the
            // device.
            ApplicationInfo appInfo = PlatformManager.getInstance().getAppContext().getApplicationInfo();
            zipFile = new ZipFile(appInfo.sourceDir);
            // Directories are tried in a fixed order (armeabi, armeabi-v7a, arm64-v8a, mips, x86,
            // x86_64), and the first one holding every name returns true.
            final boolean armeabi = checkLibEntries(zipFile, soNames, "lib/armeabi/");
            if (armeabi) return armeabi;
            final boolean armeabiV7a = checkLibEntries(zipFile, soNames, "lib/armeabi-v7a/");
            if (armeabiV7a) return armeabiV7a;
            // 判断当前模块是否支持 arm64 架构
            final boolean arm64V8a = checkLibEntries(zipFile, soNames, "lib/arm64-v8a/");
            // Reached only after the first two directories failed, so the error is logged when
            // none of the three ARM directories has the full set, even if a later directory does.
            if (!armeabi && !armeabiV7a && !arm64V8a) {
                Log.e("加速球so文件", "没有可供手机运行的 SpeedUp 插件");
            }
            if (arm64V8a) return arm64V8a;
            // 判断当前模块是否支持 mips 架构
            final boolean mips = checkLibEntries(zipFile, soNames, "lib/mips/");
            if (mips) return mips;
            // 判断当前模块是否支持 x86 架构
            final boolean x86 = checkLibEntries(zipFile, soNames, "lib/x86/");
            if (x86) return x86;
            // 判断当前模块是否支持 x86_64 架构
            final boolean x86_64 = checkLibEntries(zipFile, soNames, "lib/x86_64/");
            return x86_64;

        } catch (Exception e) {
            // Any failure opening or reading the APK yields false; the zip is closed in every
            // case.
            LogUtils.e(LogUtils.getStackTrace(e));
            return false;
        } finally {
            IoUtils.close(zipFile);
        }
    }

    /**
     * 判断 soNames 中的每一个名字是否都存在于 prefix 目录下；soNames 为 null 时返回 null。
     */
    private Boolean checkLibEntries(ZipFile zipFile, @NonNull String[] soNames, String prefix) {
        if (soNames != null) {
            int length = soNames.length;
            for (int i = 0; i < length; i++) {
                // Entry names are the prefix plus the bare name, so lib/x86/ plus libfoo.so gives
                // lib/x86/libfoo.so. An empty name list passes, so the first directory checked
                // returns true.
                if (zipFile.getEntry(prefix + soNames[i]) == null) return false;
            }
            return true;
        }
        return null;
    }
}
