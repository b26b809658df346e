/*
 * Names a sub-account by guid, along with an is_last_logon flag.
 */
package com.weldania.smsdk.bean;

public class Smallaccount {
    public String smallaccount_name;
    public String guid;
    public String is_last_logon;
}
