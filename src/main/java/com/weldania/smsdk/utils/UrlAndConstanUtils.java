package com.weldania.smsdk.utils;

/**
 * Server addresses and the SDK's identifiers. The addresses come from the app's
 * assets/appConfig.properties (keys baseUrl, userCenterUrl, payUrl, baseUrlTwo,
 * customerServiceUrl), so a build points them at its own server. The other getters are names
 * that both the writing and the reading side take from here: broadcast-action suffixes,
 * preference and extra keys, request and result codes.
 */
public class UrlAndConstanUtils {

    private static String config(String key) {
        return AssetHelper.getInstance().getConfigValue(key);
    }

    public static String baseU(boolean test) {
        return config("baseUrl");
    }

    public static String userCenU(boolean test) {
        return config("userCenterUrl");
    }

    public static String pU(boolean test) {
        return config("payUrl");
    }

    public static String baseUTwo(boolean test) {
        return config("baseUrlTwo");
    }

    public static String qiyuUrl(boolean test) {
        return config("customerServiceUrl");
    }

    /** Broadcast-action suffixes after the package name: foreground, background, login. */
    public static String x7sdkOBF() {
        return ".sdk.onForeground";
    }

    public static String x7sdkOBB() {
        return ".sdk.onBackground";
    }

    public static String x7sdkLF() {
        return ".sdk.loginFinish";
    }

    /** Register-success broadcast. */
    public static String x7sdkRLS() {
        return "com.weldania.smsdk.registerSuccess";
    }

    /** Wallet app broadcasts: pay result, pay closed, close the checkout. */
    public static String x7sdkWOPX() {
        return "com.weldania.smsdk.wallet.payResult";
    }

    public static String x7sdkWOPC() {
        return "com.weldania.smsdk.wallet.payClosed";
    }

    public static String x7sdkWCD() {
        return "com.weldania.smsdk.wallet.closeCheckout";
    }

    /**
     * Wallet app, the pay plug-in that the checkout checks for and installs (X7XJoffi.apk): uri,
     * package, activity and the bundle key of the pay data.
     */
    public static String tWMA() {
        return "x7xjoffi://pay";
    }

    public static String tWP() {
        return "com.weldania.x7xjoffi";
    }

    public static String tWPMA() {
        return "com.weldania.x7xjoffi.PayActivity";
    }

    public static String pPW() {
        return "payData";
    }

    /** Extra key of the login token key and preference key of the small account's guid. */
    public static String sLT() {
        return "login_token_key";
    }

    public static String sPLG() {
        return "present_login_guid";
    }

    /** Preference key: phone permission already asked. */
    public static String rDP() {
        return "request_device_permission";
    }

    /** Request code of the screens that finish a login (real name, set password). */
    public static int rCSL() {
        return 301;
    }

    /** Result code of the pay-record screen. */
    public static int rCPR() {
        return 302;
    }

    /** Result code and extra key of the chosen voucher. */
    public static int mTD() {
        return 303;
    }

    public static String spX7SMTD() {
        return "money_ticket_data";
    }

    /** Preference-key prefixes of the gift, voucher and notice tab times. */
    public static String sGM() {
        return "gift_time_";
    }

    public static String sVM() {
        return "voucher_time_";
    }

    public static String sNM() {
        return "notice_time_";
    }

    public static String getJumpCountKey() {
        return "mxuan_jump_count";
    }

    public static String getDismissCountKey() {
        return "mxuan_dismiss_count";
    }

    /** Activity names: the SDK's own screens hide the ball (aN), but the demo's two show it. */
    public static String oAN() {
        return "activity.OtherAvtivity";
    }

    public static String dAN() {
        return "activity.FirstActivity";
    }

    public static String aN() {
        return "com.weldania.smsdk.activity";
    }
}
