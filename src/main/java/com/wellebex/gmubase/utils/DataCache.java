package com.wellebex.gmubase.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局App变量的内存缓存，进程内有效
 */
public class DataCache {

    private static final Map<String, Object> sAppData = new HashMap<String, Object>();
    private static final Map<String, Map<String, Object>> sDataSets = new HashMap<String, Map<String, Object>>();

    public static synchronized Object readAppDataForKey(String key) {
        return sAppData.get(key);
    }

    public static synchronized void writeAppDataForKey(String key, Object value) {
        sAppData.put(key, value);
    }

    /**
     * 读取数据集name中key对应的值
     */
    public static synchronized Object readDataSetWithSet(String name, String key) {
        Map<String, Object> set = sDataSets.get(name);
        return set == null ? null : set.get(key);
    }

    public static synchronized void writeDataSet(String name, String key, Object value) {
        Map<String, Object> set = sDataSets.get(name);
        if (set == null) {
            set = new HashMap<String, Object>();
            sDataSets.put(name, set);
        }
        set.put(key, value);
    }

    public static synchronized void removeDataSet(String name) {
        sDataSets.remove(name);
    }
}
