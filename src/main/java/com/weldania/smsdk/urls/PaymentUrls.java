package com.weldania.smsdk.urls;

public class PaymentUrls {
    private static final String BASE_ACTIVITY = "BaseActivity";
    private static final String TOKEN_PREFIX = "edc" + "df12";
    private static final String SALT = "wsf5" + "d1" + "fdf12";
    private static final String ROI = "roi";
    private static final String LKJJ = "lkjj";
    private static final String WSVR = "wsvr";
    private static final String YFTR = "yftr";
    /**
     * Both schemes end in //, so a host follows directly.
     */
    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";
    private static final String DOMAIN_SUFFIX = "." + "com";
    private static final String RECHARGE_API = "/recharge_api";
    private static final String PAYMENT_RECHARGE_API = "/payment_recharge_api";
    private static final String PAYMENT_CONSUMPTION_QUERY = "/payment_consumption_query";
    private static final String PAYMENT_UPGRADE_RECHARGE_QUERY = "/payment_upgrade_recharge_query";
    private static final String CONSUMPTION_QUERY = "/consumption_query";
    /**
     * Has the same value as EndpointConfig's GAME_CONSUMPTION_PATH, but the two are declared
     * separately, so changing one leaves the other as it is.
     */
    private static final String GAME_CONSUMPTION = "/game_consumption";
    
    public String getBaseActivityPath() {
        // Prepends :// to give "://BaseActivity", a form that follows a scheme name, unlike the
        // dot form in MqttConfig.
        return "://" + BASE_ACTIVITY;
    }
    
    public String getTokenPrefix() {
        return TOKEN_PREFIX;
    }
    
    public String getSaltSegment() {
        return SALT;
    }
    
    public String getRoiSegment() {
        return ROI;
    }
    
    public String getLkjjSegment() {
        return LKJJ;
    }
    
    public String getWsvrSegment() {
        return WSVR;
    }
    
    public String getYftrSegment() {
        return YFTR;
    }
    
    public String getHttpScheme() {
        return HTTP_PROTOCOL;
    }
    
    public String getHttpsScheme() {
        return HTTPS_PROTOCOL;
    }
    
    public String getDomainSuffix() {
        return DOMAIN_SUFFIX;
    }
    
    public String getRechargeApiPath() {
        return RECHARGE_API;
    }
    
    public String getPaymentRechargePath() {
        return PAYMENT_RECHARGE_API;
    }
    
    public String getPaymentConsumptionQueryPath() {
        return PAYMENT_CONSUMPTION_QUERY;
    }
    
    public String getPaymentUpgradeRechargeQueryPath() {
        return PAYMENT_UPGRADE_RECHARGE_QUERY;
    }
    
    public String getConsumptionQueryPath() {
        return CONSUMPTION_QUERY;
    }
    
    public String getGameConsumptionPath() {
        return GAME_CONSUMPTION;
    }
}
