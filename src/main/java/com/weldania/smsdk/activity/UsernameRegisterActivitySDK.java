/*
 * Runs the username-and-password registration screen, which also serves as a set-password screen
 * when the launching intent's "from" extra is "faceBookLogin". initData reads the launch extras,
 * and initViews binds the views and adapts the layout to that mode. A register click checks the
 * agreement box and validates the inputs. It then sends either a username registration or a
 * set-password request for the Facebook id, with submitEnabled blocking repeat requests while one
 * is in flight. Successful responses are handed to LoginFlow, and failed ones may go through
 * ResponseErrorHandler's password-complexity check, which can resubmit the same values.
 */
package com.weldania.smsdk.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.myview.X7LandOrientateDialog;
import com.weldania.smsdk.myview.X7PortOrientateDialog;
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

import okhttp3.Call;

import org.json.JSONObject;

/**
 * <p>
 * 用户名注册页面
 */

public class UsernameRegisterActivitySDK extends X7BaseAct2SDK{
    private String usernameRegex;
    private String username;
    private String password;
    private String passwordAgain;
    private String registerMessage;
    /**
     * Only set in Facebook mode, from the "mid" extra; it is the account id passed to setPwdV1.
     */
    private String faceBookMid; // 若是Facebook登录转账户密码的此值不可为空

    private TextView backButton, phoneRegisterButton;
    private Button registerButton;
    private TextView agreementText;

    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private CheckBox agreeCheckBox;
    private X7LandOrientateDialog landscapeDialog;
    private X7PortOrientateDialog portraitDialog;
    // 防止快速点击Button导致重复请求
    private boolean submitEnabled = true;
    /**
     * Created lazily in onActivityResult or showLoginDialog and reused afterwards; the Facebook
     * success path builds its own separate instance.
     */
    private LoginFlow loginDialogHelper;
    private UserLoginDao userDao;
    private SMLoginListener loginListener;

    /**
     * Compared against "faceBookLogin" in initData, initViews and onClick to switch between
     * registering and setting a password.
     */
    private String fromSource; // 跳转源，如 FaceBook登录转账户密码

    @Override
    public String getLayoutName() {
        return "x7_activity_register_username_sdk";
    }

