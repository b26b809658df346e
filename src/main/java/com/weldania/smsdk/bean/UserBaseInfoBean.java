/*
 * Holds a user's state after login: token, real-name and underage prompts, sub-accounts, notices,
 * member data, and float-menu markers such as package and coupon times. mqttForNew later updates
 * only the float-menu markers from a FloatBean and leaves the other fields as they are.
 */
package com.weldania.smsdk.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 用户基础信息
 */
public class UserBaseInfoBean {

    public int errorno;
    public String jwt_string;
    public String show_errormsg;
    public String tokenkey;
    public String real_message_tip;
    public String gid;
    public String result_real_url_v5;
    public String show_underage_tip;
    public String is_show_underage_tip;
    public String show_limit_time_tip;
    public String is_show_limit_time_tip;
    public String is_need_real;//实名认证弹窗
    /**
     * The top-level Smallaccount from this package, not RegisterBean's inner class of the same
     * name.
     */
    public Smallaccount smallaccount;
    public List<Smallaccount> smallaccount_list;
    public String is_need_bind_phone;
    public String is_need_chk_code;
    /**
     * The only field with a starting value; it is "0" unless it is overwritten.
     */
    public String is_need_set_pwd = "0";

    public String package_time;
    public String ishas_big_r_package;
    public String use_coupon_num;
    public String coupon_type_time;
    public String user_news_time;
    public String package_new_image;
    public String user_news_new_image;
    public String coupon_type_new_image;
    public String is_user_im;
    public int tips_type;
    public String tips_title;
    public String suspension_type;

    public List<GameNoticesBean> game_notice_info;//游戏公告
    public UserDateBean member_data;//用户绑定详情
    /**
     * Typed as Object, so it keeps whatever value it is given.
     */
    public Object im_data;

    /**
     * 将 FloatBean 对象中非空非0值映射到 UserBaseInfoBean
     *
     * @param floatBean 用户需要转换的FloatBean对象
     */
    public void mqttForNew(FloatBean floatBean) {
        // A zero int or an empty string from FloatBean counts as no update. For example,
        // package_time 0 keeps the old value, and 1700 becomes "1700". A field therefore cannot be
        // cleared through this method. A null floatBean throws NullPointerException.
        if (floatBean.getPackage_time() != 0) {
            package_time = String.valueOf(floatBean.getPackage_time());
        }
        if (floatBean.getIshas_big_r_package() != 0) {
            ishas_big_r_package = String.valueOf(floatBean.getIshas_big_r_package());
        }
        if (!TextUtils.isEmpty(floatBean.getPackage_new_image())) {
            package_new_image = floatBean.getPackage_new_image();
        }
        if (!TextUtils.isEmpty(floatBean.getCoupon_type_new_image())) {
            coupon_type_new_image = floatBean.getCoupon_type_new_image();
        }
        if (!TextUtils.isEmpty(floatBean.getCoupon_type_time())) {
            coupon_type_time = floatBean.getCoupon_type_time();
        }
        if (!TextUtils.isEmpty(floatBean.getUser_news_time())) {
            user_news_time = floatBean.getUser_news_time();
        }
        if (!TextUtils.isEmpty(floatBean.getUser_news_new_image())) {
            user_news_new_image = floatBean.getUser_news_new_image();
        }
    }
}
