/*
 * Lets a signed-in user change the login password or the pay password, or clear the pay password,
 * on one screen. The "comefrom" extra ("personcenter_loginpsd" or "personcenter_pay") picks the
 * layout, title and request. initData reads that extra, initViews and bindClickListeners wire the
 * fields, and onClick validates input before sending it through SdkApiRequests. Clearing goes
 * through a dialog and a Runnable on TaskManager that posts a signed request. A successful change
 * updates the cached user info, saved login or stored token, then finishes the activity.
 */
package com.weldania.smsdk.activity;

import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.db.dao.UserLoginDao;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.PsdClearSuccessDialog;
import com.weldania.smsdk.myview.PsdDialogSDK;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * All clicks reach the single onClick below, which tells views apart by identity against the
 * fields assigned in initViews.
 */
public class PersonalCenterModifyPsdActivitySDK extends X7BaseAct2SDK {

    private EditText accountEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private Button submitButton;
    /**
     * Snapshots of the three fields, refreshed on each submit click; accountText holds the current
     * password, since its field carries the old-password hint.
     */
    private String accountText;
    private String newPasswordText;
    private String confirmPasswordText;
    /**
     * Any value other than the two recognised ones gives an empty layout name, leaves the title
     * unchanged, and makes submit do nothing after validation.
     */
    private String fromSource;
    /**
     * Created on first use and reused; released in onDestroy.
     */
    private PsdDialogSDK payPsdDialog;
    /**
     * Bound only in pay mode; in login mode they stay null, so their onClick branches never match.
     */
    private TextView findPayPasswordView;
    private TextView clearPayPasswordView;
    private TextView titleCenterView;
    private TextView backView;

    @Override
    public String getLayoutName() {
        // Reads fromSource, so it returns the right layout only after initData has stored the
        // extra; before that it returns the empty name.
        if ("personcenter_loginpsd".equals(fromSource)) {
            return "x7_act_find_login_password";
        } else if ("personcenter_pay".equals(fromSource)) {
            return "x7_act_find_pay_password";
        }
        return "";
    }

    protected void showTitle() {
        if ("personcenter_loginpsd".equals(fromSource)) {
            titleCenterView.setText(getStringByName("x7_modify_login_psd"));
        } else if ("personcenter_pay".equals(fromSource)) {
            titleCenterView.setText(getStringByName("x7_modify_pay_psd"));
        }
    }

    @Override
    public void initData() {
        super.initData();

        fromSource = getIntent().getStringExtra("comefrom");
    }

    @Override
    public void initViews() {
        super.initViews();

        // 中间内容
        accountEditText = (EditText) findViewByName("ed_user_phone");
        SpannableString ss = new SpannableString(getStringByName("x7_input_oldpassword"));
        accountEditText.setHint(ss);
        ImageView iv_name_delete = (ImageView) findViewByName("iv_delete_register_name");
        newPasswordEditText = (EditText) findViewByName("ed_new_password");
        ImageView iv_password_delete = (ImageView) findViewByName("iv_delete_register_password");
        confirmPasswordEditText = (EditText) findViewByName("ed_input_password_again");
        ImageView iv_again = (ImageView) findViewByName("iv_delete_password_again");
        submitButton = (Button) findViewByName("btn_switch_account");

        // 最上层
        titleCenterView = (TextView) findViewByName("x7title_center");
        backView = (TextView) findViewByName("x7title_back");

        ClearTextHelper.bindClearButton(accountEditText, iv_name_delete);
        ClearTextHelper.bindClearButton(newPasswordEditText, iv_password_delete);
        ClearTextHelper.bindClearButton(confirmPasswordEditText, iv_again);

        // The find and clear pay-password links exist only in the pay layout, so they are looked
        // up and bound only in that mode.
        if ("personcenter_pay".equals(fromSource)) {
            findPayPasswordView = (TextView) findViewByName("tv_find_pay_password");
            clearPayPasswordView = (TextView) findViewByName("tv_clear_pay_password");
            findPayPasswordView.setOnClickListener(this);
            clearPayPasswordView.setOnClickListener(this);
        }

        showTitle();
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();

        submitButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Checks stop at the first failure. The two new entries must match, then the current and
        // new passwords go through the empty check, then both must be 6 to 16 characters. The
        // confirm field needs no length check of its own because it already equals the new one.
        // Example: current "abc123" and new "abcde" twice pass the first two checks but fail on
        // length 5.
        if (view == submitButton) {
            // Retrieve password texts
            accountText = accountEditText.getText().toString().trim();
            newPasswordText = newPasswordEditText.getText().toString().trim();
            confirmPasswordText = confirmPasswordEditText.getText().toString().trim();

            // Verify that the two new password entries are the same
            if (!newPasswordText.equals(confirmPasswordText)) {
                ToastUtils.show(this, getStringByName("x7_regist_psd_dif"));
                return;
            }

            // Verify that both password entries are complete
            if (StrUtilsSDK.isExitEmptyParameter(accountText, newPasswordText)) {
                ToastUtils.show(this, getStringByName("x7_psd_empty_hint"));
                return;
            }

            // Check password length
            if (isBadPasswordLength(accountText) || isBadPasswordLength(newPasswordText)) {
                ToastUtils.show(this, getStringByName("x7_psd_length_error_hint"));
                return;
            }

            if ("personcenter_pay".equals(fromSource)) {
                modifyPayPassword(accountText, newPasswordText);
            } else if ("personcenter_loginpsd".equals(fromSource)) {
                modifyLoginPassword(accountText, newPasswordText);
            }
        } else if (view == findPayPasswordView) {
            // An is_phone of "-1" sends the user to the code-based reset flow with source
            // "personCenter_phone"; any other value opens the pay-password reset screen.
            if ("-1".equals(UserInfoHolder.userInfo.member_data.is_phone)) {
                ActivityLauncher.getInstance().startForgetPasswordWithCode(
                        this, "personCenter_phone", null);
            } else {
                ActivityLauncher.getInstance().startForgetPayPassword(this);
            }
        } else if (view == clearPayPasswordView) {
            showClearPayPasswordDialog();
        } else if (view == backView) {
            finishActivity(this);
        }
    }

