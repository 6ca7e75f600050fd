package com.wellebex.frameworkgmu;

/**
 * 主页底部tab点击监听
 */
public interface IGMUTabBarButtonClick {
    /**
     * @param index 当前选中的tab下标
     */
    void onTabBarClick(int index);
}
