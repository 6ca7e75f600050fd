package com.wellebex.gmubase.bean.imageAdapter;

/**
 * 图片解码质量
 */
public enum HsImageQuality {
    // 加载框架默认
    DEFAULT,
    // ARGB_8888
    HIGH,
    // RGB_565
    LOW
}
