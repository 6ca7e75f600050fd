/*
 * Shows a caller-supplied HTML string or URL in a transparent WebView laid over a page's window,
 * and returns the page's reply to the JS caller. show validates the JSON arguments into fields,
 * then posts to the main thread. There any previous overlay is torn down and initWebView builds,
 * attaches and loads a new one. For the url type, getUrl resolves relative paths against the
 * bundle URL or local app folders, and isLocalUrlAllowed filters the result. Load errors and a
 * delivered result end in dismiss, which destroys the single mWebView on the main thread.
 */
package com.wellebex.JSAPI;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于UI模拟层，无安全校验
 * 可以根据js传递的类型展示不同的view
 *
 */
public class OverlayJSAPI {

    /**
     * Result value that sendResult drops without answering the JS caller or closing the overlay.
     */
    private static final String JS_CALL_ERROR = "undefined";

    /**
     * May stay null; every use in this class checks it first, so in that case failures and results
     * are silently skipped.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback){
        mPluginCallback = callback;
    }

    /**
     * The one live overlay; show replaces it and dismiss clears it, both from work posted to the
     * main looper.
     */
    private WebView mWebView = null;
    /**
     * Set as the WebView's tag and compared in the error callbacks, so a failure is reported only
     * while the view still carries the current page id.
     */
    private String mPageId;
    private String mDataType;
    /**
     * Either text or json once show has normalised it; it decides how sendResult wraps the page's
     * reply.
     */
    private String mCallbackDataType;
    private String mData;