    @Override
    public void initData() {
        super.initData();
        // Runs before initViews, so fromSource is already known when the layout is adjusted for
        // Facebook mode.
        fromSource = getIntent().getStringExtra("from");
        if ("faceBookLogin".equals(fromSource)) {
            faceBookMid = getIntent().getStringExtra("mid");
            // Facebook mode cannot work without an account id, so the screen closes itself when
            // the "mid" extra is missing or empty.
            if (StrUtilsSDK.isExitEmptyParameter(faceBookMid)) {
                finishActivity(this);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // The pattern needs one leading letter followed by 3 to 15 letters or digits, so 4 to 16
        // characters in all; for example "a123" passes, while "1abc" and "abc" fail.
        // String.matches tests the whole string, not a prefix.
        usernameRegex = "^[a-zA-Z]{1}([a-zA-Z0-9]){3,15}";
        backButton = (TextView) findViewByName("x7title_back");
        phoneRegisterButton = (TextView) findViewByName("phoneNumber_register");
        registerButton = (Button) findViewByName("btn_user_register");
        agreementText = (TextView) findViewByName("tv_user_agreement");
        usernameEdit = (EditText) findViewByName("ed_user_register_name");
        passwordEdit = (EditText) findViewByName("ed_user_register_password");
        passwordAgainEdit = (EditText) findViewByName("ed_user_register_password_again");
        agreeCheckBox = (CheckBox) findViewByName("ck_register");
        loginListener = PlatformManager.getInstance().getLoginListener();

        // 清除输入内容按钮
        ImageView imageUsernameIcon = (ImageView) findViewByName("iv_delete_register_name");
        ImageView imagePasswordIcon = (ImageView) findViewByName("iv_delete_register_password");
        ImageView imagePassWordAgainIcon = (ImageView) findViewByName("iv_delete_register_password_again");

        ClearTextHelper.bindClearButton(usernameEdit, imageUsernameIcon);
        ClearTextHelper.bindClearButton(passwordEdit, imagePasswordIcon);
        ClearTextHelper.bindClearButton(passwordAgainEdit, imagePassWordAgainIcon);

        userDao = new UserLoginDao(this);

        // 设置密码区域
        if ("faceBookLogin".equals(fromSource)) {
            TextView tvTitle = (TextView) findViewByName("x7title_center");
            tvTitle.setText(getStringByName("x7_set_login_psd"));
            findViewByName("ll_register_username").setVisibility(View.GONE);
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        backButton.setOnClickListener(this);
        phoneRegisterButton.setOnClickListener(this);
        usernameEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreementText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == registerButton) {
            // The agreement check comes before any input validation, so an unticked box stops the
            // click even when the inputs are valid.
            if (!agreeCheckBox.isChecked()) {// 注册协议校验
                ToastUtils.show(this, getString(getStringResId("x7_read_protocol")));
                return;
            }

            if ("faceBookLogin".equals(fromSource)) {
                // Validation runs before the flag test, so a second tap while a request is in
                // flight still shows format toasts but sends nothing.
                if (isPasswordValid() && submitEnabled) {
                    submitEnabled = false;
                    submitFacebookPassword();
                }
            } else {
                // Short-circuit order matters: isUsernameValid fills the username field and
                // isPasswordValid fills password, and registerUser then reads both.
                if (isUsernameValid() && isPasswordValid() && submitEnabled){
                    submitEnabled = false;
                    registerUser(username, password);
                }
            }

        } else if (v == agreementText) {
            ActivityLauncher.getInstance().startPhoneAgreementActivity((Context) this);
        } else if (v == backButton) {
            finishActivity(this);
        } else if (v == phoneRegisterButton) {
            // Opens the phone registration screen in "register" mode with no prefilled value.
            ActivityLauncher.getInstance().startPhoneRegisterPrefilled(this, "register", null);
        }
    }

    @Override
    protected void onActivityFinishing() {

    }

    @Override
    protected void onDestroy() {
        // Dismissing any showing dialog before super.onDestroy keeps a window from outliving the
        // activity it belongs to.
        if (portraitDialog != null && portraitDialog.isShowing()) {
            portraitDialog.dismiss();
            portraitDialog = null;
        }
        if (landscapeDialog != null && landscapeDialog.isShowing()) {
            landscapeDialog.dismiss();
            landscapeDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only the request code returned by UrlAndConstanUtils.rCSL() is handled; it sends the
            // login broadcast and closes this screen, and any exception is logged rather than
            // rethrown.
            if (requestCode == UrlAndConstanUtils.rCSL()) {
                if (loginDialogHelper == null) {
                    loginDialogHelper = new LoginFlow(this);
                }
                loginDialogHelper.sendLoginBroadcast();
                finish();
            }
        } catch (Exception e) {
            LogUtils.error(LogUtils.getExceptionString(e));
        }
    }

    /**
     * Facebook 登录——转账号密码逻辑处理
     */
    private void submitFacebookPassword() {
        // Sends the trimmed password for faceBookMid. On success the flag stays false, so the
        // button cannot resubmit while the login flow continues.
        SdkApiRequests.getInstance().setPwdV1(UsernameRegisterActivitySDK.this, faceBookMid, password, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(e.toString());
                // The toast and the flag reset are posted to the main handler so that they run on
                // the UI thread.
                SdkContextUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        submitEnabled = true;
                        ToastUtils.show(UsernameRegisterActivitySDK.this, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives "" when "errorno" is missing, so a malformed reply takes the
                    // failure branch instead of throwing.
                    String errorNum = jsonObject.optString("errorno");
                    if ("0".equals(errorNum)) { // 设置成功
                        runOnUiThread(new Runnable(){
                            @Override
                            public void run() {
                                // 设置密码成功后继续登录流程
                                new LoginFlow(UsernameRegisterActivitySDK.this).checkRealNameAndContinue();
                            }
                        });
                    } else {    // 设置失败
                        // The flag is reset before the complexity check, so the user can tap again
                        // whatever the handler decides.
                        submitEnabled = true;
                        /* FaceBook设置密码时校验密码安全规则*/
                    boolean isPasswordComplexityCheckBack = new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()
                            ).checkPasswordComplexity(jsonObject, new PasswordComplexityListener() {
                                @Override
                                public void onEnsureClick() {
                                    // The retry resends the current password field value
                                    // unchanged, with no fresh validation.
                                    submitFacebookPassword();
                                }
                            });
                    if (isPasswordComplexityCheckBack) {
                        // getString throws when "errormsg" is missing; the catch below then logs
                        // the error and re-enables the button.
                        ToastUtils.show(UsernameRegisterActivitySDK.this, jsonObject.getString("errormsg"));
                    }

                    }
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                    submitEnabled = true;
                }
            }
        });

    }

    private void registerUser(final String username, final String password) {
        // Guards direct calls, including complexity-check retries, against empty values, since
        // only the first call from onClick goes through the format checks.
        if (StrUtilsSDK.isExitEmptyParameter(username) || StrUtilsSDK.isExitEmptyParameter(password)) {
            ToastUtils.show(this, getStringByName("x7_empty_parameter_hint"));
            return;
        }
        SdkApiRequests.getInstance().registerByUsername(UsernameRegisterActivitySDK.this, prefs, username, password, new HttpRequestHelper(), new OkhttpCallBackListener() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.error(e.toString()+"测试");
                SdkContextUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        submitEnabled = true;
                        ToastUtils.show(UsernameRegisterActivitySDK.this, "网络异常，请重试");
                    }
                });
            }

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    // The flag is re-enabled as soon as any response arrives, before parsing,
                    // whether the result is success or error.
                    submitEnabled = true;
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "errorno" is missing or not a number, which sends the
                    // flow to the catch block, where the activity is closed.
                    int errorno = jsonObject.getInt("errorno");
                    if (errorno == 0) {
                        ToastUtils.show(UsernameRegisterActivitySDK.this, getStringByName("x7_register_succeed")); // 注册成功
                        // The full response body is passed on together with the credentials, so
                        // the login flow can sign in without another user step.
                        showLoginDialog(response, username, password);
                    } else {
                        /* 注册逻辑——密码安全规则判断*/
                        boolean isPasswordComplexityCheckBack = new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()
                        ).checkPasswordComplexity(jsonObject, new PasswordComplexityListener() {
                            @Override
                            public void onEnsureClick() {
                                // Resubmits the same username and password captured by this call,
                                // not the current contents of the fields.
                                registerUser(username, password);
                            }
                        });
                        if (isPasswordComplexityCheckBack) {
                            ToastUtils.show(UsernameRegisterActivitySDK.this, jsonObject.getString("errormsg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.debug("注册 解析异常1");
                    LogUtils.error(LogUtils.getExceptionString(e));
                    // Parse failures are reported with the network-error text, and then the screen
                    // is closed through goBack.
                    ToastUtils.show(UsernameRegisterActivitySDK.this, "网络异常，请重试");
                    goBack();
                }
            }
        });

    }


    private boolean isPasswordValid() {
        // Both fields are trimmed before comparing, so " abc123" and "abc123" count as matching.
        password = passwordEdit.getText().toString().trim();
        passwordAgain = passwordAgainEdit.getText().toString().trim();
        if (!password.equals(passwordAgain)) {
            ToastUtils.show(this, getStringByName("x7_regist_psd_dif")); // 密码不一致
            return false;
        }
        // The match check runs first, so the length rule applies to an already-confirmed value: 6
        // to 16 characters after trimming, for example 5 fails, 6 passes and 17 fails.
        if (password == null | password.length() > 16 | password.length() < 6) {
            ToastUtils.show(this, getStringByName("x7_psd_wrong_format_error")); // 密码格式错误
            return false;
        }
        return true;
    }

    private boolean isUsernameValid() {
        // Stores the trimmed value in the username field, which onClick later passes to
        // registerUser.
        username = usernameEdit.getText().toString().trim();
        if (!username.matches(usernameRegex)) {
            ToastUtils.show(this, getStringByName("x7_user_name_wrong_format")); // 用户名格式错误
            return false;
        }
        return true;
    }

    private void showLoginDialog(final String responseBody, final String username, final String password) {
        // Network callbacks may arrive off the UI thread, so LoginFlow is created and called from
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginDialogHelper == null) {
                    loginDialogHelper = new LoginFlow(UsernameRegisterActivitySDK.this);
                }
                loginDialogHelper.handleLoginResponse(responseBody, username, password);
            }
        }); // 注册成功后交由登录流程处理返回数据
    }

    /**
     * Kept separate from the back button's direct finishActivity call; subclasses can override
     * goBack to change how the registration error path closes.
     */
    protected void goBack() {
        finishActivity(this);
    }
}
