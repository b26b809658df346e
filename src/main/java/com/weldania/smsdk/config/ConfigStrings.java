/*
 * Returns three fixed string literals through instance getters, the same on every call.
 */
package com.weldania.smsdk.config;

public class ConfigStrings {
    public String getPrimaryValue(){
        return "fg1df";
    }
    public String getSecondaryValue(){
        return "AndroidU@";
    }
    public String getTertiaryValue(){
        return "%HHO";
    }

}
