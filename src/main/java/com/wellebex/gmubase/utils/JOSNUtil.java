package com.wellebex.gmubase.utils;

import org.json.JSONObject;

/**
 * JSON取值工具，null与缺失的键一样处理
 */
public class JOSNUtil {

    public static String optString(JSONObject json, String key) {
        return optString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String defValue) {
        String value = toString(json, key);
        return value == null ? defValue : value;
    }

    /**
     * 取key对应值的字符串，缺失或为null时返回null
     */
    public static String toString(JSONObject json, String key) {
        if (json == null) {
            return null;
        }
        Object value = json.opt(key);
        if (value == null || JSONObject.NULL.equals(value)) {
            return null;
        }
        return value.toString();
    }
}
