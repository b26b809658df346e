/*
 * Auto-login screen for the last saved account. When no usable saved credentials exist, the views
 * hand off to phone-code login. Otherwise they start a loading animation and a timer that calls
 * autoLogin about three seconds later. autoLogin tries the stored JWT first and falls back to the
 * saved username and password; a final failure opens LoginFailActivitySDK unless switch account
 * was tapped. A one-time prompt comes before the phone-state permission request that feeds the
 * device user agent.
 */
package com.weldania.smsdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.UserLoginInfoBean;
import com.weldania.smsdk.db.UserLoginManager;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.DeviceInfoUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自动登录界面
 */

public class AutoLoginActivitySDK extends X7BaseAct2SDK {

    private ImageView loadingImage;
    private Button switchAccountButton;
    /**
     * Created in initViews on the saved-credentials path, or lazily in loginWithSavedPassword; its
     * skipNextCheck flag swallows one failure callback.
     */
    private LoginFlow loginHelper;
    // 自动登录的账号
    private UserLoginInfoBean userLoginInfo;
    private AnimationDrawable loadingAnimation;
    private String versionName;
    private TextView usernameText;
    private TextView versionText;

    @Override
    public void initData() {
        super.initData();
        // May return null; initViews checks for that before using it.
        userLoginInfo = UserLoginManager.getInstance().getLastLoginInfo(this);
        versionName = AppConfig.getInstance().resolveVersionName();
    }

    @Override
    public String getLayoutName() {
        return "x7_activity_auto_login";
    }

