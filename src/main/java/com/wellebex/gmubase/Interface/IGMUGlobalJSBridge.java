package com.wellebex.gmubase.Interface;

import android.content.Context;

import org.json.JSONObject;

/**
 * 全局JSBridge接口，由jscoregmu模块实现
 */
public interface IGMUGlobalJSBridge {
    /**
     * 初始化JS运行环境
     */
    void init(Context context, JSONObject config);

    /**
     * 注册供JS调用的对象
     */
    void register(String name, Object object);
}
