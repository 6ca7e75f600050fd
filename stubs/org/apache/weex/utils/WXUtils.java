/*
 * Stand-in for the Weex fork's org.apache.weex.utils.WXUtils (the Weex engine is served by no registry).
 */
package org.apache.weex.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class WXUtils {

    /** The JSON object in value, or null when value is not one. */
    public static JSONObject getJSONObject(String value) {
        try {
            return JSON.parseObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
