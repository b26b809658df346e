/*
 * Decides whether the user can enter the game's group chat and then either launches the external
 * chat plugin app or installs it. jumpToGroupChat checks the group flags in YunXinInfoHolder and
 * phone binding. openYunXinChat compares the installed plugin's versionCode with
 * appConfig.properties. startYunXinActivity serializes the session into a JSON Intent extra and
 * resets per-group SharedPreferences entries. The read-only getters use the same
 * "mid$gid$group_tid" plus suffix keys that the launch path writes, so the badge state they report
 * is cleared once the chat is opened.
 */
package com.weldania.smsdk.utils.im;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.im.JumpYunXinBean;
import com.weldania.smsdk.bean.im.YunXinBaseInfoBean;
import com.weldania.smsdk.manager.YunXinInfoHolder;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ApkInstaller;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.File;
import java.util.Properties;

public class ImGroupChatHelper {
    private static ImGroupChatHelper instance;
    /**
     * openYunXinChat does nothing while this is false; every branch in that method sets it back to
     * true after its work.
     */
    private boolean isJumping = true;//为false时表示正在处理跳转，为了防止多次点击同时进行多次跳转操作

    public static ImGroupChatHelper getInstance() {
        if (instance == null) {
            synchronized (ImGroupChatHelper.class) {
                instance = new ImGroupChatHelper();
                return instance;
            }
        }
        return instance;
    }

    /**
     * 用户点击跳转到群聊app
     *
     * @param activity
     */
    public void jumpToGroupChat(Activity activity) {

        try {

            YunXinBaseInfoBean info = YunXinInfoHolder.getInfo();
            // Flag values used: is_have_group "1" means a group exists, is_group_dissolution "-1"
            // lets the user proceed, and is_phone "-1" routes to the phone-binding flow instead.
            // Example: group "1" with dissolution "0" only shows the absence toast.
            if ("1".equals(info.is_have_group)) {
                //判断游戏群聊是否解散
                if ("-1".equals(info.is_group_dissolution)) {
                    if ("-1".equals(UserInfoHolder.userInfo.member_data.is_phone)) {
                        ActivityLauncher.getInstance().startForgetPasswordWithCode(activity, "personCenter_phone", null);
                    } else {
                        openYunXinChat(activity);
                    }
                } else {
                    ToastUtils.show(activity, MResource.getString(activity, "x7_IMGroup_absence"));
                }
            } else {
                ToastUtils.show(activity, MResource.getString(activity, "x7_IMGroup_gameNoIM"));
            }
        } catch (Exception e) {
            // Errors here, such as a null info bean, are only logged and the click does nothing
            // further.
            LogUtils.error("用户点击跳转到群聊app出错：" + LogUtils.getStackTrace(e));
        }
    }

    /**
     * 打开云信群聊
     *
     * @param activity
     */
    private void openYunXinChat(Activity activity) {
        if (isJumping) {
            isJumping = false;
            // This package name is used both for the install check and as the explicit component
            // package in startYunXinActivity.
            String packageName = "com.netease.nim.uikit";

            if (ApkInstaller.isPackageInstalled(packageName)) {
                // An outdated plugin and a missing plugin both go through installPlugin with the
                // same asset file name.
                if (isUpdateAvailable(packageName)) {
                    //下载新版
                    installPlugin(activity, "X7YunXinChat.apk");
                    isJumping = true;
                } else {
                    //进行跳转
                    startYunXinActivity(activity, packageName, true);
                    isJumping = true;
                }
            } else {
                installPlugin(activity, "X7YunXinChat.apk");
                isJumping = true;
            }
        }

    }

