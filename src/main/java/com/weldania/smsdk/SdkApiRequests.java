/*
 * Builds and dispatches the SDK's server calls for SMS codes, login and registration, phone
 * binding, passwords, sub-accounts (小号), cards, coupons, ads and payment. Apart from the early
 * checks in useCoupon and facebookLogin, each request method only submits a local Runnable to
 * TaskManager and returns, so the parameters are assembled later, when the task runs. At that
 * point, values such as mid, guid, the app key and area_code are read from UserInfoHolder,
 * PlatformManager and shared preferences. The map is signed by a StrUtilsSDK helper, a "url" entry
 * is added, and the caller's HttpRequestHelper sends it to the caller's listener. Several tasks
 * call setUseJwt on that helper; the rest keep whatever value it last had.
 */
package com.weldania.smsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weldania.smsdk.abstrat.OkhttpCallBackListener;
import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.activity.X7BaseAct2SDK;
import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.app.MResource;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.CheckParamMap;
import com.weldania.smsdk.bean.PayInfo;
import com.weldania.smsdk.bean.SmallaccountBean;
import com.weldania.smsdk.manager.TaskManager;
import com.weldania.smsdk.userdata.UserInfoHolder;
import com.weldania.smsdk.utils.DeviceIdStore;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.LogUtils;
import com.weldania.smsdk.utils.HttpRequestHelper;
import com.weldania.smsdk.utils.ResponseErrorHandler;
import com.weldania.smsdk.utils.SdkContextUtils;
import com.weldania.smsdk.utils.HttpUtils2;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 服务器 API 请求
 */
public class SdkApiRequests {

    private static SdkApiRequests instance;

    /**
     * Nothing request-specific is kept on this object. The only field is instance, and each call's
     * inputs live in the task it submits.
     */
    public static SdkApiRequests getInstance() {

        instance = new SdkApiRequests();
        return instance;
    }

