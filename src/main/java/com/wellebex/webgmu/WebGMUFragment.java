package com.wellebex.webgmu;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.error.ErrorViewWrapper;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.GmuGifView;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.jsnative.CustomSearchView;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web 模板页面(template "web")：在Fragment中加载H5页面。
 * 在 CommonWebFragment 的基础上提供：hsbridge 注入的 WebViewClient、页面与native交互对象 callnativemethod、
 * 加载动画、错误页与重新加载、下拉刷新交给H5处理、离线包虚拟域名、导航栏按钮(含角标)与搜索框、
 * 分享按钮、文件选择、全屏视频、下载、截屏通知和应用前后台通知。
 */
public class WebGMUFragment extends CommonWebFragment {

    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    // 超过这个时间(ms)仍无网络时停止显示加载动画
    private static final int LOADING_TIMEOUT = 1200;

    private String mCustomLeftButtonAction;
    private String mCustomLeftButtonAction2;
    private String mCustomRightButtonAction;
    private String mCustomRightButtonAction2;

    private boolean mIsModifyPullBackgroundColor;
    private boolean mIsModifyPullSwitch;
    private boolean mAddLoadFlag = false;
    private View gifimageView;
    private boolean mIsFirstLoad = true;
    private long mResumePeriod = 0;
    private String mCurNewUrl;
    private boolean mShowShareButton = false;

    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ScreenShotListenManager mScreenShotListenManager = null;
    private boolean observeScreenShot = false;

    private ErrorViewWrapper mErrorViewWrapper;
    private ISearchHeaderCallBack mSearchHeaderCallBack;
    private RedPointerManager mRedPointManager;
    private BadgeRedView[] mRedPointView = new BadgeRedView[4];

    private LightWebClient myWebViewClient;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateContentView(inflater, container, savedInstanceState);

        myWebViewClient = new LightWebClient();
        CookieManager.getInstance().setAcceptCookie(true);
        mWebView.setTag(mPageId);
        mWebView.setWebChromeClient(new LightChromeClient());
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        //添加js交互接口类，并起别名
        mWebView.addJavascriptInterface(this, "callnativemethod");

