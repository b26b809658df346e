/*
 * Shows a notice that the user has been taken offline, using a title, message and type taken from
 * the launching intent, and closes itself when any of them is missing. The type sets the back
 * key's behaviour: "1" swallows it, "2" closes the screen, and any other type keeps the default
 * handling. The OK button and the top area each get a listener built with this activity.
 * finishOffline is the shared exit, closing the screen with a fade.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class X7sdkOfflineActvity extends BaseActivitySDK {
    String messageType;
    private TextView titleTextView, messageTextView;
    private Button ensureButton;
    private RelativeLayout topLayout;

    @Override
    public final void initView() {
        setContentView(MResource.getIdByName(getApplicationContext(), "layout","x7sdk_dialog_offline_rl"));
        UIUtilsSDK.addActivity(this);
        titleTextView = (TextView)findViewById(MResource.getIdByName(getApplicationContext(), "id",
                "x7sdk_dialog_offline_title_tv"));

        messageTextView = (TextView)findViewById(MResource.getIdByName(getApplicationContext(), "id",
                "x7sdk_dialog_offline_message_tv"));
        ensureButton = (Button)findViewById(MResource.getIdByName(getApplicationContext(), "id",
                "x7sdk_dialog_offline_ensure_btn"));

        topLayout = (RelativeLayout)findViewById(MResource.getIdByName(getApplicationContext(), "id",
                "x7sdk_dialog_offline_top_rl"));

        Intent intent = this.getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("x7sdk_offline_title");
            String message = intent.getStringExtra("x7sdk_offline_message");
            // This local shadows the field, which is set only when all three extras are non-empty,
            // so otherwise the field stays null.
            String messageType = intent.getStringExtra("x7sdk_offline_messageType");
            if (!StrUtilsSDK.IsKong(title, message, messageType)){
                messageTextView.setText(message);
                titleTextView.setText(title);
                this.messageType = messageType;
            }else {
                LogUtils.e("X7sdkOfflineActvity收到下线弹出信息的title或message有空的");
                // Any empty extra closes the screen at once instead of showing a notice without
                // text.
                finishOffline();  //可能数据有问题，做退出
            }
        }else {  //数据有问题，做退出
            finishOffline();
        }
    }

    @Override
    public final void initListener() {
        ensureButton.setOnClickListener(new OfflineEnsureClickListener(this));
        topLayout.setOnClickListener(new OfflineTopClickListener(this));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the notice stays on screen.
                if ("1".equals(messageType)) {    //仅弹框提示  屏蔽返回键
                    return true;
                } else if ("2".equals(messageType)) {  //重新登录按钮  返回键
                    // Closes with the fade, then falls through to the default key handling as
                    // well.
                    finishOffline();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 下线处理，关闭界面
     */
    final void finishOffline() {
        closeActivity(this);
        // Called right after closing so the exit uses the platform fade-in and fade-out animations
        // instead of the default transition.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
