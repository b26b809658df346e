/*
 * Exposes package names, a host, a path, a .cn suffix and short literal segments through instance
 * getters that each return one constant unchanged. ACTIVITY_PACKAGE sits under this SDK's own
 * com.weldania.smsdk package. COM_SMWL_PREFIX is a bare prefix that callers complete.
 */
package com.weldania.smsdk.endpoints;

public class EndpointConfig {
    private static final String ACTIVITY_PACKAGE = "com.weldania.smsdk.activity";
    private static final String QTT = "qtt";
    private static final String YFTRXX = "yftr" + "xx";
    private static final String MNQTT = "mnqtt";
    private static final String ROIWW = "roi" + "ww";
    private static final String DEMO_PACKAGE = "com.demo.hszd.x7sy";
    private static final String YFTR = "yftr";
    /**
     * Because of the intern() call this is not a constant expression, so "mqw.ww" is computed when
     * the class initializes. intern returns the pooled instance, so the value is the same object
     * as any "mqw.ww" literal.
     */
    private static final String MQTT_WW_HOST = ("mq" + "w.ww").intern();
    private static final String ROI = "roi";
    private static final String SUFFIX_CN = ".cn";
    private static final String SY = "sy";
    private static final String SYMBOL = "@#@#$#$^$&%^&^*&%$%";
    /**
     * The left operand is a char and the right a String, so + concatenates rather than adding
     * numbers, giving "{}[]".
     */
    private static final String BRACES = '{' + "}[]";
    /**
     * Ends with a dot so a caller can append the next package part directly; adding name gives
     * com.smwl.name.
     */
    private static final String COM_SMWL_PREFIX = "com" + '.' + "smwl" + '.';
    /**
     * Has the same value as PaymentUrls' GAME_CONSUMPTION, but the two are declared separately, so
     * changing one leaves the other as it is.
     */
    private static final String GAME_CONSUMPTION_PATH = "/game_consumption";

    public String getYftrSegment() {
        return YFTR;
    }
    
    public String getRoiSegment() {
        return ROI;
    }
    
    public String getCnSuffix() {
        return SUFFIX_CN;
    }
    
    public String getSymbolSegment() {
        return SYMBOL;
    }
    
    public String getBracesSegment() {
        return BRACES;
    }
    
    public String getActivityPackage() {
        return ACTIVITY_PACKAGE;
    }
    
    public String getDemoPackage() {
        return DEMO_PACKAGE;
    }
    
    public String getComSmwlPrefix() {
        return COM_SMWL_PREFIX;
    }
    
    public String getRoiwwSegment() {
        return ROIWW;
    }
    
    public String getQttSegment() {
        return QTT;
    }
    
    public String getSySegment() {
        return SY;
    }
    
    public String getMnqttSegment() {
        return MNQTT;
    }
    
    public String getYftrxxSegment() {
        return YFTRXX;
    }
    
    public String getMqttWwHost() {
        return MQTT_WW_HOST;
    }
    
    public String getGameConsumptionPath() {
        return GAME_CONSUMPTION_PATH;
    }
}
