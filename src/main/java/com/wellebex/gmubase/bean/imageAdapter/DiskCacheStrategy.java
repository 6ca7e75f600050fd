package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片磁盘缓存策略(与具体加载框架无关)
 */
public enum DiskCacheStrategy {
    // 原始数据和转换后的资源都缓存
    ALL,
    // 只缓存原始数据
    DATA,
    // 不缓存
    NONE,
    // 只缓存转换后的资源
    RESOURCE,
    // 由加载框架按数据来源自动选择
    AUTOMATIC
}
