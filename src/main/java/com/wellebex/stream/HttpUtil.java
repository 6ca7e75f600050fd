/*
 * Builds the User-Agent string sent with requests from device model, OS version, device UUID and
 * screen size, once, and caches it in a static field for all later calls.
 */
package com.wellebex.stream;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.GMUServiceHelper;

public class HttpUtil {

    /**
     * Stays empty until the first successful build, and the string is rebuilt only while it is
     * empty.
     */
    private static String sDefaultUA;

    /**
     * Assemble the user-agent of the request.
     */
    public static String assembleUserAgent() {
        if (TextUtils.isEmpty(sDefaultUA)) {
            StringBuffer buf = new StringBuffer();
            // a) 设备机型
            String modelName = "dev/" + Build.MODEL;
            // b) 操作系统, 即: ' sys/' + 当前设备的操作系统
            String osName = " sys/" + "android";
            // c) 设备的系统版本, 即: ' sysv/' + 当前设备的系统版本, 最终可能如：sysv/3.0或sysv/1.3
            String osVersionName = " sysv/" + Build.VERSION.RELEASE;
            // d) 设备的字库版本, 此版本对所有设备暂时统一, 即: ' fwv/1.0.0'
            String fontLibVersion = " fwv/" + "1.0.0";
            // e) 设备的 UUID, 即: ' did/' + uuid
            String uuid = "";
            try {
                // If the device UUID cannot be read, the did/ part is left out instead of the
                // whole build failing.
                uuid = " did/" + GMUServiceHelper.getInstance().getDeviceUUID();
            } catch (Exception e) {
                e.printStackTrace();
            }
            buf.append( modelName )
                    .append( osName )
                    .append( osVersionName )
                    .append( fontLibVersion )
                    .append( uuid );

            try {
                // Screen size comes from the default display of the application context; on any
                // failure the rt/ part is omitted.
                WindowManager mWindowManager = (WindowManager) HybridCore.getInstance().getContext().getSystemService( Context.WINDOW_SERVICE );
                Display d = mWindowManager.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                d.getMetrics( displayMetrics );
            // f) 设备的屏幕分辨率, 格式为：' rt/' + 分辨率，如：rt/640*960或rt/320*480
                buf.append( " rt/" + displayMetrics.widthPixels + "*" + displayMetrics.heightPixels );
            } catch (Exception e) {
                e.printStackTrace();
            }

            buf.append(" (LightOS/Web)");
            // The cached value looks like "dev/<model> sys/android sysv/<release> fwv/1.0.0
            // did/<uuid> rt/1080*2400" followed by the fixed suffix.
            sDefaultUA = buf.toString();
        }
        return sDefaultUA;
    }
}
