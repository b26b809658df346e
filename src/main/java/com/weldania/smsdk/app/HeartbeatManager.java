/*
 * Reports play duration for one game, channel and server to the server, and keeps a per-triple
 * timestamp in SharedPreferences. start queues a TaskManager task that schedules ReportTask every
 * ten minutes and then startHeartbeat, whose SaveTimeTask writes the current epoch second under
 * gameId+channelId+serverId every minute. The first ReportTask run marks the manager active and
 * sends the stored timestamp; later runs send 0. stop saves a timestamp and cancels both timers.
 * reportIfExpired sends the pending timestamp and restarts when more than 10 seconds have passed
 * since that save. A failure count is persisted under the same key plus "failTimes" and sent with
 * each report.
 */
package com.weldania.smsdk.app;

import android.app.Activity;
import android.content.SharedPreferences;

import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatManager {
	private static HeartbeatManager instance;

	public static HeartbeatManager getInstance() {
		if (instance == null) {
			synchronized (HeartbeatManager.class) {
				if (instance == null) {
					instance = new HeartbeatManager();
				}
			}
			return instance;
		}
		return instance;
	}

	private String gameId;
	private String channelId;
	private String serverId;

	private Timer reportTimer;
	private TimerTask reportTask;
	private Timer heartbeatTimer;
	private TimerTask saveTimeTask;

	private boolean active = false;
	private boolean initialScheduled = false;

	private int failTimes;
	/**
	 * This initializer runs at construction, so PlatformManager must be usable before the first
	 * getInstance call here.
	 */
	private SharedPreferences preferences = PlatformManager.getInstance().createPrefs();

	/**
	 * Sets the key prefix used for both the timestamp and the failure count. Call it before start,
	 * or the keys will contain "null".
	 */
	public void init(String gameId, String channelId, String serverId) {
		this.gameId = gameId;
		this.channelId = channelId;
		this.serverId = serverId;
		// Restores the persisted failure count, so it survives process restarts.
		failTimes = preferences.getInt(gameId + channelId + serverId+"failTimes", 0);
	}

	private void reportPending() {
		try {
			// Sends the last saved timestamp, or 1 when none was saved.
			sendReport(preferences.getInt(gameId + channelId + serverId, 1), "0", failTimes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveTimestamp() {
		int nowTime = (int) (System.currentTimeMillis() / 1000);
		preferences.edit().putInt(gameId + channelId + serverId, nowTime).apply();
	}

	private void startHeartbeat() {
		class StartSaveTimerRunnable implements Runnable {
			@Override
			public void run() {
				try {
					heartbeatTimer = new Timer();
					saveTimeTask = new SaveTimeTask();
					// The first save happens one minute after scheduling, then every minute.
					heartbeatTimer.schedule(saveTimeTask, 1 * 60 * 1000, 1 * 60 * 1000);
				} catch (Exception e) {
					LogUtils.print("保存时间戳出错");
					LogUtils.e(LogUtils.getStackTrace(e));
				}
				// Each queued runnable removes itself from TaskManager after running.
				TaskManager.getInstance().removeTask(this);
			}
		}
		Runnable runnable = new StartSaveTimerRunnable();
		TaskManager.getInstance().addTask(runnable);
	}

	public void start() {
		class StartReportTimerRunnable implements Runnable {
			@Override
			public void run() {
				try {
					reportTimer = new Timer();
					reportTask = new ReportTask();
					// Only the first start after construction or after stop(true) fires ReportTask
					// at once; later starts wait ten minutes.
					if (!initialScheduled) {
						initialScheduled = true;
						reportTimer.schedule(reportTask, 0L, 10 * 60 * 1000);
					} else {
						reportTimer.schedule(reportTask, 10 * 60 * 1000, 10 * 60 * 1000);
					}
					startHeartbeat();
				} catch (Exception e) {
					LogUtils.e("计时出错");
					LogUtils.e(LogUtils.getStackTrace(e));
				}
				TaskManager.getInstance().removeTask(this);
			}
		}
		Runnable runnable = new StartReportTimerRunnable();
		TaskManager.getInstance().addTask(runnable);
	}

	public void stop() {
		stop(false);
	}

	/** At logout the manager also goes back to its state before the first start. */
	public void stop(final boolean loggedOut) {
		class StopTimersRunnable implements Runnable {
			@Override
			public void run() {
				// Timers are cancelled only once ReportTask has set active. Saving the timestamp
				// here lets reportIfExpired measure how long reporting was stopped.
				if (active) {
					saveTimestamp();
					reportTimer.cancel();
					reportTask.cancel();
					heartbeatTimer.cancel();
					saveTimeTask.cancel();
					reportTimer.purge();
					heartbeatTimer.purge();
				}
				// Resetting both flags makes the next start report immediately and send the
				// pending timestamp again.
				if (loggedOut) {
					active = false;
					initialScheduled = false;
				}
				TaskManager.getInstance().removeTask(this);
			}
		}
		Runnable runnable = new StopTimersRunnable();
		TaskManager.getInstance().addTask(runnable);
	}

	public void reportIfExpired() {
		class ReportCheckRunnable implements Runnable {
			@Override
			public void run() {
				int sdCn = (int) (System.currentTimeMillis() / 1000);
				//隔多久可以重新计时
				boolean cn = sdCn - preferences.getInt(gameId + channelId + serverId, 1) > 10;
				if (active && cn) {
					reportPending();
					start();
				}
				TaskManager.getInstance().removeTask(this);
			}
		}
		Runnable runnable = new ReportCheckRunnable();
		TaskManager.getInstance().addTask(runnable);
	}

	/**
	 * errorno 0, or a reply without errorno (optInt then yields 0), resets the failure count. Any
	 * other value or a network failure increments it. Unparsable JSON leaves the count unchanged.
	 */
	private void sendReport(int time, String failed, int retry) {
		Activity activity = PlatformManager.getInstance().getInitActivity();
		SdkApiRequests.getInstance().reportGameDuration(activity, new HttpRequestHelper(), time, failed, gameId, channelId, serverId, retry, new OkhttpCallBackListener() {
			@Override
			public void onFailure(Call call, IOException e) {
				LogUtils.e(LogUtils.getStackTrace(e));
				incrementFailTimes();
			}
			@Override
			public void onSuccess(Call call, String result) {
				try {
					JSONObject json = new JSONObject(result);
					int err = json.optInt("errorno");
					if (err == 0) {
						resetFailTimes();
					} else {
						incrementFailTimes();
					}
				} catch (JSONException e) {
					LogUtils.e(LogUtils.getStackTrace(e));
				}
			}
		});
	}

	private void incrementFailTimes() {
		failTimes++;
		preferences.edit().putInt(gameId + channelId + serverId+"failTimes", failTimes).apply();
	}

	private void resetFailTimes() {
		failTimes = 0;
		preferences.edit().putInt(gameId + channelId + serverId+"failTimes", 0).apply();
	}

	class SaveTimeTask extends TimerTask {
		@Override
		public void run() {
			saveTimestamp();
		}
	}

	class ReportTask extends TimerTask {
		@Override
		public void run() {
			try {
				// The first run after activation sends the pending timestamp; later runs send 0 as
				// the time.
				if (!active) {
					active = true;
					reportPending();
				} else {
					sendReport(0, "0", failTimes);
				}
			} catch (Exception e) {
				LogUtils.e(LogUtils.getStackTrace(e));
			}
		}
	}
}
