/*
 * Returns fixed pieces for recharge requests, each from its own instance getter with nothing
 * combined. They include the token prefix and salt also found in other classes, a broker host
 * fragment ending in a dot, a TCP segment and the /recharge_consumption path.
 */
package com.weldania.smsdk.recharge;

public class RechargeUrls {
    private static final String LKJJ = "lkjj";
    private static final String TOKEN_PREFIX = "edc" + "df12";
    private static final String SALT = "wsf5" + "d1" + "fdf12";
    /**
     * A String, a char and a String concatenate to "x7sy_m".
     */
    private static final String X7SY_M = "x7sy" + '_' + "m";
    private static final String ROI = "roi";
    private static final String MQTT_BROKER_HOST = ("mqf-gaz8v67ie4") + '.';
    private static final String RESZ = "resz";
    /**
     * Holds "tcpsd", the same value as MqttConfig's TCP, declared separately.
     */
    private static final String TCP = "tcp" + "sd";
    private static final String YFTR = "yftr";
    private static final String RECHARGE_CONSUMPTION = "/recharge_consumption";
    
    public String getTokenPrefix() {
        return TOKEN_PREFIX;
    }
    
    public String getSaltSegment() {
        return SALT;
    }
    
    public String getLkjjSegment() {
        return LKJJ;
    }
    
    public String getX7syMSegment() {
        return X7SY_M;
    }
    
    public String getRoiSegment() {
        return ROI;
    }
    
    public String getMqttBrokerHost() {
        return MQTT_BROKER_HOST;
    }
    
    public String getRestSegment() {
        return RESZ;
    }
    
    public String getTcpSegment() {
        return TCP;
    }
    
    public String getYftrSegment() {
        return YFTR;
    }
    
    public String getRechargeConsumptionPath() {
        return RECHARGE_CONSUMPTION;
    }
}