    /**
     * 跳转到云信群聊页面
     */
    public void startYunXinActivity(Activity activity, String packageName, boolean isDefaultInit) {
        try {
            // The package name is parsed as the Intent data URI; the explicit ComponentName set
            // below decides which activity actually opens.
            Uri uri = Uri.parse(packageName);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            Bundle bundle = null;
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setAction(Intent.ACTION_VIEW);
            String className = "com.netease.nim.uikit.yunxin.activity.SDKModeFirstAct";
            //获取云信的数据
            YunXinBaseInfoBean yunXinInfo = YunXinInfoHolder.getInfo();
            JumpYunXinBean jumpYunXinBean = new JumpYunXinBean();
            jumpYunXinBean.mid = UserInfoHolder.userInfo.member_data.mid;
            jumpYunXinBean.packageName = SdkContextUtils.getPackageName2();
            // Read before the reset further down, so the plugin receives the unread count as it
            // stood before launch.
            jumpYunXinBean.unReadAmount = ImGroupChatHelper.getInstance().getUnReadMessageAmount()+"";
            jumpYunXinBean.yunxin_accid = yunXinInfo.yunxin_accid;
            jumpYunXinBean.teamId = yunXinInfo.group_tid;
            jumpYunXinBean.yunxin_token = yunXinInfo.yunxin_token;
            jumpYunXinBean.isInternet = PlatformManager.getInstance().saveInterState;
            jumpYunXinBean.guid = UserInfoHolder.userInfo.smallaccount.guid;

            jumpYunXinBean.username = UserInfoHolder.userInfo.member_data.username;
            jumpYunXinBean.appKey = PlatformManager.getInstance().getAppKey();
            jumpYunXinBean.customerServiceUrl = PlatformManager.getInstance().getCustomerUrl();

            // The flag is inverted into the bean: a caller passing true sends isDefaultInit=false
            // plus im_data, while false sends true and clears isInitYunXin. openYunXinChat always
            // passes true.
            if (!isDefaultInit) {
                jumpYunXinBean.isDefaultInit = true;
                yunXinInfo.isInitYunXin = false;
            } else {
                jumpYunXinBean.isDefaultInit = false;
                jumpYunXinBean.im_data = UserInfoHolder.userInfo.im_data;
            }
            yunXinInfo.isSwitchExit = false;

            jumpYunXinBean.group_id = yunXinInfo.group_id;
            jumpYunXinBean.group_tid = yunXinInfo.group_tid;
            jumpYunXinBean.together_id = yunXinInfo.together_id;
            jumpYunXinBean.is_join = yunXinInfo.is_join;

            Gson gson = new Gson();
            // The whole bean travels as one JSON string under "X7SDKToYunXinData", which the
            // plugin activity must parse.
            String s = gson.toJson(jumpYunXinBean);
            intent.setComponent(new ComponentName(packageName, className));
            bundle = new Bundle();
            bundle.putString("X7SDKToYunXinData", s);
            intent.putExtras(bundle);

            activity.startActivity(intent);

            // After a default launch, the announcement flag, the unread count and showGift are
            // reset. With mid "m1", gid "g1" and group_tid "t1", the keys are
            // "m1$g1$t1announcement" and "m1$g1$t1unReadMessageAmount". The notice text key
            // instead omits gid: "m1$t1SAVE_teamAnnouncement_text".
            if (isDefaultInit) {
                String gid = UserInfoHolder.userInfo.gid;
                SharedPreferences sharedPrefs = SdkContextUtils.getSharedPrefs();
                String mid = UserInfoHolder.userInfo.member_data.mid;
                String tag = "announcement";
                // Each commit() writes synchronously on the calling thread.
                sharedPrefs.edit().putBoolean(mid + "$" + gid + "$" + yunXinInfo.group_tid + tag, false).commit();
                sharedPrefs.edit().putInt(mid + "$" + gid + "$" + yunXinInfo.group_tid + "unReadMessageAmount", 0).commit();
                sharedPrefs.edit().putBoolean(mid + "$" + gid + "showGift", false).commit();

                if (StrUtilsSDK.allIsNotKong(yunXinInfo.teamNoticeContent)) {
                    sharedPrefs.edit().putString(mid + "$" + yunXinInfo.group_tid + "SAVE_teamAnnouncement_text", yunXinInfo.teamNoticeContent).commit();
                }
                activity.overridePendingTransition(17432576, 17432577);
            } else {
                activity.overridePendingTransition(17432576, 17432577);
            }
        } catch (Exception e) {
            LogUtils.error("执行跳转到群聊app出错：" + LogUtils.getStackTrace(e));
        }

    }

    /**
     * 判断是否有新版本可供更新
     *
     * @param packageName
     * @return
     */
    private boolean isUpdateAvailable(String packageName) {
        try {
            // getPackageInfo throws when the package is absent, which lands in the catch and
            // returns false.
            PackageInfo packageInfo = SdkContextUtils.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            int localVersionCode = packageInfo.versionCode;
            LogUtils.debug("群聊localVersionCode：" + localVersionCode);
            // A missing property or the non-integer fallback from getRemoteVersionCode makes
            // parseInt throw, so the result is false and no update is offered.
            int remoVersionCode = Integer.parseInt(getRemoteVersionCode());
            LogUtils.debug("群聊remoVersionCode：" + remoVersionCode);
            // Example: local 3 and configured 5 returns true; equal codes return false.
            if (remoVersionCode > localVersionCode) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtils.error("获取群聊版本号异常：" + LogUtils.getStackTrace(e));
            return false;
        }
    }

