package com.wellebex.servicegmu.download;

import android.content.Context;

/**
 * 保存安装包下载任务的id
 */
public class UpdateHelper {
    private static final String PREF_NAME = "light_update";
    private static final String KEY_DOWNLOAD_ID = "downloadId";

    public static void saveDownloadId(Context context, long downloadId) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    /**
     * @return 没有下载任务时为-1
     */
    public static long getLocalDownloadId(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getLong(KEY_DOWNLOAD_ID, -1L);
    }
}
