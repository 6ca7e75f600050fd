package com.wellebex.gmubase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，结果为32位小写十六进制串
 */
public class MD5Utils {

    private static MD5Utils mInstance;

    public static synchronized MD5Utils getInstance() {
        if (mInstance == null) {
            mInstance = new MD5Utils();
        }
        return mInstance;
    }

    /**
     * 字符串UTF-8字节的MD5
     */
    public String getStringMD5(String str) throws UnsupportedEncodingException {
        return toHex(newDigest().digest(str.getBytes("UTF-8")));
    }

    /**
     * 文件内容的MD5
     */
    public String getFileMD5String(File file) throws IOException {
        MessageDigest md = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(md.digest());
    }

    /**
     * 文件内容的MD5，读取失败时返回空串而不抛出异常
     */
    public String getProtectFileMD5String(File file) {
        try {
            return getFileMD5String(file);
        } catch (IOException e) {
            LogUtils.e("MD5Utils", "read " + file + " failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * 字节数组转为小写十六进制串
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
