/*
 * Builds explicit intents for the SDK's screens and starts them, so callers open a screen with one
 * call instead of assembling extras themselves. Each method creates an Intent aimed at one
 * activity class and attaches string keys such as "from", "url", "payWay" or "code". It then
 * starts the screen either plainly or for a result. getInstance hands out a single shared
 * instance, and the class keeps no other state, so methods can be called in any order. A few
 * methods do more than launch: showPayResult may notify the pay listener instead of opening a
 * screen, and openAppSettings opens a system settings page.
 */
package com.weldania.smsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weldania.smsdk.abstrat.SMPayListener;
import com.weldania.smsdk.activity.AutoLoginActivitySDK;
import com.weldania.smsdk.activity.ChoosePayNumActivity;
import com.weldania.smsdk.activity.ChooseSmallAccountLoginActSDK;
import com.weldania.smsdk.activity.CountryCodeActivity;
import com.weldania.smsdk.activity.ForgetPasswordActivitySDK;
import com.weldania.smsdk.activity.GiftInfoActivitySDK;
import com.weldania.smsdk.activity.LoginActivitySDK;
import com.weldania.smsdk.activity.MoneyTicketDetailActivitySDK;
import com.weldania.smsdk.activity.NoticeActivitySDK;
import com.weldania.smsdk.activity.OfficialWebsiteActivitySDK;
import com.weldania.smsdk.activity.PayActivitySDK;
import com.weldania.smsdk.activity.PayRecordActivitySDK;
import com.weldania.smsdk.activity.PayResultAdActivity;
import com.weldania.smsdk.activity.PermissionActivity;
import com.weldania.smsdk.activity.PersonalCenterModifyPsdActivitySDK;
import com.weldania.smsdk.activity.PersonalCenterPayPsdActivitySDK;
import com.weldania.smsdk.activity.PhoneCodeLoginActivitySDK;
import com.weldania.smsdk.activity.PhonePasswordActivity;
import com.weldania.smsdk.activity.PhoneRegisterActivitySDK;
import com.weldania.smsdk.activity.PrePayActivitySDK;
import com.weldania.smsdk.activity.PrivacyProvisionsActSDK;
import com.weldania.smsdk.activity.PurchaseHistoryActivitySDK;
import com.weldania.smsdk.activity.SmallAccountManagerActivity;
import com.weldania.smsdk.activity.TrustDeviceActivity;
import com.weldania.smsdk.activity.UserCentreActivitySDK;
import com.weldania.smsdk.activity.UsernameRegisterActivitySDK;
import com.weldania.smsdk.app.PlatformManager;
import com.weldania.smsdk.bean.GiftCardBean;
import com.weldania.smsdk.bean.GiftReceiveCardBean;

public class ActivityLauncher {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process.
     */
    private static ActivityLauncher instance;

    /**
     * Returns the shared launcher, creating it on the first call; instances hold no state of their
     * own.
     */
    public static ActivityLauncher getInstance() {
        if (instance == null) {
            instance = new ActivityLauncher();
        }
        return instance;
    }

