/*
 * Hosts a Weex (jsnative) page inside the gmu page framework. On content-view creation it resolves
 * a start URI from the input parameters and picks remote fetch, a local or downloaded copy, or an
 * offline package. It then builds a WXSDKInstance that renders the JS bundle into the layout
 * container. Fragment lifecycle, permission and activity results are forwarded to that instance,
 * and back key, tab bar, screenshot, app state, screen width and event-channel events reach JS
 * through fireGlobalEventCallback. Shared state is mUri, mInstance, mConfigMap and the
 * loading-overlay flag: geturl must run before a load, and afterLoading needs an existing
 * instance. Load and render failures replace the page with a WebView error page.
 */
package com.wellebex.jsnative;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageResourceType;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.error.ErrorViewWrapper;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.EventBean;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.manager.RedPointerManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.utils.ScreenShotListenManager;
import com.wellebex.gmubase.utils.SoftKeyboardStateWatcher;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.gmubase.widget.NavigationFragment;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.jsnative.https.WXHttpManager;
import com.wellebex.jsnative.https.WXHttpTask;
import com.wellebex.jsnative.https.WXRequestListener;
import com.wellebex.plugin.ClassManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.weex.IWXRenderListener;
import org.apache.weex.RenderContainer;
import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.appfram.navigator.IActivityNavBarSetter;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.bridge.WXBridgeManager;
import org.apache.weex.bridge.WXParams;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.utils.WXFileUtils;
import org.apache.weex.utils.WXViewUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在gmu框架下运行jsnative(weex)页面的Fragment。
 */
public class CommonJsNativeFragment extends PageBaseFragment implements IWXRenderListener, Handler.Callback, WXSDKInstance.NestedInstanceInterceptor {


    /**
     * Message code recognised by handleMessage; that case performs no action.
     */
    private static final int INIT_SUCCESS = 286401075;
    private static final int OFFLINE_PACK_UPDATE_FINISH = 286401092;

    /**
     * The Weex instance rendering the current bundle. loadWXfromService and loadWXfromLocal(true)
     * destroy it and build a new one, so no other object should keep a reference across a reload.
     */
    protected WXSDKInstance mInstance;

    /**
     * Host view taken from R.id.container in initUIAndData; the render container and error pages
     * are added here. It is set to null in onDestroy, which is why later callbacks check it before
     * use.
     */
    private ViewGroup mContainer; // 容器

    /**
     * Created in initUIAndData with this fragment as its callback. startHotRefresh posts to it, so
     * initUIAndData has to run before any load path that calls startHotRefresh.
     */
    private Handler mWXHandler;


    private static final String TAG = "CommonJsNativeFragment";
    /**
     * Set on the first successful render. onException shows the full error page only while this is
     * still false, so a later render exception does not cover content already on screen.
     */
    private boolean mIsFirstSuccess; // 首次渲染成功。

    public static final String WXPAGE = "wxpage";

    /**
     * Registered in onCreateContentView against the header and mRedPointView. Slots are used as 0
     * right button 1, 1 right button 2, 2 left button 1, 3 left button 2 by the add and remove
     * button methods.
     */
    private RedPointerManager jsnRedPointManager;
    /**
     * Four badge views, filled in by the red point manager; slot 2 is read back in
     * removeLeftButton to find a red-point tag on the first left button.
     */
    private BadgeRedView[] mRedPointView;

    // 获取传递进来的入参
    public Uri mUri;
    /**
     * When the input parameters contain bundleUrl, geturl gives it priority over startPage when it
     * sets mUri.
     */
    public String mBundleUrl;
    /**
     * Options map handed to every mInstance.render call. It holds "inputParam", a fastjson copy of
     * the input parameters with the URL query merged in, and "bundleUrl", the full URI including
     * query and fragment.
     */
    private HashMap mConfigMap = new HashMap();
    /**
     * Static, so it is shared by every instance of this fragment. Set to the hosting activity when
     * the content view is created, and cleared in onDestroy only while it still points at this
     * fragment's activity, so a newer page's value survives.
     */
    public static Activity wxPageActivityInstance;  //当前jsnative页面所在的Activity

    /**
     * Callbacks supplied from JS for the four header buttons. They are fired with
     * invokeAndKeepAlive, so one callback serves every later click until it is replaced or
     * cleared.
     */
    private JSCallback mLeft1ButtonCallback;
    private JSCallback mRight1ButtonCallback;
    private JSCallback mLeft2ButtonCallback;
    private JSCallback mRight2ButtonCallback;
    /**
     * Action URLs set by addLeftButton and addRightButton. When non-null they take precedence over
     * the button view's tag in the click handlers.
     */
    private String mCustomLeftButtonAction;// 导航条左侧第一个按钮点击后的操作
    private String mCustomLeftButtonAction2;// 导航条左侧第二个按钮点击后的操作
    private String mCustomRightButtonAction;// 导航条右侧第一个按钮点击后的操作
    private String mCustomRightButtonAction2;// 导航条右侧第二个按钮点击后的操作
    private BroadcastReceiver mReceiver;

    /**
     * Resolved in initUIAndData and applied to mContainer, each new render container and the
     * instance itself.
     */
    private int viewGroupBackgroundColor = Color.WHITE;
    /**
     * Read from the gmu config by loadGmuConfig; registerMInstanceEvent starts a screenshot
     * listener only when it is true.
     */
    private Boolean observeScreenShot = false;
    private ScreenShotListenManager mScreenShotListenManager = null;
    /**
     * Set when the page becomes visible while preloaded, or on logout when the config enables it;
     * needref consumes it and resets it on the next onVisible.
     */
    private Boolean needrefresh = false;
    private String callbackUrl = null;
    /**
     * Read from the fragment arguments; enables press-back-twice-to-exit when more than two pages
     * are open.
     */
    private Boolean mCanNotBack = false;
    /**
     * When true, the back key is consumed and "onBackClick" is fired to JS instead of leaving the
     * page.
     */
    private Boolean mDisableBack = false;
    /**
     * Makes schemeCallback deliver the stored scheme extras to the callbacks once per fragment
     * instance.
     */
    private Boolean schemeFlag = false;
    /**
     * Guards processPageStartedAnimation against adding a second loading overlay;
     * processPageFinishedAnimation resets it.
     */
    private Boolean AddploadFlag = false;
    /**
     * Error page wrapper and its WebView, kept so reloadPage and onDestroy can destroy it and so
     * the JS interface can answer through errorWebView.
     */
    private ErrorViewWrapper errorViewWrapper;
    private WebView errorWebView;
    /**
     * Set in onViewCreated; registerMInstanceEvent calls onViewAppear only after the root view
     * exists.
     */
    private Boolean isDomCreated = false;


    /**
     * Loading overlay: a centred image inside a full-size LinearLayout added to the base
     * container.
     */
    private ImageView gifimageView ;
    private LinearLayout loadPage ;
    float dp;

    // 返回键连按次数，用于"再按一次退出"
    private int mBackKeyPressedTimes = 0;

    /*
    * 折叠屏场景，需要将状态变化传递给js
    * */
    private boolean mFlodingScreenFlag = false;
    /**
     * Screen width for which "screenWidthChange" was last fired; -1 until afterLoading records the
     * initial width, so the first configuration change compares against the width at load time.
     */
    private int mLastScreenWidth = -1;

    /**
     * Kept as a separate entry point; onConfigurationChanged and onVisible both route the fold
     * change through here.
     */
    private void flodingScreenWidthChange(){
        refreshForFlodingScreen();
    }

    /**
     * With the force-refresh setting on, this repeats the scheme dispatch of onCreateContentView
     * but rebuilds the instance (loadWXfromLocal(true) or a service reload). With it off, the
     * existing instance keeps its DOM and only recomputes device display and layout. afterLoading
     * is not called again here.
     */
    private void refreshForFlodingScreen() {
        if (WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH){
            processPageStartedAnimation();

            // The wxpage scheme is turned into http and fetched from the server, followed by the
            // hot refresh hook.
            if (WXPAGE.equals(mUri.getScheme())) {
                mUri = mUri.buildUpon().scheme("http").build();
                loadWXfromService(mUri.toString());
                startHotRefresh();
            } else if (!TextUtils.equals("http", mUri.getScheme()) && !TextUtils.equals("https", mUri.getScheme())) {//file协议，加载保存在www文件夹的js
                // URIs containing the virtual-host marker are served from an offline package
                // located through the startPage parameter.
                if (mUri.toString().contains("vhost.light.com")) {//处理离线包
                    String startPage = mGmuConfig.getInputParams().optString("startPage");
                    String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
                    loadOfflineResource(vHostUrl);
                } else {
                    loadWXfromLocal(true);
                }
            }else {
                String url = mUri.toString();
                String localUrl = getLocalUrl(url);
                if (localUrl == null) {
                    loadWXfromService(url);
                    startHotRefresh();
                } else {
                    String localUrl_ = "file://" + localUrl;
                    mUri = Uri.parse(localUrl_ + getUrlExtraParam(url));
                    loadWXfromLocal(true);
                }
            }
        }else {
            // Non-force path: the same instance lays the page out again for the new screen
            // metrics.
            mInstance.resetDeviceDisplayOfPage();
            mInstance.reloadPageLayout();
        }

    }

    /*
    * 感知手机屏幕翻转和折叠屏展开折叠
    * */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation handling switches full-screen flags: portrait clears full-screen, landscape
        // sets it. On foldable devices the SIZE_LARGE layout class marks the device as opened, the
        // page is refreshed, and when force refresh is off a width event is sent to JS.
        super.onConfigurationChanged(newConfig);

        // Runs when the activity exists and no JS-forced orientation is set, or whenever the new
        // orientation is not landscape, so a forced-landscape page does not toggle full-screen
        // when entering landscape.
        if ((getActivity() != null && screenOrientationFromJSAPI == null) || newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {//如果jsapi设置了页面强制横屏，下面的横竖屏状态就不处理了
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    break;
            }
        }

