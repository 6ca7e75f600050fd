/*
 * Contract for an update checker that reports through a registered callback and checks the app
 * version for a given Activity.
 */
package com.wellebex.update;

import android.app.Activity;

public interface IOnlineUpdateManager {

        /**
         * 设置更新监听
         * @param callback
         */
        void setOnlineUpdateCallback(IOnlineUpdateCallback callback);

        /**
         * 检测应用版本更新
         */
        void checkApplicationVersion(Activity activity);

}
