package com.wellebex.gmubase.utils;

import android.graphics.Color;

/**
 * 颜色转换工具
 */
public class ColorUtils {

    /**
     * 解析#RRGGBB、#AARRGGBB或颜色名
     */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * 颜色值转为#AARRGGBB格式
     */
    public static String ToHexEncoding(int color) {
        return String.format("#%08X", color);
    }
}