        // WXSDKInstance.isFlodingScreenOpen is static, so this result affects every Weex instance
        // in the process.
        if (GmuUtils.isFlodingScreen()){
            int layout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;    // screenLayout
            if (layout == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                WXSDKInstance.isFlodingScreenOpen = true;
            } else {
                WXSDKInstance.isFlodingScreenOpen = false;
            }

            // The flag lets onVisible run the refresh again the next time this page is shown,
            // covering pages that were hidden when the fold state changed.
            flodingScreenWidthChange();
            mFlodingScreenFlag = true;

            // The width sent to JS is a fixed string: "1500" when opened, "750" otherwise. The
            // event fires only when bridge init params exist and the measured screen width differs
            // from the last one recorded, so repeated changes at one width raise one event.
            if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH){
                //全局广播屏幕宽度变化
                Map<String, Object> eventData = new HashMap<>();
                if (WXSDKInstance.isFlodingScreenOpen){
                    eventData.put("width", "1500");
                }else {
                    eventData.put("width", "750");
                }
                // Only checked for null; a null value means the bridge has no init params and the
                // event is skipped.
                WXParams params = WXBridgeManager.getInstance().getInitParams();
                int width = WXViewUtils.getScreenWidth(getActivity());

                if (params != null && mLastScreenWidth != width) {

                    mInstance.fireGlobalEventCallback("screenWidthChange", eventData);
                }

                mLastScreenWidth = width;
            }



        }
    }

    /**
     * Density is cached here; onCreateContentView sets it again on its error path.
     */
    @Override
    protected void onInitPage() {
        dp = getResources().getDisplayMetrics().density;
    }

    @Override
    public void applyGmuConfigForTitleBar() {
        // Title comes from the "title" input parameter, else from the "bundle_key_gmu_title"
        // argument. A title or a "subtitle" keeps the native title; with neither, or with no input
        // parameters at all, dealCustomTitleView applies the JS search header or restores the
        // default title view.
        super.applyGmuConfigForTitleBar();
        boolean isNATIVETITLE = true;
        if (null != mInputParam) {
            String title = mInputParam.optString("title");
            if (title == null || title.isEmpty()) {
                Bundle bundle = getArguments();
                if (null != bundle && bundle.containsKey("bundle_key_gmu_title")) {
                    title = bundle.getString("bundle_key_gmu_title");

                }
            }
            if (!TextUtils.isEmpty(title)) {
                this.setTitle(title);
            }
            // optString with a default of "" gives an empty string when subtitle is absent, so
            // only a non-empty value counts.
            String subTitle = mInputParam.optString("subtitle", "");
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(subTitle)) {
                isNATIVETITLE = false;
            }
        }
        if (isNATIVETITLE) {
            dealCustomTitleView(searchJsonObject);
        }

    }

    /**
     * Step order matters: fold state, loading overlay, nav bar adapter, red points, geturl,
     * initUIAndData, then a load chosen by scheme, then afterLoading. The offline branch returns
     * early because its asynchronous callback calls afterLoading once an instance exists.
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mContentView = View.inflate(getActivity(), R.layout.activity_wxpage, null);
        //折叠屏：按系统屏幕尺寸和当前窗口宽度判断是否展开
        if (GmuUtils.isFlodingScreen()) {
            // When the system reports a "large" screen, a window narrower than the full screen
            // width is treated as folded; with no activity the device counts as opened. Any other
            // size class counts as folded.
            String phoneSize = GmuUtils.getTelphoneScreenFromSys(HybridCore.getInstance().getContext());
            if (phoneSize.equalsIgnoreCase("large")){
                if (getActivity()!=null) {
                    int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                    if (width < WXViewUtils.getScreenWidth()) {
                        WXSDKInstance.isFlodingScreenOpen = false;
                    }else {
                        WXSDKInstance.isFlodingScreenOpen = true;
                    }
                }else {
                    WXSDKInstance.isFlodingScreenOpen = true;
                }
            }else {
                WXSDKInstance.isFlodingScreenOpen = false;
            }
        }

        // The overlay stays until processPageFinishedAnimation runs on render success, render
        // exception, remote fetch result or offline result.
        processPageStartedAnimation();
        wxPageActivityInstance = getActivity();
        // Registers an adapter whose methods all return false; it is installed again each time a
        // page of this type is created.
        WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
        // getArguments() must be non-null here; the base page is expected to receive an argument
        // bundle.
        mCanNotBack = this.getArguments().getBoolean("mCanNotBack");
        mRedPointView = new BadgeRedView[4];
        // Registration needs the header and the badge array created just above.
        jsnRedPointManager = new RedPointerManager();
        jsnRedPointManager.register(getActivity(), getHeader(), mRedPointView);
        geturl();
        if (mUri == null) {
            Toast.makeText(getActivity(), "the uri is empty!", Toast.LENGTH_SHORT).show();
            return null;
        }
        initUIAndData(mContentView);
        // The fallback URI assigned by geturl when neither startPage nor bundleUrl exists shows
        // error page 20010301 and returns without creating an instance or calling afterLoading. If
        // mContainer were null, execution continues to the normal load path instead.
        if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())) {

            processPageFinishedAnimation();

            dp = getResources().getDisplayMetrics().density;
            LogUtils.e("HSLight","HLERROR-jsn-20010301,URL="+mUri.toString()+"错误");
            View errorView = createErrorPage("20010301", "", "");
            if(mContainer != null){
                if(errorView!=null){
                    mContainer.addView(errorView);
                }

               return mContentView;
            }

        }
        // Same scheme dispatch as refreshForFlodingScreen, but without forcing a new instance
        // because none exists yet.
        if (WXPAGE.equals(mUri.getScheme())) {
            mUri = mUri.buildUpon().scheme("http").build();
            loadWXfromService(mUri.toString());
            startHotRefresh();
        } else if (!TextUtils.equals("http", mUri.getScheme()) && !TextUtils.equals("https", mUri.getScheme())) {//file协议，加载保存在www文件夹的js
            // The offline package path loads asynchronously, so it returns here and leaves
            // afterLoading to the offline callback.
            if (mUri.toString().contains("vhost.light.com")) {//处理离线包
                String startPage = mGmuConfig.getInputParams().optString("startPage");
                String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
                loadOfflineResource(vHostUrl);
                return mContentView;
            } else {
                loadWXfromLocal(false);
            }
        }else {
            // A local copy found by getLocalUrl replaces the remote URL, keeping the query and
            // fragment tail.
            String url = mUri.toString();
            String localUrl = getLocalUrl(url);
            if (localUrl == null) {
                loadWXfromService(url);
                startHotRefresh();
            } else {
                String localUrl_ = "file://" + localUrl;
                mUri = Uri.parse(localUrl_ + getUrlExtraParam(url));
                loadWXfromLocal(false);
            }
        }
        // Every branch that reaches here has created mInstance synchronously, which afterLoading
        // needs for onActivityCreate.
        afterLoading();
            return mContentView;
    }
// url加载好之后的相关通信问题
    private void afterLoading(){
        // Starts the instance lifecycle, registers refresh/login receivers, the event-channel
        // receiver and app-state callbacks, and reads the screenshot switch. In the offline flow
        // this also runs inside the offline callback after a load.
        mInstance.onActivityCreate();
        registerBroadcastReceiver();
        registEventBroadCast();
        setAPPStateListener();
        loadGmuConfig();

        // Records the starting width so the first fold change can be compared against it.
        if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH){
            mLastScreenWidth = WXViewUtils.getScreenWidth();
        }

    }
    /*
     * 读取gmu配置中的截屏监听开关
     * */
    private void loadGmuConfig() {
        // The flag is overwritten only when a config exists; otherwise it keeps its previous
        // value, false at first.
        if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
            boolean screenShotFlag = mGmuConfig.getConfig().optBoolean("observeScreenShot", false);
            if (screenShotFlag)
                observeScreenShot = true;
            else
                observeScreenShot = false;
        }
}

    /**
     * Returns the local file path for a remote bundle, or null when none is stored.
     */
    private String getLocalUrl(String url) {
        String localUrl;

        String mainUrl = url.split("\\.js")[0] + ".js";
        localUrl = GMUServiceHelper.getInstance().getLocalUrl(mainUrl);

        return localUrl;
    }

    /**
     * Returns the part after the first ".js" only when the URL has "?" or "#": "a.js#/home" gives
     * "#/home", "a.js?x=1" gives "?x=1". With no such mark, or no ".js", the result is "".
     */
    private String getUrlExtraParam(String url) {
        if (url.contains("?") || url.contains("#")) {
            int index = url.indexOf(".js");
            if (index != -1) {
                index = index + 3;
                String extraParams = url.substring(index, url.length());
                return extraParams;
            }
        }
        return "";
    }

    /**
     * Merges the query string into the "inputParam" object of mConfigMap so the page receives URL
     * parameters as input fields.
     */
    private void parseUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
      try{
          int beginIndex = url.indexOf("?");
          // The query ends at "#" when present. If "#" comes before "?", as in "a.js#/p?x=1",
          // endIndex is smaller than beginIndex and nothing is merged.
          int endIndex = (url.indexOf("#")<0?url.length():url.indexOf("#"));

          // Example: "x.js?a=1%202&b#f" stores a as "1 2" (URL-decoded) and b as "". Later keys
          // overwrite earlier ones and existing input values of the same name.
          if(beginIndex>=0 && endIndex>beginIndex){
              String str = url.substring(beginIndex+1, endIndex);
              com.alibaba.fastjson.JSONObject object = (com.alibaba.fastjson.JSONObject)mConfigMap.get("inputParam");
              if(!TextUtils.isEmpty(str)){
                  String[] params = str.split("&");
                  JSONObject params_json = new JSONObject();
                  for(String param : params){
                      // Only the first "=" separates; for "a=b=c" the value stored is "b". When
                      // there is no inputParam entry, the resulting exception is caught below and
                      // nothing is merged.
                      String[] tmp = param.split("=");
                      if(tmp.length>1){
                          object.put(tmp[0], URLDecoder.decode(tmp[1]));
                      } else{
                          object.put(tmp[0], "");
                      }
                  }
              }
          }
        } catch (Exception e) {
          e.printStackTrace();
      }
    }
    /**
     * JsNativeManager is initialised with the application before super.onCreate, so it is set up
     * before anything the base class does in onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        JsNativeManager.getInstance().init(getActivity().getApplication());
        super.onCreate(savedInstanceState);

    }

	/**
	 * Fills mUri, mBundleUrl and mConfigMap from the input parameters and applies navigation-bar
	 * options to mGmuConfig. Must run before any load, since every load path reads mUri and render
	 * reads mConfigMap.
	 */
	public void geturl() {
        String startPageUrl = null;
        String bundleUrl = null;
        if (null != mInputParam) {
            try {
                // parseParam scans the startPage query for disableBack flags; the input-parameter
                // checks below run afterwards and overwrite mDisableBack.
                if (mInputParam.has("startPage")) {
                    startPageUrl = mInputParam.getString("startPage");
                    parseParam(startPageUrl);
                }
                // Sets the base-class orientation field, which makes new instances force landscape
                // and suppresses full-screen toggling in onConfigurationChanged when entering
                // landscape.
                if (mInputParam.has("landscape") && mInputParam.getBoolean("landscape")) {
                    screenOrientationFromJSAPI = "landscape_right";
                }
                if (mInputParam.has("bundleUrl")) {
                    bundleUrl = mInputParam.getString("bundleUrl");
                }
                // disableBack both sets and clears the flag, while disableSwipeGestureBack can
                // only set it, so either key being true disables back.
                if (mInputParam.has("disableBack") && mInputParam.optBoolean("disableBack") == true) {
                    mDisableBack = true;
                } else {
                    mDisableBack = false;
                }
                if (mInputParam.has("disableSwipeGestureBack") && mInputParam.optBoolean("disableSwipeGestureBack") == true) {
                    mDisableBack = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A fastjson copy is made so that stocktype aliasing and the query merge in parseUrl
            // do not touch mInputParam itself.
            com.alibaba.fastjson.JSONObject inputJsonObj = JSON.parseObject(mInputParam.toString());

            // The stocktype value is also exposed as codeType; both keys remain.
            if (inputJsonObj.containsKey("stocktype")) {
                inputJsonObj.put("codeType",inputJsonObj.getString("stocktype"));
            }
            mConfigMap.put("inputParam", inputJsonObj);

        }
        // Uri.parse does not return null, so once startPage exists mUri is set here; a bundleUrl
        // can still replace it below.
        if (startPageUrl != null ) {
            mUri = Uri.parse(startPageUrl);
        }

        Uri config_url = null;
        config_url = this.mUri;
        if (bundleUrl != null ) {
            mBundleUrl = bundleUrl;
        }else {
            mBundleUrl = null;
        }
        // With neither source present, mUri becomes the fixed fallback URI that
        // onCreateContentView, reloadPage, needref and the refresh paths check for and treat as an
        // error page or a no-op.
        if (config_url == null && mBundleUrl==null ) {
            mUri = Uri.parse("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js");
        }

        // bundleUrl wins over startPage for both mUri and mConfigMap "bundleUrl".
        if (mBundleUrl != null ) {
            if (mBundleUrl != null)
                mConfigMap.put("bundleUrl", mBundleUrl);
            mUri = Uri.parse(mBundleUrl);
        } else{
            if (mUri != null)
                mConfigMap.put("bundleUrl", mUri.toString());
        }

        // When mInputParam is null there is no inputParam entry, and the exceptions raised in
        // parseUrl and in the block below are caught and printed, so no navigation options are
        // applied.
        parseUrl(mUri.toString());
        com.alibaba.fastjson.JSONObject inputJsonObj = (com.alibaba.fastjson.JSONObject)mConfigMap.get("inputParam");
        try {
            // Priority order: navBarType, then headHidden/statusBarOnly (from this page's input or
            // from the gmu config), then navigationBarShow. An empty navigationbar object is
            // created when the config has none.
            if (inputJsonObj.containsKey("navBarType")) {
                if (mGmuConfig.getNavigationBar() == null) {
                    JSONObject navigationbar = new JSONObject();
                    mGmuConfig.setValue("navigationbar",navigationbar);
                }
                int navBarType = inputJsonObj.getInteger("navBarType");
                mGmuConfig.getNavigationBar().put("navBarType", navBarType);
            }
            else if ((inputJsonObj.containsKey("headHidden") && inputJsonObj.getBoolean("headHidden")) || (inputJsonObj.containsKey("statusBarOnly") && inputJsonObj.getBoolean("statusBarOnly")) || (mGmuConfig.getInputParams() != null && mGmuConfig.getInputParams().has("statusBarOnly") && mGmuConfig.getInputParams().getBoolean("statusBarOnly"))) {
                if (mGmuConfig.getNavigationBar() != null) {
                    mGmuConfig.getNavigationBar().put("show", false);
                    mGmuConfig.getNavigationBar().put("immersiveMode", false);
                } else {
                    JSONObject navigationbar = new JSONObject();
                    navigationbar.put("show", false);
                    navigationbar.put("immersiveMode", false);
                    mGmuConfig.setValue("navigationbar", navigationbar);
                }

            }
            else {
                if (inputJsonObj.containsKey("navigationBarShow")) {
                    if (mGmuConfig.getNavigationBar() == null) {
                        JSONObject navigationbar = new JSONObject();
                        mGmuConfig.setValue("navigationbar", navigationbar);
                    }

                    // getBoolean on fastjson parses the stored value; onVisible later applies
                    // "show" and "immersiveMode" to the header and activity.
                    if (inputJsonObj.getBoolean("navigationBarShow")) {
                        mGmuConfig.getNavigationBar().put("show", true);
                    } else {//设置false,代表immersiveMode就为true
                        mGmuConfig.getNavigationBar().put("show", false);
                        mGmuConfig.getNavigationBar().put("immersiveMode", true);
                    }
                }
            }

        }catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Asks the offline update manager for the package, then loads from the result. Result 1000
     * uses the offline root path locally, 1002 falls back to a remote address derived from the
     * fallback path, and 1001 loads an empty URI locally. With no offline update manager nothing
     * is loaded and afterLoading never runs.
     */
    private void loadOfflineResource(String vHostUrl) {
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            GmuManager.getInstance().getOfflineUpdateManager().requestOfflineData(this, vHostUrl, new IOfflineUpdateManager.Callback() {
                @Override
                public void result(OfflineResultData resultData) {

                    processPageFinishedAnimation();

                    String startPage = mInputParam.optString("startPage");
                    String virtualDomain = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
                    // The callback reads startPage from mInputParam again and rebuilds the virtual
                    // domain to map it onto a real location.
                    if (resultData.getErrorCode() == 1000) {
                        String offlineFileRootPath = resultData.getOfflineFileRootPath();
                        String localFileUrl = startPage.replace(virtualDomain, offlineFileRootPath);
                        localFileUrl = "file://" + localFileUrl;
                        mUri = Uri.parse(localFileUrl);
                        // On foldable devices the instance is always rebuilt, since the offline
                        // callback can also run from reloadPage with an instance already present.
                        if (GmuUtils.isFlodingScreen()){
                            loadWXfromLocal(true);
                        }
                        else
                            loadWXfromLocal(false);
                    } else if (resultData.getErrorCode() == 1002) {
                        String fallbackPath = resultData.getFallbackPath();
                        String serviceAddress = fallbackPath.substring(0, fallbackPath.lastIndexOf("/index.html"));
                        String serviceUrl = startPage.replace(virtualDomain, serviceAddress);
                        mUri = Uri.parse(serviceUrl);
                        loadWXfromService(serviceUrl);
                        startHotRefresh();
                    } else if (resultData.getErrorCode() == 1001) {
                        mUri = Uri.parse("");
                        loadWXfromLocal(false);
                    }
                    // For synchronous packages the page events are registered here as well as in
                    // onVisible.
                    if (GmuManager.getInstance().getOfflineUpdateManager().isSyncPack(vHostUrl)) {
                        registerMInstanceEvent();
                    }
                    // Runs after each result that created or reused an instance, completing the
                    // setup skipped by onCreateContentView's early return.
                    afterLoading();
                }
            });
        }
    }

    /**
     * Builds an instance for a local bundle, then renders through resourceIntercept. Unlike
     * loadWXfromService, the render container is not added to mContainer here; onViewCreated
     * attaches the root view.
     */
    private void loadWXfromLocal(boolean force) {
        // force destroys the current instance first; without force an existing instance is reused
        // and rendered into again, which only happens on the first load when none exists yet.
        if (force) {
            if (mInstance != null) {
                mInstance.destroy();
                mInstance = null;
            }
        }
        // Configuration matches loadWXfromService: orientation, background color, render listener,
        // nested interceptor and component tracking.
        if (mInstance == null) {

            RenderContainer container  = new RenderContainer(getActivity());

            mInstance = new WXSDKInstance(getActivity());
            mInstance.setRenderContainer(container);
            if (!TextUtils.isEmpty(screenOrientationFromJSAPI)) {
                mInstance.setIsForceLandScape(true);
            }
            container.setBackgroundColor(viewGroupBackgroundColor);
            mContainer.setBackgroundColor(viewGroupBackgroundColor);
            mInstance.setBackgroudColor(viewGroupBackgroundColor);
            mInstance.registerRenderListener(this);
            mInstance.setNestedInstanceInterceptor(this);
            mInstance.setTrackComponent(true);
            // Raw CSS is kept only when force refresh is off, the mode in which fold changes reuse
            // the instance and call resetDeviceDisplayOfPage and reloadPageLayout.
            if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH)
                mInstance.setPageKeepRawCssStyles();
        }
        // Render happens after any offline-file integrity check; see resourceIntercept.
        resourceIntercept();

    }

    private String assembleFilePath(Uri mUri) {
        if(mUri!=null && mUri.getPath()!=null){
            String path =  mUri.getPath().replaceFirst("/", "");
            return path;
        }
        return "";
    }

    /**
     * Background priority: this gmu's style backgroundColor, else the main gmu's content
     * backgroundColor, else white; Integer.MIN_VALUE from getStyleColor means unset. An input
     * backgroundColor overrides all of them.
     */
    private void initUIAndData(View view) {
        mContainer = view.findViewById(R.id.container);
        if (mGmuConfig != null && mGmuConfig.getStyleColor("backgroundColor") != Integer.MIN_VALUE) {
            viewGroupBackgroundColor = Integer.valueOf(mGmuConfig.getStyleColor("backgroundColor"));
        } else {
            GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
            if (gmuConfig != null) {
                int contentColor = gmuConfig.getStyleColor("content", "backgroundColor");
                if (contentColor == Integer.MIN_VALUE) {
                    viewGroupBackgroundColor = Color.WHITE;
                } else {
                    viewGroupBackgroundColor = contentColor;
                }
            }
        }
        //如果入参带有backgroundColor属性，则以入参里的backgroundColor为第一优先级
        if (mInputParam != null && mInputParam.has("backgroundColor")) {
            // An empty input color resets to white; an unparseable one throws from
            // Color.parseColor, is printed, and leaves the earlier choice.
            try {
                if (TextUtils.isEmpty(mInputParam.getString("backgroundColor"))) {
                    viewGroupBackgroundColor = Color.WHITE;
                } else {
                    viewGroupBackgroundColor = Color.parseColor(mInputParam.getString("backgroundColor"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The handler must exist before startHotRefresh, which the load paths call right after
        // initUIAndData.
        mWXHandler = new Handler(this);
        addOnListener();
    }

    private void addOnListener() { }

    /**
     * Always destroys the previous instance and clears mContainer, so error pages and old views
     * are removed. The new render container is attached immediately, then renderUIFromRemote
     * fetches or decrypts the bundle.
     */
    private void loadWXfromService(String url) {
        if (mInstance != null) {
            mInstance.destroy();
        }

        // A fresh RenderContainer per load avoids reusing a view still owned by the destroyed
        // instance.
        RenderContainer container  = new RenderContainer(getActivity());
        mContainer.removeAllViews();
        mContainer.addView(container);
        mInstance = new WXSDKInstance(getActivity());
        mInstance.setRenderContainer(container);
        if (!TextUtils.isEmpty(screenOrientationFromJSAPI)) {
            mInstance.setIsForceLandScape(true);
        }
        container.setBackgroundColor(viewGroupBackgroundColor);
        mContainer.setBackgroundColor(viewGroupBackgroundColor);
        mInstance.setBackgroudColor(viewGroupBackgroundColor);
        mInstance.registerRenderListener(this);
        mInstance.setNestedInstanceInterceptor(this);

        // The instance's bundle URL is the full remote URL; reloadPage uses its http/https prefix
        // to pick the remote reload path.
        mInstance.setBundleUrl(url);
        mInstance.setTrackComponent(true);
        if (!WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH)
            mInstance.setPageKeepRawCssStyles();
        renderUIFromRemote(url);
    }

    /**
     * Exposed to the error WebView under the name "callnativemethod". Methods marked
     * JavascriptInterface are called on a WebView background thread, so each posts its work to the
     * main looper.
     */
    class MywebviewInterface {
        String gmuErrorCode;
        String sysErrorCode;
        String sysErrorMsg;

        public MywebviewInterface(String gmuErrorCode, String sysErrorCode, String sysErrorMsg) {
            this.gmuErrorCode = gmuErrorCode;
            this.sysErrorCode = sysErrorCode;
            this.sysErrorMsg = sysErrorMsg;
        }

        /**
         * Lets the error page retry by running reloadPage on the main thread.
         */
        @JavascriptInterface
        public void reloadCurrentPage() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    reloadPage();
                }
            });


        }

        /**
         * Returns the stored codes to the page's JS bridge under the given callbackId.
         * evaluateJavascript exists from KitKat on; older versions use a "javascript:" URL load.
         */
        @JavascriptInterface
        public void getErrorInfo(final String callbackId) {

            // 获得主线程的handler
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(new Runnable() {// 此处的task就会在主线程中执行
                @Override
                public void run() {

                    final JSONObject errorInfoJSON = GmuUtils.getErrorInfoJSON(gmuErrorCode, sysErrorCode, sysErrorMsg);
                    // errorWebView is read when the task runs, so if the error page was destroyed
                    // in the meantime the answer is dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (errorWebView != null) {
                            errorWebView.evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")", null);
                        }
                    } else {
                        if (errorWebView != null) {
                            errorWebView.loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + errorInfoJSON.toString() + ")");
                        }
                    }
                }
            });

        }
    }

	/**
	 * Builds the error WebView and registers the JS interface with the three codes. A local
	 * "jsnerror.html" under the app path is used when it exists; otherwise the wrapper gets a null
	 * URL. The returned view can be null, which callers check.
	 */
	private View createErrorPage(String gmuErrorCode, String errorCode, String errorMsg) {

            String errorPageUrl = AppConfig.QII_LOCAL_PATH + "jsnerror.html";
            if (!new File(errorPageUrl).exists()) {
                errorPageUrl = null;
            }
            errorViewWrapper = new ErrorViewWrapper(getActivity(), errorPageUrl);
            errorWebView = errorViewWrapper.getErrorView();
            if (errorWebView != null) {
                MywebviewInterface mywebviewInterface = new MywebviewInterface(gmuErrorCode, errorCode, errorMsg);
                // Each call creates a new wrapper and interface; the fields then point at the
                // newest error page.
                errorWebView.addJavascriptInterface(mywebviewInterface, "callnativemethod");
            }
            return errorWebView;

    }

    /**
     * Re-runs loading after an error or on request. The fallback URI is ignored. The container and
     * error page are cleared and the overlay shown, then the load path is chosen from the virtual
     * domain of startPage and the current instance's bundle URL, so mInstance must exist.
     */
    public void reloadPage() {
        if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
            return ;
        }
        if (mContainer != null) mContainer.removeAllViews();
        if (errorViewWrapper != null){
            errorViewWrapper.destroy();
            errorViewWrapper = null;
        }

        errorWebView = null;
        processPageStartedAnimation();
        // An empty virtual domain means the page is not an offline-package page.
        String startPage = mInputParam.optString("startPage");
        String vHostUrl = GmuOfflinePackManager.getInstance().getVirtualDomain(startPage);
        if(TextUtils.isEmpty(vHostUrl)){
            // For local loads the instance's bundle URL is the file path set in renderUI, which
            // has no http prefix, so it takes the local path; remote loads keep their full URL.
            if (!mInstance.getBundleUrl().startsWith("http://") && !mInstance.getBundleUrl().startsWith("https://")) {
                loadWXfromLocal(true);
            } else {
                loadWXfromService(mInstance.getBundleUrl());
            }
        } else {
            // Offline pages go through the asynchronous offline request again, which also reruns
            // afterLoading in its callback.
            loadOfflineResource(vHostUrl);
        }
    }

    private void startHotRefresh() {

        try {
            URL url = new URL(mUri.toString());
            String host = url.getHost();
            String wsUrl = "ws://" + host + ":8082";
            mWXHandler.obtainMessage(0x0111, 0, 0, wsUrl).sendToTarget();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }



    /**
     * Each resume adds a keyboard watcher and re-installs the back key listener on the fragment's
     * root view.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null){
          // When the soft keyboard closes, focus returns to the root view so its key listener
          // keeps receiving the back key.
          new SoftKeyboardStateWatcher(getActivity().getWindow().getDecorView(), getActivity()).addSoftKeyboardStateListener(new SoftKeyboardStateWatcher.SoftKeyboardStateListener() {
              @Override
              public void onSoftKeyboardOpened(int keyboardHeightInPx) {
              }

              @Override
              public void onSoftKeyboardClosed() {
                  // 因为需要获取焦点，所以父容器需要focusable=true
                  if (getView() != null){
                      getView().setFocusableInTouchMode(true);
                      getView().requestFocus();
                  }

              }
          });

        }
        // The root view must be focusable in touch mode and focused for setOnKeyListener to see
        // key events.
        if (getView() != null) {

            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // Back key on ACTION_DOWN: with mDisableBack, JS receives "onBackClick" and the key is
            // consumed. With mCanNotBack and more than two pages, the first press shows a toast
            // and the second press within two seconds exits. Otherwise false lets default back
            // handling run.
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                        if (mDisableBack) {
                            if (mInstance != null)
                                mInstance.fireGlobalEventCallback("onBackClick", null);
                            return true;
                        }
                        //设置当按下back键时不关闭窗口
                        if (mCanNotBack && HybridCore.getInstance().getPageManager().getPageCount() > 2) {
                            //延迟2秒后将退出程序的标志复位
                            if (mBackKeyPressedTimes == 0) {
                                Toast.makeText(getActivity(), "再按一次退出程序 ", Toast.LENGTH_SHORT).show();
                                mBackKeyPressedTimes = 1;
                                // A background thread sleeps 2000 ms, then the finally block
                                // resets the counter even if the sleep is interrupted, closing the
                                // second-press window.
                                new Thread() {// 另起线程去掉退出程序的标志位
                                    public void run() {
                                        try {
                                            Thread.sleep(2000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } finally {
                                            mBackKeyPressedTimes = 0;
                                        }
                                    }
                                }.start();
                            } else {
                                //具体的退出方法
                                if (AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop()) {
                                    // If push service is still running it is stopped and
                                    // mCheckPushStatusHandler polls until it reports stopped
                                    // before exiting.
                                    AbstractPushManager.getInstance().stopPushService();
                                    mCheckPushStatusHandler.sendEmptyMessage(0x01);
                                } else {
                                    // Clears all pages from the page manager, then ends the
                                    // process with System.exit(0).
                                    HybridCore.getInstance().clearAllPages();
                                    System.exit(0);
                                }

                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Receives local EVENTCHANNEL_EMIT and EVENTCHANNEL_OFF broadcasts; extras carry eventName and
     * "result", the JSON arguments that dispatchEvents parses.
     */
    public BroadcastReceiver eventChannelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String eventName = intent.getStringExtra("eventName");
            String result = intent.getStringExtra("result");
            dispatchEvents(intent.getAction(), eventName, result);

        }
    };


    /**
     * Each message re-checks the push manager; while it is still running another check is queued
     * 200 ms later. Once it is stopped or absent, all pages are cleared and the process exits.
     */
    Handler mCheckPushStatusHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop()) {
                mCheckPushStatusHandler.sendEmptyMessageDelayed(1, 200);
            } else {
                HybridCore.getInstance().clearAllPages();
                System.exit(0);
            }
        }
    };

    /**
     * Used by onException for error codes whose part before "|" is "1"; the dialog has only an OK
     * button.
     */
    private void degradeAlert(String errorMessage) {
        new AlertDialog.Builder(getActivity()).setTitle("Downgrade success").setMessage(errorMessage).setPositiveButton("OK", null).show();
    }

    /**
     * Releases what afterLoading and onCreateContentView registered: app-state callback, instance
     * lifecycle, both broadcast receivers, red points and the error page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal must happen here because mAppStateCallback calls mInstance and the callback
        // outlives the page otherwise.
        HybridCore.getInstance().removeAppStateCallBacks(mAppStateCallback);
        if (mInstance != null) {
            mInstance.onActivityDestroy();
        }
        mContainer = null;
        unregisterBroadcastReceiver();
        unregistEventBroadCast();
        // Only clears the static reference when it still names this activity, leaving a newer
        // page's activity in place.
        if (wxPageActivityInstance == getActivity()) {
            wxPageActivityInstance = null;
        }
        if (jsnRedPointManager != null) {
            jsnRedPointManager.unRegister();
            jsnRedPointManager = null;
        }
        if (errorViewWrapper != null){
            errorViewWrapper.destroy();
            errorViewWrapper = null;
        }
        errorWebView = null;

    }

    /**
     * Forwards results to the Weex instance so modules that requested permissions receive them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mInstance != null) {
            mInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Forwards activity results to the instance for modules that started an activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mInstance != null) {
            mInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Message 0x0113 reloads the current URI from the server and 0x0114 shows a hot refresh error
     * toast. Other codes, including INIT_SUCCESS, do nothing, and the method always returns false.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case INIT_SUCCESS:
                break;
            // Uses mUri at handling time, so a URI changed after posting is the one reloaded.
            case 0x0113:
                loadWXfromService(mUri.toString());
                break;
            case 0x0114:
                Toast.makeText(getActivity(), "hot refresh connect error!", Toast.LENGTH_SHORT).show();
                break;

        }
        return false;
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {

    }

    /**
     * Called once the root view exists. Marks the DOM created, notifies appear when the page is
     * visible, and attaches the view.
     */
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        isDomCreated = true;
        if( this.isPageVisible()){
            mInstance.onViewAppear();
        }
        // The local load path never adds its render container, so the root view is added here when
        // it has no parent; the remote path already attached it.
        if (view.getParent() == null) mContainer.addView(view);
        mContainer.requestLayout();


    }

    /**
     * Ends loading: the overlay is removed, "LIGHTVIEV_PREVIEW_COMPLETE" is broadcast locally, and
     * pending scheme callbacks run.
     */
    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        mIsFirstSuccess = true;
        // Making the root background transparent lets the container color set in
        // loadWXfromLocal/loadWXfromService show through.
        mInstance.getRootView().getBackground().setAlpha(0);
        processPageFinishedAnimation();

        // This same local broadcast is sent after every render attempt, success or failure.
        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(this.mInstance.getContext()).sendBroadcast(intent);

        // Scheme callbacks run after the first render so JS handlers exist to receive them.
        schemeCallback();
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
    }

    /**
     * Always removes the overlay and broadcasts completion. Code "-2013" then stops with no
     * further handling.
     */
    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        processPageFinishedAnimation();
        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(this.mInstance.getContext()).sendBroadcast(intent);
        // Exact string comparison; only "-2013" is skipped.
        if("-2013".equals(errCode)){
            return;
        }

        LogUtils.e("HSLight","HLERROR-JSN-20010300,URL="+instance.getBundleUrl()+",errCode ="+errCode+",msg="+msg);

        // Codes of the form "gmu|sys" are split: "1|500" shows a dialog with codeType 1 and
        // errCode 500, while any other prefix shows a toast. Either way no error page is shown.
        if(!TextUtils.isEmpty(errCode)&&errCode.contains("|")){
            String[] arr = errCode.split("\\|");
            String sysErrCode = arr[1];
            String gmuErrCode = errCode.substring(0,errCode.indexOf("|"));
            // The first segment is taken with substring up to the first "|", the second from
            // split, which uses an escaped pipe because "|" is a regex operator.
            if(TextUtils.equals("1",gmuErrCode)){//info信息弹窗提示
                degradeAlert("codeType:"+gmuErrCode+"\n"+" errCode:"+sysErrCode+"\n"+" ErrorInfo:"+msg);
            }else {
                Toast.makeText(getActivity(),"errCode:"+errCode+" Render ERROR:"+msg,Toast.LENGTH_SHORT).show();
            }
            return ;
        }

        // Plain codes show error page 20010300 only before the first successful render.
        if(!mIsFirstSuccess){
            View errorView = createErrorPage("20010300", errCode, msg);
            if(mContainer != null && errorView != null){
                mContainer.addView(errorView);
            }
        }
    }

    /**
     * Pausing is forwarded so Weex modules see the lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mInstance) {
            mInstance.onActivityPause();
        }

    }

    /**
     * Stopping is forwarded to the instance as well.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != mInstance) {
            mInstance.onActivityStop();
        }
    }

    /**
     * 加载jsnative中的代码
     */
    private void renderUI() {
        // Posted to the container so it runs on the main thread after the current layout pass.
        // Resolves the bundle location, loads or decrypts its content, and renders it; empty
        // content shows error page 20010301.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                String real_url;//传递给jsnative的url,有可能是远程地址也有可能是本地文件名
                //mUri可能带有#和？这些符号，需要去掉后缀
                    String uri = mUri.toString();
                    int index = uri.indexOf("?");
                    if(index>0){
                        uri = uri.substring(0,index);
                    }
                    index = uri.indexOf("#");
                    if(index>0){
                        uri = uri.substring(0,index);
                    }
                // File URIs become a path without the leading slash through assembleFilePath.
                if (uri.toString().indexOf("file://") >= 0) {
                    real_url = assembleFilePath(mUri);
                    File file = new File(real_url);
                    // When the file is missing and the path contains "stream", the segment after
                    // "stream/" plus the virtual-host suffix and the URI fragment form a lookup
                    // key for downloaded offline files. Example: ".../stream/abc/x.js#/home" uses
                    // "abc", then "#/home".
                    if (!file.exists() && mUri.getPath().contains("stream")) {
                        //本地文件不存在时，按离线包虚拟域名查找已下载的本地文件
                        String path = mUri.getPath();
                        String segment = path.substring(mUri.getPath().indexOf("stream"));
                        String host = segment.split("/")[1];
                        host = host+".vhost.light.com/app.native.js#";
                        String url = mUri.getFragment();
                        host = host+url;
                        List<Object> list = GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(host);
                        if(list!=null){
                            // The first list item is a status; only "useLocal" switches mUri to
                            // the second item and uses its path as the bundle location.
                            String status = (String) list.get(0);
                            if("useLocal".equalsIgnoreCase(status)){
                                mUri = Uri.parse((String)list.get(1));
                                real_url = mUri.getPath();
                            }
                        }
                    }
                } else {
                    // Relative names are tried in order: as given, the sandbox "www/" folder (only
                    // when preview status is on), the sandbox "data/" folder, then "www/" + name
                    // unless it starts with "stream/". Example: "pages/a.js" found nowhere becomes
                    // "www/pages/a.js".
                    String mBundleUrl = uri;
                    try{
                        if (!new File(mBundleUrl).exists()){
                            if (new File(GmuUtils.getSandBoxPathNoSlash() + "/www/" + mBundleUrl).exists() && GmuManager.getInstance().getPreviewStatus()) { //签名分发，并且加载的路径存在
                                mBundleUrl = GmuUtils.getSandBoxPathNoSlash() + "/www/" + mBundleUrl;
                            } else if (new File(GmuUtils.getSandBoxPathNoSlash() + "/data/" + mBundleUrl).exists()) {
                                mBundleUrl = GmuUtils.getSandBoxPathNoSlash() + "/data/" + mBundleUrl;
                            } else if (!mBundleUrl.startsWith("stream/")){
                                mBundleUrl = "www/"+mBundleUrl;
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }


                    // The shadowing local mBundleUrl holds the resolved path; the field of the
                    // same name is untouched.
                    real_url = mBundleUrl;
                }
                // mConfigMap keeps the full URI with query and fragment, while the instance gets
                // the bare path below.
                mConfigMap.put("bundleUrl", mUri.toString());

                // reloadPage reads this value to decide between local and remote reload.
                mInstance.setBundleUrl(real_url);

                // Broadcast here, before content loads, and again from the render callbacks.
                Intent intent = new Intent();
                intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
                LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

                String jsonDecrypt = "";

                // Bundles with an encryption config are decrypted by URL; others are read with
                // WXFileUtils.loadFileOrAsset, which covers files and assets.
                if (!TextUtils.isEmpty(GmuOfflinePackManager.getInstance().getEncryptConfigByUrl(mUri.toString()))) {
                    jsonDecrypt = GmuOfflinePackManager.getInstance().getDecryptContentByUrl(mUri.toString());
                } else {
                    jsonDecrypt = WXFileUtils.loadFileOrAsset(real_url, getActivity());
                }

                // Empty or missing content removes the overlay and shows error page 20010301.
                if (TextUtils.isEmpty(jsonDecrypt)) {
                    processPageFinishedAnimation();
                    LogUtils.e("HSLight","HLERROR-JSN-20010301,解析出来的js内容为空,URL="+real_url);
                    View errorView = createErrorPage("20010301", "", "");
                    if(mContainer != null && errorView != null){
                        mContainer.addView(errorView);
                    }

                } else {
                    // APPEND_ASYNC rendering; the page name and mConfigMap options go to the
                    // instance, and onViewCreated/onRenderSuccess follow.
                    mInstance.render("CommonJsNativeFragment", jsonDecrypt, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
                    // On foldable devices in force mode the layout is recomputed right after
                    // render for the current fold state.
                    if (WXEnvironment.SETTING_FORCE_FLOADING_REFRESCH && GmuUtils.isFlodingScreen()) {
                        mInstance.setPageKeepRawCssStyles();
                        mInstance.resetDeviceDisplayOfPage();
                        mInstance.reloadPageLayout();
                    }
                }
            }
        });
    }

    /**
     * For local file URLs that need an integrity check, a failed check starts asynchronous
     * recovery of the offline package, and rendering waits for it. Every other case renders
     * immediately.
     */
    private void resourceIntercept() {
        String url = mUri.toString();
        if (url.startsWith("file://")) {
            if (GmuOfflinePackManager.getInstance().needOfflineCheckSafe(url)) {
                // The recovery callback calls renderUI whatever errCode it reports.
                if (!GmuOfflinePackManager.getInstance().checkLocalOfflineFileSafe(url)) {
                    //校验失败,逆向获取离线包后再渲染
                    GmuOfflinePackManager.getInstance().reCoverOfflineAsync(url, new IInterceptListener() {
                        @Override
                        public void onComplete(int errCode, String message) {
                            renderUI();
                        }
                    });
                } else {
                    renderUI();
                }
            } else {
                renderUI();
            }
        } else {
            renderUI();
        }
    }

    /**
     * Remote bundles with an encryption config are decrypted synchronously; others are downloaded
     * through WXHttpManager. Failures show error page 20010300 with code 1000 for internal errors
     * or the HTTP response code.
     */
    private void renderUIFromRemote(String url) {
        // A non-empty encryption config for the URL means the content comes from decryption
        // instead of the network.
        String jsonEncrypt = GmuOfflinePackManager.getInstance().getEncryptConfigByUrl(url);
        if (!TextUtils.isEmpty(jsonEncrypt)) {
            String decryptContent = GmuOfflinePackManager.getInstance().getDecryptContentByUrl(url);
            mConfigMap.put("bundleUrl", url);
            if (TextUtils.isEmpty(decryptContent)) {
                LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL=" + url + ",errCode =" + "1000" + ",msg=" + "内部错误");
                View errorView = createErrorPage("20010300", "1000", "内部错误");
                if (mContainer != null && errorView != null) {
                    mContainer.addView(errorView);
                }
            } else {
                renderRemoteSuccess(decryptContent);
            }
        } else {
            // The download result arrives through requestListener.
            WXHttpTask httpTask = new WXHttpTask();
            httpTask.url = url;
            httpTask.requestListener = new WXRequestListener() {
                @Override
                public void onSuccess(WXHttpTask task) {
                    // The captured url is the method parameter, so a later change to mUri does not
                    // affect what is recorded.
                    mConfigMap.put("bundleUrl", url);
                    try {
                        // The response body is decoded as UTF-8; that encoding always exists, so
                        // the catch is not reached in practice.
                        String content = new String(task.response.data, "utf-8");
                        renderRemoteSuccess(content);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Error path: overlay removed, completion broadcast, then error page. With a
                // response, errCode is its status code; without a task response, code 1000 and
                // "内部错误" are used.
                @Override
                public void onError(WXHttpTask task) {
                    processPageFinishedAnimation();
                    Intent intent = new Intent();
                    intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
                    LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

                    // Both stay empty only when task itself is null.
                    String errCode = "", msg = "";
                    if (task != null) {
                        if (task.response != null) {
                            errCode = String.valueOf(task.response.code);
                        } else {
                            errCode = "1000";
                            msg = "内部错误";
                        }
                    }

                    LogUtils.e("HSLight", "HLERROR-JSN-20010300,URL="+task.url+",errCode ="+errCode+",msg="+msg);
                    View errorView = createErrorPage("20010300", errCode, msg);
                    if(mContainer != null && errorView != null){
                        mContainer.addView(errorView);
                    }

                }
            };
            WXHttpManager.getInstance().sendRequest(httpTask);
        }
    }

    /**
     * Shared by the decrypt and download paths: removes the overlay, broadcasts completion and
     * renders.
     */
    private void renderRemoteSuccess(String content) {
        processPageFinishedAnimation();
        Intent intent = new Intent();
        intent.setAction("LIGHTVIEV_PREVIEW_COMPLETE");
        LocalBroadcastManager.getInstance(mInstance.getContext()).sendBroadcast(intent);

        mInstance.render("CommonJsNativeFragment", content, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
        // Here the foldable relayout runs on every foldable device, whereas renderUI also requires
        // the force-refresh setting.
        if (GmuUtils.isFlodingScreen()){
            mInstance.setPageKeepRawCssStyles();
            mInstance.resetDeviceDisplayOfPage();
            mInstance.reloadPageLayout();
        }

    }

    /**
     * On becoming visible: resume the instance, handle preload and pending refresh, show red
     * points, apply navigation-bar config, register page events, replay a pending fold refresh,
     * and run scheme callbacks.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        if (mInstance != null) {
            mInstance.onActivityResume();
        }

        // A preloaded page only marks itself for refresh; otherwise this page id is stored as the
        // current jsnative page.
        if(isPreLoad()){
           needrefresh = true;
        } else {
            AppConfig.setConfig("jsnPageId", mPageId);
        }
        /**
         * 需要时重新加载页面
         */
        needref();
        // Red points registered in onCreateContentView are shown again for this page.
        jsnRedPointManager.setViewAppear(true);
        jsnRedPointManager.showRedPointer();
        //根据导航条配置显示或隐藏导航条，并设置沉浸模式
        if(mGmuConfig!=null&&mGmuConfig.getNavigationBar()!=null&&!isPreLoad()&&isPage()){
            // Applied only when navBarType is absent: "show" toggles header and fill view,
            // "immersiveMode" toggles the activity's immersive mode. The casts require a
            // PageBaseActivity; other activities throw and the catch prints it.
            try{
                // With navBarType set, the bar is left to the code that reads navBarType.
                if(!mGmuConfig.getNavigationBar().has("navBarType")){
                    if(mGmuConfig.getNavigationBar().has("show")){
                        if(mGmuConfig.getNavigationBar().getBoolean("show")){
                            if(getHeader()!=null){
                                getHeader().setVisibility(View.VISIBLE);
                            }
                            ((PageBaseActivity) getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                        }else{
                            if(getHeader()!=null){
                                getHeader().setVisibility(View.GONE);}
                            ((PageBaseActivity)getActivity()).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                        }
                    }

                    if(mGmuConfig.getNavigationBar().has("immersiveMode")) {
                        if (mGmuConfig.getNavigationBar().getBoolean("immersiveMode")) {
                            ((PageBaseActivity) getActivity()).setImmersiveMode(true);

                        } else {
                            ((PageBaseActivity) getActivity()).setImmersiveMode(false);
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }


        /**
         * 注册页面显示、tab切换、截屏等回调
         */
        registerMInstanceEvent();
        // A fold change that happened while this page was hidden is applied now, and the flag is
        // cleared so it runs once.
        if(mInstance!=null && !isPreLoad() && GmuUtils.isFlodingScreen() && mFlodingScreenFlag){
            mFlodingScreenFlag = false;
            flodingScreenWidthChange();
        }
        // Runs on every visible event; it does nothing unless "fromscheme" is stored.
        schemeCallback();
    }


    /**
     * Delivers a pending external scheme to the registered scheme callbacks. It waits 1000 ms on
     * the calling thread's looper, sends the stored URL with null extras, then the scheme extras
     * once per fragment, then removes "fromscheme".
     */
    private void schemeCallback() {
        if (getActivity()==null||getActivity().isFinishing()) {
            return;
        }
        // "fromscheme" in the private "gmu" preferences marks a pending scheme; empty means
        // nothing to deliver.
        SharedPreferences preferences = getActivity().getSharedPreferences("gmu", Activity.MODE_PRIVATE);
        String fromScheme = preferences.getString("fromscheme", "");
        if (TextUtils.isEmpty(fromScheme)) {
            return;
        }

        // new Handler() binds to the calling thread's looper, the main thread for the lifecycle
        // callers here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SchemeUtils.getmCallBackList() != null) {
                    String scheme = HybridCore.getInstance().readMemoryConfig("url");
                    final JSONObject schemeParam = AppConfig.getSchemeExtras();
                    // The stored URL is cleared after delivery so later pages do not receive it
                    // again.
                    if (!TextUtils.isEmpty(scheme)) {
                        for (int i = 0; i < SchemeUtils.getmCallBackList().size(); i++) {
                            ((ISchemeCallBack) SchemeUtils.getmCallBackList().get(i)).onResult(scheme, null);
                        }
                        HybridCore.getInstance().writeMemoryConfig("url", "");
                    }
                    // schemeFlag keeps the extras from being delivered twice by this fragment.
                    if (schemeParam != null && !schemeFlag) {
                        schemeFlag = true;
                        for (int i = 0; i < SchemeUtils.getmCallBackList().size(); i++) {
                            ((ISchemeCallBack) SchemeUtils.getmCallBackList().get(i)).onResult(scheme, schemeParam);
                        }
                    }
                    // "fromscheme" is removed only when a callback list exists; otherwise the next
                    // call tries again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("fromscheme");
                    editor.apply();
                }
            }
        }, 1000);
    }

    /**
     * 注册Instance的回调，返回消息
     */
    private void registerMInstanceEvent() {
        // Called from onVisible and from the offline callback, so it must tolerate repeated calls.
        if (mInstance != null) {
            String tabBarStatus = AppConfig.getConfig("action_stfs");


            // Appear is sent only after the DOM exists, outside preload, and when no "action_stfs"
            // status is pending.
            if(isDomCreated && !isPreLoad() && TextUtils.isEmpty(tabBarStatus)){
                mInstance.onViewAppear();
            }
            // Only PageBaseActivity hosts get the tab bar callback, and only when the page is not
            // preloaded.
            if (getActivity() instanceof PageBaseActivity && !isPreLoad()) {
                ((IHybridPage)getActivity()).setTabBarCallback(mTabBarCallback);
            }
            // Each call creates a new screenshot manager; onInVisible stops and drops it.
            if (observeScreenShot == true) {
                mScreenShotListenManager = ScreenShotListenManager.newInstance(getActivity());
                mScreenShotListenManager.setListener(
                        new ScreenShotListenManager.OnScreenShotListener() {
                            public void onShot(String imagePath) {
                                // The reported image is a capture of the activity, not the file at
                                // imagePath, compressed to Base64 and sent as "screenShot" in
                                // "onScreenShot". The bitmap is recycled after encoding.
                                Bitmap bitmap = ImageTool.getScreenShot(getActivity());
                                String jsonString = ImageTool.compressImageBase64(bitmap);
                                try {
                                    if (bitmap != null)
                                        bitmap.recycle();
                                    Map<String, Object> eventData = new HashMap<>();
                                    eventData.put("screenShot", jsonString);
                                    mInstance.fireGlobalEventCallback("onScreenShot", eventData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                );
                mScreenShotListenManager.startListen();
            }
        }
    }

    /**
     * Undoes per-visibility state: keep-screen-on flag, pending tab status, disappear event, red
     * points and the screenshot listener.
     */
    @Override
    public void onInVisible() {
        super.onInVisible();

        // Keep-screen-on set elsewhere is cleared when the page is hidden.
        if(getActivity()!=null){
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // A pending "action_stfs" status is cleared when the activity handles tab bar callbacks.
        String tabBarStatus = AppConfig.getConfig("action_stfs");
        if(!TextUtils.isEmpty(tabBarStatus)){
            if(getActivity() instanceof FragmentGroup.ITabBarCallback){
                AppConfig.setConfig("action_stfs","");
            }
        }
        // Disappear is skipped for preloaded pages and while a tab status is pending, except
        // inside FragmentWrapperActivity where it is always sent.
        if(mInstance!=null&&!isPreLoad()&& (TextUtils.isEmpty(tabBarStatus) || getActivity() instanceof  FragmentWrapperActivity)){
            mInstance.onViewDisappear();
        }
        if (jsnRedPointManager != null) {
            jsnRedPointManager.setViewAppear(false);
            jsnRedPointManager.hideRedPointer();
        }

        // The listener is stopped and released so the next onVisible starts a fresh one.
        if (mScreenShotListenManager != null && observeScreenShot == true) {
            mScreenShotListenManager.stopListen();
            mScreenShotListenManager=null;
        }
    }

    /**
     * One receiver handles both global login broadcasts (registered on the activity) and the local
     * "js_framework_reload" broadcast.
     */
    private void registerBroadcastReceiver() {
        mReceiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ONLOGINOUT");//登出事件
        intentFilter.addAction("ONLOGINSUCCESS");//登入成功

        // Registered on the activity, so getActivity() must be non-null here and in
        // unregisterBroadcastReceiver.
        getActivity().registerReceiver(mReceiver, intentFilter);

        // Reload requests travel as local broadcasts through LocalBroadcastManager, hence the
        // second registration.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("js_framework_reload");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver,localIntentFilter);
    }

    // 注销广播
    private void unregisterBroadcastReceiver() {
        // Both registrations are removed together; the field is cleared so a second call does
        // nothing.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }

    /**
     * 判断是否需要进行刷新模块
     * 刷新主页
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Reload requests rebuild the page by scheme; logout marks a refresh when the config
         * enables it; login success runs onLoginSuccess.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            if ("js_framework_reload".equals(intent.getAction()) || WXSDKInstance.ACTION_DEBUG_INSTANCE_REFRESH.equalsIgnoreCase(intent.getAction())) {
                Log.d("hszmy", "RefreshBroadcastReceiver,action="+intent.getAction()+",pageid="+mPageId);
                if (null != mUri) {
                    //如果是debugger模式，refresh的隐式广播会被其他模块收到，不能刷新。
                    boolean isDebugMode = WXEnvironment.sRemoteDebugMode;
                    // In remote debug mode, pages whose id contains "GMUActivity" ignore the
                    // reload.
                    if (isDebugMode&&mPageId.contains("GMUActivity")){
                        return;
                    }
                    // The fallback URI and offline virtual-host URIs are not reloaded by
                    // broadcast.
                    if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())||mUri.toString().contains(".vhost.light.com")) {//临时处理方法，不执行刷新
                        return;
                    }
                    // http(s) reloads from the server; anything else rebuilds the local instance.
                    if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {//http协议，请求远端服务器
                        loadWXfromService(mUri.toString());
                    } else {//file协议，加载本地js
                        loadWXfromLocal(true);
                    }
                }
            } else if ("ONLOGINOUT".equals(intent.getAction())) {
                    // Logout does not reload immediately; needref reloads on the next onVisible.
                    if(mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("enableReloadPageForUserStatus") && mGmuConfig.getConfig().optBoolean("enableReloadPageForUserStatus"))
                        needrefresh = true;
            } else if ("ONLOGINSUCCESS".equals(intent.getAction())) {
                onLoginSuccess();
            }
        }
    }

    /**
     * Adds the loading overlay unless "disableShowLoading" is "true" or one is already shown. A
     * configured preload_icon is taken from the sandbox gmu_icon folder, else from assets; when
     * neither exists, or no icon is configured, the built-in spinner is used.
     */
    private void processPageStartedAnimation(){
        //配置了disableShowLoading时不显示加载动画
        if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("disableShowLoading") && mGmuConfig.getConfig().optString("disableShowLoading").equals("true")){
            return;
        }
        // AddploadFlag is set before any view work, so a second call before
        // processPageFinishedAnimation adds nothing.
        if ((!AddploadFlag) && getActivity()!=null && !getActivity().isFinishing() ) {
            AddploadFlag = true;

                // The icon name is appended to the sandbox folder; when that file is missing the
                // asset folder is checked.
                if (mGmuConfig != null && mGmuConfig.getConfig() != null && mGmuConfig.getConfig().has("preload_icon")) {
                    gifimageView = new ImageView(getActivity());
                    String sd_icon_path = GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon/" + mGmuConfig.getConfig().optString("preload_icon");
                    String icon_path = sd_icon_path;
                    // A missing asset icon falls back to the default spinner and returns.
                    if (!new File(sd_icon_path).exists()) {//load asset
                        String constructAssetName = GmuUtils.constructAssetName("gmu/gmu_icon");
                        icon_path = "file:///android_asset/" + constructAssetName+"/"+mGmuConfig.getConfig().optString("preload_icon");
                        if(!GmuUtils.assetExists(constructAssetName, mGmuConfig.getConfig().optString("preload_icon"))) {
                            processPageShowDefaultAnimation();
                            return ;
                        }
                    }
                    // GIF icons use the GIF resource type with data disk caching; other images
                    // load normally.
                    if(icon_path.toLowerCase().endsWith(".gif")) {
                        HsImageStrategy strategy = new HsImageStrategy();
                        strategy.setResourceType(HsImageResourceType.GIF);
                        strategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
                        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, icon_path, gifimageView,strategy);
                    } else {
                        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, icon_path, gifimageView);
                    }
                        // The same file is opened again to measure it for the layout size.
                        InputStream inputStream = null;
                        try {
                            if (icon_path.startsWith("file:///android_asset")) {
                                inputStream = getActivity().getAssets().open(icon_path.replace("file:///android_asset/", ""));
                            } else {
                                inputStream = new FileInputStream(icon_path);
                            }

                            FrameLayout.LayoutParams layoutParams;
                            // GIFs keep their native size from Movie.
                            if (icon_path.toLowerCase().contains(".gif")) {
                                Movie movie = Movie.decodeStream(inputStream);
                                layoutParams = new FrameLayout.LayoutParams(movie.width(), movie.height());
                            } else {
                                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                // Threshold is 50 dp in pixels. If either side reaches it, width
                                // becomes the threshold and height keeps the aspect ratio: at
                                // density 3 (150 px), a 300x600 bitmap becomes 150x300.
                                int threshold = GmuUtils.dip2px(getActivity(), 50);
                                if (width >= threshold || height >= threshold) {
                                    int finalWidth = threshold;
                                    int finalHeight = (int) (height / (float) width * threshold);
                                    width = finalWidth;
                                    height = finalHeight;
                                }
                                layoutParams = new FrameLayout.LayoutParams(width, height);
                            }
                            layoutParams.gravity = Gravity.CENTER;
                            gifimageView.setLayoutParams(layoutParams);
                            loadPage = new LinearLayout(getActivity());
                            loadPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            loadPage.setGravity(Gravity.CENTER);
                            loadPage.setOrientation(LinearLayout.VERTICAL);
                            loadPage.addView(gifimageView);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    // The overlay goes into the base page container, not mContainer, so
                    // mContainer.removeAllViews in loadWXfromService leaves it in place.
                    if (getContainer() != null && loadPage != null) {
                        getContainer().addView(loadPage);
                    }

                } else {

                    processPageShowDefaultAnimation();
                }
            }
        }

    /**
     * Fallback overlay: the bundled loading GIF at 30 dp square, centred.
     */
    private void processPageShowDefaultAnimation(){
        try {
            loadPage = new LinearLayout(getActivity());
            loadPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadPage.setGravity(Gravity.CENTER);
            loadPage.setOrientation(LinearLayout.VERTICAL);

            gifimageView = new ImageView(getActivity());
            HsImageStrategy strategy = new HsImageStrategy();
            strategy.setResourceType(HsImageResourceType.GIF);
            strategy.setDiskCacheStrategy(DiskCacheStrategy.DATA);
            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(this, R.drawable.hljsn_loading, gifimageView,strategy);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float density = displayMetrics.density;
            // Example: at density 2 the image is 60x60 px.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(30 * density), (int)(30 * density));
            layoutParams.gravity = Gravity.CENTER;
            gifimageView.setLayoutParams(layoutParams);
            loadPage.addView(gifimageView);

            if(getContainer()!=null && loadPage!=null){
                getContainer().addView(loadPage);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

        /**
         * Resets the flag so the next start can add an overlay, then removes the overlay and drops
         * the image reference. Exceptions are printed and ignored.
         */
        private void processPageFinishedAnimation() {
            AddploadFlag = false;
                try {
                    if (loadPage != null && getContainer()!=null) {
                        getContainer().removeView(loadPage);
                        if(loadPage != null){
                            gifimageView = null;
                        }
                        if (gifimageView != null) {
                            gifimageView = null;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
        }

    /**
     * After login, finds the nearest earlier page and either opens a target gmu from the arguments
     * or returns to that page.
     */
    private void onLoginSuccess() {
        Bundle bundle = getArguments();

        // Scans from the page just below the current one downward: with 5 pages it checks indices
        // 3 to 0, taking the first Fragment or the first Activity other than the current one.
        int count = HybridCore.getInstance().getPageManager().getPageCount() - 2;
        Object tmp = null;
        for (int i = count; i >= 0 ; i--) {
            Object page = HybridCore.getInstance().getPageManager().getPageAt(i);
            if (page instanceof Fragment || (page instanceof Activity && page != HybridCore.getInstance().getPageManager().getCurrentActivity())) {
                tmp = page;
                break;
            }
        }

        // A targetGmuName in the arguments means login was opened on the way to another gmu.
        String targetGmuName = bundle.getString("targetGmuName");
        if (!TextUtils.isEmpty(targetGmuName)) {
            String targetPageId = bundle.getString("targetPageId");
            Bundle targetArguments = bundle.getBundle("targetArguments");
            String targetExtraParams = bundle.getString("targetExtraParams");
            JSONObject json = null;
            // Extra params that are empty or not valid JSON leave json null, so openGmu gets no
            // extras and no isFromLoginWebPage marker.
            if (!TextUtils.isEmpty(targetExtraParams)) {
                try {
                    json = new JSONObject(targetExtraParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (json != null) {
                try {
                    json.put("isFromLoginWebPage", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The target is opened only when the page count is at most 4 in preview mode, or at
            // most 2 otherwise.
            if (GmuManager.getInstance().getPreviewStatus()) {
                if (HybridCore.getInstance().getPageManager().getPageCount() <= 4) {
                    GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, json, targetArguments);
                }
            } else {
                if (HybridCore.getInstance().getPageManager().getPageCount() <= 2) {
                    GmuManager.getInstance().openGmu(getActivity(), targetGmuName, targetPageId, json, targetArguments);
                }
            }
            // The login activity finishes before the earlier page is told "onLoginSuccess" through
            // NavigationFragment or GMUActivity.onMessage.
            getActivity().finish();
            // Fragments are notified directly when they are NavigationFragment, otherwise through
            // their GMUActivity host.
            if (tmp instanceof Fragment) {
                if (tmp instanceof NavigationFragment) {
                    ((NavigationFragment) tmp).onMessage("onLoginSuccess", null);
                } else if (((Fragment) tmp).getActivity() instanceof GMUActivity) {
                    ((GMUActivity) ((Fragment) tmp).getActivity()).onMessage("onLoginSuccess", null);
                }
            } else {
                if (tmp instanceof GMUActivity) {
                    ((GMUActivity) tmp).onMessage("onLoginSuccess", null);
                }
            }
        } else {
            // Without a target and with an earlier page, preview mode or an earlier
            // CommonJsNativeFragment goes back through the page manager; other cases finish the
            // activity.
            if (callbackUrl == null && tmp != null) {
                if (GmuManager.getInstance().getPreviewStatus()) {
                    HybridCore.getInstance().getPageManager().back();
                } else if (tmp instanceof CommonJsNativeFragment) {
                    HybridCore.getInstance().getPageManager().back();
                } else {
                    getActivity().finish();
                }
            }
        }
    }


    /**
     * 需要时重新加载当前页面
     *
     */
    private void needref() {
        //标志位，代表是否需要刷新
        //刷新方式为重新加载一次URL，
        //当前页面会重新调用加载函数
        if (needrefresh && mUri!=null) {
            // The fallback URI is never reloaded; the flag is simply cleared.
            if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
                needrefresh = false;
                return ;
            }
            // http(s) reloads from the server; other schemes rebuild the local instance.
            if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {//http协议，请求远端服务器
                loadWXfromService(mUri.toString());
            } else {//file协议，加载本地js
                loadWXfromLocal(true);
            }
        }
        // Cleared in every case, so one request reloads at most once.
        needrefresh = false;
 }


    private boolean handleButtonAction(String action) {
        String text = action;
        if (!TextUtils.isEmpty(text)) {
            if (text.startsWith("http://") || text.startsWith("https://")) {
                // The ".js" test matches anywhere in the URL, including the query.
                if (text.indexOf(".js") > -1) {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage=" + text, null, null);
                } else {
                    GmuManager.getInstance().openGmu(getActivity(), "gmu://web?startPage=" + text, null, null);
                }
                return true;
            } else if (text.startsWith("gmu://")) {
                GmuManager.getInstance().openGmu(getActivity(), text, null, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends {"data":{"result":"success","status":"click"}} to JS and keeps the callback alive for
     * later clicks; returns false only when there is no callback.
     */
    private boolean handleButtonJsCallback(JSCallback callback) {
        if (callback != null) {
            JSONObject outObj = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", "success");
                jsonObject.put("status", "click");
                outObj.put("data",jsonObject);
                // The org.json object is converted to fastjson because JSCallback takes the
                // fastjson type.
                callback.invokeAndKeepAlive(JSON.parseObject(outObj.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Click order for every header button: URL action first (custom action or view tag), then the
     * JS callback, then the base class behaviour.
     */
    @Override
    public void onRight1ButtonClicked(View v) {
        // A custom action set by addRightButton overrides the tag; the tag cast assumes a String.
        String action = mCustomRightButtonAction == null ? (String) v.getTag() : mCustomRightButtonAction;
        if (handleButtonAction(action)) {
            return;
        }
        if (handleButtonJsCallback(mRight1ButtonCallback)) {
            return;
        }
        super.onRight1ButtonClicked(v);
    }


    /**
     * Same resolution as the first right button, using the second button's action and callback.
     */
    @Override
    public void onRight2ButtonClicked(View v) {
        String action = mCustomRightButtonAction2 == null ? (String) v.getTag() : mCustomRightButtonAction2;
        if (handleButtonAction(action)) {
            return;
        }
        if (handleButtonJsCallback(mRight2ButtonCallback)) {
            return;
        }
        super.onRight2ButtonClicked(v);
    }


    /**
     * Same resolution for the first left button.
     */
    @Override
    public void onLeft1ButtonClicked(View v) {
        String action = mCustomLeftButtonAction == null ? (String) v.getTag() : mCustomLeftButtonAction;
        if (handleButtonAction(action)) {
            return;
        }
        if (handleButtonJsCallback(mLeft1ButtonCallback)) {
            return;
        }
            super.onLeft1ButtonClicked(v);
    }

    /**
     * Same resolution for the second left button.
     */
    @Override
    public void onLeft2ButtonClicked(View v) {
        String action = mCustomLeftButtonAction2 == null ? (String) v.getTag() : mCustomLeftButtonAction2;
        if (handleButtonAction(action)) {
            return;
        }
        if (handleButtonJsCallback(mLeft2ButtonCallback)) {
            return;
        }
        super.onLeft2ButtonClicked(v);
    }

    /**
     * Configures the first left button from a JS item. Null hides it. An icon takes priority over
     * a title, and either sets the callback and stores the item as navigationbar "left_item". An
     * item with neither hides the button and clears the stored item.
     */
    public void setLeftButtonCallback(com.alibaba.fastjson.JSONObject leftBar, JSCallback callback) {
        View header = getHeader();
        if (header == null) {
            return;
        }
        // Hidden with INVISIBLE, not GONE, so addLeftButton, which fills the first slot only when
        // it is GONE, will use the second slot.
        if (leftBar == null) {
            getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
            getHeader().getLeftBtn1().setText(null);
            mLeft1ButtonCallback = null;
            getHeader().getLeftBtn1().setBackgroundDrawable(null);
        } else {
            try {
                JSONObject l = new JSONObject(leftBar.toJSONString());
                String icon = l.optString("icon");
                String title = l.optString("title");
                // Remote icons load on a background thread; local icons are "<name>.png" from the
                // gmu_icon folder of assets, or of the gmu file path when one is set. Example:
                // icon "back" reads "gmu/gmu_icon/back.png".
                if (!TextUtils.isEmpty(icon)) {
                    mLeft1ButtonCallback = callback;
                    getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                    try {
                        if (((icon.startsWith("http://")) || (icon.startsWith("https://")))) {
                            requestImageFromService(icon, true);
                        } else {
                            InputStream inputStream = null;
                            // An empty gmu file path selects assets.
                            if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
                                inputStream = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                            } else {
                                inputStream = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon/%s.png", icon));
                            }
                            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                            getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                        }
                        // An IOException from a missing local icon skips storing the item, but the
                        // button and callback are already set.
                        mGmuConfig.setStringValue("navigationbar", "left_item", l);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    mLeft1ButtonCallback = callback;
                    getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
                    getHeader().getLeftBtn1().setText(title);
                    mGmuConfig.setStringValue("navigationbar", "left_item", l);
                } else {
                    getHeader().getLeftBtn1().setVisibility(View.INVISIBLE);
                    getHeader().getLeftBtn1().setText(null);
                    mLeft1ButtonCallback = null;
                    getHeader().getLeftBtn1().setBackgroundDrawable(null);
                    mGmuConfig.setStringValue("navigationbar","left_item",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Re-layout after any change to visibility, text or background.
        getHeader().getLeftBtn1().requestLayout();
    }

    /**
     * Same rules as setLeftButtonCallback for the second right button, storing "right_item2";
     * remote icons go to requestImageFromService with leftImage false.
     */
    public void setRight2ButtonCallback(com.alibaba.fastjson.JSONObject rightBar2, JSCallback callback) {
        View header = getHeader();
        if (header == null) {
            return;
        }
        if (rightBar2 == null) {
            getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
            getHeader().getRightBtn2().setText(null);
            mRight2ButtonCallback = null;
            getHeader().getRightBtn2().setBackgroundDrawable(null);
        } else {
            try {
                JSONObject r = new JSONObject(rightBar2.toJSONString());
                String icon = r.optString("icon");
                String title = r.optString("title");
                if (!TextUtils.isEmpty(icon)) {
                    mRight2ButtonCallback = callback;
                    getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                    try {
                        if (((icon.startsWith("http://")) || (icon.startsWith("https://")))) {
                            requestImageFromService(icon, false);
                        } else {
                            InputStream inputStream = null;
                            if (TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())) {
                                inputStream = getActivity().getApplicationContext().getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", icon));
                            } else {
                                inputStream = new FileInputStream(GmuManager.getInstance().getGmuFilePath() + "/" + String.format("gmu/gmu_icon/%s.png", icon));
                            }
                            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(inputStream));
                            getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                        }
                        mGmuConfig.setStringValue("navigationbar", "right_item2", r);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(title)) {
                    mRight2ButtonCallback = callback;
                    getHeader().getRightBtn2().setVisibility(View.VISIBLE);
                    getHeader().getRightBtn2().setText(title);
                    mGmuConfig.setStringValue("navigationbar", "right_item2", r);
                } else {
                    getHeader().getRightBtn2().setVisibility(View.INVISIBLE);
                    getHeader().getRightBtn2().setText(null);
                    mRight2ButtonCallback = null;
                    getHeader().getRightBtn2().setBackgroundDrawable(null);
                    mGmuConfig.setStringValue("navigationbar","right_item2",null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        getHeader().getRightBtn2().requestLayout();
    }

    //添加SearchHeader上的回调处理
    public void addLeftButton(JSONObject redData,String redData_key, String itemText, Bitmap itemImageBitmap, String actionUrl, JSCallback itemPressCallback) {
        // Nothing happens when both text and image are null.
        if( itemText == null && itemImageBitmap == null)
            return;

        // Without a header there is nowhere to place the button.
        View header = getHeader();
        if (header == null) {
            return;
        }
        // Fills the first left slot when it is GONE, otherwise the second slot, replacing whatever
        // the second held. An image takes priority over text.
        if (getHeader().getLeftBtn1().getVisibility() == View.GONE) {
            mLeft1ButtonCallback = itemPressCallback;
            getHeader().getLeftBtn1().setVisibility(View.VISIBLE);
            mCustomLeftButtonAction = actionUrl;
            // Setting the text to null clears any previous label so only the image shows.
            if (itemImageBitmap != null) {
                Drawable d = new BitmapDrawable(itemImageBitmap);
                getHeader().getLeftBtn1().setBackgroundDrawable(d);
                getHeader().getLeftBtn1().setText(null);
            } else if (itemText != null) {
                getHeader().getLeftBtn1().setText(itemText);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
            }

            // With a red-point key, badge slot 2 shows and is tagged with the key; without one the
            // badge is removed and actionUrl is stored as the view tag.
            if (!TextUtils.isEmpty(redData_key)) {
                jsnRedPointManager.showRedPointer(redData,2);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),2,redData_key);
            } else {
                jsnRedPointManager.deleteRedPointer(2);
                getHeader().getLeftBtn1().setTag(actionUrl);
            }
            getHeader().getLeftBtn1().requestLayout();
        } else {
            mLeft2ButtonCallback = itemPressCallback;
            getHeader().getLeftBtn2().setVisibility(View.VISIBLE);
            mCustomLeftButtonAction2 = actionUrl;
            if (itemImageBitmap != null) {
                Drawable d = new BitmapDrawable(itemImageBitmap);
                getHeader().getLeftBtn2().setBackgroundDrawable(d);
                getHeader().getLeftBtn2().setText(null);
            } else if (itemText != null) {
                getHeader().getLeftBtn2().setText(itemText);
                getHeader().getLeftBtn2().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(redData_key)) {
                jsnRedPointManager.showRedPointer(redData,3);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),3,redData_key);
            } else {
                jsnRedPointManager.deleteRedPointer(3);
                getHeader().getLeftBtn2().setTag(actionUrl);
            }
            getHeader().getLeftBtn2().requestLayout();
        }

    }

    /**
     * Removes the most recent left button: the second one if visible; otherwise the first, but
     * only when it carries a tag, callback or red-point key. Buttons become GONE so addLeftButton
     * reuses the first slot.
     */
    public void removeLeftButton() {
        View header = getHeader();
        if (header == null) {
            return;
        }
        // The second slot is removed before the first, mirroring the fill order of addLeftButton.
        if (getHeader().getLeftBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getLeftBtn2().setVisibility(View.GONE);
            getHeader().getLeftBtn2().setText(null);
            getHeader().getLeftBtn2().setBackgroundDrawable(null);
            mLeft2ButtonCallback = null;
            getHeader().getLeftBtn2().requestLayout();
            jsnRedPointManager.deleteRedPointer(3);
        } else {
            // The tag cast assumes a String, as set by addLeftButton.
            String leftBtnTip_1 = (String)getHeader().getLeftBtn1().getTag();
            String leftBtnTip_2 = null;
            if (mRedPointView[2] != null) {
                leftBtnTip_2 = (String) mRedPointView[2].getTag(ResUtil.getID(getActivity(), "markTag"));
            }
            // A first button with no tag, callback or red-point key was not added here and stays.
            if (leftBtnTip_1 != null || mLeft1ButtonCallback != null || leftBtnTip_2 != null) {
                getHeader().getLeftBtn1().setVisibility(View.GONE);
                getHeader().getLeftBtn1().setText(null);
                getHeader().getLeftBtn1().setBackgroundDrawable(null);
                mLeft1ButtonCallback = null;
                getHeader().getLeftBtn1().requestLayout();
                jsnRedPointManager.deleteRedPointer(2);
            }
        }
    }

    /**
     * Same slot rules as addLeftButton for the right side: first slot when GONE, else second;
     * badges 0 and 1. No check for both text and image being null.
     */
    public void addRightButton(JSONObject redData,String redData_key, String itemText, Bitmap itemImageBitmap, String actionUrl, JSCallback itemPressCallback) {
        View header = getHeader();
        if (header == null) {
            return;
        }
        // GONE, not INVISIBLE, marks the first right slot as free.
        if (getHeader().getRightBtn1().getVisibility() == View.GONE) {
            mRight1ButtonCallback = itemPressCallback;
            getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            mCustomRightButtonAction = actionUrl;
            if (itemImageBitmap != null) {
                Drawable d = new BitmapDrawable(itemImageBitmap);
                getHeader().getRightBtn1().setBackgroundDrawable(d);
                getHeader().getRightBtn1().setText(null);
            } else if (itemText != null) {
                getHeader().getRightBtn1().setText(itemText);
                getHeader().getRightBtn1().setBackgroundDrawable(null);
            }

            if (!TextUtils.isEmpty(redData_key)){
                jsnRedPointManager.showRedPointer(redData,0);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),0,redData_key);
            }else {
                jsnRedPointManager.deleteRedPointer(0);
                getHeader().getRightBtn1().setTag(actionUrl);
            }
            getHeader().getRightBtn1().requestLayout();
        } else {
            mRight2ButtonCallback = itemPressCallback;
            getHeader().getRightBtn2().setVisibility(View.VISIBLE);
            mCustomRightButtonAction2 = actionUrl;
            if (itemImageBitmap != null) {
                Drawable d = new BitmapDrawable(itemImageBitmap);
                getHeader().getRightBtn2().setBackgroundDrawable(d);
                getHeader().getRightBtn2().setText(null);
            } else if (itemText != null) {
                getHeader().getRightBtn2().setText(itemText);
                getHeader().getRightBtn2().setBackgroundDrawable(null);
            }

            if(!TextUtils.isEmpty(redData_key)){
                jsnRedPointManager.showRedPointer(redData,1);
                jsnRedPointManager.setRedPointTag(ResUtil.getID(getActivity(),"markTag"),1,redData_key);
            }else {
                jsnRedPointManager.deleteRedPointer(1);
                getHeader().getRightBtn2().setTag(actionUrl);
            }
            getHeader().getRightBtn2().requestLayout();
        }
    }

    /**
     * Removes the second right button if visible, else the first if visible.
     */
    public void removeRightButton() {
        View header = getHeader();
        if (header == null) {
            return;
        }
        // GONE frees the slot for addRightButton.
        if (getHeader().getRightBtn2().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn2().setVisibility(View.GONE);
            getHeader().getRightBtn2().setText(null);
            getHeader().getRightBtn2().setBackgroundDrawable(null);
            mRight2ButtonCallback = null;
            getHeader().getRightBtn2().requestLayout();
            jsnRedPointManager.deleteRedPointer(1);
        } else if (getHeader().getRightBtn1().getVisibility() == View.VISIBLE) {
            getHeader().getRightBtn1().setVisibility(View.GONE);
            getHeader().getRightBtn1().setText(null);
            getHeader().getRightBtn1().setBackgroundDrawable(null);
            mRight1ButtonCallback = null;
            getHeader().getRightBtn1().requestLayout();
            jsnRedPointManager.deleteRedPointer(0);
        }
    }

    /**
     * Acts on a scanned URL. A "dynamic/replace" path starts an implicit dynamic intent. A
     * "_wx_devtool" parameter sets the debug proxy, reloads the Weex engine and the page. Other
     * http(s) URLs without "_wx_debug" open a jsnative gmu.
     */
    private void handleScanUrl(String resultUrl) {
        if (resultUrl == null) return;
        String text = resultUrl;
        if (!TextUtils.isEmpty(text)) {
            Uri uri = Uri.parse(text);
            // getPath can be null for opaque URIs.
            if (uri.getPath().contains("dynamic/replace")) {
                Intent intent = new Intent("weex.intent.action.dynamic", uri);
                intent.addCategory("weex.intent.category.dynamic");
                startActivity(intent);
            } else if (uri.getQueryParameterNames().contains("_wx_devtool")) {
                WXEnvironment.sRemoteDebugProxyUrl = uri.getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXSDKEngine.reload(WXEnvironment.getApplication(), false);
                Toast.makeText(getActivity(), "devtool", Toast.LENGTH_SHORT).show();
                if (mUri != null) {
                    if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {//http协议，请求远端服务器
                        loadWXfromService(mUri.toString());
                    } else {//file协议，加载本地js
                        loadWXfromLocal(true);
                    }
                }
            } else if (!text.contains("_wx_debug") && (TextUtils.equals("http", uri.getScheme()) || TextUtils.equals("https", uri.getScheme()))) {
                // The "_wx_tpl" parameter is read from the current page's mUri, not the scanned
                // URI; when absent, the scanned URL is opened.
                String url = mUri.getQueryParameter("_wx_tpl");
                if (TextUtils.isEmpty(url)) {
                    url = uri.toString();
                }
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                GmuManager.getInstance().openGmu(getActivity(), "gmu://jsnative?startPage="+url);
            }
        }
    }

    /**
     * Loads the scanning plugin by class name through ClassManager, installs a callback, and
     * starts a scan with an empty JSON argument.
     */
    public void scan() {
        // If the plugin class is absent, what ClassManager returns decides what happens next.
        Class<?> scanClz = ClassManager.getClass("com.wellebex.scanninggmu.JSAPI.LightJSAPI");
        Object scanInstance = ClassManager.newInstance(scanClz);
        // Only the single-argument JSONObject success method acts: it passes "result" to
        // handleScanUrl. All other callback methods do nothing.
        ClassManager.invoke(scanInstance, "setPluginCallback", new Object[]{new IPluginCallback() {
            @Override
            public void sendSuccessInfoJavascript(JSONObject json) {
                // Results without a "result" key are ignored.
                if (json != null) {
                    if (json.has("result")) {
                        String result = null;
                        try {
                            result = json.getString("result");
                            handleScanUrl(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Retained and array results are not used for scanning.
            @Override
            public void sendSuccessInfoJavascript(JSONObject json, boolean retain) {

            }

            @Override
            public void sendSuccessInfoJavascript(JSONArray json) {
            }

            @Override
            public void sendSuccessInfoJavascript(JSONArray json, boolean retain) {

            }

            @Override
            public void sendFailInfoJavascript(String errCode, String errMsg) {

            }

            @Override
            public void sendFailInfoJavascript(JSONObject data, String errCode, String errMsg) {

            }

            @Override
            public void sendFailInfoJavascript(JSONObject data, String errCode, String errMsg, boolean delete) {

            }

            @Override
            public void sendFailInfoJavascript(String errCode, String errMsg, boolean delete) {

            }

            @Override
            public void sendFailInfoJavascript(String callBackId, String errCode, String errMsg, String scope) {

            }

            @Override
            public void sendFailInfoJavascript(String callBackId, String errCode, String errMsg, String scope, boolean isHs) {

            }

            // No bundle URL is reported to the plugin.
            @Override
            public String getBundleUrl() {
                return null;
            }
        }}, new Class[]{IPluginCallback.class});
        // The scan call goes through reflection with the parameter type given, so the plugin must
        // expose scan(JSONObject).
        ClassManager.invoke(scanInstance, "scan", new Object[]{new JSONObject()}, new Class[]{JSONObject.class});
    }

    /**
     * Fetches a header icon on a new thread and sets it on the UI thread: leftImage true sets the
     * first left button, false the second right button. Any exception, including a null activity
     * after detach, is printed and the image dropped.
     */
    public void requestImageFromService(final String icon, final boolean leftImage) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Bitmap bitmap = ImageTool.getImageFromUrl(icon);
                    final Drawable drawable = new BitmapDrawable(bitmap);
                    // View updates must happen on the UI thread, hence runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only these two buttons are served: the ones set by
                            // setLeftButtonCallback and setRight2ButtonCallback.
                            if (leftImage) {
                                getHeader().getLeftBtn1().setBackgroundDrawable(drawable);
                            } else {
                                getHeader().getRightBtn2().setBackgroundDrawable(drawable);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Navigator adapter installed for Weex; each of its nine methods returns false.
     */
    private static class NavigatorAdapter implements IActivityNavBarSetter {

        @Override
        public boolean push(String param) {
            return false;
        }

        @Override
        public boolean pop(String param) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String param) {
            return false;
        }
    }

    /**
     * Builds a CustomSearchView in the header with the given JSON and callback.
     */
    public void initCustomSearchHeader(JSONObject json, ISearchHeaderCallBack searchHeaderCallBack) {
        CustomSearchView searchView = new CustomSearchView();
        searchView.init(getActivity(), getHeader(), json, searchHeaderCallBack);
    }

    /**
     * A search JSON from JS installs the custom header; null restores the default title view.
     * Nothing happens without a header.
     */
    private void dealCustomTitleView(JSONObject searchJsonObject) {
        //js通知native展示自定义searchHeader
        if (searchJsonObject != null) {
            // applyGmuConfigForTitleBar passes no callback here.
            if (getHeader() != null) {
                initCustomSearchHeader(searchJsonObject, null);
            }
        }
        //恢复默认标题栏
        else {
            // Null search JSON means the default title view is restored.
            if (getHeader() != null) {
                getHeader().recoverDefaultTitleView();
            }
        }

    }

    /**
     * 事件广播注册
     */
    private void registEventBroadCast() {
        // Registered on the HybridCore context through LocalBroadcastManager, so only in-process
        // broadcasts arrive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EVENTCHANNEL_EMIT");
        intentFilter.addAction("EVENTCHANNEL_OFF");

        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                .registerReceiver(eventChannelReceiver, intentFilter);
    }

    /**
     * Unregisters and then nulls the receiver, so a repeated call does nothing.
     */
    private void unregistEventBroadCast() {
        if (eventChannelReceiver != null) {
            LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext())
                    .unregisterReceiver(eventChannelReceiver);
            // After this a new registration would pass a null receiver.
            eventChannelReceiver = null;

        }
    }

    /*
     * 分发事件通道广播
     * */
    private void dispatchEvents(String action, String eventName, String args) {
        // Dispatches event-channel broadcasts to this page only. Subscribers are filtered by scope
        // equal to this instance's bundle URL. Emit fires "onEventchannelEmit" with
        // {"emits":[{callbackId,args}],"eventName"}, and off removes matching subscribers and
        // fires "onEventchannelOff".
        com.alibaba.fastjson.JSONObject eventChannelReturnData = new com.alibaba.fastjson.JSONObject();//最终返回给js的参数
        //拿到需要参数的args
        com.alibaba.fastjson.JSONObject argsJsonObject = JSON.parseObject(args);
        // The "eventBeans" string selects the subscriber list from EventChannelManager.
        String eventBeans = argsJsonObject.getString("eventBeans");
        //取到该事件的所有订阅者信息
        ArrayList<EventBean> allFunctions = EventChannelManager.getInstance().getListData(eventBeans);

        ArrayList<EventBean> temp = new ArrayList<>();
        // Emit sends every matching callback the same args string; nothing fires when no
        // subscriber belongs to this page.
        if (action.equals("EVENTCHANNEL_EMIT")) {
            com.alibaba.fastjson.JSONArray emitBean = new com.alibaba.fastjson.JSONArray();
            String argsFromJs = null;
            if (argsJsonObject.get("args") != null) {
                argsFromJs = argsJsonObject.getString("args");
            }

            // mInstance must exist, since its bundle URL defines this page's scope.
            for (EventBean everyEventBean : allFunctions) {
                if (everyEventBean.getScope().equals(mInstance.getBundleUrl())) {
                    com.alibaba.fastjson.JSONObject callbackAndArgs = new com.alibaba.fastjson.JSONObject();
                    callbackAndArgs.put("callbackId", everyEventBean.getCallBackId());
                    callbackAndArgs.put("args", argsFromJs);
                    emitBean.add(callbackAndArgs);
                }
            }
            //只处理当前页面注册的callback
            if (emitBean.size() > 0) {
                // The result is converted to a Map because fireGlobalEventCallback takes a Map.
                eventChannelReturnData.put("emits", emitBean);
                eventChannelReturnData.put("eventName", eventName);
                Map<String, Object> eventData = com.alibaba.fastjson.JSONObject.toJavaObject(eventChannelReturnData, Map.class);
                if (mInstance != null) {
                    mInstance.fireGlobalEventCallback("onEventchannelEmit", eventData);
                }
            }
        } else if (action.equals("EVENTCHANNEL_OFF")) {

            // An empty callbackId removes all of this page's subscribers; otherwise only the
            // matching one. Example: three subscribers, two scoped here, empty id: both go, one
            // remains.
            String offid = argsJsonObject.getString("callbackId");
            for (EventBean everyEventBean : allFunctions) {
                if (everyEventBean.getScope().equals(mInstance.getBundleUrl())) {
                    // Subscribers of other pages are never removed here.
                    if (TextUtils.isEmpty(offid)) {
                        temp.add(everyEventBean);
                    } else {
                        if (offid.equals(everyEventBean.getCallBackId())) {
                            temp.add(everyEventBean);
                        }
                    }
                }
            }
            //只处理当前页面注册的callback
            if (temp.size() > 0) {
                // The reduced list is written back under eventName and the removal is reported to
                // JS.
                allFunctions.removeAll(temp);
                EventChannelManager.getInstance().updateGlobalEventMap(eventName, allFunctions);
                eventChannelReturnData.put("offId", offid);
                eventChannelReturnData.put("eventName", eventName);
                Map<String, Object> eventData = com.alibaba.fastjson.JSONObject.toJavaObject(eventChannelReturnData, Map.class);
                if (mInstance != null) {
                    mInstance.fireGlobalEventCallback("onEventchannelOff", eventData);
                }
            }

        }
    }

    /**
     * Forwards app foreground/background changes to JS. Registered in afterLoading and removed in
     * onDestroy.
     */
    private HybridCore.IAppStateCallback mAppStateCallback = new HybridCore.IAppStateCallback() {
        @Override
        public void onActivated() {
            // Fired as "AppWillEnterForeground" with no data.
            mInstance.fireGlobalEventCallback("AppWillEnterForeground", null);
        }

        @Override
        public void onDeactivated() {
            mInstance.fireGlobalEventCallback("AppDidEnterBackground", null);
        }
    };

    /**
     * Registration happens each time afterLoading runs.
     */
    private void setAPPStateListener() {
        HybridCore.getInstance().registerAppStateCallbacks(mAppStateCallback);
    }

    /**
     * Reloads the page unconditionally, unlike needref, which needs the refresh flag.
     */
    public void refreshCurrenPage() {
        if (mUri != null) {
            // The fallback URI is never reloaded.
            if ("http://h5.m.taobao.com?_wx_tpl=http://g.tbcdn.cn/weex/weex-tc/0.1.2/build/TC__Home.js".equals(mUri.toString())){
                return ;
            }
            // http(s) reloads from the server; other schemes rebuild the local instance.
            if (TextUtils.equals("http", mUri.getScheme()) || TextUtils.equals("https", mUri.getScheme())) {//http协议，请求远端服务器
                loadWXfromService(mUri.toString());
            } else {//file协议，加载本地js
                loadWXfromLocal(true);
            }
        }
    }

    /**
     * Base-class refresh requests use the same reload.
     */
    @Override
    public void refreshPage() {
        refreshCurrenPage();
    }

    /**
     * Reports tab bar events to JS before a tab change. Always returns false.
     */
    FragmentGroup.ITabBarCallback mTabBarCallback = new FragmentGroup.ITabBarCallback() {
        @Override
        public boolean beforeTabChange(int index, int newIndex) {
            // The params carry the current index, not the new one.
            HashMap params = new HashMap();
            params.put("index", index);
            if (mInstance != null){
                // A non-empty "switchTabByJSAPI" means JS switched the tab: the marker is cleared,
                // and only "onTabBarClick" can fire.
                String tabBarStatus = AppConfig.getConfig("switchTabByJSAPI");
                if(!TextUtils.isEmpty(tabBarStatus)){
                    AppConfig.setConfig("switchTabByJSAPI","");
                    if(newIndex == -20121104){
                        mInstance.fireGlobalEventCallback("onTabBarClick", params);
                    }
                }else {
                    // For user changes "onTabBarClick" fires only when newIndex equals -20121104,
                    // and "onTabBarChange" always fires.
                    if(newIndex == -20121104){
                        mInstance.fireGlobalEventCallback("onTabBarClick", params);
                    }
                    mInstance.fireGlobalEventCallback("onTabBarChange",params);
                }
            }
            // The return value does not depend on any event.
            return false;
        }

        @Override
        public void afterTabChanged(FragmentGroup fragmentGroup) {

        }

    };

    /**
     * 解析url，获得当前页面参数
     */
    private void parseParam(String url_mix) {
        // Without "?", indexOf gives -1 and start becomes 0, so the whole string is scanned.
        int start = url_mix.indexOf("?") + 1;
        int end = url_mix.length();
        if (end > start) {
            String params = url_mix.substring(start);
            // "\w+=\w+" matches only letters, digits and underscores on both sides; values with
            // "-", "%" or "." end the match early.
            Pattern pattern = Pattern.compile("\\w+=\\w+");
            Matcher matcher = pattern.matcher(params);
            if (matcher != null) {
                while (matcher.find()) {
                    String param = matcher.group(0);
                    if (!TextUtils.isEmpty(param)) {
                        String[] key_value = param.split("=");
                        // A pair "disableBack=true" or "disableSwipeGestureBack=true"
                        // (case-insensitive value) sets mDisableBack and skips to the next match.
                        if (key_value != null && key_value.length > 1 && !TextUtils.isEmpty(key_value[1])) {
                            if (key_value[1].equalsIgnoreCase("true")) {//gmu界面启动参数值为true,设置成不回退界面。
                                if (key_value[0].equals("disableBack") || key_value[0].equals("disableSwipeGestureBack")) {
                                    mDisableBack = true;
                                    continue;
                                }
                            }
                            }

                        // Any other matched pair sets mDisableBack to false, so the last matched
                        // pair decides the flag; geturl then overwrites it from the input
                        // parameters.
                        mDisableBack = false;
                    }
                }
            }
        }
    }

}
