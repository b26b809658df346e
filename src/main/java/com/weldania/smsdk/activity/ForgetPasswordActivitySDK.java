/*
 * Runs one phone-verification-code screen shared by several account flows, and the "from" intent
 * extra picks the flow: password recovery, binding, unbinding, pay password, binding during login
 * and changing the bound phone. Tapping the code view goes through requestVerifyCode and
 * sendVerifyCode to the server, and on success setCodeButtonEnabled starts a 60-second countdown
 * driven by CountdownTask. Tapping next calls checkVerifyCode, and a passed check goes to
 * onVerifySuccess, which either makes one more request (bind, unbind after a dialog, change
 * binding) or opens the next screen. Two shared flags, canSendCode and canSubmit, block repeat
 * taps while a request is pending, and each callback path sets them back. A receiver registered on
 * the application context closes the screen on one broadcast action and is released in onDestroy,
 * together with the timer.
 */
package com.weldania.smsdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class ForgetPasswordActivitySDK extends X7BaseAct2SDK {

    /**
     * Request code for the country picker; onActivityResult only reads a returned area code when
     * this code comes back.
     */
    private static final int REQUEST_AREA_CODE = 1000;
    private TextView countryView, bindHintView, unbindHintView;
    private ActionReceiver receiver;
    //手机号码
    private EditText phoneEditText;
    //验证码
    private EditText verifyCodeEditText;
    //获取验证码
    private TextView getCodeView;
    //下一步
    private Button nextButton;
    //定时器
    private Timer timer;
    //倒计时数
    private int countdown;
    //能否获取验证码
    private boolean canSendCode = true;
    /**
     * Current tick task, kept so the tick that reaches zero can cancel it together with timer.
     */
    private TimerTask countdownTask;

    private String phoneNumber;
    private String areaCode;
    /**
     * Purpose string sent with both the send-code and the check-code requests; set in initViews
     * from the from extra and left null when from matches none of the listed values.
     */
    private String requestType;
    private String from;//判断从何处进来
    private TextView titleView;
    private TextView backView;
    private String modifyPhone;
    /**
     * Blocks the next button while a check or follow-up request runs; set back to true by failure
     * paths, by the bind, unbind and change-bind callbacks, and by the unbind dialog's cancel
     * button.
     */
    private boolean canSubmit = true;
    /**
     * Code handed in through the intent for the change-binding flow and forwarded, with the new
     * phone's code, to unbindPhoneInTie.
     */
    private String changeBindCode;

    @Override
    public String getLayoutName() {
        return "x7_act_forget_password";
    }

    @Override
    public void initData() {
        super.initData();
        areaCode = "86";
    }

    @Override
    public void initViews() {
        super.initViews();
        backView = (TextView) findViewByName("x7title_back");
        titleView = (TextView) findViewByName("x7title_center");
        nextButton = (Button) findViewByName("btn_next_for_find_password");
        phoneEditText = (EditText) findViewByName("ed_phone_number");
        verifyCodeEditText = (EditText) findViewByName("ed_verify_code");
        countryView = (TextView) findViewByName("tv_phone_country");

        ImageView iv_delete_find_password_phone = (ImageView) findViewByName("iv_delete_find_password_phone");
        ClearTextHelper.bindClearButton(phoneEditText, iv_delete_find_password_phone);

        getCodeView = (TextView) findViewByName("tv_get_verify_code");
        unbindHintView = (TextView) findViewByName("tv_phone_unbuding_hint");
        bindHintView = (TextView) findViewByName("tv_bind_phone_hint");

        // The from extra decides requestType and, for some flows, the button text and hint views;
        // any other value leaves requestType null.
        Intent intent = getIntent();
        if (intent != null) {
            // 获取intent传递的参数
            from = intent.getStringExtra("from");
            //判断要做什么业务，找回密码？还是修改绑定？
            if ("findpsd".equals(from)) {
                //找回密码
                requestType = "findpass";
            } else if ("personCenter_phone".equals(from)) {
                //从个人中心手机业务（绑定）
                requestType = "bind";
                nextButton.setText("绑定手机");
            } else if ("unbindphone".equals(from)) {
                unbindHintView.setVisibility(View.VISIBLE);
                //从个人中心手机业务（解绑）
                requestType = "unbind";
                // For unbinding, the field is filled with the account's stored phone, then locked
                // and its clear button hidden, so the code can only be asked for that number.
                phoneEditText.setText(UserInfoHolder.userInfo.member_data.phone);
                phoneEditText.setEnabled(false);
                iv_delete_find_password_phone.setVisibility(View.GONE);
                nextButton.setText("确定解绑");
            } else if ("pay".equals(from)) {
                requestType = "pay_pwd";
                // The pay flow fills in the stored phone too, but leaves the field editable.
                phoneEditText.setText(UserInfoHolder.userInfo.member_data.phone);
            } else if ("login".equals(from)) {
                //从登录业务（绑定）
                requestType = "bind";
                nextButton.setText("下一步");
                // The login flow shows the show_errormsg text kept in the cached user info as its
                // hint.
                bindHintView.setText(UserInfoHolder.userInfo.show_errormsg);
                bindHintView.setVisibility(View.VISIBLE);
            } else if ("change_phone_binding".equals(from)) {//来自手机换绑
                requestType = "sdk_change_bind_phone";
                changeBindCode = getIntent().getStringExtra("code");
            }
        }

        // Captures any pre-filled number; requestVerifyCode and the next button read the field
        // again before using it.
        phoneNumber = phoneEditText.getText().toString().trim();
        // The stored area code and country name replace the "86" set in initData; with nothing
        // stored, the label reads the x7_tw_1 string followed by "+ 886".
        areaCode = prefs.getString("area_code", "886");
        countryView.setText(prefs.getString("country_name", getStringByName("x7_tw_1")) + "+ " + areaCode);
        // The receiver registered here is unregistered in onDestroy; setTitleByFrom then sets the
        // title from the same extra.
        registerResetReceiver();
        setTitleByFrom();
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        nextButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        countryView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getCodeView) {
            // The flag stays false until the send request answers, so repeated taps send only one
            // request.
            if (!canSendCode) return;
            canSendCode = false;
            // The number is locked while its code is pending, so the code and the number sent
            // later cannot differ.
            phoneEditText.setEnabled(false);
            requestVerifyCode();
        } else if (v == nextButton) {
            String verifyCode = verifyCodeEditText.getText().toString().trim();
            phoneNumber = phoneEditText.getText().toString().trim();
            if (StrUtilsSDK.isExitEmptyParameter(phoneNumber) || StrUtilsSDK.isExitEmptyParameter(verifyCode + "")) {
                ToastUtils.show(this, "手机号或验证码为空");
                return;
            }
            // A second tap while a check is pending does nothing, because canSubmit is false until
            // some path resets it.
            if (canSubmit) {
                canSubmit = false;
                checkVerifyCode(verifyCode, phoneNumber);
            }
        } else if (v == countryView) {
            // The picked country comes back through onActivityResult under REQUEST_AREA_CODE.
            ActivityLauncher.getInstance().startCountryCodeActivity(this, REQUEST_AREA_CODE, null);
        } else if (v == backView) {
            finishActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            // Unregistered from the application context because that is where registerResetReceiver
            // registered it.
            SdkContextUtils.getAppContext().unregisterReceiver(receiver);
            receiver = null;
        }
        // Cancelling the timer stops ticks that would otherwise update views after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data keeps the current areaCode; a new code is used by every later send, check and
        // bind request.
        if (requestCode == REQUEST_AREA_CODE && data != null) {
            areaCode = data.getStringExtra("code");
            String areaName = data.getStringExtra("name");
            countryView.setText(areaName + "+ " + areaCode);
        }
    }

    //检查验证码是否可用
    protected void checkVerifyCode(final String verifyCode, final String phoneNumber) {
        // Only 11-character numbers go on, so "13800138000" passes while a 10-character number
        // returns quietly with canSubmit reset and no toast.
        if (StrUtilsSDK.isExitEmptyParameter(phoneNumber) || phoneNumber.length() != 11) {
            canSubmit = true;
            return;
        }
        SdkApiRequests.getInstance().checkVerifyCode(this, areaCode, phoneNumber, verifyCode, new HttpRequestHelper(), requestType, new OkhttpCallBackListener() {
            public void onSuccess(okhttp3.Call call, String responseInfo) {
                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.optInt("errorno");
                    if (code == 0) {
                        // The continuation is posted to the main handler because onVerifySuccess
                        // updates views, shows a dialog or starts activities.
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onVerifySuccess(verifyCode, phoneNumber);
                            }
                        });
                    } else {
                        canSubmit = true;
                        // The error handler decides whether the server's errormsg is shown as a
                        // toast; any non-zero errorno first reopens the button.
                        if (new ResponseErrorHandler(ForgetPasswordActivitySDK.this).handleErrorResponse(jsonObject, null)) {
                            ToastUtils.show(ForgetPasswordActivitySDK.this, jsonObject.getString("errormsg"));
                        }
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is treated like a network failure, and the
                    // user can submit again.
                    canSubmit = true;
                    ToastUtils.show(ForgetPasswordActivitySDK.this, "网络异常，请重试");
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                ToastUtils.show(ForgetPasswordActivitySDK.this, "网络异常，请重试");
                canSubmit = true;
            }
        });
    }

    /**
     * 换绑手机
     */
    private void changeBindPhone(final String verifyCode, final String phone) {
        // Sends the area code, the code from the intent, the new phone's code and the new phone in
        // one request.
        SdkApiRequests.getInstance().unbindPhoneInTie(this, areaCode, changeBindCode, verifyCode, phone, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                //开启点击
                canSubmit = true;
            }

            @Override
            public void onSuccess(okhttp3.Call call, String responseInfo) {
                //开启点击
                canSubmit = true;
                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.getInt("errorno");
                    if (code == 0) {
                        ToastUtils.show(ForgetPasswordActivitySDK.this, getStringByName("x7_phone_change_bind_suceed"));
                        //改变内存
                        UserInfoHolder.getUserInfo().member_data.phone = phoneNumber;
                        UserInfoHolder.getUserInfo().member_data.is_phone = "1";
                        //保存jwt
                        prefs.edit().putString("app_jwt_string", jsonObject.optString("jwt_string")).commit();
                        finishActivity(ForgetPasswordActivitySDK.this);
                    } else {
                        //不成功，弹出提示
                        ToastUtils.show(ForgetPasswordActivitySDK.this, jsonObject.getString("errormsg"));
                        LogUtils.log("换绑手机出错");
                    }
                } catch (Exception e) {
                    LogUtils.log("换绑手机出错1");
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * 根据区号获取验证码
     */
    private void sendVerifyCode() {
        // Uses the phoneNumber field that requestVerifyCode has just read from the input.
        SdkApiRequests.getInstance().sendPhoneVerifyCode(this, areaCode, phoneNumber, new HttpRequestHelper(), requestType, new OkhttpCallBackListener() {

            @Override
            public void onSuccess(okhttp3.Call call, String responseInfo) {
                try {
                    // canSendCode is reset first because the posted startCountdown returns early
                    // unless it is true; startCountdown then sets it false again for the whole
                    // countdown.
                    canSendCode = true;
                    final JSONObject jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.getInt("errorno");
                    if (code == 0) {
                        // false keeps the phone field locked and starts the countdown on the main
                        // thread.
                        setCodeButtonEnabled(false);
                        ToastUtils.show(ForgetPasswordActivitySDK.this, getStringByName("x7_get_verify_code_succeed"));
                    } else {
                        // true unlocks the field so the user can correct the number and ask again
                        // without a countdown.
                        setCodeButtonEnabled(true);
                        ToastUtils.show(ForgetPasswordActivitySDK.this, jsonObject.getString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.log("手机注册页面　获取验证码出错");
                    canSendCode = true;
                    setCodeButtonEnabled(true);
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                canSendCode = true;
                setCodeButtonEnabled(true);
            }
        });
    }

    //绑定手机
    protected void bindPhone(final String verifyCode, final String phone) {
        // Both the phone and the code must be non-empty; otherwise the button reopens and an
        // invalid-number toast is shown.
        if (StrUtilsSDK.isExitEmptyParameter(phone, verifyCode)) {
            canSubmit = true;
            ToastUtils.show(ForgetPasswordActivitySDK.this, "亲，手机号码无效，请再次输入！");
            return;
        }

        // On success the cached profile and the stored jwt are updated the same way as in
        // changeBindPhone.
        SdkApiRequests.getInstance().bindPhone(new HttpRequestHelper(), this, areaCode, phone, verifyCode, new OkhttpCallBackListener() {

            @Override
            public void onSuccess(okhttp3.Call call, String responseInfo) {
                canSubmit = true;
                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.getInt("errorno");
                    if (code == 0) {
                        ToastUtils.show(ForgetPasswordActivitySDK.this, "绑定成功");
                        //改变内存
                        UserInfoHolder.getUserInfo().member_data.phone = phone;
                        UserInfoHolder.getUserInfo().member_data.is_phone = "1";
                        //保存jwt
                        prefs.edit().putString("app_jwt_string", jsonObject.optString("jwt_string")).commit();
                        // From login, the bind hands the login on, which closes the login pages.
                        if (!"login".equals(from)) {
                            finishActivity(ForgetPasswordActivitySDK.this);
                        } else {
                            new LoginFlow(ForgetPasswordActivitySDK.this).sendLoginBroadcast();
                        }
                    } else {
                        // Error handling here uses the platform's current activity rather than
                        // this screen.
                        if (new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).handleErrorResponse(jsonObject, null)) {
                            ToastUtils.show(ForgetPasswordActivitySDK.this, jsonObject.getString("errormsg"));
                        }
                        LogUtils.log("绑定手机出错");
                    }
                } catch (Exception e) {
                    LogUtils.log("绑定手机出错1");
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                canSubmit = true;
            }
        });
    }

    // **************
    // 解绑
    // **************
    private void unbindPhone(final String verifyCode, final String phone) {
        // mid is only checked for being present; the unbind request itself sends just the
        // verification code.
        String mid = UserInfoHolder.getUserInfo().member_data.mid;
        if (StrUtilsSDK.isExitEmptyParameter(mid, phone, verifyCode)) {
            canSubmit = true;
            ToastUtils.show(ForgetPasswordActivitySDK.this, "亲，手机号码无效，请再次输入！");
            return;
        }

        SdkApiRequests.getInstance().unbindPhone(new HttpRequestHelper(), this, verifyCode, new OkhttpCallBackListener() {

            @Override
            public void onSuccess(okhttp3.Call call, String responseInfo) {
                canSubmit = true;
                try {
                    final JSONObject jsonObject = new JSONObject(responseInfo);
                    int code = jsonObject.getInt("errorno");
                    if (code == 0) {
                        ToastUtils.show(ForgetPasswordActivitySDK.this, "解除绑定成功");
                        //改变内存
                        UserInfoHolder.getUserInfo().member_data.phone = "";
                        UserInfoHolder.getUserInfo().member_data.is_phone = "-1";
                        //删除本地数据库存储的记住密码的注册手机号
                        removeSavedAccount(phone);
                        finishActivity(ForgetPasswordActivitySDK.this);
                    } else {
                        ToastUtils.show(ForgetPasswordActivitySDK.this, jsonObject.getString("errormsg"));
                        LogUtils.log("解除手机绑定出错");
                    }
                } catch (JSONException e) {
                    LogUtils.e("解除绑定手机出错");
                    LogUtils.e(LogUtils.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                canSubmit = true;
            }
        });
    }

    /**
     * 开始倒计时
     */
    protected void startCountdown() {
        // Runs only when sending is allowed, so a countdown already running is not restarted.
        if (!canSendCode) return;
        // Starts from 60: the first tick after one second shows 59, and the 60th tick shows "重新发送"
        // and stops.
        countdown = 60;
        getCodeView.setText("重新发送(" + countdown + ")");
        canSendCode = false;
        //创建定时器
        startCountdownTimer();
    }

    private void startCountdownTimer() {
        try {
            // A new Timer is made each time, because a cancelled Timer cannot schedule tasks
            // again.
            timer = new Timer();
            countdownTask = new CountdownTask();
            // First tick after 1000 ms, then every 1000 ms, on the timer's own thread.
            timer.schedule(countdownTask, 1000, 1000);
        } catch (Exception e) {
            LogUtils.log("time出错");
            LogUtils.e(LogUtils.getStackTraceString(e));
        }
    }

    /**
     * 验证成功了，怎么办？
     */
    protected void onVerifySuccess(String verificationCode, String phoneNumber) {
        // Bind, unbind and change-bind make one more request; pay and the password flows open the
        // next screen and close this one.
        if ("personCenter_phone".equals(from)) {
            bindPhone(verificationCode, phoneNumber);
        } else if ("unbindphone".equals(from)) {
            showUnbindDialog(verificationCode, phoneNumber);
        } else if ("pay".equals(from)) {
            // The verified code is handed on to the pay-password screen.
            ActivityLauncher.getInstance().startPayPasswordActivity(this, verificationCode);
            finishActivity(this);
        } else {
            //普通修改密码和修改支付密码
            Intent intent = new Intent(this, ResetLoginPassWordActivitySDK.class);
            if ("findpsd".equals(from)) {// 从找回密码进入下一步
                intent.putExtra("from", "findpsd");
                intent.putExtra("phonenum", phoneNumber);
                intent.putExtra("mobilecode", verificationCode);
            } else if ("phoneRegister".equals(from)) {
                intent.putExtra("from", "phoneRegister");
                intent.putExtra("phonenum", phoneNumber);
                intent.putExtra("mobilecode", verificationCode);
            } else if ("modifypaypsd".equals(from)) {//修改支付密码
                intent.putExtra("from", "modifypay");
                intent.putExtra("phonenum", phoneNumber);
                intent.putExtra("mobilecode", verificationCode);
            } else if ("modifyloginpsd".equals(from)) {
                intent.putExtra("from", "modifylogin");
                intent.putExtra("phonenum", phoneNumber);
                intent.putExtra("mobilecode", verificationCode);
            } else if ("login".equals(from)) {
                //未绑定，跳转绑定
                bindPhone(verificationCode, phoneNumber);
                return;
            } else if ("change_phone_binding".equals(from)) {//手机换绑
                changeBindPhone(verificationCode, phoneNumber);
                return;
            }
            // Any from value not listed above, including null, still opens the reset screen, but
            // with no extras.
            startActivity(intent);
            finishActivity(this);
        }
    }

    //显示解绑提示
    protected void showUnbindDialog(final String verificationCode, final String phoneNumber) {
        // 创建Dialog并设置样式主题
        final TransitionDialogSDK dialog =
                new TransitionDialogSDK(this, MResource.getIdByName(this, "style", "X7WhiteDialog"));
        // The red title is the x7_remeber_user_name text followed by the account's username.
        dialog.getTitile().setText(getStringByName("x7_remeber_user_name") + UserInfoHolder.getUserInfo().member_data.username);
        dialog.getMessage().setText(getStringByName("x7_unbind_login_hint"));
        dialog.getTitile().setTextColor(Color.parseColor("#FF0000"));
        dialog.getCancel().setText(getStringByName("x7_cancel"));
        dialog.getEnsure().setText(getStringByName("x7_unbind"));

        // The dialog cannot be cancelled, so only its two buttons close it, and each one either
        // reopens submission or goes on to unbind.
        dialog.setCancelable(false);

        dialog.show();

        // 为弹出框的取消事件绑定事件
        dialog.cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissing without unbinding sets canSubmit back so the user can press next
                // again.
                dialog.dismiss();
                //开启点击
                canSubmit = true;
            }
        });

        // 为弹出框的确定事件绑定事件
        dialog.ensure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // unbindPhone sets canSubmit back in its own callbacks.
                unbindPhone(verificationCode, phoneNumber);
            }
        });
    }

    protected void requestVerifyCode() {
        // The number is read again at send time, so edits made since the screen opened are used.
        phoneNumber = phoneEditText.getText().toString().trim();
        if (!StrUtilsSDK.isExitEmptyParameter(phoneNumber)) {
            sendVerifyCode();
        } else {
            // An empty number never reaches the server; the flag and the field are freed right
            // away.
            canSendCode = true;
            //开启点击
            setCodeButtonEnabled(true);
            ToastUtils.show(this, getStringByName("x7_phone_lose_efficacy"));
        }
    }

    private void setCodeButtonEnabled(final boolean enabled) {
        // Posted to the main handler because callers include network callbacks and the work
        // touches views.
        SdkContextUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                phoneEditText.setEnabled(enabled);
                if (!enabled) {
                    // Only a successful send (false) starts the countdown; true just unlocks the
                    // field.
                    startCountdown();
                }
            }
        });
    }

    /**
     * 解绑以后删除本地数据库存储的用户名，保存账户用户名作为代替
     */
    protected void removeSavedAccount(String userName) {
        if (StrUtilsSDK.isExitEmptyParameter(userName)) {
            return;
        } else {
            UserLoginDao userLoginDao = new UserLoginDao(this);
            // Base64 with DEFAULT flags adds a trailing line break, so the lookup only matches
            // entries stored with the same encoding.
            userName = new String(Base64.encodeToString(userName.getBytes(), Base64.DEFAULT));
            String password = userLoginDao.getPassword(userName);
            //未保存密码时为空
            if (!StrUtilsSDK.isExitEmptyParameter(password)) {
                userLoginDao.deleteUser(userName);
                //改为保存账户用户名
                String username = UserInfoHolder.getUserInfo().member_data.username;
                if (!StrUtilsSDK.isExitEmptyParameter(username)) {
                    userLoginDao.saveUser(username, password);
                }
            }
        }
    }

    //定时器
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // The counter and the label are changed on the UI thread, because the task itself runs
            // on the timer thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdown--;
                    getCodeView.setText("重新发送(" + countdown + ")");
                    // At zero the timer and the task are both cancelled and sending is allowed
                    // again.
                    if (countdown < 1) {
                        getCodeView.setText("重新发送");
                        timer.cancel();
                        countdownTask.cancel();
                        canSendCode = true;
                    }
                }
            });
        }
    }

    class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Only the action returned by x7sdkRLS closes this screen; other intents are
                // ignored.
                if (UrlAndConstanUtils.x7sdkRLS().equals(action)) {
                    finishActivity(ForgetPasswordActivitySDK.this);
                }
            }
        }
    }

    @Override
    protected void onActivityFinishing() {

    }

    private void registerResetReceiver() {
        // Reuses an existing receiver instead of making a second one.
        if(receiver == null){
            receiver = new ActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(UrlAndConstanUtils.x7sdkRLS());
        SdkContextUtils.getAppContext().registerReceiver(receiver, filter);
    }

    protected void setTitleByFrom(){
        Intent intent = getIntent();
        if (intent != null) {
            // Reads from again from the intent; change_phone_binding shares the binding title, and
            // values with no branch here keep the layout's title.
            from = intent.getStringExtra("from");
            //判断要做什么业务，找回密码？还是修改绑定？
            if ("findpsd".equals(from)) {
                //找回密码
                titleView.setText(getStringByName("x7_find_psd"));
            }else if("personCenter_phone".equals(from) || "change_phone_binding".equals(from)){
                //从个人中心手机业务（绑定）
                titleView.setText(getStringByName("x7_phone_binding"));
            }else if("unbindphone".equals(from)){
                //从个人中心手机业务（解绑）
                titleView.setText(getStringByName("x7_phone_unbind"));
            }else if("pay".equals(from)){
                //找回支付密码
                titleView.setText(getStringByName("x7_find_pay_psd"));
            }else if("login".equals(from)){
                //从登录业务（绑定）
               titleView.setText(getStringByName("x7_phone_bind"));
            }
        }
    }

}
