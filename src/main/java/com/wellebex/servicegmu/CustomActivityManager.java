package com.wellebex.servicegmu;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级小页面(CustomUpdateDialogActivity)的栈管理
 */
public class CustomActivityManager {
    private static CustomActivityManager mInstance;
    private final List<WeakReference<Activity>> mActivityList = new ArrayList<>();

    private CustomActivityManager() {
    }

    public static synchronized CustomActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new CustomActivityManager();
        }
        return mInstance;
    }

    public synchronized void pushActivity(Activity activity) {
        mActivityList.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有升级小页面
     */
    public synchronized void removeActivity() {
        for (WeakReference<Activity> reference : mActivityList) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityList.clear();
    }
}
