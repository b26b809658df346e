/*
 * Handles phone-number login with an SMS code and phone registration. Both the send-code control
 * and the switch-account button go through verifyPhone, which first calls getLoginCodeByPhone.
 * When that succeeds, it either requests an SMS code (no code given) or checks the entered code. A
 * successful send disables the phone field and starts a 60-second countdown driven by a Timer
 * whose ticks run on the UI thread. canSendCode blocks repeat sends while the countdown runs. Once
 * the code is accepted, the "from" extra decides what happens next: "register" opens the password
 * screen, and "loginForCode" performs a code login whose response goes to LoginFlow. The area code
 * comes from prefs, from the country picker result, or from onAreaReady.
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
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ClearTextHelper;
import com.weldania.smsdk.utils.FacebookLoginHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.UrlAndConstanUtils;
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

public class PhoneCodeLoginActivitySDK extends X7BaseAct2SDK {

	private Button switchAccountButton;
	private TextView forgetPasswordView, registerView, loginView, sendCodeView, countryView, versionView, facebookView;
	private EditText phoneInput, codeInput;
	private ImageView clearPhoneView;// 清空手机信息
	/**
	 * The countdown state (task, timer, remaining seconds, send flag) is written by both the UI
	 * thread and the main-handler runnables. The timer thread only schedules the work.
	 */
	private CountdownTask countdownTask;
	private Timer timer;
	private int second;// 倒计时时间
	private boolean canSendCode;// 控制同时多次点击
	/**
	 * Request code passed to the country picker and matched again in onActivityResult.
	 */
	private final int REQUEST_COUNTRY_CODE = 1000;
	private String from;//需要知道是否是直接从登陆界面过来
	/**
	 * Sent with every phone request. It starts from prefs "area_code" with "886" as the fallback,
	 * and is replaced by a picker result or by onAreaReady.
	 */
	private String areaCode;
	/**
	 * Fixed tag passed to both sendPhoneVerifyCode and checkVerifyCode.
	 */
	private String source;
	private View dividerView;
	private String initialPhone;

	@Override
	public String getLayoutName() {
		return "x7_activity_auth_code_login";
	}

	@Override
	public void initData() {
		super.initData();
		from = getIntent().getStringExtra("from");
		source = "sdk_phone_code_login";
		ensureCountryByIp();
		// Starts as true so that the first send tap is accepted.
		canSendCode = true;
	}

	@Override
	public void initViews() {
		super.initViews();
		loginView = (TextView) findViewByName("x7_userLogin");
		registerView = (TextView) findViewByName("x7_registerAccount");
		forgetPasswordView = (TextView) findViewByName("x7_forgetPassword");
		facebookView = (TextView) findViewByName("x7_facebook_login");
		dividerView = findViewByName("ssss1");
		if (!PlatformManager.getInstance().isSaveInterState()) {//关闭国际化。
			facebookView.setVisibility(View.GONE);
			dividerView.setVisibility(View.VISIBLE);
		}
		phoneInput = (EditText) findViewByName("ed_register_phone");// 输入手机号
		codeInput = (EditText) findViewByName("ed_register_code");// 输入验证码

		clearPhoneView = (ImageView) findViewByName("iv_delete_phone");
		// 绑定清空手机号
		ClearTextHelper.bindClearButton(phoneInput, clearPhoneView);

		ImageView clearInputImg = (ImageView) findViewByName("iv_delete_verify");
		switchAccountButton = (Button) findViewByName("btn_switch_account");// 切换账号
		// 绑定清空验证码功能
		ClearTextHelper.bindClearButton(codeInput, clearInputImg);
		sendCodeView = (TextView) findViewByName("tv_register_get_verify_code");
		if (!StrUtilsSDK.isExitEmptyParameter(initialPhone)){
			phoneInput.setText(initialPhone);
		}

		// The country label is built as name + "+ " + code, for example "<name>+ 886" when prefs
		// holds nothing.
		areaCode = prefs.getString("area_code", "886");
		countryView = (TextView) findViewByName("tv_phone_country");
		countryView.setText(prefs.getString("country_name", getStringByName("x7_tw_1"))+ "+ " + areaCode);
		versionView = (TextView) findViewByName("tv_version_name");
		versionView.setText(getStringByName("x7_smsdk_version")+ AppConfig.getInstance().resolveVersionName());
	}

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		switchAccountButton.setOnClickListener(this);
		sendCodeView.setOnClickListener(this);
		countryView.setOnClickListener(this);
		loginView.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		facebookView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Needs both a phone number and a code. Passing the code to verifyPhone makes that route
		// end in loginWithCode rather than sending a new SMS.
		if (v == switchAccountButton) {// 切换账号
			final String phone = phoneInput.getText().toString();
			if (StrUtilsSDK.isExitEmptyParameter(phone)) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this,
						getStringByName("x7_empty_phone_hint"));
				return;
			}
			String code = codeInput.getText().toString();
			if (StrUtilsSDK.isExitEmptyParameter(code)) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this,
						getStringByName("x7_empty_verify_code"));
				return;
			}
			verifyPhone(phone, code);
		} else if (v == sendCodeView) {// 获取验证码
			// canSendCode is false only while a countdown runs, so taps during those 60 seconds
			// are ignored.
			if (!canSendCode) {
				return;
			}
			String phone = phoneInput.getText().toString();
			if (StrUtilsSDK.isExitEmptyParameter(phone)) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this,
						getStringByName("x7_right_phone_hint"));
				return;
			}
			// An SMS code is only requested when the screen was opened with from = "loginForCode".
			// For any other "from" value, the tap does nothing after the phone check.
			if("loginForCode".equals(from)) {
				verifyPhone(phone, null);
			}
		} else if (v == countryView) { // 区号国家选择界面
			ActivityLauncher.getInstance().startCountryCodeActivity(PhoneCodeLoginActivitySDK.this, REQUEST_COUNTRY_CODE, null);
		} else if (v == loginView) {
			ActivityLauncher.getInstance().startLoginActivity(PhoneCodeLoginActivitySDK.this);
		} else if (v == registerView) {
			ActivityLauncher.getInstance().startPhoneRegisterPrefilled(PhoneCodeLoginActivitySDK.this, "register", null);
		} else if (v == forgetPasswordView) {
			ActivityLauncher.getInstance().startForgetPasswordActivity(PhoneCodeLoginActivitySDK.this);
		} else if (v == facebookView) {
			FacebookLoginHelper.getInstance().loginWithFacebook(PhoneCodeLoginActivitySDK.this);
		}
	}

	// 先请求手机号，再发送验证码或校验验证码
	private void verifyPhone(final String phone, final String code) {
		// The body of this response is not read. Any success callback continues, and the only
		// choice made here is whether a code was supplied.
		SdkApiRequests.getInstance().getLoginCodeByPhone(this, areaCode, phone, new HttpRequestHelper(), new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, final String result) {

				// The send-code path passes null here, so it always takes this branch.
				if (StrUtilsSDK.isExitEmptyParameter(code)) {// 验证码为空时，发送验证码
					sendVerifyCode(phone);
				} else {// 验证码验证是否正确
					loginWithCode(phone, code);
				}
			}
		});
	}


	// 发送验证码
	private void sendVerifyCode(final String phone) {
		SdkApiRequests.getInstance().sendPhoneVerifyCode(this, areaCode, phone, new HttpRequestHelper(), source, new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this,getStringByName("x7_get_verify_code_fail_hint"));
				// A failed send re-enables the inputs. Passing true never starts a countdown, so
				// sending is allowed again at once.
				canSendCode = true;
				setInputsEnabled(true);
			}

			@Override
			public void onSuccess(Call call, String result) {
				// Set before parsing, so it is true on every outcome, including a JSON parse
				// error.
				canSendCode = true;
				try {
					JSONObject jo = new JSONObject(result);
					LogUtils.info("获取验证码:" + jo.toString());
					int errorno = jo.optInt("errorno");
					if (errorno == 0) {
						// canSendCode was set true just above, so the guard in startCountdown passes
						// and the countdown starts.
						setInputsEnabled(false);
						ToastUtils.show(PhoneCodeLoginActivitySDK.this,
								getStringByName("x7_get_verify_code_succeed"));
					} else {
						// On a server error the inputs stay enabled. The error toast appears only
						// when handleErrorResponse, given this phone, returns true.
						setInputsEnabled(true);
						if(new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).handleErrorResponse(jo,phone)) {
							ToastUtils.show(PhoneCodeLoginActivitySDK.this, jo.getString("errormsg"));
						}
					}
				} catch (JSONException e) {
					LogUtils.error(LogUtils.getStackTraceString(e));
				}
			}
		});
	}

	/**
     * @param enable 设置输入框和清空输入框按钮是否可用，倒计时完成才可用
     */
    private void setInputsEnabled(final boolean enable) {
		// Posting to the main handler keeps the view changes and the countdown start on the main
		// thread, whichever thread calls this method.
		SdkContextUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				phoneInput.setEnabled(enable);
				clearPhoneView.setEnabled(enable);
				if (!enable) { // 开始倒计时
					startCountdown();
				}
			}
		});
	}

	// 开始倒计时
    protected void startCountdown() {
        // Returns without restarting when a countdown is already running.
        if (!canSendCode) {
            return;
        }
		// Label starts at "(60)" and drops by one per tick.
		second = 60;
		sendCodeView.setText(getStringByName("x7_re_send") + "(" + second + ")");
		// Cleared here and set true again only when the countdown ends or a send attempt finishes.
		canSendCode = false;
		startCountdownTimer();
	}

	// 启动倒计时定时器
	private void startCountdownTimer() {
		try {
			countdownTask = new CountdownTask();
			timer = new Timer();
			// The first tick runs after 1000 ms and then every 1000 ms, so the 60th tick, at about
			// 60 s, brings second to 0 and ends the countdown. Each call creates a new Timer, and
			// the field keeps only the latest one.
			timer.schedule(countdownTask, 1000, 1000);// 定时器
		} catch (Exception e1) {
			LogUtils.debug("time出错");
			LogUtils.error(LogUtils.getStackTraceString(e1));
		}
	}

	// 验证码登陆
	private void loginWithCode(final String phone, final String code) {
		// 调用验证手机验证码的接口
		SdkApiRequests.getInstance().checkVerifyCode(this, areaCode, phone, code, new HttpRequestHelper(), source, new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// Any exception here, including a missing "errorno", falls into the catch and
					// shows the network-error toast.
					int errno = jo.getInt("errorno");
					if (errno == 0) {
						// 调用下一个逻辑方法 注册或者获取登录信息
						continueAfterVerify(phone, code);
					} else {
						if(new ResponseErrorHandler(PlatformManager.getInstance().getCurrentActivity()).handleErrorResponse(jo,phone)) {
							ToastUtils.show(PhoneCodeLoginActivitySDK.this, jo.getString("errormsg"));
						}
					}
				} catch (Exception e) {
					ToastUtils.show(PhoneCodeLoginActivitySDK.this, "网络异常，请重试");
				}
			}
		});
	}

	private void continueAfterVerify(final String phone, final String code) {
		// Runs on the UI thread because one branch starts an activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if("register".equals(from)) {
					// The phone is passed together with its area code as "area-phone", for example
					// "886-5551234", along with the already verified code. If "from" is neither
					// "register" nor "loginForCode", nothing happens after verification.
					ActivityLauncher.getInstance().startPhonePasswordActivity(PhoneCodeLoginActivitySDK.this,
							areaCode + "-" + phone, code);
				} else if("loginForCode".equals(from)) {
					loginWithVerifyCode(phone, code);
				}
			}
		});
	}

	private void loginWithVerifyCode(String phone, String code) {
		SdkApiRequests.getInstance().mobileCodeLogin(this, areaCode, phone, code, new HttpRequestHelper(), new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				ToastUtils.show(PhoneCodeLoginActivitySDK.this, "网络异常，请重试");
			}

			@Override
			public void onSuccess(Call call, String result) {
				// 统一处理登录响应
				LoginFlow dialog = new LoginFlow(PhoneCodeLoginActivitySDK.this);
				// Empty username and password are passed because this login is by SMS code.
				dialog.handleLoginResponse(result, "", "");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Updates the area code used by later requests and the label, but does not write it to
		// prefs.
		if (requestCode == REQUEST_COUNTRY_CODE && data != null) { // 返回选择的区号
			areaCode = data.getStringExtra("code");// 区号
			String countryChineseName = data.getStringExtra("name");
			countryView.setText(countryChineseName + "+ " + areaCode);
		} else if (requestCode == 24 && resultCode == 25) { // facebook登录
			// The extra's value is handed unchanged to FacebookLoginHelper to fetch the profile.
			String faceBookInfo = data.getStringExtra("faccebookData");
			FacebookLoginHelper.getInstance().fetchFacebookProfile(PhoneCodeLoginActivitySDK.this, faceBookInfo);
		} else if (requestCode == UrlAndConstanUtils.rCSL()) { // 实名认证返回
			// A fresh LoginFlow sends the login broadcast when the request code matches rCSL().
			new LoginFlow(PhoneCodeLoginActivitySDK.this).sendLoginBroadcast();
		}
	}

	@Override
	protected void onAreaReady() {
		// Re-reads area and country from prefs, which replaces any area chosen earlier in the
		// picker.
		super.onAreaReady();
		try {
			String area  = prefs.getString("area_code","886");
			String name = prefs.getString("country_name",getStringByName("x7_tw_1"));
			countryView.setText(name+ "+ "+area);
			areaCode = area;
		} catch (Exception e) {
			LogUtils.error(e.toString());
		}
	}

	@Override
	public void cancelLoginAndExit() {
		super.cancelLoginAndExit();
		// Only for the code-login flow, and only when a login listener is registered: it sets
		// auto-skip, reports the cancel to the listener, and clears loginInProgress.
		if("loginForCode".equals(from)){//当是从登陆获取数据时候。
			//同样是登陆中，手动返回
			SMLoginListener smLoginListener = PlatformManager.getInstance().getLoginListener();
			if(smLoginListener!=null){
				PlatformManager.getInstance().setLoginAutoSkip(true);
				smLoginListener.onLoginCancell("用户取消了登录");
				PlatformManager.getInstance().loginInProgress = false;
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
			timer.cancel();
		}
	}

	// 倒计时Task
	class CountdownTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Decrements on the UI thread. When second reaches 0, the "(0)" label is
					// replaced in the same run by the plain re-send text, the inputs are
					// re-enabled, and both timer and task are cancelled.
					second--;
					sendCodeView.setText(getStringByName("x7_re_send")+ "(" + second + ")");
					if (second < 1) {
						phoneInput.setEnabled(true);
						clearPhoneView.setEnabled(true);
						sendCodeView.setText(getStringByName("x7_re_send"));
						timer.cancel();
						countdownTask.cancel();
						canSendCode = true;
					}
				}
			});

		}
	}



}
