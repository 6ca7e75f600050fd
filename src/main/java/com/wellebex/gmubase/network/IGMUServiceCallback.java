package com.wellebex.gmubase.network;

import org.json.JSONObject;

/**
 * 服务请求结果回调
 */
public interface IGMUServiceCallback {

    void onResult(JSONObject result);
}
