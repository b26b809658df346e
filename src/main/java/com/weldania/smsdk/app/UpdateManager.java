/*
 * Decides whether an SDK or game update is offered before login, and drives the download UI.
 * checkUpdate asks GameUpdateManager for update info and races the reply against a 4-second timer.
 * Whichever finishes first either opens PermissionActivity when an update exists or calls
 * PlatformManager.startLogin; the responded flag makes the later ones do nothing. The first
 * update_list entry becomes updateInfo, and its fields map to updateState: odd codes mean forced,
 * even codes optional, -1 none. Download broadcasts reach UpdateReceiver, which updates a
 * notification for optional updates or the registered UpdateDialog1SDK for forced ones.
 */
package com.weldania.smsdk.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMInitListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.bean.update.UpdateBean;
import com.weldania.smsdk.myview.UpdateDialog1SDK;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.ApkManager;
import com.weldania.smsdk.utils.GameUpdateManager;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LayoutParamsUtil;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.PackageUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public final  class UpdateManager {
	private static UpdateManager instance;
	public static UpdateManager getInstance() {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				if (instance == null)
					instance = new UpdateManager();
			}
		}
		return instance;
	}

	public static String position = "right";

	private SMLoginListener loginListener;

	/**
	 * The handlers rely on parity: 1 and 3 are forced and drive the dialog, 2 and 4 are optional
	 * and drive the notification.
	 */
	private static final int NO_UPDATE = -1;               // 无更新
	private static final int FORCE_SDK_UPDATE = 1;           // 强制升级SDK
	private static final int OPTIONAL_SDK_UPDATE = 2;       // 可选升级SDK
	private static final int FORCE_GAME_UPDATE = 3;        // 强制升级游戏
	private static final int OPTIONAL_GAME_UPDATE = 4;    // 可选升级游戏

	private UpdateBean updateInfo;                                                   // 检查更新信息
	private int updateState;                                                           // 更新类型

	private SMInitListener initListener;                                             // 初始化监听

	private int lastProgress = 0;                                                       // 最新进度(显示)
	private int progressWidth = 0;                                                      // 宽度
	/**
	 * Set through setProgressMax before forced progress arrives. Otherwise it is 0 and the bar
	 * stays at its minimum width.
	 */
	private int progressMax;                                                            // 最大宽度
	private PlatformManager sdkHelper;

	private Activity currentActivity;

	/**
	 * Must run before checkUpdate. sdkHelper is used by every checkUpdate outcome, and
	 * currentActivity supplies the game's version code.
	 */
	public void init(Activity activity) {
		currentActivity = activity;
		sdkHelper = PlatformManager.getInstance();
		ActivityLauncher.getInstance().startPermissionActivity(activity);
	}

	public void checkUpdate() {
		final Activity activity = PlatformManager.getInstance().getCurrentActivity();
		// true means no outcome has been consumed yet. Example: a reply at 1.5 s runs and sets it
		// to false, so the 4 s timer returns. A reply after the timer fired is ignored.
		responded = true;
		OkhttpCallBackListener listener = new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				if (!responded) {
					return;
				}
				responded = false;
				sdkHelper.startLogin(activity);
			}
			@Override
			public void onSuccess(Call call, String result) {
				if (!responded) {
					return;
				}
				responded = false;
				// Stored in the field so UpdateReceiver can later choose between notification and
				// dialog.
				updateState = resolveUpdateType(parseUpdateBean(result));
				if (updateState > 0) { //存在升级
					LogUtils.e( "存在升级");
					// Login is deferred until onPermissionGranted.
					showPermissionPage(activity);
				} else {
					sdkHelper.startLogin(activity);
				}
			}
		};
		HttpRequestHelper requestHelper = new HttpRequestHelper();
		GameUpdateManager.getInstance().checkGameUpdate(activity, requestHelper, listener);
		// 4秒内未收到结果则直接登录
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted to the Looper of the thread that called checkUpdate, which must therefore
				// have one.
				if (!responded) {
					 return;
				}
				responded = false;
				sdkHelper.startLogin(activity);
			}
		}, 4000);
	}

	/**
	 * Returns -1 for a null bean, when StrUtilsSDK.isExitEmptyParameter reports update_type or
	 * is_sure empty, or when computing throws, for example on a non-numeric version.
	 */
	private int resolveUpdateType(UpdateBean updateInfo) {
		int updateState = NO_UPDATE;
		try {
			if (updateInfo == null) {
				return updateState;
			}

			String update_type = updateInfo.update_type;
			String is_sure = updateInfo.is_sure;
			if (!StrUtilsSDK.isExitEmptyParameter(update_type, is_sure)) {
				updateState = computeUpdateState(updateInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return updateState;
	}

	private int computeUpdateState(UpdateBean updateInfo) {
		// Writes the field as well as returning the value, so a throw below still leaves the field
		// at -1.
		updateState = NO_UPDATE; //无更新
		// update_type "2" compares the SDK version name; any other value compares the game's
		// integer version code.
		if ("2".equals(updateInfo.update_type)) {
			String sdkVersion_name = SdkContextUtils.getVersionName();
			String versionCode = updateInfo.version_code;
			// The dotted parts are compared as numbers, so "5.10" is above "5.9"; a missing part
			// counts as 0. A non-numeric part throws, which resolveUpdateType catches.
			String[] latestParts = versionCode.split("\\."), currentParts = sdkVersion_name.split("\\.");
			int compared = 0;
			// Stops at the first differing part. For example, "5.2.1" against "5.2" reaches i = 2
			// with 1 - 0 = 1, so an update is offered.
			for (int i = 0; compared == 0 && i < Math.max(latestParts.length, currentParts.length); i++) {
				compared = (i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0) - (i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0);
			}
			if (compared > 0) { //sdk是否需要更新
				//强制更新
				if ("1".equals(updateInfo.is_sure)) {
					updateState = FORCE_SDK_UPDATE;
				} else {
					updateState = OPTIONAL_SDK_UPDATE;
				}
			}
		} else {
			int version = PackageUtils.getVersionCode(currentActivity);
			String newestVersion = updateInfo.version_no;
			if (Integer.parseInt(newestVersion) > version) {//游戏是否需要更新
				// A version of 0 or less, meaning no usable installed version, offers no game
				// update.
				if (version <= 0) {
					return updateState;
				}
				//强制更新
				if ("1".equals(updateInfo.is_sure)) {
					updateState = FORCE_GAME_UPDATE;
				} else {
					updateState = OPTIONAL_GAME_UPDATE;
				}
			}
		}
		return updateState;
	}


	/**
	 * Returns null and keeps the previous updateInfo when the reply is not JSON, lacks
	 * update_list, or has an empty list; the exception is logged.
	 */
	private UpdateBean parseUpdateBean(String result) {
		UpdateBean updateBean = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			JSONArray updateArray = jsonObject.optJSONArray("update_list");
			JSONObject updateObject = updateArray.getJSONObject(0);
			String updateStr = updateObject.toString();
			updateInfo = new Gson().fromJson(updateStr, UpdateBean.class);
			updateBean = updateInfo;
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTrace(e));
		}
		return updateBean;
	}

	public UpdateBean getUpdateInfo() {
		return this.updateInfo;
	}

	public int getUpdateState() {
		return this.updateState;
	}

	private boolean responded = true;


	/**
	 * Clears the SDK preferences synchronously with commit, then deletes the APK directory. It
	 * returns true whenever no exception occurs, even if some files could not be deleted.
	 */
	public boolean clearCache() {
		boolean ret = false;
		try {
			SharedPreferences sp = SdkContextUtils.getSharedPrefs();
			sp.edit().clear().commit();
			String apkDir = ApkManager.getInstance().getApkFilePath(SdkContextUtils.getPackageName2());
			File file = new File(apkDir);
			deleteRecursive(file);
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. A null
	 * listFiles result also falls through to a delete attempt.
	 */
	public  static void deleteRecursive(File file) {
		if (file == null) return;
		if (file.isFile()) {
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0){
				file.delete();
				return;
			}
			for(int i =0;i<childFile.length;i++){
				deleteRecursive(childFile[i]);
			}
			file.delete();
		}
	}

	/**
	 * Finishes the SDK activities, then the login and init activities, and then always ends the
	 * process. An element that is not a FragmentActivity throws and skips the remaining finishes.
	 */
	public void exitApp() {
		try {
			//sdk
			List activityList1 = SdkContextUtils.getActivityList();
			if (activityList1 != null && activityList1.size() >= 1) {
				for (int i = 0; i < activityList1.size(); i++) {
					FragmentActivity activity = (FragmentActivity) activityList1.get(i);
					activity.finish();
				}
			}
			//初始化界面
			PlatformManager manager = PlatformManager.getInstance();
			Activity initActivity = manager.getInitActivity();
			//登录界面
			Activity loginActivity = manager.getLastLoginActivity();
			if (loginActivity != null) {
				loginActivity.finish();
			}
			if (initActivity != null) {
				initActivity.finish();
			}
		}catch (Exception e){
			LogUtils.e(LogUtils.getStackTrace(e));
		}
		System.exit(0);
	}

	UpdateReceiver receiver;

	/**
	 * The null check makes a second call harmless, and clearing receiver lets the next register
	 * create a fresh one.
	 */
	public void unregisterUpdateReceiver() {
		if (receiver != null) {
			SdkContextUtils.getAppContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if (intent == null) {
					return;
				}

				String action = intent.getAction();
				// Actions are prefixed with the package name, so broadcasts meant for other apps
				// using this SDK do not match.
				UpdateBean updateBean = (UpdateBean) intent.getSerializableExtra("UpdateBean");
				int state = UpdateManager.getInstance().getUpdateState();

				//下载进度更新
				if ((SdkContextUtils.getAppContext().getPackageName() + ".UpdateGameOrSDK").equals(action)) {
					handleDownloadProgress(state, updateBean);
				} else if ((SdkContextUtils.getAppContext().getPackageName() + ".UpdateGameStateChange").equals(action)) {
					// State changes are handled only while an update type is set.
					if (state >= 0) {
						handleDownloadState(state, updateBean);
						return;
					}
				}
			}catch (Exception e){
				LogUtils.e(LogUtils.getStackTrace(e));
			}
		}
	}

	/**
	 * Remembers the activity that onPermissionGranted later hands to startLogin.
	 */
	public void showPermissionPage(Activity activity) {
		this.permissionActivity = activity;

		activity.startActivity(new Intent(activity, PermissionActivity.class));
	}

	private Activity permissionActivity;

	public void onPermissionGranted(){
		PlatformManager.getInstance().startLogin(permissionActivity);
	}

	Notification.Builder channelBulider;
	Notification.Builder bulider;
	/**
	 * Each builder is created once and reused; later calls only change the text and re-post under
	 * the same fixed id, so one notification is updated in place.
	 */
	public void showDownloadNotification(String progress){
		NotificationManager manager = (NotificationManager)SdkContextUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (contentIntent == null) {
			contentIntent = new Intent();
		}
		String gamename = PackageUtils.getAppName(SdkContextUtils.getAppContext());
		if (StrUtilsSDK.isExitEmptyParameter(gamename)) {
			gamename = "游戏";
		}

		// API 26 and above requires a channel, keyed here by the package name.
		if (Build.VERSION.SDK_INT >= 26) {
			String CHANNEL_ONE_ID = SdkContextUtils.getAppContext().getPackageName();
			String CHANNEL_ONE_NAME = "x7";

			if (channelBulider == null) {
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
						NotificationManager.IMPORTANCE_LOW);
				manager.createNotificationChannel(notificationChannel);
				channelBulider = new Notification.Builder(SdkContextUtils.getAppContext());
				Intent notificationIntent = contentIntent;
				// FLAG_UPDATE_CURRENT makes a reused PendingIntent take the current intent's
				// extras.
				PendingIntent intent = PendingIntent.getActivity(SdkContextUtils.getAppContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				channelBulider
						.setContentTitle(gamename)
						.setContentText(gamename + " 更新包下载中..." + progress)
						.setChannelId(CHANNEL_ONE_ID)
						.setLargeIcon(BitmapFactory.decodeResource(SdkContextUtils.getResources2(), MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "ic_launcher_54")))
						.setSmallIcon(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_ic_launcher"))
						.setOngoing(true)
						.setAutoCancel(true)
						.setContentIntent(intent);
			}

			channelBulider.setContentText(gamename + " 更新包下载中..." + progress);
			manager.notify(12334, channelBulider.build());
		} else {
			if (bulider == null) {
				bulider = new Notification.Builder(SdkContextUtils.getAppContext());
				Intent notificationIntent = contentIntent;
				PendingIntent intent = PendingIntent.getActivity(SdkContextUtils.getAppContext(), 0, notificationIntent, 0);
				bulider.setSmallIcon(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_ic_launcher"))
						.setLargeIcon(BitmapFactory.decodeResource(SdkContextUtils.getResources2(), MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_ic_launcher")))
						.setTicker(gamename)
						.setContentTitle(gamename + "更新")
						.setContentText(gamename + " 更新包下载中..." + progress)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(intent);
			}

			bulider.setContentText(gamename + " 更新包下载中..." + progress);
			manager.notify(12444, bulider.getNotification());
		}
	}


	private Intent contentIntent;                                               // 消息通知意图

	/**
	 * receiver and intentFilter are created together once. Pair each call with
	 * unregisterUpdateReceiver.
	 */
	public void registerUpdateReceiver() {
		if (receiver == null) {
			receiver = new UpdateReceiver();
			intentFilter = new IntentFilter();
		}
		intentFilter.addAction(SdkContextUtils.getAppContext().getPackageName() + ".UpdateGameOrSDK");
		intentFilter.addAction(SdkContextUtils.getAppContext().getPackageName() + ".UpdateGameStateChange");

		SdkContextUtils.getAppContext().registerReceiver(receiver, intentFilter);
	}

	private UpdateDialog1SDK updateDialog;
	private  IntentFilter intentFilter;

	public void setUpdateDialog(UpdateDialog1SDK dialogView) {
		this.updateDialog = dialogView;
	}

	public  void setProgressMax(int progressMax) {
		this.progressMax = progressMax;
	}
	/**
	 * For optional updates only downState 4 counts as success; any other value shows the failure
	 * text. For forced updates 4 sets progress to 100 and shows the install button, 3 changes only
	 * the button text, and other values do nothing.
	 */
	private void handleDownloadState(int state, UpdateBean bean) {
		if (state % 2 == 0) {
			//可选升级
			String downError = "下载失败,网络异常";
			if (bean.downState == 4) {
				downError = "下载成功";
			}
			UpdateManager.getInstance().showDownloadNotification(downError);
		} else {
			//强制升级
			if (bean.downState == 3) {
				setMustButtonText("继续");
			} else if (bean.downState == 4) {
				lastProgress = 100;
				Toast.makeText(SdkContextUtils.getAppContext(), "下载成功", Toast.LENGTH_SHORT).show();
				setMustButtonText("安装");
			}
		}
	}

	/**
	 * Negative state means no update, so progress is ignored.
	 */
	private void handleDownloadProgress(int state, UpdateBean bean) {
		if (state < 0) { //无更新
			return;
		}

		if (state % 2 == 0) {
			//可选升级
			UpdateManager.getInstance().showDownloadNotification(bean.downProcess + "%");
		} else {
			//强制升级
			updateProgressView(bean);
		}
	}
	/**
	 * Ignores negative values and values below the last one shown. lastProgress is stored before
	 * the display value is raised to at least 10.
	 */
	private void updateProgressView(UpdateBean bean) {
		if (bean == null) {
			return;
		}

		int updateProgress = bean.downProcess;
		if (updateProgress < 0) {
			return;
		}
		if (updateProgress < lastProgress) { //小于上次进度
			return;
		}

		lastProgress = updateProgress;
		if (updateProgress <= 10) {
			updateProgress = 10;
		}
		if (updateProgress >= 100) {
			progressWidth = progressMax;
		} else {
			// Multiplication happens first. For example progressMax 630 gives 50% as 315 px and
			// 99% as 623 px.
			progressWidth = progressMax * updateProgress / 100;
		}
		// Example at 2 px per dp: the minimum is 102 px. 5% is shown as 10%, giving 63 px, so the
		// bar is 102 px with no padding. 50% of 630 gives 315 px with 213 px padding.
		int minWidth = SdkContextUtils.dpToPx(51);
		progressWidth = Math.max(minWidth, progressWidth);
		LayoutParamsUtil.getInstance().setWidth(updateDialog.getMustProgressRealV(), progressWidth);
		// Padding moves the percentage text so it follows the right end of the bar.
		updateDialog.getMustProgressTv().setPadding(progressWidth - minWidth, 0, 0, 0); //填充
		updateDialog.getMustProgressTv().setText(updateProgress+"%");
	}

	/**
	 * Failures, such as no dialog having been set, are logged and do not propagate.
	 */
	private void setMustButtonText(String sure) {
		try{
			updateDialog.getMustOkTv().setText(sure);
			updateDialog.getMustOkTv().setVisibility(View.VISIBLE);
			updateDialog.getMustClearAndCancel_ll().setVisibility(View.GONE);
			updateDialog.getMustUpdateRL().setVisibility(View.GONE);
		}catch (Exception e){
			LogUtils.e(LogUtils.getStackTrace(e));
		}
	}

	/**
	 * 安卓8.0下启动服务引发的异常处理
	 */
	public void startServiceCompat(Context context, Class<?> clazz) {
		try {
			// From API 26 a background app may not use startService, so startForegroundService is
			// used; the platform then expects the service to call startForeground soon after it
			// starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(new Intent(context, clazz));
			} else {
				context.startService(new Intent(context, clazz));
			}
		} catch (Exception e) {
			LogUtils.e(LogUtils.getStackTrace(e));
		}
	}
}
