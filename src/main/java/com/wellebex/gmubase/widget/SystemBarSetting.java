package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏设置：页面内容从屏幕顶部开始绘制，状态栏显示为指定颜色，
 * 状态栏高度由页面自己预留(BaseLayout 的状态栏占位视图)
 */
public class SystemBarSetting {

    private SystemBarSetting() {
    }

    /**
     * @param activity       页面
     * @param contentView    页面的内容根视图(android.R.id.content)
     * @param statusBarColor 状态栏颜色，0 为透明
     */
    public static void setSystemBar(Activity activity, View contentView, int statusBarColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (contentView != null) {
            contentView.setFitsSystemWindows(false);
        }
    }
}
