package com.wellebex.gmubase.utils;

import android.util.Base64;

/**
 * Base64编解码，供SharedPreferences保存序列化对象
 */
public class Base64Coder {

    public static char[] encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
    }

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
