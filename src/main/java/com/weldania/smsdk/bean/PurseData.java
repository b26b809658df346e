/*
 * Holds the figures for a wallet top-up: amounts, fees, currency and virtual money. It also holds
 * the list of channel options. changeNumOfData refreshes most of these figures from a
 * PurseLnquireBean.
 */
package com.weldania.smsdk.bean;

import java.util.List;

public class PurseData {

    public String exchange_rate_string;
    public String channel_fee;
    public String all_amount;
    public String currency_name;
    public String has_channel_fee;
    public String recharge_amount;
    public String real_recharge_amount;
    public String show_input_text;
    public String recharge_extends_status;
    public String show_all_amount;
    public String show_channel_fee;
    public String pay_way;
    public String payment_type;
    public String virtual_money;
    public String give_virtual_money;

    /**
     * Copies 14 fields one by one from data. show_input_text and money_option_arr keep their
     * current values. The source's mid and has_channel_details are not copied. Null values are
     * copied as null, and a null data argument throws NullPointerException.
     */
    public void changeNumOfData(PurseLnquireBean data) {
        exchange_rate_string = data.exchange_rate_string;
        channel_fee = data.channel_fee;
        show_channel_fee = data.show_channel_fee;
        all_amount = data.all_amount;
        show_all_amount = data.show_all_amount;
        currency_name = data.currency_name;
        has_channel_fee = data.has_channel_fee;
        recharge_extends_status = data.recharge_extends_status;

        recharge_amount = data.recharge_amount;
        real_recharge_amount = data.real_recharge_amount;
        pay_way = data.pay_way;
        payment_type = data.payment_type;

        virtual_money = data.virtual_money;
        give_virtual_money = data.give_virtual_money;
    }

    /**
     * Not touched by changeNumOfData, so the option list survives a refresh of the amounts.
     */
    public List<PayNumData> money_option_arr;

}
