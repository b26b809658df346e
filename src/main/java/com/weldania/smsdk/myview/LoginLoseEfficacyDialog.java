/*
 * Dialog for an expired login session that ends the session when closed. The caller sets the title
 * and hint with setLoseEfficacyData and picks the follow-up with setBtnType. Dismiss then finishes
 * the host activity and logs out through PlatformManager. It either reports failure to the
 * registered login listener (type "1") or opens the login screen.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.StrUtilsSDK;

/**
 * 统一管理登录会话失效的弹框
 */
public class LoginLoseEfficacyDialog extends BaseShowAndDissMisDialog implements View.OnClickListener {

    private TextView tvLoseEfficacyTitle;
    private TextView tvKnowToLogin;
    private Activity context;
    /**
     * Follow-up mode read by dismiss: "1" notifies the login listener, and any other value,
     * including the default "0", opens the login activity.
     */
    private String type = "0";
    private TextView tvHint;

    public LoginLoseEfficacyDialog(@NonNull Context context) {
        this(context, 0);
    }

    public LoginLoseEfficacyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The cast makes an Activity host a precondition; any other Context throws
        // ClassCastException here.
        this.context = (Activity) context;
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(context, "layout", "x7_gift_copy_dialog"));//公用的布局
        tvLoseEfficacyTitle = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_gift_dialog_copy"));
        tvKnowToLogin = (TextView) findViewById(MResource.getIdByName(context, "id", "iv_knowFor_copy"));
        tvKnowToLogin.setOnClickListener(this);
        tvHint = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_gift_code"));
        tvHint.setLines(2);
    }


    @Override
    public void onClick(View v) {
        if (v == tvKnowToLogin) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // SDK base activities are closed through their own finishActivity; any other host is
        // finished directly.
        if (context instanceof X7BaseAct2SDK) {
            ((X7BaseAct2SDK) context).finishActivity((X7BaseAct2SDK) context);
        } else {
            context.finish();
        }

        // The logout and the phoneCodeLogin flag are applied on every dismissal, before whichever
        // follow-up the type selects.
        PlatformManager.getInstance().logout(false, true);
        PlatformManager.getInstance().phoneCodeLogin = true;
        //        跳转到登录界面
        if ("1".equals(type)) {
            SMLoginListener loginListener = PlatformManager.getInstance().getLoginListener();
            // With no listener registered, nothing is reported and loginInProgress is left as it
            // was.
            if (null != loginListener) {
                loginListener.onLoginFailed("登录会话失效");
                PlatformManager.getInstance().loginInProgress = false;
            }
        } else {
            ActivityLauncher.getInstance().startLoginActivity((Context) context);

        }

    }


    public void setBtnType(String sendType) {
        type = sendType;
    }

    public void setLoseEfficacyData(String title, String hint) {
        // An empty title falls back to the fixed session-expired text; the hint is always set as
        // given.
        if (StrUtilsSDK.isExitEmptyParameter(title)) {
            tvLoseEfficacyTitle.setText("登录会话失效");
        } else {
            tvLoseEfficacyTitle.setText(title);
        }
    tvHint.setText(hint);
    }
}
