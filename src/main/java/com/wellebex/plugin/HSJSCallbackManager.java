package com.wellebex.plugin;

import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存页面的常驻JS回调(push.addEventListener、system.addSchemeListener)，供之后的事件按页面id取用
 */
public class HSJSCallbackManager {

    private static HSJSCallbackManager mInstance;

    // 页面id -> (方法名 -> 回调)
    private final Map<String, Map<String, IPluginCallback>> mCallbacks = new HashMap<String, Map<String, IPluginCallback>>();

    public static synchronized HSJSCallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new HSJSCallbackManager();
        }
        return mInstance;
    }

    /**
     * 为页面的方法建立回调并保存，替换之前保存的回调
     */
    public IPluginCallback getJSCallback(String pageId, String method, String callbackId, WebView webView) {
        // 构造时会等待主线程，不能在锁内创建
        IPluginCallback callback = new WellebexJSBridgeCallback(callbackId, webView);
        synchronized (mCallbacks) {
            Map<String, IPluginCallback> pageCallbacks = mCallbacks.get(pageId);
            if (pageCallbacks == null) {
                pageCallbacks = new HashMap<String, IPluginCallback>();
                mCallbacks.put(pageId, pageCallbacks);
            }
            pageCallbacks.put(method, callback);
        }
        return callback;
    }

    /**
     * 取页面为该方法保存的回调，没有时为null
     */
    public IPluginCallback getJSCallback(String pageId, String method) {
        synchronized (mCallbacks) {
            Map<String, IPluginCallback> pageCallbacks = mCallbacks.get(pageId);
            return pageCallbacks == null ? null : pageCallbacks.get(method);
        }
    }

    /**
     * 页面关闭时移除它保存的回调
     */
    public void removeJSCallbacks(String pageId) {
        synchronized (mCallbacks) {
            mCallbacks.remove(pageId);
        }
    }
}
