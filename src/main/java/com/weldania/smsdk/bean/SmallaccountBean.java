/*
 * Describes one sub-account, with sell and recovery flags and error messages. It can travel inside
 * an Android Parcel. The field order in writeToParcel must match the Parcel constructor exactly,
 * because values are read back by position.
 */
package com.weldania.smsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SmallaccountBean implements Parcelable {

    public String guid ;
    public String smallaccount_name ;
    public String is_sell ;
    public String game_area ;
    public String is_allow_recovery ;
    public String is_allow_sell ;
    public String recovery_errormsg ;
    public String sell_errormsg ;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.guid);
        dest.writeString(this.smallaccount_name);
        dest.writeString(this.is_sell);
        dest.writeString(this.game_area);
        dest.writeString(this.is_allow_recovery);
        dest.writeString(this.is_allow_sell);
        dest.writeString(this.recovery_errormsg);
        dest.writeString(this.sell_errormsg);
    }

    public SmallaccountBean() {
    }

    protected SmallaccountBean(Parcel in) {
        this.guid = in.readString();
        this.smallaccount_name = in.readString();
        this.is_sell = in.readString();
        this.game_area = in.readString();
        this.is_allow_recovery = in.readString();
        this.is_allow_sell = in.readString();
        this.recovery_errormsg = in.readString();
        this.sell_errormsg = in.readString();
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling, and newArray returns an
     * array of nulls.
     */
    public static final Creator<SmallaccountBean> CREATOR = new Creator<SmallaccountBean>() {
        @Override
        public SmallaccountBean createFromParcel(Parcel source) {
            return new SmallaccountBean(source);
        }

        @Override
        public SmallaccountBean[] newArray(int size) {
            return new SmallaccountBean[size];
        }
    };
}
