package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 调试状态：应用是否可调试，以及调试开关
 */
public class DebugTool {

    /**
     * 调试时每次启动都更新沙盒资源的开关
     */
    public static final String KEY_DEBUG_UPDATE_SANDBOX = "debug_update_light_sandbox_resource";
    /**
     * 调试时开启JSAPI权限校验的开关
     */
    public static final String KEY_DEBUG_JSAPI_PERMISSION = "debug_global_jsapi_permission_switch";

    /**
     * 应用是否为可调试包(debuggable)
     */
    public static boolean isDebug() {
        Context context = HybridCore.getInstance().getContext();
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugUpdateLightSandboxResource() {
        return SharedPreferencesManager.getBooleanPreferenceSaveValue(KEY_DEBUG_UPDATE_SANDBOX);
    }

    public static boolean isDebugGlobalJSAPIPermissionSwitch() {
        return SharedPreferencesManager.getBooleanPreferenceSaveValue(KEY_DEBUG_JSAPI_PERMISSION);
    }
}
