package com.wellebex.webgmu;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.WebViewActivity;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.plugin.JSFileConstants;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends WebViewActivity, which supplies mWebView, mXPullRefreshView, mErrorPage, mGmuConfig, the
 * header and the page lifecycle hooks that the overrides below build on.
 */
public class WebGmuActivity extends WebViewActivity {

    /**
     * NEWCONNECT and DISCONNECT are the two values the network watcher registered in onInitPage
     * writes into mLastNetWorkStat.
     */
    private static final int NEWCONNECT = 0;
    /**
     * Request code for the file chooser opened by openImageChooserActivity; onActivityResult
     * ignores results that carry any other code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int DISCONNECT = 1;
    /**
     * Static, so one callback is shared by every instance: setPluginCallback replaces it,
     * onJsAlert reports to it, and onDestroy of any instance sets it back to null.
     */
    private static IPluginCallback mPluginCallback;

    /**
     * Custom header button state: the plain fields belong to the first left/right slot and the "2"
     * fields to the second slot. The click handlers read the action fields before falling back to
     * the view tag.
     */
    private String mCustomLeftButtonTitle;
    private String mCustomRightButtonTitle;
    private String mCustomLeftButtonTitle2;
    private String mCustomRightButtonTitle2;
    private String mCustomLeftButtonAction;
    private String mCustomLeftButtonAction2;
    private String mCustomRightButtonAction;
    private String mCustomRightButtonAction2;
    private String cookieStr;
    /**
     * These flags record that the H5 page changed the pull view's colour or enable switch, so the
     * recover methods undo only changes that were actually made.
     */
    private boolean mIsModifyPullBackgroundColor;
    private boolean mIsModifyPullSwitch;
    private int mLastNetWorkStat = NEWCONNECT;
    /**
     * True while a loading indicator view is attached; it stops a second indicator being added and
     * tells the offline timeout whether anything is left to remove.
     */
    private Boolean AddploadFlag = false;
    private View gifimageView;
    /**
     * Cleared by the first deviceready call, so the page-appear notification from that path is
     * sent at most once per instance.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Timestamp set in onPause. onResume and onActivated send the page the milliseconds since
     * then; for example, a pause at 10,000 ms and a resume at 13,500 ms sends 3500. Before the
     * first pause the value is 0, so the page receives the raw current time.
     */
    private long mResumePeriod = 0;
    private Bitmap mCustomLeftButtonBitmap;
    private Bitmap mCustomRightButtonBitmap;
    private Bitmap mCustomLeftButtonBitmap2;
    private Bitmap mCustomRightButtonBitmap2;
    private ImageView imageView;
    private int timeout = 1200;//ms，超过这个时间就停止显示菊花

    /**
     * Last URL seen by onPageStarted; when a page starts with a different URL, the H5 pull-view
     * customisations are reset.
     */
    private String mCurNewUrl;
    /**
     * When true, onJsAlert logs the alert text and forwards it instead of leaving it to the
     * default handling; it clears itself after one alert.
     */
    private Boolean flagAlert = false;

    /**
     * Pending file chooser callbacks: uploadMessage takes a single Uri and uploadMessageAboveL an
     * array from onShowFileChooser. Each is set to null after one delivery, so a later chooser
     * starts from a fresh callback.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * The listener exists only between onResume and onPause, and only when observeScreenShot was
     * enabled by the config in onSetContentView.
     */
    private ScreenShotListenManager mScreenShotListenManager = null;
    private Boolean observeScreenShot = false;

    /**
     * The callback set here is the one onJsAlert forwards messages to.
     */
    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * One client instance serves the whole page lifetime; setPageLoadingListener and the
     * loading-state blocks reach the listener through it.
     */
    private LightWebClient myWebViewClient = new LightWebClient();

