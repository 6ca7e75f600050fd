package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小程序跳转：同一小程序的多个实例以 原始key@序号 区分
 */
public class MiniAppNavigate {
    private static final String KEY_SEPARATOR = "@";
    private static MiniAppNavigate mInstance;

    public static synchronized MiniAppNavigate getInstance() {
        if (mInstance == null) {
            mInstance = new MiniAppNavigate();
        }
        return mInstance;
    }

    /**
     * 去掉实例序号，得到小程序的原始key
     */
    public String getCurrentOriginalXUIKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return key;
        }
        int index = key.lastIndexOf(KEY_SEPARATOR);
        if (index > 0 && index < key.length() - 1 && TextUtils.isDigitsOnly(key.substring(index + 1))) {
            return key.substring(0, index);
        }
        return key;
    }

    /**
     * 非小程序模式下打开：同一key的小程序已在本进程中打开时返回true，需另建实例
     */
    public boolean launchSameKeyMini(String key) {
        return isOpened(key);
    }

    /**
     * 小程序模式下打开当前小程序本身时，在当前小程序内跳转子页面
     */
    public boolean navigateSubPage(String key, boolean standaloneMode) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        String currentKey = HybridCore.getInstance().getCurretnXUIKey();
        return getCurrentOriginalXUIKey(key).equals(getCurrentOriginalXUIKey(currentKey));
    }

    /**
     * 小程序模式下以非独立模式打开另一个已在本进程中打开的小程序时返回true，需另建实例；
     * 独立模式的小程序在各自的任务中，按key复用
     */
    public boolean launchSameKeyStandaloneMini(String key, boolean standaloneMode) {
        return !standaloneMode && isOpened(key);
    }

    /**
     * 生成同一小程序的新实例key，并记录其启动模式
     */
    public String createNewMiniKey(String key, boolean standaloneMode) {
        String originalKey = getCurrentOriginalXUIKey(key);
        int index = 1;
        while (isOpened(originalKey + KEY_SEPARATOR + index)) {
            index++;
        }
        String newKey = originalKey + KEY_SEPARATOR + index;
        MiniAppInfo.setMiniAppLaunchMode(newKey, standaloneMode);
        return newKey;
    }

    /**
     * 子页面路径：优先取path，否则取startPage中#之后的部分
     */
    public String getPagePath(JSONObject inputParams) {
        if (inputParams == null) {
            return "";
        }
        Object path = inputParams.opt("path");
        if (path instanceof String) {
            return (String) path;
        }
        String startPage = inputParams.optString("startPage");
        int index = startPage.indexOf("#");
        return index != -1 ? startPage.substring(index + 1) : "";
    }

    /**
     * 当前小程序manifest声明了pages时，只允许跳转到其中的页面
     */
    public boolean allowJumpPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        JSONObject manifest = HybridCore.getInstance().getMiniManifestConfig(HybridCore.getInstance().getCurretnXUIKey());
        JSONArray pages = manifest.optJSONArray("pages");
        if (pages == null) {
            return true;
        }
        String page = path;
        int queryIndex = page.indexOf("?");
        if (queryIndex != -1) {
            page = page.substring(0, queryIndex);
        }
        if (page.startsWith("/")) {
            page = page.substring(1);
        }
        for (int i = 0; i < pages.length(); i++) {
            if (page.equals(pages.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该key的小程序在本进程中仍有页面
     */
    private boolean isOpened(String key) {
        HashMap<String, PageManager> pageManagers = HybridCore.getInstance().getMiniAppPageManagers();
        if (pageManagers == null || TextUtils.isEmpty(key)) {
            return false;
        }
        PageManager pageManager = pageManagers.get(key);
        return pageManager != null && pageManager.getPageCount() > 0;
    }
}
