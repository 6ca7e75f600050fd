package com.wellebex.gmubase.Interface;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分作用域的键值存储(应用/全局/组件),以及日志、日志分组、运行时数据的存取.
 * 实现类 com.wellebex.storage.LightStorageManager 由 HybridCore 反射加载.
 */
public abstract class ILightStorageManager {

    public abstract boolean update();

    public abstract List<String> getAllkeys4component(String scope);

    public abstract long getLength4component(String scope);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, Object value, boolean encrpted);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, Object value);

    public abstract boolean insertAll(Scope_type scope_type, String scope, Map<String, Object> keyvalues);

    public abstract boolean insertAll4app(Map<String, Object> keyvalues);

    public abstract boolean insertAll4global(Map<String, Object> keyvalues);

    public abstract boolean insertAll4component(String scope, Map<String, Object> keyvalues);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, String value);

    public abstract boolean insert4app(String key, String value);

    public abstract boolean insert4component(String scope, String key, String value);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, Number value);

    public abstract boolean insert4app(String key, Number value);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, JSONObject value);

    public abstract boolean insert4app(String key, JSONObject value);

    public abstract boolean insert(Scope_type scope_type, String scope, String key, Boolean value);

    public abstract boolean insert4app(String key, Boolean value);

    /** 存入 null 值 */
    public abstract boolean insert(Scope_type scope_type, String scope, String key);

    public abstract boolean insert4app(String key);

    /** 清除指定空间的数据 */
    public abstract boolean clearScopeData(Scope_type scope_type, String scope);

    /** 指定空间的 keys 及占用大小(KB) */
    public abstract JSONObject getScopeData(Scope_type scope_type, String scope);

    public abstract boolean delete4app(String key);

    public abstract boolean delete(Scope_type scope_type, String scope, String key);

    public abstract boolean delete4component(String scope, String key);

    public abstract boolean contains(Scope_type scope_type, String scope, String key);

    public abstract boolean contains4app(String key);

    public abstract Object syncQuery(Scope_type scope_type, String scope, String key);

    public abstract Object syncQuery4app(String key);

    public abstract Object syncQuery4component(String scope, String key);

    public abstract boolean saveLog(String groupId, String level, String message, String origin, String createTime);

    public abstract Object getLogsByGroupId(String groupId);

    public abstract int deleteLogsByGroupId(String groupId);

    public abstract int deleteAllLogs();

    /** @return 新分组的 id, 失败为空串 */
    public abstract String saveLogGroup(String url, String type, String createTime);

    public abstract Object getLogGroupById(String id);

    public abstract Object getAllLogGroup();

    public abstract int deleteLogGroup(String id);

    public abstract int deleteAllLogGroup();

    public abstract boolean saveRuntime(String group_id, int cpu, int pss, double fps, String create_time);

    public abstract Object getRuntimesByGroupId(String group_id);

    public abstract int deleteRuntimesByGroupId(String group_id);

    public abstract int deleteAllRuntimes();

    public abstract Object getLastRuntime();

    /**
     * 数据作用域: 应用级、组件全局、单个组件(按页面地址区分)
     */
    public enum Scope_type {
        App_lightgmu("App_lightgmu", 0),
        Component_global("Component_global", 1),
        Component("Component", 2);

        private String name;
        private int index;

        Scope_type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * 旧存储(SharedPreferences 等)向本存储的迁移
     */
    public interface DataMigrateInterface {

        void doMigrate();

        boolean hasMigrated();
    }
}