    @Override
    public void initViews() {
        super.initViews();
        loadingImage = (ImageView) findViewByName("iv_auto_loading");
        switchAccountButton = (Button) findViewByName("btn_switch_account");
        usernameText = (TextView) findViewByName("tv_auto_login_username");
        loadingImage.setImageResource(MResource.getIdByName(getApplicationContext(), "drawable", "x7_auto_loding_animation"));
        versionText = (TextView) findViewByName("tv_version_name");
        versionText.setText(getStringByName("x7_smsdk_version")+versionName);
        // With no saved account, or when isExitEmptyParameter flags its username and password,
        // auto-login is skipped entirely: the phone-code login screen opens and this activity
        // finishes.
        if (userLoginInfo==null || StrUtilsSDK.isExitEmptyParameter(userLoginInfo.getUserName(), userLoginInfo.getPassword())) {
            ActivityLauncher.getInstance().startPhoneCodeLoginActivity(this);
            finishActivity(this);
        } else {
            usernameText.setText(userLoginInfo.getUserName());
            // The timer has a 3000 ms period, no initial delay, and countdown starts at 2. The run
            // at 0 ms lowers countdown to 1; the run at 3000 ms lowers it to 0, posts autoLogin
            // and cancels the task.
            countdownTimer = new Timer();
            countdownTimer.schedule(countdownTask, 0, 3000);
            initDeviceInfo();
            // The cast needs the resource set on loadingImage above to be an animation drawable,
            // so getDrawable must follow setImageResource.
            loadingAnimation = ((AnimationDrawable) loadingImage.getDrawable());
            loadingAnimation.start();
            // Building the helper after scheduling is still in time: the first timer run only
            // decrements the countdown, and autoLogin waits for the second run three seconds
            // later.
            loginHelper = new LoginFlow(this);
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        switchAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == switchAccountButton) {
            // 切换账号
            loginHelper.skipNextCheck = true;
            PlatformManager.getInstance().isSmallAccount = false;
            ActivityLauncher.getInstance().startPhoneCodeLoginActivity(this);
            finishActivity(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only results for the rCSL() request code trigger the login broadcast; any exception
            // is logged rather than propagated.
            if (requestCode == UrlAndConstanUtils.rCSL()) {
                loginHelper.sendLoginBroadcast();
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        // 停止计时器
        if (countdownTask != null && countdownTimer != null) {
            countdownTask.cancel();
            countdownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SMLoginListener loginListener = PlatformManager.getInstance().getLoginListener();
        // The cancel callback and the reset of loginInProgress and isSmallAccount happen only when
        // a login listener is registered.
        if (loginListener != null) {
            loginListener.onLoginCancell("用户取消了登录");
            PlatformManager.getInstance().loginInProgress = false;
            PlatformManager.getInstance().isSmallAccount = false;
        }
    }

    /**
     * Decremented on the Timer thread; reaching 0 triggers autoLogin once, as traced in initViews.
     */
    private int countdown = 2;
    private Timer countdownTimer;

    private TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            countdown--;
            runOnUiThread(new Runnable() {
                public void run() {
                    if (countdown == 0) {
                        // 倒计时结束后执行自动登录
                        autoLogin();
                    }
                }
            });
            if (countdown == 0) {
                cancel();
            }
        }
    };

    /** 执行自动登录 */
    public void autoLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same key as SdkConstants.jwtKey; the empty default means no stored token, which
                // goes straight to password login.
                String jwtString = prefs.getString("app_jwt_string", "");
                if (!StrUtilsSDK.isExitEmptyParameter(jwtString)) {
                    // 先通过jwt进行自动登录
                    loginHelper.autoLogin(userLoginInfo.getUserName(), false, new LoginListener() {
                        @Override
                        public void loginSuccess() {
                            // After a token login succeeds, the switch-account button stops
                            // responding.
                            switchAccountButton.setEnabled(false);
                        }

                        @Override
                        public void loginFailForOwn(String msg) {
                            // A failed token login falls back to the saved username and password.
                            loginWithSavedPassword();
                        }
                    });
                } else {
                    loginWithSavedPassword();
                }
            }
        });
    }

    /** 通过账号密码登录 */
    private void loginWithSavedPassword() {
        if (loginHelper == null) {
            loginHelper = new LoginFlow(this);
        }

        loginHelper.loginWithAccount(userLoginInfo.getUserName(), userLoginInfo.getPassword(), false, new LoginListener() {
            @Override
            public void loginSuccess() {
            }

            @Override
            public void loginFailForOwn(String msg) {
                // skipNextCheck is one-shot: it is cleared on first use, so only the failure that
                // follows a switch-account tap is swallowed.
                if (loginHelper.skipNextCheck) {
                    loginHelper.skipNextCheck = false;
                    return;
                }
                // Otherwise the flow ends on LoginFailActivitySDK and this screen finishes.
                PlatformManager.getInstance().isSmallAccount = false;
                Intent intent = new Intent(AutoLoginActivitySDK.this, LoginFailActivitySDK.class);
                startActivity(intent);
                finishActivity(AutoLoginActivitySDK.this);
            }
        });
    }

    private void initDeviceInfo() {
        // This preference holds 0 until the permission dialog has been acknowledged (set to 1 in
        // showPermissionPrompt), so the explanation is shown only once.
        int i = prefs.getInt(UrlAndConstanUtils.rDP(), 0);
        if (i == 0) {
            fetchDeviceId();
        } else {
            // After acknowledgement the permission is not requested again. A denied
            // READ_PHONE_STATE feeds an empty string to the user agent; a granted one feeds the
            // device IMEI.
            int af = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (af != PackageManager.PERMISSION_GRANTED) {
                DeviceInfoUtils.getInstance().buildUserAgent("");
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                DeviceInfoUtils.getInstance().buildUserAgent(imei);
            }

            // Customer info is fetched in both permission outcomes of this branch.
            PlatformManager.getInstance().fetchCustomerInfo(this);
        }
    }

    /** 请求获取IMEI */
    public void fetchDeviceId() {
        // Exceptions from the permission check or TelephonyManager are logged and swallowed.
        try {
            // 缺少IMEI权限时申请权限
            int af = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            // 执行权限判断
            if (af != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, only the prompt is shown here; in that case this method
                // requests neither the user agent nor customer info.
                showPermissionPrompt();
            } else {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = telephonyManager.getDeviceId();
                DeviceInfoUtils.getInstance().buildUserAgent(imei);
                PlatformManager.getInstance().fetchCustomerInfo(this);
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
    }

    private void showPermissionPrompt() {
        final TransitionDialogSDK dialog = new TransitionDialogSDK(this, MResource.getIdByName(this, "style", "X7WhiteDialog"));
        dialog.getTitile().setText(getStringByName("x7_permission_hint"));
        dialog.getMessage().setText(getStringByName("x7_Permission_prompt"));
        dialog.getCancel().setVisibility(View.GONE);
        dialog.getEnsure().setText(getStringByName("x7_know"));
        // The dialog cannot be cancelled and its cancel button is hidden, so the confirm button is
        // the only way out.
        dialog.setCancelable(false);
        dialog.ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the acknowledged flag that initDeviceInfo reads
                // is stored before the permission request is made.
                prefs.edit().putInt(UrlAndConstanUtils.rDP(), 1).commit();
                dialog.dismiss();
                ActivityCompat.requestPermissions(AutoLoginActivitySDK.this, new String[]{
                        Manifest.permission.READ_PHONE_STATE}, 92);
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityFinishing() {
    }

}
