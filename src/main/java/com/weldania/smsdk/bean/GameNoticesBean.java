package com.weldania.smsdk.bean;

/**游戏主页公告列表 item bean
 */
public class GameNoticesBean {
	/**
	 * All fields, jump_type included, are strings, so jump_type must be compared with "0" as text.
	 */
	public String id ;
	public String jump_type ;// 0 弹framgent   其余的想应类型做出对应的处理
	public String title ;// jump_type = 0的 item
	public String content ;//jump_type = 0的 item
    public String open_app;
    public String is_allow_day_no_tip;
    public String extends_data;
}
