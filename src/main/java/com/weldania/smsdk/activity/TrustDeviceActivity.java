/*
 * Verifies an SMS code for one of two scenes chosen by the "from" extra. For "login" it then marks
 * the device as trusted and sends the login broadcast; for "changePhoneBind" it passes the
 * verified code to the forget-password screen to change the bound phone. Tapping get-code sends
 * the code and starts a 60-second countdown, driven by a Timer task that posts each tick to the UI
 * thread. Entering a full code submits it, and sceneCode is sent with both the send request and
 * the check request.
 */
package com.weldania.smsdk.activity;

import android.content.res.Configuration;
import android.text.Html;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.myview.MyInputVerifyCodeView;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @function: 信任设备验证界面
 *
 */
public class TrustDeviceActivity extends X7BaseAct2SDK {

    private TextView getCheckCode;
    private TextView countDownTx;
    private TextView timerHintTx;
    private boolean openFlag;
    private MyInputVerifyCodeView input_verify_codeview_trust;
    private Timer timer;
    private CountdownTask countdownTask;
    private int timerNum;
    private String sceneCode;
    private String fromPage;
    private TextView title_center;
    private TextView tv_back_login;
    private ScrollView sv_trust_app;

    @Override
    public String getLayoutName() {
        return "x7_activity_trust_device";
    }


    /**
     * Any other "from" value leaves sceneCode null and the title as the layout set it; it runs
     * after title_center has been found.
     */
    protected void initVerifyScene() {
        if("login".equals(fromPage))  {
            sceneCode = "sdk_login_trust_dev";
            title_center.setText(getStringByName("x7_trust_device"));
        } else if("changePhoneBind".equals(fromPage)) {
            sceneCode = "sdk_change_unbind_phone";
            title_center.setText(getStringByName("x7_change_bind_phone"));
        }
    }

    @Override
    public void initData() {
        super.initData();
        fromPage = getIntent().getStringExtra("from");
    }

