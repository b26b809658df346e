package com.weldania.smsdk.utils;

import com.weldania.smsdk.app.PlatformManager;

import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Empty-string checks and request signing. Every signer puts "sign" into the map it is given and
 * returns that map: md5 over the parameters sorted by key ("k=v" joined by "&") followed by the
 * app key given to init.
 */
public class StrUtilsSDK {

    /** True when any of the values is null or empty. */
    public static boolean isExitEmptyParameter(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean IsKong(String... values) {
        return isExitEmptyParameter(values);
    }

    /** True when none of the values is null or empty. */
    public static boolean allIsNotKong(String... values) {
        return !isExitEmptyParameter(values);
    }

    public static boolean isExitNoNullStr(String... values) {
        return !isExitEmptyParameter(values);
    }

    /** Empties each collection or map given. */
    public static void clear(Object... objects) {
        if (objects == null) {
            return;
        }
        for (Object object : objects) {
            if (object instanceof Collection) {
                ((Collection<?>) object).clear();
            } else if (object instanceof Map) {
                ((Map<?, ?>) object).clear();
            }
        }
    }

    /** Releases what the objects hold; the callers drop their own references after it. */
    public static void setNull(Object... objects) {
        clear(objects);
    }

    private static String sortedParams(Map<String, String> params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (Exception e) {
                    LogUtils.e(LogUtils.getStackTrace(e));
                }
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(value);
        }
        return builder.toString();
    }

    private static Map<String, String> sign(Map<String, String> params) {
        String appKey = PlatformManager.getInstance().getAppKey();
        params.put("sign", Md5Utils.md5(sortedParams(params, false) + (appKey == null ? "" : appKey)));
        return params;
    }

    public static Map<String, String> getYHParamSortSign(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> getYHParamSortSign2(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> getOldParamSortSign(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> getYHUserCentreSign(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> getYHMARKET2(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> officicalPayGetParamSortSign(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> officicalPayGetParamSortSignUser(Map<String, String> params) {
        return sign(params);
    }

    public static Map<String, String> userCenterGetParamSortSign(Map<String, String> params) {
        return sign(params);
    }

    /** The signed parameters as a URL query string, "?k=v&...&sign=...". */
    public static String officicalPayGetParamSortString(Map<String, String> params) {
        sign(params);
        return "?" + sortedParams(params, true) + "&sign=" + params.get("sign");
    }
}
