package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步调用(LightJSBridge.callSync)的返回结果，格式与异步回调一致
 */
public class HSJSSyncResult {

    public JSONObject generateSuccessInfo(JSONObject result) {
        JSONObject jsResult = new JSONObject();
        try {
            jsResult.put("info", successInfo());
            if (result != null && !result.toString().equals("{}")) {
                jsResult.put("data", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsResult;
    }

    public JSONObject generateSuccessInfo(JSONArray result) {
        JSONObject jsResult = new JSONObject();
        try {
            jsResult.put("info", successInfo());
            if (result != null) {
                jsResult.put("data", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsResult;
    }

    public String generateSuccessInfoString(JSONObject result) {
        return generateSuccessInfo(result).toString();
    }

    /**
     * 失败信息，error_message按errorNo取JSErrors中的说明，errorInfo放入error_extinfo
     */
    public JSONObject generateFailInfo(JSONObject result, String errorNo, String errorInfo) {
        JSONObject jsResult = new JSONObject();
        try {
            JSONObject info = new JSONObject();
            info.put("error_code", errorNo);
            info.put("error_no", errorNo);
            info.put("error_message", JSErrors.ERROR_MAP.get(errorNo));
            info.put("error_info", JSErrors.ERROR_MAP.get(errorNo));
            info.put("error_extinfo", errorInfo);
            jsResult.put("info", info);
            if (result != null) {
                jsResult.put("data", result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsResult;
    }

    public String generateFailInfoString(JSONObject result, String errorNo, String errorInfo) {
        return generateFailInfo(result, errorNo, errorInfo).toString();
    }

    private JSONObject successInfo() throws JSONException {
        JSONObject info = new JSONObject();
        info.put("error_code", "0");
        info.put("error_message", "success");
        return info;
    }
}
