package com.wellebex.gmubase.Interface;

/**
 * 推送通道开关及状态查询的回调
 */
public interface HLPushChannelStatusCallBack {
    /**
     * @param status 通道状态："on" 开启，"off" 关闭
     */
    void onSuccess(String status);

    void onFailed(String errorCode, String errorDesc);
}
