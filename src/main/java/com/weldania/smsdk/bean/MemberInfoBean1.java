package com.weldania.smsdk.bean;

import com.weldania.smsdk.userdata.UserInfoHolder;

/**
 * The member info reply (login_register/get_member_info), parsed by Gson; its member data
 * replaces the cached login user's.
 */
public class MemberInfoBean1 {

    public String jwt_string;
    public UserDateBean member_data;

    /**
     * Copies the new jwt and member data into UserInfoHolder's user info.
     */
    public void transToLoginUserInfo() {
        UserBaseInfoBean userInfo = UserInfoHolder.getUserInfo();
        userInfo.jwt_string = jwt_string;
        if (member_data != null) {
            userInfo.member_data = member_data;
        }
    }
}
