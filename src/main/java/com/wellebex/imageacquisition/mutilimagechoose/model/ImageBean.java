package com.wellebex.imageacquisition.mutilimagechoose.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.imageacquisition.mutilimagechoose.Bimp;

import java.io.IOException;

/**
 * 相册中的一张图片
 */
public class ImageBean {
    // 列表显示用的缩略图地址(裁剪后为裁剪图)
    public String thumbnailPath;
    // 结果使用的图片Uri(裁剪后为裁剪图)
    private String path;
    // 相册中原图的内容Uri
    private String originalUri;

    public ImageBean(String originalUri) {
        this.originalUri = originalUri;
        this.path = originalUri;
        this.thumbnailPath = originalUri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginalUri() {
        return originalUri;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 解码图片，长边超过1080时缩小，失败返回null
     */
    public Bitmap getBitmap() {
        try {
            return Bimp.revitionImageSize(getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(path)));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取Uri对应的文件路径：file://直接取路径，content://查询媒体库
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
