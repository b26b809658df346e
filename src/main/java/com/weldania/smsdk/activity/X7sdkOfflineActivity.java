/*
 * Shows an offline notice whose title, message and type come from the starting intent.
 * initContentView fills the views and keeps the type, and onInitViews wires the buttons, relying
 * on those views having already been found. Type "1" lets the confirm button exit the app and
 * blocks the back key. Type "2" lets confirm, a tap on the top area or back close the page, and
 * missing or empty extras close it at once.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

public class X7sdkOfflineActivity extends BaseActivitySDK {

	private TextView titleView;
	private TextView messageView;
	private Button ensureButton;
	private RelativeLayout topLayout;
	/**
	 * Stays null unless all three extras are non-empty; while it is null, no button or key reacts
	 * to a type.
	 */
	private String messageType;

	@Override
	public void initContentView() {
		setContentView(MResource.getIdByName(getApplicationContext(), "layout",
				"x7_sdk_dialog_offline_rl"));

		SdkContextUtils.pushActivity(this);

		titleView = (TextView) findViewById(MResource.getIdByName(
				getApplicationContext(), "id", "x7sdk_dialog_offline_title_tv"));
		messageView = (TextView) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"x7sdk_dialog_offline_message_tv"));
		ensureButton = (Button) findViewById(MResource.getIdByName(
				getApplicationContext(), "id",
				"x7sdk_dialog_offline_ensure_btn"));
		topLayout = (RelativeLayout) findViewById(MResource
				.getIdByName(getApplicationContext(), "id",
						"x7sdk_dialog_offline_top_rl"));

		// 获取传递过来的信息
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("x7sdk_offline_title");
			String message = intent.getStringExtra("x7sdk_offline_message");
			// This local shadows the field; the field is set only in the branch below.
			String messageType = intent
					.getStringExtra("x7sdk_offline_messageType");
			// All three extras must be non-empty; if any is missing, the page closes without being
			// shown.
			boolean hasEmpty = StrUtilsSDK.isExitEmptyParameter(title, message,
					messageType);
			if (!hasEmpty) {
				messageView.setText(message);
				titleView.setText(title);
				this.messageType = messageType;
			} else {
				LogUtils.e("X7sdkOfflineActvity收到下线弹出信息的title或message有空的");
				// 关闭该页
				applyFullScreen();
			}
		} else {
			applyFullScreen();
		}
	}

	@Override
	public void onInitViews() {
		ensureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Other type values, including null, make the button do nothing.
				if ("1".equals(messageType)) {
					PlatformManager.getInstance().exitApp();
				} else if ("2".equals(messageType)) {
					applyFullScreen();
				}
			}
		});
		topLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if ("2".equals(messageType)) {
					applyFullScreen();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		//在类型一下，禁用返回键退出该页
		case KeyEvent.KEYCODE_BACK:
			// Type 1 consumes the back key so the page cannot be dismissed; type 2 closes the page
			// and then falls through to the default back handling.
			if ("1".equals(messageType)) {
				return true;
			}else if ("2".equals(messageType)) {
				applyFullScreen();
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 以淡入淡出动画关闭本页
	private void applyFullScreen() {
		finishActivity(this);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
