/*
 * Runs one game session from a single shared instance: setup, login hand-off, payment routing, a
 * draggable floating ball, a scrolling notice strip and group-chat badges. init stores the
 * application context, preferences and app key, then reports a network flag to the init listener
 * and sets up the speed ball. login hands off to UpdateManager, and startLogin opens the login
 * page and registers the action receiver. pay asks the server for an order; the main-looper
 * handler opens the pre-pay page, and handlePayData sends each pay_way to its payment flow, with
 * results reported according to payChannel. Nearly all state lives in fields shared by network
 * callbacks, posted runnables, the handler and two broadcast receivers, and doLogout clears most
 * of it.
 */
package com.weldania.smsdk.app;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.weldania.smsdk.SdkApiRequests;
import com.weldania.smsdk.SdkConstants;
import com.weldania.smsdk.abstrat.LoginListener;
import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMInitListener;
import com.weldania.smsdk.abstrat.SMLoginListener;
import com.weldania.smsdk.abstrat.SMLoginOutListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.activity.PrePayActivitySDK;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.adapter.MarqueeAdapter;
import com.weldania.smsdk.bean.LoginOutAdBean;
import com.weldania.smsdk.bean.PayInfo;
import com.weldania.smsdk.bean.SMUserInfo;
import com.weldania.smsdk.bean.Smallaccount;
import com.weldania.smsdk.bean.im.YunXinBaseInfoBean;
import com.weldania.smsdk.bean.im.YunXinBean;
import com.weldania.smsdk.manager.ThreadPoolManager;
import com.weldania.smsdk.manager.YunXinInfoHolder;
import com.weldania.smsdk.mq.MqttUtils;
import com.weldania.smsdk.myview.AdLoginOutDialog;
import com.weldania.smsdk.myview.DialogLoadSDK;
import com.weldania.smsdk.myview.MyAutoScrollHelper;
import com.weldania.smsdk.myview.SuspensionHintDialog;
import com.weldania.smsdk.myview.X7HideDialog;
import com.weldania.smsdk.plugin.Speedup;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.ActivityLauncher;
import com.weldania.smsdk.utils.AssetHelper;
import com.weldania.smsdk.utils.ChannelReader;
import com.weldania.smsdk.utils.DeviceChecker;
import com.weldania.smsdk.utils.FacebookLoginHelper;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.ImageLoader2;
import com.weldania.smsdk.utils.JsonUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.LoginFlow;
import com.weldania.smsdk.utils.MarketJumper;
import com.weldania.smsdk.utils.MemberNoticeChecker;
import com.weldania.smsdk.utils.NativeLibChecker;
import com.weldania.smsdk.utils.NotchScreenUtil;
import com.weldania.smsdk.utils.PayResult;
import com.weldania.smsdk.utils.ScreenUtils;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.UrlAndConstanUtils;
import com.weldania.smsdk.utils.im.ImGroupChatHelper;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * One lazily created object holds every piece of session state, so any activity can reach the
 * current login, payment and overlay state through getInstance.
 */
public final class PlatformManager {

    /**
     * Set once by getInstance and never replaced, so every caller shares the same fields.
     */
    private static PlatformManager instance;
    private Context appContext; // 全局Context
    private SMLoginOutListener loginOutListener;
    private ActionReceiver actionReceiver;// 广播
    /**
     * Set to 1 inside init's UI runnable just before initAfterCheck runs, so a value of 1 means
     * init got past its argument checks.
     */
    public int initStatus; // 初始化接口调用状态
    private YunXinReceiver yunXinReceiver;// 群信息广播

    // 消息类型
    private static final int MSG_ALIPAY_RESULT = 1;
    /**
     * The handler also accepts what == 0, which carries a created order; these constants select
     * its other branches.
     */
    private static final int MSG_UNIONPAY_RESULT = 2;
    private static final int MSG_MYCARD_RESULT = 3;
    private static final int MSG_SHOW_FLOAT = 4;
    private static final int MSG_UPDATE_HINT = 7;
    private static final int MSG_FADE_FLOAT = 8;
    private static final int MSG_CLOSE_MARQUEE = 9;

    /**
     * True after the network flag 1 has been seen; initAfterCheck also writes "save_inter_state" =
     * "1" so that later inits skip AppConfig's flag.
     */
    public boolean saveInterState = false; // 是否保存了联网状态
    /**
     * Static registry of activities, keyed by name; exitApp finishes each non-null entry.
     */
    public static Map<String, Activity> activities = new HashMap<String, Activity>();

    private boolean initialized = false; // 是否初始化成功
    /**
     * Holds DeviceChecker's verdict, computed during initAfterCheck.
     */
    public boolean initChecked = false;
    public String packageName = "";

    private Activity initActivity; // 传入的是哪个Activity
    /**
     * Records the activity passed to openLoginPage; exitApp finishes it and getAppContext falls
     * back to it.
     */
    private Activity lastLoginActivity; // 当前是哪个Activity进行的登录
    private String appKey; // AppKey

    private SMLoginListener loginListener; // 登录回调
    public SMPayListener payListener; // 充值回调

    /**
     * The activity given to login; openLoginPage always starts the login screen from this one,
     * even when called with a different activity.
     */
    private Activity loginActivity;// 全局Activity 给登陆监测用的
    /**
     * Holds the encodeData copy of the caller's PayInfo; its debug flag turns on printing in
     * handlePayData.
     */
    private PayInfo payInfo; // 保存一份支付参数
    /**
     * Used to request the order, to launch the pre-pay page from the handler and to query order
     * state in checkPayState.
     */
    private Activity payActivity; // 保存一份调用充值接口的Activity

    private SharedPreferences prefs;

    /**
     * Chooses PhoneCodeLoginActivitySDK over AutoLoginActivitySDK in openLoginPage; logout and
     * logoutWithListener overwrite it.
     */
    public boolean phoneCodeLogin = false;

    /**
     * Cached screen size in pixels; createFloatView reads it from preferences, while moveFloatView
     * and fadeFloatView refresh it from ScreenUtils.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Builds "true"/"false" strings as a drag enters or leaves the centre drop zone;
     * showHideDialog vibrates when it holds a crossing.
     */
    private String touchHistory = "";
    /**
     * Half the side of the square drop zone in pixels; stays 0 until savePhoneSize sets it to 180.
     */
    private int touchZoneRadius;

    private X7HideDialog hideDialog;
    private WindowManager windowManager;

    /**
     * Blocks repeated login calls; cleared by logout, doLogout, login success and the action
     * receiver's exception path.
     */
    public boolean loginInProgress = false; // 是否正在登录
    private String subject; // 支付的商品名称
    private View floatView;
    private View marqueeView;

    private DialogLoadSDK loadingDialog;
    private ImageView leftHintImage;
    private ImageView rightHintImage;
    private TextView leftHintText;
    private TextView rightHintText;
    public boolean needRefresh;
    /**
     * Static unread count for customer service, stored per member id under "unReadNum" + mid.
     */
    public static int unreadCount = 0;
    /**
     * Set by updateFloatHint when the badge shows the customer-service count; onFloatClick then
     * opens the market instead of the user centre.
     */
    private boolean unreadCustomerHint = false;

    /**
     * Makes loginSmallAccount log in straight away with the first small account instead of opening
     * the chooser.
     */
    public boolean isSmallAccount = false;

