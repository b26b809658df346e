/*
 * Stand-in for the platform's HTTP server, used by the tests and by the start command.
 * This file reads request bodies for StandInServer.
 */
package com.weldania.smsdk.standin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the fields the SDK posts: the query string and an application/x-www-form-urlencoded
 * body (OkHttp FormBody). Multipart bodies (Facebook login, /Login_register/third_party_login)
 * are not read yet: parse() returns only the query fields for them, and a multipart reader can be
 * added as one more branch in parse().
 */
final class FormParser {

    private FormParser() {
    }

    /** Query fields first, then body fields, which win on a clash. */
    static Map<String, String> parse(String contentType, byte[] body, String rawQuery) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            parseUrlEncoded(rawQuery, fields);
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        } else if (type.startsWith("multipart/form-data")) {
            // Not read yet: a later job adds the multipart reader here.
        }
        return fields;
    }

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
