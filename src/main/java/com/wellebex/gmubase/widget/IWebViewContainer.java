/*
 * Contract for an H5 container that sets itself up from a Context and exposes its root view,
 * LightWebView, layout parts, pull-to-refresh view and a destroy call.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

/**
 * H5容器：WebView容器类接口
 */
public interface IWebViewContainer {
    public void init(Context context);
    public View getView();
    public void destroy();
    public LightWebView getWebView();
    public RelativeLayout getContainerView();
    public LinearLayout getWebGmuContentLayout();
    public XPullRefreshView getXPullRefreshView();
}
