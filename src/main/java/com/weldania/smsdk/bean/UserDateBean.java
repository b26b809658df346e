/*
 * Holds a member's profile and binding state as Strings. It has RegisterBean's fields plus
 * is_real_user and give_virtual_money.
 */
package com.weldania.smsdk.bean;

/**
 * 绑定状态
 */

public class UserDateBean {

    public String mid;
    public String username;
    public String nickname;
    public String phone;
    public String avatar;
    public String virtual_money;
    public String has_pay_pwd;
    public String is_phone;
    public String tgid;
    public String is_real_user;
    public String give_virtual_money;
    public String regtype;
    public String lastlogintime;

}
