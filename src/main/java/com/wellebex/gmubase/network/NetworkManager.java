package com.wellebex.gmubase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 网络状态查询与变化监听
 */
public class NetworkManager {

    private static NetworkManager mInstance;

    private NetWorlStateCallBack mWatcher;
    private BroadcastReceiver mReceiver;
    private boolean mLastConnected;
    private String mLastType = "";

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    private NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * 当前是否已连上网络
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo(HybridCore.getInstance().getContext());
        return info != null && info.isConnected();
    }

    /**
     * 当前网络是否可用
     */
    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(HybridCore.getInstance().getContext());
        return info != null && info.isAvailable();
    }

    /**
     * 当前是否为wifi连接
     */
    public boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 设置网络状态监听，网络连上或断开时回调，参数为网络类型(wifi、wwan)
     */
    public synchronized void setNetWorkStatWatcher(NetWorlStateCallBack watcher) {
        mWatcher = watcher;
        Context context = HybridCore.getInstance().getContext();
        if (mReceiver != null || context == null) {
            return;
        }
        mLastConnected = isNetworkConnected();
        mLastType = getTypeName(getActiveNetworkInfo(context));
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged(context);
            }
        };
        context.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private synchronized void onNetworkChanged(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        boolean connected = info != null && info.isConnected();
        String type = connected ? getTypeName(info) : mLastType;
        // 只在连上与断开之间变化时通知
        if (connected == mLastConnected) {
            return;
        }
        mLastConnected = connected;
        mLastType = type;
        if (mWatcher != null) {
            if (connected) {
                mWatcher.onConnect(type);
            } else {
                mWatcher.onDisConnect(type);
            }
        }
    }

    private String getTypeName(NetworkInfo info) {
        if (info == null) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "wwan";
    }
}
