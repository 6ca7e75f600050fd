package com.wellebex.gmubase.bean.imageAdapter;

import com.wellebex.gmubase.Interface.IHsImgProgressListener;

/**
 * 图片加载策略：占位图、缩放、质量、缓存、资源类型、目标类型及监听
 */
public class HsImageStrategy {
    // 占位图，可为资源id、Drawable或缩略图地址
    public Object placeHolder;
    // 加载失败图，可为资源id或Drawable
    public Object error;

    private ScaleStrategy scaleStrategy = ScaleStrategy.NONE;
    private HsImageQuality quality;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    private boolean skipMemoryCache = false;
    private boolean override = false;
    private int overrideWidth;
    private int overrideHeight;
    private HsImageResourceType resourceType = HsImageResourceType.DRAWABLE;
    // 目标类型：1 ImageView，2 仅取资源，3 普通View，4 仅下载文件
    private int targetType;
    private HsImageListener imageListener;
    private IHsImgProgressListener progressListener;

    public ScaleStrategy getScaleStrategy() {
        return scaleStrategy;
    }

    public HsImageQuality getQuality() {
        return quality;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy;
    }

    public void setDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache;
    }

    public boolean isOverride() {
        return override;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public HsImageResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(HsImageResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public HsImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(HsImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public IHsImgProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(IHsImgProgressListener progressListener) {
        this.progressListener = progressListener;
    }
}
