/*
 * Plain holder of string fields read through getters; numbers such as card_surplus and flags such
 * as is_vip stay strings, with no parsing or checks.
 */
package com.weldania.smsdk.bean;

/**
 * Gift detail (card_item of the card info reply), parsed by Gson. card_state: 1/6 receivable,
 * 2 re-request, 3 received (sn holds the code), 4 unavailable.
 */
public class GiftInfoBean {

    /**
     * Gson fills fields by name, so each field name must match its JSON key exactly, underscores
     * included.
     */
    private String cardname;
    private String card_surplus;
    private String surplus_percentage;
    private String description;
    private String time_string;
    private String use_requirement;
    private String instruction;
    private String use_range;
    private String is_vip;
    private String card_state;
    private String sn;

    public String getCardname() {
        return cardname;
    }

    public String getCard_surplus() {
        return card_surplus;
    }

    public String getSurplus_percentage() {
        return surplus_percentage;
    }

    public String getDescription() {
        return description;
    }

    public String getTime_string() {
        return time_string;
    }

    public String getUse_requirement() {
        return use_requirement;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getUse_range() {
        return use_range;
    }

    public String getIs_vip() {
        return is_vip;
    }

    public String getCard_state() {
        return card_state;
    }

    /**
     * Only card_state and sn have setters, so they are the only values that can change after
     * parsing.
     */
    public void setCard_state(String card_state) {
        this.card_state = card_state;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
