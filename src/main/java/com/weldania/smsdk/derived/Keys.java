/*
 * Static holder of a fixed key, and of a marker constant that getPrefixedHash joins with
 * ConfigKeys.getKeySeparator() on each call.
 */
package com.weldania.smsdk.derived;

import com.weldania.smsdk.hsecond.ConfigKeys;

/**
 * description: 密钥
 */
public class Keys {
    private static final String FIXED_KEY = "DFGDS";
    private static final String SECURITY_MARKER = "$@";

    /**
     * 获取固定密钥
     *
     * @return 表示固定密钥的字符串。
     */
    public static String getFixedKey() {
        return FIXED_KEY;
    }

    public static String getPrefixedHash() {
        return SECURITY_MARKER + ConfigKeys.getKeySeparator();
    }

}
