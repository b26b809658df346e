/*
 * Holds one record of seven String fields: an ad id and image, jump type and id, probability,
 * open_app and extends_data. They are read and written only through getters and setters.
 */
package com.weldania.smsdk.bean;

public class LoginOutAdBean {
    private String quit_ad_id;
    private String quit_ad_img;
    private String jump_type;
    private String jump_id;
    /**
     * Kept as text, so any use as a number needs parsing, and the caller has to handle a null or
     * non-numeric value.
     */
    private String probability;
    private String open_app;
    private String extends_data;

    public String getQuit_ad_id() {
        return quit_ad_id;
    }

    public void setQuit_ad_id(String quit_ad_id) {
        this.quit_ad_id = quit_ad_id;
    }

    public String getQuit_ad_img() {
        return quit_ad_img;
    }

    public void setQuit_ad_img(String quit_ad_img) {
        this.quit_ad_img = quit_ad_img;
    }

    public String getJump_type() {
        return jump_type;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_id() {
        return jump_id;
    }

    public void setJump_id(String jump_id) {
        this.jump_id = jump_id;
    }

    public String getProbability() {
        return probability;
    }

    public void setProbability(String probability) {
        this.probability = probability;
    }

    public String getOpen_app() {
        return open_app;
    }

    public void setOpen_app(String open_app) {
        this.open_app = open_app;
    }

    public String getExtends_data() {
        return extends_data;
    }

    public void setExtends_data(String extends_data) {
        this.extends_data = extends_data;
    }
}
