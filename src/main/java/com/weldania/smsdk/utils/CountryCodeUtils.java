/*
 * Looks up entries of the "country_codes" string array, found by name through MResource, where
 * each entry holds comma-separated fields with the code first and the name second. Both find
 * methods return a field of the first entry that contains the given text anywhere, or null when
 * none does.
 */
package com.weldania.smsdk.utils;

import android.content.Context;

import com.weldania.smsdk.app.MResource;

import java.util.Arrays;
import java.util.List;

public class CountryCodeUtils {
    // 实例对象
    private static CountryCodeUtils instance = null;

    public static CountryCodeUtils getInstance() {
        if (instance == null) {
            instance = new CountryCodeUtils();
        }
        return instance;
    }

    // 获取国际区号
    public String findCountryCode(String value) {
        String countryCode = null;
        List<String> countryCodes = getCountryCodes();
        for (String str : countryCodes) {
            // The match is a substring test over the whole entry, so the value may hit either
            // field, and a short value such as "1" matches the first entry containing that digit
            // anywhere.
            if (str.contains(value)) {
                String[] infos = str.split(",");
                if (infos != null) {
                    countryCode = infos[0];
                }
                break;
            }
        }

        return countryCode;
    }

    public List<String> getCountryCodes() {
        List<String> countryCodes = null;
        Context context = SdkContextUtils.getAppContext();
        String[] countryCodeArray = context.getResources().getStringArray(MResource.getIdByName(context, "array", "country_codes"));

        if (countryCodeArray != null) {
            countryCodes = Arrays.asList(countryCodeArray);
        }

        return countryCodes;
    }


    public String findCountryName(String value) {
        String countryName = null;
        List<String> countryCodes = getCountryCodes();
        for (String str : countryCodes) {
            if (str.contains(value)) {
                String[] infos = str.split(",");
                if (infos != null) {
                    // An entry without a comma has no second field and throws
                    // ArrayIndexOutOfBoundsException here.
                    countryName = infos[1];
                }
                break;
            }
        }

        return countryName;
    }
}
