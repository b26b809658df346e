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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the fields the SDK posts: the query string, an application/x-www-form-urlencoded body
 * (OkHttp FormBody), and the text fields of a multipart/form-data body (Facebook login,
 * /Login_register/third_party_login); file parts are skipped.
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
            parseMultipart(contentType, body, fields);
        }
        return fields;
    }

    static boolean isMultipart(String contentType) {
        return contentType != null && contentType.toLowerCase().startsWith("multipart/form-data");
    }

    /** Text parts (no filename) of a multipart body, each value read as UTF-8. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, String> into) {
        int at = contentType.toLowerCase().indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        // ISO-8859-1 keeps one char per byte, so the parts can be cut as text and re-read as UTF-8.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            Matcher name = NAME.matcher(headers);
            if (!name.find() || headers.toLowerCase().contains("filename=")) {
                continue;
            }
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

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
