/*
 * Serializable holder for the values passed along when opening the NetEase Yunxin chat screen:
 * group and team ids, Yunxin account token and id, the current user, package name and display
 * flags.
 */
package com.weldania.smsdk.bean.im;

import java.io.Serializable;

/**
 * description: 跳转网易云信用到的参数封装
 */

public class JumpYunXinBean implements Serializable{

    /**
     * Typed as Object so any payload fits, but the whole bean only serializes if this value is
     * itself Serializable.
     */
    public Object im_data;
    public boolean isInternet;
    public String unReadAmount;

    public String group_id;//群聊ID
    public String group_tid;//网易云信群ID
    public String together_id;//圈子id
    public String is_join;//是否加入群聊
    public String appKey;//网易云信appKey
    public String mid;//当前登录的user_m_id
    public String yunxin_accid;
    public String yunxin_token;
    public String teamId;
    public String guid;//gid
    public String teamIsMute;
    public String packageName;
    public String username;
    public String customerServiceUrl;
    public boolean isDefaultInit;
}
