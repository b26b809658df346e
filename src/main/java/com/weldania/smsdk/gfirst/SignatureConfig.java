/*
 * Holds two fixed strings. SIGNATURE is built at class initialization from a literal followed by
 * TokenBuilder's static prefix, so loading this class also initializes TokenBuilder.
 */
package com.weldania.smsdk.gfirst;

public class SignatureConfig {
    private static final String SIGNATURE = "*Ddg" + TokenBuilder.getStaticPrefix();
    private static final String SIGNATURE_SEED = "&^DF" + "76876";
    
    public String getSignatureSeed() {
        return SIGNATURE_SEED;
    }
    
    public String getSignature() {
        return SIGNATURE;
    }
}
