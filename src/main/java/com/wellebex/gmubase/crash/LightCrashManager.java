package com.wellebex.gmubase.crash;

import android.content.Context;
import android.util.Log;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * 崩溃收集：记录未捕获异常及应用信息到日志，再交给原有的处理器(不上传)
 */
public class LightCrashManager {
    private static final String TAG = "LightCrashManager";
    private static LightCrashManager mInstance;

    private CrashUserInfo mUserInfo;
    private String mAppKey;
    private boolean mHandlerInstalled = false;

    public static synchronized LightCrashManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightCrashManager();
        }
        return mInstance;
    }

    public void setUserInfo(CrashUserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * 启动崩溃收集
     */
    public synchronized void initServiceWithAppkey(Context context, String appKey, String appSecret) {
        mAppKey = appKey;
        if (mHandlerInstalled) {
            return;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                LogUtils.e(TAG, "crash in thread " + thread.getName() + " (appKey=" + mAppKey + ", " + mUserInfo + ")\n"
                        + Log.getStackTraceString(throwable));
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        mHandlerInstalled = true;
    }

    /**
     * 以新的appKey重新启动崩溃收集
     */
    public void resetServiceWithAppkey(Context context, String appKey, String appSecret) {
        initServiceWithAppkey(context, appKey, appSecret);
    }
}
