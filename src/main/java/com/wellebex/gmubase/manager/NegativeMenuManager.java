package com.wellebex.gmubase.manager;

import android.app.Activity;

import com.wellebex.gmubase.widget.NegativeMenuActivity;

import org.json.JSONObject;

/**
 * 负一屏的打开与关闭
 */
public class NegativeMenuManager {

    /**
     * 打开负一屏
     * @param activity 当前页面
     * @param config   负一屏配置(url、bottomTitle等)，作为负一屏的输入参数
     */
    public static void open(Activity activity, JSONObject config) {
        GmuManager.getInstance().openGmu(activity, "gmu://negativemenu", config, null);
    }

    /**
     * 关闭当前显示的负一屏
     * @return 当前页面是负一屏并已关闭时返回true
     */
    public static boolean close() {
        Activity activity = HybridCore.getInstance().getCurrentActivity();
        if (activity instanceof NegativeMenuActivity && !activity.isFinishing()) {
            activity.finish();
            return true;
        }
        return false;
    }
}
