/*
 * Lets the user set a payment password. The two entry fields show plain text, are trimmed and
 * checked locally, and are then sent to one of two server calls: findPayPassword when the
 * launching intent carries a non-empty "code" extra, or setPayPassword when it does not. On a
 * response whose "errorno" is 0, the screen shows the server message, marks the cached user info
 * as having a pay password, and finishes. For any other errorno, the response goes to the
 * password-complexity handler, whose confirm callback sends the same request again. submitPassword
 * must run first, because it stores the password field that both request methods read.
 */
package com.weldania.smsdk.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.PasswordComplexityListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class PersonalCenterPayPsdActivitySDK extends X7BaseAct2SDK {
	private EditText passwordInput, confirmPasswordInput;
	private Button submitButton;
	private TextView titleView, backView;
	/**
	 * Assigned at the start of submitPassword, before validation runs. Both request methods and
	 * their complexity retries read this field rather than the inputs, so a retry resends the
	 * value stored by the last submit.
	 */
	private String password;

	protected void showTitle() {
		titleView.setText(getStringByName("x7_set_pay_psd"));
	}

	@Override
	public String getLayoutName() {
		return "x7_act_config_password";
	}

	@Override
	public void initViews() {
		super.initViews();
		passwordInput = (EditText) findViewByName("ed_phone_password");
		confirmPasswordInput = (EditText) findViewByName("ed_phone_password_again");
		submitButton = (Button) findViewByName("btn_register_user");
		submitButton.setText(getStringByName("x7_confirm_settings"));
		titleView = (TextView) findViewByName("x7title_center");
		backView = (TextView) findViewByName("x7title_back");
		ImageView deletePsdImg = (ImageView) findViewByName("iv_delete_phone_password");
		ImageView deletePsdAgainImg = (ImageView) findViewByName("iv_delete_register_password_again");
		ClearTextHelper.bindClearButton(passwordInput, deletePsdImg);
		ClearTextHelper.bindClearButton(confirmPasswordInput, deletePsdAgainImg);
		// 显示密码明文：设置输入框的输入方式为普通文本
		passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		showTitle();
	}

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		submitButton.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == submitButton) {
			submitPassword();
		} else if (v == backView) {
			finishActivity(this);
		}
	}

	@Override
	protected void onActivityFinishing() {

	}

	// 提交密码
	protected void submitPassword() {
		// Both values are trimmed, so leading and trailing spaces count toward neither the length
		// check nor the equality check.
		password = passwordInput.getText().toString().trim();
		String surePassword = confirmPasswordInput.getText().toString().trim();
		if (StrUtilsSDK.isExitEmptyParameter(password, surePassword)) {
			ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
					getStringByName("x7_pay_psd_empty_hint") + "!");
			return;
		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
					getStringByName("x7_psd_length_error_hint") + "！");
			return;
		} else if (!password.equals(surePassword)) {
			ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
					getStringByName("x7_psd_no_fit"));
			return;
		}
		// A null or empty "code" extra selects the plain setPayPassword path; any other value
		// selects the code-carrying path.
		final String code = getIntent().getStringExtra("code");
		if (!TextUtils.isEmpty(code)) {
			resetPayPassword(code);
		} else {
			submitPayPassword();
		}

	}

	// 携带验证码设置支付密码
	private void resetPayPassword(final String code) {
		SdkApiRequests.getInstance().findPayPassword(PersonalCenterPayPsdActivitySDK.this, new HttpRequestHelper(), code,
				password, new OkhttpCallBackListener() {
					@Override
					public void onFailure(Call call, IOException e) {
					}

					@Override
					public void onSuccess(Call call, String json) {
						try {
							JSONObject jo = new JSONObject(json);
							// getInt throws if "errorno" is missing or not numeric; the catch
							// below only logs it, so the user sees nothing.
							int errno = jo.getInt("errorno");
							if (errno == 0) {
								LogUtils.debug("设置支付密码成功的返回信息425："
												+ jo.toString());
								// getString throws when "errormsg" is missing. In that case the
								// flag update and finish below are skipped even though errno was
								// 0.
								ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
										jo.getString("errormsg"));
								// Records in the user info from UserInfoHolder that a pay password
								// now exists, stored as the string "1".
								UserInfoHolder.getUserInfo().member_data.has_pay_pwd = "1";
								finishActivity(PersonalCenterPayPsdActivitySDK.this);
							} else {
								// The handler is built on PlatformManager's current activity, not
								// necessarily this one. Its confirm callback repeats the request
								// with the same code. The error toast appears only when
								// checkPasswordComplexity returns true.
								if(new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).
										checkPasswordComplexity(jo, new PasswordComplexityListener() {
											@Override
											public void onEnsureClick() {
												resetPayPassword(code);
											}
										})){
									ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
											jo.optString("errormsg"));
								}
							}
						} catch (Exception e) {
							LogUtils.error(LogUtils.getStackTraceString(e));
						}
					}
				});
	}

	// 不带验证码设置支付密码
	private void submitPayPassword() {

		// Same response handling as resetPayPassword, but no verification code is sent, and a
		// complexity retry calls this method again.
		SdkApiRequests.getInstance().setPayPassword(this,
				new HttpRequestHelper(), password,
				new OkhttpCallBackListener() {

					@Override
					public void onSuccess(Call call, String json) {
						try {
							JSONObject jo = new JSONObject(json);
							int errno = jo.getInt("errorno");
							if (errno == 0) {
								LogUtils.debug("设置支付密码成功的返回信息425：" + jo.toString());
								ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
										jo.getString("errormsg"));
								UserInfoHolder.getUserInfo().member_data.has_pay_pwd = "1";
								finishActivity(PersonalCenterPayPsdActivitySDK.this);
							} else {
								if(new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).
										checkPasswordComplexity(jo,new PasswordComplexityListener() {
											@Override
											public void onEnsureClick() {
												submitPayPassword();
											}
										})){
									ToastUtils.show(PersonalCenterPayPsdActivitySDK.this,
											jo.optString("errormsg"));
								}
							}
						} catch (Exception e) {
							LogUtils.error(LogUtils.getStackTraceString(e));
						}
					}

					@Override
					public void onFailure(Call call, IOException e) {
						// Network failures are only written to the debug log; no message is shown
						// to the user.
						LogUtils.debug("出错" + e + ":" + e);
					}
				});
	}
}
