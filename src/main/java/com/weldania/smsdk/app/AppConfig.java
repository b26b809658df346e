/*
 * Holds process-wide SDK settings. init stores the calling thread, a Handler, a private "config"
 * SharedPreferences and an activity list in static fields. It then registers a listener for
 * foreground and background switches; each switch broadcasts an action and starts reporting or
 * stops HeartbeatManager. The version name is resolved lazily from appConfig.properties and the
 * x7sd.txt asset and then cached, and getVersionCode derives its cached number from that name. The
 * network flag and wxVersion getters load the properties file again on every call.
 */
package com.weldania.smsdk.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.bean.im.YunXinBaseInfoBean;
import com.weldania.smsdk.manager.YunXinInfoHolder;
import com.weldania.smsdk.utils.ActivityLifecycleMonitor;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.im.ImGroupChatHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public final class AppConfig {
    private static AppConfig instance;

    /**
     * Lazy synchronized singleton. The static fields are shared by every instance, but versionName
     * and versionCode belong to the instance returned here.
     */
    public synchronized static AppConfig getInstance(){
        if (instance == null){
            instance = new AppConfig();
            return instance;
        }
        return instance;
    }

    private static Handler handler;
    private static Thread thread;
    private static long threadId;
    private static List<FragmentActivity> activities;


    // 配置文件xml
    private static SharedPreferences preferences;

    /**
     * Must run before addActivity, since the activity list is created here. The Context must be an
     * Application because it is cast without a check.
     */
    public void init(final Context context){
        // 配置文件xml
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        thread = Thread.currentThread();
        threadId = android.os.Process.myTid();
        // new Handler() binds to the Looper of the calling thread, so init has to be called on a
        // thread that has one, such as the main thread.
        handler = new Handler();

        // An existing list is kept, so calling init again does not drop activities already
        // tracked.
        if(activities == null) {
            activities = new LinkedList<>();
        }

        // 监听应用前后台切换
        Application app = (Application) context;
        ActivityLifecycleMonitor lifecycleMonitor = ActivityLifecycleMonitor.getInstance();
        lifecycleMonitor.register(app);
        lifecycleMonitor.addListener(new ActivityLifecycleMonitor.ForegroundListener()
        {
            @Override
            public void onForeground()
            {
                // On each return to the foreground: broadcast fileRootOne, let HeartbeatManager
                // report if its saved timestamp is old enough, then open the group chat when the
                // stored status asks for it.
                sendAction(SdkConstants.fileRootOne, context);
                HeartbeatManager.getInstance().reportIfExpired();

                openChatIfNeeded();
            }

            @Override
            public void onBackground()
            {
                sendAction(SdkConstants.fileRootTwo, context);
                // stop() without the logout flag keeps the heartbeat's active state, so
                // reportIfExpired can resume reporting at the next foreground switch.
                HeartbeatManager.getInstance().stop();
            }
        });
    }

    protected static void sendAction(String fileRootOne, Context contextTem) {
        // The broadcast carries only an action, with no extras and no target component.
        Intent it = new Intent();
        it.setAction(fileRootOne);
        contextTem.sendBroadcast(it);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
    public Thread getThread() {
        return thread;
    }
    public long getThreadId() {
        return threadId;
    }
    public Handler getHandler() {
        // Falls back to a Handler on the calling thread when init has not run.
        if(handler == null){
            handler = new Handler();
        }
        return handler;
    }

    // 添加到list集合
    public void addActivity(FragmentActivity activity){
        // There is no duplicate check, and removeActivity removes only the first matching entry.
        activities.add(activity);
    }
    public List<FragmentActivity> getActivities() {
        return activities;
    }

    private String versionName;

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }   // 版本号

    private int versionCode;// 版本号
    // 外部版本号
    public void setVersionCode(int code) {
        this.versionCode = code;
    }
    // 外部解析版本号
    public String resolveVersionName() {
        // A non-empty cached name, or one given to setVersionName, skips every file read.
        if (!StrUtilsSDK.isExitEmptyParameter(versionName)) {
            return versionName;
        }
        // Until a name is cached, the properties file is loaded again on each call.
        Properties properties = AssetHelper.getInstance().loadProperties(SdkContextUtils.getAppContext(), "appConfig.properties");
        if (properties != null) {
            String rhVersion = properties.getProperty("rhVersion");
            // The asset text takes priority over x7VersionForCN unless its number is 500 or more.
            String x7sdkVersion = AssetHelper.getInstance().readAssetText(SdkContextUtils.getAppContext(), "x7sd.txt");

            if (StrUtilsSDK.isExitEmptyParameter(x7sdkVersion)) {
                x7sdkVersion =  properties.getProperty("x7VersionForCN");
            } else {
                // All but the digits are removed and short codes are scaled. For example "4.2"
                // gives 42, then 420; "5.0.1" or "v5.0.1" gives 501, which is 500 or more, so
                // x7VersionForCN is used instead. Text with no digit throws NumberFormatException.
                int tSdkVersion = Integer.parseInt(x7sdkVersion.replaceAll("[^0-9]", ""));
                if (tSdkVersion < 100) {
                    tSdkVersion *= 10;
                }
                if (tSdkVersion >= 500) {
                    x7sdkVersion =  properties.getProperty("x7VersionForCN");
                }
            }

            // 配置了rhVersion时拼接最新版本号与SDK版本号
            if (!StrUtilsSDK.isExitEmptyParameter(rhVersion)) {
                String rhLatestVersion = properties.getProperty("x7LatestVersion");
                // With rhVersion set, the result looks like "2.3(4.2)": the latest version
                // followed by the SDK version in brackets. getVersionCode later reads only the
                // bracketed part.
                versionName = rhLatestVersion + "(" + x7sdkVersion + ")";
            }else{
                versionName = x7sdkVersion;
            }
            // SDK版本号缺失时视为未配置
            if (StrUtilsSDK.isExitEmptyParameter(x7sdkVersion)) {
                versionName = null;
            }
        }

        // Reached when nothing was resolved above, including when the SDK version was empty and
        // the name was reset to null.
        if (StrUtilsSDK.isExitEmptyParameter(versionName)) { // 两个版本号均读取不到
            if (properties == null) {
                System.out.print("小七的版本号资源文件配置不全,请对照文档配置");
                // The fixed string is returned without being cached, so the next call reads the
                // files again.
                return "-0.000000000000000000000000";
            } else {
                // Picks x7VersionForNotCN when PlatformManager's saveInterState is set, otherwise
                // x7VersionForCN. Either property may be absent, which gives null.
                if (PlatformManager.getInstance().saveInterState) {// 中间态
                    versionName = properties.getProperty("x7VersionForNotCN");
                } else {
                    versionName = properties.getProperty("x7VersionForCN");
                }
            }
        }
        return versionName;
    }
    // 平板还是手机
    public String getDeviceType(Context context) {
        // Masks the size class out of screenLayout. Large and xlarge screens count as "pad";
        // small, normal and undefined count as "phone".
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            return "pad";
        }
        return "phone";
    }
    // 外部移除
    public void removeActivity(Activity activityTem) {
        if (activities != null && activities.size() > 0) {
            activities.remove(activityTem);
        }
    }
    // 外部版本号
    public int getVersionCode() {
        // Zero means not yet computed. A nonzero value from setVersionCode or from an earlier call
        // is returned as is.
        if (versionCode == 0) {
            // 解析版本号,去掉小点点
            String resolvedVersionName = resolveVersionName();
            if (resolvedVersionName == null) {
                return versionCode;
            }
            // For "2.3(4.2)" the split gives "4.2)" after the bracket, and removing ")" leaves
            // "4.2".
            if (resolvedVersionName.contains("(")) {
                String[] split = resolvedVersionName.split("\\(");
                if (split.length > 1) {
                    resolvedVersionName = split[1].replace(")", "");
                }
            }

            // Uses the same digit rule as resolveVersionName: "4.2" gives 42 and then 420. The
            // fixed fallback string gives 0, so versionCode stays 0 and is resolved again next
            // time. A name with no digit throws NumberFormatException.
            int veCode = Integer.parseInt(resolvedVersionName.replaceAll("[^0-9]", ""));
            if (veCode < 100) {
                veCode *= 10;
            }
            versionCode = veCode;
        }

        return versionCode;
    }
    public int getInternetFlag() {
        Properties properties = AssetHelper.getInstance().loadProperties(SdkContextUtils.getAppContext(), "appConfig.properties");
        // -1 means the properties file could not be loaded. A return of 0 covers a missing, empty
        // or non-numeric isInternet value.
        if (properties == null) {
            return -1;
        }

        // 是否走外网逻辑
        String netSafe = properties.getProperty("isInternet");
        if (StrUtilsSDK.isExitEmptyParameter(netSafe)) {
            return 0;
        }

        int safe = 0;
        try {
            safe = Integer.parseInt(netSafe);
        } catch (Exception e) {
            LogUtils.e(e.toString());
            safe = 0;
        }

        return safe;
    }

    // 微信版本号配置
    public String getWxVersion() {
        Properties properties = AssetHelper.getInstance().loadProperties(SdkContextUtils.getAppContext(), "appConfig.properties");
        // Without the properties file a fixed string is returned. Otherwise wxVersion is returned
        // as stored, which is null when the key is missing.
        if (properties == null) {
            System.out.print("小7的微信版本号配置不全");
            return "-0.000000000000000000000000";
        }

        return properties.getProperty("wxVersion");
    }

    /**
     * Opens the chat screen only when appStatus is "2", isSwitchExit is false and a current
     * activity exists. Any exception, including one from a null info, is logged and swallowed.
     */
    private void openChatIfNeeded() {// 打开群聊
        try {
            YunXinBaseInfoBean info = YunXinInfoHolder.getInfo();
            if ("2".equals(info.appStatus) && !info.isSwitchExit) {
                Activity currentActivity = PlatformManager.getInstance().getCurrentActivity();
                if (currentActivity != null) {
                    ImGroupChatHelper.getInstance().startYunXinActivity(currentActivity, "com.netease.nim.uikit", true);
                }
            }
        } catch (Exception e) {
            LogUtils.e("游戏切换到前台直接跳转到群聊出错：" + LogUtils.getStackTrace(e));
        }
    }
}
