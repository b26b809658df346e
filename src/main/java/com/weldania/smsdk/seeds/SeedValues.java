/*
 * Returns two fixed strings, one per getter; nothing is computed or cached.
 */
package com.weldania.smsdk.seeds;

/**
 * 种子值工具类
 * 提供加密种子和掩码值
 */
public class SeedValues {
    
    /**
     * 获取加密种子
     */
    public String getSeed() {
        return "531a";
    }
    
    /**
     * 获取掩码值
     */
    public String getMask() {
        return "=_-+DFGS%$%#$#";
    }
    
}
