/*
 * Registry linking native plugin types to manager classes that are reached only by reflection,
 * plus two per-module tables. Each manager class must offer a static getInstance(), a
 * setModule(String, Context, int, int, int, int, ViewGroup) returning a module id, and a
 * getModule(String) returning an INativePlugin. registerPlugin stores a module id's params and
 * hook in mList. getPluginObject later uses the params' "type" to find the manager and the hook to
 * fetch the plugin. setParams and getParams keep a separate table from module id to JSON, and
 * reflection errors are logged and turn into null results.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.Interface.INativePlugin;
import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class NativePluginManager {
    private static String tag = "NativePluginManager";
    /**
     * Maps each module id to a holder with the plugin's params and hook; filled only by
     * registerPlugin.
     */
    private HashMap<String, NativePluginHolder> mList = new HashMap<>();
    private HashMap<String, JSONObject> mJSAPIParamList = new HashMap<>();
    private HashMap<String, String> mTypeManagerTable = new HashMap<>(); //存储type和manager类名的映射关系

    public static NativePluginManager getInstance() {
        if (mInstance == null) {
            mInstance = new NativePluginManager();
        }
        return mInstance;
    }

    private NativePluginManager() {
        // Two types are preset here; registerType can add more types or replace these class names.
        mTypeManagerTable.put("livepusher", "com.wellebex.livepushergmu.LivePusherManager");
        mTypeManagerTable.put("liveplayer", "com.wellebex.liveplayergmu.LivePlayerManager");
    }

    public void registerType(String type, String manager) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(manager)) {
            mTypeManagerTable.put(type, manager);
        }
    }

    public String getManagerByType(String type) {
        String result = null;
        if (TextUtils.isEmpty(type)) return null;
        result = mTypeManagerTable.get(type);
        return result;
    }

    /*
     * Create Native Plugin
     * @param context
     * @param type   插件类型
     * @param x
     * @param y
     * @param width
     * @param height
     * @param webview
     * @return INativePlugin
     */
    public INativePlugin createNativePlugin(Context context,
                                            String type,
                                            int x,
                                            int y,
                                            int width,
                                            int height,
                                            ViewGroup webview) {

        INativePlugin plugin = null;
        try {
            // An unregistered type returns null before any reflection.
            String manager = getManagerByType(type);
            if (manager == null)
                return null;
            Class cls = Class.forName(manager);
            Method managerSingAcquire = cls.getMethod("getInstance", new Class[]{});
            Object pluginManager = managerSingAcquire.invoke(null, new Object[]{});
            // Passes null as the first argument to setModule and uses the id it returns to fetch
            // the plugin. A missing class or method, or a wrongly typed return, raises an
            // exception that is logged, leaving plugin null.
            Method setModual = cls.getMethod("setModule", new Class[]{String.class, Context.class,
                    int.class, int.class, int.class, int.class, ViewGroup.class});
            String moduleId = (String) setModual.invoke(pluginManager, new Object[]{null, context, x, y, width, height, webview});
            Method moduleGetter = cls.getMethod("getModule", new Class[]{String.class});
            plugin = (INativePlugin) moduleGetter.invoke(pluginManager, new Object[]{moduleId});

        } catch (Exception e) {
            LogUtils.e(tag, e.getMessage());
        }
        return plugin;
    }

    public INativePlugin getPluginObject(String moduleId) {
        // Needs both a holder with params and a non-empty hook. The manager is chosen from
        // params["type"], so a module registered without a known type yields null.
        if (mList == null || TextUtils.isEmpty(moduleId)) return null;
        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null || holder.params == null) return null;
        INativePlugin result = null;
        String manager = getManagerByType(holder.params.optString("type"));
        if (TextUtils.isEmpty(manager)) return null;

        try {
            Class cls = Class.forName(manager);
            Method managerSingAcquire = cls.getMethod("getInstance", new Class[]{});
            Object pluginManager = managerSingAcquire.invoke(null, new Object[]{});
            Method moduleGetter = cls.getMethod("getModule", new Class[]{String.class});
            if (!TextUtils.isEmpty(holder.hook))
                result = (INativePlugin) moduleGetter.invoke(pluginManager, new Object[]{holder.hook});
        } catch (Exception e) {
            LogUtils.e(tag, e.getMessage());
        }
        return result;
    }

    public JSONObject getPluginParams(String moduleId) {
        if (mList == null || TextUtils.isEmpty(moduleId)) return null;
        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null) return null;
        return holder.params;
    }

    public String getHook(String moduleId) {
        if (mList == null || TextUtils.isEmpty(moduleId)) return null;
        NativePluginHolder holder = mList.get(moduleId);
        if (holder == null) return null;
        return holder.hook;
    }

    public String getModuleId(String hook) {
        if (mList == null || TextUtils.isEmpty(hook)) return null;

        // Linear scan over all modules. If several share the hook, the first one reached in
        // HashMap iteration order is returned.
        Set<Map.Entry<String, NativePluginHolder>> sets = mList.entrySet();
        Iterator<Map.Entry<String, NativePluginHolder>> iterator = sets.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, NativePluginHolder> entry = iterator.next();
            NativePluginHolder holder = entry.getValue();
            if (holder == null) continue;
            if (!TextUtils.isEmpty(holder.hook) && hook.equals(holder.hook))
                return entry.getKey();
        }
        return null;
    }

    public void registerPlugin(String moduleId, String hook, JSONObject params) {
        if (mList == null || TextUtils.isEmpty(moduleId)) return;
        NativePluginHolder holder = mList.get(moduleId);
        // Updating an existing id overwrites both params and hook, including with null.
        if (holder == null) {
            holder = new NativePluginHolder();
        }
        holder.params = params;
        holder.hook = hook;
        mList.put(moduleId, holder);
    }

    public JSONObject getParams(String moduleId) {
        if (mJSAPIParamList == null || TextUtils.isEmpty(moduleId)) return null;
        JSONObject params = mJSAPIParamList.get(moduleId);
        return params;
    }

    public void setParams(String moduleId, JSONObject params) {
        if (mJSAPIParamList == null || TextUtils.isEmpty(moduleId)) return;
        mJSAPIParamList.put(moduleId, params);
    }

    /**
     * Ids are "<type>_<count+1>", taken from the size of the chosen table, so two registered
     * modules give "liveplayer_3". The tables only grow until clear(), after which numbering
     * restarts at 1.
     */
    public String genPluginId(String type, boolean module) {
        String result = null;
        if (module) {
            if (mList == null || mList.size() == 0)
                result = type + '_' + '1';
            else
                result = type + '_' + (mList.size() + 1);
        } else {
            if (mJSAPIParamList == null || mJSAPIParamList.size() == 0)
                result = type + '_' + '1';
            else
                result = type + '_' + (mJSAPIParamList.size() + 1);
        }
        return result;
    }

    /**
     * Empties both module tables; the type-to-manager table is kept.
     */
    public void clear() {
        if (mList != null)
            mList.clear();
        if (mJSAPIParamList != null)
            mJSAPIParamList.clear();
    }

    private class NativePluginHolder {
        public JSONObject params = null;
        public String hook = null;
    }

    private static NativePluginManager mInstance = null;
}
