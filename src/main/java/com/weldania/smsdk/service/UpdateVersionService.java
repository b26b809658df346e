package com.weldania.smsdk.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.bean.update.DownloadBean;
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


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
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
