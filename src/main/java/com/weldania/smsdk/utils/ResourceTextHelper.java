/*
 * Resolves a string resource by its name through MResource; a null context gives an empty string.
 */
package com.weldania.smsdk.utils;

import android.content.Context;

import com.weldania.smsdk.app.MResource;

public class ResourceTextHelper {

    protected String getStringByName(Context context, String key) {
        if (context != null) {
            return context.getString(MResource.getIdByName(context,"string", key));
        }
        return "";
    }
}
