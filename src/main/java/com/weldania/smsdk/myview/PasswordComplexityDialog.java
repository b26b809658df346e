/*
 * A two-button dialog that takes its four texts from string resources. The ensure button hands off
 * to an optional PasswordComplexityListener, and the other button does nothing in this class.
 * Callers set the listener through setPasswordComplexityListener. If none is set, the ensure click
 * has no effect here.
 */
package com.weldania.smsdk.myview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.app.MResource;

/**
 * Use: 服务器提示密码复杂度不够（tips_type 4）时的提醒。“继续使用”回调监听者重新提交，
 * “去修改”只关闭弹窗让用户改密码。
 */
public class PasswordComplexityDialog extends DialogFor2Button {

    /**
     * This is null until set. sureClick checks it on every click, so it can be set or replaced
     * even after the dialog is shown.
     */
    private PasswordComplexityListener listener;

    public PasswordComplexityDialog(@NonNull Context context) {
        // Passes theme 0 on, so both constructors end up setting the same four texts.
        this(context, 0);
    }

    public PasswordComplexityDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setDataForDialog(MResource.getString(context, "x7_psd_complexity_title"),
                MResource.getString(context, "x7_psd_complexity_hint"),
                MResource.getString(context, "x7_psd_complexity_continue"),
                MResource.getString(context, "x7_psd_complexity_modify"));
    }

    public void setPasswordComplexityListener(PasswordComplexityListener listener) {
        this.listener = listener;
    }

    @Override
    public void sureClick() {
        // ResponseErrorHandler.handleErrorResponse shows this dialog without a listener.
        if (listener != null) {
            listener.onEnsureClick();
        }
    }

    @Override
    public void cancelClick() {

    }
}
