package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;

import org.json.JSONObject;

/**
 * 应用版本升级管理接口
 */
public interface ILiveUpdateManager {

    /**
     * 检测应用版本更新
     */
    void checkLiveUpdateVersion(Activity activity);

    /**
     * 设置原生升级流程的回调
     */
    void setLiveUpdateCallback(ILiveUpdateCallback callback);

    /**
     * 设置版本检测回调，设置后检测结果交给回调而不弹窗
     */
    void setCheckUpdateCallBack(ICheckUpdateCallBack checkUpdateCallBack);

    /**
     * 设置升级弹窗回调
     */
    void setShowUpdateDialogCallBack(IShowUpdateDialogCallBack showUpdateDialogCallBack);

    /**
     * 设置安装包下载进度回调
     */
    void setStartUpdateCallBack(IUpdateStartCallBack updateStartCallBack);

    /**
     * 显示升级弹窗
     *
     * @param data version、desc、url、isFocus
     */
    void showUpgradeDialog(JSONObject data);

    /**
     * 开始下载安装包
     */
    void upgradeStart(String uiResouceUrl);

    /**
     * 关闭升级小页面
     */
    void upgradeCancel();

    /**
     * 取消正在下载的安装包
     */
    void upgradeAbort();
}
