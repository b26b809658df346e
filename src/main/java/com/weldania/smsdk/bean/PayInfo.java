/*
 * Holds the order details a game passes into the payment call, checks that the needed ones are
 * present, and URL-encodes them in place. isRightObject reads the version code from AppConfig to
 * decide which fields are required. It stops at the first missing field and shows a toast naming
 * it. encodeData rewrites the fields of the PayInfo it is given, so it should run once, after
 * validation, because each pass encodes the text again: "a b" becomes "a+b" and then "a%2Bb".
 */
package com.weldania.smsdk.bean;

import android.app.Activity;

import com.weldania.smsdk.app.AppConfig;
import com.weldania.smsdk.utils.StrUtilsSDK;
import com.weldania.smsdk.utils.ToastUtils;
import com.weldania.smsdk.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayInfo {

    public String extends_info_data;
    public String game_area;
    public String game_level;
    public String game_orderid;
    public String game_price;
    public String game_role_id;
    public String game_role_name;
    public String notify_id;
    public String subject;
    public String game_sign;
    /**
     * Starts as true; within this class it is only printed by toString, and neither encodeData nor
     * isRightObject reads it.
     */
    public boolean debug = true;
    /**
     * encodeData and toString both skip this field, and isRightObject requires it only when the
     * version code is below 402.
     */
    public String game_guid;

    public String getGame_guid() {
        return game_guid;
    }

    public void setGame_guid(String game_guid) {
        this.game_guid = game_guid;
    }

    public String getExtends_info_data() {
        return extends_info_data;
    }

    public void setExtends_info_data(String extends_info_data) {
        this.extends_info_data = extends_info_data;
    }

    public String getGame_area() {
        return game_area;
    }

    public void setGame_area(String game_area) {
        this.game_area = game_area;
    }

    public String getGame_level() {
        return game_level;
    }

    public void setGame_level(String game_level) {
        this.game_level = game_level;
    }

    public String getGame_orderid() {
        return game_orderid;
    }

    public void setGame_orderid(String game_orderid) {
        this.game_orderid = game_orderid;
    }

    public String getGame_price() {
        return game_price;
    }

    public void setGame_price(String game_price) {
        this.game_price = game_price;
    }

    public String getGame_role_id() {
        return game_role_id;
    }

    public void setGame_role_id(String game_role_id) {
        this.game_role_id = game_role_id;
    }

    public String getGame_role_name() {
        return game_role_name;
    }

    public void setGame_role_name(String game_role_name) {
        this.game_role_name = game_role_name;
    }

    public String getNotify_id() {
        return notify_id;
    }

    public void setNotify_id(String notify_id) {
        this.notify_id = notify_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getGame_sign() {
        return game_sign;
    }

    public void setGame_sign(String game_sign) {
        this.game_sign = game_sign;
    }


    /**
     * Works on the argument, not on this, and returns that same object, so the caller's instance
     * is changed. Each field is replaced by its UTF-8 form-encoded text. For example, "a b&c"
     * becomes "a+b%26c". game_guid and debug are left untouched.
     */
    public PayInfo encodeData(PayInfo payInfo) {
        // The encode steps for extends_info_data, game_level, game_role_id and game_role_name are
        // each wrapped, so an exception there is logged and that field keeps its old value. For
        // example, URLEncoder throws NullPointerException on null. The other six fields have no
        // guard, so such an exception leaves the method, and the fields already encoded stay
        // changed.
        try {
            payInfo.setExtends_info_data(encodeUtf(payInfo.getExtends_info_data()));
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
        payInfo.setGame_area(encodeUtf(payInfo.getGame_area()));
        try {
            payInfo.setGame_level(encodeUtf(payInfo.getGame_level()));
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
        payInfo.setGame_orderid(encodeUtf(payInfo.getGame_orderid()));
        payInfo.setGame_price(encodeUtf(payInfo.getGame_price()));
        try {
            payInfo.setGame_role_id(encodeUtf(payInfo.getGame_role_id()));
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
        try {
            payInfo.setGame_role_name(encodeUtf(payInfo.getGame_role_name()));
        } catch (Exception e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
        payInfo.setNotify_id(encodeUtf(payInfo.getNotify_id()));
        payInfo.setSubject(encodeUtf(payInfo.getSubject()));
        payInfo.setGame_sign(encodeUtf(payInfo.getGame_sign()));
        return payInfo;
    }

    /**
     * The catch only covers UnsupportedEncodingException. Java requires UTF-8 support, so in
     * practice the encoded string is returned. A null argument is not caught here; the exception
     * goes up to the caller.
     */
    private String encodeUtf(String oriStr) {
        try {
            return URLEncoder.encode(oriStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(LogUtils.getExceptionInfo(e));
        }
        return oriStr;
    }

    /**
     * Lists every field except game_guid, for logging.
     */
    @Override
    public String toString() {
        return "PayInfo{" +
                "extends_info_data='" + extends_info_data + '\'' +
                ", game_area='" + game_area + '\'' +
                ", game_level='" + game_level + '\'' +
                ", game_orderid='" + game_orderid + '\'' +
                ", game_price='" + game_price + '\'' +
                ", game_role_id='" + game_role_id + '\'' +
                ", game_role_name='" + game_role_name + '\'' +
                ", notify_id='" + notify_id + '\'' +
                ", subject='" + subject + '\'' +
                ", game_sign='" + game_sign + '\'' +
                ", debug=" + debug +
                '\'' +
                '}';
    }

    /**
     * Each check passes both the argument's value and this object's own value to
     * StrUtilsSDK.isExitNoNullStr. The checks run in a fixed order, and only the first failure is
     * reported, so at most one toast appears per call. With version code 405, the game_level, role
     * and game_guid checks are all skipped. With 400, game_guid is required but game_level and the
     * role fields are not.
     */
    public boolean isRightObject(Activity activity, PayInfo payInfo) {
        // The version code is logged at error level on every call, including calls that pass.
        int ver_code = AppConfig.getInstance().getVersionCode();
        LogUtils.e("PayVersion: " + ver_code);
        if (!StrUtilsSDK.isExitNoNullStr(payInfo.getGame_area(), this.game_area)) {
            String warning = "支付接口调用失败：支付参数game_area为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (!StrUtilsSDK.isExitNoNullStr(payInfo.getGame_orderid(), this.game_orderid)) {
            String warning = "支付接口调用失败：支付参数game_orderid为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (!StrUtilsSDK.isExitNoNullStr(payInfo.getGame_price(), this.game_price)) {
            String warning = "支付接口调用失败：支付参数game_price为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (!StrUtilsSDK.isExitNoNullStr(payInfo.getNotify_id(), this.notify_id)) {
            String warning = "支付接口调用失败：支付参数notify_id为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (!StrUtilsSDK.isExitNoNullStr(payInfo.getSubject(), this.subject)) {
            String warning = "支付接口调用失败：支付参数subject为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (!StrUtilsSDK.isExitNoNullStr(payInfo.getGame_sign(), this.game_sign)) {
            String warning = "支付接口调用失败：支付参数game_sign为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (ver_code >= 407 && (!StrUtilsSDK.isExitNoNullStr(payInfo.getGame_level(), this.game_level))) {
            String warning = "支付接口调用失败：支付参数game_level为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (ver_code >= 407 && !StrUtilsSDK.isExitNoNullStr(payInfo.getGame_role_id(), this.game_role_id)) {
            String warning = "支付接口调用失败：支付参数game_role_id为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (ver_code >= 407 && !StrUtilsSDK.isExitNoNullStr(payInfo.getGame_role_name(), this.game_role_name)) {
            String warning = "支付接口调用失败：支付参数game_role_name为空";
            ToastUtils.show(activity, warning);
            return false;
        } else if (ver_code < 402 && !StrUtilsSDK.isExitNoNullStr(payInfo.getGame_guid(), this.game_guid)) {
            String warning = "支付接口调用失败：支付参数game_guid为空";
            ToastUtils.show(activity, warning);
            return false;
        }


        return true;
    }
}
