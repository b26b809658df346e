/*
 * Plain holder for one payment option: fifteen String fields, each with a getter and setter, and
 * no logic. Amounts, fees and status flags are all kept as text, so the class neither checks nor
 * converts them, and any comparison or arithmetic is left to the caller.
 */
package com.weldania.smsdk.bean;

/**
 * 折叠bean
 */
public class HWPayWayBean {
    private String pay_way;
    private String payment_type;//types char Array[0]=>支付宝,[1]=>微信支付,BUYCLIKE_TYPE_OPEN这个状态
    private String payment_type_desc;//类型
    private String has_channel_details;//是否开启了渠道显示
    private String currency_name;
    private String is_last_use;
    /**
     * channel_fee and has_channel_fee are set independently: the fee text and the flag about it
     * are separate values, and nothing here keeps them consistent.
     */
    private String channel_fee;
    private String has_channel_fee;
    /**
     * all_amount, recharge_amount and real_recharge_amount are three independent amount strings;
     * the class does not derive any one from the others.
     */
    private String all_amount;
    private String recharge_amount;
    private String real_recharge_amount;
    private String recharge_extends_status;//充值实时折扣状态
    private String is_effect;//是否生效
    private String no_effect_title;//未生效 标题
    private String no_effect_tips;//未生效 提醒

    /**
     * The effect flag and its two text fields are stored and returned independently; nothing here
     * clears the title or tips when the flag changes.
     */
    public String getIs_effect() {
        return is_effect;
    }

    public void setIs_effect(String is_effect) {
        this.is_effect = is_effect;
    }

    public String getNo_effect_title() {
        return no_effect_title;
    }

    public void setNo_effect_title(String no_effect_title) {
        this.no_effect_title = no_effect_title;
    }

    public String getNo_effect_tips() {
        return no_effect_tips;
    }

    public void setNo_effect_tips(String no_effect_tips) {
        this.no_effect_tips = no_effect_tips;
    }

    /**
     * Every getter returns the stored String as it is, so a field never set comes back null rather
     * than empty.
     */
    public String getPay_way() {
        return pay_way;
    }

    public void setPay_way(String pay_way) {
        this.pay_way = pay_way;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_type_desc() {
        return payment_type_desc;
    }

    public void setPayment_type_desc(String payment_type_desc) {
        this.payment_type_desc = payment_type_desc;
    }

    public String getHas_channel_details() {
        return has_channel_details;
    }

    public void setHas_channel_details(String has_channel_details) {
        this.has_channel_details = has_channel_details;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public void setCurrency_name(String currency_name) {
        this.currency_name = currency_name;
    }

    public String getIs_last_use() {
        return is_last_use;
    }

    public void setIs_last_use(String is_last_use) {
        this.is_last_use = is_last_use;
    }

    public String getChannel_fee() {
        return channel_fee;
    }

    public void setChannel_fee(String channel_fee) {
        this.channel_fee = channel_fee;
    }

    public String getHas_channel_fee() {
        return has_channel_fee;
    }

    public void setHas_channel_fee(String has_channel_fee) {
        this.has_channel_fee = has_channel_fee;
    }

    public String getAll_amount() {
        return all_amount;
    }

    public void setAll_amount(String all_amount) {
        this.all_amount = all_amount;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public void setRecharge_amount(String recharge_amount) {
        this.recharge_amount = recharge_amount;
    }

    public String getReal_recharge_amount() {
        return real_recharge_amount;
    }

    public void setReal_recharge_amount(String real_recharge_amount) {
        this.real_recharge_amount = real_recharge_amount;
    }

    public String getRecharge_extends_status() {
        return recharge_extends_status;
    }

    public void setRecharge_extends_status(String recharge_extends_status) {
        this.recharge_extends_status = recharge_extends_status;
    }
}
