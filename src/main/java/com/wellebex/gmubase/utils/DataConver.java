package com.wellebex.gmubase.utils;

/**
 * 字节数据转换
 */
public class DataConver {

    /**
     * 字节数组转为"FF:D8:FF"形式的十六进制串
     */
    public static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 3);
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) {
                str.append(':');
            }
            str.append(String.format("%02X", arr[i] & 0xff));
        }
        return str.toString();
    }
}
