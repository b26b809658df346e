/*
 * Holds an account returned at registration or login: identity, token, balance, error fields, a
 * game notice, and its list of sub-accounts. Accessors read and write the public fields directly,
 * with no checks or copies.
 */
package com.weldania.smsdk.bean;

import java.util.List;

public class RegisterBean {

    public String tgid;
    public String virtual_money;
    public String is_phone;
    public String phone;
    /**
     * An int here, while UserDateBean keeps has_pay_pwd as a String.
     */
    public int has_pay_pwd;
    /**
     * An int holding the error number, kept beside errormsg.
     */
    public int errorno;
    public String nickname;
    public String errormsg;
    public String regtype;
    public String logintoken;
    public String avatar;
    public String username;
    public String lastlogintime;
    public String mid;
    /**
     * Typed as the inner Notice class, which has no fields, whereas UserBaseInfoBean stores its
     * game_notice_info as a List<GameNoticesBean>.
     */
    public Notice game_notice_info;
    /**
     * The element type is the inner RegisterBean.Smallaccount declared below. Inside this file
     * that name shadows the top-level com.weldania.smsdk.bean.Smallaccount.
     */
    public List<Smallaccount> smallaccount;

    public String getTgid() {
        return tgid;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public String getVirtual_money() {
        return virtual_money;
    }

    public void setVirtual_money(String virtual_money) {
        this.virtual_money = virtual_money;
    }

    public String getIs_phone() {
        return is_phone;
    }

    public void setIs_phone(String is_phone) {
        this.is_phone = is_phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHas_pay_pwd() {
        return has_pay_pwd;
    }

    public void setHas_pay_pwd(int has_pay_pwd) {
        this.has_pay_pwd = has_pay_pwd;
    }

    public int getErrorno() {
        return errorno;
    }

    public void setErrorno(int errorno) {
        this.errorno = errorno;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean.
     */
    public List<Smallaccount> getSmallaccount() {
        return smallaccount;
    }

    public void setSmallaccount(List<Smallaccount> smallaccount) {
        this.smallaccount = smallaccount;
    }

    public String getRegtype() {
        return regtype;
    }

    public void setRegtype(String regtype) {
        this.regtype = regtype;
    }

    public String getLogintoken() {
        return logintoken;
    }

    public void setLogintoken(String logintoken) {
        this.logintoken = logintoken;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Notice getGame_notice_info() {
        return game_notice_info;
    }

    public void setGame_notice_info(Notice game_notice_info) {
        this.game_notice_info = game_notice_info;
    }


    /**
     * Not static, so every instance is tied to an enclosing RegisterBean. Outside this class it
     * can only be created as outer.new Smallaccount(). Compared with the top-level Smallaccount,
     * it adds tokenkey and addtime and has no is_last_logon.
     */
    public class Smallaccount {

        public String guid;
        public String tokenkey;
        public String smallaccount_name;
        public String addtime;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getTokenkey() {
            return tokenkey;
        }

        public void setTokenkey(String tokenkey) {
            this.tokenkey = tokenkey;
        }

        public String getSmallaccount_name() {
            return smallaccount_name;
        }

        public void setSmallaccount_name(String smallaccount_name) {
            this.smallaccount_name = smallaccount_name;
        }

        public String getAddtime() {
            return addtime;
        }

        public void setAddtime(String addtime) {
            this.addtime = addtime;
        }
    }

    /**
     * The game notice sent with the account (game_notice_info); nothing reads its fields.
     */
    public static class Notice {
    }
}
