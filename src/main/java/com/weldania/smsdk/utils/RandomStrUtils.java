package com.weldania.smsdk.utils;

public class RandomStrUtils {
    private static String CHARS = "qwertyuiopasdfghjklzxcvbnm0123456789QWERTYUIOPASDFGHJKLZXCVBNM";

    public static String randomString(int length) {
        String msg = "";
        int len = CHARS.length();
        for (int i = 0; i < length; i++) {
            int rand = (int) (Math.random() * len);
            msg += CHARS.charAt(rand);
        }
        return msg;
    }
}