        //根据配置中的disableWebCache字段设置webview的缓存模式
        boolean disableWebCache = false;
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            disableWebCache = mGmuConfig.getConfig().optBoolean("disableWebCache", false);
            observeScreenShot = mGmuConfig.getConfig().optBoolean("observeScreenShot", false);
        }
        if (disableWebCache) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else if (NetworkManager.getInstance().isNetworkConnected()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // WebView获得焦点时，物理返回键先交给H5处理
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

        initShareButton();
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
        return rootView;
    }

    /**
     * 配置了分享(inputParams.showshare 或 config.showShareButton)时，在导航栏右侧加分享按钮，原右侧按钮后移
     */
    private void initShareButton() {
        if (mGmuConfig == null) {
            return;
        }
        try {
            JSONObject inputParams = mGmuConfig.getInputParams();
            JSONObject config = mGmuConfig.getConfig();
            JSONObject shareBtn = new JSONObject();
            if (inputParams != null && inputParams.optBoolean("showshare", false)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.hlwg_share);
                if (bmp != null) {
                    shareBtn.put("icon", "base64://" + ImageTool.bitmapToBase64(bmp));
                } else {
                    shareBtn.put("title", "分享");
                }
                mShowShareButton = true;
            } else if (config != null && config.optBoolean("showShareButton", false)) {
                shareBtn.put("title", "分享");
                mShowShareButton = true;
            }
            if (mShowShareButton) {
                JSONObject rightItem = mGmuConfig.getJsonValue("navigationbar", "right_item");
                mGmuConfig.setStringValue("navigationbar", "right_item", shareBtn);
                mGmuConfig.setStringValue("navigationbar", "right_item2", rightItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //添加离线包虚拟域名的处理逻辑
    @Override
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(url);
        if (TextUtils.isEmpty(vHostUrl)) {
            super.loadUrl(url);
            return;
        }
        IOfflineUpdateManager offlineUpdateManager = GmuManager.getInstance().getOfflineUpdateManager();
        if (offlineUpdateManager == null) {
            super.loadUrl("about:blank");
            return;
        }
        processPageStartedAnimation();
        offlineUpdateManager.requestOfflineData(this, vHostUrl, new IOfflineUpdateManager.Callback() {
            @Override
            public void result(OfflineResultData result) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                processPageFinishedAnimation();
                if (result.getErrorCode() == 1000) {
                    //离线路径获取成功，加载离线页面
                    WebGMUFragment.super.loadUrl(url.replace(vHostUrl, "file://" + result.getOfflineFileRootPath()));
                } else if (result.getErrorCode() == 1002) {
                    //加载回退地址
                    String fallback = result.getFallbackPath();
                    WebGMUFragment.super.loadUrl(url.replace(vHostUrl, fallback.substring(0, fallback.lastIndexOf("/"))));
                } else {
                    WebGMUFragment.super.loadUrl("about:blank");
                }
            }
        });
    }

    /**
     * 点击返回：先询问H5(LightJSBridge.pageShouldBack)是否拦截，未拦截再后退
     */
    @Override
    public void onBackButtonClicked(View view) {
        String js = "try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){if(e instanceof ReferenceError){window.callnativemethod.handleBackButtonEvent('true');}else{window.callnativemethod.handleBackButtonEvent('false');}}";
        if (mErrorPage != null && mErrorPage.getVisibility() == View.VISIBLE) {
            handleBackButtonEvent("true");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(js, null);
        } else {
            mWebView.loadUrl("javascript:" + js);
        }
    }

    /*
     * 当前页点击物理后退/头部返回按钮，H5返回 "true" 时执行后退，"false" 时由H5自行处理
     */
    @JavascriptInterface
    public void handleBackButtonEvent(final String result) {
        LogUtils.d("WebGMUFragment", "handleBackButtonEvent: " + result);
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(result) && getHeader() != null) {
                    WebGMUFragment.super.onBackButtonClicked(getHeader().getBackBtn());
                }
            }
        });
    }

    public void fetchSubtitle() {
        if (mWebView == null) {
            return;
        }
        mWebView.loadUrl("javascript:try{window.callnativemethod.setSubtitle(document.subtitle);}catch(e){window.callnativemethod.setSubtitle('undefined');}");
    }

    @JavascriptInterface
    public void setSubtitle(final String subtitle) {
        if ("undefined".equals(subtitle) || "null".equals(subtitle) || TextUtils.isEmpty(subtitle)) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (getHeader() != null) {
                    getHeader().setSecondTitle(subtitle);
                }
            }
        });
    }

    //下拉刷新：H5提供 LightJSBridge.onPulldownRefresh 时交给H5，否则重新加载
    @JavascriptInterface
    public void handlePulldownRefreshEvent(final String result) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(result)) {
                    mWebView.loadUrl("javascript:try{LightJSBridge.onPulldownRefresh(function(){window.callnativemethod.stopPulldownRefresh();})}catch(e){console.log('no defined onPulldownRefresh() function.'); };");
                } else {
                    mWebView.reload();
                }
            }
        });
    }

    @JavascriptInterface
    public void stopPulldownRefresh() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mXPullRefreshView.stopRefresh();
                mXPullRefreshView.stopLoadMore();
            }
        });
    }

    @JavascriptInterface
    public void setPulldownRefreshBGColor(final String color) {
        if (color == null || "undefined".equals(color) || "null".equals(color)) {
            return;
        }
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mXPullRefreshView.setBackgroundColor(Color.parseColor(color));
                    mIsModifyPullBackgroundColor = true;
                } catch (IllegalArgumentException e) {
                    LogUtils.e("WebGMUFragment", "setPulldownRefreshBGColor: " + color);
                }
            }
        });
    }

    @JavascriptInterface
    public void reloadCurrentPage() {
        reloadH5();
    }

    @JavascriptInterface
    public void enablePulldownRefresh(final String enable) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if ("true".equals(enable) || "false".equals(enable)) {
                    mIsModifyPullSwitch = true;
                    mXPullRefreshView.setPullRefreshEnable("true".equals(enable));
                }
            }
        });
    }

    /*
     * H5页面就绪回调，首次加载时通知页面显示
     */
    @JavascriptInterface
    public void deviceready(String deviceready) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mIsFirstLoad) {
                    mIsFirstLoad = false;
                    notifyPageAppear();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (mFailingUrl != null) {
            reloadH5();
        } else {
            //查询当前页面是否提供了自定义刷新操作
            mWebView.loadUrl("javascript:try{if (typeof(LightJSBridge) !== \"undefined\" && LightJSBridge.onPulldownRefresh != undefined ){window.callnativemethod.handlePulldownRefreshEvent(\"true\");}else{window.callnativemethod.handlePulldownRefreshEvent(\"false\");}}catch(e){window.callnativemethod.handlePulldownRefreshEvent(\"false\");}");
        }
    }

    @Override
    public Boolean computeScrollVerticalDistance() {
        return mWebView.getScrollY() <= 0;
    }

    private void notifyPageAppear() {
        mWebView.loadUrl("javascript:try{LightJSBridge.onPageAppear();}catch(e){}");
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // 页面再次可见时恢复H5设置过的搜索框
        if (searchJsonObject != null && getHeader() != null) {
            initCustomSearchHeader(searchJsonObject, mSearchHeaderCallBack);
        }
        if (mRedPointManager != null) {
            mRedPointManager.setViewAppear(true);
        }
        if (!mIsFirstLoad) {
            notifyPageAppear();
        }
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        if (mRedPointManager != null) {
            mRedPointManager.setViewAppear(false);
        }
        if (mWebView != null && !mIsFirstLoad) {
            mWebView.loadUrl("javascript:try{LightJSBridge.onPageDisappear();}catch(e){}");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mResumePeriod > 0) {
            mWebView.loadUrl("javascript:try{LightJSBridge.onAppResume(" + (System.currentTimeMillis() - mResumePeriod) + ");}catch(e){}");
        }

        // WebView或PageManager可回退时显示返回按钮，否则隐藏
        if (getHeader() != null) {
            if (mWebView.canGoBack() || HybridCore.getInstance().getPageManager().canGoBack()) {
                getHeader().getBackBtn().setVisibility(showBackButton ? View.VISIBLE : View.GONE);
            } else {
                getHeader().getBackBtn().setVisibility(View.GONE);
            }
        }

        if (observeScreenShot) {
            mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
            mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                    Bitmap screenShot = ImageTool.getScreenShot(getActivity());
                    JSONObject screenShotJson = new JSONObject();
                    try {
                        screenShotJson.put("screenShot", ImageTool.compressImageBase64(screenShot));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (screenShot != null) {
                        screenShot.recycle();
                    }
                    mWebView.loadUrl("javascript:try{LightJSBridge.onScreenShot(" + screenShotJson.toString() + ");}catch(e){}");
                }
            });
            mScreenShotListenManager.startListen();
        }

        if (!mIsLoading) {
            notifyAppJump();
        }
        schemeCallback();
    }

    /**
     * 通过 url scheme 拉起应用时(SharedPreferences "gmu" 中有 fromscheme)，把链接和参数交给 system.addSchemeListener 的监听
     */
    private void schemeCallback() {
        final SharedPreferences preferences = getActivity().getSharedPreferences("gmu", Activity.MODE_PRIVATE);
        if (TextUtils.isEmpty(preferences.getString("fromscheme", "")) || SchemeUtils.getmCallBackList() == null) {
            return;
        }
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String url = HybridCore.getInstance().readMemoryConfig("url");
                for (ISchemeCallBack callBack : SchemeUtils.getmCallBackList()) {
                    callBack.onResult(url, AppConfig.getSchemeExtras());
                }
                HybridCore.getInstance().writeMemoryConfig("url", "");
                AppConfig.setSchemeExtras(null);
                preferences.edit().remove("fromscheme").apply();
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumePeriod = System.currentTimeMillis();
        if (mScreenShotListenManager != null) {
            mScreenShotListenManager.stopListen();
            mScreenShotListenManager = null;
        }
    }

    /**
     * 通过 url scheme 拉起应用时，把带来的参数(SharedPreferences "gmu" 中 urlSchemeKey 指向的值)通知H5
     */
    private void notifyAppJump() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gmu", 0);
        final String paramsKey = sharedPreferences.getString("urlSchemeKey", "");
        if (TextUtils.isEmpty(paramsKey)) {
            return;
        }
        final JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put(paramsKey, sharedPreferences.getString(paramsKey, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sharedPreferences.edit().remove("urlSchemeKey").remove(paramsKey).apply();
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:try{LightJSBridge.onAppJump(" + jsonParams.toString() + ");}catch(e){}");
            }
        }, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            ClipData clipData = intent.getClipData();
            //多选时从ClipData取出全部文件
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (intent.getDataString() != null) {
                results = new Uri[]{Uri.parse(intent.getDataString())};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        HSJSCallbackManager.getInstance().removeJSCallbacks(mPageId);
        if (mRedPointManager != null) {
            mRedPointManager.unRegister();
            mRedPointManager = null;
        }
        if (mErrorViewWrapper != null) {
            mErrorViewWrapper.destroy();
            mErrorViewWrapper = null;
        }
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    /**
     * 关闭页面时带回的参数：当前页面url中的查询参数
     */
    @Override
    public Map<String, String> outputParams() {
        Map<String, String> urlParams = new HashMap<String, String>();
        String webviewUrl = mWebView == null ? null : mWebView.getUrl();
        if (webviewUrl == null) {
            return urlParams;
        }
        String[] params = webviewUrl.split("\\?");
        if (params.length > 1) {
            for (String param : params[1].split("&")) {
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

    @Override
    public void setPageLoadingListener(LightWebViewClient.OnPageLoadingListener listener) {
        myWebViewClient.setPageLoadingListener(listener);
    }

    // ######################## 导航栏按钮 ########################

    private RedPointerManager getRedPointManager() {
        if (mRedPointManager == null) {
            mRedPointManager = new RedPointerManager();
            mRedPointManager.register(getActivity(), getHeader(), mRedPointView);
            mRedPointManager.setViewAppear(isPageVisible());
        }
        return mRedPointManager;
    }

    /**
     * 在导航栏左侧加按钮：左1空闲时放左1，否则放左2
     *
     * @param badges 角标配置 {type:"dot"|"num", badge, backgroundColor}
     * @param tag    角标标识，native.badge 按它显示/隐藏角标
     * @param title  按钮文字(无图标时显示)
     * @param image  按钮图标
     * @param action 点击时打开的地址(http/gmu://)或执行的 javascript:
     */
    public void addLeftButton(JSONObject badges, String tag, String title, Bitmap image, String action) {
        if (getHeader() == null) {
            return;
        }
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            mCustomLeftButtonAction = action;
            showHeaderButton(getHeader().getLeftBtn1(), title, image, action, badges, tag, 2);
        } else {
            mCustomLeftButtonAction2 = action;
            showHeaderButton(getHeader().getLeftBtn2(), title, image, action, badges, tag, 3);
        }
    }

    /**
     * 在导航栏右侧加按钮：右1空闲时放右1，否则放右2，参数同 addLeftButton
     */
    public void addRightButton(JSONObject badges, String tag, String title, Bitmap image, String action) {
        if (getHeader() == null) {
            return;
        }
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            mCustomRightButtonAction = action;
            showHeaderButton(getHeader().getRightBtn1(), title, image, action, badges, tag, 0);
        } else {
            mCustomRightButtonAction2 = action;
            showHeaderButton(getHeader().getRightBtn2(), title, image, action, badges, tag, 1);
        }
    }

    /**
     * @param redIndex 角标位置：0 右1，1 右2，2 左1，3 左2
     */
    private void showHeaderButton(Button button, String title, Bitmap image, String action,
                                  JSONObject badges, String tag, int redIndex) {
        if (button.getParent() instanceof FrameLayout) {
            ((FrameLayout) button.getParent()).setVisibility(View.VISIBLE);
        }
        button.setVisibility(View.VISIBLE);
        if (image != null) {
            button.setBackgroundDrawable(new BitmapDrawable(getResources(), image));
            button.setText(null);
        } else if (title != null) {
            button.setText(title);
            button.setBackgroundDrawable(null);
        }
        button.setTag(action);
        if (badges != null || !TextUtils.isEmpty(tag)) {
            getRedPointManager().showRedPointer(badges, redIndex);
            if (!TextUtils.isEmpty(tag)) {
                getRedPointManager().setRedPointTag(ResUtil.getID(getActivity(), "markTag"), redIndex, tag);
            }
        } else if (mRedPointManager != null) {
            mRedPointManager.deleteRedPointer(redIndex);
        }
        button.requestLayout();
    }

    /**
     * 移除左侧按钮：先移除左2，没有左2时移除左1
     */
    public void removeLeftButton() {
        if (getHeader() == null) {
            return;
        }
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            hideHeaderButton(getHeader().getLeftBtn2(), 3);
            mCustomLeftButtonAction2 = null;
        } else if (getHeader().getLeftBtn1().getVisibility() == View.VISIBLE) {
            hideHeaderButton(getHeader().getLeftBtn1(), 2);
            mCustomLeftButtonAction = null;
        }
    }

    /**
     * 移除右侧按钮：先移除右2，没有右2时移除右1
     */
    public void removeRightButton() {
        if (getHeader() == null) {
            return;
        }
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            hideHeaderButton(getHeader().getRightBtn2(), 1);
            mCustomRightButtonAction2 = null;
        } else if (getHeader().getRightBtn1().getVisibility() == View.VISIBLE) {
            hideHeaderButton(getHeader().getRightBtn1(), 0);
            mCustomRightButtonAction = null;
        }
    }

    private void hideHeaderButton(Button button, int redIndex) {
        button.setVisibility(View.GONE);
        button.setText(null);
        button.setBackgroundDrawable(null);
        button.setTag(null);
        if (mRedPointManager != null) {
            mRedPointManager.deleteRedPointer(redIndex);
        }
        button.requestLayout();
    }

    @Override
    public void onLeft1ButtonClicked(View view) {
        if (!doButtonAction(mCustomLeftButtonAction, view)) {
            super.onLeft1ButtonClicked(view);
        }
    }

    @Override
    public void onLeft2ButtonClicked(View view) {
        if (!doButtonAction(mCustomLeftButtonAction2, view)) {
            super.onLeft2ButtonClicked(view);
        }
    }

    @Override
    public void onRight1ButtonClicked(View view) {
        if (doButtonAction(mCustomRightButtonAction, view)) {
            return;
        }
        if (mShowShareButton && TextUtils.isEmpty(mCustomRightButtonAction)
                && (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString()))) {
            share();
            return;
        }
        super.onRight1ButtonClicked(view);
    }

    @Override
    public void onRight2ButtonClicked(View view) {
        if (!doButtonAction(mCustomRightButtonAction2, view)) {
            super.onRight2ButtonClicked(view);
        }
    }

    /**
     * 执行按钮动作：http/gmu:// 打开页面，javascript: 在当前页面执行
     *
     * @return 是否已处理
     */
    private boolean doButtonAction(String action, View view) {
        if (action == null && view.getTag() != null) {
            action = view.getTag().toString();
        }
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        if (action.startsWith("http:") || action.startsWith("https:") || action.startsWith("gmu://")) {
            GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), action, null, null);
            return true;
        } else if (action.startsWith("javascript:")) {
            mWebView.loadUrl(action);
            return true;
        }
        return false;
    }

    /**
     * 分享当前页面：标题、地址和页面截图交给分享组件(配置了 share gmu 用 sharegmu，否则用分享插件)
     */
    private void share() {
        String title = getHeader() != null && getHeader().getTitle() != null ? getHeader().getTitle().toString() : "";
        Bitmap screenShotBmp = null;
        if (mWebView.getWidth() > 0 && mWebView.getHeight() > 0) {
            screenShotBmp = Bitmap.createBitmap(mWebView.getWidth(), mWebView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenShotBmp);
            canvas.translate(-mWebView.getScrollX(), -mWebView.getScrollY());
            mWebView.draw(canvas);
        }
        try {
            Class<?> managerClass;
            if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                managerClass = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
            } else {
                managerClass = Class.forName("com.wellebex.share.manager.ShareManager");
            }
            Object instance = managerClass.getMethod("getInstance").invoke(null);
            managerClass.getMethod("setShareParams", Context.class, String.class, String.class, String.class, Bitmap.class)
                    .invoke(instance, getActivity(), title, mWebView.getUrl(), "", screenShotBmp);
            managerClass.getMethod("showShareDialog").invoke(instance);
        } catch (ClassNotFoundException e) {
            Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.e("WebGMUFragment", "share: " + e);
        }
    }

    /**
     * 用导航栏搜索框替换标题，搜索时把输入文字交给回调
     *
     * @param json                 搜索框配置 {placeholder}
     * @param searchHeaderCallBack 搜索回调
     */
    public void initCustomSearchHeader(JSONObject json, ISearchHeaderCallBack searchHeaderCallBack) {
        if (getHeader() == null) {
            return;
        }
        mSearchHeaderCallBack = searchHeaderCallBack;
        new CustomSearchView().init(getActivity(), getHeader(), json, searchHeaderCallBack);
    }

    // ######################## 加载动画 ########################

    /**
     * 页面开始加载时显示加载动画：config.preload_icon 指定的图片(沙盒或asset的 gmu/gmu_icon 下，gif会播放)，
     * 否则显示默认动画；config.disableShowLoading 为 true 时不显示
     */
    protected void processPageStartedAnimation() {
        if (mGmuConfig != null && mGmuConfig.getConfig() != null
                && "true".equals(mGmuConfig.getConfig().optString("disableShowLoading"))) {
            return;
        }
        if (mAddLoadFlag || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mAddLoadFlag = true;
        String preloadIcon = mGmuConfig != null && mGmuConfig.getConfig() != null
                ? mGmuConfig.getConfig().optString("preload_icon") : null;
        if (TextUtils.isEmpty(preloadIcon)) {
            processPageShowDefaultAnimation();
            return;
        }
        InputStream resourceStream = null;
        try {
            String sdpath = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + preloadIcon;
            if (new File(sdpath).exists()) {
                resourceStream = new FileInputStream(sdpath);
            } else {
                String dirName = GmuUtils.constructAssetName("gmu/gmu_icon");
                if (!GmuUtils.assetExists(dirName, preloadIcon)) {
                    processPageShowDefaultAnimation();
                    return;
                }
                resourceStream = getActivity().getAssets().open(dirName + "/" + preloadIcon);
            }
            FrameLayout.LayoutParams params = null;
            if (preloadIcon.toLowerCase().endsWith(".gif")) {
                gifimageView = new GmuGifView(getActivity());
                params = ((GmuGifView) gifimageView).setImage(resourceStream);
            } else {
                gifimageView = new ImageView(getActivity());
                Bitmap bitmap = BitmapFactory.decodeStream(resourceStream);
                if (bitmap != null) {
                    ((ImageView) gifimageView).setImageBitmap(bitmap);
                    //最大边为50dp，等比例设置宽高
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int maxSize = GmuUtils.dip2px(getActivity(), 50);
                    if (width >= maxSize || height >= maxSize) {
                        height = (int) ((float) height / width * maxSize);
                        width = maxSize;
                    }
                    params = new FrameLayout.LayoutParams(width, height);
                }
            }
            if (params != null) {
                params.gravity = Gravity.CENTER;
                gifimageView.setLayoutParams(params);
            }
            mXPullRefreshView.addView(gifimageView);
        } catch (IOException e) {
            e.printStackTrace();
            processPageShowDefaultAnimation();
        } finally {
            if (resourceStream != null) {
                try {
                    resourceStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void processPageShowDefaultAnimation() {
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        gifimageView = new GmuGifView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        gifimageView.setLayoutParams(params);
        ((GmuGifView) gifimageView).setMovieMovieResourceId(R.drawable.hlwg_loading);
        mXPullRefreshView.addView(gifimageView);
    }

    protected void processPageFinishedAnimation() {
        mAddLoadFlag = false;
        if (gifimageView != null && mXPullRefreshView != null) {
            mXPullRefreshView.removeView(gifimageView);
            gifimageView = null;
        }
    }

    // ######################## 错误页 ########################

    /**
     * 主页面加载失败时在WebView上方显示错误页：有 error.html(AppConfig.QII_LOCAL_PATH 下)时显示它，否则显示内置错误页
     */
    private void showErrorPage(final String description) {
        if (getActivity() == null || mErrorPage != null) {
            return;
        }
        if (mFailingUrl == null) {
            mFailingUrl = mWebView.getUrl();
        }
        String errorPagePath = AppConfig.QII_LOCAL_PATH + "error.html";
        mErrorViewWrapper = new ErrorViewWrapper(getActivity(), new File(errorPagePath).exists() ? errorPagePath : null);
        mErrorPage = mErrorViewWrapper.getErrorView();
        mErrorPage.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void reloadCurrentPage() {
                reloadH5();
            }

            @JavascriptInterface
            public void getErrorInfo(final String callbackId) {
                final JSONObject info = new JSONObject();
                try {
                    JSONObject data = new JSONObject();
                    data.put("sysErrorInfo", description);
                    data.put("defaultInfo", "页面加载失败，请检查网络后重试");
                    data.put("url", mFailingUrl);
                    info.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mErrorPage != null) {
                            mErrorPage.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + info.toString() + ")");
                        }
                    }
                });
            }
        }, "callnativemethod");
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            mErrorPage.setBackgroundColor(mGmuConfig.getStyleColor("backgroundColor"));
        }
        mErrorPage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mContainerLayout.addView(mErrorPage);
        processPageFinishedAnimation();
        mXPullRefreshView.stopRefresh();
        mXPullRefreshView.stopLoadMore();
        synchronized (this) {
            mIsLoading = false;
        }
    }

    /**
     * 去掉错误页并重新加载页面
     */
    protected void reloadH5() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorViewWrapper != null) {
                    mErrorViewWrapper.destroy();
                    mErrorViewWrapper = null;
                }
                mErrorPage = null;
                String failingUrl = mFailingUrl;
                mFailingUrl = null;
                if (!TextUtils.isEmpty(failingUrl)) {
                    loadUrl(failingUrl);
                } else {
                    mUrl = null;
                    loadUrl(parseUrlfromGmu());
                }
            }
        });
    }

    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            if (mWebView != null) {
                mWebView.loadUrl("javascript:try{LightJSBridge.AppWillEnterForeground("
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
     * 页面内下载：取文件名(Content-Disposition 或 url)，带上页面cookie下载后预览
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            if (!url.startsWith("http")) {
                Toast errorToast = Toast.makeText(getActivity(), "暂不支持本地预览......", Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
                return;
            }
            setDownLoadFinishListener(new DownLoadFinishListener() {
                @Override
                public void downLoadFinish() {
                    processPageFinishedAnimation();
                }
            });
            try {
                String fileName = null;
                if (!TextUtils.isEmpty(contentDisposition)) {
                    String disposition = URLDecoder.decode(contentDisposition, "UTF-8");
                    for (String token : disposition.split(";")) {
                        if (token.contains("filename")) {
                            fileName = token.contains("*=") ? token.split("'")[2]
                                    : token.substring(token.lastIndexOf("=") + 1).replace("\"", "");
                        }
                    }
                }
                if (TextUtils.isEmpty(fileName)) {
                    String path = Uri.parse(url).getPath();
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                } else {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
                processPageStartedAnimation();
                startDownLoadFIile(CookieManager.getInstance().getCookie(url), url, fileName.trim());
            } catch (Exception e) {
                e.printStackTrace();
                processPageFinishedAnimation();
                Toast errorToast = Toast.makeText(getActivity(), "数据加载失败", Toast.LENGTH_SHORT);
                errorToast.setGravity(Gravity.CENTER, 0, 0);
                errorToast.show();
            }
        }
    }

    private class LightWebClient extends LightWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            processPageStartedAnimation();
            if (!NetworkManager.getInstance().isNetworkConnected()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mAddLoadFlag) {
                                    processPageFinishedAnimation();
                                }
                            }
                        });
                    }
                }, LOADING_TIMEOUT);
            }
            synchronized (WebGMUFragment.this) {
                mIsLoading = true;
            }
            // 切换到新页面时恢复H5对下拉刷新做的修改
            if (mCurNewUrl == null) {
                mCurNewUrl = url;
            } else if (!mCurNewUrl.equals(url)) {
                mCurNewUrl = url;
                if (mIsModifyPullBackgroundColor) {
                    mIsModifyPullBackgroundColor = false;
                    mXPullRefreshView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (mIsModifyPullSwitch) {
                    mIsModifyPullSwitch = false;
                    mXPullRefreshView.setPullRefreshEnable(mPullRefreshEnabled);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.contains("#")) {
                onMessage("onSinglePageFinished", url);
            }
            if (getActivity() == null) {
                return;
            }
            // 页面内有历史可回退时显示返回按钮
            if (showBackButton && view.canGoBack() && getHeader() != null) {
                getHeader().getBackBtn().setVisibility(View.VISIBLE);
            }
            Intent in = new Intent();
            in.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
            processPageFinishedAnimation();
            synchronized (WebGMUFragment.this) {
                mIsLoading = false;
            }
            mXPullRefreshView.stopRefresh();
            mXPullRefreshView.stopLoadMore();

            if (!isUseCustomTitle) {
                String title = view.getTitle();
                if (view.getUrl() != null && !TextUtils.isEmpty(title) && !view.getUrl().contains(title) && isPage()) {
                    if (!isPreLoad()) {
                        setCommonTitle(title);
                    }
                    save2GmuConfig("title", title);
                }
                fetchSubtitle();
            }
            notifyAppJump();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
                showErrorPage(String.valueOf(error.getDescription()));
            }
        }

        /**
         * Android 6.0以下的网络异常在此处处理
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            mFailingUrl = failingUrl;
            showErrorPage(description);
        }

        /**
         * lightresource 开头的地址映射到本地文件
         */
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (url.toLowerCase().startsWith("lightresource")) {
                try {
                    File res = new File(GmuUtils.getLightResourceFilePath(url));
                    if (res.exists()) {
                        return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                MimeTypeMap.getFileExtensionFromUrl(url)), "UTF-8", new FileInputStream(res));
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
                if (url.startsWith("gmu://")) {
                    GmuManager.getInstance().openGmu(getActivity(), url);
                    return true;
                }
                Uri uri = Uri.parse(url);
                if (uri.getPath() != null) {
                    String path = uri.getPath().toLowerCase();
                    if (path.endsWith(".pdf") || path.endsWith(".doc") || path.endsWith(".docx")
                            || path.endsWith(".xls") || path.endsWith(".xlsx")) {
                        donwloadFile(url);
                        return true;
                    }
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class LightChromeClient extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        /**
         * 全屏播放视频：隐藏导航栏和状态栏，横屏显示
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mCustomViewCallback = callback;
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            webgmuContentLayout.addView(mCustomView);
            mXPullRefreshView.setVisibility(View.GONE);
            setImmersiveMode(true);
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(0);
            }
            if (getHeader() != null) {
                getHeader().setVisibility(View.GONE);
            }
            if (getActivity() instanceof PageBaseActivity) {
                ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            if (mCustomView == null) {
                return;
            }
            mXPullRefreshView.setVisibility(View.VISIBLE);
            webgmuContentLayout.removeView(mCustomView);
            mCustomView = null;
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
            if (statusBar == View.VISIBLE) {
                setImmersiveMode(false);
            }
            if (mSetTabBarStatus != null) {
                mSetTabBarStatus.setStatus(1);
            }
            if (titlebarStatus == View.VISIBLE && getHeader() != null) {
                getHeader().setVisibility(View.VISIBLE);
                if (getActivity() instanceof PageBaseActivity) {
                    ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                }
            }
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (!isUseCustomTitle && isPage()) {
                if (!isPreLoad()) {
                    setCommonTitle(title);
                }
                save2GmuConfig("title", title);
            }
        }

        /**
         * 开启 config.enableConsole 时把页面日志记入 SharedPreferences "webconsole" 的 console 数组
         */
        @Override
        public boolean onConsoleMessage(android.webkit.ConsoleMessage consoleMessage) {
            if (mGmuConfig != null && mGmuConfig.getConfig() != null
                    && mGmuConfig.getConfig().optBoolean("enableConsole", false) && getActivity() != null) {
                String level = consoleMessage.messageLevel().toString();
                if ("LOG".equals(level) || "ERROR".equals(level)) {
                    JSONObject log = new JSONObject();
                    try {
                        log.put("level", "LOG".equals(level) ? "INFO" : level);
                        log.put("log", consoleMessage.message());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("webconsole", 0);
                    String console = sharedPreferences.getString("console", "");
                    if (TextUtils.isEmpty(console)) {
                        console = "[" + log.toString() + "]";
                    } else {
                        console = console.substring(0, console.length() - 1) + "," + log.toString() + "]";
                    }
                    sharedPreferences.edit().putString("console", console).apply();
                }
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // 允许页面获取位置(含iframe)
            callback.invoke(origin, true, true);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }
}
