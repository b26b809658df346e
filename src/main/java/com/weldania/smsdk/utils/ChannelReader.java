/*
 * Reads the channel id from the installed APK's zip entries. It takes the first entry whose name
 * contains "META-INF/chan_", strips that prefix and ".txt", and stores the result in shared
 * preferences as "tgid_chan".
 */
package com.weldania.smsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Describe： 获取渠道包
 */
public class ChannelReader {

    public String getChannel(Context context) {
        String prefix = "META-INF/chan_";
        String channel = null;
        ZipFile zipFile = null;

        String name;
        String sourceDir = context.getApplicationInfo().sourceDir;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration entries = zipFile.entries();

            while(entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)entries.nextElement();
                name = entry.getName();
                // For example, "META-INF/chan_1001.txt" gives "1001.txt", then "1001".
                if(name.contains(prefix)) {
                    channel = name.replace(prefix, "");
                    // When StrUtilsSDK.isExitEmptyParameter rejects the value, nothing is stored
                    // and the prefix-stripped name is returned with ".txt" still attached.
                    if(!StrUtilsSDK.isExitEmptyParameter(channel)){
                        channel = channel.replace(".txt", "");
                        SharedPreferences prefs = SdkContextUtils.getSharedPrefs();
                        prefs.edit().putString("tgid_chan", channel).commit();
                    }
                    // The scan stops at the first matching entry whether or not a value was
                    // stored.
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTraceString(e));
        } finally {
            if(zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e1) {
                    LogUtils.error(LogUtils.getStackTraceString(e1));
                }
            }
        }

        return channel;
    }

}
