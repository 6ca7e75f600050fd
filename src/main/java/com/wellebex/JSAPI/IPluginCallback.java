package com.wellebex.JSAPI;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSAPI向页面返回结果的回调，isKeepCallback为true时页面端回调保留，可再次收到结果
 */
public interface IPluginCallback {

    void sendSuccessInfoJavascript(JSONObject result);

    void sendSuccessInfoJavascript(JSONArray result);

    void sendSuccessInfoJavascript(JSONObject result, boolean isKeepCallback);

    void sendSuccessInfoJavascript(JSONArray result, boolean isKeepCallback);

    /**
     * 失败，错误信息按errorNo取JSErrors中的说明，errorInfo为补充信息
     */
    void sendFailInfoJavascript(JSONObject result, String errorNo, String errorInfo);

    void sendFailInfoJavascript(JSONObject result, String errorNo, String errorInfo, boolean isKeepCallback);

    void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo, String extInfo);

    void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo, String extInfo, boolean isKeepCallback);

    void sendFailInfoJavascript(String errorNo, String errorInfo);

    void sendFailInfoJavascript(String errorNo, String errorInfo, boolean isKeepCallback);

    /**
     * 发起调用的页面地址
     */
    String getBundleUrl();
}
