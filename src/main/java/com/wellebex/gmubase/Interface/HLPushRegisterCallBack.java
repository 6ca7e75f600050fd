package com.wellebex.gmubase.Interface;

/**
 * 推送注册的回调
 */
public interface HLPushRegisterCallBack {
    /**
     * @param registrationID 推送注册id
     */
    void onResult(String registrationID);
}
