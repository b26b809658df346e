package com.weldania.smsdk.pri;

/**
 * Supplies the second part of the key built by CombinedKeyProvider.
 */
class KeyFragment {
    public String getFragment() {
        return "jfghdsts";

    }
}
