package com.wellebex.gmubase.Interface;

/**
 * 导航栏搜索框的搜索回调
 */
public interface ISearchHeaderCallBack {
    /**
     * @param text 输入框中的文字
     */
    String searchOnClick(String text);
}
