/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if the algorithm is unavailable.
 */
package com.weldania.smsdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String str) {

        // 得到一个信息摘要器
        try {
            MessageDigest digest = MessageDigest.getInstance("md5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with another default.
            byte[] result = digest.digest(str.getBytes());

            StringBuffer buffer = new StringBuffer();
            // 把每一个byte 做一个与运算 0xff;
            for (byte b : result) {
                // 与运算
                int number = b & 0xff;
                String str1 = Integer.toHexString(number);
                // Pads single-digit bytes so each byte gives two characters. For example, 0x0a
                // gives "a" from toHexString and is written as "0a".
                if (str1.length() == 1) {
                    buffer.append("0");
                }
                buffer.append(str1);
            }
            // 标准的md5加密后的结果
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            System.out.println("md5加密异常");
            LogUtils.error(e.toString());

        }

        return "";
    }
}
