/*
 * Lets the user enter a new password twice for a phone number passed in the launching Intent, then
 * sends it to one of three server requests chosen by the "from" extra: password recovery, phone
 * registration, or a pay-password change. submitNewPassword validates the input and dispatches.
 * findPassword calls SdkApiRequests directly, while registration and pay-password changes build
 * parameter maps inside Runnable tasks run by TaskManager. The fields phoneNum, mobileCode and
 * newPwd are set before any request, and the tasks and callbacks read them later. A successful
 * registration stores the returned user info, replaces the locally saved account and sends a
 * broadcast.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.UserBaseInfoBean;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.X7LandOrientateDialog;
import com.weldania.smsdk.myview.X7PortOrientateDialog;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class ResetLoginPassWordActivitySDK extends X7BaseAct2SDK {

    private SMLoginListener loginListener;
    private TextView titleBack;
    private EditText phoneInput;
    private EditText newPwdInput;
    /**
     * Trimmed password, copied from newPwdInput on each submit. Worker tasks and callbacks read
     * this field rather than the view, so a retry after a complexity prompt sends this same value.
     */
    private String newPwd;
    private String confirmPwd;
    private EditText confirmPwdInput;
    private Button submitButton;
    /**
     * True while a registration request may be sent. The registration path sets it to false before
     * sending, and both registration callbacks set it back to true on the main thread.
     */
    private boolean submitting = true;

    private String phoneNum;
    /**
     * Selects the submit path in submitNewPassword. Any value other than the listed strings,
     * including null, passes validation and then sends nothing.
     */
    private String from;
    private X7LandOrientateDialog landDialog;
    private X7PortOrientateDialog portDialog;
    /**
     * Verification code from the Intent, sent with every request type.
     */
    private String mobileCode;
    private UserLoginDao accountDao;

    @Override
    public String getLayoutName() {
        return "x7_act_find_login_password";
    }

    @Override
    public void initData() {
        super.initData();
        loginListener = PlatformManager.getInstance().getLoginListener();
    }

    @Override
    public void initViews() {
        super.initViews();
        phoneInput = (EditText) findViewByName("ed_user_phone");
        newPwdInput = (EditText) findViewByName("ed_new_password");
        submitButton = (Button) findViewByName("btn_switch_account");
        titleBack = (TextView) findViewByName("x7title_back");
        confirmPwdInput = (EditText) findViewByName("ed_input_password_again");
        ImageView delPasswordBtn = (ImageView) findViewByName("iv_delete_register_password");
        ImageView delPasswordAgainBtn = (ImageView) findViewByName("iv_delete_password_again");
        // 新增密码输入框清空
        ClearTextHelper.bindClearButton(newPwdInput, delPasswordBtn);
        // 确认密码输入框清空
        ClearTextHelper.bindClearButton(confirmPwdInput, delPasswordAgainBtn);

        Intent intent = getIntent();
        if (intent != null) {
            // If the Intent is missing, these three fields stay null and are sent as null in the
            // request parameters.
            phoneNum = intent.getStringExtra("phonenum");
            from = intent.getStringExtra("from");
            mobileCode = intent.getStringExtra("mobilecode");
            LogUtils.log("mobilecode11:" + mobileCode);
        }

        if ("findpsd".equals(from)) {

        } else if ("phoneRegister".equals(from)) {
        } else if ("modifypaypsd".equals(from)) {    //修改支付密码
        } else if ("modifylogin".equals(from)) { //修改登录密码
        } else if ("modifypay".equals(from)) {  //修改支付密码
        }

        // The field only displays the incoming number and is disabled. Requests use phoneNum
        // itself, never the field's text.
        phoneInput.setText(phoneNum);
        phoneInput.setClickable(false);
        phoneInput.setEnabled(false);

        // Used only by saveAccount after a successful registration.
        accountDao = new UserLoginDao(this);
    }

    private void submitPhoneRegister() {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
        TaskManager.getInstance().execute(new PhoneRegisterTask(httpRequestHelper));
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        // The submit button has its own listener, so only titleBack passes through the activity's
        // onClick.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitNewPassword();
            }
        });
        titleBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == titleBack) {
            finishActivity(this);
        }
    }

    protected void closePage() {
        finishActivity(this);
    }

    @Override
    protected void onActivityFinishing() {
    }

    protected void submitNewPassword() {

        /**
         * 判断两次输入的密码是否正确
         */
        newPwd = newPwdInput.getText().toString().trim();
        // trim removes outer spaces, so the contains check below only rejects inner ones. For
        // example, "ab c123" is stopped there with the empty-password hint.
        confirmPwd = confirmPwdInput.getText().toString().trim();
        if (newPwd.contains(" ")) {
            ToastUtils.show(this, getStringByName("x7_empty_psd_hint"));
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.show(this, getStringByName("x7_regist_psd_dif"));
            return;
        }
        // Length is checked after equality, so it is tested once for both inputs. The range is 6
        // to 16 inclusive: "abc12" (5) is rejected, and a 16-character password passes.
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            ToastUtils.show(this,getStringByName("x7_psd_length_error_hint")+"！");
            return;
        }
        // Comparing from a literal keeps a null from safe. Password recovery and login-password
        // changes share one request.
        if ("findpsd".equals(from) || "modifylogin".equals(from)) {   //修改登录密码也用手机验证码重设
            findPassword();
        } else if ("phoneRegister".equals(from)) {
            // Blocks repeat taps while a registration is pending. The grey background marks the
            // button as busy until a callback restores it.
            if (submitting) {
                submitting = false;
                submitButton.setBackgroundColor(Color.parseColor("#cccccc"));
                submitPhoneRegister();
            }
        } else if ("modifypaypsd".equals(from)) {    //修改支付密码
            modifyPayPassword();
        } else if ("modifypay".equals(from)) {   //修改支付密码
            modifyPayPassword();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the activity is torn down.
        if (portDialog != null && portDialog.isShowing()) {
            portDialog.dismiss();
            portDialog = null;
        }
        if (landDialog != null && landDialog.isShowing()) {
            landDialog.dismiss();
            landDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 找回密码接口
     */

    private void findPassword() {
        // Sends the intent's phone number, the validated password and the verification code. On
        // errorno 0 it shows the server message, stores jwt_string under "app_jwt_string", and
        // closes the screen. A missing errorno makes getInt throw, and the catch below only logs
        // it.
        SdkApiRequests.getInstance().findPassword(this, phoneNum, newPwd, mobileCode, new HttpRequestHelper(), new OkhttpCallBackListener() {

            @Override
            public void onSuccess(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int errorNo = jsonObject.getInt("errorno");
                    if (errorNo == 0) {
                        LogUtils.log("手机找回密码成功返回的信息：" + jsonObject.optString("errormsg"));
                        ToastUtils.show(ResetLoginPassWordActivitySDK.this, jsonObject.getString("errormsg"));
                        // 保存jwt-string
                        prefs.edit().putString("app_jwt_string", jsonObject.optString("jwt_string")).commit();
                        finishActivity(ResetLoginPassWordActivitySDK.this);
                    } else {
                        // The handler gets the current platform activity and a listener that calls
                        // findPassword again with the same newPwd when the user confirms. Its
                        // return value decides whether the plain error toast is also shown.
                        boolean needShowToast = new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).checkPasswordComplexity(jsonObject, new PasswordComplexityListener() {
                            @Override
                            public void onEnsureClick() {
                                findPassword();
                            }
                        });

                        if (needShowToast) {
                            ToastUtils.show(ResetLoginPassWordActivitySDK.this, jsonObject.getString("errormsg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.log("ResetLoginPassWordActivitySDK 解析bean异常3");
                    LogUtils.logError(LogUtils.getStackTrace(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

        });
    }

    /**
     * 修改支付密码
     */
    private class ModifyPayPwdTask implements Runnable {
        /**
         * Changes the pay password using the mid and phone of the logged-in user from
         * UserInfoHolder, not the Intent's phoneNum. Those values must be set before this runs.
         */
        private HttpRequestHelper request;

        public ModifyPayPwdTask(HttpRequestHelper request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                String url = SdkConstants.baseUrl + "/member/active_findpaypwd";
                String mid = UserInfoHolder.getUserInfo().member_data.mid;
                String phone = UserInfoHolder.getUserInfo().member_data.phone;

                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("mid", mid);
                params.put("mobilecode", mobileCode);
                params.put("new_pay_pwd", newPwd);
                // The helper runs before url is added, so the url entry is not part of the map it
                // receives. The registration task uses the same order.
                StrUtilsSDK.getOldParamSortSign(params);
                params.put("url", url);
                // Passes the task and this activity along with the finished parameter map. The
                // result is handled in the callback below.
                request.request(this, ResetLoginPassWordActivitySDK.this, true, params, new OkhttpCallBackListener() {

                    @Override
                    public void onSuccess(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorNo = jsonObject.getInt("errorno");
                            if (errorNo == 0) {//成功
                                ToastUtils.show(ResetLoginPassWordActivitySDK.this, jsonObject.getString("errormsg"));

                                finishActivity(ResetLoginPassWordActivitySDK.this);
                            } else {
                                ToastUtils.show(ResetLoginPassWordActivitySDK.this, jsonObject.getString("errormsg"));
                            }
                        } catch (Exception e) {
                            LogUtils.log("修改手机支付密码异常：");
                            LogUtils.logError(LogUtils.getStackTrace(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                });
            } catch (Exception e) {
                LogUtils.logError(LogUtils.getStackTrace(e));
            }
        }
    }

    /**
     * 修改支付密码
     */
    private void modifyPayPassword() {
        HttpRequestHelper httpRequestHelper = new HttpRequestHelper();
        TaskManager.getInstance().execute(new ModifyPayPwdTask(httpRequestHelper));
    }

    /**
     * 手机注册接口返回用户登录信息
     */
    protected void saveUserInfo(String response) {
        UserBaseInfoBean bean = JsonUtils.fromJson(response, UserBaseInfoBean.class);
        /**
         * 生成用户信息对象
         */
        UserInfoHolder.userInfo = bean;
    }

    /**
     * // 账号保存到本地数据库
     *
     * @param phoneNum
     * @param pwd
     */
    protected void saveAccount(String phoneNum, String pwd) {
        // 删除时用Base64编码的账号；saveUser自行编码，传明文
        if (!StrUtilsSDK.isExitEmptyParameter(phoneNum, pwd)) {
            String base64PhoneNum = new String(Base64.encodeToString(phoneNum.getBytes(), Base64.DEFAULT));

            // 保存新账号
            accountDao.deleteUser(base64PhoneNum);
            accountDao.saveUser(phoneNum, pwd);
            sendPasswordResetBroadcast();
        }
    }

    /**
     * 发送账号保存后的广播
     */
    protected void sendPasswordResetBroadcast() {
        // The action string comes from UrlAndConstanUtils.x7sdkRLS(), so receivers must register
        // for that same value.
        Intent intent = new Intent();
        intent.setAction(UrlAndConstanUtils.x7sdkRLS());
        sendBroadcast(intent);
    }

    /**
     * 1，手机注册
     *
     */
    private class PhoneRegisterTask implements Runnable {
        private HttpRequestHelper request;

        public PhoneRegisterTask(HttpRequestHelper request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                String url = SdkConstants.userCenterUrl + "/login_register/phone_reg";

                final String userFrom = PlatformManager.getInstance().getAppKey();

                Map<String, String> params = new HashMap<String, String>();
                // Reads the channel id, defaulting to "1". Underscores are stripped: "12_3"
                // becomes "123". A lone "_" becomes "", which the next check resets to "1".
                String tgid = prefs.getString("tgid_chan", "1");
                // 获取不到tgid时传1
                if (!StrUtilsSDK.isExitEmptyParameter(tgid) && tgid.contains("_")) {
                    tgid = tgid.replace("_", "");
                }
                if (StrUtilsSDK.isExitEmptyParameter(tgid)) {
                    tgid = "1";
                }
                LogUtils.log("手机注册tgid_chan:" + tgid);
                params.put("tgid", tgid);
                params.put("phone", phoneNum);
                params.put("pwd", newPwd);
                params.put("user_from", userFrom);
                params.put("mobilecode", mobileCode);
                // initChecked true is sent as "-1", and false as "1".
                params.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                StrUtilsSDK.officicalPayGetParamSortSignUser(params);
                params.put("url", url);
                // Registration is sent without the JWT that other requests may carry.
                request.setUseJwt(false);
                request.request(this, ResetLoginPassWordActivitySDK.this, true, params, new OkhttpCallBackListener() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 防止错误时，注册按钮不可点击
                        SdkContextUtils.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                submitting = true;
                                submitButton.setBackgroundColor(Color.parseColor("#12cdb0"));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Call call, String response) {
                        try {
                            // The reset is posted before parsing, so the button becomes usable
                            // again even when parsing or a later step throws.
                            SdkContextUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    submitting = true;
                                    submitButton.setBackgroundColor(Color.parseColor("#12cdb0"));
                                }
                            });

                            JSONObject jsonObject = new JSONObject(response);
                            int errorNo = jsonObject.getInt("errorno");
                            if (errorNo == 0) {
                                // User info and the local account are saved before suspension_type
                                // is read.
                                saveUserInfo(jsonObject.toString());
                                ToastUtils.show(ResetLoginPassWordActivitySDK.this, getStringByName("x7_register_succeed"));
                                saveAccount(phoneNum, newPwd);

                                // getString throws if suspension_type is absent. The catch then
                                // logs it, and the activity stays open even though registration
                                // data was already saved.
                                String suspension_type = jsonObject.getString("suspension_type");
                                if (!StrUtilsSDK.isExitEmptyParameter(suspension_type)) {
                                    prefs.edit().putString("suspension_type", suspension_type).commit();
                                }

                                finishActivity(ResetLoginPassWordActivitySDK.this);
                            } else {
                                ToastUtils.show(ResetLoginPassWordActivitySDK.this, jsonObject.getString("errormsg"));
                            }
                        } catch (Exception e) {
                            LogUtils.log("ResetLoginPassWordActivitySDK 解析bean异常1");
                            LogUtils.logError(LogUtils.getStackTrace(e));
                        }

                    }

                });
            } catch (Exception e) {
                LogUtils.logError(LogUtils.getStackTrace(e));
            }
        }
    }
}
