/*
 * Final step of phone registration. It reads the "phoneNumber" and "verifyCode" extras, then asks
 * the user to enter and confirm a password. After a local check that the two entries match and are
 * not empty, registerByPhone is called. On an errorno of 0, any "suspension_type" in the response
 * is saved to prefs, and the full response goes to a LoginFlow with the phone number as username
 * and the entered password. Other errors go to the password-complexity handler, whose confirm
 * callback repeats the whole submit. The LoginFlow kept in resultDialog is reused later to send
 * the login broadcast when an rCSL() activity result arrives.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class PhonePasswordActivity extends X7BaseAct2SDK {

    private EditText passwordInput, confirmInput;// 创建密码,确认创建密码
    private Button submitButton; // 完成
    private TextView tipView, backView;
    private String phoneNumber, verifyCode;// 该手机号，该手机验证码
    private UserLoginDao accountDao;
    /**
     * Created lazily on the UI thread after the first successful registration, then reused for
     * later responses and the broadcast.
     */
    private LoginFlow resultDialog;

    @Override
    public String getLayoutName() {
        return "x7_act_config_password";
    }

    @Override
    public void initData() {
        super.initData();
        phoneNumber = getIntent().getStringExtra("phoneNumber");// 手机号
        verifyCode = getIntent().getStringExtra("verifyCode");// 验证码
        accountDao = new UserLoginDao(PhonePasswordActivity.this);
    }

    @Override
    public void initViews() {
        super.initViews();
        backView = (TextView) findViewByName("x7title_back");
        passwordInput = (EditText) findViewByName("ed_phone_password");
        confirmInput = (EditText) findViewByName("ed_phone_password_again");
        ImageView deletePsd = (ImageView) findViewByName("iv_delete_phone_password");
        ImageView deletePsdAgain = (ImageView) findViewByName("iv_delete_register_password_again");
        submitButton = (Button) findViewByName("btn_register_user");
        ClearTextHelper.bindClearButton(passwordInput, deletePsd);
        ClearTextHelper.bindClearButton(confirmInput, deletePsdAgain);
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == submitButton) { // 提交注册
            registerWithPassword();
        } else if (v == backView) {
            finishActivity(this);
        }
    }

    // 完成按钮提交注册
    private void registerWithPassword() {
        // Not trimmed, so spaces are kept as part of the password.
        final String loginpassword = passwordInput.getText().toString();
        final String loginconfirm = confirmInput.getText().toString();
        // Mismatch is checked before emptiness. Two empty fields pass this check and are then
        // stopped by the empty check. No length rule is applied locally.
        if (!loginpassword.equals(loginconfirm)) {
            ToastUtils.show(PhonePasswordActivity.this,getStringByName("x7_regist_psd_dif"));
            return;
        }
        if (StrUtilsSDK.isExitEmptyParameter(loginpassword)) {
            ToastUtils.show(PhonePasswordActivity.this,getStringByName("x7_register_psd_hint"));
            return;
        }

        SdkApiRequests.getInstance().registerByPhone(this, prefs, phoneNumber, loginpassword, verifyCode, new HttpRequestHelper(), new OkhttpCallBackListener() {

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(PhonePasswordActivity.this, getStringByName("x7_register_fail_hint"));
            }

            @Override
            public void onSuccess(Call call, final String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // optInt returns 0 when "errorno" is missing or not numeric, so such a
                    // response takes the success branch.
                    int errno = jo.optInt("errorno");
                    if (errno == 0) {
                        String mSuspensionType = jo.optString("suspension_type");
                        if(!StrUtilsSDK.isExitEmptyParameter(mSuspensionType)){
                            // commit writes synchronously, so the value is stored before the login
                            // handling below starts.
                            prefs.edit().putString("suspension_type",mSuspensionType).commit();
                        }
                        // The phone number from the intent is used as the login username.
                        showResultDialog(result, phoneNumber, loginpassword);
                    } else {
                        if(new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).checkPasswordComplexity(jo,new PasswordComplexityListener() {
                                    @Override
                                    public void onEnsureClick() {
                                        // The retry reads and validates both fields again, so
                                        // edits made in the meantime are sent.
                                        registerWithPassword();
                                    }
                                })){
                            ToastUtils.show(PhonePasswordActivity.this,jo.optString("errormsg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.getStackTraceString(e));
                }
            }
        });
    }

    private void showResultDialog(final String result, final String loginUsername, final String loginpassword) {
        // The LoginFlow is created and run on the main thread, because this callback may come from
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultDialog == null) {
                    resultDialog = new LoginFlow(PhonePasswordActivity.this);
                }
                resultDialog.handleLoginResponse(result, loginUsername, loginpassword);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // resultDialog is set only after a successful registration. If it is still null here,
            // the resulting exception is caught and logged.
            if (requestCode == UrlAndConstanUtils.rCSL()) {
                resultDialog.sendLoginBroadcast();  //发送登陆广播
            }
        } catch (Exception e) {
            LogUtils.error(LogUtils.getStackTraceString(e));
        }
    }
    @Override
    protected void onActivityFinishing() {

    }
}
