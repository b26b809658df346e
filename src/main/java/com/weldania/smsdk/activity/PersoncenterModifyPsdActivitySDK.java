/*
 * Lets a user change either a pay password or a login password; the "comefrom" intent extra read
 * in initView picks the title and the action taken on save. initView binds the inputs and buttons,
 * and initListener then routes the three buttons to onClick, so initView must run first. On save,
 * onClick validates the three inputs and queues a network task on TaskManager that is given this
 * activity. The forget button hands off to PhonenumberRegisterActivitySDK when the session shows a
 * bound phone. The clear button opens a reusable PsdDialogSDK, which onDestroy dismisses and
 * drops.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.myview.PsdDialogSDK;
import com.weldania.smsdk.utils.EditTextUtil;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class PersoncenterModifyPsdActivitySDK extends BaseActivitySDK implements
		View.OnClickListener {

	private Button saveButton;
	private Button forgetButton;
	private Button clearPayButton;

	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;

	/**
	 * Only "personcenter_pay" and "personcenter_loginpsd" are acted on; any other value, including
	 * null, lets save run its checks but send no request.
	 */
	private String comeFrom;
	/**
	 * Kept as fields rather than locals so the trimmed old and new passwords stay on the activity
	 * after onClick returns.
	 */
	String password;
	String newPassword;
	/**
	 * Created on the first clear request, reused afterwards and set to null in onDestroy.
	 */
	PsdDialogSDK psdDialog;

	@Override
	public final void initView() {
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"activity_modify_loginpsd_sdk"));

		MyTitle mMyTitle = new MyTitle(this);

		UIUtilsSDK.addActivity(this);

		saveButton = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"revamploginpassword_btn_save"));

		forgetButton = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"revamploginpassword_btn_forget"));

		clearPayButton = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"revamploginpassword_btn_clearpassword"));

		oldPasswordEdit = (EditText) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_et_password"));

		newPasswordEdit = (EditText) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_et_newpassword"));

		confirmPasswordEdit = (EditText) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_et_confirmpassword"));

		// 删除button
		ImageView iv_delete_oldpsd = (ImageView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_iv_deletepassword"));

		ImageView iv_delete_newpsd = (ImageView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_iv_deletenewpassword"));

		ImageView iv_delete_confirmpsd = (ImageView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"revamploginpassword_iv_deleteconfirmpassword"));

		// Pairs each input with its delete icon through EditTextUtil.EditClear.
		EditTextUtil.EditClear(oldPasswordEdit, iv_delete_oldpsd);
		EditTextUtil.EditClear(newPasswordEdit, iv_delete_newpsd);
		EditTextUtil.EditClear(confirmPasswordEdit, iv_delete_confirmpsd);

		Intent intent = getIntent();
		// With a null intent or no extra, comeFrom stays null and neither title branch runs.
		if (intent != null) {
			comeFrom = intent.getStringExtra("comefrom");

			if ("personcenter_pay".equals(comeFrom)) {

				mMyTitle.getCenter_title().setText("修改支付密码");
				// 0 is View.VISIBLE, and only the pay-password path sets the clear button visible
				// here.
				clearPayButton.setVisibility(0);

			} else if ("personcenter_loginpsd".equals(comeFrom)) {

				mMyTitle.getCenter_title().setText("重置登录密码");
			}
		}

	}

	@Override
	public final void initListener() {
		// These buttons are found in initView, so calling this first would throw
		// NullPointerException.
		saveButton.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		clearPayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			// Trimmed before checking, so "  abc123  " counts as six characters.
			password = oldPasswordEdit.getText()
					.toString().trim();
			 newPassword = newPasswordEdit
					.getText().toString().trim();
			String confirmPsd = confirmPasswordEdit
					.getText().toString().trim();

			// Checks run in order: empty, then length, then match; the first failure shows a toast
			// and returns without sending a request.
			if (StrUtilsSDK.IsKong(password, newPassword, confirmPsd)) {
				ToastUtils.show(PersoncenterModifyPsdActivitySDK.this,
						"密码不能为空");
				return;
			}
			// Each input must be 6 to 16 characters, including the old password.
			if (isPsdLengthInvalid(password) || isPsdLengthInvalid(newPassword)
					|| isPsdLengthInvalid(confirmPsd)) {
				ToastUtils.show(PersoncenterModifyPsdActivitySDK.this,
						"密码长度不符合要求");
				return;
			}

			if (!newPassword.equals(confirmPsd)) {

				ToastUtils.show(PersoncenterModifyPsdActivitySDK.this,
						"新密码和确认密码不一致");
				return;

			} else {
				// The same comeFrom value that set the title picks the pay or login task here.
				if ("personcenter_pay".equals(comeFrom)) {
					changePayPsd();
				} else if ("personcenter_loginpsd".equals(comeFrom)) {
					changeLoginPsd();
				}
			}

		} else if (v == forgetButton) {
			// Putting the constant first gives false, not an exception, when is_phone is null.
			if ("1".equals(SessionManager.getInstance().member_data.is_phone)) {
				Intent intent = new Intent(this,
						PhonenumberRegisterActivitySDK.class);

				// The "from" extra names the flow that started; other comeFrom values add no
				// "from" extra.
				if ("personcenter_pay".equals(comeFrom)) {
					intent.putExtra("from", "modifypaypsd");
				} else if ("personcenter_loginpsd".equals(comeFrom)) {
					intent.putExtra("from", "modifyloginpsd");
				}

				intent.putExtra("bindphone",
						SessionManager.getInstance().member_data.phone);
				startActivity(intent);
				// This screen closes after handing off, so returning from the phone flow does not
				// come back to it.
				closeActivity(PersoncenterModifyPsdActivitySDK.this);
			} else {
				ToastUtils.show(PersoncenterModifyPsdActivitySDK.this,
						"只有绑定了手机才可以进行此操作");
			}
		} else if (v == clearPayButton) {
			showClearPayDialog();
		}
	}

	private void showClearPayDialog() {
		// Built once with the "WhiteDialog" style and reused on later clicks.
		if (psdDialog == null) {
			psdDialog = new PsdDialogSDK(PersoncenterModifyPsdActivitySDK.this,
					MResource.getIdByName(UIUtilsSDK.getContext(), "style",
							"WhiteDialog"));
		}
		// Texts are set again on every call, including when the dialog is reused.
		psdDialog.getTitile().setText("清除支付密码");
		psdDialog.getCancel().setText("取消");
		psdDialog.getEnsure().setText("确认");
		psdDialog.getMessage().setHint("请输入当前支付密码");
		psdDialog.getMessage().setTextSize(16);
		// Back presses and outside taps don't dismiss it.
		psdDialog.setCancelable(false);
		if (psdDialog != null && !psdDialog.isShowing()) {
			psdDialog.show();
		}

		// New listeners holding this activity are set on every call and replace the ones from
		// earlier shows.
		psdDialog.cancel.setOnClickListener(new CancelClickListener(this));
		psdDialog.ensure.setOnClickListener(new EnsureClickListener(this));
	}

	/**
	 * The caller passes both passwords, which go into PsdModifyCallback with a new OkHttpUtils.
	 */
	protected final void modifyPsd(String password, String newPassword) {
		OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(
				new PsdModifyCallback(this, okHttpUtils, newPassword, password));
	}

	private void changePayPsd() {
		OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new PayPsdModifyCallback(this, okHttpUtils));
	}

	private void changeLoginPsd() {
		OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new LoginPsdModifyCallback(this, okHttpUtils));
	}

	/**
	 * Bounds are inclusive: lengths 6 and 16 pass, while 5 and 17 fail and the length is logged.
	 */
	private static boolean isPsdLengthInvalid(String psd) {
		if ((psd.length() < 6) || (psd.length() > 16)) {
			LogUtils.d("密码长度：" + psd.length());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Does nothing when the dialog was never created or is already hidden.
	 */
	protected final void dismissDialog() {
		if (psdDialog != null && psdDialog.isShowing()) {
			psdDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses before super.onDestroy so a showing dialog is not left on a finished activity,
		// then drops the reference.
		dismissDialog();
		psdDialog = null;
		super.onDestroy();
	}

}
