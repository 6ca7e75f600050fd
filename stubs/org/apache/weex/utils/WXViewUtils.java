/*
 * Stand-in for Apache Weex's org.apache.weex.utils.WXViewUtils (the Weex engine is served by no registry):
 * screen sizes and the page-pixel (750 wide) to real-pixel sums.
 */
package org.apache.weex.utils;

import android.app.Application;
import android.content.Context;

import org.apache.weex.WXEnvironment;

public class WXViewUtils {

    private static int mScreenWidth;

    public static int getScreenWidth() {
        return getScreenWidth(WXEnvironment.sApplication);
    }

    /** The width in pixels; without a context, the width last seen. */
    public static int getScreenWidth(Context ctx) {
        if (ctx != null) {
            mScreenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        }
        return mScreenWidth;
    }

    public static int dip2px(float dpValue) {
        Application application = WXEnvironment.getApplication();
        float scale = application == null ? 2 : application.getResources().getDisplayMetrics().density;
        float finalPx = dpValue * scale + 0.5f;
        return finalPx > 0 && finalPx < 1 ? 1 : (int) finalPx;
    }

    /** A page length (a page is customViewport pixels wide) in real pixels. */
    public static float getRealPxByWidth(float pxValue, int customViewport) {
        float realPx = pxValue * getScreenWidth() / customViewport;
        return realPx > 0.005 && realPx < 1 ? 1 : (float) Math.rint(realPx);
    }
}
