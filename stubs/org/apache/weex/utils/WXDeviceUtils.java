/*
 * Stand-in for Apache Weex's org.apache.weex.utils.WXDeviceUtils (the Weex engine is served by no registry).
 */
package org.apache.weex.utils;

import android.content.Context;
import android.os.Build;

public class WXDeviceUtils {

    /** true on the folding phones whose pages follow the screen width (Huawei Mate X, Samsung Galaxy Fold). */
    public static boolean isAutoResize(Context context) {
        if (context == null) {
            return false;
        }
        boolean mateX = "HUAWEI".equalsIgnoreCase(Build.BRAND)
                && ("unknownRLI".equalsIgnoreCase(Build.DEVICE) || "HWTAH".equalsIgnoreCase(Build.DEVICE));
        boolean galaxyFold = "samsung".equalsIgnoreCase(Build.BRAND) && "SM-F9000".equalsIgnoreCase(Build.MODEL);
        return mateX || galaxyFold;
    }
}
