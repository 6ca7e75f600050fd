package com.wellebex.gmubase.widget;

/**
 * 弹出菜单回调：菜单项点击后关闭菜单
 */
public interface IMenuCallback {
    void hide();
}
