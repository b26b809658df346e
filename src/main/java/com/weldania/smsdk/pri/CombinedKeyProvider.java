package com.weldania.smsdk.pri;

import com.weldania.smsdk.keys.KeyParts;

public class CombinedKeyProvider {


    public CombinedKeyProvider() {
    }

    public String getCombinedKey() {
        KeyParts p = new KeyParts();
        KeyFragment f = new KeyFragment();
        // The prefix comes first, then the fragment; reversing them gives a different key.
        return p.getPrefix() + f.getFragment();
    }

    public static String getKeySuffix() {
        return "sdfsS";
    }
}