    public Timer timer;
    public TimerTask timerTask;
    public boolean timerStarted = false;
    private String speedVersion;
    public RecyclerView marqueeList;
    private MarqueeAdapter marqueeAdapter;
    private ViewGroup.LayoutParams marqueeLayoutParams;
    private LinearLayoutManager marqueeLayoutManager;
    private MyAutoScrollHelper marqueeScrollHelper;
    /**
     * The marquee's text lines in adapter order; marqueeLastIndex is the index of the trailing
     * "\n" line.
     */
    private List<String> marqueeItems;
    private int marqueeLastIndex;
    /**
     * Holds both the chunk size used to split text and a countdown that scrollTargetBy lowers once
     * the last line is reached.
     */
    private int marqueeCharsPerLine;
    /**
     * Tells restoreMarquee to attach the strip again; cleared by login, logout and hideMarquee.
     */
    private boolean marqueeShowing;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each building an instance.
     */
    public static PlatformManager getInstance() {
        if (instance == null) {
            synchronized (PlatformManager.class) {
                if (instance == null) {
                    instance = new PlatformManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rejects a null activity with only a console print, and an empty app key or null listener
     * with a toast; in none of these cases is the listener called.
     */
    public void init(final Activity activity, final String appKey, final SMInitListener initListener) {
        try {
            if (activity == null) {
                System.out.println("初始化接口调用失败：Activity对象为空");
                return;
            }
            if (StrUtilsSDK.isExitEmptyParameter(appKey)) {
                ToastUtils.show(activity, "初始化接口调用失败：appkey为空");
                return;
            }
            if (initListener == null) {
                ToastUtils.show(activity,"初始化接口调用失败：SMInitListener对象为空");
                return;
            }
            if (null == activity || null == initListener || StrUtilsSDK.isExitEmptyParameter(appKey)) {
                return;
            }
            // The rest runs on the UI thread, so init can return before the listener hears
            // anything.
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    final Context appContext =  activity.getApplicationContext();
                    initActivity = activity;
                    // Without an application context nothing else can be set up, so the listener
                    // gets onFail and no state is stored.
                    if (null == appContext) {
                        initListener.onFail("通过activity.getApplicationContext()获取全局的上下文失败，请检查传递的activity");
                        return;
                    }
                    // appContext must be assigned before createPrefs, because createPrefs reads it
                    // through getAppContext.
                    PlatformManager.this.appContext = appContext;
                    AppConfig.getInstance().init(appContext);
                    prefs = createPrefs();
                    PlatformManager.this.appKey = appKey;
                    // 开始请求初始化
                    initStatus = 1;
                    // initAfterCheck reads prefs and appKey, which were set just above.
                    initAfterCheck(activity, initListener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    /**
     * Marks the SDK as initialized right away, before the UI runnable runs, so startLogin works
     * even if the network flag later fails init.
     */
    protected void initAfterCheck(final Activity activity, final SMInitListener listener) {
        try {
            initialized = true;
            packageName = activity.getPackageName();
            activity.runOnUiThread(new Runnable() {

                public void run() {//UI线程
                    // Every init turns the floating ball on again, so showFloatView shows it
                    // unless something later stores false.
                    prefs.edit().putBoolean("isShowSuspension", true).commit();
                    int net;
                    // Once "1" has been saved, later runs skip AppConfig and take the success
                    // branch.
                    if ("1".equals(prefs.getString("save_inter_state", "0"))) {
                        net = 1;
                    } else {
                        net = AppConfig.getInstance().getInternetFlag();
                    }
                    // -1 calls onFail, 0 succeeds without saving, and 1 succeeds and persists the
                    // flag; any other value calls neither callback.
                    switch (net) {
                        case -1:
                            listener.onFail(MResource.getString(activity, "x7_init_error_hint"));
                            break;
                        case 0:
                            saveInterState = false;
                            listener.onSuccess();
                            break;
                        case 1:
                            saveInterState = true;
                            prefs.edit().putString("save_inter_state", "1").commit();
                            listener.onSuccess();
                            break;
                    }
                    // These steps run whichever way the switch went, including after onFail.
                    new ChannelReader().getChannel(activity);
                    initSpeedBall(activity);
                    initChecked =  new DeviceChecker().isRealDevice(activity);
                    try {
                        Log.e("SMSDK  version", SdkContextUtils.getVersionForRegion());
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                    // Cached notch rectangles for updateNotchRects, which fetches them again only
                    // when "is_re_get_notch_patch" is set.
                    notchRects = NotchScreenUtil.getInstance().getNotchRects(activity);
                }
            });
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }


    // 初始化加速球
    private void initSpeedBall(final Activity activity) {
        // "is_show_speed_ball" becomes false when no speedVersion is configured or either native
        // library is missing; only when both libraries exist is the ball started.
        AssetHelper helper = AssetHelper.getInstance();
        speedVersion = helper.getConfigValue("speedVersion");
        if (StrUtilsSDK.isExitEmptyParameter(speedVersion)) {
            prefs.edit().putBoolean("is_show_speed_ball", false).commit();
            return;
        }
        // 是否集成了so文件 集成后悬浮框加速
        if (!NativeLibChecker.getInstance().hasNativeLibs("libspeedup_plugin.so", "libsubstrate.so")) {
            prefs.edit().putBoolean("is_show_speed_ball", false).commit();
        } else {
            prefs.edit().putBoolean("is_show_speed_ball", true).commit();
            startSpeedBall(activity, speedVersion);
        }
    }

    /**
     * After Speedup.init returns, "is_init_speed_ball" is stored as true whatever the result;
     * "is_show_speed_ball" drops to false when init returns false or throws.
     */
    private void startSpeedBall(final Activity activity, final String speedVersion) {
        if (activity == null) {
            LogUtils.e(activity.toString() + "为空");
            prefs.edit().putBoolean("is_init_speed_ball", false).commit();
            return;
        }
        activity.runOnUiThread(new Runnable() {

            public void run() {
                try {
                    boolean init = Speedup.init(activity, speedVersion, getAppKey());
                    LogUtils.e("加速球初始化 :" + init + "");
                    prefs.edit().putBoolean("is_init_speed_ball", true).commit();
                    if (!init) {
                        prefs.edit().putBoolean("is_show_speed_ball", false).commit();
                    }
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTrace(e));
                    prefs.edit().putBoolean("is_show_speed_ball", false).commit();
                }
            }
        });
    }

    /**
     * Rebuilds appContext from initActivity, reinitialises AppConfig and marks the SDK
     * initialized.
     */
    private void restoreAppContext(Activity activity) {
        appContext = initActivity.getApplicationContext();
        AppConfig.getInstance().init(appContext);
        initialized = true;
    }

    /**
     * Sets loginInProgress synchronously, so a second call made before the flag is cleared returns
     * at once; the UI runnable only stores the listener and activity and starts UpdateManager.
     */
    public void login(final Activity activity, final SMLoginListener loginListener) {
        if (activity == null) {
            System.out.println("登入接口调用失败：Activity对象为空");
            return;
        }
        if (loginListener == null) {
            ToastUtils.show(activity, "登入接口调用失败：SMLoginListener对象为空");
            return;
        }
        if (null == activity || null == loginListener) {
            return;
        }

        LogUtils.e("调用登录接口");
        // Login already running: the call is dropped without telling the new listener.
        if (loginInProgress) { // 登录过程中
            return;
        }
        loginInProgress = true;
        activity.runOnUiThread(new Runnable() {

            public void run() {
                PlatformManager.this.loginListener = loginListener;
                PlatformManager.this.loginActivity = activity;
                UpdateManager.getInstance().init(activity);
            }
        });
    }

    /**
     * A null activity falls back to loginActivity; the page is launched from loginActivity while
     * lastLoginActivity records the resolved argument.
     */
    private void openLoginPage(Activity activity) {
        try {
            if (activity == null) {
                activity = loginActivity;
            }
            Intent intent;
            if (phoneCodeLogin) {
                intent = new Intent(activity, PhoneCodeLoginActivitySDK.class);
                intent.putExtra("from", "loginForCode");
            } else {
                intent = new Intent(activity, AutoLoginActivitySDK.class);
            }
            lastLoginActivity = activity;
            // Marking the session logged out makes showFloatView return early while the login page
            // is up.
            PlatformManager.getInstance().setLoggedIn(false);
            // A queued MSG_SHOW_FLOAT would otherwise add the ball back over the login page, and a
            // queued fade would move it.
            if (handler != null) {
                handler.removeMessages(MSG_FADE_FLOAT);
                handler.removeMessages(MSG_SHOW_FLOAT);
            }
            hideFloatView();
            // Clearing this stops restoreMarquee from attaching the old strip to the login screen.
            marqueeShowing = false;
            loginActivity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("登录出错" + e.toString());
        }
    }

    /**
     * Posted to the main handler, so it is safe to call from a network thread; the speed notice
     * request, login page and receiver registration happen in that order.
     */
    public void startLogin(final Activity activity) {
        SdkContextUtils.getMainHandler().post(new Runnable() {

            public void run() {
                Activity a = activity;
                if (initialized) {
                    if (activity == null) {
                        // A null argument is replaced only when initialized; in the else branch
                        // the toast is given the null argument as it stands.
                        a = loginActivity;
                    }
                    PlatformManager.this.fetchSpeedNotice(a);
                    PlatformManager.this.openLoginPage(a);
                    PlatformManager.this.registerActionReceiver(a);
                } else {
                    ToastUtils.show(a, "亲，初始化成功后才可以登录哦");
                }
            }
        });
    }

    /**
     * Null checks each report their own failure, and isRightObject is given the chance to reject
     * the parameters before anything is stored.
     */
    public void pay(final Activity activity, final PayInfo payInfo, final SMPayListener payListener) {
        if (activity == null) {
            System.out.println("支付接口调用失败：Activity对象为空");
            return;
        }
        if (payInfo == null) {
            ToastUtils.show(activity, "支付接口调用失败：PayInfo对象为空");
            return;
        }
        if (payListener == null) {
            ToastUtils.show(activity, "支付接口调用失败：SMPayListener对象为空");
            return;
        }
        if (!payInfo.isRightObject(activity, payInfo)) {
            return;
        }
        if (null == activity || null == payInfo || null == payListener) {
            return;
        }
        // The fields must be set before requestPayOrder, because the response handler reads
        // payActivity to start the pre-pay page.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                subject = payInfo.getSubject();
                payActivity = activity;
                // The field keeps the encoded copy, while requestPayOrder below is sent the
                // caller's original PayInfo.
                PlatformManager.this.payInfo = payInfo.encodeData(payInfo);
                PlatformManager.this.payListener = payListener;
                PlatformManager.this.requestPayOrder(payListener, payInfo);
            }
        });
    }

    /**
     * errorno 0 hands the order JSON to the handler as what 0; any other errorno shows errormsg,
     * calls onPayFailed and dismisses the loading dialog. A body that fails to parse is only
     * logged.
     */
    private void requestPayOrder(final SMPayListener payListener, final PayInfo payInfo) {
        SdkApiRequests.getInstance().payGame(payActivity, new HttpRequestHelper(), payInfo,  payListener, new OkhttpCallBackListener() {

            public void onSuccess(Call call, String tag) {
                try {
                    final JSONObject jsonObject = new JSONObject(tag);
                    LogUtils.d("获取充值消费信息:" + jsonObject.toString());
                    int errorno = jsonObject.getInt("errorno");
                    if (errorno == 0) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.obj = jsonObject;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtils.show(loginActivity, jsonObject.optString("errormsg"));
                        payListener.onPayFailed(jsonObject.optString("errormsg"));
                        LogUtils.d("获取平台币出错1");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTrace(e));
                }
            }

            // Network failure reports the IOException message through onPayFailed.
            public void onFailure(Call call, IOException arg0) {
                LogUtils.d("出错" + arg0);
                payListener.onPayFailed("支付失败：" + arg0.getMessage());
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that first runs getInstance; every
     * ball, marquee and payment hop goes through it.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The order JSON goes to PrePayActivitySDK as the "xiaofeiPayData" extra.
                case 0:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    Intent intent = new Intent(payActivity, PrePayActivitySDK.class);
                    intent.putExtra("xiaofeiPayData", jsonObject.toString());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    payActivity.startActivity(intent);
                    break;
                case MSG_ALIPAY_RESULT:
                    // PayTask's result map is wrapped so onAlipayResult can read its status and
                    // memo.
                    PayResult payResult = new PayResult((Map) msg.obj);
                    onAlipayResult(payResult);
                    break;
                case MSG_UNIONPAY_RESULT:
                    String tn = (String) msg.obj;
                    startUnionPay(tn);
                    break;
                // arg1 carries pay_way (4 or 5), used as the request code for the web page.
                case MSG_MYCARD_RESULT:
                    String url = (String) msg.obj;
                    ActivityLauncher.getInstance().startOfficialWebsiteForResult(currentActivity, "myCard", url, msg.arg1);
                    break;
                // Shows the ball in an application-panel window tied to the current activity's
                // token; FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE let touches outside the ball
                // reach the game.
                case MSG_SHOW_FLOAT:
                    if (windowManager == null) {
                        windowManager = (WindowManager) currentActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    }
                    // The layout params are built once and reused, so the ball keeps its last
                    // position when it is shown again.
                    if (floatLayoutParams == null) {
                        floatLayoutParams = new WindowManager.LayoutParams();
                        floatLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                        floatLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
                        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                        floatLayoutParams.format = PixelFormat.TRANSLUCENT;
                        floatLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                        // Centres the ball vertically: with screenHeight 1920 and a 138-pixel view
                        // the top is 960 - 69 = 891.
                        floatLayoutParams.y = screenHeight / 2 - floatView.getHeight() / 2;
                    }
                    // The token is refreshed every time because the panel window must belong to
                    // the activity that is in front now.
                    floatLayoutParams.token = currentActivity.getWindow().getDecorView().getWindowToken();
                    try {
                        // Removal is queued ahead of the add so a ball that is already attached is
                        // never added twice; a failed remove is only logged.
                        currentActivity.runOnUiThread(new Runnable() {

                            public void run() {
                                try {
                                    windowManager.removeView(floatView);
                                } catch (Exception e) {
                                    LogUtils.e(e.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    try {
                        currentActivity.runOnUiThread(new Runnable() {

                            public void run() {
                                windowManager.addView(floatView, floatLayoutParams);
                                setFloatTouchListener(currentActivity);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                    break;
                case MSG_UPDATE_HINT: // 更新提示
                    // After a move, either the unread count text is shown again or the badge image
                    // is moved to the side away from the edge.
                    if (showingGroupHint) {
                        showUnreadHint();
                    } else {
                        if (floatOnLeft) {
                            leftHintImage.setVisibility(View.GONE);
                            rightHintImage.setVisibility(View.VISIBLE);
                        } else {
                            leftHintImage.setVisibility(View.VISIBLE);
                            rightHintImage.setVisibility(View.GONE);
                        }
                        leftHintText.setVisibility(View.GONE);
                        rightHintText.setVisibility(View.GONE);
                    }
                    // The ball tucks itself away three seconds after the badge is updated.
                    handler.sendEmptyMessageDelayed(MSG_FADE_FLOAT, 3000);
                    break;
                case MSG_FADE_FLOAT:
                    fadeFloatView();
                    break;
                case MSG_CLOSE_MARQUEE:
                    hideMarquee();
                    break;
            }
        }

        ;
    };

    /**
     * Screen cutout rectangles; an empty list makes the whole screen usable for the ball.
     */
    private List<Rect> notchRects;

    /**
     * Order id taken from pay_way 4 or 5 responses; checkPayState queries it.
     */
    private String xqOrderId;
    /**
     * Bounds the ball is snapped within, set by updateNotchRects; floatMaxX and floatMaxY stay 0
     * until the first snap.
     */
    private int floatMinX = 0;
    private int floatMinY = 0;
    private int floatMaxX;
    private int floatMaxY;
    /**
     * Which edge the ball rests on; badges are drawn on the opposite side so they stay on screen.
     */
    private boolean floatOnLeft = true;
    /**
     * When true, MSG_UPDATE_HINT shows the unread count text instead of a badge image.
     */
    private boolean showingGroupHint = false;
    private WindowManager.LayoutParams floatLayoutParams;
    private boolean loginAutoSkip = false;
    private IntentFilter yunXinFilter;
    private boolean hasNewTeamActivity = false;
    private boolean hasNewCustomerMsg = false;
    /**
     * Set by a group broadcast; the next tap on the ball opens group chat once and then clears it.
     */
    private boolean jumpToFloatView = false;

    /**
     * Only "9000" counts as success; on failure the memo is shown, and only the "XF_OFFI" channel
     * tells the pay listener through onPayCancell.
     */
    protected void onAlipayResult(PayResult payResult) {
        try {
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                // The default channel goes through the recommendation flow, which ends in either a
                // result page or onPaySuccess; other channels just get a toast.
                if ("XF_OFFI".equals(payChannel)) {
                    onPaySuccessRecommend();
                } else {
                    ToastUtils.show(currentActivity, currentActivity.getString(MResource.getIdByName(currentActivity, "string", "x7_pay_succeed")));
                }
                orderActivity.finish();
            } else {
                Toast.makeText(SdkContextUtils.getAppContext(),"支付失败:" + payResult.getMemo(), Toast.LENGTH_SHORT)
                        .show();
                if ("XF_OFFI".equals(payChannel)) {
                    payListener.onPayCancell("支付失败:" + payResult.getMemo());
                }
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            Toast.makeText(SdkContextUtils.getAppContext(), "支付异常：" + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used after a web payment is confirmed: finishes both the page that showed the result and the
     * order activity.
     */
    public void onPaySuccess() {
        if ("XF_OFFI".equals(payChannel)) {
            onPaySuccessRecommend();
        } else {
            ToastUtils.show(currentActivity, currentActivity.getString(MResource.getIdByName(currentActivity, "string", "x7_pay_succeed")));
        }
        currentActivity.finish();
        orderActivity.finish();
    }

    /**
     * The "XF_OFFI" channel reports the message to the pay listener; other channels only see a
     * toast.
     */
    public void onPayCancel(String msg) {
        if ("XF_OFFI".equals(payChannel)) {
            payListener.onPayCancell(msg);
        } else {
            ToastUtils.show(currentActivity, msg);
        }
        currentActivity.finish();
        orderActivity.finish();
    }

    /**
     * Overwritten by each handlePayData call; the success, cancel and result paths all branch on
     * it.
     */
    private String payChannel = "XF_OFFI"; // 充值使用的渠道
    private Activity orderActivity; // 进入支付流程的Activity

    /**
     * Routes a server payment reply by pay_way: "1" runs Alipay, "2" opens the wallet app, "3"
     * queues UnionPay through the handler, and "4" or "5" open a web page; any other pay_way does
     * nothing.
     */
    public void handlePayData(String payData, Activity activity, String payChannel) {
        try {
            orderActivity = activity;
            this.payChannel = payChannel;
            final JSONObject jsonObject = new JSONObject(payData);
            // Debug printing is controlled by the stored payInfo, not by any argument.
            if (payInfo != null && payInfo.debug) { // 调试模式
                System.out.println("获取后台返回的支付信息：" + jsonObject.toString());
            }
            int errorno = jsonObject.getInt("errorno");
            if (errorno == 0) { // 成功返回
                final JSONObject jsonObjectPayData = jsonObject.getJSONObject("pay_data");
                String payWay = jsonObject.getString("pay_way");
                if ("1".equals(payWay)) { // 支付宝支付，调用支付宝支付流程
                    String alipayString = jsonObjectPayData.getString("alipay_string");
                    startAlipay(alipayString);
                } else if ("2".equals(payWay)) { // 平台钱包
                    if (jsonObjectPayData != null) {
                        launchWalletApp(jsonObjectPayData);
                    }
                } else if ("3".equals(payWay)) { // 银联支付
                    String unionPayString = jsonObjectPayData.getString("unionpay_string");
                    Message msg = Message.obtain();
                    msg.what = MSG_UNIONPAY_RESULT;
                    msg.obj = unionPayString;
                    handler.sendMessage(msg);
                } else if ("4".equals(payWay) || "5".equals(payWay)) {
                    xqOrderId = jsonObject.optString("xq_order_id");
                    // Uses "mycard_string" when present, otherwise "paypal_string".
                    String web_url = jsonObjectPayData.optString("mycard_string");
                    if (StrUtilsSDK.isExitEmptyParameter(web_url)) {
                        web_url = jsonObjectPayData.optString("paypal_string");
                    }
                    Message msg = Message.obtain();
                    msg.what = MSG_MYCARD_RESULT;
                    msg.obj = web_url;
                    // Safe to parse because this branch only runs for "4" or "5".
                    msg.arg1 = Integer.parseInt(payWay);
                    handler.sendMessage(msg);
                }
            } else {
                // A non-zero errorno shows errormsg and no listener is called; parse errors fall
                // to the catch, which shows a generic toast.
                ToastUtils.show(activity, jsonObject.getString("errormsg"));
            }
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            ToastUtils.show(activity, "支付数据解析异常");
        }
    }

    // 调用平台钱包
    protected void launchWalletApp(final JSONObject jsonObjectPayData) {
        // Opens a fixed component in a new task; setAction below replaces the ACTION_MAIN given to
        // the constructor.
        try {
            Uri uri = Uri.parse(UrlAndConstanUtils.tWMA());
            Intent intent = new Intent(Intent.ACTION_MAIN, uri);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName comp = new ComponentName(UrlAndConstanUtils.tWP(), UrlAndConstanUtils.tWPMA());
            intent.setComponent(comp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_VIEW);
            Bundle bundle = new Bundle();
            // The pay data and the channel travel together in one extra, joined by "#".
            bundle.putString(UrlAndConstanUtils.pPW(), jsonObjectPayData.toString() + "#" + payChannel);
            intent.putExtras(bundle);
            orderActivity.startActivity(intent);
            orderActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    // 支付宝支付
    protected void startAlipay(final String alipayString) {
        // payV2 blocks, so it runs on the pool and its result returns to the UI side as
        // MSG_ALIPAY_RESULT.
        try {
            if (StrUtilsSDK.isExitEmptyParameter(alipayString)) {
                ToastUtils.show(loginActivity, "后台返回数据为空01");
                return;
            }
            Runnable payRunnable = new Runnable() {

                public void run() {
                    PayTask alipay = new PayTask(orderActivity);
                    Map<String, String> result = alipay.payV2(alipayString, true);
                    Message msg = Message.obtain();
                    msg.what = MSG_ALIPAY_RESULT;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };
            ThreadPoolManager.getInstance().execute(payRunnable);
            // The pre-pay page is closed right after the task is queued, without waiting for the
            // payment result.
            closePrePayPage();
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    /**
     * Only the exact title "支付成功" counts as success; any other title is toasted after one second.
     */
    public void showPayResult(final String title, final String result) {
        if ("支付成功".equals(title)) {
            if ("XF_OFFI".equals(payChannel)) {
                onPaySuccessRecommend();
            } else {
                ToastUtils.show(currentActivity, currentActivity.getString(MResource.getIdByName(currentActivity, "string", "x7_pay_succeed")));
            }
            orderActivity.finish();
        } else {
            SdkContextUtils.getMainHandler().postDelayed(new Runnable() {

                public void run() {
                    Toast.makeText(SdkContextUtils.getAppContext(), title, Toast.LENGTH_SHORT).show();
                }
            }, 1000);
        }
    }

    /**
     * Asks for a post-payment advert; with errorno 0 a result page is shown and the pay listener
     * is not called here, otherwise, or on network failure, onPaySuccess is called directly.
     */
    private void onPaySuccessRecommend() {
        SdkApiRequests.getInstance().getAd(getCurrentActivity(), new HttpRequestHelper(),new OkhttpCallBackListener() {

            public void onSuccess(Call call, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    int errorno = jsonObject.optInt("errorno");
                    if (errorno == 0) {
                        JSONObject jsonObjectData = jsonObject.optJSONObject("recommend_image_data");
                        final String recommend_id = jsonObjectData.optString("recommend_id");
                        final String recommend_image = jsonObjectData.optString("recommend_image");// 图片地址
                        final String extends_data = jsonObjectData.optString("extends_data");
                        // The callback may arrive off the UI thread, so launching the page is
                        // posted to the current activity.
                        getCurrentActivity().runOnUiThread(new Runnable() {

                            public void run() {
                                ActivityLauncher.getInstance().showPayResult(getCurrentActivity(), recommend_id, recommend_image, extends_data);
                            }
                        });
                    } else {
                        LogUtils.e(jsonObject.optString("errormsg"));
                        payListener.onPaySuccess("支付成功");
                    }
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTrace(e));
                }
            }

            public void onFailure(Call call, IOException arg0) {
                payListener.onPaySuccess("支付成功");
            }
        });
    }

    // 银联支付
    protected void startUnionPay(final String tn) {
        // An empty transaction number shows a toast and does not start UnionPay.
        try {
            if (StrUtilsSDK.isExitEmptyParameter(tn)) {
                ToastUtils.show(loginActivity, "后台返回数据为空03");
                return;
            }
            // "00" 为银联正式环境
            UPPayAssistEx.startPay(orderActivity, null, null, tn, "00");
            closePrePayPage();
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            System.out.println(e + "");
        }

    }

    /**
     * Reads "pay_result": "success" follows the success path, while "fail" and "cancel" set a
     * message for the toast and, on the default channel, for onPayCancell.
     */
    public void handleUnionPayResult(Intent intent) {
        if (intent == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串: success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
        String str = intent.getExtras().getString("pay_result");
        // An empty result returns quietly; any value other than the three known ones leaves msg as
        // "".
        try {
            if (StrUtilsSDK.isExitEmptyParameter(str)) {
                return;
            } else if (str.equalsIgnoreCase("success")) {
                orderActivity.getString(MResource.getIdByName(orderActivity, "string", "x7_pay_succeed"));
                if ("XF_OFFI".equals(payChannel)) {
                    onPaySuccessRecommend();
                } else {
                    ToastUtils.show(currentActivity, currentActivity.getString(MResource.getIdByName(currentActivity, "string", "x7_pay_succeed")));
                }
                orderActivity.finish();
                return;
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "支付取消";
            }
            Toast.makeText(SdkContextUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            if ("XF_OFFI".equals(payChannel)) {
                payListener.onPayCancell(msg);
            }
        } catch (Exception e) {
            Toast.makeText(SdkContextUtils.getAppContext(), "银联支付异常：" + e, Toast.LENGTH_SHORT).show();
            LogUtils.e(LogUtils.getStackTrace(e));
        }

    }

    // 关闭充值支付页面
    public void closePrePayPage() {
        // The cast relies on orderActivity being the pre-pay page whenever the channel is
        // "XF_OFFI".
        if ("XF_OFFI".equals(payChannel) && orderActivity != null) {
            ((PrePayActivitySDK) orderActivity).closePage();
        }
    }

    // MyCard 订单状态查询
    public void checkPayState() {
        // Reports through onPaySuccess only when "state" is "1"; any other state or a parse error
        // goes to onPayCancel, and a network failure is silent.
        try {
            if (payActivity == null) {
                return;
            }
            SdkApiRequests.getInstance().getRechargeOrder(payActivity, xqOrderId, new HttpRequestHelper(), new OkhttpCallBackListener() {

                public void onFailure(Call arg0, IOException arg1) {
                }

                public void onSuccess(Call arg0, String arg1) {
                    try {
                        JSONObject jsonObject = new JSONObject(arg1);
                        String state = jsonObject.optString("state");
                        if ("1".equals(state)) {
                            onPaySuccess();
                        } else {
                            onPayCancel("支付失败");
                        }
                    } catch (Exception e) {
                        onPayCancel("支付失败");
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Saves the notice text on every reply, but raises "is_show_speed_notice" only when "nid"
     * differs from the stored id (default "-1"), so each notice is flagged once.
     */
    private void fetchSpeedNotice(Activity activity) {
        SdkApiRequests.getInstance().getAccelerationNotice(activity, new HttpRequestHelper(),new OkhttpCallBackListener() {

            public void onSuccess(Call call, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    String notice_content = jsonObject.optString("notice_content");
                    prefs.edit().putString("speed_notice", notice_content).commit();
                    String nid = jsonObject.optString("nid");
                    if (!prefs.getString("speed_notice_id", "-1").equals(nid)) {
                        // 仅当公告id变化时才进行文案展示
                        prefs.edit().putString("speed_notice_id", nid).commit();
                        prefs.edit().putBoolean("is_show_speed_notice", true).commit();
                    }
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
            }

            public void onFailure(Call call, IOException arg0) {
            }
        });
    }

    /**
     * Clears loginInProgress even when the user is not logged in. The server must answer errorno
     * "0" before doLogout runs; a network failure logs out locally only when notifyListener is
     * true.
     */
    public void logout(final boolean phoneCode, final boolean notifyListener) {
        try {
            loginInProgress = false;
            if (!loggedIn) {
                return;
            }
            phoneCodeLogin = phoneCode;
            SdkApiRequests.getInstance().logout(currentActivity, new HttpRequestHelper(), new OkhttpCallBackListener() {

                public void onSuccess(Call call, String tag) {
                    try {
                        JSONObject jsonObject = new JSONObject(tag);
                        String errorno = jsonObject.optString("errorno");
                        if ("0".equals(errorno)) {
                            doLogout(phoneCode, notifyListener);
                        } else {
                            ToastUtils.show(currentActivity, jsonObject.optString("errormsg"));
                        }
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                }

                public void onFailure(Call call, IOException arg0) {
                    if (notifyListener) {
                        doLogout(phoneCode, notifyListener);
                    } else {
                        ToastUtils.show(currentActivity, "登出失败，请稍后再试");
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            Toast.makeText(appContext,"登出异常：" + e, Toast.LENGTH_SHORT).show();
        }
    }

    // 退出登录/关闭首页之后再进行接口返回
    private void doLogout(boolean phoneCode, boolean notifyListener) {
        // Teardown order: session flags and token first, then overlays, listeners, user data,
        // activities, connections and receivers, so later calls to showFloatView see a logged-out
        // state.
        try {
            loginInProgress = false;
            PlatformManager.getInstance().setLoggedIn(false);
            // Emptying "app_jwt_string" drops the saved token, so the next login cannot reuse it.
            prefs.edit().putString("app_jwt_string", "").commit();
            hideFloatView();
            hideMarquee();
            if (handler != null) {
                handler.removeMessages(MSG_SHOW_FLOAT);
            }
            // Dropping the view makes the next showFloatView inflate and add a new ball.
            floatView = null;
            // The next login's ball is a new view: its badges are looked up again.
            leftHintImage = rightHintImage = null;
            leftHintText = rightHintText = null;
            marqueeShowing = false;
            loggedIn = false;
            // The logout listener is skipped for phone-code logouts and cleared after it fires, so
            // it runs at most once per registration.
            if (loginOutListener != null && !phoneCode) {
                loginOutListener.loginOutSuccess();
                loginOutListener = null;
            }
            if (notifyListener) {
                try {
                    // Both overloads are called so listeners that implement either one are told.
                    loginListener.onLogoutSuccess();
                    loginListener.onLogoutSuccess(phoneCode);
                    Log.e("smsdk", "已经给出登出回调");
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                }
                // 登出成功 不是初始化登出状态 以便可以再次登录
                loginInProgress = false;
            }
            // Replaces the user holder with a fresh one, so code that reads UserInfoHolder
            // afterwards does not see the old account.
            UserInfoHolder.createUserInfo();

            // 结束所有Activity
            List<FragmentActivity> activityList = SdkContextUtils.getActivityList();
            // Finishes every SDK page still open, including any pre-pay or user centre screen.
            int size = activityList.size();
            FragmentActivity activity;
            for (int i = 0; i < size; i++) {
                activity = activityList.get(i);
                if (activity != null) {
                    activity.finish();
                }
            }
            MqttUtils.getInstance().logoutCloseConnect();
            HeartbeatManager.getInstance().stop(true);
            handler.removeMessages(MSG_FADE_FLOAT);
            // Unregistered and dropped, so registerActionReceiver builds a new receiver at the
            // next login.
            if (actionReceiver != null) {
                SdkContextUtils.getAppContext().unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            logoutYunXinData();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    public void exitApp() {
        try {
            // Phone-code mode keeps the logout listener from firing, and notifyListener false
            // keeps the login listener quiet.
            logout(true, false);
            for (Activity a : activities.values()) {
                if (a != null) {
                    a.finish();
                }
            }
            if (lastLoginActivity != null) {
                lastLoginActivity.finish();
            }
            if (initActivity != null) {
                initActivity.finish();
                initActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            LogUtils.e("realExit:" + e);
        }
        // Ends the process whatever happened above, including exceptions.
        System.exit(0);
    }

    // 结束所有Activity
    public void finishAllActivities() {
        // Finishing is posted to the main thread, so it can be called from a network callback.
        SdkContextUtils.getMainHandler().post(new Runnable() {
            public void run() {
                List<FragmentActivity> activityList = SdkContextUtils.getActivityList();
                for (FragmentActivity act : activityList) {
                    if (act != null) {
                        act.finish();
                    }
                }
            }
        });
    }

    /**
     * A null listener only shows a toast and the logout still goes ahead; a non-null one is stored
     * for doLogout.
     */
    public void logoutWithListener(final SMLoginOutListener listener, final boolean phoneCode) {
        if (listener == null) {
            ToastUtils.show(currentActivity, "登出回调不能为空");
        } else {
            loginOutListener = listener;
        }
        try {
            if (!loggedIn) {
                return;
            }
            phoneCodeLogin = phoneCode;
            SdkApiRequests.getInstance().getQuitAd(currentActivity, new HttpRequestHelper(), new OkhttpCallBackListener() {

                public void onSuccess(Call call, String tag) {
                    try {
                        JSONObject jsonObject = new JSONObject(tag);
                        String errorno = jsonObject.optString("errorno");
                        // With errorno "0" the exit advert dialog is shown; otherwise logout
                        // proceeds straight away without telling the login listener.
                        if ("0".equals(errorno)) {
                            LoginOutAdBean bannerBean = JsonUtils.fromJson(tag, LoginOutAdBean.class);
                            int idByName = MResource.getIdByName(currentActivity, "style", "X7LoginOutDialog");
                            AdLoginOutDialog adLoginOutDialog = new AdLoginOutDialog(currentActivity, idByName);
                            adLoginOutDialog.setData(bannerBean);
                            adLoginOutDialog.show();
                        } else {
                            logout(phoneCode, false);
                        }
                    } catch (Exception e) {
                        LogUtils.e(LogUtils.getStackTrace(e));
                    }
                }

                public void onFailure(Call call, IOException arg0) {
                    if (listener != null) {
                        listener.loginOutFail("登出失败" + arg0.toString());
                    }
                    ToastUtils.show(currentActivity, "登出失败，请稍后再试");
                }
            });
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
            Toast.makeText(appContext, "登出异常：" + e, Toast.LENGTH_SHORT).show();
        }
    }

    public void registerActionReceiver(final Activity activity) {
        // The receiver and filter are created once; actions are added and the receiver registered
        // again on every call.
        activity.runOnUiThread(new Runnable() {

            public void run() {
                if (actionReceiver  == null) {
                    actionReceiver = new ActionReceiver();
                    intentFilter = new IntentFilter();
                }
                intentFilter.addAction(SdkConstants.fileRootThree);
                intentFilter.addAction(UrlAndConstanUtils.x7sdkWOPX());
                intentFilter.addAction(UrlAndConstanUtils.x7sdkWOPC());
                intentFilter.addAction(UrlAndConstanUtils.x7sdkWCD());
                // These two actions are built from the SDK root path, while ActionReceiver checks
                // the login one against packageName.
                intentFilter.addAction(SdkConstants.sdkRootPath + ".com.weldania.x7qiyuapp");
                intentFilter.addAction(SdkConstants.sdkRootPath + ".face_book_login");
                SdkContextUtils.getAppContext().registerReceiver(actionReceiver, intentFilter);
            }
        });
    }

    private IntentFilter intentFilter;

    /**
     * Reads the token and name extras and posts the launch of the pay record page with zero delay,
     * so it runs on the main thread after the current work.
     */
    private void dispatchLoginResult(Intent intent) {
        final String tokenkey = intent.getStringExtra(UrlAndConstanUtils.sLT());
        final String name = intent.getStringExtra(UrlAndConstanUtils.sPLG());
        SdkContextUtils.getMainHandler().postDelayed(new Runnable() {

            public void run() {
                ActivityLauncher.getInstance().startPayRecordActivity(getCurrentActivity(), tokenkey, name);
            }
        }, 0);
    }

    // 登陆成功回调数据
    public void onLoginSuccess(final String tokenkey, final String account, Activity activity) {
        // A null login listener stops here with a toast, before any page is closed or any state is
        // stored.
        final SMUserInfo su = new SMUserInfo();
        su.tokenkey = tokenkey;
        final SMLoginListener sdkLoginListener = PlatformManager.getInstance().getLoginListener();
        if (sdkLoginListener == null) {
            Toast.makeText(SdkContextUtils.getAppContext(), "登录异常：登录监听为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 登录成功关闭之前预存页面
        List<FragmentActivity> activityList = SdkContextUtils.getActivityList();
        // Pages stored before login are finished before the game hears of the success.
        int size = activityList.size();
        FragmentActivity activity2;
        for (int i = 0; i < size; i++) {
            activity2 = activityList.get(i);
            if (activity2 != null) {
                activity2.finish();
            }
        }
        // The account name is saved under the sPLG key, the session is marked logged in, the game
        // is told, and then group data loads; loginInProgress is cleared last.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // 保存当前用户
                prefs.edit().putString(UrlAndConstanUtils.sPLG(), account).commit();
                PlatformManager.getInstance().setLoggedIn(true);
                sdkLoginListener.onLoginSuccess(su);//调用登陆成功的方法
                // 加载群聊数据
                PlatformManager.getInstance().initYunXinData();
                loginInProgress = false;
            }
        });
    }

    /**
     * Stores the customer QQ key and URL only when "need_jump_im" is not "1"; a missing
     * "customer_qq_key" throws and is only logged.
     */
    public void fetchCustomerInfo(final Activity activity) {
        SdkApiRequests.getInstance().getCustomerInfo(activity, new HttpRequestHelper(), new OkhttpCallBackListener() {

            public void onSuccess(Call call, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    int errorno = jsonObject.getInt("errorno");
                    if (errorno == 0) {
                        String need_jump_im = jsonObject.optString("need_jump_im");
                        jsonObject.optString("im_data");
                        jsonObject.optString("jump_im_data");
                        if (!"1".equals(need_jump_im)) {
                            if (!(activity instanceof X7BaseAct2SDK)) {
                            }
                            customerQqKey = jsonObject.getString("customer_qq_key");
                            customerUrl = jsonObject.optString("contact_customer_url");
                            jsonObject.optString("is_user_im");
                            jsonObject.optString("im_data");
                        }
                    } else {
                        ToastUtils.show(activity, jsonObject.optString("errormsg"));
                    }
                } catch (Exception e) {
                    LogUtils.d("ConnectionActivitySDK页面解析失败" + e);
                    LogUtils.e(LogUtils.getStackTrace(e));
                }
            }

            public void onFailure(Call call, IOException arg0) {
                LogUtils.d("ConnectionActivitySDK页面网络请求出错" + arg0);
            }
        }, false);
    }

    /**
     * Reads the unread count for the current member id; it needs UserInfoHolder to hold member
     * data.
     */
    public void loadUnreadCount() {
        // 未读数
        unreadCount = prefs.getInt("unReadNum" + UserInfoHolder.userInfo.member_data.mid, 0);
    }

    /**
     * Writes the preference and the static count together so the badge and later reads agree.
     */
    public void saveUnreadCount(int readInfoCount) {
        prefs.edit().putInt("unReadNum" + UserInfoHolder.userInfo.member_data.mid, readInfoCount).commit();
        // 更新在线客服未读数量
        PlatformManager.unreadCount = readInfoCount;
    }

    /**
     * Routes SDK broadcasts to small-account login, payment results, closing the pre-pay page,
     * unread counts and third-party login.
     */
    class ActionReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                LogUtils.d("smsdk" + "  action:" + action);
                if (SdkConstants.fileRootThree.equals(action)) {
                    loginSmallAccount();
                } else if (
                        UrlAndConstanUtils.x7sdkWOPX().equals(action) |
                                UrlAndConstanUtils.x7sdkWOPC().equals(action)) {//充值流程控制
                    // Both wallet actions end in showPayResult; the `|` above evaluates both
                    // comparisons but gives the same result as `||`.
                    String result = intent.getStringExtra("w_result");
                    String errStr = intent.getStringExtra("w_errStr");
                    PlatformManager.this.showPayResult(result, errStr);
                } else if (UrlAndConstanUtils.x7sdkWCD().equals(action)) {//充值流程控制
                    // The pay flow asked to close the pre-pay page; closePrePayPage only does so
                    // on the default channel.
                    closePrePayPage();
                } else if ((SdkConstants.sdkRootPath + ".com.weldania.x7qiyuapp").equals(action)) {
                    // Counts of 0 and repeats are ignored, so this broadcast can raise or change
                    // the badge count but never clears it.
                    int readInfoCount = intent.getIntExtra("infoReadCount", 0);
                    if (readInfoCount != 0 && PlatformManager.unreadCount != readInfoCount) {
                        // 未读数
                        PlatformManager.this.saveUnreadCount(readInfoCount);
                        if (currentActivity instanceof UserCentreActivitySDK) {
                        }
                        updateFloatHint();
                    }
                } else if ((packageName + ".face_book_login").equals(action)) {
                    // "-1" means cancelled and "0" failed, both only logged; any other state
                    // passes the returned data on for profile lookup.
                    String facebookState = intent.getStringExtra("state");
                    if ("-1".equals(facebookState)) {
                        LogUtils.e("取消");
                    } else if ("0".equals(facebookState)) {
                        LogUtils.e("失败");
                    } else {
                        String faccebookData = intent.getStringExtra("faccebookData");
                        FacebookLoginHelper.getInstance().fetchFacebookProfile(currentActivity, faccebookData);
                    }
                }
            } catch (Exception e) {
                // Any exception here is reported as a failed login and clears loginInProgress so
                // the user can try again.
                SMLoginListener listener = PlatformManager.getInstance().getLoginListener();
                if (listener != null) {
                    listener.onLoginFailed("登陆异常e:" + e.toString());
                    // 登陆失败 不是初始化登陆状态 以便可以再次登录
                    PlatformManager.getInstance().loginInProgress = false;
                }
                LogUtils.d("GonggaoBroadcastReceiver 异常");
                LogUtils.e(LogUtils.getStackTrace(e));
            }
        }
    }

	/* ---------------------------------------------------------------------
     * 悬浮框相关
	 */

    public boolean isSaveInterState() {
        return saveInterState;
    }

    /**
     * True once init has stored an application context.
     */
    public boolean isContextReady() {
        if (appContext == null) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing until logged in, and hides the ball when "isShowSuspension" is false.
     */
    public void showFloatView(final Activity activity) {
        if (!loggedIn) {
            return;
        }
        if (!prefs.getBoolean("isShowSuspension", true)) {
            hideFloatView();
            return;
        }
        //显示控制逻辑
        activity.runOnUiThread(new Runnable() {
            // The first call creates the ball, which MSG_SHOW_FLOAT adds a second later; later
            // calls move the same view onto this activity's window.
            public void run() {
                if (floatView == null) {
                    createFloatView(activity);
                } else if (floatLayoutParams != null) {
                    // (before MSG_SHOW_FLOAT has run, it adds the ball itself)
                    try {
                        // Removing first keeps a view that is already attached from being added
                        // twice; a remove failure is ignored.
                        windowManager.removeView(floatView);
                    } catch (Exception e) {
                    }
                    // Both branches add the view again; only the mismatch branch updates the token
                    // first.
                    if (floatLayoutParams.token != activity.getWindow().getDecorView().getWindowToken()) {
                        floatLayoutParams.token = activity.getWindow().getDecorView().getWindowToken();
                        // 重新添加
                        windowManager.addView(floatView, floatLayoutParams);
                    } else {
                        windowManager.addView(floatView, floatLayoutParams);
                    }

                    floatView.setVisibility(View.VISIBLE);
                }

            }
        });
        // Runs outside the UI runnable, but updateFloatHint posts its own work to the main
        // handler.
        updateFloatHint();
    }

    /**
     * From API 19 the attached check skips removeView on a detached view; older versions rely on
     * the catch.
     */
    public void hideFloatView() {
        if (windowManager != null && floatView != null) {
            try {
                if (Build.VERSION.SDK_INT >= 19) {
                    if (floatView.isAttachedToWindow()) {
                        windowManager.removeView(floatView);// 移除悬浮球
                    }
                } else {// 小于19的版本
                    windowManager.removeView(floatView);// 移除悬浮球
                }
                floatView.setVisibility(View.GONE);
            } catch (Exception e) {
                LogUtils.e(LogUtils.getStackTrace(e));
            }
        }
    }

    private void createFloatView(final Activity activity) {
        // The screen size is saved once so the drop zone and screen fields have values before the
        // ball is first shown.
        savePhoneSize(activity);
        floatView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "x7_floating_view"), null);
        screenHeight = prefs.getInt("phone_height", ScreenUtils.getScreenHeight());
        screenWidth = prefs.getInt("phone_width", ScreenUtils.getScreenWidth());
        floatView.setVisibility(View.VISIBLE);
        // The view is not added here; MSG_SHOW_FLOAT builds the window params and adds it one
        // second later.
        handler.sendEmptyMessageDelayed(MSG_SHOW_FLOAT, 1000);
        updateFloatHint();
    }

    // 设置浮動球点击跟拖動
    private void setFloatTouchListener(final Activity activity) {
        // downX and downY hold the position of the last DOWN or UP event, because MOVE returns
        // before they are updated; moves are measured from the touch-down point.
        try {
            floatView.setOnTouchListener(new View.OnTouchListener() {

                private int downX;
                private int downY;

                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch cancels a pending badge update and fade so the ball stays put
                    // while handled.
                    handler.removeMessages(MSG_UPDATE_HINT);
                    handler.removeMessages(MSG_FADE_FLOAT);
                    // 5dp slop separates a tap from a drag: about 15 pixels on a 3x screen.
                    int touchSlop = SdkContextUtils.dpToPx(5);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        // Each axis follows the finger only after moving past the slop, and the
                        // ball is centred on the finger by subtracting half its height.
                        case MotionEvent.ACTION_MOVE:
                            int moveX = (int) event.getRawX();
                            int moveY = (int) event.getRawY();
                            if (Math.abs(moveX - downX) >= touchSlop) {
                                floatLayoutParams.x = moveX - floatView.getHeight() / 2;
                            }
                            if (Math.abs(moveY - downY) >= touchSlop) {
                                floatLayoutParams.y = moveY - floatView.getHeight() / 2;
                            }
                            if (moveX == downX && moveY == downY) {
                                return true;
                            }
                            windowManager.updateViewLayout(floatView, floatLayoutParams);
                            // The drop-zone dialog is updated on each real move, which also drives
                            // the crossing vibration.
                            showHideDialog(moveX, moveY, activity);
                            return true;
                        // The zone dialog is closed and dropped so the next drag builds a new one.
                        case MotionEvent.ACTION_UP:
                            if (hideDialog != null && hideDialog.isShowing()) {
                                hideDialog.dismiss();
                                hideDialog = null;
                            }
                            int upX = (int) event.getRawX();
                            int upY = (int) event.getRawY();
                            int dx = upX - downX;
                            int dy = upY - downY;
                            // A release in the centre zone asks the first time, through the hint
                            // dialog, and hides the ball once "isShowController" is set.
                            if (isInTouchZone(upX, upY)) {
                                if (!prefs.getBoolean("isShowController", false)) {
                                    showSuspensionHint(activity, upX, upY);
                                } else {
                                    hideFloatView();
                                }
                            } else if (dx != dy && dy != 0 && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                                // 释放手指，触发移动事件
                                moveFloatView(upX - floatView.getHeight() / 2, upY - floatView.getHeight() / 2);
                            }
                            // Example: down at (100, 500), up at (104, 506) with 15-pixel slop
                            // gives dx 4 and dy 6, both under the slop, so it counts as a tap.
                            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                                onFloatClick();
                                return true;
                            }
                            break;
                        default:
                            return false;
                    }
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    return true;
                }
            });
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }
    }

    /**
     * Tap priority: a pending group-chat jump wins, then unread customer messages open the market,
     * otherwise the user centre opens and the new-item flags reset.
     */
    private void onFloatClick() {
        if (PlatformManager.this.jumpToFloatView) {
            ImGroupChatHelper.getInstance().jumpToGroupChat(currentActivity);
            PlatformManager.this.jumpToFloatView = false;
        } else if (PlatformManager.unreadCount > 0 && unreadCustomerHint) {
            MarketJumper.getInstance().openMarket(currentActivity);
        } else {
            ActivityLauncher.getInstance().startUserCentre(currentActivity);
            resetNewFlags();
        }
    }

    /**
     * Clamps the drop point inside the notch-aware bounds, then snaps to the nearest edge and
     * records which side the ball is on.
     */
    private void moveFloatView(int x, int y) {
        int floetWidth = floatView.getMeasuredWidth();
        int height = SdkContextUtils.dpToPx(46);
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();

        ScreenUtils.getRealHeight(currentActivity);
        // Bounds are recomputed on each move because the screen size or orientation may have
        // changed.
        updateNotchRects();
        handler.removeMessages(MSG_FADE_FLOAT);
        if (x < floatMinX) {
            x = floatMinX;
        }
        if ((x + floetWidth) > floatMaxX) {
            x = floatMaxX - floetWidth;
        }
        if ((y + height) > floatMaxY) {
            y = floatMaxY - height;
        }
        if (y < floatMinY) {
            y = floatMinY;
        }
        // Example, portrait 1080x1920, no notch, ball 138 pixels: a drop at (200, 300) is in the
        // upper left with y >= x, so x becomes 0; a drop at (500, 1700) gives 1920 - 1700 + 138 =
        // 358 < 500, so y becomes 1782, the bottom edge.
        if (x <= screenWidth / 2) {// 以中轴线靠左
            if (y < screenHeight / 2) {// 在屏幕的上半屏
                if (y >= x) {
                    x = floatMinX;
                } else {
                    y = floatMinY;
                }
            } else {// 在屏幕的下半屏
                if (floatMaxY - y + height < x) {
                    y = floatMaxY - height;
                } else {
                    x = floatMinX;
                }
            }
            floatOnLeft = true;
        } else {
            // The right half mirrors the left, measuring the gap to floatMaxX minus the ball
            // width.
            floatOnLeft = false;
            if (y <= screenHeight / 2) { // 在屏幕的上半屏
                if (y > floatMaxX - x - floetWidth) {
                    x = floatMaxX - floetWidth;
                } else {
                    y = floatMinY;
                }
            } else { // 在屏幕的下半屏
                if (floatMaxY - y + height < floatMaxX - x - floetWidth) {
                    y = floatMaxY - height;
                } else {
                    x = floatMaxX - floetWidth;
                }
            }
        }
        floatLayoutParams.x = x;
        floatLayoutParams.y = y;
        windowManager.updateViewLayout(floatView, floatLayoutParams);
        // 300 ms later the badge is redrawn for the new side, and that message schedules the fade.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_HINT, 300);
    }

    /**
     * Sets the snap bounds from screen size and notch rectangles; with several rectangles the last
     * one decides.
     */
    private void updateNotchRects() {
        boolean isLand = screenWidth > screenHeight;
        boolean reGetNotch = prefs.getBoolean("is_re_get_notch_patch", false);
        if (reGetNotch) {
            notchRects = NotchScreenUtil.getInstance().getNotchRects(currentActivity);
        }
        if (notchRects == null) {
            notchRects = new ArrayList<>();
        }
        int size = notchRects.size();
        if (size == 0) {
            floatMinX = 0;
            floatMaxX = screenWidth;
            floatMinY = 0;
            floatMaxY = screenHeight;
        }
        for (int i = 0; i < size; i++) {
            Rect rect = PlatformManager.this.notchRects.get(i);
            // In landscape the notch narrows X; a rectangle refetched at runtime cuts off the half
            // it sits in, otherwise both sides lose the rectangle's height.
            if (isLand) {
                floatMinY = 0;
                floatMaxY = screenHeight;
                if (reGetNotch) {
                    if (rect.left > screenWidth / 2) {
                        floatMinX = 0;
                        floatMaxX = rect.left;
                    } else {
                        floatMinX = rect.right;
                        floatMaxX = screenWidth;
                    }
                } else {
                    // Example: a rectangle from top 0 to bottom 80 gives minX 80 and maxX
                    // screenWidth - 80.
                    floatMinX = rect.bottom - rect.top;
                    floatMaxX = screenWidth - floatMinX;
                }
            } else {
                floatMinX = 0;
                floatMaxX = screenWidth;
                if (reGetNotch) {
                    if (rect.top > screenHeight / 2) {
                        floatMinY = 0;
                        floatMaxY = rect.top;
                    } else {
                        floatMinY = rect.bottom;
                        floatMaxY = screenHeight;
                    }
                } else {
                    // Portrait mirrors this on Y: with a 0–80 rectangle on 1920 pixels, minY 80
                    // and maxY 1840.
                    floatMinY = rect.bottom - rect.top;
                    floatMaxY = screenHeight - floatMinY;
                }
            }
        }
    }

    /**
     * Pushes a snapped ball half off its edge and fades it to 0.65 alpha over 300 ms; the exact
     * comparisons only match the positions moveFloatView leaves.
     */
    private void fadeFloatView() {
        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
        if (floatView == null || (!floatView.isShown())) {
            return;
        }
        int height = SdkContextUtils.dpToPx(46);

        int x = floatLayoutParams.x;
        int y = floatLayoutParams.y;
        // Example with a 138-pixel ball: x 0 becomes -69, leaving half visible.
        if (x == floatMinX) {
            x = floatMinX - height / 2;
        }
        int floetWidth = floatView.getMeasuredWidth();
        // On the right edge x becomes floatMaxX - height/2 - (width - height); for a square ball
        // that is floatMaxX - 69.
        if (x == floatMaxX - floetWidth) {
            x = floatMaxX - height / 2 - (floetWidth - height);
        }
        if (y == floatMinY) {
            y = floatMinY - height / 2;
        }
        if (y == floatMaxY - height) {
            y = floatMaxY - height / 2;
        }
        floatLayoutParams.x = x;
        floatLayoutParams.y = y;
        windowManager.updateViewLayout(floatView, floatLayoutParams);
        ObjectAnimator animY = ObjectAnimator.ofFloat(floatView, "alpha", floatView.getAlpha(), 0.65f);
        animY.setDuration(300).start();
    }

    /**
     * Runs on the main handler; picks one badge in priority order and hides everything when
     * nothing applies.
     */
    public void updateFloatHint() {
        try {
            SdkContextUtils.getMainHandler().post(new Runnable() {

                public void run() {
                    if (floatView == null) {
                        return;
                    }
                    // Badge views are looked up only when all four are null, which is how doLogout
                    // forces a fresh lookup for a new ball.
                    if (floatView != null && rightHintImage == null && leftHintImage == null
                            && leftHintText == null && rightHintText == null) {
                        rightHintImage = (ImageView) floatView.findViewById(MResource.getIdByName(getAppContext(), "id", "iv_message_hint_right"));
                        leftHintImage = (ImageView) floatView.findViewById(MResource.getIdByName(getAppContext(), "id", "iv_message_hint_left"));
                        leftHintText = (TextView) floatView.findViewById(MResource.getIdByName(getAppContext(), "id", "tv_newMessage_hint_left"));
                        rightHintText = (TextView) floatView.findViewById(MResource.getIdByName(getAppContext(), "id", "tv_newMessage_hint_right"));
                    }
                    // The badge goes on the side away from the edge, so on the left edge the right
                    // image shows.
                    if (floatOnLeft) {
                        leftHintImage.setVisibility(View.GONE);
                        rightHintImage.setVisibility(View.VISIBLE);
                    } else {
                        leftHintImage.setVisibility(View.VISIBLE);
                        rightHintImage.setVisibility(View.GONE);
                    }
                    // Both flags are reset so only the branch chosen below can set them again.
                    unreadCustomerHint = false;
                    showingGroupHint = false;
                    leftHintText.setVisibility(View.GONE);
                    rightHintText.setVisibility(View.GONE);
                    // Order: user news, then coupon and package together (shown with the news
                    // image), coupon, package, new team activity, customer message, announcement,
                    // group unread, customer unread.
                    if (MemberNoticeChecker.getInstance().shouldShowUserNewsNotice()) {
                        ImageLoader2.getInstance().loadImage(rightHintImage, UserInfoHolder.userInfo.user_news_new_image);
                        ImageLoader2.getInstance().loadImage(leftHintImage, UserInfoHolder.userInfo.user_news_new_image);
                    } else if (MemberNoticeChecker.getInstance().shouldShowCouponNotice() && MemberNoticeChecker.getInstance().shouldShowPackageNotice()) {
                        ImageLoader2.getInstance().loadImage(rightHintImage, UserInfoHolder.userInfo.user_news_new_image);
                        ImageLoader2.getInstance().loadImage(leftHintImage, UserInfoHolder.userInfo.user_news_new_image);
                    } else if (MemberNoticeChecker.getInstance().shouldShowCouponNotice()) {
                        ImageLoader2.getInstance().loadImage(rightHintImage, UserInfoHolder.userInfo.coupon_type_new_image);
                        ImageLoader2.getInstance().loadImage(leftHintImage, UserInfoHolder.userInfo.coupon_type_new_image);
                    } else if (MemberNoticeChecker.getInstance().shouldShowPackageNotice()) {
                        ImageLoader2.getInstance().loadImage(rightHintImage, UserInfoHolder.userInfo.package_new_image);
                        ImageLoader2.getInstance().loadImage(leftHintImage, UserInfoHolder.userInfo.package_new_image);
                    } else if (hasNewTeamActivity) {
                        leftHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_im_new_team_huodong"));
                        rightHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_im_new_team_huodong"));
                    } else if (hasNewCustomerMsg && !"1".equals(ImGroupChatHelper.getInstance().getTeamMuteState())) {
                        leftHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_new_customer_msg"));
                        rightHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_new_customer_msg"));
                    } else if (ImGroupChatHelper.getInstance().hasAnnouncement()) {
                        leftHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_im_new_team_announcement"));
                        rightHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_im_new_team_announcement"));
                    } else if (ImGroupChatHelper.getInstance().getUnReadMessageAmount() > 0 && !"1".equals(ImGroupChatHelper.getInstance().getTeamMuteState())) {
                        // The group unread count is shown as text; MSG_UPDATE_HINT checks this
                        // flag to keep the text after a move.
                        showingGroupHint = true;
                        showUnreadHint();
                        String unReadAmount = ImGroupChatHelper.getInstance().getUnReadMessageAmount() + "";
                        leftHintText.setText(unReadAmount);
                        rightHintText.setText(unReadAmount);
                    } else if (unreadCount > 0) {
                        // Lets a tap on the ball open the market while this badge shows.
                        unreadCustomerHint = true;
                        leftHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_new_customer_msg"));
                        rightHintImage.setImageResource(MResource.getIdByName(currentActivity, "drawable", "x7_iv_new_customer_msg"));
                    } else {
                        // Clearing the images and hiding both views leaves the ball with no badge.
                        leftHintImage.setImageResource(0);
                        rightHintImage.setImageResource(0);
                        rightHintImage.setVisibility(View.GONE);
                        leftHintImage.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.e("updateFloatView()出错:" + LogUtils.getStackTrace(e));
        }
    }

    /**
     * Hides both images and shows the count text on the side away from the edge.
     */
    private void showUnreadHint() {
        // 未读信息
        leftHintImage.setVisibility(View.GONE);
        rightHintImage.setVisibility(View.GONE);
        if (floatOnLeft) {
            leftHintText.setVisibility(View.GONE);
            rightHintText.setVisibility(View.VISIBLE);
        } else {
            leftHintText.setVisibility(View.VISIBLE);
            rightHintText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the drop-zone dialog in green inside the centre zone and in white outside, and
     * vibrates 100 ms on each crossing.
     */
    protected void showHideDialog(final int x, final int y, final Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        if (hideDialog == null) {
            hideDialog = new X7HideDialog(activity, MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7HideDialog"));
        }
        if (isInTouchZone(x, y)) {
            hideDialog.setGreenStyle();
            // Example: starting outside records "false"; entering appends "true" to give
            // "falsetrue", which vibrates and resets to "".
            if ("".equals(touchHistory) || "false".equals(touchHistory)) {
                touchHistory += "true";
            }
        } else {
            hideDialog.setWhiteStyle();
            if ("".equals(touchHistory) || "true".equals(touchHistory)) {
                touchHistory += "false";
            }
        }
        // Resetting after the vibration means the next move records only the current side, so each
        // crossing vibrates once.
        if ((!StrUtilsSDK.isExitEmptyParameter(touchHistory) && touchHistory.contains("truefalse")) || (!StrUtilsSDK.isExitEmptyParameter(touchHistory) && touchHistory.contains("falsetrue"))) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(100);
            touchHistory = "";
        }

        if (hideDialog != null && !hideDialog.isShowing()) {
            hideDialog.show();
        }
    }

    /**
     * Keeps savePhoneSize to a single run per process.
     */
    private boolean phoneSizeUnsaved = true;

    /**
     * Stores the screen size under "phone_width" and "phone_height" for createFloatView and fixes
     * the zone size.
     */
    private void savePhoneSize(final Activity activity) {
        if (!phoneSizeUnsaved) {
            return;
        }
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        prefs.edit().putInt("phone_width", width).commit();
        prefs.edit().putInt("phone_height", height).commit();
        // Example: on 1080x1920 a radius of 180 gives a zone from x 360 to 720 and y 780 to 1140.
        touchZoneRadius = 180;
        phoneSizeUnsaved = false;
    }

    protected void showSuspensionHint(final Activity activity, final int x, final int y) {
        SuspensionHintDialog suspensionHintDialog = null;
        // Cancelling snaps the ball to the release point; the other choice is left to the dialog
        // itself.
        suspensionHintDialog = new SuspensionHintDialog(activity, MResource.getIdByName(SdkContextUtils.getAppContext(), "style", "X7FloatDialog")) {
            @Override
            public void cancelClick() {
                PlatformManager.this.moveFloatView(x, y);
            }
        };
        if (suspensionHintDialog != null && !suspensionHintDialog.isShowing()) {
            suspensionHintDialog.show();
        }
    }

    /**
     * Inclusive square around the screen centre, using the cached screen size and touchZoneRadius.
     */
    private boolean isInTouchZone(int x, int y) {
        int top = screenHeight / 2 - touchZoneRadius;
        int bottom = screenHeight / 2 + touchZoneRadius;
        int left = screenWidth / 2 - touchZoneRadius;
        int right = screenWidth / 2 + touchZoneRadius;
        return top <= y && y <= bottom && left <= x && x <= right;
    }

    /**
     * The flag is set before the activity check, so restoreMarquee may still try later; empty text
     * is dropped on the UI thread.
     */
    public void showMarquee(final String text) {
        marqueeShowing = true;
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (StrUtilsSDK.isExitEmptyParameter(text)) {
                    return;
                }
                // The view and list are built once and kept until hideMarquee drops them.
                if (marqueeView == null) {
                    inflateMarquee();
                }
                if (marqueeList == null) {
                    marqueeList = (RecyclerView) marqueeView.findViewById(MResource.getIdByName(currentActivity, "id", "rc_marquee"));
                    marqueeLayoutManager = new LinearLayoutManager(currentActivity, LinearLayoutManager.HORIZONTAL, false);
                    marqueeList.setLayoutManager(marqueeLayoutManager);
                    marqueeAdapter = new MarqueeAdapter(currentActivity);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        marqueeList.setNestedScrollingEnabled(false);
                    }
                    marqueeList.setAdapter(marqueeAdapter);
                }
                // A hidden strip is laid out, filled with a new item, scrolled and attached; a
                // visible one only gets text appended.
                if (!marqueeView.isShown()) { // 第一次显示跑马灯
                    layoutMarquee();
                    appendMarqueeText(text, true);
                    startMarquee(marqueeLayoutManager);
                    attachMarquee();
                } else {
                    // New text cancels a pending close so the strip keeps running.
                    handler.removeMessages(MSG_CLOSE_MARQUEE);
                    // Reset to the full chunk size, which both splits the new text and restarts
                    // the close countdown.
                    marqueeCharsPerLine = marqueeLayoutParams.width / SdkContextUtils.spToPx(12.0F);
                    appendMarqueeText(text, false);
                }
            }
        });
    }

    private void startMarquee(final LinearLayoutManager layoutManager) {
        try {
            // Only horizontal scrolling is allowed, and each scroll step either moves the list on
            // or counts down towards closing.
            marqueeScrollHelper = new MyAutoScrollHelper(marqueeList) {
                public boolean canTargetScrollVertically(int direction) {
                    return false;
                }

                public boolean canTargetScrollHorizontally(int direction) {
                    return true;
                }

                public void scrollTargetBy(int dx, int dy) {
                    int index = layoutManager.findFirstVisibleItemPosition();
                    layoutManager.findLastVisibleItemPosition();
                    // Once the last "\n" line is the first visible item, each callback lowers the
                    // counter; when it reaches 0 the strip closes 500 ms later.
                    if (index == marqueeLastIndex) {
                        marqueeCharsPerLine--;
                        if (marqueeCharsPerLine == 0) {
                            if (currentActivity != null) {
                                currentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        handler.sendEmptyMessageDelayed(MSG_CLOSE_MARQUEE, 500);
                                    }
                                });
                            }
                        }
                    } else if (marqueeList != null) {
                        // Until then the list moves 10 pixels per step.
                        marqueeList.smoothScrollBy(10, -10);
                    }
                }
            };
            if (marqueeList == null || marqueeScrollHelper  == null) {
                return;
            }
            marqueeScrollHelper.setEnabled(true);
            final ViewConfiguration configuration = ViewConfiguration.get(currentActivity);
            final int scaledTouchSlop = configuration.getScaledTouchSlop();
            // Action 2 is MotionEvent.ACTION_MOVE; the synthetic event 500 ms later, placed at the
            // touch slop, starts the helper scrolling without a real touch.
            marqueeList.postDelayed(new Runnable() {
                public void run() {
                    MotionEvent e = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), 2, scaledTouchSlop, 0, 0);
                    marqueeScrollHelper.onTouch(marqueeList, e);
                }
            }, 500);
        } catch (Exception e) {
            LogUtils.e(LogUtils.getStackTrace(e));
        }

    }

    /**
     * Puts the strip in the current activity; a View has only one parent, so a strip held by
     * another activity is detached first.
     */
    private void attachMarquee() {
        // Activity的根容器
        ViewGroup root = (ViewGroup) currentActivity.getWindow().getDecorView();
        ViewGroup parent = (ViewGroup) marqueeView.getParent();// 获取maqueeView的父容器
        // A strip already inside this decor view is just made visible.
        if (parent != root && parent != null) {
            parent.removeView(marqueeView);
        } else if (parent == root) { // marqueeView已经添加到目的容器中，显示出来即可
            marqueeView.setVisibility(View.VISIBLE);
            return;
        }
        currentActivity.addContentView(marqueeView, marqueeLayoutParams);
        marqueeView.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes and places the strip by orientation and sets how many characters fit per line.
     */
    private void layoutMarquee() {
        marqueeLayoutParams = marqueeList.getLayoutParams();
        if (screenWidth == 0) {
            screenWidth = ScreenUtils.getScreenWidth();
        }
        if (screenHeight == 0) {
            screenHeight = ScreenUtils.getScreenHeight();
        }
        currentActivity.getWindow().getDecorView().getWidth();
        int orientation = currentActivity.getResources().getConfiguration().orientation;
        // 50 pixels from the top in both orientations.
        marqueeView.setY(50);
        // Landscape uses half the screen minus 8dp, on the half opposite UpdateManager.position
        // "left"; portrait uses screenWidth - 100 at x 50.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            marqueeLayoutParams.width = screenWidth / 2 - SdkContextUtils.dpToPx(8);
        } else {
            marqueeLayoutParams.width = screenWidth - 100;
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ("left".equals(UpdateManager.position)) {
                marqueeView.setX(SdkContextUtils.dpToPx(4) + screenWidth / 2);
            } else {
                marqueeView.setX(SdkContextUtils.dpToPx(4));
            }
        } else {
            marqueeView.setX(50);
        }
        marqueeList.setLayoutParams(marqueeLayoutParams);
        // Example: portrait 1080 gives width 980; with 12sp at 36 pixels that is 27 characters per
        // line.
        marqueeCharsPerLine = marqueeLayoutParams.width / SdkContextUtils.spToPx(12.0F);
        marqueeAdapter.setItemWidth(marqueeLayoutParams.width);
        marqueeAdapter.setMaxLength(marqueeCharsPerLine);
    }


    /**
     * Splits text into lines of marqueeCharsPerLine characters; a new item replaces the adapter
     * data and starts with a blank line, while appended text is added after it.
     */
    private void appendMarqueeText(String text, boolean isNewItem) {
        if (marqueeItems == null | isNewItem) {
            marqueeItems = new ArrayList<String>();
        }
        int length = text.length();
        List<String> texts = new ArrayList<>();
        if (isNewItem) {
            texts.add("\n"); // 首行加个空行
        }
        if (length <= marqueeCharsPerLine) {
            texts.add(text);
        } else {
            // Ceiling division: 60 characters at 27 per line gives 2 + 1 = 3 chunks, covering
            // 0–27, 27–54 and 54–60.
            int count = length / marqueeCharsPerLine + (length % marqueeCharsPerLine == 0 ? 0 : 1);
            for (int i = 0; i < count; i++) {
                int lineEndIndex = (i + 1) * marqueeCharsPerLine > length ? length : (i + 1) * marqueeCharsPerLine;
                texts.add(text.substring(i * marqueeCharsPerLine, lineEndIndex));
            }
        }
        // Every batch ends with "\n", so the last index always points at a blank line that
        // scrollTargetBy can detect.
        texts.add("\n");
        if (isNewItem) {
            marqueeAdapter.setData(texts);
        } else {
            marqueeAdapter.addAll(texts);
        }
        marqueeItems.addAll(texts);
        // Example: a new 60-character item yields "\n", three chunks and "\n", so the last index
        // is 4.
        marqueeLastIndex = marqueeItems.size() - 1;
    }

    /**
     * Inflates the strip layout and wires its close icon to hideMarquee.
     */
    private void inflateMarquee() {
        marqueeView = LayoutInflater.from(currentActivity).inflate(MResource.getIdByName(currentActivity, "layout", "x7_marquee"), null);
        ImageView ivClose = (ImageView) marqueeView.findViewById(MResource.getIdByName(currentActivity, "id", "iv_close_marquee_notice"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideMarquee();
            }
        });
    }

    /**
     * Hides the strip, stops scrolling and drops the view and list so the next showMarquee
     * rebuilds them.
     */
    public void hideMarquee() {
        if (marqueeView != null) {
            if (handler != null) {
                handler.removeMessages(MSG_CLOSE_MARQUEE);
            }
            marqueeView.setVisibility(View.GONE);
            marqueeScrollHelper.setEnabled(false);
            marqueeView = null;
            if (marqueeList != null) {
                marqueeList = null;
            }
            marqueeShowing = false;
            marqueeScrollHelper = null;
        }
    }

    /**
     * Called when an activity comes to the front, to move a running strip onto it.
     */
    public void restoreMarquee() {
        if (marqueeView != null && marqueeShowing) {
            attachMarquee();
        }
    }

    public Activity getInitActivity() {
        return initActivity;
    }

    /**
     * Only "1" sets the flag; the call also clears AppConfig's version name.
     */
    public void setSaveInterState(String saveInterState) {
        if ("1".equals(saveInterState)) {
            this.saveInterState = true;
        } else {
            this.saveInterState = false;
        }
        AppConfig.getInstance().setVersionName((String) null);
    }

    public SMLoginOutListener getLogoutListener() {
        return loginOutListener;
    }

    public void setLogoutListener(SMLoginOutListener logoutListener) {
        this.loginOutListener = logoutListener;
    }

    public boolean getLoginAutoSkip() {
        return loginAutoSkip;
    }

    public void setLoginAutoSkip(boolean skip) {
        this.loginAutoSkip = skip;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public String getSubject() {
        return subject;
    }

    public Map<String, Activity> getActivities() {
        return activities;
    }

    public String getAppKey() {
        return appKey;
    }

    public Activity getLoginActivity() {
        return loginActivity;
    }

    public SMLoginListener getLoginListener() {
        return loginListener;
    }

    public PayInfo getPayInfo() {
        return payInfo;
    }

    public SMPayListener getPayListener() {
        return payListener;
    }

    private boolean loggedIn = false;
    private Activity currentActivity;

    /**
     * When appContext has been lost, it is rebuilt from initActivity, or else from
     * lastLoginActivity; if neither exists this still returns null.
     */
    public Context getAppContext() {
        if (appContext == null) {
            System.out.println("sdk异常，重新init");
            if (initActivity != null) {
                restoreAppContext(initActivity);
            } else if (lastLoginActivity != null) {
                restoreAppContext(lastLoginActivity);
            }
        }
        return appContext;
    }

    /**
     * All SDK preferences in this class live in the private "config" file.
     */
    public SharedPreferences createPrefs() {
        return getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public Activity getLastLoginActivity() {
        return lastLoginActivity;
    }

    private String customerQqKey;
    private String customerUrl;

    public String getCustomerQqKey() {
        return customerQqKey;
    }

    public String getCustomerUrl() {
        return customerUrl;
    }

    /**
     * showFloatView, logout and logoutWithListener check this flag.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }


    /**
     * 以下为群聊内容
     */
    public void initYunXinData() {
        // Called after login succeeds; errors are logged so login still completes.
        LogUtils.i("群聊相关数据============：");
        try {
            fetchYunXinGroup();
        } catch (Exception e) {
            LogUtils.e("云信群聊initYunXinData出错：" + LogUtils.getStackTrace(e));
        }
    }

    /**
     * Dropping the filter lets registerYunXinReceiver build a new one with the next group id
     * instead of adding to the old actions.
     */
    public void logoutYunXinData() {
        try {
            LogUtils.i("注销首页群广播===99：");
            if (yunXinFilter != null) {
                yunXinFilter = null;
            }
            if (yunXinReceiver != null) {
                SdkContextUtils.getAppContext().unregisterReceiver(yunXinReceiver);
                yunXinReceiver = null;
            }
        } catch (Exception e) {
            LogUtils.e("云信群聊logoutYunXinData出错：" + LogUtils.getStackTrace(e));
        }

    }

    /**
     * With errorno 0 the group info is stored in YunXinInfoHolder, one new-item flag is raised,
     * the badge is refreshed and the group receiver is registered on the main thread.
     */
    private void fetchYunXinGroup() {
        com.weldania.smsdk.utils.http.HttpRequestHelper.getInstance().requestGroupInfo(loginActivity, new OkhttpCallBackListener() {

            public void onSuccess(Call arg0, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    LogUtils.i("群聊相关数据：" + jsonObject.toString());
                    if (jsonObject.getInt("errorno") == 0) {
                        YunXinBean yunXinBean = JsonUtils.fromJson(jsonObject.toString(), YunXinBean.class);
                        YunXinBaseInfoBean yunXinGroupInfoBean = yunXinBean.group_info;
                        YunXinInfoHolder.info = yunXinGroupInfoBean;
                        YunXinInfoHolder.info.isInitYunXin = true;
                        yunXinGroupInfoBean.is_have_group = yunXinBean.is_have_group;
                        // An existing group the user has not joined ("-1") counts as a new team
                        // activity; every other case counts as a new customer message.
                        if ("1".equals(yunXinGroupInfoBean.is_have_group) && "-1".equals(yunXinGroupInfoBean.is_join)) {
                            hasNewTeamActivity = true;//有新活动
                        } else {
                            hasNewCustomerMsg = true;
                        }

                        updateFloatHint();

                        SdkContextUtils.getMainHandler().post(new Runnable() {

                            public void run() {
                                // 广播
                                registerYunXinReceiver();
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.e("云信群聊getSDKYunXinGroupInfo出错：" + LogUtils.getStackTrace(e));
                }
            }

            public void onFailure(Call call, IOException e) {
                LogUtils.e("getSDKYunXinGroupInfo出错：" + LogUtils.getStackTrace(e));
            }
        });
    }

    /**
     * Actions have the form package$tid$event, so only events for the current group reach the
     * receiver.
     */
    private void registerYunXinReceiver() {
        if (yunXinReceiver == null) {
            yunXinReceiver = new YunXinReceiver();
        }
        if (yunXinFilter == null) {
            yunXinFilter = new IntentFilter();
        }
        // Needs YunXinInfoHolder to hold group info, which fetchYunXinGroup stores before posting
        // this.
        String group_tid = YunXinInfoHolder.getInfo().group_tid;
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$unReadMessage");
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$teamMute");
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$teamAnnouncement");
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$addGroupSucceed");
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$jumpToFloatView");
        yunXinFilter.addAction(SdkContextUtils.getPackageName2() + "$" + group_tid + "$appSwitchStatus");
        // 注册广播
        SdkContextUtils.getAppContext().registerReceiver(yunXinReceiver, yunXinFilter);
    }

    /**
     * Stores group events under keys built from member id, gid and group id, then refreshes the
     * badge for unread, mute and announcement events.
     */
    class YunXinReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                String group_tid = YunXinInfoHolder.getInfo().group_tid;
                // The shared preferences from SdkContextUtils are used here, not the prefs field.
                SharedPreferences prefs = SdkContextUtils.getSharedPrefs();
                String uid = UserInfoHolder.userInfo.member_data.mid;
                String gid = UserInfoHolder.userInfo.gid;
                if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$unReadMessage").equals(action)) {
                    String unReadMessageAmount = intent.getStringExtra("X7SDK_sdkMode_unReadAmount");
                    LogUtils.i("首页收到群消息未读数;" + unReadMessageAmount);
                    // A value that is not a number throws and is only logged, leaving the stored
                    // count unchanged.
                    int unReadAmount = Integer.parseInt(unReadMessageAmount);
                    prefs.edit().putInt(uid + "$" + gid + "$" + group_tid + "unReadMessageAmount", unReadAmount).commit();
                    updateFloatHint();
                } else if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$teamMute").equals(action)) {
                    String isMute = intent.getStringExtra("X7SDK_sdkMode_IsMute");
                    LogUtils.i("首页群免打扰模式;" + isMute);
                    prefs.edit().putString(uid + "$" + gid + "$" + group_tid + "teamMute", isMute).commit();
                    updateFloatHint();
                } else if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$teamAnnouncement").equals(action)) {
                    String newAnnouncement = intent.getStringExtra("X7SDK_sdkMode_newAnnouncement");
                    LogUtils.i("首页群新公告;" + newAnnouncement);
                    saveTeamNotice(newAnnouncement, uid + "$" + gid + "$" + group_tid + "announcement", group_tid);
                } else if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$addGroupSucceed").equals(action)) {
                    YunXinInfoHolder.info.is_join = "1";
                    LogUtils.i("首页群收到加群成功的回调;");
                } else if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$jumpToFloatView").equals(action)) {
                    String isJumpToFloatView = intent.getStringExtra("X7SDK_sdkMode_isJumpToFloatView");
                    if ("1".equals(isJumpToFloatView)) {
                        // Only "1" arms the jump; the switch-exit flag is set either way.
                        jumpToFloatView = true;
                    }
                    YunXinInfoHolder.info.isSwitchExit = true;
                } else if ((SdkContextUtils.getPackageName2() + "$" + group_tid + "$appSwitchStatus").equals(action)) {
                    String isSwitchExit = intent.getStringExtra("X7SDK_sdkMode_yunXinAppSwitchStatus");
                    YunXinInfoHolder.info.appStatus = isSwitchExit;
                }
            } catch (Exception e) {
                LogUtils.e("PlatformManager接收处理云信广播出错：" + LogUtils.getStackTrace(e));
            }
        }
    }

    /**
     * Raises the announcement flag and badge only for non-empty text that differs from the saved
     * announcement text.
     */
    private void saveTeamNotice(String newAnnouncement, String sp_key, String group_tid) {
        if (StrUtilsSDK.allIsNotKong(newAnnouncement)) {
            SharedPreferences prefs = SdkContextUtils.getSharedPrefs();
            String uid = UserInfoHolder.userInfo.member_data.mid;
            if (!prefs.getString(uid + "$" + group_tid + "SAVE_teamAnnouncement_text", "").equals(newAnnouncement)) {
                prefs.edit().putBoolean(sp_key, true).commit();
                updateFloatHint();
                YunXinInfoHolder.getInfo().teamNoticeContent = newAnnouncement;
            }
        }
    }

    /**
     * Called when a tap on the ball opens the user centre, so the team-activity and customer
     * badges stop showing.
     */
    public void resetNewFlags() {
        hasNewTeamActivity = false;
        hasNewCustomerMsg = false;
    }

    // 小号登录，否则进入选择小号页面
    public void loginSmallAccount() {
        // With small accounts enabled, logs in directly with the first listed account's guid;
        // otherwise the chooser page opens.
        if (isSmallAccount) {
            LoginFlow loginFlow = new LoginFlow(currentActivity);
            List smallaccountList = UserInfoHolder.getUserInfo().smallaccount_list;
            // A failed small-account login shows a toast; success needs no extra step here.
            loginFlow.loginWithSmallAccount(currentActivity, UserInfoHolder.userInfo.member_data.mid, ((Smallaccount) smallaccountList.get(0)).guid, UserInfoHolder.userInfo.gid, false,

                    new LoginListener() {

                        public void loginFailForOwn(String reason) {
                            LogUtils.e("loginFail" + reason);
                            ToastUtils.show(currentActivity, MResource.getString(currentActivity, "x7_smallaccountLoginfail"));
                        }

                        public void loginSuccess() {
                        }
                    });
        } else {
            ActivityLauncher.getInstance().startChooseSmallAccountLogin(getAppContext());
        }
    }

}
