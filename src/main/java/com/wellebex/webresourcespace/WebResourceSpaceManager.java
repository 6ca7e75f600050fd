/*
 * Tracks when each widget directory under the sandbox data root was last accessed, and trims those
 * directories when their combined size exceeds a configured limit, removing the least recently
 * accessed widgets first. Access times live in a static map guarded by a shared lock:
 * updateWidgeIDAccessTime records new times, recoveryWidgetIDAccessTime merges times saved in
 * AppConfig, and storeWidgetIDAccessTime prunes widgets whose directory is gone and writes the map
 * back as JSON. widgetMaxCacheSpaceJudge does nothing until spaceUnitConvert2Byte has set a limit.
 * It then sums directory sizes with getDirSize and removes the oldest widgets through
 * deleteAllFiles. Widgets registered with addH5ZipWidgetIDNames are spared when the check runs in
 * its H5-zip mode.
 */
package com.wellebex.webresourcespace;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title:文件、组件缓存空间管理类</p>
 * <p>Description:H5文件存储的目录是沙盒目录下的data/%%组件WidgetID%%/ </p>
 */
public class WebResourceSpaceManager {

    private String TAG = "WebResourceSpaceManager";
    /**
     * Guards widgetIDLastAccessTimeMap in the update, recover, store and space-check methods, so
     * that pruning, merging and deletion do not interleave.
     */
    private Object lock = new Object();
    /**
     * Widget ID mapped to its last access time in epoch milliseconds; each key is also the name of
     * a directory under WebResourceDirectory.
     */
    public static Map<String, Long> widgetIDLastAccessTimeMap = new HashMap<String, Long>();
    /**
     * Every widget path in this class is this root, a separator, then the widget ID.
     */
    private String WebResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data";
    /**
     * IDs of H5 zip packages downloaded in this run, which widgetMaxCacheSpaceJudge(true) will not
     * delete; entries are only ever added here.
     */
    private Set<String> H5ZipWidgetIDNames = new HashSet<String>();
    // -1 表示未设置最大缓存空间，不做空间判断
    public static long maxCacheSize = -1L;
    /**
     * Must be true for widgetMaxCacheSpaceJudge(true) to run at all; calls with false ignore it.
     */
    public static boolean spaceJudgeForH5ZipWidgetFlag = false ;

    /**
     * 将本次下载完成的H5包添加到Set<String>
     * @param widgetIDName H5包的名称
     */
    public void addH5ZipWidgetIDNames(String widgetIDName) {
        H5ZipWidgetIDNames.add(widgetIDName);
    }

    /**
     * 判断是否在Set<String>中
     * @param widgetIDName H5包的名称
     * @return 是否包含
     */
    public boolean isContainedinH5ZipWidgetIDNames(String widgetIDName) {
        return H5ZipWidgetIDNames.contains(widgetIDName);
    }

    /**
     * 该静态内部类仅用于生成单例
     */
    private static class WebResourceSpaceManagerInstanceHolderClass {
        /**
         * The JVM creates this once, on the first getInstance call, as part of class
         * initialization.
         */
        private static WebResourceSpaceManager instanceHolder = new WebResourceSpaceManager();
    }

    /**
     * 获得WebResourceSpaceManager单例
     *
     * @return 该单例对象
     */
    public static WebResourceSpaceManager getInstance() {
        return WebResourceSpaceManagerInstanceHolderClass.instanceHolder;
    }

