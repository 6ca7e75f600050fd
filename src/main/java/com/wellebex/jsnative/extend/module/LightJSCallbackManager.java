package com.wellebex.jsnative.extend.module;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.WXSDKInstance;
import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * jsnative页面的常驻回调：PushJSAPI(addEventListener)、SystemJSAPI(addSchemeListener)按名称加载本类，
 * 当前页为jsnative页面时由此取回调，推送和scheme事件作为同名全局事件(fireGlobalEventCallback)发给页面。
 */
public class LightJSCallbackManager {

    private static LightJSCallbackManager mInstance;

    public static synchronized LightJSCallbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightJSCallbackManager();
        }
        return mInstance;
    }

    /**
     * 页面pageId的回调，结果作为全局事件name发给页面；不是jsnative页面时为null
     */
    public IPluginCallback getJSCallback(String pageId, final String name) {
        Object page = HybridCore.getInstance().getPageManager().getPage(pageId);
        if (!(page instanceof CommonJsNativeFragment)) {
            return null;
        }
        final CommonJsNativeFragment jsNativePage = (CommonJsNativeFragment) page;
        return new IPluginCallback() {

            // 页面重新加载时会换新的WXSDKInstance，每次发送时再取
            private WXSDKInstance getWXSDKInstance() {
                try {
                    Field field = CommonJsNativeFragment.class.getDeclaredField("mInstance");
                    field.setAccessible(true);
                    return (WXSDKInstance) field.get(jsNativePage);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            public void sendSuccessInfoJavascript(JSONObject result) {
                sendSuccessInfoJavascript(result, false);
            }

            @Override
            public void sendSuccessInfoJavascript(JSONObject result, boolean isKeepCallback) {
                WXSDKInstance instance = getWXSDKInstance();
                if (instance != null) {
                    instance.fireGlobalEventCallback(name, result == null ? null : JSON.parseObject(result.toString()));
                }
            }

            // 以下结果PushJSAPI、SystemJSAPI不会发给页面
            @Override
            public void sendSuccessInfoJavascript(JSONArray result) {
            }

            @Override
            public void sendSuccessInfoJavascript(JSONArray result, boolean isKeepCallback) {
            }

            @Override
            public void sendFailInfoJavascript(JSONObject result, String errorNo, String errorInfo) {
            }

            @Override
            public void sendFailInfoJavascript(JSONObject result, String errorNo, String errorInfo, boolean isKeepCallback) {
            }

            @Override
            public void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo, String extInfo) {
            }

            @Override
            public void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo, String extInfo, boolean isKeepCallback) {
            }

            @Override
            public void sendFailInfoJavascript(String errorNo, String errorInfo) {
            }

            @Override
            public void sendFailInfoJavascript(String errorNo, String errorInfo, boolean isKeepCallback) {
            }

            @Override
            public String getBundleUrl() {
                WXSDKInstance instance = getWXSDKInstance();
                return instance == null ? null : instance.getBundleUrl();
            }
        };
    }
}
