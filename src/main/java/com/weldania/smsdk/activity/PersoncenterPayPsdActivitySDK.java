/*
 * Sets a new pay password that the user enters twice, then queues a SetPayPsdCallback on
 * TaskManager that is given this activity. initView binds the two inputs, their delete icons and
 * the save button. initListener then attaches a SavePayPsdClickListener holding this activity to
 * that button, so it must run after initView. submitPayPsd trims and validates the inputs and
 * keeps them in fields before calling requestSetPayPsd.
 */
package com.weldania.smsdk.activity;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.myview.MyTitle;
import com.weldania.smsdk.utils.EditTextUtil;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

public class PersoncenterPayPsdActivitySDK extends BaseActivitySDK {

	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private Button saveButton;

	/**
	 * Stored as fields so the trimmed values stay on the activity after submitPayPsd returns.
	 */
	String password;
	String confirmPassword;

	@Override
	public final void initView() {
		setContentView(MResource.getIdByName(getApplication(), "layout",
				"activity_paypsd_sdk"));

		MyTitle mMyTitle = new MyTitle(this);
		// The title is fixed here, unlike the modify screen, which picks it from an intent extra.
		mMyTitle.getCenter_title().setText("设置支付密码");
		UIUtilsSDK.addActivity(this);

		passwordEdit = (EditText) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"setpaypassword_et_password"));

		confirmPasswordEdit = (EditText) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"setpaypassword_et_confirmpassword"));

		saveButton = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "setpaypassword_btn_save"));

		// 删除button
		ImageView iv_delete_password = (ImageView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"setpaypassword_iv_deletepassword"));

		ImageView iv_delete_confirm = (ImageView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"setpaypassword_iv_deleteconfirmpassword"));

		EditTextUtil.EditClear(passwordEdit, iv_delete_password);
		EditTextUtil.EditClear(confirmPasswordEdit, iv_delete_confirm);

	}

	@Override
	public final void initListener() {
		saveButton.setOnClickListener(new SavePayPsdClickListener(this));
	}
	
	protected final void submitPayPsd() {
		password = passwordEdit.getText().toString().trim();
		confirmPassword = confirmPasswordEdit.getText().toString().trim();

		// Checks run in order: empty, then length, then match; the first failure shows a toast and
		// returns without sending a request.
		if (StrUtilsSDK.IsKong(password, confirmPassword)) {
			ToastUtils
					.show(PersoncenterPayPsdActivitySDK.this, "密码或者确认密码为空！");
			return;
		}
		// Only the first input is length-checked, and the match check covers the second; for
		// example, "abc1234" entered twice passes both.
		if ((password.length() < 6) || (password.length() > 16)) {
			ToastUtils.show(PersoncenterPayPsdActivitySDK.this, "密码长度不符合要求！");
			return;
		} else {
			if (!password.equals(confirmPassword)) {
				ToastUtils.show(PersoncenterPayPsdActivitySDK.this, "两次密码不一致！");
				return;
			}
		}
		// 1.发送网络请求

		requestSetPayPsd();
	}

	private void requestSetPayPsd() {
		// Each submit builds a new OkHttpUtils and hands it to the task with this activity.
		OkHttpUtils okHttpUtils = new OkHttpUtils();
		TaskManager.getInstance().execute(new SetPayPsdCallback(this, okHttpUtils));
	}
	
	
}
