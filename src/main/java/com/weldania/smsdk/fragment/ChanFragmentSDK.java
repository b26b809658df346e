/*
 * Reads a channel id from the app's own installed package file and saves it in shared preferences.
 * The view is an inflated layout, and initViews triggers the read with the application context, so
 * it relies on sharedPrefs having been set by the base class.
 */
package com.weldania.smsdk.fragment;

import android.content.Context;
import android.view.View;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChanFragmentSDK extends BaseFragmentSDK {
    private String channelId="";

    @Override
    public View createView() {
        return View.inflate(hostActivity, MResource.getIdByName(hostActivity.getApplicationContext(),"layout","x7_frag_chan"),null);
    }

    @Override
    public void initViews() {
        loadChannelId(SdkContextUtils.getAppContext());
    }

    public String loadChannelId(Context ctx){
        String chanStart="META-INF/chan_";
        String sourceDir=ctx.getApplicationInfo().sourceDir;
        ZipFile zipFile=null;
        try {
            int startIndex=0;
            String entryName=null;
            // The installed APK is opened as a zip, and the first entry whose name contains the
            // chan prefix ends the scan.
            zipFile=new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()){
                ZipEntry zipEntry = entries.nextElement();
                entryName = zipEntry.getName();
                if(entryName.contains(chanStart)){
                    startIndex=chanStart.length();
                    break;
                }
            }

            // startIndex marks a match, since entryName still holds the last entry after a scan
            // that found none. For the entry META-INF/chan_abc.txt the stored id is abc; with no
            // match channelId keeps its earlier value.
            if(startIndex!=0&&entryName!=null){
                channelId=entryName.replace(chanStart,"");
                if(!StrUtilsSDK.isExitEmptyParameter(channelId)){
                    channelId=channelId.replace(".txt","");
                    sharedPrefs.edit().putString("tgid_chan",channelId).commit();
                }
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
        }finally{
            if(zipFile!=null){
                try {
                    zipFile.close();
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }
        }
        return channelId;
    }
}
