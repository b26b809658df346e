/*
 * Returns two constants: a fixed prefix, and the Keys fixed key joined with a fixed suffix.
 */
package com.weldania.smsdk.derived;

/**
 * description: 派生字符串
 */
public class DerivedStrings {

    private static final String PREFIX = "d1fg5ds";

    public String getPrefix() {
        return PREFIX;
    }

    public String getFullKey() {
        return Keys.getFixedKey() + "$%#$";
    }
}
