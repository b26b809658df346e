/*
 * Holds host pieces, two coupon paths, a TCP segment and literal segments. Each instance getter
 * returns its constant unchanged, except getBaseActivitySuffix, which puts a dot in front.
 */
package com.weldania.smsdk.mqtt;

public class MqttConfig {
    private static final String TOKEN_PREFIX = "edc" + "df12";
    private static final String COUPON_PATH = "/coupon";
    private static final String LKJJ = "lkjj";
    /**
     * Has the same value as PAYMENT_CONSUMPTION_COUPON, so both path getters return equal strings.
     */
    private static final String PAYMENT_CONSUMPTION_COUPON_ALT = "/payment_consumption_coupon";
    private static final String PAYMENT_CONSUMPTION_COUPON = "/payment_consumption_coupon";
    private static final String SECRET = "JN" + "OISJDF" + "njkndiosn5151";
    private static final String MQTT_HOST = "mqtt" + '.' + "aliyuncs";
    private static final String ROI = "roisddddrftyuiop";
    private static final String TCP = "tcp" + "sd";
    /**
     * Ends with a dot, so a caller appends the next host part after it. RechargeUrls declares the
     * same value separately.
     */
    private static final String MQTT_BROKER_HOST = ("mqf-gaz8v67ie4") + '.';
    private static final String BASE_ACTIVITY = "BaseActivity";
    private static final String YUIO = "yuio";
    
    public String getCouponPath() {
        return COUPON_PATH;
    }
    
    public String getTokenPrefix() {
        return TOKEN_PREFIX;
    }
    
    public String getLkjjSegment() {
        return LKJJ;
    }
    
    public String getPaymentConsumptionCouponAltPath() {
        return PAYMENT_CONSUMPTION_COUPON_ALT;
    }
    
    public String getPaymentConsumptionCouponPath() {
        return PAYMENT_CONSUMPTION_COUPON;
    }
    
    public String getSecretSegment() {
        return SECRET;
    }
    
    public String getMqttHost() {
        return MQTT_HOST;
    }
    
    public String getRoiSegment() {
        return ROI;
    }
    
    public String getMqttBrokerHost() {
        return MQTT_BROKER_HOST;
    }
    
    public String getBaseActivitySuffix() {
        // Gives ".BaseActivity", whereas PaymentUrls.getBaseActivityPath gives "://BaseActivity".
        return "." + BASE_ACTIVITY;
    }
    
    public String getYuioSegment() {
        return YUIO;
    }
    
    public String getTcpSegment() {
        return TCP;
    }
}
