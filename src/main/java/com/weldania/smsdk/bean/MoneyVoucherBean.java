package com.weldania.smsdk.bean;

/**
 * A voucher that can be used on the current purchase, one item of coupon_list in the
 * getCouponAmount reply, parsed by Gson.
 */
public class MoneyVoucherBean {

    public String coupon_id;
    public String coupon_price;
    public String price_ladder;
    public String effective_date_string;
    /**
     * "1" shows the voucher as usable.
     */
    public String coupon_show_type;
}
