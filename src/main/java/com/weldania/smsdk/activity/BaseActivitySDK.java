/*
 * Base activity for the SDK screens. onCreate creates prefs and initializes DeviceIdStore on first
 * use, and stores the system country code. It then calls onInitData, initContentView and
 * onInitViews in that order; any exception in this chain is logged and the activity finishes
 * instead of crashing. The class also provides a loading dialog that a Timer dismisses after a
 * timeout, resource lookup by name through MResource, and window-flag changes on rotation.
 * onDestroy unregisters the activity from AppConfig and dismisses both loading dialogs.
 */
package com.weldania.smsdk.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.myview.DialogLoadSDK;
import com.weldania.smsdk.utils.CountryCodeUtils;
import com.weldania.smsdk.utils.DeviceIdStore;
import com.weldania.smsdk.utils.DialogUtil;
import com.weldania.smsdk.utils.LogUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity基类，提供加载框、屏幕旋转处理等功能。
 * <p>
 * onCreate 中依次调用：
 * {@link #onInitData()}
 * {@link #initContentView()}
 * {@link #onInitViews()}
 * <p>
 * 子类重写时先调用 {@code super.x();}，再写方法体。
 */

public class BaseActivitySDK extends FragmentActivity {
    /**
     * Shared with subclasses; set in onCreate before any init hook runs.
     */
    public SharedPreferences prefs;
    private DialogLoadSDK loadingDialog;

    /**
     * The flag is per instance, so each new activity instance stores the area code once in
     * onCreate.
     */
    private boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any setup exception is logged and the half-initialized activity is finished.
        try {
            super.onCreate(savedInstanceState);

            // prefs must be set before saveSystemAreaCode runs, because that method writes to it.
            if (prefs == null) {
                prefs = PlatformManager.getInstance().createPrefs();
                DeviceIdStore.getInstance().init(this, prefs);
            }
            saveSystemAreaCode();
            onInitData();
            initContentView();
            onInitViews();
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
            finish();
        }
    }

    /**
     * 全屏展示页面
     */
    private void applyFullScreen() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            if (Build.VERSION.SDK_INT >= 19) {//19表示4.4
                // From API 19 the window hides the status and navigation bars in immersive mode
                // while keeping the layout stable behind them.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            }

        }
    }

    private static final int defaultRequestCode = 23;

    public void showLoading(Activity ctx) {
        // Any visible dialog is dismissed and a pending timeout cancelled first, so the new dialog
        // and timer replace the old ones.
        hideLoading();
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        loadingDialog = new DialogLoadSDK(ctx, MResource.getIdByName(ctx,"style","X7DialogLoad"));
        loadingDialog.show();
        loadingTimer = new Timer();
        timeoutTask = new DismissLoadingTask();
        // The dialog auto-dismisses after 8000 ms even if hideLoading is never called.
        loadingTimer.schedule(timeoutTask, 8000);
    }

    public void showLoading(Activity ctx, long timeout) {
        loadingDialog = new DialogLoadSDK(ctx, MResource.getIdByName(ctx,"style","X7DialogLoad"));
        loadingDialog.show();
        loadingTimer = new Timer();
        timeoutTask =new DismissLoadingTask();
        // timeout is in milliseconds, as Timer.schedule takes it.
        loadingTimer.schedule(timeoutTask, timeout);
    }

    public void hideLoading() {
        // Does nothing when no dialog was created or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public DialogLoadSDK getLoadingDialog(Activity ctx) {
        return loadingDialog;
    }

    /**
     * 初始化请求数据，在此加载需要的请求参数
     */
    public void onInitData() {

    }

    /**
     * 初始化视图，主要是绑定初始化视图对象
     */
    public void onInitViews() {
    }

    /**
     * 初始化内容布局并添加至窗口
     */
    public void initContentView() {

    }


    /**
     * 关闭Activity
     */
    public void finishActivity(BaseActivitySDK activity) {
        activity.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d("baseAct onKeyDown");
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from AppConfig and dismisses both this class's dialog and
        // DialogUtil's loading dialog for it.
        AppConfig.getInstance().removeActivity((Activity) BaseActivitySDK.this);
        hideLoading();
        DialogUtil.getInstance().dismissLoading(this);
    }

    protected View findViewByName(String viewName) {
        // Maps the view's resource name to an id through MResource, then finds that id in this
        // activity's layout.
        return findViewById(MResource.getIdByName(this, "id", viewName));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape lets the window extend beyond the screen decorations; portrait strips
            // FULLSCREEN from the attributes and clears that flag again.
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    protected void onAfterCreate() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected int getStringIdByName(String name) {
        return MResource.getIdByName(this, "string", name);
    }

    protected String getStringByName(String name) {
        // Resolves the string id by name, then loads the string through getString.
        return getString(getStringIdByName(name));
    }
    private Timer loadingTimer;
    private DismissLoadingTask timeoutTask;

    /**
     * Runs on the Timer thread, so it posts to the UI thread before touching the dialog; it then
     * cancels the timer, ending this one-shot schedule.
     */
    class DismissLoadingTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    loadingTimer.cancel();
                    timeoutTask.cancel();
                }
            });
        }
    }

    private void saveSystemAreaCode() {
        if (firstLaunch) {
            Locale locale = Locale.getDefault();
            String country = locale.getCountry();
            // Converts the default locale's country to a code through CountryCodeUtils and stores
            // it under the same key as SdkConstants.systemAreaCodeKey.
            String countryCode = CountryCodeUtils.getInstance().findCountryCode(country);
            prefs.edit().putString("system_area_code", countryCode).commit();
            firstLaunch = false;
        }
    }


}
