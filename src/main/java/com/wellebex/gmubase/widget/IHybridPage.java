package com.wellebex.gmubase.widget;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Map;

/**
 * 混合页面接口：由页面Activity(PageBaseActivity)和页面Fragment(PageBaseFragment)实现，
 * PageManager 通过它管理页面栈、缓存和导航栏按钮事件
 */
public interface IHybridPage {

    FragmentActivity getActivity();

    /**
     * native 向页面发送消息
     */
    Object onMessage(String message, Object data);

    /**
     * 页面关闭时带回给上一页面的参数
     */
    Map<String, String> outputParams();

    void onBackButtonClicked(View view);

    void onLeft1ButtonClicked(View view);

    void onLeft2ButtonClicked(View view);

    void onRight1ButtonClicked(View view);

    void onRight2ButtonClicked(View view);

    boolean isCached();

    void setCached(boolean isCached);

    String getPageId();

    void setPageId(String pageId);

    boolean isPage();

    void setIsPage(boolean isPage);

    boolean isPreLoad();

    void setPreLoad(boolean isPreLoad);

    boolean isEnableAnimation();

    void close();

    void prepareToClose();

    void refreshPage();

    void setTabBarCallback(FragmentGroup.ITabBarCallback tabBarCallback);
}