    /**
     * 发送手机验证码
     *
     * @param codetype 1登陆短信验证码，2 注册短信验证码
     */
    public void sendPhoneVerifyCode(Context context,@NonNull String country_code , String num, HttpRequestHelper requestHelper, String codetype, final OkhttpCallBackListener listener) {
        // The task captures the method's arguments. Under Java's rules for local classes they must
        // stay effectively final in the enclosing method even where they are not declared final,
        // so reassigning one there stops the code compiling. The same holds for every local task
        // class below.
        class SendPhoneCodeTask implements Runnable {
            @Override
            public void run() {
                // Any exception in this block is caught and dropped, including a
                // ClassCastException when context is not an Activity. The listener is then not
                // called.
                try {
                    String url=SdkConstants.userCenterUrl + "/sms_code/set_verify_code";
                    Map<String, String> param2 = new HashMap<String, String>();
                    String phone = "";
                    // When isExitEmptyParameter does not flag country_code, the phone is sent as
                    // code, dash, number: "44" and "7700900" give "44-7700900". Otherwise the bare
                    // number goes. The @NonNull mark only documents the argument, so an empty
                    // string still reaches this check. checkVerifyCode, bindPhone,
                    // mobileCodeLogin, unbindPhoneInTie and getLoginCodeByPhone join the number
                    // the same way.
                    if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                        phone = country_code + "-" + num;
                        param2.put("phone", phone);
                    } else {
                        param2.put("phone", num);
                    }
                    param2.put("codetype", codetype);
                    // Signing happens before "url" is put in, so the URL is not among the entries
                    // handed to the signer. The signer's return value is not kept, and param2 is
                    // what gets sent.
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    // The task passes itself as the first argument. The boolean is the flag that
                    // login and autoLogin forward from their isShowLoading and isShow parameters;
                    // here it is false.
                    requestHelper.request(this, (Activity)context, false, param2, listener);
                } catch (Exception e) {
                }
            }
        }
        TaskManager.getInstance().submit(new SendPhoneCodeTask());
    }

    /**
     * 检测验证码是否正确
     */
    public void checkVerifyCode(Context context, String country_code, String phone, String mobilecode,HttpRequestHelper requestHelper, String codetype, OkhttpCallBackListener listener) {
        class CheckVerifyCodeTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl+"/sms_code/chk_verify_code";
                    // When isExitEmptyParameter flags the phone, no request is made and the
                    // listener never hears back. The caller gets no error for that case.
                    if (!StrUtilsSDK.isExitEmptyParameter(phone)) {
                        String phonenum = "";
                        Map<String, String> param2 = new HashMap<String, String>();
                        if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                            phonenum = country_code + "-" + phone;
                            param2.put("phone", phonenum);
                        } else {
                            param2.put("phone", phone);
                        }
                        param2.put("codetype", codetype);
                        param2.put("mobilecode",mobilecode);
                        StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                        param2.put("url", url);
                        requestHelper.request(this,(Activity)context, true, param2, listener);
                    }
                } catch (Exception e) {
                    // Unlike sendPhoneVerifyCode, a caught exception is written to the log, but
                    // the listener is still not called.
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new CheckVerifyCodeTask());
    }

    /**
     * 手机注册
     */

    public void registerByPhone(Context context, SharedPreferences sharedPreferences,String phone, String pwd, String vcode, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class RegisterByPhoneTask implements Runnable {
            @Override
            public void run() {
                // As in sendPhoneVerifyCode, an exception here is caught without logging and the
                // listener is not called.
                try {
                    String url=SdkConstants.userCenterUrl + "/login_register/phone_reg";
                    String  appkey = PlatformManager.getInstance().getAppKey();
                    String tgid = "1";
                    Map<String, String> param2 = new HashMap<String, String>();
                    // tgid is the "tgid_chan" preference (default "1") with every underscore
                    // removed. It falls back to "1" when isExitEmptyParameter then flags it:
                    // "12_5" becomes "125", and "_" becomes "" and then "1". The "1" given at its
                    // declaration is overwritten here.
                    tgid = sharedPreferences.getString("tgid_chan", "1");
                    if (!StrUtilsSDK.isExitEmptyParameter(tgid)) {
                        if (tgid.contains("_")) {
                            tgid = tgid.replace("_", "");
                        }
                    }
                    if (StrUtilsSDK.isExitEmptyParameter(tgid)) {
                        tgid = "1";
                    }
                    LogUtils.info("手机注册tgid_chan:" + tgid);
                    param2.put("tgid", tgid);
                    param2.put("phone", phone);
                    param2.put("pwd", pwd);
                    // user_from carries the app key from PlatformManager, read when the task runs,
                    // not when registerByPhone is called.
                    param2.put("user_from", appkey);
                    param2.put("mobilecode", vcode);
                    // is_simulator is "-1" when PlatformManager's initChecked is true and "1"
                    // otherwise. Username registration, login, SMS login, auto login and the
                    // third-party login send the same field from the same flag.
                    param2.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    // The JWT flag is set on the caller's helper object, not per request. It stays
                    // off for later calls through the same helper until some task sets it again.
                    requestHelper.setUseJwt(false);
                    requestHelper.request(this,(Activity)context, true, param2, listener);
                } catch (Exception e) {
                }
            }
        }
        TaskManager.getInstance().submit(new RegisterByPhoneTask());
    }
    /**
     * 账号注册
     */
    public void registerByUsername(Context context, SharedPreferences sharedPreferences,String username, String pwd, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class RegisterByUsernameTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl+"/login_register/username_reg";
                    String  appkey = PlatformManager.getInstance().getAppKey();
                    String tgid = "1";
                    Map<String, String> param = new HashMap<String, String>();
                    // Same tgid clean-up as registerByPhone: "a_b" is sent as "ab", and a value
                    // that ends up flagged as empty becomes "1".
                    tgid = sharedPreferences.getString("tgid_chan", "1");
                    if (!StrUtilsSDK.isExitEmptyParameter(tgid)) {
                        if (tgid.contains("_")) {
                            tgid = tgid.replace("_", "");
                        }
                    }
                    if (StrUtilsSDK.isExitEmptyParameter(tgid)) {
                        tgid = "1";
                    }
                    param.put("tgid", tgid);
                    param.put("username", username);
                    param.put("pwd", pwd);
                    param.put("user_from", appkey);
                    param.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param);
                    param.put("url",url);
                    // No setUseJwt call comes before this request, so it goes out with whatever
                    // JWT setting the helper last had, unlike registerByPhone.
                    requestHelper.request(this,(Activity)context,true , param, listener);
                } catch (Exception e) {
                }
            }
        }
        TaskManager.getInstance().submit(new RegisterByUsernameTask());
    }

    /**
     * 获取区号列表
     *
     */

    public void getPhoneAreaList(HttpRequestHelper requestHelper, final OkhttpCallBackListener listener, Context context) {
        class GetPhoneAreaListTask implements Runnable {
            @Override
            public void run() {
                // There is no try block here. An exception, such as a ClassCastException from a
                // non-Activity context, leaves run and the listener is not called. Many tasks
                // below share this shape.
                String url=SdkConstants.userCenterUrl+ "/get_phone_area/phone_area";
                String  appkey = PlatformManager.getInstance().getAppKey();
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("user_from", appkey);
                // Only user_from is signed, so the area list can be fetched with no member held in
                // UserInfoHolder.
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetPhoneAreaListTask());
    }

    /**
     * 隐藏游戏推送公告单次登入当天不在提示
     *
     */

    public void checkHiddenGameNotice(Context context, String id, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener, final String mid) {
        class CheckHiddenGameNoticeTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/login_register/is_hidden_game_notice_today";
                Map<String, String> param2 = new HashMap<String, String>();
                // mid comes from the caller, so this call does not read UserInfoHolder at all.
                param2.put("mid", mid);
                // Only a version code below 410 with saveInterState false takes the old form,
                // which sends id as is. Otherwise id is sent as "0" and the caller's value goes as
                // ids. For example, 405 with false sends id only, while 405 with true, or 420 with
                // either, sends id "0" plus ids.
                if (AppConfig.getInstance().getVersionCode()<410&&!PlatformManager.getInstance().saveInterState){
                    param2.put("id", id);
                }else {
                    param2.put("id","0");
                    param2.put("ids",id);
                }
                param2.put("user_from", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, true , param2, listener);
            }
        }
        TaskManager.getInstance().submit(new CheckHiddenGameNoticeTask());
    }

    /**
     * 登陆
     *
     */

    public void login(Context context, String data, String pwd, boolean isShowLoading, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class LoginTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/login_register/login";
                Map<String, String> param = new HashMap<String, String>();
                // logindata and loginpass are sent exactly as given. No country-code joining is
                // done here, unlike mobileCodeLogin.
                param.put("logindata", data);
                param.put("loginpass", pwd);
                param.put("user_from", PlatformManager.getInstance().getAppKey());
                param.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                StrUtilsSDK.officicalPayGetParamSortSignUser(param);
                param.put("url", url);
                requestHelper.setUseJwt(false);
                // The caller's isShowLoading is forwarded as the helper's boolean, so the caller
                // decides it per login.
                requestHelper.request(this, (Activity) context, isShowLoading, param, listener);
            }
        }
        TaskManager.getInstance().submit(new LoginTask());
    }

    /**
     * 找回密码
     */

    public void findPassword(Context context, String phone, String newpwd, String code, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class FindPasswordTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/pwd_opera/findpass";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("phone", phone);
                param2.put("newpwd", newpwd);
                param2.put("mobilecode", code);
                // This endpoint takes the app key under "appkey", while registration and login
                // send it as "user_from". The phone is sent without any country-code joining.
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.setUseJwt(false);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new FindPasswordTask());
    }

    /**
     * 获取用户卡券列表
     */

    public void getCardList(Context context, String i, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetCardListTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl+"/game_card/card_list";
                    Map<String, String> param2 = new HashMap<String, String>();
                    // mid and the active sub-account's guid are read from UserInfoHolder when the
                    // task runs. If no member or sub-account is held, the dereference throws and
                    // the catch below drops the request without telling the listener.
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    param2.put("appkey", PlatformManager.getInstance().getAppKey());
                    // page carries the caller's string i unchanged; the caller owns paging.
                    param2.put("page", i);
                    param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    requestHelper.request(this, (Activity) context, false, param2, listener);
                } catch (Exception e) {

                }

            }
        }
        TaskManager.getInstance().submit(new GetCardListTask());

    }

    /**
     * 领取礼品卡
     */

    public void getCardSn(HttpRequestHelper requestHelper, Context context, String id, final OkhttpCallBackListener listener) {
        class GetCardSnTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/game_card_sn/get_sn";
                Map<String, String> param2 = new HashMap<String, String>();
                // Same mid and guid reads as getCardList, but without a try block. A missing
                // member or sub-account makes run throw before any request is made.
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("cardid", id);
                param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCardSnTask());
    }

    /**
     * 获取卡券信息
     */

    public void getCardInfo(Activity context, HttpRequestHelper requestHelper, String id, final OkhttpCallBackListener listener) {
        class GetCardInfoTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/game_card/card_info";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("cardid", id);
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                // context is already typed as Activity here, so no cast is needed and a wrong type
                // is caught by the compiler instead of at run time.
                requestHelper.request(this, context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCardInfoTask());

    }

    /**
     * 获取用户中心资料
     */

    public void getMemberInfo(HttpRequestHelper requestHelper, Context context, final OkhttpCallBackListener listener) {
        class GetMemberInfoTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl + "/login_register/get_member_info";
                    Map<String, String> param2 = new HashMap<String, String>();
                    param2.put("appkey", PlatformManager.getInstance().getAppKey());
                    // Only member_data is checked. When it is null, mid goes as "0", so the
                    // request can still be made before a member is loaded.
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data == null ? "0" : UserInfoHolder.userInfo.member_data.mid);
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    requestHelper.request(this, (Activity) context, false, param2, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new GetMemberInfoTask());
    }

    /**
     * 验证是否已领卡
     */

    public void hasReceivedCard(Context context, String id, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class HasReceivedCardTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl+"/game_card/has_receive_card";
                    Map<String, String> param2 = new HashMap<String, String>();
                    // gid is read from UserInfoHolder.userInfo along with mid and guid, and the
                    // caller's id goes under the key "page".
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    param2.put("gid", UserInfoHolder.userInfo.gid);
                    param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                    param2.put("page", id);
                    // The map returned by getYHUserCentreSign, not param2, is the one that gets
                    // "url" and is sent.
                    Map<String, String> param = StrUtilsSDK.getYHUserCentreSign(param2);
                    param.put("url", url);
                    requestHelper.request(this, (Activity)context, false, param, listener);
                } catch (Exception e) {

                }
            }
        }
        TaskManager.getInstance().submit(new HasReceivedCardTask());

    }

    /**
     * 获取用户代金券列表
     */

    public void getCouponList(String i, Context context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetCouponListTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/game_coupon/coupon_list";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                // i is sent as the page value, as given.
                param2.put("page", i);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, false, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCouponListTask());

    }

    /**
     * 领取代金券/红包
     */

    public void getCoupon(Context context, String id, String rt, String rewardModule, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetCouponTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/game_coupon/get_coupon";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("coupon_type_id", id);
                // rt is sent as randomString and rewardModule as given. The boolean passed is
                // false, as in getCouponList.
                param2.put("randomString", rt);
                param2.put("rewardModule", rewardModule);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, false, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCouponTask());

    }

    /**
     * 调用第三方充值
     */
    public void rechargeByPayment(final Context context, HttpRequestHelper requestHelper, String payment_type, String payment_extends, String recharge_extends_status, String money, String pay_way, final OkhttpCallBackListener listener) {
        class RechargeByPaymentTask implements Runnable {
            @Override
            public void run() {
                // The path suffix comes from ApiKeys.primaryKey, the same suffix officialPay picks
                // for version code 500 and up with saveInterState set.
                String url=SdkConstants.payUrl + ApiKeys.primaryKey;
                String mid = UserInfoHolder.getUserInfo().member_data.mid;
                Map<String, String> params = new HashMap<String, String>();
                params.put("mid", mid);
                params.put("amount", money);
                // app_type is fixed to "1", as in officialPay.
                params.put("app_type", "1");
                params.put("pay_way", pay_way);
                // area_code falls back to "886" when the "area_code" key is missing from
                // SdkContextUtils' shared preferences. Every payment task here that sends
                // area_code uses the same key and default.
                params.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
                params.put("payment_type", payment_type);
                params.put("payment_extends", payment_extends);
                params.put("recharge_extends_status", recharge_extends_status);
                // getYHParamSortSign returns the map that is sent, and "url" is added to that
                // returned map after signing.
                Map<String, String> param2 = StrUtilsSDK.getYHParamSortSign(params);
                param2.put("url",url);
                // Channels other than MyCard/PayPal send payment_type empty.
                requestHelper.requestWithWhitelist(this,(Activity)context,true,param2, Arrays.asList("payment_type"), listener);
            }
        }
        TaskManager.getInstance().submit(new RechargeByPaymentTask());
    }

    /**
     * 获取小号列表
     */
    public void getSmallAccountList(final X7BaseAct2SDK context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetSmallAccountListTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/smallaccount/smallaccount_list";
                Map<String, String> param2 = new HashMap<String, String>();
                // mid and the active sub-account guid are both read from UserInfoHolder when the
                // task runs.
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                param2.put("user_from", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this,context,true,param2,listener);
            }
        }
        TaskManager.getInstance().submit(new GetSmallAccountListTask());
    }

    /**
     * 小号重命名
     */
    public void editSmallAccount(final Context context, HttpRequestHelper requestHelper, SmallaccountBean smaAccount, String name, final OkhttpCallBackListener listener) {
        class EditSmallAccountTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/smallaccount/smallaccount_edit";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                // guid is taken from the SmallaccountBean passed in, so any listed sub-account can
                // be renamed, not only the active one in UserInfoHolder.
                param2.put("guid", smaAccount.guid);
                param2.put("smallaccount_name", name);
                param2.put("user_from", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new EditSmallAccountTask());
    }

    /**
     * 修改支付密码
     */

    public void editPayPassword(HttpRequestHelper requestHelper, Context context, String oldpwd, String newpwd, final OkhttpCallBackListener listener) {
        class EditPayPasswordTask implements Runnable {
            @Override
            public void run() {
                try {
                    // The /member calls on baseUrl (this one, editLoginPassword and
                    // setPayPassword) sign with getOldParamSortSign instead of the user-center
                    // helpers.
                    String url = SdkConstants.baseUrl + "/member/editpaypwd";
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("old_pay_pwd", oldpwd);
                    param.put("new_pay_pwd", newpwd);
                    param.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    // The signer's return value is not kept here, so param is sent as it stands
                    // after the call.
                    StrUtilsSDK.getOldParamSortSign(param);
                    param.put("url", url);
                    requestHelper.request(this, (Activity) context, true, param, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new EditPayPasswordTask());
    }

    /**
     * 修改登陆密码
     */

    public void editLoginPassword(final String oldpwd, final String newpwd, final Context context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class EditLoginPasswordTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.baseUrl + "/member/editloginpass";
                    Map<String, String> param2 = new HashMap<String, String>();
                    param2.put("oldpass", oldpwd);
                    param2.put("newpass", newpwd);
                    param2.put("appkey", PlatformManager.getInstance().getAppKey());
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    // Here the map returned by getOldParamSortSign is the one that receives "url"
                    // and is sent.
                    Map<String, String> param = StrUtilsSDK.getOldParamSortSign(param2);
                    param.put("url",url);
                    requestHelper.request(this, (Activity)context, true, param, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new EditLoginPasswordTask());
    }

    /**
     * 绑定手机号
     */

    public void bindPhone(HttpRequestHelper requestHelper, final Context context, String country_code, final String phone, String mobilecode, final OkhttpCallBackListener listener) {
        class BindPhoneTask implements Runnable {
            @Override
            public void run() {
                try {
                    Map<String, String> param2 = new HashMap<String, String>();
                    String url=SdkConstants.userCenterUrl+"/phone_opera/bind";
                    if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                        String phonenum = country_code + "-" + phone;
                        param2.put("phone", phonenum);
                    } else {
                        param2.put("phone", phone);
                    }
                    param2.put("mobilecode", mobilecode);
                    // mid is read after the phone fields, inside the try block. A missing member
                    // therefore ends the task with only a log line.
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    param2.put("appkey", PlatformManager.getInstance().getAppKey());
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url",url);
                    requestHelper.request(this, (Activity) context, true, param2, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }

        }
        TaskManager.getInstance().submit(new BindPhoneTask());
    }

    /**
     * 解绑手机号
     */

    public void unbindPhone(HttpRequestHelper requestHelper, Context context, final String vcode, final OkhttpCallBackListener listener) {
        class UnbindPhoneTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl+"/phone_opera/unbind";
                    Map<String, String> param2 = new HashMap<String, String>();
                    param2.put("mobilecode", vcode);
                    // mid comes from the userInfo field directly. The request carries only the
                    // code and mid, with no phone number.
                    param2.put("mid", UserInfoHolder.userInfo.member_data.mid);
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    requestHelper.request(this, (Activity) context, true, param2, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new UnbindPhoneTask());
    }


    /**
     * 小号创建
     */
    public void addSmallAccount(String smallAccountName, HttpRequestHelper requestHelper, final Context context, final OkhttpCallBackListener listener) {
        class AddSmallAccountTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/smallaccount/smallaccount_add";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("mid", UserInfoHolder.userInfo.member_data.mid);
                param2.put("user_from", PlatformManager.getInstance().getAppKey());
                // Only mid, the app key and the new name are sent; no guid is included.
                param2.put("smallaccount_name", smallAccountName);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this,(Activity)context,true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new AddSmallAccountTask());
    }

    /**
     * 设置支付密码
     */
    public void setPayPassword(final Context context, HttpRequestHelper requestHelper, String newpwd, final OkhttpCallBackListener listener) {
        class SetPayPasswordTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.baseUrl + "/member/setpaypwd";
                Map<String, String> param = new HashMap<String, String>();
                param.put("pay_pwd", newpwd);
                // The one new password fills both pay_pwd and pay_pwd_two, so the two fields
                // always match.
                param.put("pay_pwd_two", newpwd);
                param.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                StrUtilsSDK.getOldParamSortSign(param);
                param.put("url", url);
                requestHelper.request(this, (Activity) context, true, param, listener);
            }
        }
        TaskManager.getInstance().submit(new SetPayPasswordTask());

    }


    /**
     * 小号切换
     */

    public void switchSmallAccount(HttpRequestHelper requestHelper, String small_account_guid, final Context context, final OkhttpCallBackListener listener) {
        class SwitchSmallAccountTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url=SdkConstants.userCenterUrl + "/smallaccount/smallaccount_switch";
                    Map<String, String> param2 = new HashMap<String, String>();
                    // guid is the sub-account chosen by the caller, not the one currently held in
                    // UserInfoHolder.
                    param2.put("guid", small_account_guid);
                    param2.put("user_from", PlatformManager.getInstance().getAppKey());
                    param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                    StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                    param2.put("url", url);
                    requestHelper.request(this, (Activity) context, true, param2, listener);
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
            }
        }
        TaskManager.getInstance().submit(new SwitchSmallAccountTask());

    }

    /**
     * 获取充值流水
     */
    public void getRechargeList(HttpRequestHelper requestHelper, String page, final Context context, OkhttpCallBackListener listener) {
        class GetRechargeListTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/util/recharge_list";
                Map<String, String> param2 = new HashMap<String, String>();
                // gid comes from UserInfoHolder.userInfo, read with mid when the task runs. The
                // signed map returned by getYHUserCentreSign is the one sent.
                param2.put("page", page);
                param2.put("gid", UserInfoHolder.userInfo.gid);
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                Map<String, String> param = StrUtilsSDK.getYHUserCentreSign(param2);
                param.put("url",url);
                requestHelper.request(this,(Activity)context, true,param, listener);
            }
        }
        TaskManager.getInstance().submit(new GetRechargeListTask());
    }

    /**
     * 获取消息内容
     */

    public void getMessageList(HttpRequestHelper requestHelper, final Context context, String type, final OkhttpCallBackListener listener) {
        class GetMessageListTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/content_message/index";
                Map<String, String> param2 = new HashMap<String, String>();
                // The caller's type argument is sent under the key "page".
                param2.put("page", type);
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetMessageListTask());
    }

    /**
     * 获取任务
     */

    public void getPagedTask(HttpRequestHelper requestHelper, final Context context, int selectTaskStatus, final OkhttpCallBackListener listener) {
        class GetPagedTaskTask implements Runnable {
            @Override
            public void run() {
                // The path suffix comes from ApiKeys.cipherKey. selectTaskStatus is turned into a
                // string for page, so 2 becomes "2".
                String url=SdkConstants.userCenterUrl + ApiKeys.cipherKey;
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("page", selectTaskStatus + "");
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetPagedTaskTask());
    }

    /**
     * 获取代金券可抵扣金额
     */
    public void getCouponAmount(final Context context, HttpRequestHelper requestHelper, final String id, int page, final OkhttpCallBackListener listener) {
        class GetCouponAmountTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.payUrl + ApiKeys.appKey;
                // game_price and game_area are read from PlatformManager's current PayInfo when
                // the task runs, so they hold whatever order details PayInfo has at that moment.
                String game_price = PlatformManager.getInstance().getPayInfo().getGame_price();
                String game_area = PlatformManager.getInstance().getPayInfo().getGame_area();
                Map<String, String> params = new HashMap<String, String>();
                params.put("ident_id", PlatformManager.getInstance().getAppKey());
                // The suffix is ApiKeys.appKey. query_type is fixed at "3", as in useCoupon and
                // payGame's newer branch, and page is the int turned into a string.
                params.put("query_type", "3");
                params.put("game_area", game_area);
                params.put("coupon_id", id);
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                params.put("game_price", game_price);
                params.put("page", page + "");
                Map<String, String> param2 = StrUtilsSDK.getYHParamSortSign(params);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCouponAmountTask());
    }

    /**
     * 使用代金券
     */
    public void useCoupon(HttpRequestHelper requestHelper, final Context context, final String id, String pay_way, String payment_type, final OkhttpCallBackListener listener) {
        // This check runs in the method body, before any task is submitted. An id that
        // TextUtils.isEmpty flags (null or "") shows a toast and returns, and the listener is
        // never called. The toast cast needs context to be an Activity.
        if (TextUtils.isEmpty(id)) {
            ToastUtils.show((Activity) context, "代金券码为空");
            return;
        }
        class UseCouponTask implements Runnable {
            @Override
            public void run() {
                // The suffix comes from ApiKeys.secretKey. game_price and game_area are read from
                // PlatformManager's PayInfo when the task runs.
                String url=SdkConstants.payUrl + ApiKeys.secretKey;
                String game_price = PlatformManager.getInstance().getPayInfo().getGame_price();
                Map<String, String> params = new HashMap<String, String>();
                params.put("ident_id", PlatformManager.getInstance().getAppKey());
                params.put("coupon_id", id);
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                params.put("game_price", game_price);
                params.put("game_area", PlatformManager.getInstance().getPayInfo().getGame_area());
                params.put("query_type", "3");
                params.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
                // Domestic checkout has no payment_type and passes a null pay_way before a channel
                // is chosen; request() refuses empty values, so these go only when set.
                if (!TextUtils.isEmpty(pay_way)) params.put("pay_way", pay_way);
                // pay_way and payment_type are tested separately, so either one can be sent
                // without the other.
                if (!TextUtils.isEmpty(payment_type)) params.put("payment_type", payment_type);
                Map<String, String> param2 = StrUtilsSDK.getYHParamSortSign(params);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new UseCouponTask());

    }

    /**
     * 找回支付密码
     *
     */
    public void findPayPassword(Context context, HttpRequestHelper requestHelper, String mobilecode, String newpass, OkhttpCallBackListener listener) {
        class FindPayPasswordTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/pwd_opera/find_paypwd";
                Map<String, String> param2 = new HashMap<String, String>();
                // Unlike findPassword, this needs a held member: mid is read from UserInfoHolder,
                // and the new pay password goes as new_pay_pwd.
                param2.put("mobilecode", mobilecode);
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("new_pay_pwd", newpass);
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url",url);
                requestHelper.request(this, (Activity)context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new FindPayPasswordTask());
    }

    /**
     * 上报广告记录
     */
    public void reportAdRecord(final Context context, HttpRequestHelper requestHelper, String id, final OkhttpCallBackListener listener) {
        class ReportAdRecordTask implements Runnable {
            @Override
            public void run() {
                // Ad records go to payUrl, not the user-center URL, and are signed with
                // getYHParamSortSign like the payment calls.
                String url=SdkConstants.payUrl + "/recommend/ad_recorder";
                Map<String, String> params = new HashMap<String, String>();
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                params.put("recommend_id", id);
                Map<String, String> param2 = StrUtilsSDK.getYHParamSortSign(params);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new ReportAdRecordTask());
    }

    /**
     * 兑换码 兑换页面 获取广告
     */
    public void getAd(final Activity context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetAdTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.payUrl + "/recommend/get_ad";
                Map<String, String> params = new HashMap<String, String>();
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                Map<String, String> param2 = StrUtilsSDK.getYHParamSortSign(params);
                param2.put("url",url);
                // Same endpoint family and signer as reportAdRecord, but only appkey and mid are
                // sent.
                requestHelper.request(this, context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetAdTask());
    }

    /**
     * 领取随机卡密
     */

    public void getRandomCardSn(HttpRequestHelper requestHelper, final String cardid, final Context context, final OkhttpCallBackListener listener) {
        class GetRandomCardSnTask implements Runnable {
            @Override
            public void run() {
                // Same fields as getCardSn; only the path differs.
                String url=SdkConstants.userCenterUrl+"/game_card_sn/get_random_sn";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("cardid", cardid);
                param2.put("guid", UserInfoHolder.userInfo.smallaccount.guid);
                param2.put("appkey", PlatformManager.getInstance().getAppKey());
                StrUtilsSDK.officicalPayGetParamSortSignUser(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }

        }
        TaskManager.getInstance().submit(new GetRandomCardSnTask());

    }

    /**
     *
     * 获取客服信息
     */

    public void getCustomerInfo(final Context context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener, boolean isShow) {
        class GetCustomerInfoTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/util/get_customer_info";
                Map<String, String> params = new HashMap<String, String>();
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                // mid starts as "0" and keeps that value if reading the member throws, for example
                // when member_data is null. Customer info can therefore be requested before login.
                String mid = "0";
                try {
                    mid = UserInfoHolder.getUserInfo().member_data.mid;
                } catch (Exception e) {
                    LogUtils.error(e.toString());
                }
                params.put("mid", mid);
                // Signed with userCenterGetParamSortSign, the helper editNickname also uses. Here
                // the returned map is the one sent.
                Map<String, String> param2 = StrUtilsSDK.userCenterGetParamSortSign(params);
                param2.put("url",url);
                requestHelper.request(this, (Activity) context, isShow, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetCustomerInfoTask());
    }

    /**
     * 获取客服信息
     *
     */

    public void getImConfig(Context context, String question_type, String username, String gametype, String gid, String guid, String sdk_username, String role_id, String appkey, String mid, String sdk_mid, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class GetImConfigTask implements Runnable {
            @Override
            public void run() {
                String customerServiceUrl=SdkConstants.customerServiceUrl + "/config/im_config";
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("question_type", question_type);
                // Most fields fall back to "0" when isExitEmptyParameter flags them. role_id and
                // sdk_username fall back only on null, so an empty string is sent as is.
                // question_type has no fallback at all.
                params2.put("username", StrUtilsSDK.isExitEmptyParameter(username) ? "0" : username);
                params2.put("gametype", StrUtilsSDK.isExitEmptyParameter(gametype) ? "0" : gametype);
                params2.put("gid", StrUtilsSDK.isExitEmptyParameter(gid) ? "0" : gid);
                params2.put("guid", StrUtilsSDK.isExitEmptyParameter(guid) ? "0" : guid);
                params2.put("role_id", role_id == null ? "0" : role_id);
                params2.put("sdk_username", sdk_username == null ? "0" : sdk_username);
                params2.put("appkey", StrUtilsSDK.isExitEmptyParameter(appkey) ? "0" : appkey);
                params2.put("mid", StrUtilsSDK.isExitEmptyParameter(mid) ? "0" : mid);
                params2.put("sdk_mid", StrUtilsSDK.isExitEmptyParameter(sdk_mid) ? "0" : sdk_mid);
                // This request goes to customerServiceUrl and is signed with getYHParamSortSign2,
                // which no other task here uses.
                Map<String, String> params = StrUtilsSDK.getYHParamSortSign2(params2);
                params.put("url",customerServiceUrl);
                requestHelper.request(this, (Activity) context, true, params, listener);
            }
        }
        TaskManager.getInstance().submit(new GetImConfigTask());

    }

    /**
     * 短信登录
     */

    public void mobileCodeLogin(final Activity context, String country_code, String phone, String mobilecode, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class MobileCodeLoginTask implements Runnable {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                    String phonenum = country_code + "-" + phone;
                    params.put("logindata", phonenum);
                } else {
                    params.put("logindata", phone);
                }
                params.put("mobilecode", mobilecode);
                params.put("user_from", PlatformManager.getInstance().getAppKey());
                params.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                // params is replaced by the signed map, so "url" is added to the map
                // getYHUserCentreSign returned.
                params = StrUtilsSDK.getYHUserCentreSign(params);
                params.put("url",SdkConstants.userCenterUrl+"/login_register/mobile_code_login");
                // JWT is turned off before the SMS login request, as for password login.
                requestHelper.setUseJwt(false);
                requestHelper.request(this,context,true, params, listener);
            }
        }
        TaskManager.getInstance().submit(new MobileCodeLoginTask());
    }

    /**
     * 短信登录时询问是否免短信认证
     *
     */
    public void setTrustDevice(Context context, String mobilecode, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class SetTrustDeviceTask implements Runnable {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                // mid is read from UserInfoHolder.userInfo, so a member must already be held when
                // this task runs.
                params.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params.put("mobilecode", mobilecode);
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url",SdkConstants.userCenterUrl+"/login_trust_dev_sms/set_trust_dev");
                requestHelper.request(this, (Activity)context, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new SetTrustDeviceTask());
    }

    /**
     * 自动登录
     *
     */
    public void autoLogin(Context context, String logindata, boolean isShow, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class AutoLoginTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/user/auto_login";
                Map<String, String> params = new HashMap<String, String>();
                params.put("logindata", logindata);
                // operate_type is fixed to "sdk", and logindata is sent as given.
                params.put("operate_type", "sdk");
                params.put("user_from", PlatformManager.getInstance().getAppKey());
                params.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                Map<String, String> params2 =StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url",url);
                // JWT is switched on for auto login. It stays on for later calls through the same
                // helper object until a task turns it off.
                requestHelper.setUseJwt(true);
                requestHelper.request(this, (Activity)context, isShow,params2, listener);
            }
        }
        TaskManager.getInstance().submit(new AutoLoginTask());

    }

    /**
     * 退出登录
     *
     */

    public void logout(Context context, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class LogoutTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/login_out/index";
                Map<String, String> params2 = new HashMap<String, String>();
                params2.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params2.put("appkey", PlatformManager.getInstance().getAppKey());
                Map<String, String> params = StrUtilsSDK.getYHUserCentreSign(params2);
                params.put("url",url);
                // Logout also turns JWT on. mid is read from UserInfoHolder.userInfo, so a member
                // must be held.
                requestHelper.setUseJwt(true);
                requestHelper.request(this, (Activity)context,true, params, listener);
            }
        }
        TaskManager.getInstance().submit(new LogoutTask());

    }

    /**
    * 绑定状态下 更换绑定的手机号
    *
    * @param unbindcode 旧手机验证码（解绑时用）
    * @param bindcode 新手机验证码（绑定时用）
    * */
    public void unbindPhoneInTie(final Activity context, String country_code, String unbindcode, String bindcode, final String phonenum, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class UnbindPhoneInTieTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/phone_opera/mobile_in_tie";
                Map<String, String> params = new HashMap<String, String>();
                String phone;
                params.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                // bindcode goes as mobilecode and unbindcode as unbind_mobilecode. phone is the
                // number passed in, joined with the country code when isExitEmptyParameter does
                // not flag it.
                params.put("mobilecode", bindcode);
                if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                    phone = country_code + "-" + phonenum;
                    params.put("phone", phone);
                } else {
                    params.put("phone", phonenum);
                }
                params.put("unbind_mobilecode", unbindcode);
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url", url);
                requestHelper.request(this, context, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new UnbindPhoneInTieTask());
    }

    /**
     * 免密登录检测手机号是否有疑似小号
     *
     */

    public void getLoginCodeByPhone(final Activity context, final String country_code, final String phone, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetLoginCodeByPhoneTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl+"/phone_opera/mobile_get_login_code";
                Map<String, String> param5 = new HashMap<>();
                String phonenum = "";
                if (!StrUtilsSDK.isExitEmptyParameter(country_code)) {
                    phonenum = country_code + "-" + phone;
                    param5.put("phone", phonenum);
                } else {
                    param5.put("phone", phone);
                }
                // Only the phone is signed and sent, with no mid or app key.
                Map<String, String> param = StrUtilsSDK.getYHUserCentreSign(param5);
                param.put("url", url);
                // The caller's listener is wrapped here. Only errorno "0" and a network failure are
                // passed on to it. "1" opens the register dialog for this phone, and "-1" shows
                // errormsg as a toast. Any other errorno, or a response that is not JSON, never
                // reaches the caller's listener.
                requestHelper.request(this, context, true, param, new OkhttpCallBackListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        listener.onFailure(call, e);
                    }

                    @Override
                    public void onSuccess(Call call, String result) {
                        try {
                            // optString returns "" when errorno is absent. That matches none of
                            // the branches, so such a reply is dropped like any other unknown
                            // code.
                            JSONObject jsonObject = new JSONObject(result);
                            String errorno = jsonObject.optString("errorno");
                            if ("1".equals(errorno)) {
                                ResponseErrorHandler errorHandler = new ResponseErrorHandler(context);
                                // country_code and phone are the values captured from the outer
                                // call, so the dialog opens for the number the caller asked about.
                                errorHandler.showRegisterDialog(country_code, phone);
                            } else if ("-1".equals(errorno)) {
                                ToastUtils.show(context, jsonObject.optString("errormsg"));
                            } else if ("0".equals(errorno)) {
                                listener.onSuccess(call, result);
                            }
                        } catch (Exception e) {
                            // A result that is not JSON ends up here and is only logged.
                            LogUtils.error(e.toString());
                        }
                    }
                });
            }
        }
        TaskManager.getInstance().submit(new GetLoginCodeByPhoneTask());


    }

    /**
     * 获取推出广告
     *
     */

    public void getQuitAd(final Activity context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetQuitAdTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/quit_ad/get_ad";
                Map<String, String> param5 = new HashMap<>();
                param5.put("mid", UserInfoHolder.userInfo.member_data.mid);
                param5.put("game_ident", PlatformManager.getInstance().getAppKey());
                // The app key is sent as game_ident and is_game_type is fixed to "1";
                // reportQuitAdClick sends the same pair.
                param5.put("is_game_type", "1");
                Map<String, String> param = StrUtilsSDK.getYHUserCentreSign(param5);
                param.put("url", url);
                requestHelper.setUseJwt(true);
                requestHelper.request(this, context, true, param, listener);
            }
        }
        TaskManager.getInstance().submit(new GetQuitAdTask());


    }

    /**
     * 退出广告上报
     *
     */

    public void reportQuitAdClick(final Activity context, final String id, HttpRequestHelper requestHelper) {
        class ReportQuitAdClickTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/quit_ad/set_click_log";
                Map<String, String> param5 = new HashMap<>();
                param5.put("mid", UserInfoHolder.userInfo.member_data.mid);
                param5.put("game_ident", PlatformManager.getInstance().getAppKey());
                param5.put("is_game_type", "1");
                param5.put("quit_ad_id", id);
                Map<String, String> param = StrUtilsSDK.getYHUserCentreSign(param5);
                param.put("url", url);
                requestHelper.setUseJwt(true);
                // The caller supplies no listener here. A network failure is ignored and a
                // successful body is only written to the log.
                requestHelper.request(this, context, true, param, new OkhttpCallBackListener() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onSuccess(Call call, String result) {
                        LogUtils.error(result);
                    }
                });
            }
        }
        TaskManager.getInstance().submit(new ReportQuitAdClickTask());

    }

    /**
     * 获取区域数据
     */

    public void getHwArea(String type, final Activity context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetHwAreaTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.userCenterUrl + "/get_area/hw_sdk_area";
                Map<String, String> params = new HashMap<>();
                params.put("user_from", PlatformManager.getInstance().getAppKey());
                params.put("type", type);
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url", url);
                // type is sent as given, with the app key as user_from, and false is passed for
                // the helper's boolean.
                requestHelper.request(this, context, false, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetHwAreaTask());

    }

    /**
     * 获取充值渠道列表
     */

    public void getPaymentChannels(final Activity context, HttpRequestHelper requestHelper, final String amount, final String is_use_type, final String pay_way, final String payment_type, final OkhttpCallBackListener listener) {
        class GetPaymentChannelsTask implements Runnable {
            /**
             * post_path is set on every run before the URL is built from it, so it never carries a
             * value over between runs.
             */
            private String post_path;
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                // amount 为 "0" 时查询下级支付渠道列表，否则按金额查询渠道列表
                if ("0".equals(amount)) {
                    // With amount "0", neither amount nor is_use_type is sent. Any other value,
                    // including null or "", takes the else branch and sends both.
                    post_path = "/payment_upgrade_recharge_query/get_son_channel_list";
                } else {
                    post_path = "/payment_hw_recharge_channel/get_list";
                    params.put("amount", amount);
                    params.put("is_use_type", is_use_type);

                }
                params.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
                // pay_way and payment_type are sent in both branches, together with mid and
                // area_code.
                params.put("pay_way", pay_way);
                params.put("payment_type", payment_type);
                Map<String, String> params2 = StrUtilsSDK.getYHParamSortSign(params);
                params2.put("url", SdkConstants.payUrl + post_path);
                requestHelper.request(this, context, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetPaymentChannelsTask());

    }

    /**
     * 充值渠道选择正确充值金额
     */

    public void rechargeByAmount(final Activity context, HttpRequestHelper requestHelper, final String pay_way, final String payment_type, final String amount, final OkhttpCallBackListener listener) {
        class RechargeByAmountTask implements Runnable {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", amount);
                params.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                params.put("pay_way", pay_way);
                params.put("payment_type", payment_type);
                Map<String, String> params2 = StrUtilsSDK.getYHParamSortSign(params);
                // The path suffix comes from ApiKeys.refreshKey. The first list for an amount has
                // no pay_way or payment_type yet, so those two may go empty.
                params2.put("url", SdkConstants.payUrl + ApiKeys.refreshKey);
                requestHelper.requestWithWhitelist(this, context, true, params2, Arrays.asList("pay_way", "payment_type"), listener);
            }
        }
        TaskManager.getInstance().submit(new RechargeByAmountTask());

    }

    /**
     * 小号切换
     */

    public void chooseSmallAccount(Context context, String user_id, String reg_guid, String gid, boolean isShowDialog, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class ChooseSmallAccountTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.userCenterUrl + "/smallaccount/smallaccount_choose";
                Map<String, String> params = new HashMap<>();
                // mid, guid and gid all come from the caller, so this task does not read
                // UserInfoHolder.
                params.put("mid", user_id);
                params.put("guid", reg_guid);
                params.put("gid", gid);
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url", url);
                requestHelper.request(this, (Activity) context, isShowDialog, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new ChooseSmallAccountTask());

    }
    /**
     * 充值后取消緩存
     */

    public void cancelCache(Context context, String mid, String gid, String getIdentType, boolean isShowDialog, HttpRequestHelper requestHelper, OkhttpCallBackListener listener) {
        class CancelCacheTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.userCenterUrl + "/util/cancel_cache";
                Map<String, String> params = new HashMap<>();
                params.put("mid", mid);
                params.put("gid", gid);
                // getIdentType is sent as ident_type, and mid and gid come from the caller.
                params.put("ident_type", getIdentType);
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url", url);
                requestHelper.request(this, (Activity) context, isShowDialog, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new CancelCacheTask());

    }


    /**
     * newSDK 帳號支援功能
     * @param context
     * @param requestHelper
     * @param amount  充值金額
     * @param callBackListener
     */
    public void officialPay(Context context, HttpRequestHelper requestHelper, final String amount, String payFrom, final OkhttpCallBackListener callBackListener) {
        class OfficialPayTask implements Runnable {
            @Override
            public void run() {
                String url;
                // Version code 500 or above with saveInterState set uses ApiKeys.primaryKey, the
                // same suffix as rechargeByPayment. Any other case uses ApiKeys.secondaryKey: for
                // example, 510 with false or 480 with true takes secondaryKey.
                if (AppConfig.getInstance().getVersionCode()>=500&&PlatformManager.getInstance().saveInterState) {
                    url = SdkConstants.payUrl + ApiKeys.primaryKey;
                }else {
                    url = SdkConstants.payUrl + ApiKeys.secondaryKey;
                }

                String mid = UserInfoHolder.getUserInfo().member_data.mid;
                String area_code = "";
                String pay_way = "1";
                // payFrom "wx" gives pay_way "2", "upacp" gives "3", and anything else, including
                // null, gives "1". The equals calls are made on the literals, so a null payFrom
                // does not throw.
                if ("wx".equals(payFrom)) {
                    pay_way = "2";
                }else if ("upacp".equals(payFrom)){
                    pay_way = "3";
                }else {
                    pay_way = "1";
                }
                Map<String, String> param4 = new HashMap<String, String>();
                param4.put("mid", mid);
                param4.put("amount", amount);
                param4.put("app_type","1");
                param4.put("pay_way",pay_way);
                // This path signs with officicalPayGetParamSortSign, the variant also used by
                // payGame's old branch, and sends the returned map.
                Map<String, String> param2 = StrUtilsSDK.officicalPayGetParamSortSign(param4);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, callBackListener);
            }
        }
        TaskManager.getInstance().submit(new OfficialPayTask());

    }
    /**
     * 修改昵称
     *
     */

    public void editNickname(Context context, HttpRequestHelper requestHelper, String nickname, final OkhttpCallBackListener listener) {
        class EditNicknameTask implements Runnable {
            @Override
            public void run() {
                String url=SdkConstants.userCenterUrl + "/member/nickname_edit";
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without READ_PHONE_STATE getDeviceId is not called, and the stored device id
                // below stands in. getDeviceId needs this permission.
                // getDeviceId throws on Android 10 and later, and may give nothing; the stored
                // device id stands in, so the nickname is still sent.
                String deviceId = null;
                try {
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        deviceId = telephonyManager.getDeviceId();
                    }
                } catch (SecurityException e) {
                    deviceId = null;
                }
                if (StrUtilsSDK.isExitEmptyParameter(deviceId)) {
                    deviceId = DeviceIdStore.getInstance().getDeviceId();
                }
                // runtime is the wall-clock time in milliseconds when the task runs, as a decimal
                // string. os_version is the API level number, such as "29".
                String times = System.currentTimeMillis() + "";
                Map<String, String> param2 = new HashMap<String, String>();
                param2.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                param2.put("nickname", nickname);
                param2.put("imei", deviceId);
                param2.put("os_version", Build.VERSION.SDK_INT + "");
                param2.put("runtime", times);
                // The map is signed before "url" goes in, and the signer's return value is not
                // kept; param2 is what is sent.
                StrUtilsSDK.userCenterGetParamSortSign(param2);
                param2.put("url", url);
                requestHelper.request(this, (Activity) context, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new EditNicknameTask());
    }

    /**
     * 游戏时长 上報时长
     *
     * @param context
     * @param mid
     * @param gid
     * @param isH5
     * @param time
     * @param failNum
     */


    public void reportGameDuration(final Activity context, final HttpRequestHelper requestHelper, final int time, final String isH5, final String mid, final String guid, final String gid, final int failNum, final OkhttpCallBackListener callBackListener) {
        class ReportGameDurationTask implements Runnable {
            @Override
            public void run() {
                try {
                    String url = SdkConstants.baseUrl + "/game_collection/game_duration_report";
                    // The URL is given to the map through setUrl before signing, and put in as a
                    // "url" entry through putHaveValue after getOldParamSortSign has run.
                    CheckParamMap map = new CheckParamMap();
                    map.setUrl(url);
                    map.putHaveValue("mid", mid);
                    map.putHaveValue("guid", guid);
                    map.putHaveValue("gid", gid);
                    map.putHaveValue("is_h5", isH5);
                    // time and failNum are ints turned into strings, so 300 and 2 become "300" and
                    // "2", sent as report_time and fail_time.
                    map.putHaveValue("report_time", time + "");
                    map.putHaveValue("fail_time", failNum + "");
                    StrUtilsSDK.getOldParamSortSign(map);
                    map.putHaveValue("url", url);
                    requestHelper.request(this, context, false, map, callBackListener);
                } catch (Exception e) {
                    // Failures are logged with their full stack trace, and callBackListener is not
                    // called.
                    LogUtils.error(LogUtils.stackTraceOf(e));
                }
            }
        }
        TaskManager.getInstance().submit(new ReportGameDurationTask());
    }

    /**
     *
     * 获取支持快捷登录的小号列表
     */
    public void getLoginSmallAccounts(HttpRequestHelper requestHelper, final Context context, final OkhttpCallBackListener listener) {
        class GetLoginSmallAccountsTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.userCenterUrl + "/smallaccount/get_login_smallaccount_list";
                Map<String, String> params = new HashMap<String, String>();
                // Needs a member in UserInfoHolder.userInfo; only mid and appkey are signed.
                params.put("mid", UserInfoHolder.userInfo.member_data.mid);
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                Map<String, String> params2 = StrUtilsSDK.getYHUserCentreSign(params);
                params2.put("url", url);
                requestHelper.request(this, (Activity) context, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetLoginSmallAccountsTask());
    }

    /**
     * 游戏内提示游戏加速的弹窗提示
     *
     */

    public void getAccelerationNotice(Activity context, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetAccelerationNoticeTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.baseUrl + "/game/get_acceleration_notice";
                Map<String, String> params = new HashMap<String, String>();
                params.put("appkey", PlatformManager.getInstance().getAppKey());
                // Only the app key is sent, so no member data is needed for this call.
                StrUtilsSDK.getOldParamSortSign(params);
                params.put("url", url);
                requestHelper.request(this, context, true, params, listener);
            }
        }
        TaskManager.getInstance().submit(new GetAccelerationNoticeTask());
    }

    /**
     * 请求后台充值面额的判断
     */

    public void getRechargePretreatment(final Activity context, final String pay_way, final String payment_type, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetRechargePretreatmentTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.payUrl + "/payment_upgrade_recharge_query/recharge_amount_pretreatment";
                Map<String, String> params = new HashMap<>();
                // Only pay_way and payment_type are sent, with no mid or amount.
                params.put("pay_way", pay_way);
                params.put("payment_type", payment_type);
                Map<String, String> params2 = StrUtilsSDK.getYHParamSortSign(params);
                params2.put("url", url);
                requestHelper.request(this, context, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetRechargePretreatmentTask());

    }

    /**
     * 支付游戏
     *
     * @param context
     * @param requestHelper
     * @param payInfo
     * @param listener
     */
    public void payGame(final Activity context, HttpRequestHelper requestHelper, final PayInfo payInfo, final SMPayListener payListener, final OkhttpCallBackListener listener) {
        class PayGameTask implements Runnable {
        @Override
        public void run() {
            final String mid = UserInfoHolder.getUserInfo().member_data.mid;
            final String appkey = PlatformManager.getInstance().getAppKey();
            final String game_price = payInfo.getGame_price();
            // Price checks come first. A price that isExitEmptyParameter does not flag and that
            // parses to 0 or less, such as "0" or "-5", fails with the price message. A flagged
            // price skips this check and fails the next one. Double.parseDouble throws
            // NumberFormatException for text such as "abc", and nothing in run catches it.
            if (!StrUtilsSDK.isExitEmptyParameter(game_price) && Double.parseDouble(game_price) <= 0) {
                payListener.onPayFailed("支付失败，支付价格必须大于0");
                return;
            }
            // isExitEmptyParameter is given mid, appkey and game_price together. A failure reports
            // all three values through payListener and stops before any toast or request.
            if (StrUtilsSDK.isExitEmptyParameter(mid, appkey, game_price)) {
                payListener.onPayFailed("支付失败，有参数为空：mid=" + mid + ",appkey=" + appkey + ",game_price=" + game_price);
                return;
            }
            try {
                // The "x7_balance_inquiry" string resource is shown as a toast before the request.
                // A lookup failure is logged and the payment goes on.
                String mess = MResource.getString(context, "x7_balance_inquiry");
                ToastUtils.show(context, mess);
            } catch (Exception e) {
                LogUtils.error(LogUtils.stackTraceOf(e));
            }
            Map<String, String> param4 = new HashMap<String, String>();
            String url = SdkConstants.payUrl;
            String safeUrl;
            // A version code under 400 with saveInterState false takes the old form:
            // ApiKeys.payKey, the key sent as appkey, and officicalPayGetParamSortSign below.
            // Anything else takes ApiKeys.tokenKey, game_area plus ident_id, query_type "3" and
            // getYHParamSortSign. The same test appears again at signing, so the URL and the
            // signer stay paired.
            if (AppConfig.getInstance().getVersionCode()<400&&!PlatformManager.getInstance().saveInterState) {
                safeUrl = url + ApiKeys.payKey;
                param4.put("appkey", appkey);
            }else {
                safeUrl = url + ApiKeys.tokenKey;
                param4.put("game_area",payInfo.getGame_area());
                param4.put("ident_id",appkey);
            }
            // A game area that isExitEmptyParameter flags shows a toast and returns, and neither
            // payListener nor listener is called.
            if (payInfo == null | StrUtilsSDK.isExitEmptyParameter(payInfo.getGame_area())) {
                ToastUtils.show(context, "支付参数有误");
                return;
            }
            param4.put("game_price", game_price);
            param4.put("mid", mid);
            // area_code is added only when saveInterState is set, whichever branch was taken
            // above.
            if(PlatformManager.getInstance().saveInterState){
                param4.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
            }
            Map<String, String> param2;
            if (AppConfig.getInstance().getVersionCode()<400&&!PlatformManager.getInstance().saveInterState) {
                param2 = StrUtilsSDK.officicalPayGetParamSortSign(param4);
            }else {
                param4.put("query_type","3");
                param2 = StrUtilsSDK.getYHParamSortSign(param4);
            }
            param2.put("url", safeUrl);
            requestHelper.request(this, context, true, param2, listener);
        }
    }
    TaskManager.getInstance().submit(new PayGameTask());
    }

    /**
     * Facebook登錄
     *
     * @param activity
     * @param bitmap
     * @param email
     * @param unionid
     * @param name
     * @param requestHelper
     * @param listener
     */

    public void facebookLogin(final Activity activity, final Bitmap bitmap, final String email, final String unionid, final String name, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        // A null bitmap returns in the method body before any task exists, so nothing is sent and
        // the listener is never called.
        if (bitmap == null) {
            return;
        }
        class FacebookLoginTask implements Runnable {
            @Override
            public void run() {
                Map<String, String> param4 = new HashMap<String, String>();
                param4.put("email", email);
                param4.put("unionid", unionid);
                param4.put("name", name);
                param4.put("is_simulator", PlatformManager.getInstance().initChecked ? "-1" : "1");
                param4.put("user_from", PlatformManager.getInstance().getAppKey());
                // The avatar name joins the unionid with SystemClock.currentThreadTimeMillis,
                // which counts the running thread's time in milliseconds rather than wall-clock
                // time. For example, unionid "123" at 4500 gives "facebook_123_4500.jpg".
                param4.put("avatar_img", "facebook_" + unionid + "_" + SystemClock.currentThreadTimeMillis() + ".jpg");
                StrUtilsSDK sdkStr = new StrUtilsSDK();
                Map<String, String> param2 = StrUtilsSDK.getYHUserCentreSign(param4);
                param2.put("url", SdkConstants.userCenterUrl+ "/Login_register/third_party_login");
                try {
                    // The upload goes through HttpUtils2.uploadMultipart with the signed map and
                    // the bitmap, not through requestHelper. The helper's JWT flag plays no part
                    // and the task is not handed to it. The progress callback does nothing.
                    String json = HttpUtils2.uploadMultipart(activity, SdkConstants.userCenterUrl+ "/Login_register/third_party_login", param2, bitmap, new HttpUtils2.ProgressCallback() {
                        @Override
                        public void onProgress(String res) {
                        }
                    });
                    // An empty or null response ends the task without a callback. Exceptions from
                    // the upload are caught and passed to onFailure.
                    if (StrUtilsSDK.isExitEmptyParameter(json)) {
                        return;
                    }
                    // The listener gets a null Call on both success and failure, since this path
                    // has no Call to pass.
                    listener.onSuccess(null,json);
                } catch (Exception e) {
                    // Exceptions that are not IOException are wrapped in a new IOException so they
                    // fit onFailure's parameter type.
                    listener.onFailure(null, e instanceof IOException ? (IOException) e : new IOException(e));
                }

            }
        }
        TaskManager.getInstance().submit(new FacebookLoginTask());

    }

    /**
     * 新迁移到v1版本
     *
     * @param activity
     * @param reg_guid
     * @param pwd
     * @param requestHelper
     * @param listener
     */



    public void setPwdV1(final Activity activity, final String reg_guid, final String pwd, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class SetPwdV1Task implements Runnable {
            @Override
            public void run() {
                Map<String, String> param2 = new HashMap<String, String>();
                // The reg_guid argument is sent under the key "mid", and the same pwd fills both
                // pwd and confirm_pwd.
                param2.put("mid", reg_guid);
                param2.put("pwd", pwd);
                param2.put("confirm_pwd", pwd);
                String url = SdkConstants.baseUrlTwo + "/member/set_pwd_v1";
                // param2 is replaced by the map getYHMARKET2 returns. The request goes to
                // baseUrlTwo, which no other task here uses.
                param2 = StrUtilsSDK.getYHMARKET2(param2);
                param2.put("url", url);
                requestHelper.request(this, activity, true, param2, listener);
            }
        }
        TaskManager.getInstance().submit(new SetPwdV1Task());


    }

    /**
     * 帐号支付靠选金额
     */

    public void getSelectionAmount(final Activity activity, HttpRequestHelper requestHelper, final String pay_way, final String payment_type, final String name_amount, final OkhttpCallBackListener listener) {
        class GetSelectionAmountTask implements Runnable {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("area_code", SdkContextUtils.getSharedPrefs().getString("area_code", "886"));
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                params.put("pay_way", pay_way);
                params.put("payment_type", payment_type);
                // name_amount is sent as given, together with pay_way, payment_type, mid and
                // area_code.
                params.put("name_amount", name_amount);
                Map<String, String> params2 = StrUtilsSDK.getYHParamSortSign(params);
                params2.put("url", SdkConstants.payUrl + "/payment_upgrade_recharge_query/selection_amount_query");
                requestHelper.request(this, activity, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetSelectionAmountTask());
    }

    /**
     * 查询充值订单是否底层回调
     *
     * @param activity
     * @param order_id
     * @param requestHelper
     * @param listener
     */

    public void getRechargeOrder(final Activity activity, final String order_id, HttpRequestHelper requestHelper, final OkhttpCallBackListener listener) {
        class GetRechargeOrderTask implements Runnable {
            @Override
            public void run() {
                String url = SdkConstants.payUrl + "/payment_upgrade_recharge_query/recharge_order_query";
                Map<String, String> params = new HashMap<String, String>();
                // The caller's order_id is sent as xq_order_id along with the held member's mid.
                params.put("xq_order_id", order_id);
                params.put("mid", UserInfoHolder.getUserInfo().member_data.mid);
                Map<String, String> params2 = StrUtilsSDK.getYHParamSortSign(params);
                params2.put("url", url);
                requestHelper.request(this, activity, true, params2, listener);
            }
        }
        TaskManager.getInstance().submit(new GetRechargeOrderTask());

    }

}
