/*
 * Static helpers: one builds a background drawable that switches between two colours when pressed,
 * the other reads the app's version name through the context held by HybridCore and returns an
 * empty string on any failure.
 */
package com.wellebex.megmu.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.wellebex.gmubase.manager.HybridCore;

public class Tool {

        /**
         * StateListDrawable uses the first entry whose states match, so the order matters.
         * Pressed-and-enabled gets colorPressed. Plain enabled and the empty catch-all set both
         * get colorNormal, so a disabled view also shows the normal colour.
         */
        public static StateListDrawable createSelector(int colorNormal, int colorPressed) {
            StateListDrawable bg = new StateListDrawable();
            ColorDrawable dp = new ColorDrawable(colorPressed);
            ColorDrawable dn = new ColorDrawable(colorNormal);
            bg.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_enabled}, dp);
            bg.addState(new int[] {android.R.attr.state_enabled }, dn);
            bg.addState(new int[] {}, dn);
            return bg;
        }

        public static String getVersionName() {
            // 获取packagemanager的实例
            try {
                // Any exception here, such as an unknown package name or a null context, is
                // printed and turns into the empty string at the end instead of propagating.
                Context c = HybridCore.getInstance().getContext();
                PackageManager packageManager = c.getPackageManager();
                // getPackageName()是当前应用的包名
                PackageInfo packInfo = packageManager
                        .getPackageInfo(c.getPackageName(), 0);
                String version = packInfo.versionName;
                return version;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";

        }
    }
