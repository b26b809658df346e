/*
 * Shows the screen for a failed earlier login. Its one button opens the phone-code login screen
 * and then closes this one, and pressing back reports a cancelled login to the platform listener.
 */
package com.weldania.smsdk.activity;

import android.view.View;
import android.widget.Button;

import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.ActivityLauncher;

/**
 * 登录上个失败的界面
 */
public class LoginFailActivitySDK extends X7BaseAct2SDK {
    private Button switchAccountButton;

    @Override
    public String getLayoutName() {
        return "x7_activity_loginfail";
    }

    @Override
    public void initViews() {
        super.initViews();
        switchAccountButton = (Button) findViewByName("btn_switch_account");
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        switchAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The phone-code login screen is launched before this one finishes, so the SDK always has
        // a login screen in front.
        if (v == switchAccountButton) {
            //切换账号
            ActivityLauncher.getInstance().startPhoneCodeLoginActivity(this);
            finishActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // After super closes the screen, the cancellation is reported and loginInProgress is
        // reset, but only when a listener is registered.
        super.onBackPressed();
        //点击物理键已取消登录
        SMLoginListener loginListener = PlatformManager.getInstance().getLoginListener();
        if (loginListener != null) {
            loginListener.onLoginCancell("用户取消了登录");
            PlatformManager.getInstance().loginInProgress = false;
        }
    }

    @Override
    protected void onActivityFinishing() {

    }
}
