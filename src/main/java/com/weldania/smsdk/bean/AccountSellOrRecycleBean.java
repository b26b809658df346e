package com.weldania.smsdk.bean;

/**
 * Data sent as JSON (Gson) to the market app to sell ("23") or recycle ("24") a small account.
 */
public class AccountSellOrRecycleBean {

    private String gid;
    private String guid;
    private String mid;
    private String jump_type;

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }
}
