/*
 * Supplies two key fragments: a fixed prefix, and a fixed symbol run placed before the result of
 * SignKeys' getKeyWithSuffix.
 */
package com.weldania.smsdk.keys;

import com.weldania.smsdk.strings.SignKeys;

/**
 * 密钥部件工具类
 * 提供密钥拼接组件
 */
public class KeyParts {
    
    /**
     * 获取密钥前缀部分
     */
    public String getPrefix() {
        return "yut";
    }
    
    /**
     * 获取密钥后缀部分
     */
    public String getWrappedKey() {
        return "%^&" + new SignKeys().getKeyWithSuffix();
    }
    
}
