/*
 * Hosts a web page inside a GMU page. It takes its LightWebView and pull-to-refresh view from a
 * cached or newly built container, applies pull, title and background settings from the GMU
 * config, then loads the start URL resolved from the input parameters. Links and URLs whose path
 * ends in a pdf, doc, docx, xls or xlsx extension are kept out of the WebView. They go to a
 * download flow instead: a permission check, a background fetch into the external download folder,
 * then fileDownloadHandler opens a gallery or file GMU and finishes the activity. Back presses and
 * page events from onMessage keep the header's back and close buttons in step with both the
 * WebView history and the page manager history. The expected order is onCreateContentView first,
 * because onInitPage and most other methods dereference mWebView and mXPullRefreshView without a
 * null check.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.pm.PackageManager;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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
import com.wellebex.gmubase.manager.NegativeMenuManager;
import com.wellebex.gmubase.network.NetWorlStateCallBack;
import com.wellebex.gmubase.network.NetworkManager;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull-view listener interfaces so that the XPullRefreshView registered in
 * onCreateContentView calls onRefresh, onLoadMore and onOpenNegativeMenuPage back on this
 * fragment.
 */
public abstract class CommonWebFragment extends PageBaseFragment implements XPullRefreshView.IXScrollViewListener,
        XPullRefreshView.IXNegativeMenuListener {

    /**
     * Comes from the WebView container in onCreateContentView. Methods such as loadUrl, onRefresh
     * and refreshPage use it unchecked, so they require the content view to exist.
     */
    protected LightWebView mWebView;
    protected WebView mErrorPage;
    private IWebViewContainer mWebViewContainer;
    protected WebView mWebViewConsole;
    /**
     * Last URL handed to the WebView by loadUrl, or the one composed by parseUrlfromGmu. Once it
     * is non-empty, parseUrlfromGmu returns it as is and ignores startPage.
     */
    protected String mUrl = null;
    /**
     * When non-null, pull-to-refresh loads this URL instead of reloading the current page. The
     * "onPageStarted" message clears it.
     */
    protected String mFailingUrl = null;
    /**
     * Read from config.errorPageUrl in onInitPage.
     */
    protected String mErrorPageUrl = null;
    protected IWebGMUCallback mWebGMUCallback = null;

    /**
     * One-shot listener. The download handler calls it on any result message and then clears it,
     * and setDownLoadFinishListener only stores a new listener while this one is null.
     */
    public DownLoadFinishListener downLoadFinishListener = null;
    public interface DownLoadFinishListener{
        void downLoadFinish();
    }
    /**
     * Set true by loadUrl and by shouldOverrideUrlLoading, and set false when a page finishes or
     * fails. Read through isLoading.
     */
    protected boolean mIsLoading = false;
    protected boolean mPullRefreshEnabled = false;  // 下拉刷新，默认关闭

    /**
     * Becomes true only when the config has both an enablePulldownRefresh key and a negativeMenu
     * entry.
     */
    protected boolean mPullSecondaryEnable = false; //下拉打开负一屏  默认关闭
    /**
     * When true, onReceivedTitle ignores HTML titles, and the title and subtitle come from the
     * input parameters instead, applied in onInitPage and again in onVisible.
     */
    protected boolean isUseCustomTitle = false;  //是否使用自定义title。

    protected XPullRefreshView mXPullRefreshView;
    private String mWebTitle = "";
    /**
     * Local error page path. onBackButtonClicked tests whether the current URL contains it, to
     * step back over two history entries.
     */
    private final String ERROR_PAGE_URL = AppConfig.QII_LOCAL_PATH + "error.html";

    protected RelativeLayout mContainerLayout;
    protected LinearLayout webgmuContentLayout;

    /**
     * View visibility constants (VISIBLE, GONE and so on) recorded in onVisible. statusBar holds
     * the status bar content's visibility and titlebarStatus holds the header's.
     */
    protected int statusBar;
    protected int titlebarStatus;
    protected TabBarStatusListener mSetTabBarStatus;

    public interface TabBarStatusListener{
        void setStatus(int status);
    }

    /**
     * The network state starts as NEWCONNECT, so the first onConnect does not reload. The WebView
     * reloads only on a connect that follows a recorded disconnect.
     */
    private static final int NEWCONNECT = 0;
    private static final int DISCONNECT = 1;
    private int mLastNetWorkStat = NEWCONNECT;

    private DownloadManager downloadManager;
    private Long id;
    /**
     * Recursively copies an asset folder into externalPath. Names containing a dot are treated as
     * files and names without one as folders. Child paths are built by concatenation, so
     * externalPath must end with "/". For example, appRoot "" with an entry "www" recurses with
     * appRoot "www" and externalPath + "www/", after which "index.html" is opened as
     * "www/index.html".
     */
    private void CopyAssets(String appRoot, String externalPath){
        String fileNames[];
        try {
            // If the asset listing fails, nothing is copied and the target folder is not created.
            fileNames = getResources().getAssets().list(appRoot);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        //复制主目录
        File externalFileDir = new File(externalPath);
        if (!externalFileDir.exists()){
            externalFileDir.mkdirs();
        }
        for (int i = 0; i < fileNames.length; i ++){
            try {
                String currentFileName = fileNames[i];
                if (currentFileName.contains(".")){
                    //发现文件
                    File file = new File(externalFileDir, currentFileName);
                    // Any existing copy is deleted first, so each file is rewritten from the
                    // asset.
                    if (file.exists())
                        file.delete();
                    InputStream in;
                    if (appRoot.length() != 0)
                        in = getActivity().getAssets().open(appRoot + "/" + currentFileName);
                    else
                        in = getActivity().getAssets().open(currentFileName);
                    OutputStream out = new FileOutputStream(file);
                    //使用流写入
                    byte []bytes = new byte[1024];
                    int count;
                    // Streams the asset in 1 KB chunks until read reports no more bytes.
                    while ((count = in.read(bytes)) > 0){
                        out.write(bytes, 0, count);
                    }
                    in.close();
                    out.close();
                }else{
                    if(appRoot.length()==0){
                        CopyAssets(currentFileName,externalPath+currentFileName+"/");
                    }else {
                        CopyAssets(appRoot + "/" + currentFileName, externalPath + currentFileName + "/");
                    }
                }
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Reuses a WebView container from WebViewContainerFactory's cache when one is available;
     * otherwise it builds and initialises a new one. Any exception from the cache path also falls
     * back to a fresh container, so the fields pulled from it below are always set from some
     * container.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("Web","onSetContentView start" + System.currentTimeMillis());
        try {
            mWebViewContainer = WebViewContainerFactory.getWebViewContainerCache(getActivity());
            if(mWebViewContainer == null){
                mWebViewContainer = new WebViewContainer();

                mWebViewContainer.init(getActivity());
            }
        } catch (Exception e) {
            mWebViewContainer = new WebViewContainer();

            mWebViewContainer.init(getActivity());

            e.printStackTrace();
        }
        View rootView = (View) mWebViewContainer.getView();

        mContainerLayout = mWebViewContainer.getContainerView();
        mWebView = mWebViewContainer.getWebView();
        webgmuContentLayout = mWebViewContainer.getWebGmuContentLayout();
        mXPullRefreshView = mWebViewContainer.getXPullRefreshView();

        LogUtils.d("Web", "onSetContentView container done " + System.currentTimeMillis());


        // Pull settings are read only when the enablePulldownRefresh key exists. The negative menu
        // is decided inside that branch, so a negativeMenu entry without that key leaves the menu
        // pull off. The hint texts are applied only when their values are strings. A non-boolean
        // enablePulldownRefresh throws JSONException, which leaves both flags at their defaults.
        if(mGmuConfig!=null){
            try {
                    if(mGmuConfig.getConfig()!=null){
                        if(mGmuConfig.getConfig().has("enablePulldownRefresh")) {
                            mPullRefreshEnabled = mGmuConfig.getConfig().getBoolean("enablePulldownRefresh");
                            mPullSecondaryEnable = mGmuConfig.getByKey("negativeMenu")!=null;
                            if(mPullSecondaryEnable){
                                JSONObject config = mGmuConfig.getByKey("negativeMenu");
                                if(config.has("pullDownHeaderText")){
                                    Object pullDownHint = config.get("pullDownHeaderText");
                                    if (pullDownHint instanceof String) {
                                        String hint = (String) pullDownHint;
                                        mXPullRefreshView.setSecondaryPullHint(hint);
                                    }
                                }
                                if(config.has("releaseHeaderText")){
                                    Object releaseHint = config.get("releaseHeaderText");
                                    if (releaseHint instanceof String) {
                                        String hint = (String) releaseHint;
                                        mXPullRefreshView.setSecondaryReleaseHint(hint);
                                    }
                                }
                            }
                        }
                    }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Applied even without a config, in which case both pulls stay disabled by the false
        // defaults.
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
        mXPullRefreshView.setEnablePullNegativeMenu(mPullSecondaryEnable);
        // Pull-up loading and auto-loading are always off here, which matches the empty
        // onLoadMore.
        mXPullRefreshView.setPullLoadEnable(false);
        mXPullRefreshView.setAutoLoadEnable(false);
        mXPullRefreshView.setIXScrollViewListener(this);
        mXPullRefreshView.setIXNegativeMenuListener(this);
        mXPullRefreshView.setRefreshTime(BaseTool.getCurrentTime());

        // Every callback in this client stops the refresh and load-more indicators on finish or
        // error, so a pull-to-refresh spinner never outlives the page load it started.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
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
                synchronized (this) {
                    mIsLoading = true;
                }

                /**
                 * 文件后缀预览下载
                 */
                Uri uri;
                if (url != null) {
                    if ( (uri = Uri.parse(url)) != null) {
                        if (uri.getPath() != null) {
                            String fileName = uri.getPath();
                            if (fileName.endsWith(".pdf") || fileName.endsWith(".doc") || fileName.endsWith(".docx")
                                    || fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                                donwloadFile(url);
                                return true;
                            }
                        }
                    }
                }


                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });

        // The title is read from view.getTitle() rather than from the callback argument. It is
        // then shown through setCommonTitle and stored under "title" in the GMU config.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(isUseCustomTitle){
                    return;
                }
                mWebTitle = view.getTitle();
                setCommonTitle(mWebTitle);
                save2GmuConfig("title", mWebTitle);
            }
        });


        // On API 21 and later, mixed http/https content is always allowed, and third-party cookies
        // are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }


        // Integer.MIN_VALUE marks an unset colour. The page's own backgroundColor is used first;
        // failing that, the main GMU's content backgroundColor is used. If neither is set, the
        // WebView background is left unchanged.
        if(mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            mWebView.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        }else{
            GmuConfig rootGmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if(rootGmuConfig != null && rootGmuConfig.getStyleColor("content", "backgroundColor") != Integer.MIN_VALUE) {
                mWebView.setBackgroundColor(rootGmuConfig.getStyleColor("content","backgroundColor"));
            }
        }



        return rootView;
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    public void setCommonTitle(String title) {

        if(title==null){
            return;
        }
        if(!isPageVisible()){
            return;
        }

        if ("找不到网页".equals(title)) {
            return;
        }
        if (title.startsWith("http") || title.startsWith("https")) {
            return;
        }
        if(mWebView!=null) {
            if (("http://" + title).equals(mWebView.getUrl()) || ("https://" + title).equals(mWebView.getUrl())) {
                // 对于跟网页显示url一样的标题 不显示
                super.setTitle("");
                return;
            }

            if (mWebView.getUrl() != null) {
                if (mWebView.getUrl().startsWith("file://") && mWebView.getUrl().endsWith(title)) {
                    // 对于因为file干扰的文件名显示 不显示
                    super.setTitle("");
                    return;
                }
            }

        }


        super.setTitle(title);
    }

    /**
     * 文件下载预览
     */
    public void donwloadFile(final String url){
        try {
            Class.forName("com.wellebex.filegmu.FileUtiles").newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        Toast toast =  Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

        int checkPer = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPer = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (checkPer != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle paramBundle) {

                    downloadFileFromServer(url);
                }

                @Override
                public void onFailed(Bundle paramBundle) {
                    Toast toast =  Toast.makeText(getActivity(), "未获取读写权限！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return ;
                }
            });

        } else {

            downloadFileFromServer(url);
        }



    }
    /**
     * Runs on a new thread because getReallyFileName opens a network connection, which Android
     * does not allow on the main thread. Only URLs starting with "http" are fetched; any other URL
     * shows a toast on a Looper prepared for this thread.
     */
    public void downloadFileFromServer(final String url){
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if(url.startsWith("http")){
                        String FileName = getReallyFileName(url);
                        try {
                            //兼容链接无后缀的情况。
                            if((url.toLowerCase().endsWith(".jpg") || url.toLowerCase().endsWith(".jpeg")
                                    || url.toLowerCase().endsWith(".png") || url.toLowerCase().endsWith(".gif") || url.contains(".pdf")
                                    ) && !FileName.contains("."))
                                FileName = FileName + url.substring(url.lastIndexOf("."));
                            // Saves under the external storage "download" folder and reports to
                            // fileDownloadHandler.
                            downloadFileFromServer(url, FileName, Environment.getExternalStorageDirectory() + "/download", fileDownloadHandler);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        Looper.prepare();
                        Toast toast =  Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        Looper.loop();
                    }

                }
            }).start();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onInitPage() {

        // getGMUName is static, so this lookup always uses the "web" key. The callback is kept
        // only if it implements IWebGMUCallback, and its presence changes how back presses are
        // handled.
        Object gmuCallback = GmuManager.getInstance().getGMUCallback(getGMUName());
        if (gmuCallback instanceof IWebGMUCallback) {
            mWebGMUCallback = (IWebGMUCallback) gmuCallback;
        }

        if (mGmuConfig != null) {
            mErrorPageUrl = mGmuConfig.getStringValue("config", "errorPageUrl");

            String normalText = mGmuConfig.getStringValue("config", "pullRefreshNormalText");
            String readyText = mGmuConfig.getStringValue("config", "pullRefreshReadyText");
            String refreshingText = mGmuConfig.getStringValue("config", "pullRefreshRefreshingText");

            // Reapplies the flag already read in onCreateContentView, together with the configured
            // pull texts.
            setPullRefreshEnabled(mPullRefreshEnabled);
            setPullRefreshText(normalText, readyText, refreshingText);

        }

        if (mInputParam != null) {
            try {
                // Because && binds tighter than ||, custom titles are on if the input parameter
                // disableHTMLTitle is true, or if the whole config chain exists and its
                // disableHTMLTitle is true.
                if((mInputParam.has("disableHTMLTitle") && mInputParam.getBoolean("disableHTMLTitle"))||
                        mGmuConfig!=null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("disableHTMLTitle") && mGmuConfig.getConfig().getBoolean("disableHTMLTitle")){
                    isUseCustomTitle = true;
                    if (mInputParam.has("title")) {
                        setCommonTitle(mInputParam.optString("title", ""));
                    }

                    if (mInputParam.has("subtitle")) {
                        fetchsubtitle();
                    }
                }else{
                    isUseCustomTitle = false;
                }
                // A JSONException from a non-boolean disableHTMLTitle skips this step, so in that
                // case no URL is loaded.
                String url = parseUrlfromGmu();
                loadUrl(url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // The handler reloads only on a connect that follows a recorded disconnect, so the first
        // connect event after start does not reload the page.
        NetworkManager.getInstance().setNetWorkStatWatcher(new NetWorlStateCallBack() {
            @Override
            public void onConnect(String type) {
                if (mLastNetWorkStat == DISCONNECT) {
                    mWebView.reload();
                }
                mLastNetWorkStat = NEWCONNECT;
            }

            @Override
            public void onDisConnect(String type) {
                mLastNetWorkStat = DISCONNECT;
            }
        });
    }

    /**
     * Returns the cached mUrl first. Otherwise it composes a URL from the input's startPage, which
     * is "" when absent, and the GMU config. On success it registers the input display adapter and
     * caches the result in mUrl; otherwise it returns null.
     */
    public String parseUrlfromGmu() {
        if (!TextUtils.isEmpty(mUrl)) {
            return mUrl;
        }
        if(mInputParam == null){
            return  null;
        }
        String startPage = mInputParam.optString("startPage");
        String rawUrl =  mWebView.composeUrl(startPage, mGmuConfig);
        if (rawUrl != null) {
           this.registerInputDisplayAdapter();
            mUrl = rawUrl;
            return  mUrl;
        }

        return null;
    }

    /**
     * Posts to the header so that setSecondTitle runs on the header's UI thread. An empty or
     * missing subtitle changes nothing.
     */
    public void fetchsubtitle() {

        if(mInputParam == null){
            return ;
        }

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
     * Uses the same document-extension check as shouldOverrideUrlLoading. A diverted URL updates
     * neither mUrl nor mIsLoading, so a later parseUrlfromGmu still returns the previous URL.
     */
    public void loadUrl(String url) {


        /**
         * 文件后缀预览下载
         */
        Uri uri;
        if (url != null) {
            if ( (uri = Uri.parse(url)) != null) {
                if (uri.getPath() != null) {
                    String fileName = uri.getPath();
                    if (fileName.endsWith(".pdf") || fileName.endsWith(".doc") || fileName.endsWith(".docx")
                            || fileName.endsWith(".xls") || fileName.endsWith(".xlsx")) {
                        donwloadFile(url);


                        return;
                    }
                }
            }
        }
        mUrl = url;
        synchronized (this) {
            mIsLoading = true;
        }
        mWebView.loadUrl(mUrl);
        LogUtils.d("url:", mUrl);
    }


    public void clearHistory() {
        mWebView.clearHistory();
    }

    /**
     * Keeps the field and the pull view in step.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
        mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
    }

    /**
     * @param pullDownRefreshText 下拉时显示文字
     * @param releaseRefreshText  释放时显示文字
     * @param refreshingText      刷新过程中显示文字
     */
    public void setPullRefreshText(String pullDownRefreshText,
                                   String releaseRefreshText, String refreshingText) {
        mXPullRefreshView.setRefreshText(pullDownRefreshText, releaseRefreshText,
                refreshingText);
    }

    /**
     * web返回
     *
     * @param view 响应View
     */
    @Override
    public void onBackButtonClicked(View view) {
        if (this.mWebGMUCallback != null) {
            this.mWebGMUCallback.onBack();
            if (getHeader() != null) {
                if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else {
            // 如果是onReceivedError的error页面，且历史栈中该页面的上一页有该错误页占位，则直接返回两页
            if (mWebView.getUrl() != null) {
                if (mWebView.getUrl().contains(ERROR_PAGE_URL)) {
                    // For example, with history [A, B, error page] and the error page showing, -2
                    // lands on A. If two steps back are not possible, the page-level back runs
                    // instead.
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
                    return;
                }
            }
            // Normal case: step back in WebView history, or leave the page through the base class
            // when the WebView has no history.
            if ( mWebView != null && mWebView.canGoBack()) {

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


    @Override
    public Object onMessage(String name, Object arg) {
        LogUtils.d("Web>>>>>>onMessage", name);

        if ("onPageStarted".equals(name)) {
            // 在提供的onPageStarted应该是在loadURL之后，所以清空failingUrl没大问题。
            mFailingUrl = null;

        } else if ("onReceivedError".equals(name)) {

        } else if ("onPageFinished".equals(name)) {

            if (getHeader() != null) {
                // && binds before ||, so when mWebView is null the decision rests on the page
                // manager alone.
                if (mWebView != null && mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }
            }
        } else if ("onSinglePageFinished".equals(name)) {
            if (getHeader() != null) {
                // Same rule as onPageFinished, but the button also requires showBackButton.
                if ((mWebView != null && mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) && showBackButton) {
                    getHeader().getBackBtn().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getBackBtn().setVisibility(View.GONE);
                }

                try {
                    // Shows a close label only when the page manager can go back and
                    // showCloseButton is true. It goes on left button 1 when no navigationbar
                    // left_item is configured, and on left button 2 otherwise. The label is hidden
                    // again once the WebView has no history left.
                    if(HybridCore.getInstance().getPageManager().canGoBack() && mGmuConfig!=null && mGmuConfig.getConfig()!=null && mGmuConfig.getConfig().has("showCloseButton") && mGmuConfig.getConfig().getBoolean("showCloseButton")){
                        if(mWebView != null && mWebView.canGoBack()) {
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn1().setText("关闭");
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
                                getHeader().getLeftBtn2().setText("关闭");
                            }
                        }else{
                            if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
                                getHeader().getLeftBtn1().setVisibility(View.GONE);
                            } else {
                                getHeader().getLeftBtn2().setVisibility(View.GONE);
                            }
                        }
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }

        return super.onMessage(name, arg);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        return true;
    }

    /**
     * Pull-to-refresh either retries the failing URL, when one is recorded, or reloads the current
     * page.
     */
    @Override
    public void onRefresh() {
        if (mFailingUrl == null) {
            mWebView.reload();
        } else {
            mWebView.loadUrl(mFailingUrl);
        }
    }

    @Override
    public void onLoadMore() {
        // 禁止上拉加载
    }

    @Override
    public void onStopRefresh() {
    }

    @Override
    public void onStopLoadMore() {
    }

    /**
     * Static, so calls from this class, including the one in onInitPage, always resolve to this
     * method and its "web" key.
     */
    public static String getGMUName() {
        return "web";
    }


    /**
     * When the header is shown with a non-empty title, that title is written into the negativeMenu
     * object as bottomTitle before the menu opens. If there is no negativeMenu entry or no GMU
     * config, a toast is shown instead.
     */
    @Override
    public void onOpenNegativeMenuPage() {
        if (mGmuConfig != null) {
            JSONObject configp = mGmuConfig.getByKey("negativeMenu");
            if(getHeader().isShown() && !TextUtils.isEmpty(getHeader().getTitle())){
                try {
                    configp.put("bottomTitle", getHeader().getTitle());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(configp != null) {
                NegativeMenuManager.open(getActivity(), configp);
            }else{
                Toast.makeText(getActivity(), "打开负一屏失败，无negativeMenu配置", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(getActivity(), "打开负一屏失败，无gmu配置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理文件下载结果：13 为下载完成并打开预览，14 为下载失败
     */
    private Handler fileDownloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // The listener is notified for both success and failure messages, then dropped.
            if (downLoadFinishListener != null){
                downLoadFinishListener.downLoadFinish();
                downLoadFinishListener = null;
            }

            if(msg.what == 13){
                try {
                    FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    String fileName = (String) msg.obj;
                    String filePath = msg.getData().getString("path");
                    JSONObject gmuImgData;

                    String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
                    if("jpg".equalsIgnoreCase(fileType)||"png".equalsIgnoreCase(fileType)||"gif".equalsIgnoreCase(fileType)||"jpeg".equalsIgnoreCase(fileType)) {
                        String imgPath = "file://"+filePath;
                        JSONObject imgparams = new JSONObject();
                        JSONArray imgs = new JSONArray();
                        imgs.put(imgPath);
                        imgparams.put("images", imgs);
                        gmuImgData = new JSONObject();
                        gmuImgData.put("imageparams", imgparams);

                        GmuManager.getInstance().openGmu(activity,"gmu://gallery_priview",gmuImgData, null);
                    }else {
                        gmuImgData = new JSONObject();
                        gmuImgData.put("filePath",filePath);
                        if(filePath.contains("/previewcache/")){
                            gmuImgData.put("isPreview",true);
                        }
                        Bundle fileParams=new Bundle();
                        fileParams.putString("bundle_key_gmu_title", fileName.contains(".")? fileName.substring(0,fileName.lastIndexOf(".")): fileName);

                        GmuManager.getInstance().openGmu(activity, "gmu://file", gmuImgData,fileParams);
                    }
                    // The hosting activity is finished once the preview GMU has been opened. Any
                    // failure in this block is only logged.
                    if(getActivity()!=null){
                        getActivity().finish();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }else if(msg.what==14){
                if(getActivity()!=null) {
                    Toast toast =  Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    };

    /**
     * Returns null without downloading when external storage is not mounted. Only the final folder
     * is created with mkdir, so the parent of savePath must already exist. The body is copied in
     * 64 KB reads, and message 13 is sent only when at least one byte arrived. An empty body
     * returns the file but sends no message, so the finish listener is not called.
     */
    public File downloadFileFromServer(String url, String fileName, String savePath, Handler handler)
            throws IOException {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                URLWrapper urlWrapper = new URLWrapper(url);
                InputStream is = urlWrapper.openConnection(null, 5000, null, null, null, true, null, null, null)
                        .getInputStream();
                File file1 = new File(savePath);   // 定义存放路径

                if (!file1.exists()) {
                    file1.mkdir();
                }
                String saveFilePath = savePath + "/" + fileName;
                File file = new File(saveFilePath);
                FileOutputStream fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024 * 64];   // 每次读取到的数据存放在这
                int len;   // 每次读取到的数据的长度
                int total = 0;    // 这个用来统计文件的大小
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;

                }
                fos.close();
                bis.close();
                is.close();   // 关闭流
                if (total != 0) {
                    Message message = new Message();
                    message.what = 13;
                    message.obj = fileName;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", saveFilePath);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                return file;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            // A missing remote file shows a toast on a Looper prepared for this background thread.
            // Looper.loop then keeps the thread in that message loop.
            Looper.prepare();
            Toast toast =  Toast.makeText(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Looper.loop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 页面可见时刷新标题，并记录状态栏与标题栏的可见状态
     */
    @Override
    public void onVisible() {
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        super.onVisible();
        if (isUseCustomTitle) {
            if (mInputParam != null && mInputParam.has("title")) {
                setCommonTitle(mInputParam.optString("title", ""));
            }

            if (mInputParam != null && mInputParam.has("subtitle")) {
                fetchsubtitle();
            }
        }

        // Visibility is recorded only when the host is a PageBaseActivity.
        if(getActivity() instanceof PageBaseActivity) {
            statusBar = ((PageBaseActivity) getActivity()).getBaseLayout().getStatusbarContent().getVisibility();
            titlebarStatus = getHeader().getVisibility();
        }
    }

    public WebView getWebView(){
        return mWebView;

    }

    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener lsnr){
    }

    /**
     * Synchronized on the fragment; it returns the flag maintained by loadUrl and the WebView
     * client.
     */
    public synchronized boolean isLoading(){
        return mIsLoading;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Each case clears the opposite window flag before adding its own, so fullscreen and
        // forced-non-fullscreen are never set together.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏时的布局
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//取消全屏
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//设置非全屏
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//取消非全屏
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                break;
            default:
                break;
        }
    }

    public void setTabBarStatusListener(TabBarStatusListener listener){
        mSetTabBarStatus = listener;
    }

    public TabBarStatusListener getTabBarStatusListener(){
        return mSetTabBarStatus;
    }

    /**
     * Connects to the URL and calls getResponseCode to force the request, so getURL reflects the
     * address HttpURLConnection ended on after following redirects. The file name comes from
     * Content-Disposition when present, otherwise from that final URL's path, otherwise from the
     * given URL's path, and in each case only the last "/" segment is kept. Null or empty input
     * returns null. After an exception, whatever result was reached so far is returned, which
     * starts as "".
     */
    public String getReallyFileName(String path){
        String result="";
        if(path == null || path.length() < 1){
            return null;
        }
        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(path);
            // 打开连接
            conn = (HttpURLConnection) httpUrl.openConnection();
            // 建立连接
            conn.connect();
            // 获取页面响应码
            conn.getResponseCode();
            URL reallyUrl =conn.getURL();
            LogUtils.d("H3c","x:"+reallyUrl);

            result = conn.getHeaderField("Content-Disposition");
            if(!TextUtils.isEmpty(result)) {
                result = URLDecoder.decode(result,"UTF-8");
                // Each segment containing "filename" overwrites the result, so the last one wins.
                // For "attachment; filename="a.pdf"; filename*=UTF-8''b.pdf", the result is b.pdf.
                // In the starred form, splitting "filename*=UTF-8''b.pdf" on the apostrophe gives
                // ["filename*=UTF-8", "", "b.pdf"], and index 2 is taken.
                String[] strArray = result.split(";");
                for (int i =0;i< strArray.length; i++) {
                    if (strArray[i].contains("filename")) {
                        if (strArray[i].contains("*=")) {
                            result = strArray[i].split("'")[2];
                        } else {
                            // Plain form: the text after the last "=" is kept, and then the text
                            // between the first and last double quote, so filename="report.pdf"
                            // gives report.pdf.
                            int index = strArray[i].lastIndexOf("=");
                            result = strArray[i].substring(index + 1);
                            if (result.startsWith("")) {
                                result = result.substring(result.indexOf('"') + 1, result.lastIndexOf('"'));
                            }
                        }
                    }
                }
            }

            if(TextUtils.isEmpty(result) || result.length()<1) {

                result = reallyUrl.getPath();
            }
            Uri u = Uri.parse(path);
            if(TextUtils.isEmpty(result)){
                result =u.getPath().toString().substring(
                        u.getPath().toString().lastIndexOf("/") + 1,
                        u.getPath().toString().length());
            }else{
                result = result.substring(
                        result.lastIndexOf("/") + 1,
                        result.length());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Downloads with a caller-supplied Cookie header into fileSavePath/localPath and reports
     * through fileDownloadHandler. onPreExecute shows the loading toast on the UI thread.
     * doInBackground does nothing when there is no current activity or when urlPath is empty, and
     * in those cases no message is sent and the finish listener is not called.
     */
    public void downloadFileFromWeb(final String cookie, final String urlPath, final String localPath, final String fileSavePath){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    Class.forName("com.wellebex.filegmu.FileUtiles").newInstance();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                }

                Toast toast =  Toast.makeText(getActivity(), "数据加载中......", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                if (activity == null){
                    return null;
                }



                // Below API 23 write permission counts as granted. The connection is opened before
                // the permission decision, and the granted path reads that same connection
                // afterwards.
                int checkPer = PackageManager.PERMISSION_GRANTED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPer = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }

                try {
                    if (!TextUtils.isEmpty(urlPath)){
                        URL url = new URL(urlPath);
                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.addRequestProperty("Cookie", cookie);
                        conn.setDoInput(true);
                        conn.connect();


                        if (checkPer != PackageManager.PERMISSION_GRANTED) {
                            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                                    , Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                                // The permission callback starts its own thread to read the
                                // stream, rather than relying on the thread that delivers the
                                // callback.
                                @Override
                                public void onSucessed(final Bundle paramBundle) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                InputStream is = conn.getInputStream();
                                                File file1 = new File(fileSavePath);   // 定义存放路径

                                                if (!file1.exists()) {
                                                    file1.mkdir();
                                                }
                                                String saveFilePath = fileSavePath + "/" + localPath;
                                                File file = new File(saveFilePath);
                                                FileOutputStream fos = new FileOutputStream(file);
                                                BufferedInputStream bis = new BufferedInputStream(is);
                                                byte[] buffer = new byte[1024 * 64];   // 每次读取到的数据存放在这
                                                int len;   // 每次读取到的数据的长度
                                                int total = 0; // 这个用来统计文件的大小
                                                while ((len = bis.read(buffer)) != -1) {
                                                    fos.write(buffer, 0, len);
                                                    total += len;
                                                }
                                                fos.close();
                                                bis.close();
                                                is.close();   // 关闭流
                                                // An empty body reports failure here, unlike the
                                                // url-only downloadFileFromServer, which sends
                                                // nothing in that case.
                                                if (total != 0) {
                                                    Message message = new Message();
                                                    message.what = 13;
                                                    message.obj = localPath;
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("path", saveFilePath);
                                                    message.setData(bundle);
                                                    fileDownloadHandler.sendMessage(message);
                                                }else{
                                                    Message message = Message.obtain();
                                                    message.what = 14;
                                                    fileDownloadHandler.sendMessage(message);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                Message message = Message.obtain();
                                                message.what = 14;
                                                fileDownloadHandler.sendMessage(message);
                                            }
                                        }
                                    }).start();

                                }

                                @Override
                                public void onFailed(Bundle paramBundle) {
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                    return ;
                                }
                            });

                        } else {
                            // Permission is already held, so the stream is copied directly on the
                            // AsyncTask's background thread.
                            try {
                                InputStream is = conn.getInputStream();
                                File file1 = new File(fileSavePath);   // 定义存放路径

                                if (!file1.exists()) {
                                    file1.mkdir();
                                }
                                String saveFilePath = fileSavePath + "/" + localPath;
                                File file = new File(saveFilePath);
                                FileOutputStream fos = new FileOutputStream(file);
                                BufferedInputStream bis = new BufferedInputStream(is);
                                byte[] buffer = new byte[1024 * 64];   // 每次读取到的数据存放在这
                                int len;   // 每次读取到的数据的长度
                                int total = 0; // 这个用来统计文件的大小
                                while ((len = bis.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    total += len;
                                }
                                fos.close();
                                bis.close();
                                is.close();   // 关闭流
                                if (total != 0) {
                                    Message message = new Message();
                                    message.what = 13;
                                    message.obj = localPath;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", saveFilePath);
                                    message.setData(bundle);
                                    fileDownloadHandler.sendMessage(message);
                                }else{
                                    Message message = Message.obtain();
                                    message.what = 14;
                                    fileDownloadHandler.sendMessage(message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Message message = Message.obtain();
                                message.what = 14;
                                fileDownloadHandler.sendMessage(message);
                            }
                        }
                    }
                }catch(Exception e){
                    Message message = Message.obtain();
                    message.what = 14;
                    fileDownloadHandler.sendMessage(message);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

        }.execute();
    }

    /**
     * The save folder is fixed to the external storage "download" directory, and localPath is used
     * as the file name inside it.
     */
    public void startDownLoadFIile(String cookie, String urlPath, String localPath){
        String fileSavePath = Environment.getExternalStorageDirectory() + "/download";
        downloadFileFromWeb(cookie,urlPath,localPath,fileSavePath);
    }

    /**
     * Ignored while an earlier listener is still waiting for a download result.
     */
    public void setDownLoadFinishListener(DownLoadFinishListener listener){
        if (downLoadFinishListener == null){
            this.downLoadFinishListener = listener;
        }
    }

    /**
     * Always reloads the current page. Unlike onRefresh, it ignores mFailingUrl.
     */
    @Override
    public void refreshPage() {
        mWebView.reload();
    }
}
