/*
 * Exposes seven public String fields for direct access, with no accessors or logic.
 */
package com.weldania.smsdk.bean;

/**webview 页面跑马灯使用的  bean
 */
public class LampBean {
	public String race_lamp_id;
	public String race_lamp_content;
	public String race_lamp_times;
	public String start_time;
	public String end_time;
	public String play_time;// date 格式
    public String msgtype;
}
