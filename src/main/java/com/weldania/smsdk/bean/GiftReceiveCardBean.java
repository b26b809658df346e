/*
 * Carries a received card's serial number, state, id, name, vip value and expiry as Strings, and
 * travels between Android components as a Parcelable. writeToParcel and the Parcel constructor use
 * the same six-field order, sn first and expire_time last, which differs from the declaration
 * order; CREATOR links the framework to that constructor.
 */
package com.weldania.smsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftReceiveCardBean implements Parcelable {

    /**
     * is_vip : 2
     * card_state : 1
     * cardid : 7
     * cardname : 永久-万人不同-王爷打造专属区服
     *
     */

    private String cardname;
    private String is_vip;
    private String card_state;
    /**
     * Exposed under the names getCard_sn and setCard_sn, not under its own field name.
     */
    private String sn;
    private String expire_time;

    public String getCardname() {
        return cardname;
    }

    public void setCardname(String cardname) {
        this.cardname = cardname;
    }

    private String cardid;

    /**
     * Read order must mirror writeToParcel exactly, since parcel values carry no names; moving one
     * line on either side misplaces values between fields.
     */
    protected GiftReceiveCardBean(Parcel in) {
        sn = in.readString();
        card_state = in.readString();
        cardid = in.readString();
        cardname  = in.readString();
        is_vip = in.readString();
        expire_time = in.readString();;
    }

    public static final Creator<GiftReceiveCardBean> CREATOR = new Creator<GiftReceiveCardBean>() {
        @Override
        public GiftReceiveCardBean createFromParcel(Parcel in) {
            return new GiftReceiveCardBean(in);
        }

        @Override
        public GiftReceiveCardBean[] newArray(int size) {
            return new GiftReceiveCardBean[size];
        }
    };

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

    public String getCard_sn() {
        return sn;
    }

    public void setCard_sn(String card_sn) {
        this.sn = card_sn;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null, and the constructor reads them back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(card_state);
        dest.writeString(cardid);
        dest.writeString(cardname);
        dest.writeString(is_vip);
        dest.writeString(expire_time);
    }
}
