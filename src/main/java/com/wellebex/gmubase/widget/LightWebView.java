package com.wellebex.gmubase.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.UAManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.plugin.WellebexJSBridge;

import org.json.JSONObject;

public class LightWebView extends WebView {

    /**
     * Loaded once in the constructor; composeUrl reads its "config" object only when the caller's
     * GmuConfig is null or has no config.
     */
    JSONObject mGmuConfig = null;

    public LightWebView(Context context) {
        this(context, null);
        initDetector(context);
    }

    public LightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetector(context);
        // 初始化WebView设置
        WebSettings settings = getSettings();
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // 设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // 设置允许js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // 以概览模式加载页面
        settings.setLoadWithOverviewMode(true);
        //网页支持viewport
        settings.setUseWideViewPort(true);
        //字体大小
        settings.setTextZoom(100);
        //支持缩放
        settings.setSupportZoom(true);
        //启用内置缩放
        settings.setBuiltInZoomControls(true);
        //隐藏缩放工具
        settings.setDisplayZoomControls(false);
        // 设置不提示密码保存
        settings.setSavePassword(false);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(true);
            settings.setAllowUniversalAccessFromFileURLs(true);
        }
        settings.setAllowContentAccess(true);
        // 设置可存储数据
        settings.setDatabaseEnabled(true);
        // Database and app cache share one webcache folder; the sandbox path has no trailing
        // slash, so joining "/webcache" gives a single separator.
        String path = GmuUtils.getSandBoxPathNoSlash()+"/webcache";
        settings.setDatabasePath(path);
        settings.setAppCachePath(path);
        settings.setAppCacheEnabled(true);
        // The platform's default user agent goes to UAManager.getLightUA with an empty second
        // argument, and the returned string replaces it.
        settings.setUserAgentString(UAManager.getLightUA(settings.getUserAgentString(), ""));
        // Geolocation permission data lives in the app-private "database" directory, which getDir
        // creates if it does not exist.
        settings.setGeolocationDatabasePath(context.getDir("database", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // Runs only below API 17, removing these named objects so page script can reach only the
        // interfaces added here.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibilityTraversal");
            removeJavascriptInterface("accessibility");
        }
        // From API 21 on, mixed content is always allowed and this view accepts third-party
        // cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        // Page script reaches this object as window.hsbridge; the script injected by
        // LightWebViewClient calls hsbridge.exec and hsbridge.execSync on it.
        WellebexJSBridge jsBridge = new WellebexJSBridge(context, this);
        addJavascriptInterface(jsBridge, "hsbridge");

        mGmuConfig = GmuManager.getInstance().loadGmuConfig("web");
    }

    public String composeUrl(String baseUrl, GmuConfig gmuConfig) {
        if (TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }

        if (baseUrl.startsWith("gmu://")) {
            JSONObject object = GmuManager.getInstance().parseGmuUrl(baseUrl);
            if (object != null) {
                if (object.has("args")) {
                    JSONObject args = object.optJSONObject("args");
                    if (args.has("startPage")) {
                        String startPage = args.optString("startPage");
                        if (!TextUtils.isEmpty(startPage)) {
                            baseUrl = startPage;
                        }
                    }
                } else if (object.has("template") && object.has("pageid")) {
                    GmuConfig gmuConfig2 = GmuManager.getInstance().parseGmuConfig(object.optString("template"), object.optString("pageid"), null);
                    if (gmuConfig2 != null && gmuConfig2.getInputParams() != null && gmuConfig2.getInputParams().has("startPage")) {
                        baseUrl = gmuConfig2.getInputParams().optString("startPage");
                    }
                }
            }
        }

        // Anything without a known absolute scheme is a relative path: it is placed under the GMU
        // file directory, or under assets if that directory is missing, or under the sandbox data
        // directory if no GMU path is set.
        if (!baseUrl.startsWith("http://") && !baseUrl.startsWith("https://") && !baseUrl.startsWith("ftp://") && !baseUrl.startsWith("sftp://") && !baseUrl.startsWith("file://") && !baseUrl.startsWith("local:")) {
            // Addresses naming this host are returned without any file prefix.
            if (baseUrl.contains("vhost.light.com")) {
                return baseUrl;
            }
            // 相对路径：拼接到GMU文件目录，目录不存在时回退到assets
            String gmu_file_path = GmuManager.getInstance().getGmuFilePath();
            if (!TextUtils.isEmpty(gmu_file_path)) {
                if (GmuManager.getInstance().getPreviewStatus()) {
                    gmu_file_path = gmu_file_path + "www/";
                } else {
                    gmu_file_path = gmu_file_path + "data/";
                }
                if(!GmuUtils.fileIsExists(gmu_file_path)) {
                    baseUrl = "file:///android_asset/"+GmuUtils.constructAssetName("www")+"/"+baseUrl ;
                } else {
                    baseUrl = "file://" + gmu_file_path + baseUrl;
                }
            } else {
                baseUrl = "file://" + GmuUtils.getSandBoxPathNoSlash()+"/data/"+baseUrl;
            }
        } else {
            //从sandbox里面查找文件
            boolean asyncLoadEnabled = true;
            // For absolute URLs a passed config wins, then the stored web config; a missing key,
            // or no config at all, leaves asyncLoadEnabled true.
            if ((gmuConfig != null) && (gmuConfig.getConfig() != null)) {
                asyncLoadEnabled = gmuConfig.getConfig().optBoolean("asyncLoadEnabled", true);
            } else if (mGmuConfig != null) {
                JSONObject config = mGmuConfig.optJSONObject("config");
                if (config != null)
                    asyncLoadEnabled = config.optBoolean("asyncLoadEnabled", true);
            }
            if (asyncLoadEnabled) {
                String sandBoxUrl = GMUServiceHelper.getInstance().generateH5SourceUpdateUrl(baseUrl);
                if (!TextUtils.isEmpty(sandBoxUrl)) {
                    baseUrl = "file://" + sandBoxUrl;
                }
            }
        }
        return baseUrl;
    }


    /**
     * True once the platform reported vertical clamping while the last scroll was downward or
     * still; an upward finger scroll clears it.
     */
    private boolean clampedY;
    private float lastScrollDistanceY = 0;
    private GestureDetector detector;


    /**
     * Only onScroll has an effect; every handler returns false, so the detector never consumes
     * events and WebView's own touch handling is unchanged.
     */
    private void initDetector(Context context) {
        detector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                          float distanceX, float distanceY) {
                // distanceY is the previous y minus the current one, so a positive value means the
                // finger moved up, away from the top edge, and clamping is cleared.
                LightWebView.this.lastScrollDistanceY = distanceY;
                if (distanceY > 0) {
                    clampedY = false;
                }
                return false;
            }

            public boolean onDown(MotionEvent e) {
                return false;
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                         float velocityX, float velocityY) {
                return false;
            }

            public void onLongPress(MotionEvent e) {
            }

            public void onShowPress(MotionEvent e) {
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY,
                                  boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Clamping is recorded only after a non-upward scroll: after distanceY = -12 at the top,
        // the platform's true is stored, while after +12 it is ignored.
        if (lastScrollDistanceY <= 0) {
            this.clampedY = clampedY;
        }
    }

    /**
     * 为了解决滑动冲突
     */
    @Override
    public boolean canScrollVertically(int direction) {
        if (super.canScrollVertically(direction)) {
            return true;
        }

        // When WebView itself cannot scroll it still reports that it can, unless clampedY is set,
        // so a parent polling this sees false only once the content is pinned by a downward pull.
        return !clampedY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first to update lastScrollDistanceY; its return value is
        // ignored.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
