/*
 * Wraps a BroadcastReceiver supplied by the caller so it can be registered with the app-local
 * LocalBroadcastManager for the "OFFLINE_PACK_UPDATE" action, and later unregistered. Call
 * registerReceiver before unregisterReceiver, because the manager field is only set there.
 */
package com.wellebex.webgmu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * @desc 本地广播, 监听离线包更新通知
 */
public class OfflineUpadteBroadcastManager {

    private Context mContext;
    private BroadcastReceiver mSyncOfflinePackReceiver;
    private LocalBroadcastManager syncOfflinePackBroadcastManager;

    /**
     * 构造方法
     * @param context 应用上下文
     * @param receiver 接受到广播的操作逻辑，由外部实现，传递进来
     */
    OfflineUpadteBroadcastManager(Context context, BroadcastReceiver receiver) {
        mContext = context;
        mSyncOfflinePackReceiver = receiver;
    }

    /**
     * 注册广播
     */
    public void registerReceiver() {
        syncOfflinePackBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intent = new IntentFilter();
        // Only intents sent through LocalBroadcastManager with exactly this action string reach
        // the receiver.
        intent.addAction("OFFLINE_PACK_UPDATE");
        syncOfflinePackBroadcastManager.registerReceiver(mSyncOfflinePackReceiver, intent);
    }

    /**
     * 销毁广播
     */
    public void unregisterReceiver() {
        if (mSyncOfflinePackReceiver != null && syncOfflinePackBroadcastManager != null) {
            syncOfflinePackBroadcastManager.unregisterReceiver(mSyncOfflinePackReceiver);
        }
        // Clearing the receiver means a second unregister call skips the guarded block.
        mSyncOfflinePackReceiver = null;
    }

}