    /**
     * 安装插件
     */
    private void installPlugin(Activity activity, String name) {
        try {
            // Looks for the named file in the external storage root; if it exists, the APK is
            // copied from assets and installed. Otherwise a toast is shown and
            // checkPermissionAndInstall runs 1500 ms later on the main handler.
            File file = new File(Environment.getExternalStorageDirectory(), name);//指定要安装的文件路径
            LogUtils.debug("file：" + file);
            if (file.exists()) {
                AssetHelper.getInstance().copyAndInstallApk(activity, name, name);
            } else {
                Toast.makeText(activity, "请允许小7群聊的写入和安装权限0", Toast.LENGTH_LONG).show();
                SdkContextUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissionAndInstall(activity, name);
                    }
                },1500);

            }
        } catch (Exception e) {
            // Any failure falls back to the permission check, which installs directly if storage
            // access is already granted.
            checkPermissionAndInstall(activity, name);
            LogUtils.error("安装群聊插件出错：" + LogUtils.getStackTrace(e));
        }
    }

    /**
     * 请求群聊SD卡权限
     *
     * @param activity
     */
    public void checkPermissionAndInstall(Activity activity, String name) {
        try {
            // Without WRITE_EXTERNAL_STORAGE this only requests it with request code 0x33;
            // installation is not retried in this method, and the grant result goes to the
            // activity's permission callback.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x33); // 申请SD卡的读写权限
            } else {
                AssetHelper.getInstance().copyAndInstallApk(activity, name, name);
            }
        } catch (Exception e) {
            LogUtils.error("获取群聊getPermission异常：" + LogUtils.getStackTrace(e));
            ToastUtils.show(activity, "异常221：" + e.toString());
        }
    }

    /**
     * 获取配置的群聊版本号
     *
     * @return
     */
    private String getRemoteVersionCode() {
        // Reads appConfig.properties through AssetHelper; a null result yields the fallback
        // string.
        Properties prope = AssetHelper.getInstance().loadProperties(SdkContextUtils.getAppContext(), "appConfig.properties");
        if (prope == null) {
            System.out.print("小7的群聊版本号配置不全");
            return "-0.000000000000000000000000";
        }
        // Returns null when the key is missing, which isUpdateAvailable treats as no update.
        String versionCode = prope.getProperty("x7YunXinChatVersion");
        return versionCode;
    }

    /**
     * 获取是否有新公告
     * @return
     */
    public boolean hasAnnouncement(){
        // Defaults to false when there is no info bean or group_tid is empty.
        boolean result=false;
        YunXinBaseInfoBean yunXinInfo = YunXinInfoHolder.getInfo();
        if(yunXinInfo != null){
            if(StrUtilsSDK.allIsNotKong(yunXinInfo.group_tid)){
                String mid = UserInfoHolder.userInfo.member_data.mid;
                String gid = UserInfoHolder.userInfo.gid;
                result = SdkContextUtils.getSharedPrefs().getBoolean(mid+"$"+gid+"$"+yunXinInfo.group_tid+"announcement",false);
            }
        }
        return result;
    }

    /**
     * 获取未读消息数
     * @return
     */
    public int getUnReadMessageAmount(){
        int result =0;
        YunXinBaseInfoBean yunXinInfo = YunXinInfoHolder.getInfo();
        if(yunXinInfo != null){
            if(StrUtilsSDK.allIsNotKong(yunXinInfo.group_tid)){
                // Same key that startYunXinActivity resets to 0 when the chat is opened.
                result  = SdkContextUtils.getSharedPrefs().getInt(UserInfoHolder.userInfo.member_data.mid+"$"+ UserInfoHolder.userInfo.gid+"$"+yunXinInfo.group_tid+"unReadMessageAmount",0);
            }
        }
        return result;
    }

    /**
     * 获取群聊全员禁言状态
     * @return
     */
    public String getTeamMuteState(){
        // Returns "0" by default and reads the stored string under the "teamMute" suffix; gid is
        // read before the null check on the info bean.
        String result = "0";
        YunXinBaseInfoBean yunXinInfo = YunXinInfoHolder.getInfo();
        String gid = UserInfoHolder.userInfo.gid;
        if(yunXinInfo != null){
            if(StrUtilsSDK.allIsNotKong(yunXinInfo.group_tid)){
                String mid = UserInfoHolder.userInfo.member_data.mid;
                result = SdkContextUtils.getSharedPrefs().getString(mid+"$"+gid+"$"+yunXinInfo.group_tid+"teamMute","0");
            }
        }
        return result;
    }
}
