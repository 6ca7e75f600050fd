package com.wellebex.update;

/**
 * 在线更新监听，由在线更新模块(OnlineUpdateManager)回调
 */
public interface IOnlineUpdateCallback {
}
