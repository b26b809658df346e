/*
 * Builds strings from pieces kept in other classes. buildToken joins values from fresh
 * ConfigStrings and DerivedStrings instances, and getHsecondKey puts four characters in front of
 * ConfigKeys' ids segment.
 */
package com.weldania.smsdk.gfirst;

public class TokenBuilder {
    private static final String STATIC_PREFIX = "dyhy" + '&';
    
    public String buildToken() {
        final com.weldania.smsdk.strings.ConfigStrings configStrings = new com.weldania.smsdk.strings.ConfigStrings();
        final com.weldania.smsdk.derived.DerivedStrings derivedStrings = new com.weldania.smsdk.derived.DerivedStrings();
        // Order matters: the number code comes first and the prefix second, and new instances are
        // made on every call.
        return configStrings.getNumberCode() + derivedStrings.getPrefix();
    }
    
    public static String getHsecondKey() {
        // ConfigKeys.getKeyIds returns "ids6", so the result is "$%^oids6".
        return "$%^o" + com.weldania.smsdk.hsecond.ConfigKeys.getKeyIds();
    }
    
    public static String getStaticPrefix() {
        return STATIC_PREFIX;
    }
}