    /**
     * 单位转换方法： 将KB转换为字节并设为最大缓存空间
     */
    public long spaceUnitConvert2Byte(long sizeKB) {
        try {
            // Negative input leaves the previous limit in place and returns it. For example, 2048
            // KB stores 2097152 bytes, and 0 stores a limit that any non-empty widget set exceeds.
            if (sizeKB >= 0) {
                maxCacheSize = sizeKB * 1024L;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return maxCacheSize;
    }

    /**
     * 更新组件widgetID被访问的时间，将该组件widgetID对应的时间更新为最新值
     */
    public void updateWidgeIDAccessTime(String widgetID) {
        try {
            // Null or empty IDs are ignored, so they never become map keys or directory names.
            if (TextUtils.isEmpty(widgetID)) {
                return;
            }
            synchronized (lock) {
                widgetIDLastAccessTimeMap.put(widgetID, System.currentTimeMillis());
                LogUtils.d(TAG, "更新组件访问时间:  组件widgetID=" + widgetID + "被访问了, 时间=" + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从配置中恢复组件访问的时间
     */
    public void recoveryWidgetIDAccessTime() {
        synchronized (lock) {
            try {
                String widgetAccessTimeStr = AppConfig.getConfig("widgetAccessTime");
                // The placeholder is what storeWidgetIDAccessTime writes for an empty map, so it
                // is treated as no data instead of being parsed as JSON.
                if (!TextUtils.isEmpty(widgetAccessTimeStr) && !widgetAccessTimeStr.equalsIgnoreCase("widgetAccessTimePlaceHolder")) {
                    JSONArray widgetAccessJSONArray = new JSONArray(widgetAccessTimeStr);
                    if (widgetAccessJSONArray.length() > 0) {
                        for (int i = 0; i < widgetAccessJSONArray.length(); i++) {
                            JSONObject widgetAccessJSON = widgetAccessJSONArray.optJSONObject(i);
                            if (widgetAccessJSON != null) {
                                // Missing fields fall back to the literal default ID and to time
                                // 0, so a partial element still yields an entry.
                                String widgetID = widgetAccessJSON.optString("widgetID", "defaultWidgetID");
                                long widgetLastAccessTime = widgetAccessJSON.optLong("accessTime", 0L);
                                // Merge rule: an in-memory time newer than the stored one wins.
                                // For example, memory 2000 against stored 1500 keeps 2000, while
                                // an equal or older in-memory value is replaced by the stored one.
                                if (widgetIDLastAccessTimeMap.containsKey(widgetID)) {
                                    if (widgetIDLastAccessTimeMap.get(widgetID) > widgetLastAccessTime) {
                                        LogUtils.d(TAG, "恢复组件访问时间异常:  组件widgetID=" + widgetID + ", 恢复的时间=" + widgetLastAccessTime + "   最新时间是=" + String.valueOf(widgetIDLastAccessTimeMap.get(widgetID)));
                                    } else {
                                        widgetIDLastAccessTimeMap.put(widgetID, widgetLastAccessTime);
                                        LogUtils.d(TAG, "恢复组件访问时间:  组件widgetID=" + widgetID + ", 时间=" + widgetLastAccessTime);
                                    }
                                } else {
                                    widgetIDLastAccessTimeMap.put(widgetID, widgetLastAccessTime);
                                    LogUtils.d(TAG, "恢复组件访问时间:  组件widgetID=" + widgetID + ", 时间=" + widgetLastAccessTime);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error stops the remaining elements, but entries merged before it stay in
                // the map.
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除目录已不存在的组件，并将组件访问时间以JSON数组的形式存储到配置中，覆盖上次存储的内容
     */
    public void storeWidgetIDAccessTime() {
        try {
            synchronized (lock) {
                // IDs whose directory no longer exists are collected first and removed after the
                // key-set loop. Removing them inside the for-each over keySet would throw
                // ConcurrentModificationException.
                if(widgetIDLastAccessTimeMap.size() > 0) {
                    Set<String> widgetIDSet  = widgetIDLastAccessTimeMap.keySet();
                    List<String> removeWidgetIDList = new ArrayList<String>(0);
                    for(String widgetID : widgetIDSet) {
                        File indexZipNameFile = new File(WebResourceDirectory + File.separator + widgetID);
                        if(!indexZipNameFile.exists()) {
                            removeWidgetIDList.add(widgetID);
                        }
                    }
                    if(removeWidgetIDList.size() > 0) {
                        for(String removeWidgetID : removeWidgetIDList) {
                            widgetIDLastAccessTimeMap.remove(removeWidgetID);
                        }
                    }
                }

                // After pruning, an empty map is saved as the placeholder string rather than as an
                // empty array, and recoveryWidgetIDAccessTime recognises and skips it.
                if (widgetIDLastAccessTimeMap.size() > 0) {
                    JSONArray widgetAccessJSONArray = new JSONArray();
                    Set<Map.Entry<String, Long>> accessTimeMapEntry = widgetIDLastAccessTimeMap.entrySet();
                    for (Map.Entry<String, Long> tempMapEntry : accessTimeMapEntry) {
                        String widgetID = tempMapEntry.getKey();
                        long widgetLastAccessTime = tempMapEntry.getValue();
                        try {
                            JSONObject widgetAccessJSON = new JSONObject();
                            widgetAccessJSON.put("widgetID", widgetID);
                            widgetAccessJSON.put("accessTime", widgetLastAccessTime);
                            widgetAccessJSONArray.put(widgetAccessJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String widgetAccessTimeStr = widgetAccessJSONArray.toString();
                    // Replaces the whole stored value, so widgets pruned above also disappear from
                    // the saved config.
                    AppConfig.setConfig("widgetAccessTime", widgetAccessTimeStr);
                    LogUtils.d(TAG, "存储组件访问时间: " + widgetAccessTimeStr);
                } else {
                    AppConfig.setConfig("widgetAccessTime", "widgetAccessTimePlaceHolder");
                    LogUtils.d(TAG, "存储组件访问时间: 空信息");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除指定路径下的子目录及其文件，最后删除该路径本身
     *
     * @param path : 文件目录的完整路径
     */
    public void deleteAllFiles(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            // Children are removed first because File.delete only removes empty directories. A
            // path that does not exist is skipped silently.
            if (file.exists()) {
                deleteAllFilesHelper(file);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 递归删除辅助方法：先删除子目录中的内容，再删除子目录及文件本身
     *
     * @param file : 文件目录
     */
    private void deleteAllFilesHelper(File file) {
        // listFiles returns null for a plain file or on an I/O error, which ends the recursion.
        // The results of delete are ignored, so entries that cannot be deleted remain with no
        // signal.
        File[] subFiles = file.listFiles();
        if (subFiles != null) {
            for (File subFile : subFiles) {
                if (subFile.isDirectory()) {
                    deleteAllFilesHelper(subFile);
                    try {
                        @SuppressWarnings("unused")
                        boolean ret = subFile.delete();
                    } catch (Exception e) {

                    }
                } else if (subFile.exists()) {
                    // For a plain file, this call finds no children and returns at once, and the
                    // file itself is deleted next.
                    deleteAllFilesHelper(subFile);
                    try {
                        @SuppressWarnings("unused")
                        boolean ret = subFile.delete();
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * 计算指定目录的大小
     * @param dir 指定的文件路径
     * @return 该目录的大小，单位为字节(byte)
     */
    public long getDirSize(File dir) {
        // Sums the lengths of all regular files beneath dir. A missing path counts as 0, and a
        // plain file returns its own length.
        if (dir.exists()) {
            long result = 0;
            if (dir.isDirectory()) {
                File[] fileList = dir.listFiles();
                for (int i = 0; i < fileList.length; i++) {
                    // 递归计算目录大小
                    result += getDirSize(fileList[i]);
                }
            } else {
                result = dir.length();
            }
            return result;
        }
        return 0;
    }

    /**
     * 按照最近访问时间升序比较器实现
     */
    private Comparator<Map.Entry<String, Long>> ComparatorImpl = new Comparator<Map.Entry<String, Long>>() {
        @Override
        public int compare(Map.Entry<String, Long> timeEntry, Map.Entry<String, Long> anotherTimeEntry) {
            // Orders entries by access time, ascending, so the least recently accessed widget
            // comes first. Collections.sort is stable, so ties keep the map's iteration order.
            if (timeEntry.getValue() > anotherTimeEntry.getValue()) {
                return 1;
            } else if (timeEntry.getValue() < anotherTimeEntry.getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * 组件最大缓存空间判断方法，超出最大缓存空间时按访问时间从早到晚删除组件
     * @param judgeByH5ZipWidgetID ： 为true时仅在spaceJudgeForH5ZipWidgetFlag开启时判断，且不删除本次下载的H5压缩包组件
     */
    public void widgetMaxCacheSpaceJudge(boolean judgeByH5ZipWidgetID) {
        try {
            // -1 means no limit has been set, so no sizes are measured and nothing is deleted.
            if (maxCacheSize == -1) {
                return;
            }
            if(judgeByH5ZipWidgetID) {
                if(!spaceJudgeForH5ZipWidgetFlag) {
                    return;
                }
            }
            synchronized (lock) {
                LogUtils.d(TAG, "组件最大缓存空间判断程序开始....... ");
                // Only widgets known to the access map are measured. Directories under the data
                // root without an entry are neither counted nor deleted.
                if (widgetIDLastAccessTimeMap.size() > 0) {
                    Map<String, Long> widgetIDLastSpaceSizeMap = new HashMap<String, Long>();
                    long totalSpaceSize = 0;
                    Set<String> widgetIDSet = widgetIDLastAccessTimeMap.keySet();
                    for (Iterator<String> iterator = widgetIDSet.iterator(); iterator.hasNext(); ) {
                        String widgetID = iterator.next();
                        try {
                            File widgetIDIndexFile = new File(WebResourceDirectory + File.separator + widgetID);
                            if (widgetIDIndexFile.exists()) {
                                long widgetIDSpaceSize = getDirSize(widgetIDIndexFile);
                                widgetIDLastSpaceSizeMap.put(widgetID, widgetIDSpaceSize);
                                totalSpaceSize += widgetIDSpaceSize;
                                LogUtils.d(TAG, "现在当前widgetID=" + widgetID + "的空间大小为" + widgetIDSpaceSize);
                            } else {
                                // A missing directory counts as 0 bytes but keeps its place in the
                                // time order, so it can be selected for deletion without freeing
                                // any space.
                                widgetIDLastSpaceSizeMap.put(widgetID, 0l);
                                LogUtils.d(TAG, "现在当前widgetID=" + widgetID + "的空间大小为0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (totalSpaceSize > maxCacheSize) { // 总空间大小大于最大缓存空间
                        // Example: with a 10485760-byte limit and 12582912 bytes in total, 2097152
                        // bytes must be freed.
                        long needReleaseSize = totalSpaceSize - maxCacheSize;
                        LogUtils.d(TAG, "现在当前空间总大小为：" + totalSpaceSize + "   需要删除的空间大小为：" + needReleaseSize);
                        long deletedSpaceSize = 0;
                        List<Map.Entry<String, Long>> widgetIDLastAccessTimeList = new ArrayList<Map.Entry<String, Long>>(widgetIDLastAccessTimeMap.entrySet());
                        Collections.sort(widgetIDLastAccessTimeList, ComparatorImpl); // 按访问时间顺序，从小到大排序，可以按先后顺序直接取
                        List<String> needDeletedWidgetIDList = new ArrayList<String>();
                        for (Map.Entry timeEntry : widgetIDLastAccessTimeList) {
                            try {
                                String widgetID = (String) timeEntry.getKey();
                                // In H5-zip mode, protected widgets are skipped. If the
                                // unprotected ones are too few, the loop ends with all of them
                                // selected and usage can stay above the limit.
                                if(judgeByH5ZipWidgetID) {
                                    if(H5ZipWidgetIDNames.contains(widgetID)) {
                                        LogUtils.d(TAG, "原本需要删除组件widgetID=" + widgetID + ",其空间大小为=" + widgetIDLastSpaceSizeMap.get(widgetID) + ",但是这个Widget是本次下载下来的资源压缩包，故不删除");
                                        continue;
                                    }
                                }
                                deletedSpaceSize += widgetIDLastSpaceSizeMap.get(widgetID);
                                LogUtils.d(TAG, "删除组件widgetID=" + widgetID + ",其空间大小为=" + widgetIDLastSpaceSizeMap.get(widgetID));
                                needDeletedWidgetIDList.add(widgetID);
                                // Continuing the example: if the oldest widget holds 1048576 bytes
                                // and the next holds 1572864, the running total of 2621440 reaches
                                // the target after the second, and both are selected.
                                if (deletedSpaceSize >= needReleaseSize) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Deletion happens only after selection is complete. Each directory is
                        // removed first, and then its access-time entry, so a later store does not
                        // save it.
                        if (needDeletedWidgetIDList.size() > 0) {
                            for (String needDeletedWidgetID : needDeletedWidgetIDList) {
                                try {
                                    if (!TextUtils.isEmpty(needDeletedWidgetID)) {
                                        deleteAllFiles(WebResourceDirectory + File.separator + needDeletedWidgetID);
                                        widgetIDLastAccessTimeMap.remove(needDeletedWidgetID);
                                        LogUtils.d(TAG, "删除组件widgetID=" + needDeletedWidgetID + "的空间");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "组件最大缓存空间判断程序结束....... ");
                LogUtils.d(TAG, " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
