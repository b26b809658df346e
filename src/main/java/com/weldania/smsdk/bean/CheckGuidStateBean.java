package com.weldania.smsdk.bean;

/**补单列表 解析bean
 */
public class CheckGuidStateBean {
    /**
     * Public fields with no accessors. Every value, flags included, is kept as a String.
     */
    public String guid;
    public String msgtype;
    public String msg;
    public String title;
    public String jwt_string;
    public String is_offline;//是否是版本未上线
    public String msgtype5_body_msg;//类型是5时 ， 时 body中的msg
}
