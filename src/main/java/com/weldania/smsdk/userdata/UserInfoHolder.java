package com.weldania.smsdk.userdata;

import com.weldania.smsdk.bean.UserBaseInfoBean;

public class UserInfoHolder {

    public static UserBaseInfoBean userInfo;

    /**
     * Never returns null. When nothing is cached, a new empty bean is created and kept.
     */
    public static UserBaseInfoBean getUserInfo() {

        if (userInfo == null) {
            return createUserInfo();
        }
        return userInfo;
    }

    /**
     * 创建新用户信息缓存
     */
    public static UserBaseInfoBean createUserInfo() {
        // Replaces any info cached before.
        userInfo = new UserBaseInfoBean();
        return userInfo;

    }

}
