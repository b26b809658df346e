/*
 * Wraps a YunXinBaseInfoBean under group_info beside its own is_have_group flag.
 */
package com.weldania.smsdk.bean.im;

public class YunXinBean {
    public YunXinBaseInfoBean group_info;
    public String is_have_group;
}
