/*
 * A confirmation dialog whose ensure click starts the ActivityLauncher.startForgetPasswordWithCode
 * screen with the entry tag "personCenter_phone". Only three texts come from resources, and the
 * fourth label is passed as null.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.ActivityLauncher;

/**
 * Use: 领取礼包/代金券需要先绑定手机时弹出的提示，确定后进入绑定手机页面。
 */
public class PhoneBindDialog extends DialogFor2Button {

    public PhoneBindDialog(@NonNull Context context) {
        this(context, 0);
    }

    public PhoneBindDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setDataForDialog(MResource.getString(context, "x7_phone_binding"),
                MResource.getString(context, "x7_phone_bind_dialog_hint"),
                MResource.getString(context, "x7_go_bind"), null);
    }

    @Override
    public void sureClick() {
        // Same entry as the account tab's phone button when no phone is bound.
        ActivityLauncher.getInstance().startForgetPasswordWithCode(context, "personCenter_phone", null);
    }

    @Override
    public void cancelClick() {

    }
}
