package com.wellebex.update;

import org.json.JSONObject;

/**
 * 版本检测回调
 */
public interface ICheckUpdateCallBack {

    /**
     * @param checkResultJson version、desc、url、isFocus、notifyDay
     */
    void checkSuccess(JSONObject checkResultJson);

    void checkFail(String code, String msg);
}
