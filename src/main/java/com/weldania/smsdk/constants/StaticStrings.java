/*
 * Supplies two fixed string literals, one from an instance getter and one static.
 */
package com.weldania.smsdk.constants;

public class StaticStrings {
    public String getFirstValue(){
        return "21g5d1fdf12";
    }

    public static String getDefaultValue(){
        return "roi";
    }
}
