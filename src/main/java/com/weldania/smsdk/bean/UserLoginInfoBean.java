package com.weldania.smsdk.bean;

/**
 * A saved login account in plain text (user name and password), decoded from the account
 * database by UserLoginManager and shown in the login account lists.
 */
public class UserLoginInfoBean {

    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
