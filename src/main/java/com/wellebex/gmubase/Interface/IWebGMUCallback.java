package com.wellebex.gmubase.Interface;

/**
 * web gmu 的外部回调，由业务通过 GmuManager 注册(名称 "web")，接管返回键
 */
public interface IWebGMUCallback {
    void onBack();
}
