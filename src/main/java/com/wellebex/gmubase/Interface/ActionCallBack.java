package com.wellebex.gmubase.Interface;

/**
 * 操作结果回调
 */
public interface ActionCallBack {
    void onSuccess();

    void onFailed();
}
