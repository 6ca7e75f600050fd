package com.wellebex.imageacquisition.mutilimagechoose.Utils;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取媒体库中的本地图片，按相册分组
 */
public class LocalImageHelper {
    // 包含全部图片的相册名
    public static final String ALL_IMAGES = "所有图片";

    private static LocalImageHelper instance;
    private final Map<String, List<ImageBean>> folders = new LinkedHashMap<>();

    private LocalImageHelper() {
    }

    public static synchronized LocalImageHelper getInstance() {
        if (instance == null) {
            instance = new LocalImageHelper();
        }
        return instance;
    }

    /**
     * 重新查询本地图片(耗时，须在后台线程调用)
     */
    public static void init() {
        getInstance().loadImages();
    }

    private synchronized void loadImages() {
        folders.clear();
        List<ImageBean> all = new ArrayList<>();
        folders.put(ALL_IMAGES, all);
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = null;
        try {
            cursor = HybridCore.getInstance().getContext().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Images.Media.SIZE + ">0", null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idIndex));
                ImageBean bean = new ImageBean(uri.toString());
                all.add(bean);
                String bucket = cursor.getString(bucketIndex);
                if (!TextUtils.isEmpty(bucket)) {
                    List<ImageBean> folder = folders.get(bucket);
                    if (folder == null) {
                        folder = new ArrayList<>();
                        folders.put(bucket, folder);
                    }
                    folder.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 取相册中的图片，相册不存在时返回空列表
     */
    public synchronized List<ImageBean> getFolder(String folderName) {
        List<ImageBean> folder = folders.get(folderName);
        return folder != null ? folder : new ArrayList<ImageBean>();
    }

    /**
     * 全部相册，第一个为"所有图片"
     */
    public synchronized Map<String, List<ImageBean>> getFolders() {
        return new LinkedHashMap<>(folders);
    }
}
