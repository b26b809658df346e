/*
 * Runs the phone-number screen in one of two modes picked by the "from" extra. In "register" mode
 * it sends and checks an SMS code, then opens the password screen. In "loginForCode" mode it calls
 * getLoginCodeByPhone first and then signs in with the checked code. Both modes share areaCode,
 * which comes from the intent, saved prefs, the country picker or onAreaReady, and actionType,
 * which tags the send and check requests. A successful send starts a 60-second countdown through
 * setInputsEnabled, startCountdown and ResendTimerTask, with canResend deciding whether the
 * get-code view may send again.
 */
package com.weldania.smsdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRegisterActivitySDK extends X7BaseAct2SDK {
	/**
	 * Request code for the country picker; onActivityResult compares against the literal 1000, so
	 * the two must stay equal.
	 */
	private final int requestCodeCountry = 1000;
	private TextView backView;
	private EditText phoneEdit;
	private EditText codeEdit;
	private ImageView clearPhoneView;
	private Button registerButton;
	private TextView getCodeView;
	/**
	 * True when a tap on the get-code view may send a request; startCountdown clears it, and the
	 * last timer tick or a sendVerifyCode callback sets it again.
	 */
	private boolean canResend;
	private Timer timer;
	/**
	 * Seconds left before a new code may be requested; set to 60 by startCountdown and decremented
	 * on the UI thread.
	 */
	private int countdown;
	private ResendTimerTask countdownTask;
	private CheckBox agreementCheck;
	private TextView agreementView;
	private String fromType;
	private TextView countryView;
	private String areaCode;
	private String phoneNumber;
	/**
	 * Sent with the send and check requests: "phone_reg" when registering, "sdk_phone_code_login"
	 * when logging in by code, and left null for any other "from" value.
	 */
	private String actionType;
	private TextView userNameView;
	/**
	 * Runs on the Timer thread once a second and hands each tick to the UI thread, where the views
	 * and countdown are changed. Starting from 60, the first tick shows (59), and the sixtieth
	 * tick brings countdown to 0, re-enables the phone field and stops both timer and task.
	 */
	class ResendTimerTask extends TimerTask {
		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					countdown--;
					getCodeView.setText(
							getStringByName("x7_re_send") + "(" + countdown+ ")");

					if (countdown < 1) {
						phoneEdit.setEnabled(true);
						clearPhoneView.setEnabled(true);
						getCodeView.setText(getStringByName("x7_re_send"));
						// A cancelled java.util.Timer cannot schedule again, so startCountdownTimer
						// builds a new Timer for every send.
						timer.cancel();
						countdownTask.cancel();
						canResend = true;
					}

				}
			});

		}
	}
	@Override
	@SuppressLint("SetTextI18n")
	public String getLayoutName() {
		return "x7_activity_phone_register";
	}

	@Override
	public void initData() {
		super.initData();
		// Fixes the mode for the whole screen; any value other than "register" makes the register
		// button go through verifyCodeForLogin.
		fromType = getIntent().getStringExtra("from");

		if ("register".equals(fromType)) {
			actionType = "phone_reg";
			phoneNumber = getIntent().getStringExtra("phone");
			try {
				//若了保存了区号，设置区号
				if (!StrUtilsSDK.isExitEmptyParameter(phoneNumber) && phoneNumber.contains("-")) {
					// For "44-7700123456" this gives areaCode "44" and phoneNumber "7700123456";
					// text after a second dash is dropped, and a value ending in the dash throws
					// on index 1, which is logged after areaCode has already been set.
					String []phoneNumbers = phoneNumber.split("-");
					areaCode = phoneNumbers[0];
					phoneNumber = phoneNumbers[1];
				}
			}catch (Exception e){
				LogUtils.e(e.toString());
			}
		} else if ("loginForCode".equals(fromType)) {
			actionType = "sdk_phone_code_login";

			// The override onAreaReady below later copies the saved area code and country name
			// into areaCode and the label.
			ensureCountryByIp();
		}
		// Starts true so the first tap on the get-code view is accepted.
		canResend = true;
	}

	@Override
	public void initViews() {
		super.initViews();
		backView = (TextView) findViewByName("x7title_back");
		userNameView = (TextView) findViewByName("userName_register");
		// 没有保存跳转账号注册按钮不展示
		if (!PlatformManager.getInstance().isSaveInterState()) {
			userNameView.setVisibility(View.GONE);
		}
		phoneEdit = (EditText) findViewByName("ed_register_phone");
		codeEdit = (EditText) findViewByName("ed_register_code");
		clearPhoneView = (ImageView) findViewByName("iv_delete_phone");
		ImageView deleteCodeView = (ImageView) findViewByName("iv_delete_verify");
		registerButton = (Button)findViewByName("btn_register_next");
		getCodeView = (TextView) findViewByName("tv_register_get_verify_code");
		countryView = (TextView) findViewByName("tv_phone_country");
		agreementCheck=(CheckBox)findViewByName("ck_register");
		agreementView = (TextView) findViewByName("tv_user_agreement");
		LinearLayout agreementLayout=(LinearLayout) findViewByName("ll_agreement");
		//绑定编辑框和删除按钮
		ClearTextHelper.bindClearButton(phoneEdit,clearPhoneView);
		ClearTextHelper.bindClearButton(codeEdit,deleteCodeView);
		if (!StrUtilsSDK.isExitEmptyParameter(phoneNumber)) {
			phoneEdit.setText(phoneNumber);
		}
		// 没有区号时取保存的区号，默认台湾
		if(StrUtilsSDK.isExitEmptyParameter(areaCode)) {
			// With no area code from the intent, the saved code and country name are shown,
			// falling back to "886" and the x7_tw_1 string; a code taken from the intent is shown
			// without a country name.
			areaCode = prefs.getString("area_code", "886");
			countryView.setText(prefs.getString("country_name", getStringByName("x7_tw_1")) + "+ " + areaCode);
		}else{
			countryView.setText("+ " + areaCode);
		}
	}

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		backView.setOnClickListener(this);
		userNameView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		countryView.setOnClickListener(this);
		agreementView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both fields must be non-empty; register mode also needs the agreement box ticked, while
		// every other mode passes the typed code to verifyCodeForLogin.
		if (v == registerButton) {
			final String phone = phoneEdit.getText().toString();
			if (StrUtilsSDK.isExitEmptyParameter(phone)) {
				ToastUtils.show(this, getStringByName("x7_empty_phone_hint"));
				return;
			}
			final String code = codeEdit.getText().toString();
			if (StrUtilsSDK.isExitEmptyParameter(code)) {
				ToastUtils.show(this, getStringByName("x7_empty_verify_code"));
				return;
			}
			//用验证码注册或登录
			if ("register".equals(fromType)) {
				if (agreementCheck.isChecked()) {
					registerWithCode(phone, code);
				} else {
					ToastUtils.show(this, getString(getStringResId("x7_read_protocol")));
				}
			}else{
				verifyCodeForLogin( phone, code);
			}

		}else if (v == getCodeView) {
			// Taps during a running countdown are ignored, because canResend stays false until the
			// last tick.
			if (canResend) {
				final String phone = phoneEdit.getText().toString();
				if (StrUtilsSDK.isExitEmptyParameter(phone)) {
					ToastUtils.show(this,getStringByName("x7_right_phone_hint"));
					return;
				}
				if ("register".equals(fromType)) {
					sendVerifyCode(phone);
				} else if ("loginForCode".equals(fromType)) {
					// A null code makes verifyCodeForLogin send a new code instead of checking
					// one.
					verifyCodeForLogin(phone,null);
				}
			}
		}else if (v == countryView) {//切换区号
			ActivityLauncher.getInstance().startCountryCodeActivity(this,requestCodeCountry , null);
		}else if (v == agreementView) {
			ActivityLauncher.getInstance().startPhoneAgreementActivity((Context) this);
		}else if (v == backView){
			finishActivity(this);
		}else if (v == userNameView) {
			ActivityLauncher.getInstance().startUsernameRegisterActivity((Context) this);
		}
	}

	/**
	 * Calls getLoginCodeByPhone first and, on any onSuccess, continues without reading the body.
	 * With no code it sends one through sendVerifyCode; otherwise it checks the code through
	 * registerWithCode. A network failure only shows a toast.
	 */
	private void verifyCodeForLogin(final String phone, final String code) {
		SdkApiRequests.getInstance().getLoginCodeByPhone(this, areaCode, phone, new HttpRequestHelper(), new OkhttpCallBackListener() {

			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneRegisterActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, String json) {
				if (StrUtilsSDK.isExitEmptyParameter(code)) {
					sendVerifyCode(phone);
				}else{
					registerWithCode(phone,code);
				}
			}
		});
	}

	private void sendVerifyCode(final String phone) {
		// On failure the inputs are re-enabled and resending is allowed again; on errorno 0 the
		// inputs are locked, which also starts the countdown.
		SdkApiRequests.getInstance().sendPhoneVerifyCode(this, areaCode, phone, new HttpRequestHelper(), actionType,new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {

				ToastUtils.show(PhoneRegisterActivitySDK.this, getStringByName("x7_get_verify_code_fail_hint"));
				canResend = true;
				setInputsEnabled(true);
			}

			@Override
			public void onSuccess(Call call, String response) {
				// Must be true before setInputsEnabled(false) runs, because startCountdown only
				// starts the countdown when canResend is true.
				canResend = true;
				JSONObject json = null;
				try {
					json = new JSONObject(response);
					LogUtils.info("获取验证码:" + json.toString());
					// optInt returns 0 when errorno is absent, so such a body takes the success
					// branch.
					int errorno = json.optInt("errorno");
					if ( errorno == 0) {
						setInputsEnabled(false);
						ToastUtils.show(PhoneRegisterActivitySDK.this,getStringByName("x7_get_verify_code_succeed"));
					} else {
						setInputsEnabled(true);
						ResponseErrorHandler responseErrorHandler=new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity());
						// The errormsg toast appears only when the handler returns true; a missing
						// errormsg throws JSONException, which is logged.
						if (responseErrorHandler.handleErrorResponse(json,phone)) {
							ToastUtils.show(PhoneRegisterActivitySDK.this, json.getString("errormsg"));
						}

					}
				} catch (JSONException e1) {
					LogUtils.e(LogUtils.getStackTrace(e1));
				}

			}
		});

	}


	private void registerWithCode(final String phone, final String code) {
		// errorno 0 moves on through navigateAfterRegister, and other values go to
		// ResponseErrorHandler. A body without an integer errorno, or any other exception, shows
		// the network-error toast.
		SdkApiRequests.getInstance().checkVerifyCode(this, areaCode, phone, code, new HttpRequestHelper(), actionType, new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneRegisterActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, String json) {
				try {
					JSONObject response = new JSONObject(json);
					int errorno = response.getInt("errorno");
					if (errorno == 0) {
						navigateAfterRegister(phone, code);
					} else {
						ResponseErrorHandler responseErrorHandler=new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity());
						if (responseErrorHandler.handleErrorResponse(response,phone)) {
							ToastUtils.show(PhoneRegisterActivitySDK.this, response.getString("errormsg"));
						}
					}
				} catch (Exception e) {
					ToastUtils.show(PhoneRegisterActivitySDK.this, "网络异常，请重试");
				}
			}
		});
	}

	// 验证通过后跳转设置密码或登录
	private void navigateAfterRegister(final String phone, final String code) {
		// Moves to the UI thread before starting the next activity or login. Register mode passes
		// the phone as "area-number", the same form initData splits from the phone extra.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("register".equals(fromType)) {
					ActivityLauncher.getInstance().startPhonePasswordActivity((Context) PhoneRegisterActivitySDK.this, areaCode+"-"+ phone, code);
				} else if ("loginForCode".equals(fromType)) {
					loginWithCode(phone, code);
				}
			}
		});
	}

	private void loginWithCode(final String phone, final String code) {
		// The raw response goes to LoginFlow.handleLoginResponse, which decides the outcome; its
		// other two arguments are empty strings.
		SdkApiRequests.getInstance().mobileCodeLogin(this, areaCode, phone, code, new HttpRequestHelper(), new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneRegisterActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, String response) {
				LoginFlow loginHelper=new LoginFlow(PhoneRegisterActivitySDK.this);
				loginHelper.handleLoginResponse(response,"","");
			}
		});
	}

	// 禁用或启用输入框和按钮
	private void setInputsEnabled(final boolean enabled) {
		// Posted to the main handler so the view changes and the countdown start run there even
		// when called from a network callback; setInputsEnabled(false) is the only caller of
		// startCountdown in this class.
		SdkContextUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				phoneEdit.setEnabled(enabled);
				clearPhoneView.setEnabled(enabled);
				if (!enabled) {
					//禁用则发获取验证码请求了，获取成功，启动计时器

					startCountdown();
				}
			}
		});
	}

	protected void startCountdown() {
		// Does nothing while a countdown holds canResend false, so a second disable cannot restart
		// it at 60.
		if (!canResend) {
			return;
		}
		countdown=60;
		getCodeView.setText(getStringByName("x7_re_send") + "(" + countdown+ ")");
		canResend = false;
		startCountdownTimer();
	}

	private void startCountdownTimer() {
		try {
			// Any earlier Timer is cancelled before a new one replaces it, so only one ticks at a
			// time; the first tick comes after 1000 ms and then every 1000 ms.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();// 实例化Timer类
			countdownTask = new ResendTimerTask();// 创建计时任务
			timer.schedule(countdownTask, 1000, 1000);// 间隔1s

		} catch (Exception e) {
			LogUtils.debug("time出错");
			LogUtils.e(LogUtils.getStackTrace(e));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null result are checked; the picked code replaces
		// areaCode for all later requests, and the label shows the name and the code.
		if(requestCode==1000 && data !=null) {
			areaCode = data.getStringExtra("code");
			String countyName = data.getStringExtra("name");
			countryView.setText(countyName + "+ " + areaCode);

		}

	}

	@Override
	protected void onAreaReady() {
		super.onAreaReady();
		try {
			// Uses the same saved keys and defaults as initViews and makes that code current for
			// later requests.
			String code = prefs.getString("area_code", "886");
			countryView.setText(prefs.getString("country_name", getStringByName("x7_tw_1")) + "+ " + code);
			areaCode=code;
		}catch (Exception e){
			LogUtils.e(e.toString());
		}
	}


	@Override
	public void cancelLoginAndExit(){
		super.cancelLoginAndExit();
		// Only code-login mode reports a cancel, and only when a login listener is set: auto-skip
		// is set, the listener is told, and loginInProgress is cleared.
		if("loginForCode".equals(fromType)){
			SMLoginListener loginListener= PlatformManager.getInstance().getLoginListener();
			if (loginListener != null) {
				PlatformManager.getInstance().setLoginAutoSkip(true);
				loginListener.onLoginCancell("用户取消了登录");
				PlatformManager.getInstance().loginInProgress=false;
			}
		}
	}

	@Override
	protected void onActivityFinishing() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止计时器
		if (timer != null) {
			// Stops further ticks so ResendTimerTask does not touch the views after destruction.
			timer.cancel();
		}
	}
}
