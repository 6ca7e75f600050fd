package com.wellebex.update;

/**
 * 原生版本升级流程回调
 */
public interface ILiveUpdateCallback {

    /**
     * 升级流程结束
     *
     * @param resultCode LiveUpdateManager.OK / UPDATE_FAILED / DONT_UPDATE
     */
    void onLiveUpdateResult(int resultCode);

    /**
     * 自定义升级弹窗
     *
     * @return true表示已自行处理，不再显示默认弹窗
     */
    boolean customLiveUpdateDialog(UpdateInfo updateInfo);
}
