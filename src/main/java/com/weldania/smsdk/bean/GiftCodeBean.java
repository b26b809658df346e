package com.weldania.smsdk.bean;

/**
 * The received gift code (card_item of the get-sn reply), parsed by Gson.
 */
public class GiftCodeBean {

    private String sn;

    public String getSn() {
        return sn;
    }
}
