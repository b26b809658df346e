/*
 * A sub-account record that adds gid, appkey and mid.
 */
package com.weldania.smsdk.bean;

public class Smallaccount2 {

    public String gid;
    public String appkey;
    public String smallaccount_name;
    public String mid;
    public String guid;
}
