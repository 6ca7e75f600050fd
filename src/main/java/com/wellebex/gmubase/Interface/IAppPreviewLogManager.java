package com.wellebex.gmubase.Interface;

/**
 * 应用预览日志管理接口，由lightview模块实现，HybridCore按类名加载
 */
public interface IAppPreviewLogManager {
}
