package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片缩放策略
 */
public enum ScaleStrategy {
    // 不做变换，沿用ImageView自身的scaleType
    NONE,
    // 居中裁剪
    CENTER_CROP,
    // 居中适应
    FIT_CENTER
}
