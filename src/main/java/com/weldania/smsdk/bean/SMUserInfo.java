/*
 * Carries just a tokenkey string, with a getter and setter.
 */
package com.weldania.smsdk.bean;

public class SMUserInfo {
    public String tokenkey;

    public String getTokenkey() {
        return tokenkey;
    }

    public void setTokenkey(String tokenkey) {
        this.tokenkey = tokenkey;
    }
}
