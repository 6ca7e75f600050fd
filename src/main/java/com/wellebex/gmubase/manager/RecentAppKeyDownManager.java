/*
 * Listens for the system broadcast sent when system dialogs close, and tells registered callbacks
 * whether a short Home press or the recent-apps key caused it, based on the intent's "reason"
 * extra. One shared instance holds the callback list. Callbacks are only invoked after
 * registerRecentKeyEvent has put the receiver on the Application context taken from HybridCore.
 */
package com.wellebex.gmubase.manager;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 监听 Home 键与最近任务键的管理类
 */
public class RecentAppKeyDownManager {

    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static RecentAppKeyDownManager instance;

    /**
     * Callbacks run in registration order; add does not check for duplicates, and remove drops
     * only the first equal entry.
     */
    private ArrayList<IAppKeyDownCallback> mAppKeyDownCallbacks = new ArrayList<>();

    public static RecentAppKeyDownManager getInstance() {
        if (instance == null) {
            instance = new RecentAppKeyDownManager();
        }
        return instance;
    }

    public void registerRecentKeyEvent() {
        Application application = (Application) HybridCore.getInstance().getContext();
        application.registerReceiver(mRecentKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException if the receiver is not currently
     * registered, so pair this with a prior registerRecentKeyEvent.
     */
    public void unregisterRecentKeyEvent() {
        Application application = (Application) HybridCore.getInstance().getContext();
        application.unregisterReceiver(mRecentKeyEventReceiver);
    }


    /**
     * A null callback is silently ignored.
     */
    public void registerKeyDownCallBack(IAppKeyDownCallback callback) {
        if (callback != null) {
            mAppKeyDownCallbacks.add(callback);
        }
    }

    public void unregisterKeyDownCallBack(IAppKeyDownCallback callback) {
        if (callback != null) {
            mAppKeyDownCallbacks.remove(callback);
        }
    }

    private BroadcastReceiver mRecentKeyEventReceiver = new BroadcastReceiver() {
        // These are the extra key and the values matched against it to tell the two key presses
        // apart.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals accepts a null reason; then neither branch matches and no
                // callback runs.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //短按Home键
                    for (Iterator<IAppKeyDownCallback> iterator = mAppKeyDownCallbacks.iterator(); iterator.hasNext();) {
                        IAppKeyDownCallback callback = iterator.next();
                        callback.onHomeKeyCallBack();
                    }
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    //长按Home键 或者 activity切换键
                    for (Iterator<IAppKeyDownCallback> iterator = mAppKeyDownCallbacks.iterator(); iterator.hasNext();) {
                        IAppKeyDownCallback callback = iterator.next();
                        // Every registered callback receives the recent-apps notification.
                        callback.onRecentAppKeyCallBack();
                    }
                }
            }
        }
    };

    public interface IAppKeyDownCallback {
        public void onHomeKeyCallBack();

        public void onRecentAppKeyCallBack();
    }
}