    /**
     * 弹出清空支付密码的对话框
     */
    private void showClearPayPasswordDialog() {
        // The dialog is built once, but its texts, hint and listeners are set again on every call.
        if (payPsdDialog == null) {
            payPsdDialog = new PsdDialogSDK(this, MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7WhiteDialog"));
        }
        payPsdDialog.getTitile().setText(getStringByName("x7_clear_pay_psd"));
        payPsdDialog.getCancel().setText(getStringByName("x7_cancel"));
        payPsdDialog.getEnsure().setText(getStringByName("x7_affirm"));
        payPsdDialog.getMessage().setHint(getStringByName("x7_input_pay_psd_hint"));
        payPsdDialog.getMessage().setTextSize(12);

        payPsdDialog.setCancelable(false);
        // Typing hides the error label that a refused clear request made visible.
        payPsdDialog.getMessage().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                payPsdDialog.getTvPwFault().setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        if (payPsdDialog != null && !payPsdDialog.isShowing())
            payPsdDialog.show();

        payPsdDialog.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payPsdDialog != null && payPsdDialog.isShowing())
                    payPsdDialog.dismiss();
            }
        });
        payPsdDialog.ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry only shows a toast; an empty member id does nothing and leaves
                // the dialog open.
                String pay_pwd = payPsdDialog.getMessage().getText().toString().trim();
                if (StrUtilsSDK.isExitEmptyParameter(pay_pwd)) {
                    ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, getStringByName("x7_pay_psd_empty_hint"));
                } else {
                    String mid = UserInfoHolder.getUserInfo().member_data.mid;
                    if (!StrUtilsSDK.isExitEmptyParameter(mid)) {
                        startClearPayPassword(pay_pwd, mid);
                    }
                }
            }
        });
    }

    /**
     * 开始线程:清空支付密码
     */
    protected void startClearPayPassword(String pay_pwd, String mid) {
        // The request runs off the UI thread through TaskManager, with a new HttpRequestHelper for
        // each attempt.
        HttpRequestHelper httpJsonHelper = new HttpRequestHelper();
        TaskManager.getInstance().execute(new ClearPayPasswordTask(httpJsonHelper, mid, pay_pwd));
    }

    /**
     * Posts the member id and the entered pay password. A failed call and an exception while
     * building the request both show a network toast and close the dialog.
     */
    private class ClearPayPasswordTask implements Runnable {
        private HttpRequestHelper httpJsonHelper;
        private String mid, pay_pwd;

        public ClearPayPasswordTask(HttpRequestHelper httpJsonHelper, String mid, String pay_pwd) {
            this.httpJsonHelper = httpJsonHelper;
            this.mid = mid;
            this.pay_pwd = pay_pwd;
        }

        @Override
        public void run() {
            try {
                String url = SdkConstants.userCenterUrl + "/pwd_opera/clean_paypwd";
                Map<String, String> map = new HashMap<>();
                map.put("mid", mid);
                map.put("pwd", pay_pwd);
                // The signing call runs before "url" is put, so the url entry is not in the map
                // while signing runs.
                StrUtilsSDK.officicalPayGetParamSortSignUser(map);
                map.put("url", url);

                httpJsonHelper.requestSimple(this, PersonalCenterModifyPsdActivitySDK.this, false, map,
                        new OkhttpCallBackListener() {
                            @Override
                            public void onSuccess(Call call, String result) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // errorno 0 closes the dialog, sets the cached has_pay_pwd to
                                    // "0" and opens a confirmation dialog whose button closes it
                                    // and the activity. Any other code empties the input and shows
                                    // the server's errormsg in the error label, leaving the dialog
                                    // open for another try.
                                    if (jsonObject.getInt("errorno") == 0) {
                                        // 通知申请关闭当前的dialog
                                        dismissPsdDialog();

                                        // 弹出一个支付密码成功提示
                                        UserInfoHolder.getUserInfo().member_data.has_pay_pwd = "0";
                                        final PsdClearSuccessDialog psdClearSuccDialog = new PsdClearSuccessDialog(
                                                PersonalCenterModifyPsdActivitySDK.this, MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7WhiteDialog"));
                                        psdClearSuccDialog.show();
                                        psdClearSuccDialog.iKnow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                psdClearSuccDialog.dismiss();
                                                finishActivity(PersonalCenterModifyPsdActivitySDK.this);
                                            }
                                        });
                                    } else {
                                        payPsdDialog.clearPw();
                                        payPsdDialog.getTvPwFault().setVisibility(View.VISIBLE);
                                        payPsdDialog.getTvPwFault().setText(jsonObject.getString("errormsg"));
                                    }
                                } catch (Exception e) {
                                    // A malformed body, or a missing errorno or errormsg, makes
                                    // the org.json getters throw and lands here, where a toast is
                                    // shown.
                                    LogUtils.error(LogUtils.getStackTrace(e));
                                    ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
                                }
                            }

                            @Override
                            public void onFailure(Call call, IOException e) {
                                ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
                                dismissPsdDialog();
                            }
                        });
            } catch (Exception e) {
                LogUtils.error(LogUtils.getStackTrace(e));
                ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
                dismissPsdDialog();
            }
        }
    }

    /**
     * On errorno 0 the server message is toasted and the activity finishes. Otherwise the response
     * goes to ResponseErrorHandler.checkPasswordComplexity, whose listener sends the same two
     * values again when confirmed. The errormsg toast appears only when that check returns true.
     */
    private void modifyPayPassword(final String pwd, final String npwd) {
        SdkApiRequests.getInstance().editPayPassword(new HttpRequestHelper(), this, pwd, npwd, new OkhttpCallBackListener() {
            @Override
            public void onSuccess(Call call, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtils.debug("修改支付密码:" + jsonObject.toString());
                    if (jsonObject.getInt("errorno") == 0) {
                        ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, jsonObject.getString("errormsg"));
                        finishActivity(PersonalCenterModifyPsdActivitySDK.this);
                    } else {
                        if (new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity())
                                .checkPasswordComplexity(jsonObject, new PasswordComplexityListener() {
                                    @Override
                                    public void onEnsureClick() {
                                        modifyPayPassword(pwd, npwd);
                                    }
                                })) {
                            LogUtils.debug("修改支付出错");
                            ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, jsonObject.getString("errormsg"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(LogUtils.getStackTrace(e));
                    ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
            }
        });
    }

    /**
     * Same flow as the pay-password change, but a parse error here is only logged, with no toast.
     */
    private void modifyLoginPassword(final String pwd, final String npwd) {
        SdkApiRequests.getInstance().editLoginPassword(pwd, npwd, this, new HttpRequestHelper(),
                new OkhttpCallBackListener() {
                    @Override
                    public void onSuccess(Call call, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // 响应中含有jwt，只记录错误码
                            LogUtils.debug("修改登录密码:" + jsonObject.optInt("errorno"));
                            if (jsonObject.getInt("errorno") == 0) {
                                ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, getStringByName("x7_modify_succeed"));

                                // On success the username and new password are saved through
                                // UserLoginDao, then jwt_string goes to "app_jwt_string";
                                // optString gives an empty string when the field is absent, and
                                // that empty string is what gets stored.
                                UserLoginDao dao2 = new UserLoginDao(PersonalCenterModifyPsdActivitySDK.this);
                                dao2.saveUser(UserInfoHolder.getUserInfo().member_data.username, npwd);

                                // 保存jwt
                                prefs
                                        .edit()
                                        .putString("app_jwt_string",
                                                jsonObject.optString("jwt_string")).commit();
                                finishActivity(PersonalCenterModifyPsdActivitySDK.this);
                            } else {
                                if (new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).checkPasswordComplexity(jsonObject, new PasswordComplexityListener() {
                                    @Override
                                    public void onEnsureClick() {
                                        modifyLoginPassword(pwd, npwd);
                                    }
                                })) {
                                    LogUtils.debug("修改密码出错");
                                    ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, jsonObject.getString("errormsg"));
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.debug("修改密码出错1");
                            LogUtils.error(LogUtils.getStackTrace(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtils.show(PersonalCenterModifyPsdActivitySDK.this, "网络异常，请重试");
                    }
                });

    }

    @Override
    protected void onActivityFinishing() {

    }

    /**
     * Callers pass trimmed text, so the allowed range is 6 to 16 characters inclusive: 5 or 17
     * fail, while 6 and 16 pass. Only the length is logged, never the text.
     */
    private boolean isBadPasswordLength(String num) {
        if (num.length() < 6 || num.length() > 16) {
            LogUtils.debug("密码长度：" + num.length());
            return true;
        } else {
            return false;
        }

    }

    /**
     * remove pay password dialog
     */
    protected void dismissPsdDialog() {
        if (payPsdDialog != null && payPsdDialog.isShowing()) {
            payPsdDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so no dialog window stays attached to the
        // destroyed activity, and the reference is dropped so a later call builds a new one.
        dismissPsdDialog();
        payPsdDialog = null;

        super.onDestroy();
    }
}
