package com.weldania.smsdk.bean;

/**
 * A voucher type offered in the voucher tab, one item of coupon_list in the coupon_list reply,
 * parsed by Gson.
 */
public class MoneyTicketBean {

    private String coupon_type_id;
    private String coupon_price;
    private String price_ladder;
    /**
     * "1" already received, "-1" can be received.
     */
    private String is_receive;
    private String is_effective_type;
    private String effective_date_string;

    public String getCoupon_type_id() {
        return coupon_type_id;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public String getPrice_ladder() {
        return price_ladder;
    }

    public String getIs_receive() {
        return is_receive;
    }

    public String getIs_effective_type() {
        return is_effective_type;
    }

    public String getEffective_date_string() {
        return effective_date_string;
    }
}
