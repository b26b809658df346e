/*
 * Instance methods that each return a fixed literal: a number code, a separator, a key, a host
 * name and a platform tag, with nothing computed or cached.
 */
package com.weldania.smsdk.strings;

/**
 * description: 配置字符串
 */
public class ConfigStrings {

    public String getNumberCode() {
        return "545";
    }

    public String getSeparator() {
        return "dD#$";
    }

    public String getSecretKey() {
        return "roisddddrftyuiop";
    }

    public String getMqttHost() {
        return "mqtt.aliyuncs";
    }

    public String getPlatformTag() {
        return "AndroidP!";
    }

}
