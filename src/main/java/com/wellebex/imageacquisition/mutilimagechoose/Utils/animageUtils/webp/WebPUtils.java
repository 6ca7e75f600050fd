package com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.webp;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 动态WebP识别
 */
public class WebPUtils {

    /**
     * RIFF/WEBP文件的首个块为VP8X且带动画标志位时为动态WebP
     */
    public static boolean isAWebP(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] header = new byte[21];
            int read = 0;
            while (read < header.length) {
                int len = in.read(header, read, header.length - read);
                if (len == -1) {
                    return false;
                }
                read += len;
            }
            String riff = new String(header, 0, 4, "US-ASCII");
            String webp = new String(header, 8, 4, "US-ASCII");
            String chunk = new String(header, 12, 4, "US-ASCII");
            // VP8X的标志字节中0x02为动画
            return "RIFF".equals(riff) && "WEBP".equals(webp) && "VP8X".equals(chunk)
                    && (header[20] & 0x02) != 0;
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
