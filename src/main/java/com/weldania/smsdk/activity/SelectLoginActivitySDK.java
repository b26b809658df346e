package com.weldania.smsdk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.adapter.SmallAccountAdapter;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.manager.SessionManager;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.mq.MqttUtils;
import com.weldania.smsdk.myview.MyListView;
import com.weldania.smsdk.myview.TransitionDialogSDK;
import com.weldania.smsdk.utils.AppUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.OkHttpUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UIUtilsSDK;

import java.util.LinkedList;
import java.util.List;

/**
 * 小号列表界面
 */
public class SelectLoginActivitySDK extends BaseActivitySDK implements OnClickListener, OnItemClickListener {

	/**
	 * Must match the case in onActivityResult that resumes the pending login.
	 */
	private static final int REQUEST_CODE_IDENTITY = 1000;
	private TextView usernameText;          // 用户名
	private TextView newsText;              // 消息
	private Button changeBtn;        		// 切换用户
	private Button letterBtn;        		// 打开消息内容  
	private Button addSmallHaoBtn;   	    // 添加小号
	private MyListView listView;     		// 小号列表显示
	private TextView smallHaoTipBtn;      	// 小号说明
	private TextView smallHaoTipLabel; 
	SMLoginListener loginListener;
	private ImageView rightImage;           // 右上角图片
	private RelativeLayout topLayout;       // 顶部布局
	private RelativeLayout letterLayout;    // 消息布局
    private int pendingPosition;            // 待登录小号位置
	private SmallAccountAdapter adapter;
	List<SmallaccountBean> smallAccounts;     // 小号数据