    /**
     * Hands the phone number and verification code to the password screen under the keys
     * "phoneNumber" and "verifyCode", which must match what that screen looks up.
     */
    public void startPhonePasswordActivity(Context from, String phoneNumber, String code) {
        Intent intent = new Intent(from, PhonePasswordActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("verifyCode", code);
        from.startActivity(intent);
    }

    public void startUsernameRegisterActivity(Context context) {
        Intent intent = new Intent(context, UsernameRegisterActivitySDK.class);
        context.startActivity(intent);
    }

    /**
     * Reuses the website screen; the "from" value "phonexieyi" is what sets this launch apart from
     * the other website launches further down.
     */
    public void startPhoneAgreementActivity(Context from) {
        Intent intent = new Intent(from, OfficialWebsiteActivitySDK.class);
        intent.putExtra("from", "phonexieyi");
        from.startActivity(intent);
    }

    /**
     * Started for a result, so the caller receives the outcome in onActivityResult under the
     * requestCode it passed here; the "from" value is passed through unchanged.
     */
    public void startCountryCodeActivity(Activity activity, int requestCode, String from) {
        Intent intent = new Intent(activity, CountryCodeActivity.class);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens registration, with a phone number prefilled when one is supplied.
     */
    public void startPhoneRegisterPrefilled(Context context, String from, String sdkFromMain) {
        Intent intent = new Intent(context, PhoneRegisterActivitySDK.class);
        intent.putExtra("from", from);
        // The "phone" extra is attached only when StrUtilsSDK.isExitEmptyParameter returns false
        // for sdkFromMain, so values that check rejects never reach the screen as an extra.
        if (!StrUtilsSDK.isExitEmptyParameter(sdkFromMain)) {
            intent.putExtra("phone", sdkFromMain);
        }
        context.startActivity(intent);
    }

    public void startPhoneRegisterActivity(Context context) {
        Intent intent = new Intent(context, PhoneRegisterActivitySDK.class);
        context.startActivity(intent);
    }

    /**
     * Targets the same forgot-password screen as startForgetPasswordWithCode and
     * startForgetPayPassword; only the "from" value, "findpsd" here, differs.
     */
    public void startForgetPasswordActivity(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivitySDK.class);
        intent.putExtra("from", "findpsd");
        context.startActivity(intent);
    }

    public void startPhoneCodeLoginActivity(Context context) {
        Intent intent = new Intent(context, PhoneCodeLoginActivitySDK.class);
        intent.putExtra("from", "loginForCode");
        context.startActivity(intent);
    }

    public void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivitySDK.class);
        context.startActivity(intent);
    }

    /**
     * Both gift methods target GiftInfoActivitySDK but put the card under different keys,
     * "cardBean" for a GiftCardBean and "cardBean2" for a GiftReceiveCardBean; putExtra only
     * accepts these beans because they are storable as intent extras.
     */
    public void startGiftInfoForResult(Activity activity, GiftCardBean cardBean, String sdkFrom, int requestCode) {
        Intent intent = new Intent(activity, GiftInfoActivitySDK.class);
        intent.putExtra("fragKinds", sdkFrom);
        intent.putExtra("cardBean", cardBean);
        activity.startActivityForResult(intent, requestCode);
    }

    public void startGiftReceiveInfo(Activity activity, GiftReceiveCardBean cardBean2, String frags) {
        Intent intent = new Intent(activity, GiftInfoActivitySDK.class);
        intent.putExtra("fragKinds", frags);
        intent.putExtra("cardBean2", cardBean2);
        activity.startActivity(intent);
        // Must follow startActivity directly to swap the default transition for a fade on this
        // launch.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void startPayActivity(Activity activity) {
        Intent intent = new Intent(activity, PayActivitySDK.class);
        activity.startActivity(intent);
    }

    public void startSmallAccountManager(Context context) {
        Intent intent = new Intent(context, SmallAccountManagerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Login-password and pay-password changes open the same screen; the "comefrom" value is the
     * only difference between the two launches.
     */
    public void startModifyLoginPassword(Context context) {
        Intent intent = new Intent(context, PersonalCenterModifyPsdActivitySDK.class);
        intent.putExtra("comefrom", "personcenter_loginpsd");
        context.startActivity(intent);
    }

    public void startModifyPayPassword(Context context) {
        Intent intent = new Intent(context, PersonalCenterModifyPsdActivitySDK.class);
        intent.putExtra("comefrom", "personcenter_pay");
        context.startActivity(intent);
    }

    public void startForgetPasswordWithCode(Context context, String from, String code) {
        Intent intent = new Intent(context, ForgetPasswordActivitySDK.class);
        intent.putExtra("from", from);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    public void startAutoLogin(Context context) {
        Intent intent = new Intent(context, AutoLoginActivitySDK.class);
        context.startActivity(intent);
    }

    public void startPurchaseHistory(Context context) {
        Intent intent = new Intent(context, PurchaseHistoryActivitySDK.class);
        context.startActivity(intent);
    }

    public void startForgetPayPassword(Context context) {
        Intent intent = new Intent(context, ForgetPasswordActivitySDK.class);
        intent.putExtra("from", "pay");
        context.startActivity(intent);
    }

    /**
     * The code is stored as given; putExtra accepts a null String, so a null code reaches the
     * screen as a missing value.
     */
    public void startPayPasswordActivity(Context context, String code) {
        Intent intent = new Intent(context, PersonalCenterPayPsdActivitySDK.class);
        intent.putExtra("code", code);
        context.startActivity(intent);
    }

    /**
     * recordInfoList travels under the key "jsonData", not under its own name.
     */
    public void startPayRecordActivity(Activity activity, String url, String recordInfoList) {
        Intent intent = new Intent(activity, PayRecordActivitySDK.class);
        intent.putExtra("url", url);
        intent.putExtra("jsonData", recordInfoList);
        activity.startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set unconditionally, which lets this launch run from a
     * non-Activity context such as the application context.
     */
    public void startNoticeWithToken(Context context, String loginToken, String guid) {
        Intent intent = new Intent(context, NoticeActivitySDK.class);
        intent.putExtra("login_token_key", loginToken);
        intent.putExtra("guid", guid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startNoticeActivity(Context context) {
        Intent intent = new Intent(context, NoticeActivitySDK.class);
        context.startActivity(intent);
    }

    public void startOfficialWebsiteActivity(Context context) {
        Intent webIntent = new Intent(context, OfficialWebsiteActivitySDK.class);
        context.startActivity(webIntent);
    }

    /**
     * Chooses between a plain success notice and the ad result screen. When recommendImage fails
     * the StrUtilsSDK check, a toast is shown, and a registered pay listener gets onPaySuccess
     * with nothing launched. Example: empty recommendImage with a listener gives toast plus
     * callback. With no listener, the toast appears and execution falls through to
     * PayResultAdActivity. A non-empty recommendImage skips the toast and opens the ad screen
     * directly.
     */
    public void showPayResult(Activity activity, String id, String recommendImage, String extendsData) {
        if (StrUtilsSDK.isExitEmptyParameter(recommendImage)) {
            SMPayListener listener = PlatformManager.getInstance().getPayListener();
            ToastUtils.show(activity, "支付成功");
            if (listener != null) {
                listener.onPaySuccess("支付成功");
                return;
            }
        }

        Intent intent = new Intent(activity, PayResultAdActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("recommendImage", recommendImage);
        intent.putExtra("extendsData", extendsData);
        activity.startActivity(intent);
    }

    public void startUserCentre(Activity activity) {
        Intent intent = new Intent(activity, UserCentreActivitySDK.class);
        activity.startActivity(intent);
    }

    public void startTrustDeviceActivity(Activity activity, String origin) {
        Intent intent = new Intent(activity, TrustDeviceActivity.class);
        intent.putExtra("from", origin);
        activity.startActivity(intent);
    }

    public void startOfficialWebsiteWithUrl(Activity activity, String origin, String url) {
        Intent webIntent = new Intent(activity, OfficialWebsiteActivitySDK.class);
        webIntent.putExtra("from", origin);
        webIntent.putExtra("url", url);
        activity.startActivity(webIntent);
    }

    /**
     * Picks the "from" mode from the amount string: exactly "0" gives "pay", and anything else,
     * including null or "0.00", gives "prePay". Example: amount "30" sends from=prePay with
     * amount=30. The outcome returns to the caller's onActivityResult under requestCode.
     */
    public void startSmallAccountForPay(Activity activity, String amount, String payWay, String paymentType, int requestCode) {
        Intent intent = new Intent(activity, SmallAccountManagerActivity.class);
        if ("0".equals(amount)) {
            //"0" 非预支付
            intent.putExtra("from", "pay");
        } else {
            intent.putExtra("from", "prePay");
        }
        intent.putExtra("amount", amount);
        intent.putExtra("payWay", payWay);
        intent.putExtra("paymentType", paymentType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike the other for-result launches, the request code is fixed at 22, so the caller must
     * match 22 in onActivityResult; payWay is stored as an int extra here, while other methods
     * pass it as a String.
     */
    public void startOfficialWebsiteForResult(Activity activity, String origin, String url, int payWay) {
        Intent webIntent = new Intent(activity, OfficialWebsiteActivitySDK.class);
        webIntent.putExtra("from", origin);
        webIntent.putExtra("url", url);
        webIntent.putExtra("payWay", payWay);
        activity.startActivityForResult(webIntent, 22);
    }

    public void startPermissionActivity(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("from", "login");
        context.startActivity(intent);
    }

    /**
     * Starts the coupon detail screen for a result; the caller sees the outcome in
     * onActivityResult under requestCode.
     */
    public void startMoneyTicketDetail(Activity activity, int requestCode, String couponId, String moneyTicketData, String prePayMoneyData, String payWayString) {
        Intent intent = new Intent(activity, MoneyTicketDetailActivitySDK.class);
        intent.putExtra("coupon_id", couponId);
        intent.putExtra("x7sdk_from", "PrePayActivitySDK");
        intent.putExtra("x7sdk_from", moneyTicketData);
        intent.putExtra("payWay", prePayMoneyData);
        intent.putExtra("paymentType", payWayString);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The integer "style" extra (2 here, 3 for the pre-pay screen below) is the only difference
     * from startPayActivity.
     */
    public void startPayActivityStyle2(Activity activity) {
        Intent toPay = new Intent(activity, PayActivitySDK.class);
        toPay.putExtra("style", 2);
        activity.startActivity(toPay);
    }

    public void startPrePayActivity(Activity activity) {
        Intent toPrePay = new Intent(activity, PrePayActivitySDK.class);
        toPrePay.putExtra("style", 3);
        activity.startActivity(toPrePay);
    }

    /**
     * Opens the system app-details settings page for this app's own package, addressed by a
     * "package:" URI built from getPackageName; NEW_TASK places that page in its own task.
     */
    public void openAppSettings(Activity activity) {
        final Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public void startRealNameAuthentication(Activity activity) {
        Intent intent = new Intent(activity, OfficialWebsiteActivitySDK.class);
        intent.putExtra("from", "realNameAuthentication");
        activity.startActivity(intent);
    }

    /**
     * Adds NEW_TASK only when the context is not an Activity, because starting an activity from a
     * non-Activity context needs that flag; an Activity context keeps the new screen in the
     * caller's task.
     */
    public void startChooseSmallAccountLogin(Context context) {
        Intent intent = new Intent(context, ChooseSmallAccountLoginActSDK.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startPrivacyProvisions(Activity activity, String url) {
        Intent provision = new Intent(activity, PrivacyProvisionsActSDK.class);
        provision.putExtra("url", url);
        activity.startActivity(provision);
    }

    public void startChoosePayNum(Activity activity, String payWay, String paymentType, String rechargeExtendsStatus) {
        Intent intent = new Intent(activity, ChoosePayNumActivity.class);
        intent.putExtra("payWay", payWay);
        intent.putExtra("paymentType", paymentType);
        intent.putExtra("rechargeExtendsStatus", rechargeExtendsStatus);
        activity.startActivity(intent);
    }

    /**
     * Builds the intent on the calling thread but posts startActivity through runOnUiThread, so it
     * can be called from a background callback; mid and the "faceBookLogin" mode go with it.
     */
    public void startFacebookUsernameRegister(final Activity context, String mid) {
        final Intent intent = new Intent(context, UsernameRegisterActivitySDK.class);
        intent.putExtra("mid",mid);
        intent.putExtra("from", "faceBookLogin");
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.startActivity(intent);
            }
        });
    }
}
