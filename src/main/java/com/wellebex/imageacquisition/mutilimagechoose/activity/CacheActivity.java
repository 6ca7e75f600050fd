package com.wellebex.imageacquisition.mutilimagechoose.activity;

import android.app.Activity;

import java.util.LinkedList;

/**
 * 记录选图流程中打开的页面，完成或取消时一并关闭
 */
public class CacheActivity {
    public static LinkedList<Activity> activityList = new LinkedList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭记录的全部页面
     */
    public static void finishActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
