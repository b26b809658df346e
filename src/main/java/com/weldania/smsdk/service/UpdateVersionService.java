package com.weldania.smsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.UpdateManager;
import com.weldania.smsdk.bean.update.DownloadBean;
import com.weldania.smsdk.bean.update.UpdateBean;
import com.weldania.smsdk.utils.SdkContextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载服务
 */
public class UpdateVersionService extends Service {
    private HttpUtils httpUtils;
    SharedPreferences prefs;
    /**
     * Download states carried in broadcasts. No state uses the value 1.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_FINISHED = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_WAITING = 6;
    public static final int STATE_INSTALLED = 7;
    public static final String ACTION_DOWNLOAD = "com.weldania.x7market.down";
    public static final String ACTION_PAUSE = "com.weldania.x7market.pause";
    public static final String ACTION_EXIT = "com.weldania.x7market.exit";
    public static final String ACTION_DELETE_DOWNLOAD = "com.weldania.x7market.delDown";
    private Map<String, HttpHandler<File>> downloadHandlers;
    private long lastUpdateTime = 0L;
    private Intent targetIntent;

    @Override
    public void onCreate() {

        super.onCreate();
        //以前台服务运行,提高进程优先级
        try {
            // Limited to API 26 and later, the same range in which createForegroundNotification
            // returns a notification; below 26 it returns null. Any failure is caught so that
            // onCreate still reaches the setup below.
            if (Build.VERSION.SDK_INT >= 26) {
                // startForeground needs a non-zero id. This id is separate from the one passed to
                // notify in createForegroundNotification.
                startForeground(2147482413, createForegroundNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        prefs = SdkContextUtils.getSharedPrefs();


        if (downloadHandlers == null) {
            downloadHandlers = new HashMap<String, HttpHandler<File>>();
        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }


    private BroadcastReceiver downReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The update dialog's "update now" broadcasts <pkg>.toDownUpdate; the package to fetch is
        // UpdateManager's update info.
        if (downReceiver == null) {
            downReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    downloadUpdate(UpdateManager.getInstance().getUpdateInfo());
                }
            };
            registerReceiver(downReceiver, new IntentFilter(getPackageName() + ".toDownUpdate"));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Downloads update_url to savePath, broadcasting progress (<pkg>.UpdateGameOrSDK) and the end
     * state (<pkg>.UpdateGameStateChange: STATE_FINISHED, or STATE_PAUSED when it failed, which
     * the forced-update dialog offers to continue) with the bean for UpdateManager's receiver.
     */
    private void downloadUpdate(final UpdateBean bean) {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        HttpHandler<File> running = downloadHandlers.remove(bean.update_url);
        if (running != null) {
            running.cancel();
        }
        downloadHandlers.put(bean.update_url, httpUtils.download(bean.update_url, bean.savePath, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                bean.totalSize = total;
                bean.downProcess = total > 0 ? (int) (current * 100 / total) : 0;
                broadcastUpdate(".UpdateGameOrSDK", bean);
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                downloadHandlers.remove(bean.update_url);
                bean.downState = STATE_FINISHED;
                broadcastUpdate(".UpdateGameStateChange", bean);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                downloadHandlers.remove(bean.update_url);
                bean.downState = STATE_PAUSED;
                broadcastUpdate(".UpdateGameStateChange", bean);
            }
        }));
    }

    private void broadcastUpdate(String action, UpdateBean bean) {
        Intent intent = new Intent(getPackageName() + action);
        intent.putExtra("UpdateBean", bean);
        sendBroadcast(intent);
    }


    /**
     * 发送状态变化广播
     *
     * @param bean DownloadBean
     */
    public void broadcastStateChange(DownloadBean bean) {
        // Receivers must filter on this action and read the bean under the key stateChangeBean, so
        // DownloadBean must remain Serializable.
        Intent intent = new Intent();
        intent.setAction("com.weldania.x7market.stateChange");
        Bundle bundle = new Bundle();
        bundle.putSerializable("stateChangeBean", bean);
        intent.putExtras(bundle);
        SdkContextUtils.getAppContext().sendBroadcast(intent);
    }

    /**
     * 保留前台notify,防止apk在后台被系统杀死
     */
    private Notification.Builder foregroundBuilder;

    private Notification.Builder notifyBuilder;
    private Notification createForegroundNotification() {
        NotificationManager notifyManager = (NotificationManager) SdkContextUtils.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty Intent is used when none has been set, so PendingIntent.getActivity always gets
        // an intent.
        if (targetIntent == null)
            targetIntent = new Intent();

        String contentTitle = "游戏更新检测服务";
        if (Build.VERSION.SDK_INT >= 26) {
            String packageId = SdkContextUtils.getAppContext().getPackageName();
            // The channel and builder are created only on the first call. Later calls reuse them
            // and only reset the text. The package name serves as the channel id.
            if (foregroundBuilder == null) {
                // IMPORTANCE_LOW shows the notification without sound.
                NotificationChannel channel = new NotificationChannel(packageId, "x7", NotificationManager.IMPORTANCE_LOW);
                notifyManager.createNotificationChannel(channel);

                foregroundBuilder = new Notification.Builder(SdkContextUtils.getAppContext());
                PendingIntent pendingIntent = PendingIntent.getActivity(SdkContextUtils.getAppContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                foregroundBuilder.setContentTitle(contentTitle)
                        .setContentText(contentTitle)
                        .setChannelId(packageId)
                        .setLargeIcon(BitmapFactory.decodeResource(SdkContextUtils.getResources2(),
                                MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "ic_launcher_54")))
                        .setSmallIcon(MResource.getIdByName(SdkContextUtils.getAppContext(), "drawable", "x7_ic_launcher")).setOngoing(true)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);
            }
            foregroundBuilder.setContentText(contentTitle);
            Notification notification = foregroundBuilder.build();

            notifyManager.notify(12334, notification);
            return notification;
        }

        // Below API 26 no notification is built.
        return null;
    }
}
