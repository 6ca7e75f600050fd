package com.wellebex.jsnative;

import android.app.Application;

import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.module.HeadModule;

import org.apache.weex.WXSDKEngine;

/**
 * 初始化Weex引擎并注册扩展的模块和组件
 */
public class JsNativeManager {

    private static JsNativeManager mInstance;
    private boolean mInited = false;

    public static synchronized JsNativeManager getInstance() {
        if (mInstance == null) {
            mInstance = new JsNativeManager();
        }
        return mInstance;
    }

    public synchronized void init(Application application) {
        if (mInited) {
            return;
        }
        WXSDKEngine.initialize(application);
        WXSDKEngine.registerModule("head", HeadModule.class);
        WXSDKEngine.registerComponent("multipicker", MultiPickerComponent.class);
        mInited = true;
    }
}
