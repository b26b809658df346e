/*
 * Returns a fixed salt prefix, and a signature from a new SignatureConfig on each call with a
 * constant suffix appended.
 */
package com.weldania.smsdk.strings;

import com.weldania.smsdk.gfirst.SignatureConfig;

/**
 * description: 签名密钥拼接
 */
public class SignKeys {

    public String getSaltPrefix() {
        return "$%DFGsf*";
    }

    public String getKeyWithSuffix() {
        return new SignatureConfig().getSignature() + "ft7897854";
    }
}
