/*
 * Stand-in for Apache Weex's org.apache.weex.WXSDKEngine (the Weex engine is served by no registry):
 * starts the engine and keeps the modules and components the app registers; WXSDKInstance builds pages from them.
 */
package org.apache.weex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.common.WXModule;
import org.apache.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    /** Sent (local broadcast) when the engine was reloaded: open pages load themselves again. */
    public static final String JS_FRAMEWORK_RELOAD = "js_framework_reload";

    static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();

    private static IActivityNavBarSetter sActivityNavBarSetter;

    public static void initialize(Application application) {
        WXEnvironment.sApplication = application;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    /** A page names the component by type; the class needs the (WXSDKInstance, WXVContainer, BasicComponentData) constructor. */
    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
        return true;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter activityNavBarSetter) {
        sActivityNavBarSetter = activityNavBarSetter;
    }

    /** Restarts the engine (in remote debug mode or not) and tells the open pages to load again. */
    public static void reload(final Context context, boolean remoteDebug) {
        WXEnvironment.sRemoteDebugMode = remoteDebug;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(JS_FRAMEWORK_RELOAD));
            }
        });
    }
}
