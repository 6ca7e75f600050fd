package com.wellebex.share.widget;

import org.json.JSONObject;

/**
 * 拉起外部小程序的结果回调
 */
public interface ILaunchCallback {
    void launchSuccess(JSONObject object);

    void launchFailed();
}
