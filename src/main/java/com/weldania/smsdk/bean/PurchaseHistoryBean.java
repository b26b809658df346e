/*
 * Holds one entry of a purchase history, with eight String fields, and can travel inside an
 * Android Parcel, for example in an Intent or Bundle. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel keeps no field names, only a sequence
 * of values.
 */
package com.weldania.smsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PurchaseHistoryBean implements Parcelable {

	private String is_recharge;
	private String price;
	private String pay_way;
	private String createtime;
	private String format_time;
	private String info;
	private String recharge_string;
	private String price_string;

	public String getIs_recharge() {
		return is_recharge;
	}

	public void setIs_recharge(String is_recharge) {
		this.is_recharge = is_recharge;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPay_way() {
		return pay_way;
	}

	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFormat_time() {
		return format_time;
	}

	public void setFormat_time(String format_time) {
		this.format_time = format_time;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getRecharge_string() {
		return recharge_string;
	}

	public void setRecharge_string(String recharge_string) {
		this.recharge_string = recharge_string;
	}

	public String getPrice_string() {
		return price_string;
	}

	public void setPrice_string(String price_string) {
		this.price_string = price_string;
	}

	/**
	 * Returning 0 tells Android that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.is_recharge);
		dest.writeString(this.price);
		dest.writeString(this.pay_way);
		dest.writeString(this.createtime);
		dest.writeString(this.format_time);
		dest.writeString(this.info);
		dest.writeString(this.recharge_string);
		dest.writeString(this.price_string);
	}

	public PurchaseHistoryBean() {
	}

	/**
	 * Reads the values in exactly the order writeToParcel wrote them.
	 */
	protected PurchaseHistoryBean(Parcel in) {
		this.is_recharge = in.readString();
		this.price = in.readString();
		this.pay_way = in.readString();
		this.createtime = in.readString();
		this.format_time = in.readString();
		this.info = in.readString();
		this.recharge_string = in.readString();
		this.price_string = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel, so it must
	 * stay public static final and keep this name.
	 */
	public static final Creator<PurchaseHistoryBean> CREATOR = new Creator<PurchaseHistoryBean>() {
		@Override
		public PurchaseHistoryBean createFromParcel(Parcel source) {
			return new PurchaseHistoryBean(source);
		}

		@Override
		public PurchaseHistoryBean[] newArray(int size) {
			return new PurchaseHistoryBean[size];
		}
	};
}
