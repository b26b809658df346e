/*
 * A confirmation dialog whose title and hint come from string resources, with both button labels
 * passed as null. Its ensure click calls PlatformManager.logout(false, true), and the other button
 * does nothing in this class.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;

/**
 * Use: 个人中心“切换账号”的确认框，确定后退出当前账号并通知游戏登出，由游戏重新调起登录。
 */
public class SwitchAccountDialog extends DialogFor2Button {

    public SwitchAccountDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * The texts are set in the constructor, so every instance shows the same wording.
     */
    public SwitchAccountDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setDataForDialog(MResource.getString(context, "x7_switch_login_account"),
                MResource.getString(context, "x7_switch_login_account_hint"), null, null);
    }

    @Override
    public void sureClick() {
        // logout closes the SDK screens and calls the game's onLogoutSuccess.
        PlatformManager.getInstance().logout(false, true);
    }

    @Override
    public void cancelClick() {

    }
}
