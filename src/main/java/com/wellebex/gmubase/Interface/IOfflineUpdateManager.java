package com.wellebex.gmubase.Interface;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.wellebex.gmubase.bean.OfflineResultData;

/**
 * Contract for offline package handling. requestOfflineData is meant to be called from the
 * Activity or Fragment constructor, with jumpCode naming that page in the business offline data.
 * Results arrive through Callback.
 */
public interface IOfflineUpdateManager {

    /**
     * 请求离线数据，用于业务层在Activity构造方法中
     *
     * @param activity
     * @param jumpCode 当前Activity在业务定义离线界面数据中对应id
     * @param callback 请求离线数据回调
     */
    public void requestOfflineData(Activity activity, String jumpCode, Callback callback);


    /**
     * 请求离线数据，用于业务层在Fragment构造方法中
     *
     * @param fragment
     * @param jumpCode 当前Fragment在业务定义离线界面数据中对应id
     * @param callback 请求离线数据回调
     */
    public void requestOfflineData(Fragment fragment, String jumpCode, Callback callback);

    /**
     * 离线数据请求回调
     */
    public interface Callback {

        /**
         * 离线数据请求结果回调
         *
         * @param resultData
         */
        public void result(OfflineResultData resultData);
    }

    /**
     * 判断是否开启了离线化预下载
     */
    boolean isSyncPack(String triggerWhen);

    /**
     * 触发全量更新
     *
     * @param context
     */
    public void fullPackUpdate(Context context);

    /**
     * 触发配置包更新
     *
     * @param context
     */
    public void configPackUpdate(Activity context);

    /**
     * 检查配置文件更新
     */
    boolean checkLocalConfigUpdate();

    /**
     * 完成app首次启动，并且手机网络链接状态可用时候调用，检查zip包，并尝试解压，解压完成后删除zip包。
     */
    public void checkAndUnzipAllTempFile();

    /**
     * 主动下载离线包
     */
    public void downloadPackWithSpecifiedUrl(String jumpCode, String guidCode, String url, Callback callback);
}
