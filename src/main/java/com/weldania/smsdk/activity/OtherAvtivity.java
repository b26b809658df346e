/*
 * Demo screen for testing the SDK: from it a user can open the user centre, log out, or enter a
 * price and run a test purchase from start to finish. A click on the consume button checks the
 * price and hands a PayOrderRunnable to TaskManager. That runnable picks an order endpoint by the
 * configured version code, signs the parameters and posts them. When the response has errorno 0,
 * startPayWithCpData builds a PayInfo from the returned cp_pay_data and calls
 * SMPlatformManager.Pay on the main handler. A receiver for the "LogoutSuccess" broadcast closes
 * the screen; it is registered in onCreate and unregistered in onDestroy. The back key goes
 * through exitApp, and messageHandler chains two marquee notices once it receives message 2.
 */
package com.weldania.smsdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldania.smsdk.R;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMLoginOutListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.app.SMPlatformManager;
import com.weldania.smsdk.bean.PayInfo;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAvtivity extends Activity implements View.OnClickListener {
    private TextView logoutView;
    private TextView userCentreLink;
    private EditText priceInput;
    private TextView consumeButton;
    /**
     * Created lazily and registered on the application context, so onDestroy must unregister it
     * through that same context or the registration outlives the activity.
     */
    private LogoutReceiver logoutReceiver;
    private TextView userCentreLink2;
    protected  int retryCount=0;
    protected  int maxRetryCount=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through MResource, so these names must
        // match the resources shipped with the SDK.
        setContentView(MResource.getIdByName(getApplication(), "layout", "x7_activity"));
        // rootView is declared further down the class but is first assigned here.
        rootView = findViewById(MResource.getIdByName(getApplicationContext(), "id", "root"));
        userCentreLink = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "tv1"));
        userCentreLink2 = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "tv2"));
        consumeButton = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "xiaofei"));
        priceInput = (EditText) findViewById(MResource.getIdByName(getApplicationContext(), "id", "xiaofei_et"));
        logoutView = (TextView) findViewById(MResource.getIdByName(getApplicationContext(), "id", "logout"));

        userCentreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherAvtivity.this, UserCentreActivitySDK.class);
                OtherAvtivity.this.startActivity(intent);
            }
        });

        userCentreLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherAvtivity.this, UserCentreActivitySDK.class);
                OtherAvtivity.this.startActivity(intent);
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMPlatformManager.getInstance().loginOut();
            }
        });
        consumeButton.setOnClickListener(this);
        // Unlike the other views, this one uses the generated R id, and it reads
        // UserInfoHolder.userInfo, which must already be set or onCreate throws.
        TextView gidTextView = (TextView) findViewById(R.id.tv_gid);
        gidTextView.setText("游戏GID: " + UserInfoHolder.userInfo.gid);

        // This registration pairs with the unregister in onDestroy; onCreate is its only caller,
        // so each activity instance registers once.
        registerLogoutReceiver();
        // These flags hide the status and navigation bars and lay the content out behind them;
        // without an immersive flag, the system shows the bars again after the user touches the
        // screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void registerLogoutReceiver() {
        if (logoutReceiver == null) {
            logoutReceiver = new LogoutReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LogoutSuccess");
        getApplicationContext().registerReceiver(logoutReceiver, intentFilter);
    }

    private View rootView;


    @Override
    public void onClick(View v) {
        // Only the consume button is routed through this listener; the user-centre and logout
        // views have their own anonymous listeners.
        if (consumeButton == v) {
            //启动支付
            String priceText = priceInput.getText().toString().trim();
            // The trimmed price is checked before any network work starts; a rejected value shows
            // a toast and no order is requested.
            if (StrUtilsSDK.isExitEmptyParameter(priceText)) {
                ToastUtils.show(this, "请先填写右边的价格");
                return;
            }
            // Each click gets a fresh helper, and the request runs on a TaskManager thread, not
            // the UI thread.
            HttpRequestHelper payHelper = new HttpRequestHelper();
            TaskManager.getInstance().execute(new PayOrderRunnable(payHelper, priceText));
        }

    }

    /**
     * Background task that requests a test order for the entered price; it keeps the helper and
     * the price text it was created with.
     */
    private class PayOrderRunnable implements Runnable {
        private HttpRequestHelper payHelper;
        private String priceText;

        public PayOrderRunnable(HttpRequestHelper payHelper, String priceText) {
            this.payHelper = payHelper;
            this.priceText = priceText;
        }

        @Override
        public void run() {
            try {

                String appkey = PlatformManager.getInstance().getAppKey();
                String baseUrl = SdkConstants.payUrl;
                String url;
                Map<String, String> requestParams = new HashMap<>();
                int versionCode = AppConfig.getInstance().getVersionCode();
                // The version code picks the endpoint. For example, 450 uses game_pay_order_v4_0_0
                // without game_guid, 350 falls to game_pay_order2 with game_guid, and 300 uses
                // game_pay_order with game_guid. Both game_guid branches need
                // userInfo.smallaccount to be non-null.
                if (versionCode >= 400) {
                    url = baseUrl + "/pay_test/game_pay_order_v4_0_0";
                } else if (versionCode <= 300) {
                    url = baseUrl + "/pay_test/game_pay_order";
                    requestParams.put("game_guid", UserInfoHolder.userInfo.smallaccount.guid);
                } else {
                    url = baseUrl + "/pay_test/game_pay_order2";
                    requestParams.put("game_guid", UserInfoHolder.userInfo.smallaccount.guid);
                }
                requestParams.put("appkey", appkey);
                requestParams.put("game_price", priceText);
                // Signing runs before "url" is added, so the endpoint entry is not among the
                // parameters the signer sees.
                StrUtilsSDK.getYHParamSortSign(requestParams);
                // The endpoint is passed in the same map as the request parameters, under the key
                // "url".
                requestParams.put("url", url);
                payHelper.request(this, OtherAvtivity.this, false, requestParams, new OkhttpCallBackListener() {
                    @Override
                    public void onSuccess(Call call, String responseString) {
                        try {
                            // A parse error, or a missing errorno or errormsg, lands in the catch
                            // below and is only logged, with no message shown to the user.
                            JSONObject jsonObject = new JSONObject(responseString);
                            LogUtils.debug("手游订单辅助接口模拟CP返回:" + jsonObject.toString());
                            int errorno = jsonObject.getInt("errorno");
                            // Only errorno 0 carries the order data used to start payment; any
                            // other code shows the server's errormsg.
                            if (errorno == 0) {
                                startPayWithCpData(jsonObject);
                            } else {
                                ToastUtils.show(OtherAvtivity.this, jsonObject.getString("errormsg"));
                            }
                        } catch (Exception e) {
                            LogUtils.error(LogUtils.stackTraceToString(e));
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A transport failure shows a generic retry message; nothing is retried
                        // automatically.
                        ToastUtils.show(OtherAvtivity.this, "网络请求失败，请稍后重试");
                    }
                });
            } catch (Exception e) {
                LogUtils.error(LogUtils.stackTraceToString(e));
            }
        }
    }

    /**
     * getJSONObject throws when cp_pay_data is absent, while optString turns each missing field
     * into an empty string, so a partial response still reaches Pay with blanks.
     */
    protected void startPayWithCpData(JSONObject jsonObject) throws JSONException {
        AppConfig.getInstance().getVersionCode();
        JSONObject payJsonData = jsonObject.getJSONObject("cp_pay_data");
        final PayInfo payInfo = new PayInfo();
        payInfo.extends_info_data = payJsonData.optString("extends_info_data");
        payInfo.game_area = payJsonData.optString("game_area");
        payInfo.game_orderid = payJsonData.optString("game_orderid");
        payInfo.game_price = payJsonData.optString("game_price");
        payInfo.notify_id = payJsonData.optString("notify_id");
        payInfo.subject = payJsonData.optString("subject");
        payInfo.game_sign = payJsonData.optString("game_sign");
        payInfo.game_guid = payJsonData.optString("game_guid");
        payInfo.game_level = payJsonData.optString("game_level");
        payInfo.game_role_id = payJsonData.optString("game_role_id");
        payInfo.game_role_name = payJsonData.optString("game_role_name");
        // The new thread only posts to the main handler, so SMPlatformManager.Pay always runs on
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkContextUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener only logs the outcome; only a cancel also shows a toast,
                        // and no branch closes the screen.
                        SMPlatformManager.getInstance().Pay(OtherAvtivity.this, payInfo, new SMPayListener() {
                            @Override
                            public void onPaySuccess(Object obj) {
                                LogUtils.info("支付成功obj：" + obj.toString());
                            }

                            @Override
                            public void onPayFailed(Object obj) {
                                LogUtils.info("支付失败obj:" + obj.toString());
                            }

                            @Override
                            public void onPayCancell(Object obj) {
                                LogUtils.info("支付取消obj:");
                                ToastUtils.show(OtherAvtivity.this, "支付取消回调");
                            }
                        });
                    }
                });
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (logoutReceiver != null) {
            getApplicationContext().unregisterReceiver(logoutReceiver);
        }
        super.onDestroy();
    }

    /**
     * Created during construction with no looper given, so it is bound to the thread that builds
     * the activity. Tracing the chain: message 2 runs the third notice on TaskManager, which sends
     * message 3 after 1000 ms, which in turn runs the fourth notice.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    TaskManager.getInstance().execute(new MarqueeNoticeThirdRunnable());
                    break;
                case 3:
                    TaskManager.getInstance().execute(new MarqueeNoticeFourthRunnable());
                    break;
            }
        }
    };

    class MarqueeNoticeThirdRunnable implements Runnable {
        @Override
        public void run() {
            PlatformManager.getInstance().showMarquee("当前在测试跑马灯通告(第三条)，不影响各位玩家正常游戏~");
            // This delay gives the third notice one second on screen before the fourth one is
            // queued.
            messageHandler.sendEmptyMessageDelayed(3, 1000L);
        }
    }

    class MarqueeNoticeFourthRunnable implements Runnable {
        @Override
        public void run() {
            PlatformManager.getInstance().showMarquee(" 当前在测试跑马灯通告(第4条)，不影响各位玩家正常游戏~");
        }
    }

    /**
     * Finishes this screen on any "LogoutSuccess" broadcast that reaches the receiver, whatever
     * the intent carries.
     */
    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            OtherAvtivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed by returning true, so the system never finishes the screen itself;
            // only loginOutSuccess closes it, and fail or cancel leave it open.
            case KeyEvent.KEYCODE_BACK:

                SMPlatformManager.getInstance().exitApp(new SMLoginOutListener() {
                    @Override
                    public void loginOutSuccess() {
                        LogUtils.error("exitApp loginout");
                        ToastUtils.show(OtherAvtivity.this, MResource.getString(OtherAvtivity.this, "x7_logout_success"));
                        OtherAvtivity.this.finish();
                    }

                    @Override
                    public void loginOutFail(String msg) {
                        ToastUtils.show(OtherAvtivity.this, MResource.getString(OtherAvtivity.this, "x7_logout_fail"));

                    }

                    @Override
                    public void loginOutCancel() {
                        ToastUtils.show(OtherAvtivity.this, MResource.getString(OtherAvtivity.this, "x7_logout_cancel"));

                    }
                });
                return true;
        }
        // All other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
