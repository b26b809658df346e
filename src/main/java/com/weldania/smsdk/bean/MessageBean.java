package com.weldania.smsdk.bean;

/**
 * The message whose detail page is opened, parsed by Gson from the page's JSON extra.
 */
public class MessageBean {

    public String appkey;
    public String mid;
    public String content_message_id;
}
