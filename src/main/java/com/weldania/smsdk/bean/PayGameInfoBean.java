package com.weldania.smsdk.bean;

import com.google.gson.JsonElement;

/**
 * The paid game the login was refused for (login errorno -2, errormsg holds this JSON), parsed by
 * Gson and passed by LoginPayDialog to the market app's game detail page.
 */
public class PayGameInfoBean {

    private String gid;
    private String package_name;
    private String gamesize;
    private String atlas_direction_type;
    private String publicity_video;
    /**
     * Kept as the server's JSON, which is passed on unchanged to the market app.
     */
    private JsonElement arder_tag;

    public String getGid() {
        return gid;
    }

    public String getPackage_name() {
        return package_name;
    }

    public String getGamesize() {
        return gamesize;
    }

    public String getAtlas_direction_type() {
        return atlas_direction_type;
    }

    public String getPublicity_video() {
        return publicity_video;
    }

    public JsonElement getArder_tag() {
        return arder_tag;
    }
}
