package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片加载的资源类型
 */
public enum HsImageResourceType {
    // 按数据自动识别(静态图或动图)
    DRAWABLE,
    // 按GIF动图加载
    GIF,
    // 按静态位图加载
    BITMAP
}
