/*
 * Keeps process-wide state in static fields that onCreate fills: the application context, the main
 * thread with its id and Handler, a private config SharedPreferences, an activity list and one
 * HttpUtils. Other SDK code reads this state through the static getters, which return null until
 * onCreate has run. getRequestParams builds a single shared RequestParams whose User-Agent header
 * describes the app, the SDK and the device. getVersionName reads the SDK version name from an
 * asset and uses a fixed fallback when that is empty.
 */
package com.weldania.smsdk.app;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.weldania.smsdk.utils.AssertUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.MyPackageManager;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.UIUtilsSDK;

import java.util.LinkedList;
import java.util.List;

public class BaseApplicationSDK extends Application {

    private static Context mContext;
    private static Thread mMainThread;
    private static long mMainThreadId;
    private static Handler mMainThreadHandler;
    private static SharedPreferences sharedPreferences;
    /**
     * Activities registered so they can be finished together; onCreate creates the list only while
     * it is still null.
     */
    private static List<FragmentActivity> mlist;
    private static HttpUtils httpUtils;
    private static RequestParams param;
    private static BaseApplicationSDK mBaseApplicationSDK;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mMainThread = Thread.currentThread();
        // All settings share the "config" preferences file, opened in private mode.
        sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
        mMainThreadId = android.os.Process.myTid();
        // Built inside onCreate on the main thread, so this Handler is bound to the main looper.
        mMainThreadHandler = new Handler();

        if (mlist == null) {
            mlist = new LinkedList<>();
        }
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }

        // On the first run mBaseApplicationSDK is null, so this constructs a separate
        // BaseApplicationSDK object rather than storing this one. getPhoneInfo still works on that
        // object because it reads only the static mContext.
        mBaseApplicationSDK=getBaseApplicationSDKInstatnce();
    }
    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * 提供全局的context对象
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 提供主线程对象;
     */
    public static Thread getMainThread() {
        return mMainThread;
    }

    /**
     * 提供主线程ID;
     */
    public static long getMainThreadId() {
        return mMainThreadId;
    }

    /**
     * 提供 主线程的handler;
     */
    public static Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * 把Activity添加到缓存集合
     */
    public static void addActivity(FragmentActivity activity) {
        // Throws NullPointerException if it is called before onCreate has created mlist.
        mlist.add(activity);
    }

    /**
     * 获取Activity集合
     */
    public static List<FragmentActivity> getActivityList() {
        // Returns the live list itself, so callers that change it change the shared list.
        return mlist;
    }
    /**
     * 提供 整个应用唯一的 HttpUtils对象;
     */
    public static HttpUtils getHttp() {

        return httpUtils;
    }

    /**
     * 提供 整个应用唯一的 RequestParams对象;
     */
    public static RequestParams getRequestParams() {
        // One RequestParams is shared by all callers and created lazily. getPhoneInfo adds its
        // User-Agent header once, when it is created. onCreate must have set mContext and
        // mBaseApplicationSDK before the first call.
        if (param == null) {
            param = new RequestParams();
            mBaseApplicationSDK.getPhoneInfo(param);
        }

        return param;
    }

    /**
     * Synchronized so that two threads cannot both see null and create two instances.
     */
    public static synchronized BaseApplicationSDK  getBaseApplicationSDKInstatnce() {
            if (mBaseApplicationSDK == null) {
                mBaseApplicationSDK = new BaseApplicationSDK();
                    return mBaseApplicationSDK;
            }
        return mBaseApplicationSDK;
    }
    private void getPhoneInfo(RequestParams param) {

        ContentResolver cr = mContext.getContentResolver();
        //获取安卓唯一的标识-android id，用于识别手机是第几台
        String androidId = Settings.System.getString(cr, Settings.Secure.ANDROID_ID);
        //获取IMEI
        TelephonyManager phoneManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the phone-state permission; without it Android throws a
        // SecurityException, which nothing here catches, so it propagates out of getRequestParams.
        String imel = phoneManager.getDeviceId();
        //获取app版本
        String appVersion = MyPackageManager.getAppVersionName(mContext);
        //获取sdk版本名称
        String sdkVersion = UIUtilsSDK.getVersionName();
        //获取客户唯一标识，Android固定
        String clientId = "Android";
        //获取系统版本号
        String version = Build.VERSION.RELEASE;
        //获取机型
        String model = Build.DEVICE;
        //获取devid
        String devid = androidId + imel;

        // Fields are joined with slashes, and devid is ANDROID_ID and the IMEI run together with
        // no separator. For example, app 2.1, SDK v1.0.4(1), release 9 and device x give
        // "SMSDK/2.1/v1.0.4(1)/Android/9/x/" followed by devid.
        String userAgent = "SMSDK/" + appVersion + "/" + sdkVersion + "/" + clientId + "/" + version + "/" + model + "/" + devid;
        param.addHeader("User-Agent", userAgent);
        LogUtils.d("****************************");
    }

    /**
     * @Description 获取sdk版本号
     */

    public static int getVersionCode() {
        // A fixed constant that does not depend on the asset read by getVersionName.
        return 3;
    }

    /**
     * @Description 获取sdk版本名称
     */
    public static String getVersionName() {
        // The asset's text, exactly as readAssertResource returns it, becomes the version name;
        // when IsKong reports it empty, the fixed name below is used instead.
        String s = AssertUtils.readAssertResource(UIUtilsSDK.getContext(), "x7sd.txt");
        if (StrUtilsSDK.IsKong(s)) {
            s = "v1.0.4(1)";
        }
        return s;
    }

}
