/*
 * Builds and tears down the view tree of a web page: a layout inflated from hlgb_web_gmu holding a
 * pull-to-refresh view, whose content is a RelativeLayout that wraps a full-size white
 * LightWebView. init must run before the getters return any views. destroy expects init to have
 * run, because it calls methods on the layout fields without null checks. After destroy every
 * getter returns null.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

public class WebViewContainer implements IWebViewContainer {

    private static final String TAG = WebViewContainer.class.getName();
    /**
     * 根视图
     */
    private View mView;
    /**
     * gmu内容视图
     */
    private LinearLayout webGmuContentLayout;
    /**
     * 下拉刷新视图
     */
    private XPullRefreshView mXPullRefreshView;
    /**
     * 内容视图容器
     */
    private RelativeLayout mContainerView;
    /**
     * WebView
     */
    private LightWebView mWebView;

    @Override
    public LightWebView getWebView() {
        return mWebView;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public RelativeLayout getContainerView() {
        return mContainerView;
    }

    @Override
    public LinearLayout getWebGmuContentLayout() {
        return webGmuContentLayout;
    }

    @Override
    public XPullRefreshView getXPullRefreshView() {
        return mXPullRefreshView;
    }

    @Override
    public void destroy() {
        mView.destroyDrawingCache();
        mView = null;

        webGmuContentLayout.removeAllViews();
        webGmuContentLayout = null;

        mXPullRefreshView.removeAllViews();
        mXPullRefreshView = null;

        mContainerView.removeAllViews();
        mContainerView = null;

        // WebView资源的调用
        if(mWebView == null)
            return;

        mWebView.clearHistory();
        mWebView.clearCache(true);
        // Clearing history and cache and loading about:blank replace the current page before
        // destroy releases the web view.
        mWebView.loadUrl("about:blank");
        mWebView.removeAllViews();

        mWebView.destroy();
        // The clients are cleared after destroy so the view keeps no reference to them.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView = null;
    }

    @Override
    public void init(Context context) {
        // Inflated with no parent, so the caller attaches getView() itself.
        mView = View.inflate(context, R.layout.hlgb_web_gmu, null);
        webGmuContentLayout = (LinearLayout) mView.findViewById(R.id.webgmu_content);
        mXPullRefreshView = (XPullRefreshView) mView.findViewById(R.id.webgmu_scrollview);
        // WebView
        Log.w(TAG, "webview data loading start");

        // 初始化webview
        mWebView = new LightWebView(context);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerView = new RelativeLayout(context);
        mContainerView.addView(mWebView);
        // The web view sits inside mContainerView rather than directly inside the pull-to-refresh
        // view.
        mXPullRefreshView.setContentView(mContainerView);
    }

}
