/*
 * Shows the privacy-terms page from the "url" extra in a WebView, sending the saved system area
 * code as an AREA-CODE header, and keeps the agreement locked for five seconds.
 * PrivacyCountdownTask ticks once a second on a Timer and updates the views on the UI thread.
 * Until the count reaches 0, tapping the checkbox or the agreement text only shows a toast. After
 * that, either control confirms agreement through LoginFlow with the current user's ids and closes
 * the screen.
 */
package com.weldania.smsdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.WebViewHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PrivacyProvisionsActSDK extends X7BaseAct2SDK {

	private WebView webView;
	private Intent intent;
	/**
	 * URL of the page to show; filled from the "url" extra in initViews and empty otherwise.
	 */
	String pageUrl = "";
	private TextView titleView;
	private Timer timer;
	private PrivacyCountdownTask countdownTask;
	/**
	 * Seconds left before the agreement unlocks; startCountdown sets it to 5.
	 */
	private int secondsLeft;
	private String from;
	private CheckBox checkBox;
	private TextView agreementView;
	private TextView countdownView;
	private boolean isLandscape;
	private LinearLayout agreementLayout;
	private LoginFlow loginHelper;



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


	@Override
	public String getLayoutName() {
		return "x7_activity_privacy_sdk";
	}

	@Override
	public void initData() {
		super.initData();
		intent = getIntent();
		// prefs is replaced before loadPage reads "system_area_code" from it.
		prefs = PlatformManager.getInstance().createPrefs();
		from = intent.getStringExtra("from");
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		}

	}

	@Override
	public void initViews() {
		super.initViews();
		titleView = (TextView) findViewByName("tv_privacy_title");
		webView = (WebView) findViewByName("webview");
		checkBox=(CheckBox)findViewByName("ck_register");
		agreementView = (TextView) findViewByName("tv_user_agreement");
		countdownView = (TextView) findViewByName("tv_count_down");
		agreementLayout=(LinearLayout) findViewByName("ll_agreement");
		// Sets the WebView background to fully transparent, so whatever lies behind it in the
		// layout shows through.
		webView.getBackground().setAlpha(0);

		loginHelper = new LoginFlow(this);

		// loadPage runs before the WebViewHelper setup and the chrome client, and the countdown
		// starts once the page is requested, not when it finishes loading.
		if (intent != null) {
			pageUrl = getIntent().getStringExtra("url");
			loadPage();
			WebViewHelper webViewHelper=new WebViewHelper(this);
			webViewHelper.setWebView(webView);
			webView.setWebChromeClient(new WebChromeClient());
			startCountdown();
		} else {
			// Without an intent, the URL is handed to an external ACTION_VIEW intent, but only
			// when the layout has no WebView.
			if (webView == null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(pageUrl);
				intent.setData(content_url);
				startActivity(intent);
			}
		}
	}



	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void loadPage() {
        Map<String, String> extraHeaders = new HashMap<>();
        // The server gets the area code as a request header; "886" is used when none is saved.
        extraHeaders.put("AREA-CODE", prefs.getString("system_area_code", "886"));
        webView.loadUrl(pageUrl, extraHeaders);
        webView.setVisibility(View.VISIBLE);
		// The client is attached after loadUrl. It hides the loading dialog when a page finishes,
		// and it keeps clicked links in this WebView by loading them itself and returning true.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissLoadingDialog();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Only logs the parts of a data URI the activity was opened with; nothing else reads them.
		Uri uri = intent.getData();
		if (uri != null) {
			String name = uri.getQueryParameter("name");
			String rscheme = uri.getScheme();
			String rhost = uri.getHost();
			String rport = uri.getPort() + "";
			String rpath = uri.getPath();
			String rquery = uri.getQuery();
			LogUtils.e("获得的数据name=" + name + "/rscheme" + rscheme + "/rhosthost" + rhost + "/rport" + rport + "/rpath" + rpath + "/rquery" + rquery);
		}
	}

	protected void startCountdown() {
		// The checkbox stays unclickable during the countdown; the label reads (5s), then (4s)
		// down to (1s), and at 0 it is hidden.
		secondsLeft = 5;
		countdownView.setText("(" + secondsLeft+ "s)");
		checkBox.setClickable(false);
		startCountdownTimer();
	}

	private void startCountdownTimer() {
		try {
			// Each call creates a new Timer; onDestroy cancels whichever one is current.
			timer = new Timer();// 实例化Timer类
			countdownTask = new PrivacyCountdownTask();// 创建计时任务
			timer.schedule(countdownTask, 1000, 1000);// 间隔1s

		} catch (Exception e) {
			LogUtils.debug("time出错");
			LogUtils.e(LogUtils.getStackTrace(e));
		}
	}

	/**
	 * Each tick re-sets both click listeners to the locked toast behaviour. The tick that reaches
	 * 0 swaps in listeners that confirm agreement, then cancels the timer and the task so no later
	 * tick can put the locked listeners back.
	 */
	class PrivacyCountdownTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					secondsLeft--;
					agreementView.setText(getStringByName("x7_agreenment_clause"));
					countdownView.setText("(" + secondsLeft + "s)");
					agreementView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastUtils.show(PrivacyProvisionsActSDK.this,getStringByName("x7_read_content"));
						}
					});
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkBox.setChecked(false);
							ToastUtils.show(PrivacyProvisionsActSDK.this,getStringByName("x7_read_content"));
						}
					});
					if (secondsLeft < 1) {
						titleView.setText(getStringByName("x7_policy_provisons_title"));
						agreementView.setText(getStringByName("x7_agreenment_clause_ed"));
						agreementView.setTextColor(0xff12cdb0);

							checkBox.setClickable(true);
							agreementView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									checkBox.setChecked(true);
									// finish() below runs straight after the confirmation starts,
									// so the screen closes without waiting for it; a failure still
									// logs, shows a toast and calls finish.
									// UserInfoHolder.userInfo and its member_data must be set, or
									// this throws.
									loginHelper.confirmAgreement(PrivacyProvisionsActSDK.this, UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.gid, "PrivacyProvisions", true, new LoginListener() {
										@Override
										public void loginFailForOwn(String result) {
											LogUtils.e("loginFail" + result);
											ToastUtils.show(PrivacyProvisionsActSDK.this,"失败");
											finish();
										}
										@Override
										public void loginSuccess() {
										}
									});
									finish();
								}
							});

							checkBox.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Same confirmation as tapping the agreement text, without
									// ticking the box first.
									loginHelper.confirmAgreement(PrivacyProvisionsActSDK.this, UserInfoHolder.userInfo.member_data.mid, UserInfoHolder.userInfo.gid, "PrivacyProvisions", true, new LoginListener() {
										@Override
										public void loginFailForOwn(String result) {
											LogUtils.e("loginFail" + result);
											ToastUtils.show(PrivacyProvisionsActSDK.this,"失败");
											finish();
										}
										@Override
										public void loginSuccess() {
										}
									});
									finish();
								}
							});

						timer.cancel();
						countdownTask.cancel();
						countdownView.setVisibility(View.INVISIBLE);
					}

				}
			});

		}
	}
}
