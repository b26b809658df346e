/*
 * Holds four strings, each set through its own setter, that Gson turns into JSON; the class has no
 * other logic.
 */
package com.weldania.smsdk.bean;

/**
 * User data sent as JSON (Gson) to the customer-service page or the market app.
 */
public class ServiceForMarketBean {

    private String appkey;
    private String guid;
    private String userName;
    private String mid;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }
}
