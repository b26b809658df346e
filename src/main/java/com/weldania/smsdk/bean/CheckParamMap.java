package com.weldania.smsdk.bean;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Request parameter map that only takes parameters with a value, and remembers the request url.
 */
public class CheckParamMap extends HashMap<String, String> {

    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Puts the pair only when value is not empty.
     */
    public void putHaveValue(String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            put(key, value);
        }
    }
}
