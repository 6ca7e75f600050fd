package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 主进程与小程序进程共用的键值存储，保存在SharedPreferences文件中，
 * 每次读写重新打开文件以取得其他进程写入的值
 */
public class MultiProcessDataHelper {

    private static final String PREF_NAME = "light_multi_process_data";

    private static MultiProcessDataHelper mInstance;

    public static synchronized MultiProcessDataHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MultiProcessDataHelper();
        }
        return mInstance;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences getPreferences() {
        return HybridCore.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * @return key对应的值，不存在时返回空串
     */
    public synchronized String get(String key) {
        return getPreferences().getString(key, "");
    }

    public synchronized void set(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public synchronized void delete(String key) {
        getPreferences().edit().remove(key).commit();
    }
}
