package com.weldania.smsdk.bean;

import android.content.ContentValues;

/**
 * One row of the "userlogininfo" account table as stored: Base64 name and password, and gids,
 * the "|"-terminated list of game ids the account was used in.
 */
public class UserEncryptBean {

    private String name;
    private String password;
    private String gids;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getGids() {
        return gids;
    }

    public void setGids(String gids) {
        this.gids = gids;
    }

    /**
     * The row's columns (name, password, gids) for a database insert or update.
     */
    public ContentValues getContentValuse() {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("password", password);
        cv.put("gids", gids);
        return cv;
    }
}