    @Override
    public void initViews() {
        super.initViews();
        // Only the first get-code tap clears the input; later taps keep what was typed.
        openFlag = true;
        input_verify_codeview_trust = (MyInputVerifyCodeView) findViewByName("input_verify_code");
        getCheckCode = (TextView) findViewByName("tv_get_verify_code");     // 获取验证码
        timerHintTx = (TextView) findViewByName("tv_trust_device_hint");
        title_center = (TextView) findViewByName("x7title_center");
        tv_back_login = (TextView) findViewByName("x7title_back");        // 后退
        sv_trust_app = (ScrollView) findViewByName("sv_trust");        // 垂直滚动
        if("login".equals(fromPage)){
            // In the login scene the hint is the stored show_errormsg in small text, followed by
            // the input hint in large text.
            timerHintTx.setText(Html.fromHtml("<small>" + UserInfoHolder.userInfo.show_errormsg + "</small>"+"<big>"+ getStringByName("x7_verify_code_input_hint") + "</big>"));
        } else {
            String phone = UserInfoHolder.userInfo.member_data.phone;
            if(!StrUtilsSDK.isExitEmptyParameter(phone)){
                // Masks the phone to its first 3 and last 4 characters, for example "13812345678"
                // becomes "138****5678"; the substring calls need at least four characters.
                timerHintTx.setText(Html.fromHtml("<small>" + getStringByName("x7_verify_phone") + phone.substring(0, 3) + "****"+ phone.substring(phone.length()-4,phone.length())));
            }
        }
        countDownTx = (TextView) findViewByName("tv_count_hint");
        // The code view calls back with the complete code, and that call sends the check request.
        input_verify_codeview_trust.setVerifyCodeComplete(new MyInputVerifyCodeView.VerifyCodeComplete() {
            @Override
            public void verifyCompleted(String code) {
                submitVerifyCode(code);
            }
        });
        initVerifyScene(); // 最后执行的方法
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        getCheckCode.setOnClickListener(this);
        tv_back_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getCheckCode){     // 获取验证码
            if(openFlag){
                input_verify_codeview_trust.setText("");
                openFlag = false;
            }
            int orientation = getResources().getConfiguration().orientation;
            // In landscape the view scrolls to y 300 so that the input stays in view.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE){     // 横屏、 滚动可视范围
                sv_trust_app.scrollTo(0,300);
            }
            // The button is disabled before the request so it cannot be tapped again;
            // setResendState or the countdown's end enables it again.
            getCheckCode.setEnabled(false);
            requestVerifyCode();
        } else if (v == tv_back_login) {     // 后退
            finishActivity(this);
        }
    }

    @Override
    public void cancelLoginAndExit() {
        super.cancelLoginAndExit();
    }

    private void submitVerifyCode(final String verifyCode) {
        // Checks the code against the stored phone for the current scene; an errorno other than 0
        // shows the server message and leaves the screen open.
        SdkApiRequests.getInstance().checkVerifyCode(this,"", UserInfoHolder.userInfo.member_data.phone, verifyCode, new HttpRequestHelper(), sceneCode, new OkhttpCallBackListener() {
             @Override
             public void onFailure(Call call, IOException throwable) {
                 ToastUtils.show(TrustDeviceActivity.this,"网络异常，请重试");
             }
             @Override
             public void onSuccess(Call call, String response) {
                 try {
                     JSONObject object = new JSONObject(response);
                     if(object.getInt("errorno") == 0){
                         // The login scene needs a second request to trust the device; the
                         // phone-change scene closes this screen and hands the code to the
                         // forget-password flow.
                         if("login".equals(fromPage)){
                             confirmTrustDevice(verifyCode);
                         } else {
                             finishActivity(TrustDeviceActivity.this);
                             ActivityLauncher.getInstance().startForgetPasswordWithCode(TrustDeviceActivity.this,"change_phone_binding",verifyCode);
                         }
                     } else {
                         ToastUtils.show(TrustDeviceActivity.this, object.getString("errormsg"));
                     }
                 } catch (Exception e) {
                     // Parse errors show the same network toast as a failed request (onFailure).
                     ToastUtils.show(TrustDeviceActivity.this,"网络异常，请重试");
                 }
             }
         });
    }

    private void confirmTrustDevice(final String verifyCode) {
        // The trust request is started from a runnable posted to the main handler.
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                SdkApiRequests.getInstance().setTrustDevice(TrustDeviceActivity.this, verifyCode, new HttpRequestHelper(), new OkhttpCallBackListener() {
                    @Override
                    public void onFailure(Call call, IOException throwable) {}
                    @Override
                    public void onSuccess(Call call, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.optInt("errorno") == 0) {
                                // The login broadcast is sent only after the server accepts the
                                // trust.
                                new LoginFlow(TrustDeviceActivity.this).sendLoginBroadcast();
                                finishActivity(TrustDeviceActivity.this);
                            } else {
                                ToastUtils.show(TrustDeviceActivity.this, object.optString("errormsg"));
                            }
                        } catch (Exception e) {
                            LogUtils.logError(LogUtils.getStackTraceString(e));
                        }
                    }
                });
            }
        });

    }

    private void requestVerifyCode() {     // 获取验证码
        SdkApiRequests.getInstance().sendPhoneVerifyCode(this,"", UserInfoHolder.userInfo.member_data.phone, new HttpRequestHelper(), sceneCode, new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException throwable) {
                // A network failure re-enables the button with the resend label but starts no
                // countdown.
                setResendState(true);
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getInt("errorno") == 0){
                        setResendState(false);
                        ToastUtils.show(TrustDeviceActivity.this, getStringByName("x7_get_verify_code_succeed"));
                    } else {
                        setResendState(true);
                        ToastUtils.show(TrustDeviceActivity.this,object.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.logError(LogUtils.getStackTraceString(e));
                    setResendState(true);
                }
            }
        });
    }

    /**
     * The label always changes to the resend text; passing false also starts the countdown, so the
     * button stays disabled until the countdown ends.
     */
    private void setResendState(final boolean clickAble) {
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getCheckCode.setEnabled(clickAble);
                getCheckCode.setText(MResource.getIdByName(TrustDeviceActivity.this,"string","x7_re_get_code"));
                if(!clickAble){
                    startCountdown();
                }
            }
        });
    }

    protected void startCountdown() {
        // The first tick comes after one second and each tick lowers the count by one, so "60 S"
        // steps down to "0 S" after 60 seconds, when the button returns.
        timerNum = 60;
        countDownTx.setVisibility(View.VISIBLE);
        countDownTx.setText(timerNum + " S");
        getCheckCode.setVisibility(View.INVISIBLE);
        startCountdownTimer();
    }

    private void startCountdownTimer() {
        try {
            // Each countdown creates a new Timer; the field keeps only the latest one, which the
            // final tick and onDestroy cancel.
            timer = new Timer();
            countdownTask = new CountdownTask();
            timer.schedule(countdownTask, 1000, 1000);
        } catch (Exception e) {
            LogUtils.logWarn("time出错");
            LogUtils.logError(LogUtils.getStackTraceString(e));
        }
    }

    @Override
    protected void onActivityFinishing(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止计时器
        if (timer != null) {
            // Stops further ticks so the task no longer updates views after the screen is
            // destroyed.
            timer.cancel();
        }
    }

     class CountdownTask extends TimerTask {

         @Override
         public void run() {
             runOnUiThread(new Runnable() {
                 @Override
                 public void run() {
                     timerNum--;
                     countDownTx.setText(timerNum + " S");
                     // When the count reaches 0, the timer and task stop, the get-code button is
                     // shown and enabled, and the countdown text is hidden.
                     if(timerNum < 1){
                         timer.cancel();
                         countdownTask.cancel();
                         getCheckCode.setVisibility(View.VISIBLE);
                         getCheckCode.setEnabled(true);
                         countDownTx.setVisibility(View.INVISIBLE);
                     }
                 }
             });
         }
     }
}
