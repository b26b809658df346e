/*
 * Sample host screen that drives the SDK. It initializes SMPlatformManager with an app key, shows
 * the key PlatformManager holds once init succeeds, and starts login from the go button. A
 * successful login shows the floating view and opens OtherAvtivity. A logout sends a LogoutSuccess
 * broadcast and shows a toast. Two buttons switch the requested orientation between portrait and
 * landscape, and onStop clears the platform's loginInProgress flag.
 */
package com.weldania.smsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldania.smsdk.abstrat.SMInitListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.SMPlatformManager;
import com.weldania.smsdk.bean.SMUserInfo;
import com.weldania.smsdk.myview.MyFloatingView2;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.ToastUtils;

public class FirstActivity extends Activity {


    private TextView goButton;
    private MyFloatingView2 floatingView;
    private TextView landscapeButton;
    private TextView portraitButton;
    private boolean firstLaunch = true;
    private final static String apiKey = "YOUR_API_KEY";
    private final static int codeOne = 1;
    private final static int codeTwo = 2;
    private final static int codeThree = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getApplicationContext(), "layout", "x7_activity_first"));
        floatingView = new MyFloatingView2(this);
        goButton = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "go"));
        landscapeButton = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "choose_screenOrientation_land"));
        portraitButton = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "choose_screenOrientation_port"));


        final TextView tvLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "tv"));
        final TextView tvSite = (TextView) findViewById(MResource.getIdByName(this, "id", "tv_site"));

        // The site label is fixed text; only the key label changes at runtime.
        tvSite.setText("正式站");


        // onCreate already runs on the UI thread, so runOnUiThread executes init immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SMPlatformManager.getInstance().init(FirstActivity.this, "YOUR_APP_KEY", new SMInitListener() {
                    @Override
                    public void onSuccess() {
                        // The label shows the key PlatformManager reports after init, so it
                        // reflects what the SDK actually stored. A failed init leaves the label
                        // untouched.
                        tvLabel.setText(PlatformManager.getInstance().getAppKey());
                    }

                    @Override
                    public void onFail(String errorMsg) {

                    }
                });
            }
        });


        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login can be started before init has reported success, because the button is
                // enabled right away.
                login2();
            }
        });

        portraitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        landscapeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        LogUtils.e(Build.CPU_ABI);
    }


    private void login2() {
        SMPlatformManager.getInstance().login(this, new SMLoginListener() {
            @Override
            public void onLoginSuccess(SMUserInfo userInfo) {
                // The floating view is shown on this activity before the next screen opens.
                SMPlatformManager.getInstance().showFloatView(FirstActivity.this);
                Intent intent = new Intent(FirstActivity.this, OtherAvtivity.class);
                startActivity(intent);
            }

            @Override
            public void onLoginFailed(String errorMessage) {
                LogUtils.log("登入失败：" + errorMessage);
            }

            @Override
            public void onLoginCancell(String errorMessage) {
                LogUtils.log("登入取消：" + errorMessage);
                ToastUtils.show(FirstActivity.this, errorMessage);
            }

            @Override
            public void onLogoutSuccess() {
                LogUtils.log("login 登出成功");
                Intent intent = new Intent();
                intent.setAction("LogoutSuccess");
                // The LogoutSuccess action is a plain broadcast, so any receiver registered for it
                // in the app can react to the logout.
                sendBroadcast(intent);
                ToastUtils.show(FirstActivity.this, MResource.getString(FirstActivity.this, "x7_logout_success"));
            }

        });
    }


    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void logProviderInfo() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfoList = packageInfo.providers;
            for (ProviderInfo providerInfo : providerInfoList) {
                LogUtils.log("name is " + providerInfo.name);
                LogUtils.log("authority is " + providerInfo.authority);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving this screen clears loginInProgress. The small-account screen clears the same
        // flag when back is pressed.
        PlatformManager.getInstance().loginInProgress = false;
    }
}
