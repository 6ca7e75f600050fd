package com.wellebex.gmubase.Interface;

import android.os.Bundle;

/**
 * 收到推送的回调
 */
public interface HLPushReceiveCallBack {
    /**
     * 用户点击通知
     * @param type   推送类型
     * @param bundle 推送内容
     */
    void onAction(String type, Bundle bundle);

    /**
     * 收到推送消息
     * @param type   推送类型
     * @param bundle 推送内容
     */
    void onResult(String type, Bundle bundle);
}
