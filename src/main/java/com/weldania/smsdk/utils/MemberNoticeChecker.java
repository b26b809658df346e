/*
 * Decides whether to show the package, coupon and user-news notices for the logged-in user. Each
 * check compares the matching time field in the user info with the last-seen value stored in
 * shared preferences under a prefix plus the member id. All three checks return false when there
 * is no user info, when the username or virtual money is empty, or when the field equals "1".
 * Otherwise they return true when nothing is stored ("-1") or when the stored value differs. The
 * preferences are only read here.
 */
package com.weldania.smsdk.utils;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.weldania.smsdk.bean.UserBaseInfoBean;
import com.weldania.smsdk.userdata.UserInfoHolder;

public class MemberNoticeChecker {

    private static MemberNoticeChecker instance;

    public static MemberNoticeChecker getInstance(){
        if (instance == null){
            instance = new MemberNoticeChecker();
        }
        return instance;
    }


    public boolean shouldShowPackageNotice(){
        UserBaseInfoBean userBaseInfoBean = UserInfoHolder.getUserInfo();
        if (userBaseInfoBean != null) {
            SharedPreferences sp = SdkContextUtils.getSharedPrefs();
            // package_time is only logged at this point; the comparison below reads it again.
            String newpackageImage = userBaseInfoBean.package_time;
            LogUtils.d("package_new_image:" + newpackageImage);
            if (hasCompleteUserInfo()) {
                String packageTime = UserInfoHolder.getUserInfo().package_time;
                if ("1".equals(packageTime)) {
                    return false;
                }

                String time = sp.getString(UrlAndConstanUtils.sGM() + UserInfoHolder.userInfo.member_data.mid, "-1");
                // For example, a package_time of "1650" with a stored "1600" gives true, and a
                // stored "1650" gives false. A null package_time also gives true.
                return !time.equals(packageTime) || "-1".equals(time);

            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean shouldShowCouponNotice(){
        if (UserInfoHolder.getUserInfo() != null) {
            SharedPreferences sp = SdkContextUtils.getSharedPrefs();
            if (hasCompleteUserInfo()) {
                String couponTime = UserInfoHolder.getUserInfo().coupon_type_time;
                if ("1".equals(couponTime)) {
                    return false;
                }
                // Same rule as the package check, applied to coupon_type_time under the sVM
                // prefix.
                String time = sp.getString(UrlAndConstanUtils.sVM() + UserInfoHolder.userInfo.member_data.mid, "-1");
                return "-1".equals(time) || !time.equals(couponTime);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean shouldShowUserNewsNotice(){
        if (UserInfoHolder.getUserInfo() != null) {
            SharedPreferences sp = SdkContextUtils.getSharedPrefs();
            if (hasCompleteUserInfo()) {
                String userNewsTime = UserInfoHolder.getUserInfo().user_news_time;
                if ("1".equals(userNewsTime)) {
                    return false;
                }
                // Same rule again, applied to user_news_time under the sNM prefix.
                String time = sp.getString(UrlAndConstanUtils.sNM() + UserInfoHolder.userInfo.member_data.mid, "-1");
                return "-1".equals(time) || !time.equals(userNewsTime);

            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * 检查是否有完整的用户信息
     *
     * @return true: 有完整的信息
     */
    private boolean hasCompleteUserInfo() {
        UserBaseInfoBean userInfo = UserInfoHolder.getUserInfo();
        if (userInfo != null) {
            String name = userInfo.member_data.username;
            String money = userInfo.member_data.virtual_money;
            if (StrUtilsSDK.isExitEmptyParameter(name, money)) {
                // Each check that reaches this point with incomplete info also shows this toast,
                // so the user may see it more than once.
                Toast.makeText(SdkContextUtils.getAppContext(), "登录成功后，方可出现悬浮窗体哦", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        }
        return false;
    }


}
