package com.wellebex.gmubase.utils;

import android.webkit.MimeTypeMap;

/**
 * 根据文件扩展名取MIME类型
 */
public class MIMEHelper {

    private static MIMEHelper mInstance;

    public static synchronized MIMEHelper getInstance() {
        if (mInstance == null) {
            mInstance = new MIMEHelper();
        }
        return mInstance;
    }

    /**
     * @param url 文件路径或url，可带?query与#hash
     * @return MIME类型，未知时为null
     */
    public String getMimeType(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int index = path.indexOf('?');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        index = path.indexOf('#');
        if (index >= 0) {
            path = path.substring(0, index);
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
