package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 通过 url scheme 拉起应用时的回调
 */
public interface ISchemeCallBack {
    /**
     * @param result     拉起应用的 scheme url
     * @param jsonObject 拉起时携带的参数
     */
    void onResult(String result, JSONObject jsonObject);
}
