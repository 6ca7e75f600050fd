package com.wellebex.gmubase.Interface;

/**
 * 小程序预览更新接口，由预览模块(com.wellebex.mppreview.PreviewUpdateManager)实现
 */
public interface IPreviewUpdateManager {
}
