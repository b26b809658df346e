/*
 * Holds one response record: a numeric error code and message, a message type, and a set of flat
 * image and time values, with no logic beyond getters and setters. The class has no body field;
 * the keys the sample above nests inside body are declared here beside errorno and errormsg.
 */
package com.weldania.smsdk.bean;

public class FloatBean {

    /**
     * errorno : 0
     * errormsg : xxx
     * msgtype : 0
     * body : {"ishas_big_r_package":0,"package_new_image":"xxx","package_time":1,"coupon_type_new_image":"xxx","coupon_type_time":999,"user_news_time":"xxx","user_news_new_image":"xxx"}
     */

    private int errorno;
    private String errormsg;
    private String msgtype;
    /**
     * An int field, so an instance whose value is never set reads 0, the same value the sample
     * gives.
     */
    private int ishas_big_r_package;
    private String package_new_image;
    /**
     * package_time is an int while coupon_type_time and user_news_time are Strings, so callers
     * needing a number from the latter two must parse them; the sample shows 1 and 999 for the
     * first two.
     */
    private int package_time;
    private String coupon_type_new_image;
    private String coupon_type_time;
    private String user_news_time;
    private String user_news_new_image;
    /**
     * errorno defaults to 0 when unset, so a zero here does not by itself show that a value was
     * received.
     */
    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public int getIshas_big_r_package() {
        return ishas_big_r_package;
    }

    public void setIshas_big_r_package(int ishas_big_r_package) {
        this.ishas_big_r_package = ishas_big_r_package;
    }

    public String getPackage_new_image() {
        return package_new_image;
    }

    public void setPackage_new_image(String package_new_image) {
        this.package_new_image = package_new_image;
    }

    public int getPackage_time() {
        return package_time;
    }

    public void setPackage_time(int package_time) {
        this.package_time = package_time;
    }

    public String getCoupon_type_new_image() {
        return coupon_type_new_image;
    }

    public void setCoupon_type_new_image(String coupon_type_new_image) {
        this.coupon_type_new_image = coupon_type_new_image;
    }

    public String getCoupon_type_time() {
        return coupon_type_time;
    }

    public void setCoupon_type_time(String coupon_type_time) {
        this.coupon_type_time = coupon_type_time;
    }

    public String getUser_news_time() {
        return user_news_time;
    }

    public void setUser_news_time(String user_news_time) {
        this.user_news_time = user_news_time;
    }

    public String getUser_news_new_image() {
        return user_news_new_image;
    }

    public void setUser_news_new_image(String user_news_new_image) {
        this.user_news_new_image = user_news_new_image;
    }
}