	// Initialize views and perform setup in a structured manner.
	@Override
	public final void initView() {
		// Set content view and add activity to UI utils
		setContentView(MResource.getIdByName(getApplicationContext(), "layout", "x7sdk_act_selectlogin_ll"));
		UIUtilsSDK.addActivity(this);

		usernameText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_username_tv"));

		newsText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_news_tv"));
		changeBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_change_btn"));
		letterBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_click_btn"));

		addSmallHaoBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_addsmallhao_btn"));

		listView = (MyListView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_listview"));
		listView.setDividerHeight(0);

		topLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_top_rl"));
		letterLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_usernew_rl"));

		// The right image is looked up inside the title container, not in the whole layout.
		rightImage = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_title_rl")).findViewById(MResource.getIdByName(getApplicationContext(), "id", "logactivity_iv_right"));

		usernameText.setText(SessionManager.getInstance().member_data.username);
		smallHaoTipBtn = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "selehao_tv"));
		smallHaoTipLabel = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "selehao_tv_tishi"));

		String content = SessionManager.getInstance().member_letter.letter_content;
		String button_title = SessionManager.getInstance().member_letter.letter_title;
		// The letter row appears only when IsKong is false for both the content and the title.
		if (!StrUtilsSDK.IsKong(content, button_title)) {
			letterLayout.setVisibility(View.VISIBLE);
			newsText.setText(content);
			letterBtn.setText("[" + button_title + "]");
			String is_can_jump = SessionManager.getInstance().member_letter.is_can_jump;
			// The jump button is made visible only when is_can_jump is exactly "1".
			if ("1".equals(is_can_jump)) {
				letterBtn.setVisibility(View.VISIBLE);
			}
		}
		loginListener = PlatformManager.getInstance().getSMLoginListener();
	}

	// Find the views and fill in the user name and the letter.
	private void bindViews() {
		usernameText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_username_tv"));
		newsText = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_news_tv"));
		changeBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_change_btn"));
		letterBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_click_btn"));
		addSmallHaoBtn = (Button) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_addsmallhao_btn"));
		listView = (MyListView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_listview"));
		listView.setDividerHeight(0);
		topLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_top_rl"));
		letterLayout = (RelativeLayout) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_usernew_rl"));
		rightImage = (ImageView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "act_selectlogin_title_rl")).findViewById(MResource.getIdByName(getApplicationContext(), "id", "logactivity_iv_right"));
		usernameText.setText(SessionManager.getInstance().member_data.username);
		smallHaoTipBtn = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "selehao_tv"));
		smallHaoTipLabel = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "selehao_tv_tishi"));
		showLetter();
	}

	// Bind listeners to views and perform setup in a structured manner.
	@Override
	public final void bindListeners() {
		listView.setOnItemClickListener(this);
		addSmallHaoBtn.setOnClickListener(this);  // Listener for the "Add Small Hao" button
		changeBtn.setOnClickListener(this);       // Listener for the "Change User" button
		rightImage.setOnClickListener(this);    // Listener for the "Official Website" image
		letterBtn.setOnClickListener(this);     // Listener for the "Open Market App" button
		smallHaoTipBtn.setOnClickListener(this);  // Listener for the "Tip" button
		smallHaoTipLabel.setOnClickListener(this); // Listener for the "Tip" label
	}

	// Prepare data for the activity.
	@Override
	public final void initData() {
		// Initialize or retrieve small account data if not already initialized
		if (smallAccounts == null) {
			smallAccounts = new LinkedList<SmallaccountBean>();
		}

		// Load small accounts from session manager if available
		if (SessionManager.getInstance().smallaccount != null && SessionManager.getInstance().smallaccount.size() > 0) {
			// The activity now holds the session's own list object rather than a copy, so changes
			// to that list show up here after notifyDataSetChanged.
			smallAccounts = SessionManager.getInstance().smallaccount;
			// Set up the adapter to bind data to the UI
			adapter = new SmallAccountAdapter(SelectLoginActivitySDK.this, smallAccounts);
			// The adapter is created only when the session has at least one account. onResume
			// skips the refresh while adapter is null.
			listView.setAdapter(adapter);
		}

		// Update the add button state based on the number of small accounts
		updateAddButton();

		// Ensure the top layout receives focus
		topLayout.setFocusable(true);
		topLayout.setFocusableInTouchMode(true);
		topLayout.requestFocus();

		// Reconnect MQTT
		MqttUtils.getInstance().ReConnect();
	}

	@Override
	public void onClick(View v) {
		if (v == addSmallHaoBtn) {
			// Check if the number of small accounts is within the limit
			if (smallAccounts != null) {
				// The limit of 10 is enforced here as well as by greying the button, because
				// updateAddButton only changes the button's look. If smallAccounts is null, the
				// tap does nothing.
				if (smallAccounts.size() >= 0 && smallAccounts.size() < 10) {
					Intent intent = new Intent(SelectLoginActivitySDK.this, CreateSmallHaoActivitySDK.class);
					startActivity(intent);
					return;
				} else {
					ToastUtils.show(SelectLoginActivitySDK.this, "小号数量不能超过10个");
				}
			}
		} else if (v == changeBtn) {
			// Handle change user button click
			changeAccount(SelectLoginActivitySDK.this);
		} else if (v == rightImage) {
			// Open official website in a new activity
			Intent intent = new Intent(SelectLoginActivitySDK.this, OfficicalWebsiteActivitySDK.class);
			startActivity(intent);
		} else if (v == letterBtn) {
			// Open the market app with the letter's jump data
			openMarket();
		} else if (v == smallHaoTipBtn || v == smallHaoTipLabel) {
			// Show a dialog with tips about small accounts
			final TransitionDialogSDK dialog = new TransitionDialogSDK(SelectLoginActivitySDK.this,
					MResource.getIdByName(SelectLoginActivitySDK.this, "style", "WhiteDialog"));
			dialog.getTitile().setText("友情提示");
			dialog.getMessage().setTextSize(16);
			dialog.getMessage().setText("1.您可以在一个游戏里创建最多10个小号。\r\n2.各小号相互独立。等同于一个平台账号在每个游戏里可以创建多个子账号。\r\n3.在小7App交易中心，可以将小号出售，同时不影响其他小号正常游戏。\r\n");
			dialog.getCancel().setVisibility(View.GONE);
			dialog.getEnsure().setText("我知道了");
			// The dialog cannot be cancelled and the cancel button is hidden, so it closes only
			// through the confirm button.
			dialog.setCancelable(false);
			dialog.getLine().setVisibility(View.GONE);
			dialog.ensure.setOnClickListener(new TipDismissListener(SelectLoginActivitySDK.this, dialog));
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	// Show the letter content and its button when the letter is not empty.
	private void showLetter() {
		String content = SessionManager.getInstance().member_letter.letter_content;
		String button_title = SessionManager.getInstance().member_letter.letter_title;
		if (!StrUtilsSDK.IsKong(content, button_title)) {
			letterLayout.setVisibility(View.VISIBLE);
			newsText.setText(content);
			letterBtn.setText("[" + button_title + "]");
			if ("1".equals(SessionManager.getInstance().member_letter.is_can_jump)) {
				letterBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	private void openMarket() {
		// Attempt to open the application market based on installed versions
		try {
			// Probes the plain market package first (i = 0), then the variants "cp1" through
			// "cp20", and launches the first one installed, so the lowest suffix wins.
			for (int i = 0; i <= 20; i++) {
				String packageName = "com.weldania.x7market" + (i == 0 ? "" : "cp" + i);
				boolean isInstall = AppUtils.isInstalled(packageName);

				if (isInstall) {
					// The index is passed negated and launchMarketApp strips the sign. i = 0 gives
					// 0, which selects the plain package, and i = 3 gives -3, which selects
					// "com.weldania.x7marketcp3".
					launchMarketApp(-i);  // Launch the specific market version
					LogUtils.d("dakai :" + i);
					return;     //安装的版本越多，循环多，在这里终止
				} else {
					// If no marketplace is installed, check for the 小7 app
					if (i == 20) {
						// Reached only when none of the 21 market packages is installed, because
						// an installed one returns early. The "com.weldania.x7center" app is then
						// tried, and if that is missing too the install prompt is shown.
						boolean installed = AppUtils.isInstalled("com.weldania.x7center");
						if (installed) {
							launchMarketApp(-1000);  // Launch 小7 app
						} else {
							showInstallDialog();  // Suggest installation of 小7 app
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while probing or launching is only logged. The user gets no feedback.
			e.printStackTrace();
			LogUtils.e("应用市场没有开启的情况，跳转打开出错");
		}
	}

	/**
	 * 0 means the plain market, -1000 means "com.weldania.x7center", and any other value is a negated
	 * "cp" suffix. The activity class is always "<package>.activity.MainActivity".
	 */
	private void launchMarketApp(int marketVersion) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addCategory("android.intent.category.BROWSABLE");

		String packName = "";
		String packClass = "";

		// 根据不同版本的应用市场设置包名和类名
		if (marketVersion == 0) {
			packName = "com.weldania.x7market";
			packClass = "com.weldania.x7market.activity.MainActivity";
		} else if (marketVersion == -1000) {
			packName = "com.weldania.x7center";
			packClass = "com.weldania.x7center.activity.MainActivity";
		} else {
			String marketVersionStr = String.valueOf(marketVersion);
			if (marketVersionStr.contains("-")) {
				marketVersionStr = marketVersionStr.replace("-", "");
			}
			packName = "com.weldania.x7marketcp" + marketVersionStr;
			packClass = "com.weldania.x7marketcp" + marketVersionStr + ".activity.MainActivity";
		}

		// 设置 ComponentName
		ComponentName componentName = new ComponentName(packName, packClass);
		intent.setComponent(componentName);
		// NEW_TASK starts the market in its own task rather than on top of this SDK screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction("android.intent.action.VIEW");

		// 获取跳转数据
		String type = SessionManager.getInstance().member_letter.jump_type;
		String jumpDatas = buildJumpData(type);

		// 检查跳转数据是否为空
		if (StrUtilsSDK.IsKong(jumpDatas)) {
			LogUtils.i("传输的数据为空2222");
			return;
		}

		// 使用 Bundle 存储跳转数据
		Bundle bundle = new Bundle();
		// The market receives the whole '#'-joined string under this single key.
		bundle.putString("x7sdkJumpDatas", jumpDatas);
		intent.putExtras(bundle);

		// 设置启动动画并启动 Activity
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		startActivity(intent);
	}

	/**
	 * Builds "<jump_type>#field#field...". The empty string means "do not launch". An unknown
	 * type, a missing nested object or any empty required field all yield "".
	 */
	private static String buildJumpData(String type) {
		String jumpDatas = "";

		if ("1".equals(type)) {
			jumpDatas = "1#";
		} else if ("2".equals(type)) {
			String webUrl = SessionManager.getInstance().member_letter.jump_url;
			String buttonText = SessionManager.getInstance().member_letter.letter_title;

			if (StrUtilsSDK.IsKong(webUrl, buttonText)) {
				return "";
			}
			// The title comes before the URL, for example "2#Title#https-url".
			jumpDatas = "2#" + buttonText + "#" + webUrl;
		} else if ("3".equals(type)) {
			jumpDatas = "3#";
		} else if ("4".equals(type)) {
			if (SessionManager.getInstance().member_letter.conllection_item == null) {
				return "";
			}

			String buttonText = SessionManager.getInstance().member_letter.conllection_item.conllection_name;
			String collectionId = SessionManager.getInstance().member_letter.conllection_item.id;

			if (StrUtilsSDK.IsKong(buttonText, collectionId)) {
				return "";
			}
			// The id comes before the name here, the reverse of type 2, for example "4#17#Name".
			jumpDatas = "4#" + collectionId + "#" + buttonText;
		} else if ("5".equals(type)) {
			if (SessionManager.getInstance().member_letter.game_data == null) {
				return "";
			}
			String return_rate = SessionManager.getInstance().member_letter.game_data.return_rate;
			String discount_type = SessionManager.getInstance().member_letter.game_data.discount_type;
			String discount = SessionManager.getInstance().member_letter.game_data.discount;
			String gamediscount = SessionManager.getInstance().member_letter.game_data.gamediscount;
			String typename = SessionManager.getInstance().member_letter.game_data.typename;
			String game_name = SessionManager.getInstance().member_letter.game_data.game_name;
			String package_name = SessionManager.getInstance().member_letter.game_data.package_name;
			String gamesize = SessionManager.getInstance().member_letter.game_data.gamesize;
			String one_game_info = SessionManager.getInstance().member_letter.game_data.one_game_info;
			String download_url = SessionManager.getInstance().member_letter.game_data.download_url;
			String gid = SessionManager.getInstance().member_letter.game_data.gid;
			String guid = SessionManager.getInstance().member_letter.game_data.guid;

			if (StrUtilsSDK.IsKong(return_rate, discount_type, discount, gamediscount, typename, game_name, package_name, gamesize, one_game_info, download_url, gid, guid)) {
				return "";
			}
			// Twelve fields in a fixed order, joined by '#'. Changing the order or the separator
			// changes what the market receives.
			jumpDatas = "5#" + return_rate + "#" + discount_type + "#" + discount + "#" + gamediscount + "#" + typename + "#" + game_name + "#" + package_name + "#" + gamesize + "#" + one_game_info + "#" + download_url + "#" + gid + "#" + guid;
		} else if ("6".equals(type)) {
			String update_jump_data = SessionManager.getInstance().member_letter.update_jump_data;
			if (!StrUtilsSDK.IsKong(update_jump_data)) {
				jumpDatas = "6#" + update_jump_data;
			}
		} else {
			LogUtils.d("传到应用市场的类型异常");
		}
		return jumpDatas;
	}

	private void showInstallDialog() {
		// Display a dialog to prompt the user to install the 小7 app
		final TransitionDialogSDK dialog = new TransitionDialogSDK(this, MResource.getIdByName(this, "style", "WhiteDialog"));
		dialog.getTitile().setText("提示");
		dialog.getMessage().setText("亲，你还未安装小7手游，确定安装？");
		dialog.getCancel().setText("取消");
		dialog.getEnsure().setText("确认");
		// The dialog cannot be cancelled, so the user has to choose cancel or confirm. The
		// listeners are attached after show() and still take effect for later taps.
		dialog.setCancelable(false);
		dialog.show();

		// Set listeners for dialog buttons
		dialog.cancel.setOnClickListener(new InstallCancelListener(this, dialog));
		dialog.ensure.setOnClickListener(new InstallConfirmListener(this, dialog));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Get the selected small account and log its position and GUID
		SmallaccountBean smallaccount = smallAccounts.get(position);
		LogUtils.d("position:" + position);
		LogUtils.d("bean.guid:" + smallaccount.guid);

		String is_sell = smallaccount.is_sell;
		// Only an account whose is_sell is "-1" may log in. Any other value, including null, shows
		// the on-sale toast.
		if ("-1".equals(is_sell)) {
			if ("1".equals(SessionManager.getInstance().is_need_real)) {
				String is_real_user = SessionManager.getInstance().member_data.is_real_user;
				if ("-1".equals(is_real_user)) {
					Intent intent = new Intent(SelectLoginActivitySDK.this, PayRecordActivitySDK.class);
					// The clicked position has to survive the round trip to PayRecordActivitySDK.
					// onActivityResult reads it back from this field.
					pendingPosition = position;
					intent.putExtra("action", "userIdentification_SelectLoginActivitySDK");
					startActivityForResult(intent, REQUEST_CODE_IDENTITY);
					return;
				}
				// A real-name check is required but the user already passes it, so login goes
				// ahead directly.
				fetchTokenKey(position);
				return;
			}
			fetchTokenKey(position);
		} else {
			ToastUtils.show(SelectLoginActivitySDK.this, "当前小号正在出售，如需登录请取消出售！");
		}
	}

	private void fetchTokenKey(int position) {
		// An out-of-range position or an empty list is silently ignored, and no login request is
		// made.
		try {
			// Check if small account data is available and position is valid
			if (smallAccounts != null && smallAccounts.size() > 0 && position >= 0 && position < smallAccounts.size()) {
				// Post a task to fetch the token key on the main thread
				UIUtilsSDK.getMainThreadHandler().post(new TokenFetchTask(this, position));
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("获取小号Tokenkey值出错");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d("onDestroy");
	}

	private void postLoginRequest(String token_key, String username, String logintoken) {
		OkHttpUtils okHttpHelper = new OkHttpUtils();
		// The network login runs on TaskManager rather than on the UI thread.
		TaskManager.getInstance().execute(new SmallAccountLoginTask(this, okHttpHelper, token_key, username, logintoken));
	}

	/**
	 * toast 显示需要主线程
	 */
	protected final void showToastOnUi(final String message) {
		UIUtilsSDK.getMainThreadHandler().post(new ToastRunnable(SelectLoginActivitySDK.this, message));
	}

	@Override
	protected void onResume() {
		// Refreshes the list and the add button on return from other screens, such as the
		// create-account screen.
		if (SessionManager.getInstance().smallaccount != null && SessionManager.getInstance().smallaccount != smallAccounts) {
			smallAccounts = SessionManager.getInstance().smallaccount;
			adapter = new SmallAccountAdapter(SelectLoginActivitySDK.this, smallAccounts);
			listView.setAdapter(adapter);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();  // 刷新适配器以更新数据
			updateAddButton();               // 更新按钮状态
		}
		PlatformManager.getInstance().hintFloat();
		super.onResume();  // 调用父类的 onResume
	}

	/**
	 * 小号达到10个时把添加按钮置灰
	 */
	private void updateAddButton() {
		// Only greys the button once the count reaches 10. It never restores the normal colour.
		if (smallAccounts != null && smallAccounts.size() >= 10) {
			addSmallHaoBtn.setTextColor(Color.parseColor("#999999"));
			addSmallHaoBtn.setBackgroundResource(MResource.getIdByName(getApplicationContext(), "drawable", "x7sdk_gray_round_bg"));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				// Runs the identity follow-up for any resultCode, including a cancelled
				// verification, using the position stored before the launch.
				case REQUEST_CODE_IDENTITY:
					LogUtils.d("onActivityResult111");
					OkHttpUtils mOkHttpUtils = new OkHttpUtils();
					TaskManager.getInstance().execute(new IdentityResultCallback(this, mOkHttpUtils, pendingPosition));
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示提示对话框的方法
	private void showTipDialog() {
		final TransitionDialogSDK dialog = new TransitionDialogSDK(SelectLoginActivitySDK.this,
				MResource.getIdByName(SelectLoginActivitySDK.this, "style", "WhiteDialog"));
		dialog.getTitile().setText("友情提示");
		dialog.getMessage().setTextSize(16);
		dialog.getMessage().setText("1.您可以在一个游戏里创建最多10个小号。\r\n2.各小号相互独立。等同于一个平台账号在每个游戏里可以创建多个子账号。" +
				"\r\n3.在小7App交易中心，可以将小号出售，同时不影响其他小号正常游戏。\r\n");
		dialog.getCancel().setVisibility(View.GONE);
		dialog.getEnsure().setText("我知道了");
		dialog.setCancelable(false);
		dialog.getLine().setVisibility(View.GONE);
		dialog.ensure.setOnClickListener(new TipDismissListener(SelectLoginActivitySDK.this, dialog));
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
}