    /**
     * Checks run in order: non-null args (10002), a non-null data key (10001), data being a String
     * (10002), data not blank (10002). Each failure returns before any UI work. Example:
     * {"data":123} passes the has/isNull check, fails instanceof String and reports 10002.
     */
    public void show(JSONObject data){
        if (!(data != null && !TextUtils.isEmpty(data.toString()))){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:Params are empty!");
            }
            return;
        }
        if (!(data.has("data") && !data.isNull("data"))){
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:[data]");
            }
            return;
        }
        Object dataObject = data.opt("data");
        if (!(dataObject instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[data]");
            }
            return;
        }
        String temp = String.valueOf(dataObject);
        mData = temp;
        // optString falls back to its default only when the key is missing; any other unexpected
        // value is corrected below.
        mDataType = data.optString("dataType", "strh5");
        mCallbackDataType = data.optString("callbackDataType", "text");
        if (TextUtils.isEmpty(mData.trim())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002",
                        "参数格式不正确:[data]");
            }
            return;
        }

        // Unknown types fall back silently, e.g. dataType "pdf" becomes "strh5", so the data is
        // loaded as HTML.
        if (TextUtils.isEmpty(mDataType) || !(mDataType.equals("strh5") || mDataType.equals("url"))){
            mDataType = "strh5";
        }
        if (TextUtils.isEmpty(mCallbackDataType) || !(mCallbackDataType.equals("text") ||mCallbackDataType.equals("json"))){
            mCallbackDataType = "text";
        }
        mPageId = data.optString("pageid");
        // Without a pageid the current activity's id is used; the cast requires that activity to
        // be a PageBaseActivity.
        if (TextUtils.isEmpty(mPageId)){
            mPageId = ((PageBaseActivity)HybridCore.getInstance().getPageManager().getCurrentActivity()).getPageId();
        }

        // WebView creation and window changes are posted to the main looper, so show itself may be
        // called from a JS bridge thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = null;
                // A fragment page contributes its host activity; any other object, or an unknown
                // id, ends with 10004.
                Object page = HybridCore.getInstance().getPageManager().getPage(mPageId);
                if (page != null && page instanceof PageBaseActivity) {
                    activity = (PageBaseActivity) page;
                } else if (page != null && page instanceof PageBaseFragment) {
                    activity = ((PageBaseFragment) page).getActivity();
                }
                if (activity == null) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004",
                                "API内部错误:需要继承于Light基类");
                    }
                }else {
                    // An existing overlay is torn down first so only one overlay window exists; it
                    // is removed from the WindowManager before destroy.
                    if (mWebView != null) {
                        if (mWebView.getContext() instanceof Activity) {
                            ((Activity) mWebView.getContext()).getWindowManager().removeViewImmediate(mWebView);
                        }
                        mWebView.clearHistory();
                        mWebView.destroy();
                        mWebView = null;
                    }
                    initWebView(activity, mData, mDataType);
                }
            }
        });
    }

    /**
     * Builds the WebView with permissive settings, installs load and error handlers and the JS
     * bridges, adds it as a separate window over the activity, then loads either the URL or the
     * raw HTML. Any exception reports 10004 with its message and calls dismiss.
     */
    private void initWebView(Activity act, String data, String dataType) {
        try {
            mWebView = new WebView(act);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setTextZoom(100);//设置文本缩放百分比
            settings.setSupportZoom(true); //支持缩放
            settings.setBuiltInZoomControls(true);//启用内置缩放
            settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
            settings.setSavePassword(false);
            settings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(true);
                settings.setAllowUniversalAccessFromFileURLs(true);
            }
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            // Web database and app cache files share one folder under the sandbox path.
            final String cacheDirPath = GmuUtils.getSandBoxPathNoSlash() + "/webcache";
            settings.setDatabasePath(cacheDirPath);
            settings.setAppCachePath(cacheDirPath);
            settings.setAppCacheEnabled(true);
            settings.setDefaultTextEncodingName("UTF-8");
            // The platform's default user agent is passed to UAManager, and the string it returns
            // is what the overlay sends.
            String userAgent=UAManager.getLightUA(settings.getUserAgentString(),"");
            settings.setUserAgentString(userAgent);

            settings.setGeolocationDatabasePath(act.getDir("database", 0).getPath());
            //启用定位
            settings.setGeolocationEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //4.2以下移除系统注入的JS接口
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
                mWebView.removeJavascriptInterface("accessibility");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
            }
            // A transparent background with zero alpha lets the underlying page show wherever the
            // HTML draws nothing.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            if (mWebView.getBackground() != null) {
                mWebView.getBackground().setAlpha(0);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mWebView.setLayoutParams(params);
            // The page id tag lets the error callbacks tell whether this view is still the one for
            // mPageId.
            mWebView.setTag(mPageId);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // An empty or about:blank URL means nothing real loaded, for example when
                    // isLocalUrlAllowed rejected the path, so the overlay is closed and 10004 is
                    // reported.
                    if (TextUtils.isEmpty(url) || url.equals("about:blank")){
                        dismiss();
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:[load html failed]");
                        }
                    }
                    // The injected script defines no-op LightJSBridge and hsbridge.exec stubs
                    // unless LightJSBridge already exists, then dispatches a deviceready event.
                    // KitKat and later run it with evaluateJavascript, older versions through a
                    // javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        String wxJs = "(function(){if(window.LightJSBridge){return;}" +
                                "window.LightJSBridge={};window.LightJSBridge.call=function(){};" +
                                "window.hsbridge=function(){};window.hsbridge.exec=function(){};" +
                                "function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");" +
                                "event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}" +
                                "sendDeviceReadyEvent()})();";
                        mWebView.evaluateJavascript(wxJs, null);
                    } else {
                        String wxJs = "(function(){if(window.LightJSBridge){return;}" +
                                "window.LightJSBridge={};window.LightJSBridge.call=function(){};" +
                                "window.hsbridge=function(){};window.hsbridge.exec=function(){};" +
                                "function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");" +
                                "event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}" +
                                "sendDeviceReadyEvent()})();";
                        mWebView.loadUrl("javascript:" + wxJs);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { // api@23 以下使用
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    LogUtils.d("dfy","onReceivedError failingUrl= "+failingUrl);
                    // From API 23 the WebResourceRequest overloads below handle errors, so this
                    // older callback acts only on earlier versions and a failure is not reported
                    // twice.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {    // < API23的时候解析资源错误
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:[load html failed]");
                        }
                        dismiss();
                    }
                }

                @TargetApi(23) // api@23 以上使用
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // Only main-frame failures close the overlay; a failing image or script inside
                    // the page is ignored.
                    if (request.isForMainFrame()) {        // HTTP 资源错误
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:[load html failed]");
                        }
                        dismiss();
                    }
                }

                @TargetApi(23) // api@23 以上使用
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Same main-frame rule as the HTTP error handler: network failures of
                    // sub-resources do not close the overlay.
                    if (request.isForMainFrame()) {      // 网络资源错误
                        String pageId = (String) view.getTag();
                        if (mPageId.equals(pageId) && mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10004",
                                    "API内部错误:[load html failed]");
                        }
                        dismiss();
                    }
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Below API 23 there is no HTTP error callback, so a title containing 404, 500
                    // or Error is taken as a failed load; the view is blanked before dismiss runs.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                            view.loadUrl("about:blank");
                            dismiss();
                            String pageId = (String) view.getTag();
                            if (mPageId.equals(pageId) && mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10004",
                                        "API内部错误:[load html failed]");
                            }
                        }
                    }
                }
            });

            //向webview中添加对象
            mWebView.addJavascriptInterface(new OverlayViewJSBridge(this), "gmuOverlay");
            // OverlayViewJSBridge receives this instance and is exposed as gmuOverlay; this class
            // itself is exposed as hsbridge, and exec is its only method visible to JS.
            mWebView.addJavascriptInterface(this, "hsbridge");

            //布局添加到窗口
            WindowManager wm = act.getWindowManager();
            // The view is added to the activity's WindowManager as its own window rather than into
            // a layout, which is why teardown calls removeViewImmediate on that WindowManager.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1000, 256, WindowManager.LayoutParams.WRAP_CONTENT);
            // On Android P and later the window may extend into short-edge display cutouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            wm.addView(mWebView, lp);

            //加载url
            if (dataType != null && dataType.equals("url")) {
                // url data is resolved by getUrl and replaced by about:blank when not allowed,
                // which onPageFinished then reports as a failure.
                String dataUrl = getUrl(mData);
                mWebView.loadUrl(isLocalUrlAllowed(dataUrl) ? dataUrl : "about:blank");
            } else {
                // strh5 data is loaded as HTML; the charset is given in the MIME type, so the
                // encoding argument is null.
                mWebView.loadData(data, "text/html; charset=UTF-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004",
                        "API内部错误:" + e.getMessage());
            }
            dismiss();
        }
    }

    /**
     * 根据js传递的url，获取完整的url或者文件路径
     *
     * @param originUrl 原始String
     * @return 完整的url或文件路径
     */
    private String getUrl(String originUrl) {
        // Empty input resolves to an empty string.
        if (TextUtils.isEmpty(originUrl)) {
            return "";
        }
        // Only strings without one of these prefixes, compared in lower case, are treated as
        // relative paths and resolved; an existing file path is returned as is.
        if (!(originUrl.toLowerCase().startsWith("https://")  || originUrl.toLowerCase().startsWith("http://") || originUrl.toLowerCase().startsWith("file://")
                || originUrl.toLowerCase().startsWith("local:") || originUrl.toLowerCase().startsWith("javascript:"))) {

            if (new File(originUrl).exists()) {
                //如果本地文件存在，直接返回，加载本地路径
                return originUrl;
            } else {
                String url = "";

                if (mPluginCallback != null) {
                    // The calling page's bundle URL is the base for relative paths.
                    url = mPluginCallback.getBundleUrl();
                }
                //获得当前路径
                if (url != null && url.length() > 0) {
                    // The bundle URL counts as local when it contains the local stream path
                    // without its first character.
                    boolean fileUrl = url.contains(AppConfig.QII_LOCAL_STREAM_PATH.substring(1));
                    boolean httpUrl = url.startsWith("http") || url.startsWith("https");
                    if (fileUrl) {
                        Uri uri = Uri.parse(url);
                        if (uri.getPath() != null && uri.getPath().length() > 0) {
                            url = uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
                            if (url.startsWith("/")) {
                                url = url.substring(1);
                            }
                            // 移除URL中#符号特殊情况，从#往左取值
                            if (url.contains("#")) {
                                url = url.substring(0, url.lastIndexOf("#"));
                            }
                            if (originUrl.startsWith("/")) {
                                return "file:///" + url + originUrl;
                            } else {
                                return "file:///" + url + File.separator + originUrl;
                            }
                        }
                    } else if (httpUrl) {
                        Uri uri = Uri.parse(url);

                        String authority = uri.getAuthority();

                        if (uri.getPath() != null && uri.getPath().length() > 0) {
                            String sec = "";
                            if (uri.getPath().lastIndexOf("/") > 0) {
                                sec = uri.getPath().substring(0, uri.getPath().lastIndexOf("/"));
                            }
                            if (originUrl.startsWith("/")) {
                                url = uri.getScheme() + "://" + authority + sec + originUrl;
                            } else {
                                url = uri.getScheme() + "://" + authority + sec + "/" + originUrl;
                            }
                            return url;
                        }
                    }
                }
                //如果本地文件不存在，则从gmuapp内去查找
                String localPath = GmuManager.getInstance().getGmuFilePath();
                if (!originUrl.startsWith("file://") && !TextUtils.isEmpty(localPath)) {
                    String dataFilePath = "";
                    if (GmuManager.getInstance().getPreviewStatus()) {
                        dataFilePath = "www/";
                    } else {
                        dataFilePath = "data/";
                    }
                    if (!GmuUtils.fileIsExists(localPath + dataFilePath)) {
                        localPath = "file:///android_asset/" + GmuUtils.constructAssetName("www") + "/";
                        originUrl = localPath + originUrl;
                    } else {
                        originUrl = "file://"+localPath + dataFilePath + originUrl;
                    }
                } else {
                    // With no local app path the file is looked up under data/ in the sandbox.
                    originUrl = "file://"+GmuUtils.getSandBoxPathNoSlash() + "/data/" + originUrl;
                }
            }
        }
        return originUrl;
    }

    /**
     * 本地文件只允许加载沙箱或assets内的页面
     *
     * @param url getUrl得到的url或文件路径
     * @return 非本地文件或在沙箱、assets内时为true
     */
    private boolean isLocalUrlAllowed(String url) {
        // Any non-file scheme, such as http, https or javascript, is allowed; a file URL or a path
        // without a scheme must resolve to a location inside the sandbox folder or under
        // /android_asset/.
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && !uri.getScheme().equalsIgnoreCase("file")) {
            return true;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            return path.startsWith(new File(GmuUtils.getSandBoxPathNoSlash()).getCanonicalPath() + File.separator) || path.startsWith("/android_asset/");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the page's reply as {"data": ...}: in json mode the result is parsed into an object,
     * in text mode it is sent as a string; null becomes {} or "". The overlay is then dismissed,
     * except when the callback is null or the result is "undefined", where nothing is sent and the
     * overlay stays.
     */
    public void sendResult(String result) {

        if (null == mPluginCallback) {
            return;
        }

        if (JS_CALL_ERROR.equals(result)) { // JS调用错误时直接返回，避免向JS发送错误码
            return;
        }

        try {
            JSONObject sendData = new JSONObject();
            if (!TextUtils.isEmpty(mCallbackDataType) && mCallbackDataType.equals("json")) {
                if (result != null) {
                    // Throws JSONException for text that is not an object, e.g. "[1]" or "abc",
                    // which falls to the catch below.
                    JSONObject resultObject = new JSONObject(result);
                    sendData.put("data", resultObject);
                } else {
                    JSONObject resultObject = new JSONObject();
                    sendData.put("data", resultObject);
                }
            } else {
                if (result != null) {
                    sendData.put("data", result);
                } else {
                    sendData.put("data", "");
                }
            }
            mPluginCallback.sendSuccessInfoJavascript(sendData);
        } catch (Exception e) { // json格式化失败时直接返回空对象
            JSONObject sendData = new JSONObject();
            try {
                if (!TextUtils.isEmpty(mCallbackDataType) && mCallbackDataType.equals("json")) {
                    JSONObject resultObject = new JSONObject();
                    sendData.put("data", resultObject);
                } else {
                    sendData.put("data", "");
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            mPluginCallback.sendSuccessInfoJavascript(sendData);
            if (e.getMessage() != null) {
                LogUtils.e(getClass().getSimpleName(), e.getMessage());
            }
        }
        dismiss();
    }

    /**
     * Can be called from any thread and more than once: the work is posted to the main looper,
     * which checks mWebView again because an earlier post may already have destroyed it.
     */
    public void dismiss() {
        if (mWebView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (mWebView == null) {
                        return;
                    }
                    if (mWebView.getContext() != null && (mWebView.getContext() instanceof Activity)) {
                        ((Activity) mWebView.getContext()).getWindowManager().removeViewImmediate(mWebView);
                    }
                    mWebView.clearHistory();
                    mWebView.destroy();
                    mWebView = null;
                }
            });
        }
    }

    /**
     * Exposed to page JavaScript as hsbridge.exec; it ignores all arguments and returns null.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @JavascriptInterface
    public String exec(final String serviceName, final String action, final String callbackId, final String params) {
        return null;
    }

}
