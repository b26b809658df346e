package com.weldania.smsdk.bean;

import java.util.List;

/**
 * Checkout data of the pre-pay page (the "xiaofeiPayData" extra, or the reply of a voucher or
 * channel change), parsed by Gson. Amounts are strings as the server sends them.
 */
public class PayDataBean {

    /**
     * "-1": pay through a channel only; otherwise the wallet balance can be used.
     */
    private String is_only_consumption;
    private String discount_return_price;
    private List<HWPayWayBean> pay_channel_list;
    private String recharge_amount;
    private String coupon_game_price;
    private String coupon_count;
    private CouponItem coupon_item;
    private GameDiscountItem game_discount_item;
    private String return_money;
    private String amount;
    private String exchange_rate_string;
    private String currency_name;
    private String all_amount;
    private String channel_fee;
    private String real_recharge_amount;
    /**
     * Amount to pay, channel fee included; set by the page from the chosen channel.
     */
    public String show_all_amount;

    public String getIs_only_consumption() {
        return is_only_consumption;
    }

    public String getDiscount_return_price() {
        return discount_return_price;
    }

    public List<HWPayWayBean> getPay_channel_list() {
        return pay_channel_list;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public String getCoupon_game_price() {
        return coupon_game_price;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public CouponItem getCoupon_item() {
        return coupon_item;
    }

    public GameDiscountItem getGame_discount_item() {
        return game_discount_item;
    }

    public String getReturn_money() {
        return return_money;
    }

    public String getAmount() {
        return amount;
    }

    public String getExchange_rate_string() {
        return exchange_rate_string;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getAll_amount() {
        return all_amount;
    }

    public String getChannel_fee() {
        return channel_fee;
    }

    public String getReal_recharge_amount() {
        return real_recharge_amount;
    }

    /**
     * The voucher applied; coupon_id "-1" means none.
     */
    public static class CouponItem {

        private String coupon_id;
        private String coupon_price;

        public String getCoupon_id() {
            return coupon_id;
        }

        public String getCoupon_price() {
            return coupon_price;
        }
    }

    /**
     * The game discount; discount_type "1" discount only, "2" discount and rebate.
     */
    public static class GameDiscountItem {

        private String discount_type;
        private String discount;

        public String getDiscount_type() {
            return discount_type;
        }

        public String getDiscount() {
            return discount;
        }
    }
}
