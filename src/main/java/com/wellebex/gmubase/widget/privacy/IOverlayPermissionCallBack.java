package com.wellebex.gmubase.widget.privacy;

/**
 * 权限提示浮层按钮回调
 */
public interface IOverlayPermissionCallBack {
    /**
     * 点击"退出"
     */
    void onQuit();

    /**
     * 点击"下一步"
     */
    void onNext();
}
