package com.weldania.smsdk.coupon;

public class CouponUrls {
    /**
     * The same two-part value is declared separately in DeveloperConfig, MqttConfig, RechargeUrls
     * and PaymentUrls, so changing it here changes none of those.
     */
    private static final String TOKEN_PREFIX = "edc" + "df12";
    private static final String SALT = "wsf5" + "d1" + "fdf12";
    private static final String LKJJ = "lkjj";
    private static final String PAYLOAD = "x7xjoffi";
    private static final String YFTR = "yftr";
    private static final String RESZ = "resz";
    private static final String YUIO = "yuio";
    /**
     * Starts with the dot, so a caller can append it straight after a host name without adding
     * one.
     */
    private static final String DOMAIN_SUFFIX = "." + "com";
    private static final String PAY_COUPON_LIST = "/get_pay_coupon_list";
    private static final String TCP_PROTOCOL = "tcp://";
    private static final String HTTP_PROTOCOL = "http://";
    private static final String SDK_COUPON = "/get_sdk_coupon";
    private static final String CHOICE_PAY_COUPON = "/choice_pay_coupon";
    
    public String getPayCouponListPath() {
        return PAY_COUPON_LIST;
    }
    
    public String getTokenPrefix() {
        return TOKEN_PREFIX;
    }
    
    public String getSaltSegment() {
        return SALT;
    }
    
    public String getLkjjSegment() {
        return LKJJ;
    }
    
    public String getPayloadSegment() {
        return PAYLOAD;
    }
    
    public String getYuioSegment() {
        return YUIO;
    }
    
    public String getYftrSegment() {
        return YFTR;
    }
    
    public String getRestSegment() {
        return RESZ;
    }
    
    public String getTcpScheme() {
        return TCP_PROTOCOL;
    }
    
    public String getHttpScheme() {
        return HTTP_PROTOCOL;
    }
    
    public String getDomainSuffix() {
        return DOMAIN_SUFFIX;
    }
    
    public String getSdkCouponPath() {
        return SDK_COUPON;
    }
    
    public String getChoicePayCouponPath() {
        return CHOICE_PAY_COUPON;
    }
}
