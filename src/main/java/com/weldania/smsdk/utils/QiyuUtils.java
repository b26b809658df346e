/*
 * Opens a customer chat held in a separate app. ApkInstaller.isNewerVersion compares that package
 * with the "qyVersion" value from AssetHelper; when it returns false the app's activity is started
 * by explicit component with extras for the host package, group id, username, user info and robot
 * setting, and the unread count is reset. When it returns true ApkInstaller.installApk runs
 * instead, and exceptions are logged.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.userdata.UserInfoHolder;

import org.json.JSONArray;

public class QiyuUtils {
    private static QiyuUtils utils;

    public QiyuUtils() {
    }

    public static QiyuUtils getInstance() {
        if (utils == null) {
            utils = new QiyuUtils();
        }
        return utils;
    }

    public void openQiyuChat(Activity context, String dk_id, String settingForNeedRobot, JSONArray jsonDate) {
        try {
            /**
             * 判断是否需要安装七鱼聊天包
             * qyVersion 为七鱼版本
             */
            boolean ise = ApkInstaller.isNewerVersion(context, "com.weldania.x7qiyuapp", AssetHelper.getInstance().getConfigValue("qyVersion"));
            if (!ise) {
                Uri uri = Uri.parse("com.weldania.x7qiyuapp://qiyuactivitysdk");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setAction(Intent.ACTION_VIEW);
                // The explicit component decides the target; the URI and categories are carried
                // along with it.
                intent.setComponent(new ComponentName("com.weldania.x7qiyuapp", "com.weldania.x7qiyuapp.QiyuActivitySdk"));

                intent.putExtra("packageName", PlatformManager.getInstance().packageName);
                intent.putExtra("groupId", dk_id);
                // Missing user info or member_data throws here, and the catch logs it so nothing
                // is opened.
                intent.putExtra("userId", UserInfoHolder.getUserInfo().member_data.username);

                String jsonString = jsonDate != null ? jsonDate.toString() : "";
                intent.putExtra("userInfoData", jsonString);//用户信息写这里

                intent.putExtra("needRobot", settingForNeedRobot);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                context.startActivity(intent);
                // Runs only after startActivity returns, so a failed launch leaves the count
                // unchanged.
                PlatformManager.getInstance().saveUnreadCount(0);    // 清空未读数

            } else {
                ApkInstaller.getInstance().installApk(context, "qiyu.apk", ise);
            }

        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

}