    /**
     * Reports whether the WebView is at the top of its content; any scrollY of 0 or less counts as
     * the top.
     */
    @Override
    public Boolean computeScrollVerticalDistance() {
        if (mWebView.getScrollY() <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds the Uri array for the Android 5.0+ chooser callback. A cancelled result or a missing
     * intent delivers null, which tells the WebView that nothing was chosen. Multi-select items
     * come from ClipData, but a non-null data string then replaces that array with one element:
     * three clip items plus a data string deliver one Uri.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                //多选时从ClipData取出全部文件
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                //有单个数据时优先使用
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // The callback must be answered exactly once; clearing it afterwards lets onActivityResult
        // tell whether a chooser is still waiting.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Wires the WebView after the base layout exists: it sets the chrome, page and download
     * clients, adds the JS interface, chooses the cache mode, sets up the back-key handling and
     * registers for app foreground/background events.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup layout) {
        super.onSetContentView(context, layout);
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setTag(mPageId);
        mWebView.setWebChromeClient(new LightChromeClient());
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        //添加js交互接口类，并起别名
        mWebView.addJavascriptInterface(this, "callnativemethod");
        //根据配置中的disableWebCache字段设置webview的缓存模式
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            boolean disableWebCache = mGmuConfig.getConfig().optBoolean("disableWebCache", false);
            if (disableWebCache) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                if (NetworkManager.getInstance().isNetworkConnected()) {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }

            //根据observeScreenShot配置决定是否监听截屏
            if (mGmuConfig.getConfig().optBoolean("observeScreenShot", false)) {
                observeScreenShot = true;
            } else {
                observeScreenShot = false;
            }
        } else {
            if (NetworkManager.getInstance().isNetworkConnected()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        //适配Android 5.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

        // Only the key-up of BACK is handled and consumed; it goes through onBackButtonClicked so
        // the H5 page can veto it. The key-down and all other keys return false and pass on.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    if (getHeader() != null) {
                        onBackButtonClicked(getHeader().getBackBtn());
                    }
                    return true;
                }
                return false;
            }
        });

        // Must pair with the removeAppStateCallBacks call in onDestroy, or the callback keeps
        // receiving events after the page is gone.
        setAPPStateListener();
    }

    @Override
    public String parseUrlfromGmu() {
        return super.parseUrlfromGmu();
    }
    //添加虚拟路径的处理逻辑
    @Override
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(url);
        if (!TextUtils.isEmpty(vHostUrl)) { //如果是虚拟路径的处理逻辑
            if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                processPageStartedAnimation();
                GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(this, vHostUrl, new IOfflineUpdateManager.Callback() {
                    @Override
                    public void result(OfflineResultData result) {
                        // The callback can arrive after the activity has finished, so nothing is
                        // loaded then, and the indicator is removed before any branch runs.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            processPageFinishedAnimation();
                            if (result.getErrorCode() == 1000) {
                                //离线路径获取成功，加载离线页面
                                loadMUrl(url.replace(vHostUrl, "file://" + result.getOfflineFileRootPath()));
                            } else if (result.getErrorCode() == 1001) {
                                //加载空字符串
                                loadMUrl("");
                            } else if (result.getErrorCode() == 1002) {
                                //加载回退地址
                                loadMUrl(url.replace(vHostUrl, result.getFallbackPath().substring(0, result.getFallbackPath().lastIndexOf("/"))));
                            }
                            // On folding screens the page is also force-reloaded after the load
                            // call.
                            if (GmuUtils.isFlodingScreen()) {
                                mWebView.loadUrl("javascript:window.location.reload( true )");
                            }
                        }
                    }
                });
            } else {
                // Without an offline update manager a virtual URL cannot be resolved, so an empty
                // URL is loaded instead.
                loadMUrl("");
            }
            return;
        }
        loadMUrl(url);
    }

    /**
     * Picks the final URL from the path suffix. A ".pdf" path goes to donwloadFile and returns
     * before mIsLoading is touched. ".doc", ".xls" and ".ppt" paths (case-sensitive, so ".docx"
     * does not match) are shown through a remote document viewer, with the source URL-encoded as
     * its src parameter. Everything else loads as given.
     */
    private void loadMUrl(final String tmpurl) {
        Uri u = Uri.parse(tmpurl);

        // A URL with no path cannot be classified by suffix, so it is loaded unchanged.
        if (u == null || u.getPath()==null) {
            mUrl = tmpurl;
        } else {
            String temppath = u.getPath();
            if (temppath.endsWith(".pdf")) {
                donwloadFile(tmpurl);
                return;
            } else if (temppath.endsWith(".doc") || temppath.endsWith(".xls") || temppath.endsWith(".ppt")) {
                // getReallyFileName runs on a background thread; onPostExecute runs on the main
                // thread and sets the title from the result, dropping the last extension
                // ("report.final.doc" becomes "report.final"). isUseCustomTitle then stops the
                // page title from overwriting it.
                new AsyncTask() {

                    String filename = null;

                    @Override
                    protected Object doInBackground(Object[] objects) {
                        filename = getReallyFileName(tmpurl);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if (!TextUtils.isEmpty(filename)) {
                            isUseCustomTitle = true;
                            if (filename.contains(".")) {
                                filename = filename.substring(0, filename.lastIndexOf("."));
                            }

                            setTitle(filename);
                        }
                    }
                }.execute();
                try {
                    mUrl = "https://view.officeapps.live.com/op/view.aspx?src=" + URLEncoder.encode(tmpurl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                mUrl = tmpurl;
            }
        }

        //修改为线程安全
        synchronized (this) {
            if (myWebViewClient != null
                    && myWebViewClient.getPageLoadingListener() != null) {
                myWebViewClient.getPageLoadingListener().onLoading(true);
            }
            mIsLoading = true;
        }
        mWebView.loadUrl(mUrl);
        LogUtils.d("WebGmuActivity", "loadUrl ms: " + System.currentTimeMillis());
    }

    /**
     * The page gets the veto: LightJSBridge.pageShouldBack() is evaluated and its answer comes
     * back through handleBackButtonEvent. A ReferenceError, meaning the bridge is absent, answers
     * 'true' so plain pages still go back; any other error answers 'false' and blocks. API 19+
     * uses evaluateJavascript, and older versions use a javascript: URL.
     */
    @Override
    public void onBackButtonClicked(View view) {

        // 当前页点击物理后退/头部返回按钮，判断H5代码中是否有拦截，有则不处理。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript("try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}", null);
        } else {
            mWebView.loadUrl("javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}");
        }

    }

    /**
     * Reads document.subtitle in the page. Any error reports 'undefined', which setSubtitle
     * discards, so pages without a subtitle leave the header unchanged.
     */
    public void fetchSubtitle() {
        if (mWebView == null){
            return;
        }
        mWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){if(e instanceof ReferenceError){window.callnativemethod.setSubtitle('undefined');}else{window.callnativemethod.setSubtitle('undefined');}}");
    }


    /**
     * Called from JavaScript on a WebView binder thread, not the UI thread, so the header update
     * is posted. The strings "undefined" and "null" arrive when the page has no value and are
     * treated like empty.
     */
    @JavascriptInterface
    public void setSubtitle(final String subtitle) {
        if ("undefined".equals(subtitle) || "null".equals(subtitle) || TextUtils.isEmpty(subtitle)) {
            return;
        }

        getHeader().post(new Runnable() {
            @Override
            public void run() {
                getHeader().setSecondTitle(subtitle);
            }
        });
    }
    /*
     * 当前页点击物理后退/头部返回按钮，判断H5代码中是否有拦截
     * 无JS拦截，则执行后续后退逻辑
     * 有JS拦截，则执行H5逻辑
     */
    @JavascriptInterface
    public void handleBackButtonEvent(final String result) {
        LogUtils.d("js返回结果", "js返回结果" + result);
        if (getActivity() != null) {
            SoftKeyboardStateWatcher softKeyboardStateWatcher = new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity());
            softKeyboardStateWatcher.addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                }

                @Override
                public void onSoftKeyboardClosed() {
                    if (mWebView != null) {
                        mWebView.setFocusableInTouchMode(true);
                        mWebView.requestFocus();
                    }
                }
            });

        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                /*
                 * 若H5无拦截，则执行后续后退相关操作
                 */

                if (result.equals("true")) {
                    if (getHeader() != null) {
                        WebGmuActivity.super.onBackButtonClicked(getHeader().getBackBtn());

                    }
                } else if (result.equals("false")) {
                    //处理H5拦截
                }
            }
        });


    }

    //设置pullrefresh的监听
    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        LogUtils.d("WebGmuActivity", "onPulldownRefresh=" + result);
        mWebView.post(new Runnable() {
            @Override
            public void run() {

                if (result.equals("true")) {
                    //h5提供onPulldownRefresh方法
                    mWebView.loadUrl("javascript:try{LightJSBridge.onPulldownRefresh(function(){window.callnativemethod.stopPulldownRefresh();})}catch(e){console.log('no defined onPulldownRefresh() function.'); };");
                } else {
                    //h5不提供onPulldownRefresh方法
                    mWebView.reload();
                }
            }
        });

    }

    /**
     * Lets the page end the pull animation once its own refresh is done; it is posted because JS
     * interface calls arrive off the UI thread.
     */
    @JavascriptInterface
    public void stopPulldownRefresh() {
        LogUtils.d("WebGmuActivity", "stopPulldownRefresh=");
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    /**
     * Colour validation and the modified flag live in setPullBackgroundColor; here the call is
     * only moved onto the UI thread.
     */
    @JavascriptInterface
    public void setPulldownRefreshBGColor(final String color) {
        LogUtils.d("WebGmuActivity", "setPulldownRefreshBGColor=" + color);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                setPullBackgroundColor(color);
            }
        });
    }

    /**
     * reloadH5 posts its own work to the UI thread, so it can be called directly from the JS
     * thread.
     */
    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    /**
     * Only the exact strings "true" and "false" change the switch; any other value is ignored.
     */
    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        LogUtils.d("WebGmuActivity", "enablePulldownRefresh=" + enable);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(enable)) {
                    setPullRefreshSwitch(true);
                } else if ("false".equals(enable)) {
                    setPullRefreshSwitch(false);
                }
            }
        });
    }

    /*
        H5页面就绪回调，首次加载时通知页面显示
     */
    @JavascriptInterface
    public void deviceready(String deviceready) {
        LogUtils.d("WebGmuActivity", "deviceready=" + deviceready);
        mWebView.post(new Runnable() {
            @Override
            public void run(){
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notityPageAppear();
                }
            }
        });
    }

    /**
     * Resets to transparent only if the page changed the colour, clearing the flag so repeated
     * calls do nothing.
     */
    private void recoverBackgroundColor() {
        if(mIsModifyPullBackgroundColor) {
            mIsModifyPullBackgroundColor = false;
            mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; invalid strings are logged
     * and ignored. The flag is set only after a successful parse, so a rejected colour leaves
     * nothing for recoverBackgroundColor to undo.
     */
    private void setPullBackgroundColor(String color) {
        if (color == null || "undefined".equals(color) || "null".equals(color))
            return;

        int parsedColor;
        try {
            parsedColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            LogUtils.e("WebGmuActivity", "setPullBackgroundColor: " + color);
            return;
        }
        mIsModifyPullBackgroundColor = true;
        mXPullRefreshView.setBackgroundColor(parsedColor);
    }

    /**
     * Restores the page-level default held in mPullRefreshEnabled, not simply true, and only after
     * setPullRefreshSwitch has changed it.
     */
    private void recoverPulldonwRfreshSwitch() {
        if (mIsModifyPullSwitch) {
            mIsModifyPullSwitch = false;
            mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        }
    }

    private void setPullRefreshSwitch(boolean isEnable) {
        mIsModifyPullSwitch = true;
        mXPullRefreshView.setPullRefreshEnable(isEnable);
    }

    /**
     * After a failed load (mFailingUrl set), pulling retries that URL. Otherwise a script asks
     * whether the page defines LightJSBridge.onPulldownRefresh and answers through
     * handlePulldownRefreshEvent.
     */
    @Override
    public void onRefresh() {
        if (mFailingUrl != null) {
            mWebView.loadUrl(mFailingUrl);
        } else {
            //查询当前页面是否提供了自定义刷新操作
            //若提供了则执行h5刷新操作，否则刷新当前页面
            mWebView.loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    //提供给native直接调用的
    @Override
    public Object onMessage(String key, Object value) {
        if (isFinishing()) {
            return super.onMessage(key, value);
        }
        String name = key;
        if ("exit".equals(name)) {
            synchronized (this) {
                if (myWebViewClient != null
                        && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;
            }
            HybridCore.getInstance().getPageManager().back(0);
        }

        return super.onMessage(name, value);
    }

    /**
     * Shows a loading indicator unless disableShowLoading is the string "true", one is already
     * showing, or the activity is gone. With preload_icon set, the icon is looked up first in the
     * sandbox gmu_icon folder and then in the asset folder; if neither has it, the default spinner
     * is used.
     */
    protected void processPageStartedAnimation() {
        if (mGmuConfig != null && mGmuConfig.getConfig() !=null &&
                mGmuConfig.getConfig().has("disableShowLoading") &&
                mGmuConfig.getConfig().optString("disableShowLoading").equals("true")) {
            return;
        }
        if (AddploadFlag) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AddploadFlag = true;
        if (mGmuConfig != null && mGmuConfig.getConfig() != null
                && mGmuConfig.getConfig().has("preload_icon")) {
            //查找sd
            String sdpath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
            if (!new File(sdpath).exists()) {
                //查找asset
                String dirName = GmuUtils.constructAssetName("gmu/gmu_icon");
                sdpath = "file:///android_asset/" + dirName + "/" + mGmuConfig.getConfig().optString("preload_icon");
                if (!GmuUtils.assetExists(dirName, mGmuConfig.getConfig().optString("preload_icon"))) {
                    //找不到就显示默认菊花格式
                    processPageShowDefaultAnimation();
                    return;
                }
            }
            FrameLayout.LayoutParams params = null;
            try {
                //获取Inputstream
                InputStream resourceStream;
                if (sdpath.startsWith("file:///android_asset")) {
                    resourceStream = getActivity().getAssets().open(sdpath.replace("file:///android_asset/", ""));
                } else {
                    resourceStream = new FileInputStream(sdpath);
                }

                //生成imageview or gifview
                if (sdpath.toLowerCase().endsWith(".gif")) {
                    gifimageView = new GmuGifView(getActivity());
                    params = ((GmuGifView) gifimageView).setImage(resourceStream);
                } else {
                    gifimageView = new ImageView(getActivity());
                    Bitmap bitmap = BitmapFactory.decodeStream(resourceStream);
                    if (bitmap != null) {
                        //imageview最大边为50dp，等比例设置宽高
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        int maxWidth_Height = GmuUtils.dip2px(WebGmuActivity.this, 50);
                        if (width >= maxWidth_Height || height >= maxWidth_Height) {
                            height = (int) ((float) height / width * maxWidth_Height);
                            width = maxWidth_Height;
                        }
                        params = new FrameLayout.LayoutParams(width, height);
                    }
                }
                // params stays null when the bitmap could not be decoded, and the view is then
                // added without explicit layout params.
                if (params != null) {
                    params.gravity = Gravity.CENTER;
                    gifimageView.setLayoutParams(params);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            mXPullRefreshView.addView(gifimageView);
        } else {
            processPageShowDefaultAnimation();
        }
    }

    /**
     * Fallback spinner: a 30dp square GmuGifView centred in the pull view. At density 3.0 that is
     * 90x90 px.
     */
    private void processPageShowDefaultAnimation() {
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (30 * getResources().getDisplayMetrics().density), (int) (30 * getResources().getDisplayMetrics().density));
        params.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(params);
        ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    /**
     * The flag is cleared first so the next page start can show an indicator again. Calling this
     * when nothing is attached only resets the flag, which lets the timeouts, the download
     * listener and the page clients all call it freely.
     */
    private void processPageFinishedAnimation() {
        AddploadFlag = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }

    /**
     * Filters titles before passing them to the header: null, the "page not found" text, and
     * anything starting with "http" (which also covers "https") are dropped. A title is applied
     * only while this page is the current page.
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }

        if ("找不到网页".equals(title)) {
            return;
        }

        if (title.startsWith("http") || title.startsWith("https")) {
            return;
        }

        //確認是当前页面才设置标题
        Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
        String currentPageId = mPageId;
        if (currentPage instanceof IHybridPage) {
            currentPageId = ((IHybridPage) currentPage).getPageId();
        }
        if (!currentPageId.equals(mPageId)) {
            return;
        }

        if (mWebView != null && mWebView.getUrl() != null) {
            if (mWebView.getUrl().equals("http://" + title) || mWebView.getUrl().equals("https://" + title)) {
                super.setTitle("");
                return;
            } else if (mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(title)) {
                super.setTitle("");
                return;
            }
        }

        super.setTitle(title);
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        String action = mCustomLeftButtonAction;
        if (action == null) {
            action = (String) view.getTag();
        }

        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("javascript:")) {
                mWebView.loadUrl(action);
            }
            informationCollect(action, "navi_left_0");
            return;
        }

        HybridCore.getInstance().getPageManager().back();
    }

    /**
     * Same dispatch as the first left button, but an empty action opens the share dialog with the
     * header title, the current URL and a screenshot of the visible WebView area.
     */
    @Override
    public void onRight1ButtonClicked(View view) {
        String action = mCustomRightButtonAction;
        if (action == null) {
            action = (String) view.getTag();
        }

        if (!TextUtils.isEmpty(action)) {
            if (action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("javascript:")) {
                mWebView.loadUrl(action);
            }
            informationCollect(action, "navi_right_0");
            return;
        }
        String title = getHeader().getTitle().toString();
        String webviewUrl = mUrl;
        // The bitmap matches the WebView's on-screen size, and the canvas is shifted by the scroll
        // offset so the visible part lands at the origin; at scrollY 400, content row 400 is drawn
        // at row 0.
        Bitmap screenShotBmp = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShotBmp);
        canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
        mWebView.draw(canvas);
        //动态加载资源
        try {
            Class managerClass;
            Object instance;
            // The share manager is loaded by reflection: the share gmu's class when a "share" gmu
            // config exists, otherwise the share plugin's. A missing class shows a toast; other
            // reflection failures are ignored.
            if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                //配置了share gmu
                managerClass = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
                instance = managerClass.getMethod("getInstance").invoke(null);
            } else {
                //没有配置share gmu，使用分享插件
                managerClass = Class.forName("com.wellebex.share.manager.ShareManager");
                instance = managerClass.getMethod("getInstance").invoke(null);
            }


            String desc = "";
            managerClass.getMethod("setShareParams", Context.class, String.class, String.class, String.class, Bitmap.class).invoke(instance, getActivity(), title, webviewUrl, desc, screenShotBmp);
            managerClass.getMethod("showShareDialog").invoke(instance);

        }catch (ClassNotFoundException e){
            Toast.makeText(getActivity(), "请加载分享组件才能进行分享",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
        }
    }



    private void informationCollect(String action, String location) {
        try {
            if (InformationCollection.getInstance() != null) {
                Map<String, String> map = new HashMap<>();
                map.put("position", location);
                if (action != null && action.startsWith("http")) {
                    map.put("startpage", action);
                    InformationCollection.getInstance().sendEvent("enter_web_external", map);
                } else {
                    URI uri = URI.create(action);
                    String host = uri.getAuthority();
                    String path = uri.getFragment();
                    if (path == null || TextUtils.isEmpty(path)) {
                        InformationCollection.getInstance().sendEvent("enter_" + host, map);
                    } else {
                        InformationCollection.getInstance().sendEvent("enter_" + host + "_" + path, map);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * After base initialisation, records connectivity changes and rewrites the navigation bar
     * config for sharing. The "showshare" input param puts a base64 share icon in left_item and
     * moves the old left item to left_item2. The "showShareButton" config puts a "分享" title in
     * right_item and moves the old right item to right_item2.
     */
    @Override
    protected void onInitPage() {
        super.onInitPage();

        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String s) {
                mLastNetWorkStat = NEWCONNECT;
            }

            @Override
            public void onDisConnect(String s) {
                mLastNetWorkStat = DISCONNECT;
            }
        });

        //analyse share button
        try {
            if (mGmuConfig != null
                    && mGmuConfig.getInputParams() != null
                    && mGmuConfig.getInputParams().has("showshare")
                    && mGmuConfig.getInputParams().getBoolean("showshare")) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                String base64Pic = "base64://" + ImageTool.bitmapToBase64(bmp);

                JSONObject shareBtn = new JSONObject();
                shareBtn.putOpt("icon", base64Pic);
                JSONObject leftItem1 = mGmuConfig.getJsonValue("navigationbar", "left_item");
                mGmuConfig.setStringValue("navigationbar", "left_item", shareBtn);
                mGmuConfig.setStringValue("navigationbar", "left_item2", leftItem1);
            } else if (mGmuConfig != null
                    && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().has("showShareButton")
                    && mGmuConfig.getConfig().getBoolean("showShareButton")) {
                JSONObject rightItem1 = mGmuConfig.getJsonValue("navigationbar", "right_item");
                // The share item holds only a title and no action key; onRight1ButtonClicked opens
                // the share dialog when a button's action is empty.
                JSONObject shareBtn = new JSONObject();
                shareBtn.putOpt("title", "分享");
                mGmuConfig.setStringValue("navigationbar", "right_item", shareBtn);
                mGmuConfig.setStringValue("navigationbar", "right_item2", rightItem1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the page that it became visible; the try/catch makes this a no-op on pages without
     * the bridge.
     */
    private void notityPageAppear(){
        mWebView.loadUrl("javascript:try{LightJSBridge.onPageAppear();}catch(e){}");
    }
    

    /**
     * Brings the page back to the foreground. It tells the page how long it was paused, refreshes
     * the title (taken from the error page when that is visible), requests the subtitle, sends
     * page-appear, updates the back button, restarts screenshot watching and delivers any pending
     * URL-scheme jump.
     */
    @Override
    public void onResume() {
        super.onResume();
        mWebView.loadUrl("javascript:try{LightJSBridge.onAppResume(" + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");

        String title = null;
        if (mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE) {
            title = mErrorPage.getTitle();
        } else {
            title = mWebView.getTitle();
        }

        // 在onResume()时再次修改标题的逻辑，在xpage由多个h5页面切换时，不能使用最后一个页面的title来设置
        if (!isUseCustomTitle && isPage()) {
            if (!isPreLoad()) {
                setTitle(title);
            }
            // The title is saved to the gmu config even for preloaded pages, where it is not shown
            // yet.
            save2GmuConfig("title", title);
        }

        /**
         * 页面所在为PageBaseActivity时，主动获取页面副标题并通知前端页面显示
         */
        if (getActivity() instanceof PageBaseActivity) {
            if(!isUseCustomTitle) {
                fetchSubtitle();
            }

            if (getActivity() instanceof PageBaseActivity) {
                if (!((PageBaseActivity) getActivity()).isStartedActivity()) {
                    notityPageAppear();
                }
            }
        }

        /* WebView或PageManager可回退时显示返回按钮，否则隐藏
         */
        if ((mWebView != null && mWebView.canGoBack()) || HybridCore.getInstance().getPageManager().canGoBack()) {
            if (getHeader() != null) {
                getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
        } else {
            getHeader().getBackBtn().setVisibility(View.GONE);
            getHeader().getBackBtn().requestLayout();
        }

        /*************监听截屏动作重新加入页面时****************/
        if (observeScreenShot){
            mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
            mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                    Bitmap screenShot = ImageTool.getScreenShot(getActivity());
                    String base64Pic = ImageTool.compressImageBase64(screenShot);
                    JSONObject screenShotJson = new JSONObject();
                    try {
                        screenShotJson.put("screenShot",base64Pic);
                        if (screenShot !=null){
                            screenShot.recycle();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot("+ screenShotJson.toString() +");}catch(e){}");
                }
            });
            mScreenShotListenManager.startListen();
        }
        // Delivers a pending URL-scheme jump stored in the "gmu" preferences, with "urlSchemeKey"
        // naming the parameter key. It runs only when no load is in progress; otherwise
        // onPageFinished delivers it. Both keys are removed so the jump is delivered once, and the
        // call reaches the page 1000 ms later.
        if (!mIsLoading && getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gmu", 0);
            final String paramsKey = sharedPreferences.getString("urlSchemeKey", "");
            if (!TextUtils.isEmpty(paramsKey)) {
                final JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put(paramsKey, sharedPreferences.getString(paramsKey, ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String jumpjs = "try{LightJSBridge.onAppJump(" + jsonParams.toString() + ");}catch(e){}";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mWebView.evaluateJavascript(jumpjs, null);
                        } else {
                            mWebView.loadUrl("javascript:"+jumpjs);
                        }
                    }
                },1000);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("urlSchemeKey");
                editor.remove(paramsKey);
                editor.apply();
            }
        }
    }

    /**
     * Records the pause time used by the resume and foreground notifications. With the noWebCache
     * input param set to "true" and history available, it switches to cache-first mode and jumps
     * to the first history entry: with 4 entries, goBackOrForward(-3) lands on entry 0.
     */
    @Override
    public void onPause() {
        super.onPause();

        mResumePeriod = System.currentTimeMillis();

        try {
            if (mGmuConfig != null && mGmuConfig.getInputParams() != null
                    && mGmuConfig.getInputParams().has("noWebCache")
                    && mGmuConfig.getInputParams().getString("noWebCache").equals("true")
                    && mWebView != null && mWebView.canGoBack()) {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                WebBackForwardList mWebBackForwardList = mWebView.copyBackForwardList();
                int size = mWebBackForwardList.getSize();
                mWebView.goBackOrForward(-(size - 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //页面未被隐藏且不是通过startActivity打开时，通知前端页面消失
        if (getActivity() instanceof PageBaseActivity && !HybridCore.getInstance().getPageManager().isHiddenPage(this)) {
            if (getActivity() instanceof PageBaseActivity) {
                if (!((PageBaseActivity) getActivity()).isStartedActivity()) {
                    mWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
                }
            }
        }

        if (observeScreenShot){
            if (mScreenShotListenManager != null) {
                mScreenShotListenManager.stopListen();
                mScreenShotListenManager = null;
            }
        }
    }

    /**
     * Routes chooser results to whichever callback is waiting, preferring the array form. The
     * single-Uri callback gets the data Uri only on RESULT_OK with data present, and null
     * otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    /**
     * Unregisters the app state callback, drops this page's JS callbacks and loads about:blank so
     * the page stops running script. The shared plugin callback is cleared for every instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        HSJSCallbackManager.getInstance().removeJSCallbacks(mPageId);

        if (mWebView != null) {
            mWebView.loadUrl("about:blank");
        }

        if (mPluginCallback != null) {
            mPluginCallback = null;
        }
    }

    /**
     * Removes the second left slot first when it is visible. Otherwise the first slot is removed
     * only if it carries a tag, so two calls clear both slots.
     */
    public void removeLeftButton() {
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mCustomLeftButtonTitle2 = null;
            mCustomLeftButtonBitmap2 = null;
            mCustomLeftButtonAction2 = null;
        } else {
            if ((String) getHeader().getLeftBtn1().getTag() != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mCustomLeftButtonTitle = null;
                mCustomLeftButtonBitmap = null;
                mCustomLeftButtonAction = null;
            }
        }
    }

    /**
     * Like removeLeftButton, but the first right slot is cleared whether or not it has a tag.
     */
    public void removeRightButton() {
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mCustomRightButtonTitle2 = null;
            mCustomRightButtonBitmap2 = null;
            mCustomRightButtonAction2 = null;
        } else {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            mCustomRightButtonTitle = null;
            mCustomRightButtonBitmap = null;
            mCustomRightButtonAction = null;
        }
    }

    /**
     * Fills the first left slot when it is hidden, otherwise the second slot, which is overwritten
     * if already shown. An image wins over a title. With an empty type, the action is also stored
     * as the view tag, which onLeft1ButtonClicked and onLeft2ButtonClicked read when their action
     * field is null.
     */
    public void addLeftButton(JSONObject position, String type,
                                    String title, Bitmap image, String action) {
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) getHeader().getLeftBtn1().getParent();
                frameLayout.setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);

            mCustomLeftButtonTitle = title;
            mCustomLeftButtonBitmap = image;
            mCustomLeftButtonAction = action;

            if (mCustomLeftButtonBitmap != null) {
                BitmapDrawable selectedActionIcon = new BitmapDrawable(mCustomLeftButtonBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(selectedActionIcon);
                getHeader().getLeftBtn1().setText(null);
            } else if (mCustomLeftButtonTitle != null) {
                getHeader().getLeftBtn1().setText(mCustomLeftButtonTitle);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(type)) {
                if (getHeader().getLeftBtn1().getParent() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) getHeader().getLeftBtn1().getParent();
                    frameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn1().setTag(mCustomLeftButtonAction);
            }
            getHeader().getLeftBtn1().requestLayout();

        } else {
            if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) getHeader().getLeftBtn2().getParent();
                frameLayout.setVisibility(View.VISIBLE);
            }
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);

            mCustomLeftButtonTitle2 = title;
            mCustomLeftButtonBitmap2 = image;
            mCustomLeftButtonAction2 = action;

            if (mCustomLeftButtonBitmap2 != null) {
                BitmapDrawable selectedActionIcon = new BitmapDrawable(
                        mCustomLeftButtonBitmap2);
                getHeader().getLeftBtn2().setBackgroundDrawable(selectedActionIcon);
                getHeader().getLeftBtn2().setText(null);
            } else if (mCustomLeftButtonTitle2 != null) {
                getHeader().getLeftBtn2().setText(mCustomLeftButtonTitle2);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(type)) {
                if (getHeader().getLeftBtn2().getParent() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) getHeader().getLeftBtn2().getParent();
                    frameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getLeftBtn2().setTag(mCustomLeftButtonAction2);
            }
            getHeader().getLeftBtn2().requestLayout();
        }
    }

    /**
     * Same slot choice and image-over-title rule as addLeftButton, applied to the right slots.
     */
    public void addRightButton(JSONObject position, String type,
                                     String title, Bitmap image, String action) {
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) getHeader().getRightBtn1().getParent();
                frameLayout.setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);

            mCustomRightButtonTitle = title;
            mCustomRightButtonBitmap = image;
            mCustomRightButtonAction = action;

            if (mCustomRightButtonBitmap != null) {
                BitmapDrawable selectedActionIcon = new BitmapDrawable(mCustomRightButtonBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(selectedActionIcon);
                getHeader().getRightBtn1().setText(null);
            } else if (mCustomRightButtonTitle != null) {
                getHeader().getRightBtn1().setText(mCustomRightButtonTitle);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(type)) {
                if (getHeader().getRightBtn1().getParent() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) getHeader().getRightBtn1().getParent();
                    frameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn1().setTag(mCustomRightButtonAction);
            }
        } else {
            if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) getHeader().getRightBtn2().getParent();
                frameLayout.setVisibility(View.VISIBLE);
            }
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);

            mCustomRightButtonTitle2 = title;
            mCustomRightButtonBitmap2 = image;
            mCustomRightButtonAction2 = action;

            if (mCustomRightButtonBitmap2 != null) {
                BitmapDrawable selectedActionIcon = new BitmapDrawable(mCustomRightButtonBitmap2);
                getHeader().getRightBtn2().setBackgroundDrawable(selectedActionIcon);
                getHeader().getRightBtn2().setText(null);
            } else if (mCustomRightButtonTitle2 != null) {
                getHeader().getRightBtn2().setText(mCustomRightButtonTitle2);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(type)) {
                if (getHeader().getRightBtn2().getParent() instanceof FrameLayout) {
                    FrameLayout frameLayout = (FrameLayout) getHeader().getRightBtn2().getParent();
                    frameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                getHeader().getRightBtn2().setTag(mCustomRightButtonAction2);
            }
        }
    }

    /**
     * Unlike the first left button, only a null action falls back to the base class; an empty or
     * unmatched action is still reported to analytics.
     */
    @Override
    public void onLeft2ButtonClicked(View view) {
        String action = mCustomLeftButtonAction2;
        if (action == null) {
            action = (String) view.getTag();
        }

        if (action != null) {

            if (action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("javascript:")) {
                mWebView.loadUrl(action);
            }
            informationCollect(action, "navi_left_1");

        } else {
            super.onLeft2ButtonClicked(view);
        }

    }

    /**
     * An action that matches no prefix also falls back to the base class, and it is still reported
     * to analytics.
     */
    @Override
    public void onRight2ButtonClicked(View view) {
        String action = mCustomRightButtonAction2;
        if (action == null) {
            action = (String) view.getTag();
        }

        if (action != null) {
            // 如果是特殊的类型，则跳到新的GmuActivity
            if (action.startsWith("http:") || action.startsWith("https://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            } else if (action.startsWith("javascript:")) {
                mWebView.loadUrl(action);
            } else {
                super.onRight2ButtonClicked(view);
            }
            informationCollect(action, "navi_right_1");
        } else {
            super.onRight2ButtonClicked(view);
        }
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Parses the query of the current WebView URL into a map. "a.html?x=1&y=%20&z" gives x="1",
     * y=" ", z="". Only the text between the first and second "?" is used, anything after a second
     * "=" is dropped ("k=a=b" gives "a"), and a fragment stays attached to the last value
     * ("?x=1#f" gives x="1#f").
     */
    @Override
    public Map<String, String> outputParams() {
        Map<String, String> urlParams = new HashMap<String, String>();
        String webviewUrl = getWebView().getUrl();
        String[] params = webviewUrl.split("\\?");
        if (params.length > 1) {
            String[] paramsValue = params[1].split("&");
            for (String param : paramsValue) {
                String[] temp = param.split("=");
                if (temp.length > 1) {
                    urlParams.put(temp[0], URLDecoder.decode(temp[1]));
                } else {
                    urlParams.put(temp[0], "");
                }
            }
        }
        return urlParams;
    }

    /**
     * The listener is held by the shared client, so it sees loading changes from loadMUrl, the
     * page callbacks and the "exit" message.
     */
    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener listener) {
        myWebViewClient.setPageLoadingListener(listener);
    }

    /**
     * Handles WebView downloads. Only URLs starting with "http" are downloaded; others show a
     * toast. The completion listener removes the loading indicator, and any failure while naming
     * or starting the download also removes it and shows an error toast.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            LogUtils.d("dfy", "url = " + url);
            if (url.startsWith("http")) {
                setDownLoadFinishListener(new DownLoadFinishListener() {
                    @Override
                    public void downLoadFinish() {
                        processPageFinishedAnimation();
                    }
                });

                try {

                    // Takes the file name from Content-Disposition after URL-decoding it. For
                    // "attachment; filename*=UTF-8''report.pdf" the token containing "*=" splits
                    // on apostrophes into [" filename*=UTF-8", "", "report.pdf"], and index 2 is
                    // used. A plain filename="a.pdf" keeps the text after the last "=" with quotes
                    // removed.
                    String str = "";
                    if (!TextUtils.isEmpty(contentDisposition)) {
                        str = contentDisposition;
                        str = URLDecoder.decode(str, "UTF-8");

                        for (String token : str.split(";")) {
                            if (token.contains("filename")) {
                                str = token.contains("*=") ? token.split("'")[2] : token.substring(token.lastIndexOf("=") + 1).replace("\"", "");
                            }
                        }
                    }

                    contentDisposition = str;

                    Uri urlUri = Uri.parse(url);
                    StringBuilder fileName = new StringBuilder();
                    // Without a usable header name, the last URL path segment is used. Either way,
                    // anything up to the last "/" is stripped.
                    if (TextUtils.isEmpty(contentDisposition)) {
                        String path = urlUri.getPath().toString();
                        fileName.append(path.substring(path.lastIndexOf("/") + 1, path.toString().length()));
                    } else {
                        fileName.append(contentDisposition.substring(contentDisposition.lastIndexOf("/") + 1, contentDisposition.length()));
                    }
                    startDownLoadFIile(cookieStr, url, fileName.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    processPageFinishedAnimation();
                    Toast errorToast = Toast.makeText(getActivity(), "数据加载失败",
                            Toast.LENGTH_SHORT);
                    errorToast.setGravity(Gravity.CENTER, 0, 0);
                    errorToast.show();
                }
            } else {

                Toast errorToast = Toast.makeText(getActivity(), "暂不支持本地预览......",
                        Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
            }
        }

    }

    /**
     * Main page client: drives the loading indicator and loading state, resets H5 customisations
     * between pages, sets titles, routes special URLs, serves LightResource files and builds the
     * error page.
     */
    private class LightWebClient extends LightWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("WebGmuActivity", "onPageStarted ms: " + System.currentTimeMillis());
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();

            // Offline loads may never finish, so a Timer removes the indicator after timeout (1200
            // ms) if it is still showing. Timer tasks run on their own thread, so the removal is
            // posted to the main looper.
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (AddploadFlag) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                }, timeout);
            }

            //修改为线程安全
            synchronized (this) {
                if (myWebViewClient != null
                        && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(true);
                }
                mIsLoading = true;
            }

            // The first start only records the URL; later starts with a different URL restore the
            // pull view colour and switch the previous page had changed.
            if (mCurNewUrl== null) {
                mCurNewUrl = mUrl;
            } else if (mCurNewUrl != null && !mCurNewUrl.equals(url)) {
                recoverBackgroundColor();
                recoverPulldonwRfreshSwitch();
                mCurNewUrl = url;
            }
        }

        /**
         * On finish, URLs with a "#" are reported as "onSinglePageFinished" messages. A local
         * "LIGHTVIEV_PREVIEW_COMPLETE" broadcast is sent, the indicator, loading state and pull
         * animation are cleared, the title and subtitle are refreshed, and any pending URL-scheme
         * jump is delivered.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("WebGmuActivity", "onPageFinished ms: " + System.currentTimeMillis());
            super.onPageFinished(view, url);

            if (url.contains("#")){
                onMessage("onSinglePageFinished",url);
            }
            Intent in = new Intent();
            in.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
            processPageFinishedAnimation();

            //修改为线程安全
            synchronized (this) {
                if (myWebViewClient != null
                        && myWebViewClient.getPageLoadingListener() != null) {
                    myWebViewClient.getPageLoadingListener().onLoading(false);
                }
                mIsLoading = false;

            }
            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();

            WebView realWebView = mWebView;

            String title = realWebView.getTitle();

            // 在onPageFinished()时再次修改标题的逻辑，在xpage由多个h5页面切换时，不能使用最后一个页面的title来设置
            if (!isUseCustomTitle) {
                // A title contained in the URL is skipped; a page without a title tag usually
                // reports its URL as the title.
                if (realWebView.getUrl() != null && !TextUtils.isEmpty(title) && !realWebView.getUrl().contains(title)
                        && !isUseCustomTitle && isPage()) {
                    if (!isPreLoad()) {
                        setTitle(title);
                    }
                    save2GmuConfig("title", title);
                }

                fetchSubtitle();
            }

            // Unlike onResume, this path does not check mIsLoading, and it removes the preference
            // keys before scheduling the 1000 ms call.
            if (getActivity() != null && !getActivity().isFinishing()) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gmu", 0);
                final String paramsKey = sharedPreferences.getString("urlSchemeKey", "");
                if (!TextUtils.isEmpty(paramsKey)) {
                    final JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put(paramsKey, sharedPreferences.getString(paramsKey, ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("urlSchemeKey");
                    editor.remove(paramsKey);
                    editor.apply();
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String jumpjs = "try{LightJSBridge.onAppJump(" + jsonParams.toString() + ");}catch(e){}";
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                mWebView.evaluateJavascript(jumpjs, null);
                            } else {
                                mWebView.loadUrl("javascript:" + jumpjs);
                            }
                        }
                    }, 1000);
                }
            }
        }

        /**
         * API 23+ error path: only main-frame failures show the error page; failed subresources
         * such as images are ignored.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if (request.isForMainFrame()) {
                showErrorPage();
            }
        }

        /**
         * Android 6.0以下的网络异常在此处处理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.d("dfy", "onReceivedError failingUrl= " + failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            showErrorPage();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * URLs starting with "LightResource" (either case) are answered from the local file that
         * GmuUtils maps them to, with the MIME type guessed from the extension. If the file is
         * missing or cannot be opened, the request goes to the default handling.
         */
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.startsWith("LightResource") || url.startsWith("lightresource")) {
                try {
                    String idStr = GmuUtils.getLightResourceFilePath(url);

                    File res = new File(idStr);
                    if (res.exists()) {
                        FileInputStream is = new FileInputStream(res);
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", is);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null) {
                Uri uri = Uri.parse(url);
                if(url.startsWith("gmu://")){
                    GmuManager.getInstance().openGmu(getActivity(), url);
                    return true;

                }

                if (uri != null && uri.getPath()!= null) {
                    String uripath = uri.getPath();

                    if (uripath.toLowerCase().endsWith(".pdf") || uripath.toLowerCase().endsWith(".doc") ||
                            uripath.toLowerCase().endsWith(".docx") || uripath.toLowerCase().endsWith(".xls") ||
                            uripath.toLowerCase().endsWith(".xlsx") || uripath.toLowerCase().endsWith(".jpg") ||
                            uripath.toLowerCase().endsWith(".jpeg") ||uripath.toLowerCase().endsWith(".png") ||
                            uripath.toLowerCase().endsWith(".gif")){

                            if(HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment){
                                ((WebGMUFragment)HybridCore.getInstance().getPageManager().getCurrentPage()).donwloadFile(url);
                            } else {
                                donwloadFile(url);
                            }

                        return true;
                    }
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * In debuggable builds the SSL error is logged and the load cancelled; otherwise, and when
         * the package lookup fails, the base client decides.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo info;
            try {
                info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    LogUtils.e("WebGmuActivity", "onReceivedSslError");

                    handler.cancel();
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            } catch (PackageManager.NameNotFoundException e) {
                super.onReceivedSslError(view, handler, error);
            }



        }

        /**
         * Builds the error WebView once; later failures only make it visible again. The background
         * comes from this gmu's style, then from the main gmu's content style, then white; with no
         * main config, no background is set. The view covers the container, stops the pull
         * animation and clears the loading state.
         */
        private void showErrorPage() {
            LogUtils.d("WebGmuActivity", "onReceivedError");
            if (mErrorPage == null) {
                if (getActivity() != null) {
                    mErrorPage = new WebView(getActivity());
                    mErrorPage.setVisibility(View.VISIBLE);
                    if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
                        mErrorPage.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
                    } else {
                        GmuConfig config = GmuManager.getInstance().getMainGmuConfig();
                        if (config != null) {
                            //style 下的content 节点
                            int backgroundcolor = config.getStyleColor("content", "backgroundColor");
                            if (backgroundcolor != Integer.MIN_VALUE) {
                                mErrorPage.setBackgroundColor(backgroundcolor);
                            } else {
                                mErrorPage.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }

                    mErrorPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                    WebSettings webSettings = mErrorPage.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                    webSettings.setDomStorageEnabled(true);

                    webSettings.setLoadWithOverviewMode(true);
                    webSettings.setUseWideViewPort(true);
                    webSettings.setTextZoom(100); // 缩放比例
                    webSettings.setSupportZoom(true);
                    mErrorPage.setWebViewClient(new MyErrorPageWebViewClient());

                    mErrorPage.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onReceivedTitle(WebView webView, String s) {
                            super.onReceivedTitle(webView, s);

                            if (!isUseCustomTitle && isPage()) {
                                if (!isPreLoad()) {
                                    setTitle(s);
                                }
                                save2GmuConfig("title", s);
                            }
                        }
                    });

                    mContainerLayout.addView(mErrorPage);

                    mXPullRefreshView.stopRefresh();
                    mXPullRefreshView.stopLoadMore();

                    synchronized (this) {
                        if (myWebViewClient != null
                                && myWebViewClient.getPageLoadingListener() != null) {
                            myWebViewClient.getPageLoadingListener().onLoading(false);
                        }
                        mIsLoading = false;
                    }

                    //读取离线包文件显示
                    try {
                        //记录错误页面的url，用于刷新
                        if (mFailingUrl == null) {
                            mFailingUrl = mWebView.getUrl();
                        }

                        String errorpage_path = AppConfig.QII_LOCAL_PATH + "error.html";
                        if (new File(errorpage_path).exists()) {
                            String fileName = AppConfig.QII_LOCAL_PATH + "error.html";

                            FileInputStream fin = new FileInputStream(fileName);

                            // Reads error.html from the local path and inserts a minimal bridge
                            // script just before the last "</html>". The script defines
                            // LightJSBridge, whose pageShouldBack always returns "true", and
                            // dispatches a deviceready event. A file without "</html>" makes
                            // substring throw, and the catch below logs it, so nothing is loaded.
                            int length = fin.available();

                            byte[] buffer = new byte[length];
                            fin.read(buffer);
                            String res = EncodingUtils.getString(buffer, "UTF-8");
                            if (res != null && res.length() > 0) {
                                int htmlLength = res.length();
                                int htmlTagIndex = res.lastIndexOf("</html>");
                                String htmlStart = res.substring(0, htmlTagIndex);
                                String injectHsbridge = "<script>(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callbackFromNative(callbackid,result){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result)}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();</script>";
                                String htmlEnd = injectHsbridge + res.substring(htmlTagIndex, htmlLength);
                                res = htmlStart + htmlEnd;
                            }
                            myWebViewClient.clearHistory();
                            // Using the failing URL as base and history URL makes relative links
                            // in the error page resolve against the page that failed.
                            mErrorPage.loadDataWithBaseURL(mFailingUrl, res, "text/html", "UTF-8", mFailingUrl);
                            fin.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The error page's callnativemethod object exposes only reloadCurrentPage, so
                    // its retry button reloads the real page through reloadH5.
                    mErrorPage.addJavascriptInterface(new Object() {

                        @JavascriptInterface
                        public void reloadCurrentPage() {
                            reloadH5();
                        }
                    }, "callnativemethod");
                }
            } else {
                mErrorPage.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Client for the error WebView: it shows the indicator and disables pull-to-refresh while the
     * error page loads, and injects the bridge scripts when it finishes.
     */
    private class MyErrorPageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            processPageStartedAnimation();
            mXPullRefreshView.setPullRefreshEnable(false);

            if (!NetworkManager.getInstance().isNetworkConnected()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (AddploadFlag) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    processPageFinishedAnimation();
                                }
                            });
                        }
                    }
                }, timeout);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            processPageFinishedAnimation();

            /**
             * 未关闭injectHybridJs时，向错误页注入hsbridge.js和console.js
             */
            try {
                // Scripts are injected unless injectHybridJs is explicitly false. console.js is
                // injected only when enableConsole is true; otherwise that entry evaluates an
                // empty string. This bridge adds callSync and keepalive callbacks to the version
                // embedded in showErrorPage.
                if (mGmuConfig.getConfig() == null || !mGmuConfig.getConfig().has("injectHybridJs") || mGmuConfig.getConfig().getBoolean("injectHybridJs")) {
                    for (int i = 0; i < mJsToInject.length; i++) {
                        String jsString = "";
                        if (mJsToInject[i].equals("console.js") && mGmuConfig.getConfig() != null
                                && mGmuConfig.getConfig().has("enableConsole")
                                && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                            jsString = JSFileConstants.Console;
                        } else if (mJsToInject[i].equals("hsbridge.js")) {
                            jsString = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;hsbridge.exec(url,action,callbackId,JSON.stringify(param))}function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}function pageShouldBack(){return\"true\"}function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(jsString, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + jsString);
                        }

                    }
                }

                /*
                 * 是否开启动态注入远端脚本
                 * 默认开启，可通过enableInjectRemoteScript配置关闭
                 */
                if (mGmuConfig.getConfig() == null
                        || !mGmuConfig.getConfig().has("enableInjectRemoteScript")
                        || mGmuConfig.getConfig().getBoolean("enableInjectRemoteScript")) {
                    //是否开启注入远端js文件
                    if (mGmuConfig.getInputParams() != null &&
                            mGmuConfig.getInputParams().has("append_script")) {
                        String jsString = "var newscript = document.createElement(\"script\");" +
                                "newscript.src=\"" + mGmuConfig.getInputParams().optString("append_script") +
                                "\";";
                        jsString += "document.body.appendChild(newscript);";

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            mErrorPage.evaluateJavascript(jsString, null);
                        } else {
                            mErrorPage.loadUrl("javascript:" + jsString);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order matters: the bridge is injected before the console script.
     */
    String[] mJsToInject = {"hsbridge.js", "console.js"};

    /**
     * Chrome client: full-screen video, file chooser, console capture, alerts, titles and
     * geolocation.
     */
    class LightChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        /**
         * Only one custom view is shown at a time; a second request while one is showing is
         * refused at once. Showing it hides the pull view, header, tab bar and filler view and
         * forces landscape; the host activity is cast to PageBaseActivity.
         */
        @Override
        public void onShowCustomView(View view,CustomViewCallback callback){
            if (mCustomView != null){
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            webgmuContentLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            mXPullRefreshView.setVisibility(View.GONE);

            setImmersiveMode(true);
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(0);
            }
            //假如头部栏显示则隐藏
            getHeader().setVisibility(View.GONE);
            //让下面空出来的部分
            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);

            //强制横屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * Reverses onShowCustomView. The status bar and header are restored only when their
         * statusBar and titlebarStatus fields are 0, and the orientation returns to portrait.
         */
        @Override
        public void onHideCustomView() {
            mXPullRefreshView.setVisibility(View.VISIBLE);
            if (mCustomViewCallback != null)
                mCustomViewCallback.onCustomViewHidden();
            mCustomView.setVisibility(View.GONE);
            webgmuContentLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            if (statusBar == 0){
                setImmersiveMode(false);
            }
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(1);
            }
            if (titlebarStatus == 0){
                getHeader().setVisibility(View.VISIBLE );
                //让下面空出来的部分
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * Stores the callback for onActivityResultAboveL and returns true, which tells the WebView
         * the callback will be answered later.
         */
        @Override
        //For Android 5.0+
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            return true;
        }

        /**
         * ERROR-level messages are sent to the log collector, found by reflection, as WEB_JS crash
         * records; the 9-character "Uncaught " prefix is stripped first. With enableConsole, LOG
         * and ERROR entries are appended to a JSON array kept as one "webconsole" preference
         * string.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            try {
                /*
                 * 捕获所有js错误日志上报服务器
                 */
                if (consoleMessage != null
                    && !TextUtils.isEmpty(consoleMessage.message()) 
                    && consoleMessage.messageLevel().toString().equals("ERROR")
                    ) {
                    try {
                        String errorMessage = consoleMessage.message();
                        /**
                         * 未捕获的js错误信息以"Uncaught "开头，去掉该前缀
                         */
                        if (errorMessage.startsWith("Uncaught ")) {
                            errorMessage = errorMessage.substring(9);
                        }
                        JSONObject logDetailInfo = new JSONObject();
                        logDetailInfo.put("msg",errorMessage);
                        logDetailInfo.put("crashSource",consoleMessage.sourceId());
                        logDetailInfo.put("line",consoleMessage.lineNumber());
                        logDetailInfo.put("col","");
                        logDetailInfo.put("error",errorMessage+ "\n"  + " line:" + consoleMessage.lineNumber()  + " \n source:"+consoleMessage.sourceId());
                        //时间
                        String currentTime = String.valueOf(System.currentTimeMillis());
                        logDetailInfo.put( "crashType", "WEB_JS");
                        logDetailInfo.put( "crashTime", currentTime);
                        Class uploadJsonExceptionClass = Class.forName("com.wellebex.logcollector.LogCollector");
                        Object logCollectorInstance = uploadJsonExceptionClass.getMethod("getInstance").invoke(null);
                        uploadJsonExceptionClass.getMethod("uploadJsonException", JSONObject.class).invoke(logCollectorInstance,logDetailInfo);
                    } catch (Exception e) {
                        LogUtils.e("WebGmuActivity", e.getMessage());
                    }
                }
                if (mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableConsole") && mGmuConfig.getConfig().getBoolean("enableConsole")) {
                    String s = "";
                    if (consoleMessage.messageLevel().toString().equals("LOG")) {
                        s = "{\"level\":\"" + "INFO" + "\",\"log\":\"" + consoleMessage.message() + "\"}";
                    } else if (consoleMessage.messageLevel().toString().equals("ERROR")) {
                        s = "{\"level\":\"" + consoleMessage.messageLevel() + "\",\"log\":\"" + consoleMessage.message() + "\"}";
                    }

                    if (!s.equals("")) {
                        SharedPreferences sharedPreferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", 0);
                        if (!"".equals(sharedPreferences.getString("console", ""))) {
                            String sNew = sharedPreferences.getString("console", "");
                            // The append drops the trailing "]" and adds the new entry: a stored
                            // "[A]" plus B becomes "[A,B]".
                            sNew = sNew.substring(0, sharedPreferences.getString("console", "").length() - 1) + "," + s + "]";//重新构建前一个非空的数组用于组合输出
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("console", sNew);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("console", "[" + s + "]");//当前输出用[]括起，若为空就重新添加即可
                            editor.commit();

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return super.onConsoleMessage(consoleMessage);
        }

        /**
         * When flagAlert is set, the message is appended to the same console store and sent to the
         * plugin callback as {"result":[{"level":"INFO","log":message}]}. The alert is confirmed
         * in every case, so the page never waits on it; true is returned only for the flagged
         * alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            try {
                if (flagAlert) {
                    String s = "{\"level\":\"" + "INFO" + "\",\"log\":\"" + message + "\"}";
                    if (!s.equals("")) {
                        SharedPreferences sharedPreferences = HybridCore.getInstance().getPageManager().getCurrentActivity().getSharedPreferences("webconsole", 0);
                        if (!"".equals(sharedPreferences.getString("console", ""))) {
                            String sNew = sharedPreferences.getString("console", "");
                            sNew = sNew.substring(0, sharedPreferences.getString("console", "").length() - 1) + "," + s + "]";//重新构建前一个非空的数组用于组合输出
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("console", sNew);
                            editor.commit();


                        } else {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("console", "[" + s + "]");//当前输出用[]括起，若为空就重新添加即可
                            editor.commit();

                        }
                    }

                    JSONObject jsonObject = new JSONObject();
                    JSONObject params = new JSONObject();
                    JSONArray paramsArray = new JSONArray();
                    jsonObject.put("level", "INFO");
                    jsonObject.put("log", message);
                    paramsArray.put(jsonObject);
                    params.put("result", paramsArray);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(params);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.confirm();
            if (flagAlert) {
                flagAlert = false;
                return true;
            }
            return false;
        }


        /**
         * Page titles update the header unless a custom title is in use, and are saved to the gmu
         * config even for preloaded pages.
         */
        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);

            if (!isUseCustomTitle && isPage()) {
                if (!isPreLoad()) {
                    setTitle(s);
                }
                save2GmuConfig("title", s);
            }
        }

        /**
         * Grants geolocation to every origin and asks the WebView to retain the grant, so the page
         * is not prompted again for that origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 注意本地网页使用loadDataWithBaseURL加载访问定位api时第一个参数origin为"null"
            // 支持iframe形式的网页位置获取，支持webview本地地理位置的回调
            callback.invoke(origin, true, true);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    /**
     * Synchronized on this object, the same lock loadMUrl and the "exit" message use when they
     * change mIsLoading.
     */
    @Override
    public synchronized boolean isLoading() {
        return super.isLoading();
    }

    private void setAPPStateListener() {
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }

    /**
     * Foreground events tell the page how many milliseconds passed since the last onPause;
     * background events send no value.
     */
    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:try{ LightJSBridge.AppWillEnterForeground("
                        + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
            }
        }

        @Override
        public void onDeactivated() {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:try{LightJSBridge.AppDidEnterBackground();}catch(e){}");
            }
        }
    };

    /**
     * Returns mUrl when set; otherwise composes the start URL from the "startPage" input param and
     * the gmu config. It registers the input display adapter and caches the result. It returns
     * null without input params or when composing fails.
     */
    private String prurl() {
        if (!TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }

        if (mInputParam == null) {
            return null;
        }

        String startUrl = mInputParam.optString("startPage");
        String url = mWebView.composeUrl(startUrl, mGmuConfig);
        if (url == null) {
            return null;
        }

        registerInputDisplayAdapter();

        mUrl = url;
        return url;
    }

    /**
     * Opens the system chooser for openable content of any MIME type; the result returns to
     * onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Runs on the UI thread because it can be called from JavaScript. It discards the error page,
     * so the next failure builds a new one. A non-virtual start page is loaded again and then
     * force-reloaded from the network; a virtual one goes back through loadUrl's offline lookup.
     */
    protected void reloadH5() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorPage != null) {
                    mErrorPage.setVisibility(View.GONE);
                }

                mErrorPage = null;
                myWebViewClient.clearHistory();
                String vhostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(mInputParam.optString("startPage"));
                if(TextUtils.isEmpty(vhostUrl)) {
                    mUrl = prurl();
                    loadUrl(mUrl);
                    mWebView.loadUrl("javascript:window.location.reload( true )");
                } else {
                    loadUrl(prurl());
                }
            }
        });

    }

}
