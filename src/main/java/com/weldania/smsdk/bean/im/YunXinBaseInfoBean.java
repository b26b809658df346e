/*
 * Plain field bag for a user's Yunxin group state: group ids, join and dissolution flags kept as
 * strings, and two booleans recording SDK initialisation.
 */
package com.weldania.smsdk.bean.im;

public class YunXinBaseInfoBean {
    public String yunxin_token;
    public String group_tid;
    public String together_id;
    public String is_join;
    public String is_have_group;
    public String group_id;
    public String is_group_dissolution;//是否解散
    public String yunxin_accid;
    public boolean isInitYunXin;//是否初始化过SDK了
    public boolean isSwitchExit;//是否切换账号重新init过了SDK
    public String teamNoticeContent;
    public String appStatus;
}
