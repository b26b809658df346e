/*
 * Warning dialog for a failed password or verification step. It reuses the shared gift-copy
 * layout, fixes the title to a warning string and shows a hint supplied by the caller. Tapping its
 * button dismisses it, and dismissal moves an auto-login host activity over to phone-code login.
 */
package com.weldania.smsdk.myview;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.ActivityLauncher;

/**
 * 密码或验证出错的弹框，关闭后跳转到手机号登录界面
 */
public class ErrorPasswordOrVerifyDialog extends BaseShowAndDissMisDialog implements View.OnClickListener {

    private TextView tvErrorTitle;
    private TextView tvKnowToLogin;
    private Activity context;
    private String type = "0";
    private TextView tvHint;

    public ErrorPasswordOrVerifyDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ErrorPasswordOrVerifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The cast makes an Activity host a precondition; any other Context throws
        // ClassCastException here.
        this.context = (Activity) context;
        initView();
    }

    private void initView() {
        setContentView(MResource.getIdByName(context, "layout", "x7_gift_copy_dialog"));//公用的布局
        tvErrorTitle = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_gift_dialog_copy"));
        tvKnowToLogin = (TextView) findViewById(MResource.getIdByName(context, "id", "iv_knowFor_copy"));
        tvKnowToLogin.setOnClickListener(this);
        tvHint = (TextView) findViewById(MResource.getIdByName(context, "id", "tv_gift_code"));
        // Gives the hint view a fixed height of two lines for the message set through
        // setErrorHhint.
        tvHint.setLines(2);
        tvErrorTitle.setText(context.getString(MResource.getIdByName(context, "string", "x7_error_warning")));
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
        // Only an AutoLoginActivitySDK host is finished and followed by the phone-code login
        // screen and the phoneCodeLogin flag; with any other host the dialog just closes.
        if (context instanceof AutoLoginActivitySDK) {
            ((AutoLoginActivitySDK) context).finishActivity((X7BaseAct2SDK) context);
            ActivityLauncher.getInstance().startPhoneCodeLoginActivity((Context) context);
            PlatformManager.getInstance().phoneCodeLogin = true;
        }

    }


    public void setErrorHhint(String examineStatus) {
        tvHint.setText(examineStatus);
    }
}
