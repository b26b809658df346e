/*
 * Carries one channel's fields as the strings received, with no parsing or checks on them. Only
 * channel_fee and all_amount can change after creation, through their setters, and since
 * writeToParcel writes the current values, such a change travels with the object into the extra.
 * An instance comes either from Gson or from CREATOR reading a Parcel; the class has no public
 * constructor.
 */
package com.weldania.smsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pay channel of the channel picker (SmallAccountManagerActivity), parsed by Gson from the
 * server's channel list and handed back to the pay pages as the Parcelable "channelData" extra.
 * The Parcel constructor and writeToParcel handle the same fields in the same order.
 */
public class MyCardBean implements Parcelable {
    /**
     * Each value, flags and amounts included, stays a string as the server sent it; readers
     * compare or parse it themselves.
     */
    private String pay_way;
    private String payment_type;
    private String payment_type_desc;
    private String has_channel_details;
    private String currency_name;
    private String is_last_use;
    private String channel_fee;
    private String has_channel_fee;
    private String all_amount;
    private String show_all_amount;
    private String show_channel_fee;
    private String real_recharge_amount;
    private String recharge_extends_status;
    private String is_effect;
    private String no_effect_title;
    private String no_effect_tips;

    /**
     * Reads the sixteen strings in exactly the order writeToParcel wrote them; a Parcel carries no
     * field names, so a field added, removed or moved in only one of the two methods shifts every
     * later value into the wrong field.
     */
    protected MyCardBean(Parcel in) {
        pay_way = in.readString();
        payment_type = in.readString();
        payment_type_desc = in.readString();
        has_channel_details = in.readString();
        currency_name = in.readString();
        is_last_use = in.readString();
        channel_fee = in.readString();
        has_channel_fee = in.readString();
        all_amount = in.readString();
        show_all_amount = in.readString();
        show_channel_fee = in.readString();
        real_recharge_amount = in.readString();
        recharge_extends_status = in.readString();
        is_effect = in.readString();
        no_effect_title = in.readString();
        no_effect_tips = in.readString();
    }

    /**
     * Android finds this public static field by name when it rebuilds the object from an extra;
     * newArray serves typed arrays of the class.
     */
    public static final Creator<MyCardBean> CREATOR = new Creator<MyCardBean>() {
        @Override
        public MyCardBean createFromParcel(Parcel in) {
            return new MyCardBean(in);
        }

        @Override
        public MyCardBean[] newArray(int size) {
            return new MyCardBean[size];
        }
    };

    public String getPay_way() {
        return pay_way;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getPayment_type_desc() {
        return payment_type_desc;
    }

    public String getHas_channel_details() {
        return has_channel_details;
    }

    public String getCurrency_name() {
        return currency_name;
    }

    public String getIs_last_use() {
        return is_last_use;
    }

    public String getChannel_fee() {
        return channel_fee;
    }

    /**
     * The setters change only their own field; all_amount, show_all_amount and show_channel_fee
     * are not recomputed here.
     */
    public void setChannel_fee(String channel_fee) {
        this.channel_fee = channel_fee;
    }

    public String getHas_channel_fee() {
        return has_channel_fee;
    }

    public String getAll_amount() {
        return all_amount;
    }

    public void setAll_amount(String all_amount) {
        this.all_amount = all_amount;
    }

    public String getShow_all_amount() {
        return show_all_amount;
    }

    public String getShow_channel_fee() {
        return show_channel_fee;
    }

    public String getReal_recharge_amount() {
        return real_recharge_amount;
    }

    public String getRecharge_extends_status() {
        return recharge_extends_status;
    }

    public String getIs_effect() {
        return is_effect;
    }

    public String getNo_effect_title() {
        return no_effect_title;
    }

    public String getNo_effect_tips() {
        return no_effect_tips;
    }

    @Override
    public int describeContents() {
        // Zero, as the parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order is the reading order of the Parcel constructor; writeString also takes
        // null, which reads back as null.
        dest.writeString(pay_way);
        dest.writeString(payment_type);
        dest.writeString(payment_type_desc);
        dest.writeString(has_channel_details);
        dest.writeString(currency_name);
        dest.writeString(is_last_use);
        dest.writeString(channel_fee);
        dest.writeString(has_channel_fee);
        dest.writeString(all_amount);
        dest.writeString(show_all_amount);
        dest.writeString(show_channel_fee);
        dest.writeString(real_recharge_amount);
        dest.writeString(recharge_extends_status);
        dest.writeString(is_effect);
        dest.writeString(no_effect_title);
        dest.writeString(no_effect_tips);
    }
}
