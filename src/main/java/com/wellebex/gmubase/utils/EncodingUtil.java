package com.wellebex.gmubase.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网关签名用的编码工具
 */
public class EncodingUtil {

    /**
     * 字符串UTF-8字节的MD5，32位小写十六进制
     */
    public static String md5(String str) throws UnsupportedEncodingException {
        return MD5Utils.getInstance().getStringMD5(str);
    }

    /**
     * RFC3986编码：空格为%20，*为%2A，~不编码
     */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
