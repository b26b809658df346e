/*
 * Supplies fixed string segments through getters and has no other logic. The ROI and OKN getters
 * are static and are reached through the class, while the rest need an instance.
 */
package com.weldania.smsdk.developer;

public class DeveloperConfig {
    private static final String TOKEN_PREFIX = "edc" + "df12";
    private static final String ROI = "roi";
    /**
     * A String followed by a char concatenates to "developer.", so the prefix already carries its
     * trailing dot.
     */
    private static final String DEVELOPER_PREFIX = "developer" + '.';
    private static final String MSSHUO = "msshuo";
    private static final String OKN = "ok" + "n";
    private static final String YFTR = "yftr";
    private static final String SALT = "wsf5" + "d1" + "fdf12";
    private static final String RESZ = "resz";
    /**
     * The symbol run is followed by the chars 'L' and ':', and getSymbolSegment returns the joined
     * string whole.
     */
    private static final String SYMBOL = "#$%%^$&#$%#<>??" + 'L' + ':';
    
    public String getTokenPrefix() {
        return TOKEN_PREFIX;
    }
    
    public static String getRoiSegment() {
        return ROI;
    }
    
    public String getDeveloperPrefix() {
        return DEVELOPER_PREFIX;
    }
    
    public String getMsshuoSegment() {
        return MSSHUO;
    }
    
    public static String getOknSegment() {
        return OKN;
    }
    
    public String getYftrSegment() {
        return YFTR;
    }
    
    public String getSaltSegment() {
        return SALT;
    }
    
    public String getRestSegment() {
        return RESZ;
    }
    
    public String getSymbolSegment() {
        return SYMBOL;
    }
}
