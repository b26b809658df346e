/*
 * Carries one card's details as Strings, such as name, type, counts, state, serial number, expiry
 * and group fields, and can be passed between Android components as a Parcelable. writeToParcel
 * writes nineteen fields in a fixed order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order. surplus_percentage sits outside that round trip and has a
 * getter but no setter, so a copy rebuilt from a parcel has it null. All counts and flags are kept
 * as text, so any arithmetic needs parsing by the caller.
 */
package com.weldania.smsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCardBean implements Parcelable {

    /**
     * cardname : 永久-万人不同-魔力森林2
     * card_type : 1
     * description : 100元
     * gid : 7
     * instruction : 充值100元,永久消消金币折扣95折,永久购买折扣98折
     * use_range : 雷霆战将,战魔无双,猛将无双,大众
     * card_count : 100
     * card_use : 100
     * is_receive_big_r : 0
     * card_state : 0
     * surplus_num : 64
     * card_sn : xxx
     * cardid : 4
     * is_vip : 1/2
     */

    private String cardname;
    private String card_type;
    private String description;
    private String gid;
    private String instruction;
    private String use_range;
    /**
     * card_count, card_use and surplus_num hold numbers as text, such as 100, 100 and 64 in the
     * sample above, so they must be parsed before they are compared or added.
     */
    private String card_count;
    private String card_use;
    private String is_receive_big_r;
    private String card_state;
    private String surplus_num;
    private String card_sn;
    private String cardid;
    private String expire_time;
    private String is_vip;

    private String surplus_percentage;//剩余卡券百分比
    // 是否需要拉群
    private String is_join;
    private String is_have_group;
    private String group_id;
    private String group_tid;

    public String getSurplus_percentage() {
        return surplus_percentage;
    }

    /**
     * Reads the nineteen strings in exactly the order writeToParcel writes them; a Parcel carries
     * no field names, so adding, removing or reordering a field on one side without the other
     * shifts every later value into the wrong field.
     */
    protected GiftCardBean(Parcel in) {
        cardname = in.readString();
        card_type = in.readString();
        description = in.readString();
        gid = in.readString();
        instruction = in.readString();
        use_range = in.readString();
        card_count = in.readString();
        card_use = in.readString();
        is_receive_big_r = in.readString();
        card_state = in.readString();
        surplus_num = in.readString();
        card_sn = in.readString();
        cardid = in.readString();
        expire_time = in.readString();
        is_vip = in.readString();
        is_join = in.readString();
        is_have_group = in.readString();
        group_id = in.readString();
        group_tid = in.readString();
    }

    /**
     * Android rebuilds instances through this static field named CREATOR; createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of the requested size
     * filled with nulls.
     */
    public static final Creator<GiftCardBean> CREATOR = new Creator<GiftCardBean>() {
        @Override
        public GiftCardBean createFromParcel(Parcel in) {
            return new GiftCardBean(in);
        }

        @Override
        public GiftCardBean[] newArray(int size) {
            return new GiftCardBean[size];
        }
    };

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getUse_range() {
        return use_range;
    }

    public void setUse_range(String use_range) {
        this.use_range = use_range;
    }

    public String getCard_count() {
        return card_count;
    }

    public void setCard_count(String card_count) {
        this.card_count = card_count;
    }

    public String getCard_use() {
        return card_use;
    }

    public void setCard_use(String card_use) {
        this.card_use = card_use;
    }

    public String getIs_receive_big_r() {
        return is_receive_big_r;
    }

    public void setIs_receive_big_r(String is_receive_big_r) {
        this.is_receive_big_r = is_receive_big_r;
    }

    /**
     * Stored as text; the sample above lists 1/2 for this value.
     */
    public String getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }

    public String getCard_state() {
        return card_state;
    }

    public void setCard_state(String card_state) {
        this.card_state = card_state;
    }

    public String getSurplus_num() {
        return surplus_num;
    }

    public void setSurplus_num(String surplus_num) {
        this.surplus_num = surplus_num;
    }

    public String getCard_sn() {
        return card_sn;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getIs_join() {

        return is_join;
    }

    public String getIs_have_group() {
        return is_have_group;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_tid() {
        return group_tid;
    }

    public void setIs_join(String is_join) {
        this.is_join = is_join;
    }

    public void setIs_have_group(String is_have_group) {
        this.is_have_group = is_have_group;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_tid(String group_tid) {
        this.group_tid = group_tid;
    }

    /**
     * Writes the fifteen card fields first and the four group fields last, matching the read order
     * of the Parcel constructor; writeString accepts null, so unset fields come back as null
     * rather than empty.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardname);
        dest.writeString(card_type);
        dest.writeString(description);
        dest.writeString(gid);
        dest.writeString(instruction);
        dest.writeString(use_range);
        dest.writeString(card_count);
        dest.writeString(card_use);
        dest.writeString(is_receive_big_r);
        dest.writeString(card_state);
        dest.writeString(surplus_num);
        dest.writeString(card_sn);
        dest.writeString(cardid);
        dest.writeString(expire_time);
        dest.writeString(is_vip);
        dest.writeString(is_join);
        dest.writeString(is_have_group);
        dest.writeString(group_id);
        dest.writeString(group_tid);

    }
}
