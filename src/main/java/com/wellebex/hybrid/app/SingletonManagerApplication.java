package com.wellebex.hybrid.app;

import android.app.Application;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的Application：持有框架单例(HybridCore、GmuManager)的引用，避免其被回收；
 * 将沙盒设为应用的files目录，并初始化框架
 */
public class SingletonManagerApplication extends Application {

    private final List<Object> mSingletons = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        String filesPath = getFilesDir().getAbsolutePath() + "/";
        AppConfig.QII_LOCAL_FILE_PATH = filesPath;
        AppConfig.resetPathUrl(filesPath);
        // 按HybridCore的说明在Application中初始化框架
        HybridCore.initHybridFramework(this);
    }

    public void addSingleton(Object singleton) {
        if (!mSingletons.contains(singleton)) {
            mSingletons.add(singleton);
        }
    }
}
