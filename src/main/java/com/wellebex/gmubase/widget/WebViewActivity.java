/*
 * Hosts a web page in a page activity. onSetContentView takes a web view container (cached or
 * new), wires the web and chrome clients, background colour and pull-to-refresh, and onInitPage
 * then reads error-page, refresh-text and title options and loads the start URL. Links whose path
 * ends in a PDF or office extension are sent to a download path instead: a worker writes the file
 * under external storage and posts code 13 or 14 to fileDownloadHandler, which on 13 opens the
 * file in another GMU and finishes this page. mUrl, mFailingUrl and mIsLoading are shared by
 * loading, refresh and back navigation.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IWebGMUCallback;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.gmubase.widget.pullrefresh.XPullRefreshView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull-refresh listener interfaces so that the XPullRefreshView can call onRefresh
 * and onOpenNegativeMenuPage; onSetContentView registers this activity as both listeners.
 */
public class WebViewActivity extends PageBaseActivity implements XPullRefreshView.IXScrollViewListener,
        XPullRefreshView.IXNegativeMenuListener {
    private static final int DISCONNECT = 1;
    private static final int NEWCONNECT = 0;
    // tag
    public static final String TAG = WebViewActivity.class.getName();

    /**
     * The page manager entry for this id is removed on stop, finish or destroy, whichever comes
     * first; it is nulled after removal so the later lifecycle calls skip it.
     */
    private String mCachePageid;

    /**
     * Holds the URL last passed to loadUrl or composed by parseUrlfromGmu; once it is non-empty,
     * parseUrlfromGmu returns it without composing again.
     */
    protected String mUrl = null;
    /**
     * When non-null, onRefresh loads this URL instead of reloading; onMessage resets it to null on
     * every "onPageStarted" event.
     */
    protected String mFailingUrl = null;
    /**
     * Filled in onInitPage from the "errorPageUrl" key of the GMU config section "config".
     */
    protected String mErrorPageUrl = null;

    /**
     * Set in onInitPage only when the callback registered under the "web" GMU name implements
     * IWebGMUCallback; while set, it takes over the back button entirely.
     */
    protected IWebGMUCallback mWebGMUCallback = null;

    /**
     * The web view and the two layouts below are taken from the container in onSetContentView, so
     * they are null until it has run.
     */
    protected LightWebView mWebView;
    protected RelativeLayout mContainerLayout;
    protected LinearLayout webgmuContentLayout;
    /**
     * One-shot listener: the download handler calls it on the next message, success or failure,
     * then clears it.
     */
    public DownLoadFinishListener downLoadFinishListener = null;
    /**
     * True from loadUrl or a link navigation until the web view client sees the page finish or
     * fail; read through the synchronized isLoading.
     */
    protected boolean mIsLoading = false;
    protected XPullRefreshView mXPullRefreshView;
    /**
     * Both pull flags come from the config keys "enablePulldownRefresh" and "enablePullSecondary"
     * in onSetContentView.
     */
    protected boolean mPullRefreshEnabled = false;
    protected boolean mPullSecondaryEnable = false;
    protected WebView mErrorPage;
    protected WebView mWebViewConsole;

    /**
     * Visibility of the base layout's status bar content, snapshotted in onResume together with
     * titlebarStatus for the header.
     */
    protected int statusBar;
    protected int titlebarStatus;
    protected TabBarStatusListener mSetTabBarStatus;

    /**
     * The back button treats any web view URL containing this local path as the error page and
     * steps two history entries back from it.
     */
    private final String ERROR_PAGE_URL = AppConfig.QII_LOCAL_PATH + "error.html";
    private int mLastNetWorkStat = 0;

    // 收到关闭页面的广播后结束当前页面
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Callback held for other code through the setter and getter below.
     */
    public interface TabBarStatusListener {
        void setStatus(int statusBarStatus);
    }

    public void setTabBarStatusListener(TabBarStatusListener tabBarStatusListener) {
        mSetTabBarStatus = tabBarStatusListener;
    }

    public TabBarStatusListener getTabBarStatusListener() {
        return mSetTabBarStatus;
    }

    /**
     * 下载完成事件监听器
     */
    public interface DownLoadFinishListener {

        void downLoadFinish();
    }

    /**
     * Last page title reported by the chrome client; it is also saved under "title" with
     * save2GmuConfig.
     */
    private String mWebTitle = "";

    /**
     * 公共的setTitle方法，处理了title是网址的情况
     */
    public void setCommonTitle(String title) {
        // A null title leaves the header as it is, as does the not-found title named in the
        // comment below.
        if (title == null) {
            return;
        }
        // android客户端对应的html标题为"找不到网页" ，IOS为 空；对应本地为 文件名(本地固定为html)，
        // 对应服务器使用默认首页则为服务器地址，自定义首页则为自定义首页的文件名,或者自定义首页为free网址，则为free网址本身。
        if ("找不到网页".equals(title)) {
            return;
        }
        // A title beginning with "http" (which covers "https") is dropped, so an address never
        // replaces the current header text.
        if (!(title.startsWith("http") || title.startsWith("https"))) {
            if (mWebView != null) {
                if (("http://" + title).equals(mWebView.getUrl()) || ("https://" + title).equals(mWebView.getUrl())) {
                    super.setTitle("");
                    return;
                }
                // For local file pages a title that the URL ends with, such as a bare file name,
                // also blanks the header.
                if (mWebView.getUrl() != null && mWebView.getUrl().startsWith("file://")
                        && mWebView.getUrl().endsWith(title)) {
                    super.setTitle("");
                    return;
                }
            }
            // Any other title, including one seen before the web view exists, is shown unchanged.
            super.setTitle(title);
        }
    }

    /**
     * 是否使用自定义title，需在inputParam或gmuconfig中设置disableHTMLTitle为true，
     * 否则该开关不生效
     */
    protected boolean isUseCustomTitle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout.hideFooter();
    }

    /**
     * 给内容容器添加内容
     *
     * @param contentContainer 内容容器
     */
    @Override
    protected void onSetContentView(Context ctx, ViewGroup contentContainer) {
        LogUtils.d("Web", "onSetContentView start" + System.currentTimeMillis());
        // 给内容添加视图
        try {
            // A null cached container or any exception while fetching one falls back to a freshly
            // initialised container, so mWebViewContainer is never null after this block.
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(this);
            if (mWebViewContainer == null) {
                mWebViewContainer = new WebViewContainer();
                mWebViewContainer.init(this);
            }
        } catch (Exception e) {
            mWebViewContainer = new WebViewContainer();
            mWebViewContainer.init(this);
            e.printStackTrace();
        }
        // The container's root view is attached first; every view field below is read from this
        // same container, so they must be set after it is chosen.
        contentContainer.addView(mWebViewContainer.getView());
        mContainerLayout = mWebViewContainer.getContainerView();
        mWebView = mWebViewContainer.getWebView();
        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();
        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();
        // Applies the reflective draw-during-animation change, which acts only on API levels 17 to
        // 23.
        setDrawDuringWindowsAnimating(mWebView);
        // 设置 webview
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both refresh indicators stop here and in onReceivedError, so a pull-to-refresh
                // spinner ends whether the load succeeds or fails.
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onPageFinished(view, url);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
                super.onReceivedError(view, errorCode, description, failingUrl);
                synchronized (this) {
                    mIsLoading = false;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The loading flag is set before deciding how the link is handled, including links
                // that go to download below.
                synchronized (this) {
                    mIsLoading = true;
                }

                if (url != null) {
                    Uri uri = Uri.parse(url);
                    if (uri != null && uri.getPath() != null) {
                        String filename = uri.getPath();
                        // Only the URL path is tested, so a query does not hide the extension:
                        // path "/r/report.pdf" with "?v=2" is still downloaded. The match is
                        // case-sensitive, so ".PDF" stays in the web view. Returning true keeps
                        // the web view from navigating.
                        if (filename.endsWith(".pdf") || filename.endsWith(".doc") || filename.endsWith(".docx") || filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
                            donwloadFile(url);
                            return true;
                        }
                    }

                }
                // Every other link keeps the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            // 描述：网页加载过程中监听网页源代码请求的各类资源,并将每一次加载的资源url返回
            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);
            }
        });
        // 设置 webchromeClient
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With a custom title, page titles are ignored so that the input-parameter title
                // set in onInitPage and onResume stays.
                if (isUseCustomTitle) {
                    // 如果使用自定义title,则页面改变时不需要改变title.
                } else {
                    // The title is read back from the view; it is shown through setCommonTitle's
                    // filtering but saved to the config unfiltered.
                    mWebTitle = view.getTitle();
                    setCommonTitle(mWebTitle);
                    save2GmuConfig("title", mWebTitle);
                }
            }
        });
        // pull to refresh ptr
        if (mGmuConfig != null) {
            try {
                // Both flags are read only when "enablePulldownRefresh" exists. If
                // "enablePullSecondary" is then absent, getBoolean throws, the catch prints it,
                // mPullSecondaryEnable stays false and mPullRefreshEnabled keeps the value already
                // read.
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enablePulldownRefresh")) {
                    mPullRefreshEnabled = mGmuConfig.getConfig().getBoolean("enablePulldownRefresh");

                    mPullSecondaryEnable = mGmuConfig.getConfig().getBoolean("enablePullSecondary");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 背景色
        if (mGmuConfig != null
                && (mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE)) {
            // getStyleColor returns Integer.MIN_VALUE when no colour is set; the page's own
            // "backgroundColor" is used first.
            mWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        } else {
            // Otherwise the main GMU config's "content" background colour applies, and if that is
            // also unset the web view keeps its default background.
            GmuConfig config = GmuManager.getInstance().getMainGmuConfig();
            if (config != null) {
                int color = config.getStyleColor("content", "backgroundColor");
                if (color != Integer.MIN_VALUE) {
                    mWebView.setBackgroundColor(color);
                }
            }
        }
        // XPullRefreshView
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);

        mXPullRefreshView.setEnablePullNegativeMenu(mPullSecondaryEnable);

        // Load-more and auto-load are always off; only pull-down refresh and the negative menu
        // follow the config.
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        // Registers this activity so that pull gestures reach onRefresh and
        // onOpenNegativeMenuPage.
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setIXNegativeMenuListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());

    }

    /**
     * Source of all the view fields; onDestroy destroys it and nulls it.
     */
    private IWebViewContainer mWebViewContainer;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait clears fullscreen and forces non-fullscreen; landscape does the reverse. Each
        // case clears the opposite flag first so the two are not left set together.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化界面
     */
    @Override
    protected void onInitPage() {
        // 注册关闭页面的broadcast接 收器

        IntentFilter intentFilter = new IntentFilter("finish_wrapper_activity");
        // The receiver goes through the local broadcast manager, so only in-process broadcasts
        // with this action finish the page.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        Object obj = GmuManager.getInstance().getGMUCallback(getGMUName());
        // instanceof also rejects a null lookup result, leaving the callback null and the default
        // back handling in place.
        if (obj instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) obj;
        }
        if (mGmuConfig != null) {
            mErrorPageUrl = mGmuConfig.getStringValue("config", "errorPageUrl");
            // pull to refresh ptr
            String u1 = mGmuConfig.getStringValue("config", "pullRefreshNormalText");
            String u2 = mGmuConfig.getStringValue("config", "pullRefreshReadyText");
            String u3 = mGmuConfig.getStringValue("config", "pullRefreshRefreshingText");

            // Reapplies the flag that onSetContentView already read from config, then sets the
            // three refresh texts from "config"; these may be null when the keys are absent.
            setPullRefreshEnabled(mPullRefreshEnabled);
            setPullRefreshText(u1,u2, u3);
        }
        if (mInputParam != null) {
            try {
                // Custom title is on when either the input parameter or the config sets
                // "disableHTMLTitle" true, with the input parameter checked first. It then shows
                // the input "title" and fetches "subtitle" when present; otherwise page titles
                // drive the header.
                if ((mInputParam.has("disableHTMLTitle") && mInputParam.getBoolean("disableHTMLTitle"))
                        || (mGmuConfig != null &&
                        mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableHTMLTitle")
                        && mGmuConfig.getConfig().getBoolean("disableHTMLTitle"))) {
                    isUseCustomTitle = true;
                    if (mInputParam.has("title")) {
                        String srcTitle = mInputParam.optString("title", "");
                        setCommonTitle(srcTitle);
                    }
                    if (mInputParam.has("subtitle")) {
                        fetchsubtitle();
                    }
                } else {
                    isUseCustomTitle = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Loads last, after the callback, texts and title mode are set; a null start URL is still
        // passed to loadUrl.
        loadUrl(parseUrlfromGmu());

    }

    /** 文件下载完成消息 */
    private Handler fileDownloadHandler = new Handler() {
        // The pending finish listener fires once for any message, then is cleared so a second
        // download does not call it again.
        public void handleMessage(android.os.Message msg) {
            if (downLoadFinishListener != null) {
                downLoadFinishListener.downLoadFinish();
                downLoadFinishListener = null;
            }
            // Code 13 carries the file name in obj and the saved path under "path"; code 14 only
            // signals failure and shows a centred toast.
            if (msg.what == 13) {// 文件下载完成，使用gmu打开并关闭当前页面
                try {
                    FragmentActivity ctx = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    String title = (String) msg.obj;
                    String path = msg.getData().getString("path");

                    // The suffix is the text after the last dot, compared case-insensitively:
                    // "photo.JPG" gives "JPG" and opens the gallery; a name without a dot yields
                    // the whole name.
                    String suffix = title.substring(title.lastIndexOf(".") + 1);
                    if ("jpg".equalsIgnoreCase(suffix) || "png".equalsIgnoreCase(suffix)
                            || "gif".equalsIgnoreCase(suffix) || "jpeg".equalsIgnoreCase(suffix)) {
                        // 图片格式的文件使用给定的格式打开
                        String imgPath  = "file://" + path;
                        JSONObject json = new JSONObject();
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(imgPath); //图片的路径
                        json.put("images", jsonArray);

                        JSONObject gmuInput = new JSONObject();
                        gmuInput.put("imageparams", json);
                        GmuManager.getInstance().openGmu(ctx, "gmu://gallery_priview", gmuInput, null);

                    } else {
                        // Other files go to the file GMU with "filePath"; "isPreview" is added
                        // when the path lies under a "/previewcache/" directory.
                        JSONObject json = new JSONObject();
                        json.put("filePath",path);
                        if (path.contains("/previewcache/")) {
                            json.put("isPreview", true);
                        }
                        Bundle bunle = new Bundle();
                        // The header title drops the extension: "report.pdf" shows as "report", a
                        // name without a dot is used as is.
                        String titleShow=title.contains(".")?title.substring(0,title.lastIndexOf(".")):title;
                        bunle.putString("bundle_key_gmu_title", titleShow);
                        GmuManager.getInstance().openGmu(ctx, "gmu://file", json, bunle);
                    }
                    // The page closes only after the hand-off; any exception above is printed and
                    // leaves this page open.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 14) {// 文件下载失败
                Toast toast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        };
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the page on stop also means finish and onDestroy find the id already null.
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    /**
     * 关闭当前页面
     */
    @Override
    public void finish() {
        super.finish();

        // super.finish runs first; the page entry is then removed if onStop has not done so.
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onInitPage.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        if (mWebViewContainer != null) {
            // The container is destroyed and dropped here, so no view field may be used after
            // onDestroy.
            mWebViewContainer.destroy();
            mWebViewContainer = null;
        }

        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }

    /**
     * 获取gmu传参中的url
     *
     * @return url
     */
    public String parseUrlfromGmu() {
        // A URL already loaded or composed is returned as is; otherwise "startPage" from the input
        // parameters is composed by the web view with the GMU config. A null composition returns
        // null and leaves mUrl unchanged; only a successful one registers the input display
        // adapter and caches the result.
        if (!TextUtils.isEmpty(mUrl))
            return mUrl;
        if (mInputParam == null) {
            return null;
        }
        String u = mInputParam.optString("startPage");
        String u1 = null;
        u1 = mWebView.composeUrl(u, mGmuConfig);
        String rut = null;
        if (u1 != null) {
            registerInputDisplayAdapter();
            rut = u1;
            mUrl = rut;

        } else {
            rut = null;
            return rut;
        }

        return rut;
    }

    public void fetchsubtitle() {
        if (mInputParam == null) {
            return;
        }
        // An empty or missing subtitle does nothing; a non-empty one is posted to the header view
        // so it is set on the UI thread after pending layout work.
        final String subtilte = mInputParam.optString("subtitle", "");
        if (!TextUtils.isEmpty(subtilte)) {

            getHeader().post(new Runnable() {
                @Override
                public void run() {
                    getHeader().setSecondTitle(subtilte);
                }
            });
        }
    }

    /**
     * load url
     *
     * @param url url
     */
    public void loadUrl(String url) {
        // Uses the same path-extension check as shouldOverrideUrlLoading; such URLs are downloaded
        // and mUrl and the loading flag stay unchanged.
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getPath() != null) {
                String filename = uri.getPath();
                if (filename.endsWith(".pdf") || filename.endsWith(".doc") || filename.endsWith(".docx")
                        || filename.endsWith(".xls") || filename.endsWith(".xlsx")) {

                    donwloadFile(url);

                    return;
                }
            }
        }

        // mUrl is replaced before the load so parseUrlfromGmu and later code see the new address;
        // a null URL is also stored and passed on.
        mUrl = url;
        synchronized (this) {
            mIsLoading = true;
        }

        mWebView.loadUrl(mUrl);
        LogUtils.d("url:", mUrl);

    }

    /** 执行调用mWebView的clearHistory() */
    public void clearHistory() {
        // Only the web view's history is cleared, not the page manager's.
        mWebView.clearHistory();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
        // Stores the flag and pushes it to the refresh view, so it must be called after
        // onSetContentView.
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);

    }

    // pull to refresh ptr
    public void setPullRefreshText(String a1, String a2, String a3) {
        mXPullRefreshView.setRefreshText(a1,a2,a3);

    }


    @Override
    public void onBackButtonClicked(View view) {
        // With a GMU callback the callback handles back; the header's back button is then shown
        // only while the web view or the page manager can still go back.
        if (mWebGMUCallback != null) {
            mWebGMUCallback.onBack();

            if (getHeader() != null) {
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else {
            // On the error page, two history steps back pass over the error entry when history
            // allows; otherwise the base class handles back.
            if (mWebView.getUrl() != null && mWebView.getUrl().contains(ERROR_PAGE_URL)) // 404页面onBack
            {
                if (mWebView.canGoBackOrForward(-2)) {
                    mWebView.goBackOrForward(-2);
                } else {
                    super.onBackButtonClicked(view);
                }
                if (getHeader() != null) {
                    if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                        getHeader().getBackBtn().setVisibility(View.VISIBLE);
                    } else {
                        getHeader().getBackBtn().setVisibility(View.GONE);
                    }
                }
            } else {
                // Normal pages step back in the web view first and leave the page to the base
                // class only when no web history remains.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    if (getHeader() != null) {
                        if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                            getHeader().getBackBtn().setVisibility(View.VISIBLE);
                        } else {
                            getHeader().getBackBtn().setVisibility(View.GONE);
                        }
                    }
                } else {
                    super.onBackButtonClicked(view);
                }
            }
        }
    }

    @Override
    public Object onMessage(String eventName, Object object) {
        LogUtils.d("Web>>>>>>onMessage", eventName);
        // A newly started page clears the failing URL, so the next pull-to-refresh uses reload.
        if ("onPageStarted".equals(eventName)) {
            mFailingUrl = null;
        } else if ("onReceivedError".equals(eventName)) {

        } else if ("onPageFinished".equals(eventName)) {
            // After a page finishes, the back button is visible only if the web view or the page
            // manager has history.
            if (getHeader() != null) {
                if ((mWebView != null && mWebView.canGoBack())
                        || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if ("onSinglePageFinished".equals(eventName)) {
            if (getHeader() != null) {
                if ((mWebView != null && mWebView.canGoBack())
                        || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }

                // 添加关闭按钮
                try {
                    // The close button appears only when the page manager can go back and config
                    // "showCloseButton" is true. It uses left button 1 unless "left_item" is
                    // configured in "navigationbar", then left button 2; it is hidden again once
                    // the web view has no history.
                    if (HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig != null
                            && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("showCloseButton")
                            && mGmuConfig.getConfig().getBoolean("showCloseButton")) {
                        if (mWebView != null && mWebView.canGoBack()) {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn1().setText("关闭");
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn2().setText("关闭");
                            }
                        } else {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.GONE);
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every event, handled or not, is still forwarded to the base class and its result
        // returned.
        return super.onMessage(eventName, object);
    }

    /**
     * Name used in onInitPage to look up this page's GMU callback.
     */
    public static String getGMUName() {
        return "web";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hardware acceleration is requested again on every resume.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Reapplies the input-parameter title and subtitle on resume, since page titles do not
        // overwrite them in custom-title mode.
        if (isUseCustomTitle) {
            if (mInputParam != null && mInputParam.has("title")) {
                String srcTitle = mInputParam.optString("title", "");
                setCommonTitle(srcTitle);
            }
            if (mInputParam != null && mInputParam.has("subtitle")) {
                fetchsubtitle();
            }
        }

        // Records status bar and header visibility into statusBar and titlebarStatus whenever the
        // host is a PageBaseActivity.
        if (getActivity() instanceof PageBaseActivity) {
            statusBar = ((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().getVisibility();
            titlebarStatus = getHeader().getVisibility();
        }

    }

    @Override
    public void onStopLoadMore() {
    }

    @Override
    public void onStopRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        // Always true for the refresh view's vertical scroll check.
        return true;
    }

    @Override
    public void onRefresh() {

        // After a failure the failing URL is loaded again; otherwise the current page reloads.
        if (mFailingUrl == null) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mFailingUrl);
        }

    }

    @Override
    public void onOpenNegativeMenuPage() {

        // Pulling the negative menu only shows a short toast.
        Toast.makeText(this, "打开负一屏", Toast.LENGTH_SHORT).show();

    }

    public WebView getWebView() {

        return mWebView;
    }

    /**
     * Synchronized on the activity.
     */
    public synchronized boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public void refreshPage() {

        // Unlike onRefresh, this always reloads and ignores mFailingUrl.
        mWebView.reload();


    }


    /**
     * 获取文件名称
     *
     */
    public String getReallyFileName(String trueUrl) {

        // Opens a network connection, so it runs on the download worker thread. It returns null
        // for a null or empty URL, and "" when a malformed URL or I/O error stops it before a name
        // is found.
        String fileName = "";
        HttpURLConnection conn = null;
        if (trueUrl == null || trueUrl.length() < 1) {
            return null;
        }
        try {
            URL url = new URL(trueUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            int responseCode = conn.getResponseCode();
            URL trueurl = conn.getURL();
            LogUtils.d("H3c", "x:" + trueurl);// 如果第一步获得的跳转url不正确，则在此获取，在本次调用中没用到
            String dispostion = conn.getHeaderField("Content-Disposition");
            if (!TextUtils.isEmpty(dispostion)) {
                dispostion = URLDecoder.decode(dispostion, "UTF-8");
                // The decoded header is split on ";" and the last part containing "filename" wins.
                // "filename*=UTF-8''x.pdf" split on "'" gives ["filename*=UTF-8", "", "x.pdf"], so
                // index 2 is the name; plain filename="a b.pdf" takes the text after the last "="
                // and strips the quotes.
                String[] tagetval = dispostion.split(";");
                for (int i = 0, len = tagetval.length; i < len; i++) {
                    if (tagetval[i].contains("filename")) {
                        if (tagetval[i].contains("*=")) {
                            fileName = tagetval[i].split("'")[2];
                        } else {
                            fileName = tagetval[i].substring(tagetval[i].lastIndexOf("=") + 1);
                            if (fileName.startsWith("\"")) {
                                fileName = fileName.substring(fileName.indexOf('"') + 1, fileName.lastIndexOf('"'));
                            }
                        }
                    }
                }
            }

            // Without a header name, the path of the final URL after redirects is used, e.g.
            // "/files/r.pdf".
            if (TextUtils.isEmpty(fileName) || fileName.length() < 1) {
                fileName = trueurl.getPath();
            }
            Uri uri = Uri.parse(trueUrl);

            // Only the last path segment is kept: "/files/r.pdf" becomes "r.pdf"; the requested
            // URL's path is used only when the final path is empty.
            if (TextUtils.isEmpty(fileName)) {
                fileName = uri.getPath().toString().substring(uri.getPath().toString().lastIndexOf("/") + 1, uri.getPath().toString().length());
            } else {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return fileName;

    }

    // 开始下载文件。

    public File downloadFileFromServer(String url, String title, String path, Handler handler)
            throws IOException {

        try {
            // Returns null without a message when external storage is not mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                return null;
            InputStream is = new URLWrapper(url)
                    .openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
            File parent = new File(path);
            if (!parent.exists()) {
                // mkdir creates only the last directory of the path.
                parent.mkdir();
            }
            String pathName = path + "/" + title;
            File file = new File(pathName);
            OutputStream os = new FileOutputStream(file);
            BufferedInputStream bs = new BufferedInputStream(is);

            // Copies in 64 KiB blocks while counting the bytes written.
            byte[] dates = new byte[65536];
            int n = 0;
            int totalSize = 0;
            while ((n = bs.read(dates)) != -1) {
                os.write(dates, 0, n);
                totalSize += n;
            }

            os.close();
            bs.close();
            is.close();
            // Only a non-empty download posts code 13 with the name and path; an empty file is
            // still returned but posts nothing.
            if (totalSize != 0) {// 数据流不为0才发送消息
                Message msg = new Message();
                msg.what = 13;
                msg.obj = title;
                Bundle bundle = new Bundle();
                bundle.putString("path", pathName);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
            return file;

        } catch (FileNotFoundException e) {
            // A toast from this worker thread needs a Looper, so one is prepared and run here.
            Looper.prepare();
            Toast toast = Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 下载文件，必要时先申请读写权限
     */
    public void donwloadFile(final String url) {
        // 预先加载文件组件类
        try {
            // Loads a file-module class by name before downloading; any lookup or construction
            // failure is only printed.
            Class cls = Class.forName("com.wellebex.filegmu.FileUtiles");
            cls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int a1 = 0;
        // Before API 23 permissions are granted at install, so a1 stays 0 (granted) and the
        // download starts at once.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            a1 = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (a1 != 0) { // 需要权限申请
            // Otherwise read and write storage are requested; on success the download starts, on
            // refusal a toast shows and nothing is downloaded.
            PermissionsHelper.checkPermission(activity, new String[]{
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionCallBack() {

                        @Override
                        public void onSucessed(Bundle atb) {
                            downloadFileFromServer(url);
                        }

                        @Override
                        public void onFailed(Bundle atb) {
                            Toast toast = Toast.makeText(getActivity(), "未获取读写权限！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
        } else {
            downloadFileFromServer(url);
        }
    }

    public void downloadFileFromServer(final String url) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a new thread; only URLs starting with "http" (covering "https") are
                    // downloaded, other schemes only show a toast.
                    if (url.startsWith("http")) {
                        String title = getReallyFileName(url);
                        try {
                            // A name without a dot gets the URL's text from its last dot when the
                            // URL ends with an image extension or contains ".pdf": name "get" for
                            // URL ".../get?f=a.png" becomes "get.png".
                            if ((!title.contains(".")) &&
                                    (url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg") || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".gif") || (url.contains(".pdf")))) {
                                title = title + url.substring(url.lastIndexOf("."));//加上文件后缀
                            }
                            // Files are saved under "download" in external storage and reported
                            // through fileDownloadHandler.
                            downloadFileFromServer(url, title, Environment.getExternalStorageDirectory() + "/download", fileDownloadHandler);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Looper.prepare();
                        Toast toast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 带有cookie信息的下载
     */
    public void downloadFileFromWeb(final String cookieStr, final String path, final String fileName,
            final String distFolderPath) {
        // onPreExecute runs on the UI thread and shows the loading toast; doInBackground connects
        // with the cookie, then writes the file directly, or after a permission grant on a new
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    Class cls = Class.forName("com.wellebex.filegmu.FileUtiles");
                    cls.newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }
                Toast toast = Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                int a0 = 0;
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    a0 = activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                try {
                    // An empty path returns without posting any message.
                    if (TextUtils.isEmpty(path)) {
                        return null;
                    }

                    final URL url = new URL(path);
                    final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // The given cookie string is sent as the request's Cookie header.
                    conn.addRequestProperty("Cookie", cookieStr);
                    conn.setDoInput(true);
                    conn.connect();
                    // When write permission is missing the connection is already open; the
                    // callback either copies the stream on a new thread or posts code 14 on
                    // refusal.
                    if (a0 != 0) { // 需要权限申请
                        PermissionsHelper.checkPermission(activity, new String[]{
                                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                new PermissionCallBack() {

                                    @Override
                                    public void onSucessed(Bundle atb) {
                                        // 开启新的线程去写文件。
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    InputStream is = conn.getInputStream();
                                                    File parent = new File(distFolderPath);
                                                    if (!parent.exists()) {
                                                        parent.mkdir();
                                                    }
                                                    String pathName = distFolderPath + "/" + fileName;
                                                    File file = new File(pathName);
                                                    OutputStream os = new FileOutputStream(file);
                                                    BufferedInputStream bs = new BufferedInputStream(is);

                                                    byte[] dates = new byte[65536];
                                                    int n = 0;
                                                    int totalSize = 0;
                                                    while ((n = bs.read(dates)) != -1) {
                                                        os.write(dates, 0, n);
                                                        totalSize += n;
                                                    }
                                                    os.close();
                                                    bs.close();
                                                    is.close();
                                                    // Unlike the other download path, an empty body here
                                                    // posts code 14, so the page shows a failure toast.
                                                    if (totalSize != 0) {// 数据流不为0才发送消息
                                                        Message msg = new Message();
                                                        msg.what = 13;
                                                        msg.obj = fileName;
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("path", pathName);
                                                        msg.setData(bundle);
                                                        fileDownloadHandler.sendMessage(msg);
                                                    } else {
                                                        Message msg = Message.obtain();
                                                        msg.what = 14;
                                                        fileDownloadHandler.sendMessage(msg);
                                                    }
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    // 下载失败消息
                                                    Message msg = Message.obtain();
                                                    msg.what = 14;
                                                    fileDownloadHandler.sendMessage(msg);
                                                }
                                            }
                                        }).start();
                                    }

                                    @Override
                                    public void onFailed(Bundle atb) {
                                        Message msg = Message.obtain();
                                        msg.what = 14;
                                        fileDownloadHandler.sendMessage(msg);
                                    }
                                });
                        // Returns at once; the file is written later from the permission callback.
                        return null;
                    }

                    try {
                        InputStream is = conn.getInputStream();
                        File parent = new File(distFolderPath);
                        if (!parent.exists()) {
                            parent.mkdir();
                        }
                        String pathName = distFolderPath + "/" + fileName;
                        File file = new File(pathName);
                        OutputStream os = new FileOutputStream(file);
                        BufferedInputStream bs = new BufferedInputStream(is);

                        byte[] dates = new byte[65536];
                        int n = 0;
                        int totalSize = 0;
                        while ((n = bs.read(dates)) != -1) {
                            os.write(dates, 0, n);
                            totalSize += n;
                        }
                        os.close();
                        bs.close();
                        is.close();
                        // With permission already granted the file is copied here on the AsyncTask
                        // thread, posting 13 for a non-empty body and 14 for an empty one or an
                        // I/O error.
                        if (totalSize != 0) {// 数据流不为0才发送消息
                            Message msg = new Message();
                            msg.what = 13;
                            msg.obj = fileName;
                            Bundle bundle = new Bundle();
                            bundle.putString("path", pathName);
                            msg.setData(bundle);
                            fileDownloadHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 14;
                            fileDownloadHandler.sendMessage(msg);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 下载失败消息
                        Message msg = Message.obtain();
                        msg.what = 14;
                        fileDownloadHandler.sendMessage(msg);
                    }

                } catch (Exception e) {
                    // URL 失败消息
                    Message msg = Message.obtain();
                    // Any other exception, such as a malformed URL or a failed connect, also posts
                    // code 14.
                    msg.what = 14;
                    fileDownloadHandler.sendMessage(msg);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute();
    }

    /** 开始下载文件，下载结束后执行listener中的回调方法 */

    public void startDownLoadFIile(String cookieStr, String url, String title) {
        // Downloads with the cookie into the external storage "download" folder, using the given
        // title as the file name.
        downloadFileFromWeb(cookieStr, url, title, Environment.getExternalStorageDirectory() + "/download");
    }

    public void setDownLoadFinishListener(DownLoadFinishListener downLoadFinishListener) {
        // Only installs a listener when none is pending, so the first one stays until a download
        // message clears it.
        if (this.downLoadFinishListener == null) {
            this.downLoadFinishListener = downLoadFinishListener;
        }
    }

    /**
     * 兼容6.0以下版本：在windows animating期间开启draw
     * @param view
     */
    private void setDrawDuringWindowsAnimating(View view) {
        // Returns at once above API 23 and below API 17.
        if ((Build.VERSION.SDK_INT > 23) || (Build.VERSION.SDK_INT < 17)) return;// api 23 以上,或 4.2(api 17)以下
        if (Build.VERSION.SDK_INT >= 17) {
            // 非常绕的实现，参考源码View的onVisibilityChanged
            try {
                // The root view's parent is the window's view root; its declared method is found
                // by reflection, made accessible and called with true. Any failure, such as the
                // method being absent, is printed and ignored.
                View rootView = view.getRootView();// getParent之前必须确保mAttachInfo已存在
                ViewParent vp = rootView.getParent();
                Method method = vp.getClass().getDeclaredMethod("setDrawDuringWindowsAnimating", boolean.class);
                method.setAccessible(true);
                method.invoke(vp, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            handleDispatchDoneAnimating(view);
        }
    }

    // 4.2（api 17）以下 ,按照View#onVisibilityChanged，处理的dispatchDoneAnimating
    private void handleDispatchDoneAnimating(View view) {
        try {
            View rootView = view.getRootView();// getParent之前必须确保mAttachInfo已存在
            ViewParent vp = rootView.getParent();
            // Looks up the no-argument method on the root view's parent by reflection; any failure
            // is printed and ignored.
            Method method = vp.getClass().getDeclaredMethod("handleDispatchDoneAnimating");
            method.setAccessible(true);
            method.invoke(vp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
