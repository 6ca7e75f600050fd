package org.apache.weex.ui.view.video.utils;

/**
 * 播放器工具。
 */
public class PlayerUtils {

    /**
     * 毫秒转为播放时间文字："mm:ss"，满一小时为"hh:mm:ss"。
     */
    public static String converLongTimeToStr(long time) {
        long totalSeconds = time / 1000;
        long hour = totalSeconds / 3600;
        long minute = totalSeconds % 3600 / 60;
        long second = totalSeconds % 60;
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }
}
