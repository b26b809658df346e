/*
 * A plain String-field holder for the wallet amount values that PurseData.changeNumOfData reads.
 * mid and has_channel_details are not copied there.
 */
package com.weldania.smsdk.bean;

public class PurseLnquireBean {

    public String exchange_rate_string;
    public String channel_fee;
    public String all_amount;
    public String currency_name;
    public String has_channel_fee;
    public String recharge_amount;
    public String real_recharge_amount;
    public String show_channel_fee;
    public String recharge_extends_status;
    public String show_all_amount;
    public String pay_way;
    public String payment_type;
    public String virtual_money;
    public String give_virtual_money;
    public String mid;
    public String has_channel_details;

}
