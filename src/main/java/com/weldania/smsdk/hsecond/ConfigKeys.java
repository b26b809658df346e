/*
 * Keeps three short key pieces behind static getters. buildKey joins the first value of a new
 * StaticStrings with the primary value of a new ConfigStrings. That ConfigStrings comes from the
 * config package, not the strings package that TokenBuilder uses.
 */
package com.weldania.smsdk.hsecond;

public class ConfigKeys {
    private static final String KEY = "#@";
    private static final String IDS = "ids6";
    private static final String SUFFIX = "3s4d";
    
    public String buildKey() {
        final com.weldania.smsdk.constants.StaticStrings staticStrings = new com.weldania.smsdk.constants.StaticStrings();
        final com.weldania.smsdk.config.ConfigStrings configStrings = new com.weldania.smsdk.config.ConfigStrings();
        return staticStrings.getFirstValue() + configStrings.getPrimaryValue();
    }
    
    /**
     * Read by TokenBuilder.getHsecondKey, which puts its own prefix in front of it.
     */
    public static String getKeyIds() {
        return IDS;
    }
    
    public static String getKeySuffix() {
        return SUFFIX;
    }
    
    public static String getKeySeparator() {
        return KEY;
    }
}
