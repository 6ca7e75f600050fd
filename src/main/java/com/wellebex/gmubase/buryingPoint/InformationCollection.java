package com.wellebex.gmubase.buryingPoint;

import android.content.Context;
import android.os.SystemClock;

import com.wellebex.gmubase.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点采集：页面打开/关闭、页面停留时长及自定义事件，记录到日志(不上传)
 */
public class InformationCollection {
    private static final String TAG = "InformationCollection";
    private static InformationCollection mInstance;

    // 页面id -> 页面进入前台的时间
    private final Map<String, Long> mResumeTimes = new HashMap<>();

    public static synchronized InformationCollection getInstance() {
        if (mInstance == null) {
            mInstance = new InformationCollection();
        }
        return mInstance;
    }

    public void openPage(String pageId, Map<String, String> params) {
        LogUtils.i(TAG, "openPage: " + pageId + (params != null ? " " + params : ""));
    }

    public void closePage(String pageId, Map<String, String> params) {
        LogUtils.i(TAG, "closePage: " + pageId + (params != null ? " " + params : ""));
    }

    public synchronized void onResume(Context context, String pageId) {
        mResumeTimes.put(pageId, SystemClock.elapsedRealtime());
    }

    /**
     * 页面离开前台时记录本次停留时长
     */
    public synchronized void onPause(Context context, String pageId) {
        Long resumeTime = mResumeTimes.remove(pageId);
        if (resumeTime != null) {
            LogUtils.i(TAG, "pageStay: " + pageId + " " + (SystemClock.elapsedRealtime() - resumeTime) + "ms");
        }
    }

    public void sendEvent(String eventId, Map<String, String> params) {
        LogUtils.i(TAG, "event: " + eventId + (params != null ? " " + params : ""));
    }
}
