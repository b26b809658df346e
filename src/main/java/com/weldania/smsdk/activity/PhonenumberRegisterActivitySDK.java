/*
 * Runs one SMS-code verification screen for several flows, chosen by the intent's "from" extra:
 * password recovery, phone registration, binding or unbinding a phone, and changing the login or
 * payment password. initView reads that extra once, adapts the title, buttons and prefilled
 * number, and stores the flow in fromAction and actionType. requestSmsCode validates the number
 * and queues a SendCodeCallback on TaskManager, and startCountdown locks the get-code button for
 * 60 seconds using a Timer. checkPhoneCode queues the code check, and onCodeVerified then binds,
 * asks before unbinding, or forwards the phone and code to ResetLoginpsdActivitySDK. The flags
 * canSendCode and requestIdle are shared with the helper listener and callback classes, which
 * receive this activity.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.storage.AccountStore;
import com.weldania.smsdk.utils.AppUtils;
import com.weldania.smsdk.utils.EditTextUtil;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

import java.util.Timer;
import java.util.TimerTask;

public class PhonenumberRegisterActivitySDK extends BaseActivitySDK implements OnClickListener {
	private TextView usernameRegisterText;
	EditText codeEdit;
	/**
	 * True while no countdown runs; startCountdown does nothing while it is false, and
	 * requestSmsCode sets it back to true when it rejects a number.
	 */
	boolean canSendCode = true;
	EditText phoneEdit;
	TimerTask countdownTask;
	/**
	 * Seconds left on the get-code button; startCountdown sets it to 60.
	 */
	int countdownSeconds;
	private Button nextButton;
	Button getCodeButton;
	Timer countdownTimer;
	private Button qqButton, telephoneButton;
	/**
	 * fromAction picks the flow and actionType is set with it in initView, for example "findpsd"
	 * gives "active_findpass"; phoneNumber is read from the phone field in initView and again in
	 * requestSmsCode.
	 */
	String fromAction, actionType, phoneNumber;
	/**
	 * Set only in the login- and payment-password flows from the "bindphone" extra, and forwarded
	 * by onCodeVerified instead of phoneNumber.
	 */
	private String bindPhone;
	private TextView agreementText;
	/**
	 * Set back to true when bindPhoneRequest or unbindPhoneRequest rejects its input, so another
	 * attempt can run.
	 */
	boolean requestIdle = true;
	/**
	 * Registered on the context from UIUtilsSDK.getContext() rather than on the activity, so
	 * onDestroy must unregister it from that same context.
	 */
	private RegisterSuccessReceiver registerSuccessReceiver;

	@Override
	public final void initView() {
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "activity_register_phonenumber_sdk"));
		MyTitle myTitle = new MyTitle(this);
		UIUtilsSDK.addActivity(PhonenumberRegisterActivitySDK.this);
		usernameRegisterText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_usernameregister"));
		nextButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_btn_next"));
		agreementText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_userxieyi"));
		phoneEdit = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_et_telephonenumber"));
		codeEdit = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_et_code"));
		getCodeButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_btn_getcode"));
		findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_iv_deleteuser"));
		ImageView deleteCode = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_iv_deletecode"));
		EditTextUtil.EditClear(codeEdit, deleteCode);
		qqButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "fragment_helpcenter_btn_qq"));
		telephoneButton = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "fragment_helpcenter_btn_telephone"));
		final RelativeLayout qc_lay = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "register_phonenumber_joinQandCon"));
		Intent intent = getIntent();
		if (intent != null) {
			fromAction = intent.getStringExtra("from");
			if ("findpsd".equals(fromAction)) {//手机找回密码
				myTitle.getCenter_title().setText("找回登录密码");
				qc_lay.setVisibility(View.VISIBLE);
				actionType = "active_findpass";
			} else if ("phoneRegister".equals(fromAction)) {//输入手机号注册
				myTitle.getCenter_title().setText("手机快速注册");
				actionType = "phone_reg";
				usernameRegisterText.setVisibility(View.VISIBLE);
				agreementText.setVisibility(View.VISIBLE);
				agreementText.setText(Html.fromHtml("<font color='#66333333'>注册即同意</font>《示例服务协议》"));
			} else if ("personCenter_phone".equals(fromAction)) {//个人中心手机绑定
				myTitle.getCenter_title().setText("手机号绑定");
				actionType = "active_phonebind";
				nextButton.setText("确定绑定");
				usernameRegisterText.setVisibility(View.VISIBLE);
				usernameRegisterText.setText("绑定后，可通过手机号登录及找回密码");
				usernameRegisterText.setEnabled(false);
			} else if ("modifyloginpsd".equals(fromAction)) {//修改登录密码
				myTitle.getCenter_title().setText("修改登录密码");
				actionType = "active_findpass2";
				bindPhone = intent.getStringExtra("bindphone");
				phoneEdit.setText(bindPhone);
				phoneEdit.setEnabled(false);
			} else if ("modifypaypsd".equals(fromAction)) {//修改支付密码
				myTitle.getCenter_title().setText("修改支付密码");
				actionType = "active_findpaypwd";
				bindPhone = intent.getStringExtra("bindphone");
				phoneEdit.setText(bindPhone);
				phoneEdit.setEnabled(false);
			} else if ("unbindphone".equals(fromAction)) {//个人中心手机号解除绑定
				// The number is prefilled only when the extra is non-empty, but the field is
				// locked in this flow either way.
				String phone = intent.getStringExtra("unbindphone_number");
				if (!StrUtilsSDK.IsKong(phone)) {
					phoneEdit.setText(phone);
				}
				myTitle.getCenter_title().setText("手机号解除绑定");
				actionType = "active_remove_bind";
				nextButton.setText("确定解除绑定");
				usernameRegisterText.setVisibility(View.VISIBLE);
				usernameRegisterText.setClickable(false);
				usernameRegisterText.setEnabled(false);
				usernameRegisterText.setText("解除绑定后，不可以再通过手机号登录及找回密码");
				phoneEdit.setEnabled(false);
			}
			// Read after any prefill, so in the locked-number flows phoneNumber already holds that
			// number; in the other flows it is empty until requestSmsCode reads the field again.
			phoneNumber = phoneEdit.getText().toString().trim();
			if (registerSuccessReceiver == null)
				registerSuccessReceiver = new RegisterSuccessReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("regis_loginSuccess");
			UIUtilsSDK.getContext().registerReceiver(registerSuccessReceiver, filter);
		} else {
			// Without an intent no flow can be chosen, so the screen closes.
			closeActivity(PhonenumberRegisterActivitySDK.this);
		}
	}

	@Override
	public final void setListeners() {
		// The QQ and telephone buttons are handled by this activity's onClick; every other control
		// gets its own listener class built with this activity.
		usernameRegisterText.setOnClickListener(new UsernameRegisterClickListener(this));
		nextButton.setOnClickListener(new NextClickListener(this));
		getCodeButton.setOnClickListener(new GetCodeClickListener(this));
		qqButton.setOnClickListener(this);
		telephoneButton.setOnClickListener(this);
		agreementText.setOnClickListener(new AgreementClickListener(this));
	}

	/**
	 * check phone verify code
	 */
	protected final void checkPhoneCode(final String code, final String phone) {
		// A new OkHttpUtils is made per check and the work is handed to TaskManager rather than
		// run here.
		final OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new CheckPhoneCodeCallback(this, okHttpUtils, code, phone));
	}

	/**
	 * 验证码验证成功
	 *
	 * @param code  验证码
	 * @param phone 手机号码
	 */
	protected final void onCodeVerified(final String code, final String phone) {
		// Binding and unbinding finish on this screen; every other flow goes on to
		// ResetLoginpsdActivitySDK.
		if ("personCenter_phone".equals(fromAction)) {
			bindPhoneRequest(code, phone);
		} else if ("unbindphone".equals(fromAction)) {
			showUnbindDialog(code, phone);
		} else {
			Intent intent = new Intent(PhonenumberRegisterActivitySDK.this, ResetLoginpsdActivitySDK.class);
			if ("findpsd".equals(fromAction)) {
				intent.putExtra("from", "findpsd");
				intent.putExtra("phonenum", phoneNumber);
				intent.putExtra("mobilecode", code);
			} else if ("phoneRegister".equals(fromAction)) {  //输入手机号注册调转到注册
				intent.putExtra("from", "phoneRegister");
				intent.putExtra("phonenum", phoneNumber);
				intent.putExtra("mobilecode", code);
			} else if ("modifypaypsd".equals(fromAction)) {
				// The payment flow sends "modifypay" and the login flow "modifylogin", not the
				// incoming "from" value, and both send bindPhone rather than the typed number.
				intent.putExtra("from", "modifypay");
				intent.putExtra("phonenum", bindPhone);
				intent.putExtra("mobilecode", code);
			} else if ("modifyloginpsd".equals(fromAction)) {
				intent.putExtra("from", "modifylogin");
				intent.putExtra("phonenum", bindPhone);
				intent.putExtra("mobilecode", code);
			}
			PhonenumberRegisterActivitySDK.this.startActivity(intent);
			// Closed after starting the next screen, so going back does not return to the code
			// entry.
			closeActivity(PhonenumberRegisterActivitySDK.this);
		}
	}

	private void showUnbindDialog(final String code, final String phone) {
		// The dialog shows the session username in red, because after unbinding only the username
		// can be used to log in.
		final TransitionDialogSDK dialog = new TransitionDialogSDK(this, MResource.getIdByName(PhonenumberRegisterActivitySDK.this, "style", "WhiteDialog"));
		String username = SessionManager.getInstance().member_data.username;
		String text = "请记住用户名：" + username;
		dialog.getTitile().setText(text);
		dialog.getMessage().setText("解绑后将只能通过用户名登录");
		dialog.getTitile().setTextColor(Color.parseColor("#FF0000"));
		dialog.getCancel().setText("取消");
		dialog.getEnsure().setText("解绑");
		// Not cancelable, so the dialog closes only through its cancel or unbind button; both
		// listeners are attached right after show().
		dialog.setCancelable(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
		dialog.cancel.setOnClickListener(new DialogCancelListener(this, dialog));
		dialog.ensure.setOnClickListener(new UnbindConfirmListener(this, dialog, code, phone));
	}

	/**
	 * request sms code
	 */
	protected final void requestSmsCode() {
		phoneNumber = phoneEdit.getText().toString().trim();
		// Anything empty or not exactly 11 characters is rejected, e.g. a 10-digit "1380013800";
		// the button is re-enabled and canSendCode restored so the user can try again.
		if (StrUtilsSDK.IsKong(phoneNumber) || phoneNumber.length() != 11) {
			canSendCode = true;
			setGetCodeEnabled(true);
			ToastUtils.show(PhonenumberRegisterActivitySDK.this, "亲，该手机号码无效哦");
			return;
		}
		final OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new SendCodeCallback(this, okHttpUtils, phoneNumber));
	}

	private void setGetCodeEnabled(final boolean b) {
		// Posted to the main-thread handler so the button can be updated safely when this is
		// called from a background task.
		UIUtilsSDK.getMainThreadHandler().post(new CodeButtonUpdateRunnable(this, b));
	}

	protected final void startCountdown() {
		// Returns early while a countdown is running, so repeated calls cannot start a second
		// timer.
		if (!canSendCode) return;
		countdownSeconds = 60;
		getCodeButton.setText("重新发送(" + countdownSeconds + ")");
		getCodeButton.setBackgroundColor(Color.parseColor("#cccccc"));
		canSendCode = false;
		startTimer();
	}

	private void startTimer() {
		try {
			countdownTimer = new Timer();
			countdownTask = new CountdownTask(this);
			// The first tick comes after one second, then one every second, so the label counts
			// down from "重新发送(60)".
			countdownTimer.schedule(countdownTask, 1000, 1000);
		} catch (Exception e) {
			// Any failure while scheduling is only logged; the button then stays grey with
			// canSendCode false.
			LogUtils.d("time出错");
			e.printStackTrace();
		}
	}

	/**
	 * 个人中心的手机号绑定的请求
	 *
	 * @param code  手机验证码
	 * @param phone 绑定手机号
	 */
	private void bindPhoneRequest(final String code, final String phone) {
		String mid = SessionManager.getInstance().member_data.mid;
		// Requires a member id, phone and code, and a phone of exactly 11 characters; on failure
		// requestIdle is set back to true and nothing is sent.
		if (StrUtilsSDK.IsKong(mid, phone, code) || phone.length() != 11) {
			requestIdle = true;
			ToastUtils.show(PhonenumberRegisterActivitySDK.this, "亲，手机号码无效，请再次输入！");
			return;
		}
		final OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new BindPhoneCallback(this, okHttpUtils, mid, code, phone));
	}

	private void unbindPhoneRequest(final String code, final String phone) {
		final String mid = SessionManager.getInstance().member_data.mid;
		// Same checks as bindPhoneRequest, done before any network work.
		if (StrUtilsSDK.IsKong(mid, phone, code) || phone.length() != 11) {
			requestIdle = true;
			ToastUtils.show(PhonenumberRegisterActivitySDK.this, "亲，手机号码无效，请再次输入！");
			return;
		}
		final OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new UnbindPhoneCallback(this, okHttpUtils, mid, code, phone));
	}

	/**
	 * 将该帐号已保存的密码转存到当前用户名下
	 */
	protected final void saveLoginAccount(String username) {
		// Accounts are stored under the Base64 text of the username's bytes using Base64.DEFAULT,
		// which ends with a newline, so the same encoding must be used here to find the saved
		// entry.
		if (StrUtilsSDK.IsKong(username)) {
			return;
		}
		AccountStore utils = new AccountStore(this);
		String before11 = new String(Base64.encodeToString(username.getBytes(), android.util.Base64.DEFAULT));
		String password = utils.getPassword(before11);
		// If no password is stored under the old name, nothing changes; if one is, it is removed,
		// and it is saved again only when the session has a non-empty username.
		if (!StrUtilsSDK.IsKong(password)) {
			utils.removeAccount(before11);
			String after11 = SessionManager.getInstance().member_data.username;
			if (!StrUtilsSDK.IsKong(after11)) {
				// 把新的帐号和密码放进去
				utils.saveAccount(new String(Base64.encodeToString(after11.getBytes(), android.util.Base64.DEFAULT)), password);
			}
		}
	}

	/**
	 * 发起手Q客户端申请加群
	 *
	 * @param key 由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 */
	private boolean openQQChat(String key) {
		Intent intent = new Intent();
		// The key is appended to an already URL-encoded web address, so it must itself be safe to
		// place in that query.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// startActivity throws when no installed app handles this URI, so the method returns false
		// instead of crashing.
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	public void onClick(View v) {
		if (v == telephoneButton) {
			String contact_customer_url = PlatformManager.getInstance().getContact_customer_url();
			if (!StrUtilsSDK.IsKong(contact_customer_url)) {
				// A URL that already has "?" gets "&mid=0" appended, and one without gets
				// "?mid=0".
				String mid = "0";
				if (contact_customer_url.contains("?")) {
					contact_customer_url += "&mid=" + mid;
				} else if (!contact_customer_url.contains("?")) {
					contact_customer_url += "?mid=" + mid;
				}
				openUrl(contact_customer_url);
			}
		} else if (v == qqButton) {
			boolean isInstalled = AppUtils.isInstalled("com.tencent.mobileqq");
			boolean isInstalledHD = AppUtils.isInstalled("com.tencent.minihd.qq");
			boolean isInstalledLite = AppUtils.isInstalled("com.tencent.qqlite");
			boolean isInstalledWeGame = AppUtils.isInstalled("com.tencent.mobileqqi");

			// Any one of the four QQ package names being installed is enough to try opening the
			// group chat.
			if (isInstalled || isInstalledHD || isInstalledLite || isInstalledWeGame) {
				openQQChat(PlatformManager.getInstance().getQQKey());
			} else {
				ToastUtils.show(this, "亲，请先安装QQ客户端哦");
			}
		}
	}

	private boolean openUrl(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(url));
		// If no app can open the URL, startActivity throws and false is returned.
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void registerLoginReceiver() {
		// Creates the receiver only if missing and registers it the same way initView does.
		if (registerSuccessReceiver == null) {
			registerSuccessReceiver = new RegisterSuccessReceiver(this);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("regis_loginSuccess");
		UIUtilsSDK.getContext().registerReceiver(registerSuccessReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Set to null after unregistering so the receiver is never unregistered twice.
		if (registerSuccessReceiver != null) {
			UIUtilsSDK.getContext().unregisterReceiver(registerSuccessReceiver);
			registerSuccessReceiver = null;
		}
		if (countdownTimer != null) {
			// Cancelling stops the countdown ticks so they do not keep running after the activity
			// is destroyed.
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}
}
