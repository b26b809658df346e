/*
 * Exposes six public String fields directly; they match LampBean's fields except for msgtype.
 */
package com.weldania.smsdk.bean;

/**折扣币首页  使用的跑马灯 bean
 */
public class MarqueeBean {
	public String race_lamp_id;
	public String race_lamp_content;
	public String race_lamp_times;
	public String start_time;
	public String end_time;
	public String play_time;
}
