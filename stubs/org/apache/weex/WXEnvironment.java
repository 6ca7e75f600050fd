/*
 * Stand-in for Apache Weex's org.apache.weex.WXEnvironment (the Weex engine is served by no registry):
 * the engine's global settings.
 */
package org.apache.weex;

import android.app.Application;

public class WXEnvironment {

    public static Application sApplication;

    public static boolean sRemoteDebugMode = false;

    public static String sRemoteDebugProxyUrl = "";

    public static boolean sDebugServerConnectable = false;

    // 折叠屏展开/折叠时整页重新加载（否则只重新布局）
    public static boolean SETTING_FORCE_FLOADING_REFRESCH = false;

    public static Application getApplication() {
        return sApplication;
    }
}
