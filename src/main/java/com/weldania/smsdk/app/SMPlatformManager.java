/*
 * Public entry point that forwards each call to PlatformManager and holds no state besides its own
 * singleton. Some methods are aliases of one call: login and Login, and Float and showFloatView.
 * loginOut passes fixed flags to logout, and exitApp hands its listener to logoutWithListener with
 * false.
 */
package com.weldania.smsdk.app;

import android.app.Activity;
import android.os.Build;

import com.weldania.smsdk.abstrat.SMInitListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.abstrat.SMLoginOutListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.bean.PayInfo;
import com.weldania.smsdk.utils.LogUtils;

public final class SMPlatformManager {
    private static SMPlatformManager smManger;
    /**
     * Lazy synchronized singleton.
     */
    public synchronized static SMPlatformManager getInstance(){
        if (smManger == null){
            smManger = new SMPlatformManager();
            return smManger;
        }

        return smManger;
    }

    public void init(Activity activity, String str, SMInitListener sMInitListener){
        PlatformManager.getInstance().init(activity,str,sMInitListener);
        // Logs the device's primary CPU ABI at error level once init has been forwarded.
        LogUtils.e("系统版本"+Build.CPU_ABI);
    }
    public void loginOut(){
        PlatformManager.getInstance().logout(false,true);
    }
    public void login(Activity activity,SMLoginListener loginListener){
        PlatformManager.getInstance().login(activity,loginListener);
    }
    /**
     * Same call as login under a capitalized name.
     */
    public void Login(Activity activity, SMLoginListener loginListener){
        PlatformManager.getInstance().login(activity,loginListener);
    }
    public void Pay(Activity activity, PayInfo payInfo, SMPayListener payListener){
        PlatformManager.getInstance().pay(activity,payInfo,payListener);
    }
    public void Float(Activity activity){
        PlatformManager.getInstance().showFloatView(activity);
    }
    public void showFloatView(Activity activity){
        PlatformManager.getInstance().showFloatView(activity);
    }
    public void hintFloat(){
        PlatformManager.getInstance().hideFloatView();
    }
    public void exitApp(SMLoginOutListener sm){PlatformManager.getInstance().logoutWithListener(sm,false);}
}
