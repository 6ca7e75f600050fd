package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * SubsamplingScaleImageView的图片来源：已解码的Bitmap，或文件/内容Uri
 */
public final class ImageSource {
    private final Uri uri;
    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.uri = null;
    }

    private ImageSource(Uri uri) {
        this.bitmap = null;
        this.uri = uri;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }

    /**
     * @param uri 文件路径或带scheme的Uri(file://、content://)
     */
    public static ImageSource uri(String uri) {
        if (!uri.contains("://")) {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }
            uri = "file:///" + uri;
        }
        return new ImageSource(Uri.parse(uri));
    }

    public Uri getUri() {
        return uri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
