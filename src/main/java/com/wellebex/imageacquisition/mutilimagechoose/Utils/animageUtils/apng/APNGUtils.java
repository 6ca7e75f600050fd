package com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.apng;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * APNG(动态PNG)识别
 */
public class APNGUtils {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * 是PNG且在图像数据(IDAT)之前出现动画控制块(acTL)时为APNG
     */
    public static boolean isAPNG(String path) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            byte[] signature = new byte[8];
            in.readFully(signature);
            if (!Arrays.equals(signature, PNG_SIGNATURE)) {
                return false;
            }
            byte[] type = new byte[4];
            while (true) {
                int length = in.readInt();
                in.readFully(type);
                String chunk = new String(type, "US-ASCII");
                if ("acTL".equals(chunk)) {
                    return true;
                }
                if ("IDAT".equals(chunk) || "IEND".equals(chunk)) {
                    return false;
                }
                // 跳过数据和CRC
                long skip = length + 4L;
                while (skip > 0) {
                    long skipped = in.skip(skip);
                    if (skipped <= 0) {
                        return false;
                    }
                    skip -= skipped;
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
