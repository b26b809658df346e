package com.weldania.smsdk.utils;

import android.support.annotation.Nullable;

public class PriceFormatter {
    private static PriceFormatter instance;

    public static PriceFormatter getInstance() {
        if (instance == null) {
            instance = new PriceFormatter();
        }
        return instance;
    }

    public String formatPrice(String price, @Nullable String color) {
        String[] split = price.split("\\.");
        if (split != null) {
            String intpart = split[0];
            String decpart = split.length < 2 ? "00" : split[1];
            String formatHtml = "<font color='" + color + "'>"
                    + "<big>" + intpart + ".</big>"
                    + "<small>" + decpart + "</small>"
                    + "</font>";
            return formatHtml;
        }
        return null;
    }
}
