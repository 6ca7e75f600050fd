package com.wellebex.gmubase.manager;

import com.wellebex.glide.hsadapter.ImageAdapter;
import com.wellebex.gmubase.Interface.IHsImgLoaderAdapter;

/**
 * 图片加载适配管理，默认使用Glide实现的ImageAdapter
 */
public class ImageAdapterManager {
    private static ImageAdapterManager mInstance;
    private final IHsImgLoaderAdapter mImgLoaderAdapter;

    public static synchronized ImageAdapterManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageAdapterManager();
        }
        return mInstance;
    }

    private ImageAdapterManager() {
        mImgLoaderAdapter = new ImageAdapter();
    }

    public IHsImgLoaderAdapter getIHsImgLoaderAdapter() {
        return mImgLoaderAdapter;
    }
}
