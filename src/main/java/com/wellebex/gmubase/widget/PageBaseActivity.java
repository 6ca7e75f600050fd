/*
 * Serves as the abstract base activity for config-driven hybrid pages. init runs from onCreate,
 * and from onNewIntent unless the intent is flagged as coming from a notification. It builds a
 * BaseLayout with a header and a GMUBaseLayout content area, reads the gmu config, input params
 * and gmu url from the extras, and registers the page with the page manager. It then styles the
 * header and status bar from the main config, this page's config and the input params, in rising
 * priority, picks transitions, and only then calls onSetContentView and onInitPage. Lifecycle
 * callbacks report to data collection and undo registration in finish and onDestroy.
 */
package com.wellebex.gmubase.widget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.frameworkgmu.AssistiveTouch;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.logsave.LogManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>功能说明</b><br>
 * <p>
 * Page基类，页面最外层Layout，容器，Header，Footer，Loading的集合
 */
public abstract class PageBaseActivity extends AppCompatActivity implements IHybridPage {
    /**
     * Gmu容器基布局
     */
    private BaseLayout baseLayout;
    /**
     * 页面入参，GMU Config
     */
    protected GmuConfig mGmuConfig;        //gmu页面配置信息
    /**
     * Page入参，页面初始化数据
     */
    protected JSONObject mInputParam;      // 页面输入参数
    /**
     * page容器的布局，包括title Header，工具栏Footer
     */
    protected GMUBaseLayout mLayout;       // 除状态栏外整个布局
    /**
     * pageID，由配置文件传入
     */
    protected String mPageId = null;       // 页面id
    /**
     * PageActivity原始的GMUURl
     */
    private String mGmuUrl = "";
    /**
     * 是否被缓存
     */
    protected boolean mIsCached = true;           // 是否缓存
    /**
     * activity 生命钩子的接口对象，用于在Activity生命周期中进行额外实现
     */
    protected IActivityEvent mIActivityEvent = null;
    /**
     * Search-box configuration for the header. applyGmuConfigForTitleBar fills it from the
     * navigation bar title entry only while it is still null, so a value stored through
     * save2GmuConfig("search", ...) survives later styling passes. Storing null lets the next pass
     * read it from the config again.
     */
    protected JSONObject searchJsonObject = null;
    /**
     * search配置是否由外部手动设置
     */
    private boolean mIsCustomForceCfg = false;
    /**
     * 最后一次按下的点击位置纵坐标
     */
    private int mLastTouchDownY = 0;
    /**
     * 最后一次按下的点击位置横坐标
     */
    private int mLastTouchDownX = 0;

    /**
     * Created once by registerInputDisplayAdapter and attached as a global layout listener. finish
     * and onDestroy detach it and set the field back to null, so a non-null value means the
     * listener may still be registered.
     */
    private GlobalLayoutForSoftInputDisplayedAdapter mSoftInputAdapter = null;

    /**
     * Final, so subclasses cannot override it. Returns null when the intent carried no
     * bundle_key_gmu_config extra or there was no intent at all.
     */
    public final GmuConfig getGMUConfig() {
        return mGmuConfig;
    }

    /**
     * Null unless the gmu config holds an inputParams entry. save2GmuConfig("title", ...) replaces
     * it with an object freshly read from the config.
     */
    public final JSONObject getGMUInputParam() {
        return mInputParam;
    }

    public GMUBaseLayout getmLayout() {
        return mLayout;
    }

    public void setmLayout(GMUBaseLayout mLayout) {
        this.mLayout = mLayout;
    }

    /**
     * Portrait is forced for every activity except two whose exact runtime class names are
     * compared as strings; those two keep whatever orientation they request. A subclass of either
     * has a different name and is therefore locked to portrait too.
     */
    public void setScreenOritention() {
        // 除特定页面外锁定竖屏
        if (!getActivity().getClass().getName().equals("com.wellebex.dialoggmu.dialog.CommonDialogActivity") && !getActivity().getClass().getName().equals("com.wellebex.miniapp.LMAActivity")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected abstract void onInitPage();

    protected abstract void onSetContentView(Context context, ViewGroup content);

    private int appState = -1;

    private boolean isFirstOnResume = true;

    /**
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate. Devices that BaseTool.isPad reports
        // as tablets are held in landscape, and everything else goes through setScreenOritention.
        if (!BaseTool.isPad(this)) {
           setScreenOritention();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        // init builds the whole page. Because onNewIntent can call it again on the same instance,
        // every step in it has to tolerate running a second time.
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reinitialising is the default; only an extras bundle with isFromNotifacation set to true
        // turns it off. Example: extras {isFromNotifacation: true} leave the current intent and
        // layout untouched, while a missing key or false replaces the intent and rebuilds the
        // page.
        boolean isInit = true;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("isFromNotifacation")) {
                    isInit = !bundle.getBoolean("isFromNotifacation");
                }
            }
        }
        // 来自通知的Intent不重新初始化页面
        if (isInit) {
            // setIntent must come before init, because init reads every setting from
            // getIntent().getExtras().
            setIntent(intent);
            init();
        }
    }

    private void init() {
        // baseLayout has to be assigned before setTitleButtonClickListener, because getHeader
        // reads the header from it. Each init creates a fresh BaseLayout and content view, so
        // listeners are attached to the new header before it is shown.
        baseLayout = new BaseLayout(this, null);
        setTitleButtonClickListener();
        setContentView(baseLayout);
        // 初始化此Activity的基布局，将Layout添加到基布局上
        mLayout = new GMUBaseLayout(this);
        // The GMUBaseLayout keeps a reference to this activity and is placed in the BaseLayout's
        // content area. Subclass views later go into mLayout.getContent() through
        // onSetContentView.
        mLayout.setActivity(this);
        getBaseLayout().getContent().addView(mLayout);
        // 设置系统状态栏
        View view = findViewById(android.R.id.content);
        SystemBarSetting.setSystemBar(this, view, 0);
        // 此处去除左上角的返回字符串，用于修改资源返回键的背景
        getHeader().getBackBtn().setText("");
        // The resource drawable is applied only when ResUtil finds a non-zero id. The gmu asset
        // icon checked further down, or navBarStyle.backButton, can still replace it.
        int resId = ResUtil.getDrawableId(getActivity(), "hlgb_top_back");
        if (resId != 0) {
            getHeader().getBackBtn().setBackgroundResource(resId);
        }
        // Fetched here, but used only after the extras are parsed: for the screenshot setting and
        // the animation configuration.
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();

        Intent intent = getIntent();
        // Without an intent, init stops here. No gmu config is read, no page id is set, the page
        // is not pushed to the page manager, and neither onSetContentView nor onInitPage is
        // called.
        if (intent == null) {
            return;
        }
        // 初始化mGmuConfig数据
        Bundle b = intent.getExtras();
        if (b != null) {
            if (b.containsKey("bundle_key_gmu_config")) {
                // inputParams come from inside the gmu config, not directly from the extras. If
                // there is no config, mInputParam keeps its previous value, which is null on the
                // first init.
                mGmuConfig = b.getParcelable("bundle_key_gmu_config");
                if (mGmuConfig != null) {
                    // 获取page类型的入参
                    mInputParam = mGmuConfig.getByKey("inputParams");
                }
            }
            if (b.containsKey("bundle_key_origin_gmu_url")) {
                mGmuUrl = b.getString("bundle_key_origin_gmu_url");
            }
        }

        // 指定pageid
        if (mInputParam != null) {
            // A pageid containing "lightweb" is ignored, and so is a missing one; both end up with
            // the generated id below. Example: pageid "lightweb_home" becomes the class name plus
            // ResUtil.generateId(). On a repeat init, a page id set earlier is kept when the new
            // input gives no usable pageid.
            if (!mInputParam.optString("pageid").contains("lightweb")) {
                setPageId(mInputParam.optString("pageid"));
            }
        }
        // 如果没指定pageid，默认使用Activity的class Name作为pageid
        if (mPageId == null || mPageId.isEmpty()) {
            setPageId(getClass().getName() + ResUtil.generateId());
        }

        // 获取页面配置信息，是否缓存
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("bundle_key_need_cache")) {
                mIsCached = bundle.getBoolean("bundle_key_need_cache");
            } else {
                mIsCached = true;
            }
        } else {
            mIsCached = true;
        }
        // 将本页面加入页面管理器
        HybridCore.getInstance().getPageManager().pushPage(this, mPageId, mIsCached);

        // 设置返回按钮图标
        Drawable backDrawableforAssets = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory("top_back"));
        if (backDrawableforAssets != null) {
            getHeader().getBackBtn().setBackgroundDrawable(backDrawableforAssets);
            getHeader().getBackBtn().setText(null);
            getHeader().backButtonDrawableFileName = "top_back";
        }
        // Must run after mGmuConfig and mInputParam are set, since it layers the main config, this
        // page's config and the input params.
        applyGmuConfigForTitleBar();

        JSONObject gmuDCouplingConfig = null;
        if (mainGmuConfig != null) {
            gmuDCouplingConfig = mainGmuConfig.getConfig();
        }

        // Screenshots are blocked when either the main gmu config sets disableScreenShots or the
        // appsecurity config holds a boolean openScreenSecure that is true. A non-boolean
        // openScreenSecure, such as the string "true", fails the instanceof check and counts as
        // off.
        boolean isOpenScreenSecure = false;
        JSONObject securityConfig = GmuManager.getInstance().loadGmuConfig("appsecurity");
        JSONObject subSecurityConfig = null;
        if (securityConfig != null) {
            subSecurityConfig = securityConfig.optJSONObject("config");
        }
        if (subSecurityConfig != null && subSecurityConfig.has("openScreenSecure") && subSecurityConfig.opt("openScreenSecure") instanceof Boolean) {
            isOpenScreenSecure = subSecurityConfig.optBoolean("openScreenSecure", false);
        }
        // disableScreenShots 配置disableScreenShots为true 不能通过设备截屏截取屏幕图片，录屏时，视频中的窗口画面为黑屏
        if ((gmuDCouplingConfig != null && gmuDCouplingConfig.optBoolean("disableScreenShots")) || (isOpenScreenSecure)) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            // Clearing the flag matters on a repeat init: a page reopened with settings that no
            // longer ask for FLAG_SECURE becomes capturable again.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

        }

        // 动画更新
        setAnimStyle(gmuDCouplingConfig, mInputParam);
        // setAnimStyle has to run before pageIn, because pageIn reads the four animation fields
        // that setAnimStyle fills. When both configs are null, those fields keep their previous
        // values, which are 0 (the default slide) on the first init.
        pageIn();

        // The subclass hooks run in this order: content views go into mLayout's content area
        // first, then onInitPage runs. The soft-input listener is registered only after both.
        onSetContentView(this, mLayout.getContent());
        onInitPage();
        registerInputDisplayAdapter();

        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Reporting the page open is delayed by one second and skipped for both fragment wrapper
        // activities. Any exception inside the runnable is only printed.
        mLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!(getActivity() instanceof FragmentWrapperActivity) && !(getActivity() instanceof FullScreenFragmentWrapperActivity)) {
                        if (InformationCollection.getInstance() != null) {
                            InformationCollection.getInstance().openPage(mPageId, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
        //初始化悬浮球
        JSONObject assiveConfigObject = GmuManager.getInstance().loadGmuConfig("assistivetouch");
        // The floating button is created only when the assistivetouch config has a config object
        // whose onlyShowInMainPage is false or absent, and only in the main process. The
        // AssistiveTouch instance is not kept in a field.
        if (assiveConfigObject != null && assiveConfigObject.optJSONObject("config") != null && !assiveConfigObject.optJSONObject("config").optBoolean("onlyShowInMainPage")) {

            if (HybridCore.getInstance().isMainProcess()) {

                AssistiveTouch mAssistiveTouch = new AssistiveTouch(this, getBaseLayout());
                mAssistiveTouch.init(assiveConfigObject.optJSONObject("config"));
            }
        }
    }

    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback iTabBarCallback) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onStateNotSaved() {
        super.onStateNotSaved();
    }

    /**
     * 系统内存不足的回调
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // Maps the trim level to its constant name for the debug log only. A level not listed here
        // is logged with no state name, and no memory is released by this method.
        super.onTrimMemory(level);
        String state = "";
        switch(level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                state="TRIM_MEMORY_RUNNING_MODERATE";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                state="TRIM_MEMORY_RUNNING_LOW";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                state="TRIM_MEMORY_RUNNING_CRITICAL";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                state="TRIM_MEMORY_UI_HIDDEN";
                break;
            case TRIM_MEMORY_BACKGROUND:
                state="TRIM_MEMORY_BACKGROUND";
                break;
            case TRIM_MEMORY_MODERATE:
                state="TRIM_MEMORY_MODERATE";
                break;
            case TRIM_MEMORY_COMPLETE:
                state="TRIM_MEMORY_COMPLETE";
                break;
        }
        LogUtils.d("Core", "==========Light Framework::Memory status="+ state +"==========");
    }

    /**
     * page页头View的点击事件，分为leftButton、rightButton和BackButton
     */
    protected void setTitleButtonClickListener() {
        // If the core or its page manager is missing, none of the header buttons gets a click
        // listener.
        if (HybridCore.getInstance() == null) {
            return;
        }
        final PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng == null) {
            return;
        }


        // header点击关闭按钮
        getHeader().getBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Each header button disables itself on click and re-enables through a runnable
                // posted 300 ms later, so rapid repeat taps within that window are dropped.
                view.setEnabled(false);
                // The click is routed to whichever page the page manager reports as current, which
                // can be a fragment page rather than this activity. If the current page is not an
                // IHybridPage, the click only triggers the 300 ms lockout.
                Object obj = pageMng.getCurrentPage();
                if (null != obj && obj instanceof IHybridPage) {
                    ((IHybridPage) obj).onBackButtonClicked(view);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
            }
        });

        // header第一个左按钮
        getHeader().getLeftBtn1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same lockout and routing as the back button, but calls onLeft1ButtonClicked on
                // the current page.
                view.setEnabled(false);
                Object obj = pageMng.getCurrentPage();
                if (null != obj && obj instanceof IHybridPage) {
                    ((IHybridPage) obj).onLeft1ButtonClicked(view);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
            }
        });

        // header第二个左按钮
        getHeader().getLeftBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same lockout and routing, calling onLeft2ButtonClicked on the current page.
                view.setEnabled(false);
                Object obj = pageMng.getCurrentPage();
                if (null != obj && obj instanceof IHybridPage) {
                    ((IHybridPage) obj).onLeft2ButtonClicked(view);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
            }
        });

        // header右按钮
        getHeader().getRightBtn1().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Same lockout and routing, calling onRight1ButtonClicked; the base implementation
                // forwards it to onRight2ButtonClicked.
                view.setEnabled(false);
                Object obj = pageMng.getCurrentPage();
                if (null != obj && obj instanceof IHybridPage) {
                    ((IHybridPage) obj).onRight1ButtonClicked(view);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
            }
        });

        // header第二个右按钮
        getHeader().getRightBtn2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Same lockout and routing, calling onRight2ButtonClicked on the current page.
                view.setEnabled(false);
                Object obj = pageMng.getCurrentPage();
                if (null != obj && obj instanceof IHybridPage) {
                    ((IHybridPage) obj).onRight2ButtonClicked(view);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 300);
            }
        });
    }

    // 页面进入动画
    private int animIn = 0;
    // 页面退出动画
    private int animOut = 0;
    // 上个页面退出动画
    private int prepage_animOut = 0;
    // 下个页面进入动画
    private int nextpage_animIn = 0;

    /**
     * Chooses the enter animation from animIn and the exit animation of the page underneath from
     * prepage_animOut. Example: animIn 0 with prepage_animOut Integer.MIN_VALUE gives
     * hlgb_slide_in_right for this page and 0, meaning no animation, for the previous one.
     */
    public void pageIn() {
        // 0 表示默认动画，Integer.MIN_VALUE 表示无动画（配置为 "null"），其他值为自定义动画资源
        if (0 == animIn) {
            if (0 == prepage_animOut) {
                // 上个页面退出动画为默认
                overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"),
                        ResUtil.getAnimId(this, "hlgb_slide_out_left"));
            } else if (Integer.MIN_VALUE == prepage_animOut) {
                // 上个页面退出 "null"
                overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), 0);
            } else {
                // 上个页面退出为自定义动画
                overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_right"), prepage_animOut);
            }
        } else if (Integer.MIN_VALUE != animIn) {
            // 自定义进入动画
            if (0 == prepage_animOut) {
                // With a custom enter animation and a default prepage_animOut, this page's own
                // animOut is passed as the exit animation of the previous page.
                overridePendingTransition(animIn, animOut);
            } else if (Integer.MIN_VALUE == prepage_animOut) {
                overridePendingTransition(animIn, 0);
            } else {
                overridePendingTransition(animIn, prepage_animOut);
            }
        } else if (Integer.MIN_VALUE == animIn) {
            // "null" 走这里
            if (0 == prepage_animOut) {
                // No enter animation. When prepage_animOut is default, the exit slot again falls
                // back to this page's animOut.
                overridePendingTransition(0, animOut);
            } else if (Integer.MIN_VALUE == prepage_animOut) {
                overridePendingTransition(0, 0);
            } else {
                overridePendingTransition(0, prepage_animOut);
            }
        }
    }

    /**
     * Mirrors pageIn for closing: animOut is this page's exit and nextpage_animIn is the enter
     * animation of the page being revealed. Called from finish right after super.finish(). When
     * animOut is Integer.MIN_VALUE, no branch matches and no override is made.
     */
    public void pageOut() {
        if (0 == animOut) {
            // 默认退出动画
            if (0 == nextpage_animIn) {
                overridePendingTransition(ResUtil.getAnimId(this, "hlgb_slide_in_left"),
                        ResUtil.getAnimId(this, "hlgb_slide_out_right"));
            } else if (Integer.MIN_VALUE == nextpage_animIn) {
                // null
                overridePendingTransition(0, ResUtil.getAnimId(this, "hlgb_slide_out_right"));
            } else {
                // 自定义
                overridePendingTransition(nextpage_animIn, ResUtil.getAnimId(this, "hlgb_slide_out_right"));
            }
        } else if (Integer.MIN_VALUE != animOut) {
            // 自定义退出动画
            if (0 == nextpage_animIn) {
                // With a custom exit and a default nextpage_animIn, this page's animIn is passed
                // as the enter animation of the revealed page.
                overridePendingTransition(animIn, animOut);
            } else if (Integer.MIN_VALUE == nextpage_animIn) {
                overridePendingTransition(0, animOut);
            } else {
                overridePendingTransition(nextpage_animIn, animOut);
            }
        }

    }

    @Override
    protected void onResume() {
        // mStateEnable is set true here as well as in onStart, and cleared in onStop and
        // onDestroy; isStateEnable exposes it.
        mStateEnable = true;
        super.onResume();

        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().onResume(this, mPageId);
            }
        }
        // A visit record is built only for non-wrapper activities that have both input params and
        // a page id. Its url comes from startPage, and the gmu name is derived from the original
        // gmu url in the extras.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity) && mInputParam != null && !TextUtils.isEmpty(mPageId)) {
            PageInfoItem pageInfoItem = new PageInfoItem();
            //pageid
            pageInfoItem.setPageid(mPageId);
            //page url
            pageInfoItem.setUrl(mInputParam.optString("startPage"));

            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    //gmuurl
                    String gmuurl = bundle.getString("bundle_key_origin_gmu_url");
                    pageInfoItem.setGmuurl(gmuurl);
                    //gmuname
                    if (!TextUtils.isEmpty(gmuurl)) {
                        String gmuName = GmuManager.getInstance().getGmuName(gmuurl);
                        pageInfoItem.setGmuname(gmuName);
                    }
                }
            }
            // Records whose gmu name is "main" are not kept. A record with no gmu url has a null
            // name, fails this equality, and is kept.
            if (!"main".equals(pageInfoItem.getGmuname())) {
                HybridCore.getInstance().getPageManager().recordInfo(pageInfoItem);
            }
        }

        // Back button visibility is recomputed from canGoBack on every resume, since pages pushed
        // or popped while this one was hidden can change the answer.
        restoreBackButton();

        try {
            // onStop writes appState 0 when the app went to the background. The first resume
            // afterwards flips it to 1 and starts one full package update, unless the current page
            // is the privacy fragment (checked by class name). Any exception here is swallowed.
            if (AppConfig.appState == 0) {
                AppConfig.appState = 1;
                // 隐私页面时不做全量包更新
                final PageManager pageManager = HybridCore.getInstance().getPageManager();
                if (pageManager.getCurrentPage() != null && pageManager.getCurrentPage().getClass() != null &&
                        pageManager.getCurrentPage().getClass().getName().equals("com.wellebex.privacygmu.PrivacyWebGmuFragment")) {
                    return;
                }
                if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                    GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(getActivity());
                }

            }
        } catch (Exception ignored) {
        }


    }


    /**
     * Hides the back button when the page manager reports nothing to go back to, and shows it
     * otherwise. It does nothing when there is no page manager.
     */
    public void restoreBackButton() {
        PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng != null) {
            boolean shouldDisplayBackButton = pageMng.canGoBack();
            getHeader().getBackBtn().setVisibility(shouldDisplayBackButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Reporting happens before super.onPause, whereas onResume reports after super.onResume.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().onPause(this, mPageId);
            }
        }
        super.onPause();
    }

    /**
     * 关闭acivity
     * <br/>需处理：
     * <br/>从page管理器中注销
     */
    @Override
    public void finish() {
        // Removes this activity from the page manager, then walks the page list from the top down.
        // Every fragment page, platform or support, hosted by this activity is popped as well.
        super.finish();
        HybridCore.getInstance().getPageManager().popPage(this);
        //移除page管理器中属于本Activity的Fragment页面
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager == null) {
            return;
        }
        // Iterating backwards keeps the indexes valid: popping entry i can only shift entries
        // above it, and those were already visited.
        for (int i = pageManager.getPageCount() - 1; i >= 0; i--) {
            Object obj = pageManager.getPageAt(i);
            if ((obj instanceof Fragment) && (obj instanceof IHybridPage) && (((Fragment) obj).getActivity() == this)) {
                HybridCore.getInstance().getPageManager().popPage((IHybridPage) obj);
            } else if ((obj instanceof android.support.v4.app.Fragment) && (obj instanceof IHybridPage) && (((android.support.v4.app.Fragment) obj).getActivity() == this)) {
                HybridCore.getInstance().getPageManager().popPage((IHybridPage) obj);
            }
        }
        // The exit transition is chosen after super.finish, which is when
        // overridePendingTransition applies to the closing animation.
        pageOut();
        // The listener is removed with removeGlobalOnLayoutListener below API 16 and
        // removeOnGlobalLayoutListener from 16 on. Then the keyboard is hidden and the field is
        // cleared, so onDestroy does not repeat the removal.
        if (mLayout != null && mSoftInputAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
            } else {
                getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
            }
            // 消除软输入控件代码
            if(mSoftInputAdapter != null) {
                getSoftInputAdapter().hideSoftInputWindow();
                mSoftInputAdapter = null;
            }
        }
    }

    /**
     * 获取Layout的基布局
     * 以后需要添加的布局请添加getContent上
     *
     * @return BaseLayout
     */

    public BaseLayout getBaseLayout() {
        return baseLayout;
    }

    /**
     * Does nothing until init has created baseLayout; setImmersiveMode below behaves the same way.
     */
    public void setSystemBarTint(boolean enable) {
        if (baseLayout != null) {
            baseLayout.setSystemBarTint(enable);
        }
    }

    public void setImmersiveMode(boolean immersiveMode) {
        if (baseLayout != null) {
            baseLayout.setImmersiveMode(immersiveMode);
        }
    }
    /**
     * 是否隐藏状态栏
     * @param hidden true:隐藏,false:显示
     */
    public void setStatusBarHidden(boolean hidden) {
        // Hiding sets FLAG_FULLSCREEN and immersive mode, and on API 28+ lets content extend into
        // the display cutout on short edges. Showing reverses all three, with the cutout mode
        // returning to default.
        if (hidden) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //全屏显示时进行此配置，确保在刘海屏上也可以全屏显示
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(true);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //退出全屏显示时恢复默认刘海屏模式
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                getWindow().setAttributes(lp);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setImmersiveMode(false);
        }
    }
    /**
     * 修改状态栏背景色
     * @param color  状态栏颜色
     */
    public void setStausBarColor(int color)
    {
        if (baseLayout != null) {
            baseLayout.setStausBarColor(color);
        }
    }
    /**
     * 修改状态栏字体颜色
     * 黑：-16777216  白 -1
     * @param color 状态栏字体颜色
     */
    public void setStausBarTextColor(int color) {
        if (baseLayout != null) {
            baseLayout.setStausBarTextColor(color, this);
        }
    }

    /**
     * 获取navbar
     *
     * @return
     */
    public NavBarLayout getHeader() {
        // Only usable after init, because baseLayout is null before it. Header button setup and
        // every styling call depend on this.
        return baseLayout.getHeader();
    }

    /**
     * 设置Header中的标题
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // Updates both the activity's own title and the header's title text.
        super.setTitle(title);
        getHeader().setTitle(title);
    }

    /**
     * 页面是否是缓存的
     *
     * @return
     */

    public boolean isCached() {
        return mIsCached;
    }

    /**
     * 设置是否缓存本页面
     *
     * @param isCached
     */
    public void setCached(boolean isCached) {
        // Changing the flag also updates the page manager: true pushes the page again with the
        // current mPageId, and false pops it.
        this.mIsCached = isCached;
        if (mIsCached == true) {
            HybridCore.getInstance().getPageManager().pushPage(this, mPageId, isCached);
        } else {
            HybridCore.getInstance().getPageManager().popPage(this);
        }

    }

    /**
     * 是否时公开展示页面
     * @param isPage
     */
    public void setIsPage(boolean isPage){

    }

    @Override
    public boolean isPage() {
        // Always false; setIsPage ignores its argument, so only a subclass override changes this
        // result.
        return false;
    }


    /**
     * 获取页面PageID
     *
     * @return
     */
    public String getPageId() {
        return mPageId;
    }

    /**
     * 设置pageid，用于页面缓存
     *
     * @param pageId
     */
    public void setPageId(String pageId) {
        mPageId = pageId;
    }

    public void setPreLoad(boolean preLoad) {

    }
    public boolean isPreLoad() {
        // Always true; setPreLoad stores nothing.
        return true;
    }
    /***
     * 是否支持页面跳转动画
     * @return
     */
    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    /**
     * 页面关闭
     */
    @Override
    public void close() {
        // Delegates to finish, so close also pops this page and its fragment pages and plays the
        // exit animation.
        finish();
    }

    public void refreshPage()
    {

    }

    /**
     * 页面即将关闭，可以做销毁前的数据存储等操作
     */
    @Override
    public void prepareToClose(){

    }

    @Override
    public FragmentActivity getActivity() {
        // Returns this activity itself, so IHybridPage callers get a FragmentActivity whatever the
        // subclass is.
        return this;
    }

    @Override
    public Object onMessage(String message, Object data) {
        return null;
    }

    @Override
    public Map<String, String> outputParams() {
        return null;
    }

    /**
     * 安卓回退键处理
     */
    @Override
    public void onBackPressed() {
        //提供给外部调用的 onBackPressed 监听器
        if (mBackButtonClick != null) {
            mBackButtonClick.onClick();
        } else {
            onBackButtonClicked(getHeader().getBackBtn());
        }
    }

    /**
     * 点击回退按钮，关闭页面进入上一个页面
     * 调用onactivitycreate中setTitleButtonClickListener()里backbtn的setOnClickListener
     */
    @Override
    public void onBackButtonClicked(View view) {
        // Back handling is left to the page manager's backButtonClick instead of finishing this
        // activity directly. Nothing happens when there is no page manager.
        PageManager pageMng = HybridCore.getInstance().getPageManager();
        if (pageMng != null) {
            pageMng.backButtonClick();
        }
    }

    private  boolean mStateEnable = false;
    @Override
    protected void onStart() {
        mStateEnable = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        mStateEnable = false;
        super.onStop();
        // Records whether the whole app moved to the background: 1 if it did not, 0 if it did, in
        // which case logs are also flushed to disk. onResume turns the 0 into a full package
        // update. Exceptions are swallowed.
        try {
            if (!HybridCore.getInstance().isIsAppBackground()) {
                AppConfig.appState = 1;
            } else {//应用进入后台时保存日志
                AppConfig.appState = 0;
                LogManager.getInstance().save2Disk();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * PageBaseActivity销毁时，在page管理器中注销并移除软键盘监听
     *
     */
    @Override
    protected void onDestroy() {
        mStateEnable = false;
        super.onDestroy();
        // Popping here as well covers activities the system destroys without finish() being
        // called.
        HybridCore.getInstance().getPageManager().popPage(this);
        // The soft-input listener is detached only if finish has not already cleared it. Unlike
        // finish, this path does not hide the keyboard.
        if (mLayout != null && mSoftInputAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getBaseLayout().getViewTreeObserver().removeOnGlobalLayoutListener(mSoftInputAdapter);
            } else {
                getBaseLayout().getViewTreeObserver().removeGlobalOnLayoutListener(mSoftInputAdapter);
            }
            mSoftInputAdapter = null;
        }
        // Close reporting follows the same rule as open, resume and pause reporting: it is skipped
        // for both fragment wrapper activities.
        if (!(this instanceof FragmentWrapperActivity) && !(this instanceof FullScreenFragmentWrapperActivity)) {
            if (InformationCollection.getInstance() != null) {
                InformationCollection.getInstance().closePage(mPageId, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the hook set through setIActivityEvent after the superclass has dispatched
        // them.
        if (null != mIActivityEvent) {
            mIActivityEvent.onActivityResult(requestCode, resultCode, data);
        }
        // Balances the increment in startActivityForResult. Plain startActivity uses requestCode
        // -1, so those launches are never counted in either place.
        if (requestCode != -1) {
            mStartedActivityCount--;
        }
    }

    public void setIActivityEvent(IActivityEvent mIActivityEvent) {
        this.mIActivityEvent = mIActivityEvent;
    }

    /**
     * 根据gmu全局配置、当前gmu配置和页面入参设置导航栏与状态栏
     */
    public void applyGmuConfigForTitleBar() {
        // 定义页面风格变量
        int background = 0xffff0000;
        // Defaults used when nothing is configured: an opaque red background (set just above),
        // white title and buttons, DST button mode, which leaves the button image as drawn, and
        // full alpha.
        int titleColor = 0xffffffff;
        int buttonColor = 0xffffffff;
        PorterDuff.Mode buttonColorMode = PorterDuff.Mode.DST;
        int alpha = 255;
        // Three layers are applied in order, each overriding the one before: the main gmu config,
        // then this page's gmu config, then the navBarStyle string in the input params. An
        // Integer.MIN_VALUE from getStyleColor is treated as not configured.
        GmuConfig mainGmuConfig = GmuManager.getInstance().getMainGmuConfig();
        if (mainGmuConfig != null) {
            // 导航栏背景颜色
            background = mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (background == Integer.MIN_VALUE) {
                background = 0xffff0000;
            }
            //导航栏标题颜色
            titleColor = mainGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (titleColor == Integer.MIN_VALUE) {
                titleColor = 0xffffffff;
            }
            // 导航栏按钮颜色
            buttonColor = mainGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (buttonColor == Integer.MIN_VALUE) {
                buttonColor = 0xffffffff;
            }
            // Alpha is read through getStyleColor like the colours and later divided by 255.
            // Example: 128 gives a header alpha of about 0.50.
            int alpha_temp = mainGmuConfig.getStyleColor("navigationbar", "alpha");
            if (alpha_temp != Integer.MIN_VALUE) {
                alpha = alpha_temp;
            }

            // 导航栏按钮颜色模式
            buttonColorMode = mainGmuConfig.getMode("navigationbar", "buttonColorMode");
        }
        // 当前gmu配置优先级更高
        if (mGmuConfig != null) {
            int temp = mGmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (temp != Integer.MIN_VALUE) {
                background = temp;
            }
            int titleTemp = mGmuConfig.getStyleColor("navigationbar", "titleColor");
            if (titleTemp != Integer.MIN_VALUE) {
                titleColor = titleTemp;
            }
            int buttonTemp = mGmuConfig.getStyleColor("navigationbar", "buttonColor");
            if (buttonTemp != Integer.MIN_VALUE) {
                buttonColor = buttonTemp;
            }

            int alpha_temp = mGmuConfig.getStyleColor("navigationbar", "alpha");
            if (alpha_temp != Integer.MIN_VALUE) {
                alpha = alpha_temp;
            }

            // Unlike the colours, the button colour mode from this page's config replaces the main
            // config's mode unconditionally.
            buttonColorMode = mGmuConfig.getMode("navigationbar", "buttonColorMode");
        }

        // js传过来的navbarstyle优先级更高
        if (null != mInputParam && mInputParam.has("navBarStyle")) {
            try {
                // navBarStyle is stored as a JSON string, not an object. An unparsable string
                // throws JSONException, which abandons the rest of this layer but keeps everything
                // set before it.
                String json = mInputParam.optString("navBarStyle", "");
                JSONObject jsonObject = new JSONObject(json);

                // 背景颜色
                String styleColor = jsonObject.optString("backgroundColor");
                // Only '#'-prefixed colours are tried. Color.parseColor throws on bad input, which
                // leaves temp2 at Integer.MIN_VALUE, so the earlier colour is kept. Example:
                // "#80FF0000" gives a half-transparent red, while "red" is skipped by the prefix
                // test.
                if (!TextUtils.isEmpty(styleColor) && styleColor.startsWith("#")) {
                    int temp2 = Integer.MIN_VALUE;
                    try {
                        temp2 = Color.parseColor(styleColor);
                    } catch (Exception e) {
                    }
                    // -2147483648为Color.parseColor转换出问题
                    background = temp2 == Integer.MIN_VALUE ? background : temp2;
                }

                //头部标题颜色
                styleColor = jsonObject.optString("titleColor");
                if (!TextUtils.isEmpty(styleColor) && styleColor.startsWith("#")) {
                    int temp2 = Integer.MIN_VALUE;
                    try {
                        temp2 = Color.parseColor(styleColor);
                    } catch (Exception e) {
                    }
                    // -2147483648为Color.parseColor转换出问题
                    titleColor = temp2 == Integer.MIN_VALUE ? titleColor : temp2;
                }

                // 返回按钮图标
                String backBtn = jsonObject.optString("backButton");
                // A backButton name is looked up in the gmu icon directory. Only when a drawable
                // is found does it replace the icon, clear the text and record the file name.
                if (!TextUtils.isEmpty(backBtn)) {

                    Drawable backDrawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(backBtn));
                    if (backDrawable != null) {
                        getHeader().getBackBtn().setBackgroundDrawable(backDrawable);
                        getHeader().getBackBtn().setText(null);
                        getHeader().backButtonDrawableFileName = backBtn;
                    }
                }
                // 按钮颜色
                styleColor = jsonObject.optString("buttonColor");
                if (!TextUtils.isEmpty(styleColor) && styleColor.startsWith("#")) {
                    int temp2 = Integer.MIN_VALUE;
                    try {
                        temp2 = Color.parseColor(styleColor);
                    } catch (Exception e) {
                    }
                    buttonColor = temp2 == Integer.MIN_VALUE ? buttonColor : temp2;
                }

                // 颜色模式
                String buttonColorStr = jsonObject.optString("buttonColorMode");
                if (!TextUtils.isEmpty(buttonColorStr)) {
                    // Mode names are mapped through AppConfig.buttonModeMap. An unknown name falls
                    // back to DST rather than keeping the mode from the config layers.
                    PorterDuff.Mode tempDate = AppConfig.buttonModeMap.get(buttonColorStr);
                    buttonColorMode = tempDate == null ? PorterDuff.Mode.DST : tempDate;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The status bar is first shown unconditionally; the statusBarHidden input param further
        // down may hide it again.
        setStatusBarHidden(false);
        // 设置导航栏风格
        getHeader().setBackgroundColor(background);
        getHeader().setTitleColor(titleColor);
        getHeader().setSecondTitleColor(titleColor);
        getHeader().setButtonColor(buttonColor, buttonColorMode);
        // Multiplying by 1.0f forces float division. Integer division would give 0 for every alpha
        // below 255.
        getHeader().setAlpha(alpha * 1.0f / 0xff);

        //设置背景颜色
        if (mainGmuConfig != null) {
            // The page background comes only from the main config's standard.backgroundColor. When
            // it is not configured, mLayout keeps its current background.
            int color = mainGmuConfig.getStyleColor("standard", "backgroundColor");
            if (color != Integer.MIN_VALUE) {
                mLayout.setBackgroundColor(color);
            }
        }
        if (null != mInputParam) {
            // 页面标题
            String title = mInputParam.optString("title");
            // An input title wins. Otherwise the bundle_key_gmu_title extra is used, and with
            // neither the title is left unchanged. The subtitle is always set, even when absent.
            if (title == null || title.isEmpty()) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("bundle_key_gmu_title")) {
                        title = bundle.getString("bundle_key_gmu_title");
                    }
                }
            }
            if(!TextUtils.isEmpty(title)){
                setTitle(title);
            }

            String secondTitle = mInputParam.optString("subtitle", "");
            getHeader().setSecondTitle(secondTitle);
        }

        JSONObject headerInfo = null;
        if (null != mainGmuConfig) {
            headerInfo = mainGmuConfig.getNavigationBar();
        }

        JSONObject gmuConfigHeaderInfo = null;
        if (null != mGmuConfig) {
            gmuConfigHeaderInfo = mGmuConfig.getNavigationBar();
        }

        // navBarType is taken from the first source that has the key: input params, then this
        // page's config, then the main config. optInt falls back to -1 for non-numeric values, and
        // -1 selects the config-driven branch at the end.
        boolean isNeedShow = true;
        int navBarType2 = -1;
        if (null != mInputParam && mInputParam.has("navBarType")) {
            //页面入参是最高优先级
            navBarType2 = mInputParam.optInt("navBarType", -1);
        } else if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("navBarType")) {
            //当前gmu配置，第二优先级
            navBarType2 = gmuConfigHeaderInfo.optInt("navBarType", -1);
        } else if (null != headerInfo && headerInfo.has("navBarType")) {
            //最低优先级
            navBarType2 = headerInfo.optInt("navBarType", -1);
        }

        // Type 0 hides the header and its placeholder and turns immersive mode on. Type 1 shows
        // both with immersive mode off. Type 2 hides both with immersive mode off. At API 18 and
        // below, all three just call setImmersiveMode(true).
        if (0 == navBarType2) {
            // 沉浸式
            getHeader().setVisibility(View.GONE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(true);

                // In the typed branches, the status bar takes the header background unless
                // disableSystemBarTint is true. The flag is checked in this page's config first,
                // then the main config, and tint is on by default.
                boolean disabledSystemBarTint = false;
                if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = gmuConfigHeaderInfo.optBoolean("disableSystemBarTint");
                } else if (null != headerInfo && headerInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = headerInfo.optBoolean("disableSystemBarTint");
                }
                if (!disabledSystemBarTint) {
                    setStausBarColor(background);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else if (1 == navBarType2) {
            // 正常显示导航栏及占位View
            getHeader().setVisibility(View.VISIBLE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(false);

                boolean disabledSystemBarTint = false;
                if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = gmuConfigHeaderInfo.optBoolean("disableSystemBarTint");
                } else if (null != headerInfo && headerInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = headerInfo.optBoolean("disableSystemBarTint");
                }
                if (!disabledSystemBarTint) {
                    setStausBarColor(background);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else if (2 == navBarType2) {
            // 隐藏导航栏，不使用沉浸式
            getHeader().setVisibility(View.GONE);
            getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT > 18) {
                setImmersiveMode(false);

                boolean disabledSystemBarTint = false;
                if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("disableSystemBarTint")) {
                   disabledSystemBarTint = gmuConfigHeaderInfo.optBoolean("disableSystemBarTint");
                } else if (null != headerInfo && headerInfo.has("disableSystemBarTint")) {
                   disabledSystemBarTint = headerInfo.optBoolean("disableSystemBarTint");
                }
                if (!disabledSystemBarTint) {
                    setStausBarColor(background);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        } else {
            // 常规处理

            if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("show")) {
                isNeedShow = gmuConfigHeaderInfo.optBoolean("show");
                getHeader().setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
            } else if (null != headerInfo && headerInfo.has("show")) {
                isNeedShow = headerInfo.optBoolean("show");
                getHeader().setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(isNeedShow ? View.VISIBLE : View.GONE);
            } else {
                getHeader().setVisibility(View.VISIBLE);
                getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
            }

            if (Build.VERSION.SDK_INT > 18) {
                // Immersive mode comes from this page's config, then the main config's navigation
                // bar, and is otherwise off.
                boolean immersiveMode = false;
                if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("immersiveMode")) {
                   immersiveMode = gmuConfigHeaderInfo.optBoolean("immersiveMode");
                   setImmersiveMode(immersiveMode);
                } else if (null != mainGmuConfig && null != mainGmuConfig.getNavigationBar() && mainGmuConfig.getNavigationBar().has("immersiveMode")) {
                   immersiveMode = mainGmuConfig.getNavigationBar().optBoolean("immersiveMode");
                   setImmersiveMode(immersiveMode);
                } else {
                    setImmersiveMode(false);
                }

                // 未配置时状态栏为黑色
                boolean disabledSystemBarTint = true;
                // Unlike the typed branches, tint is applied here only when a config explicitly
                // sets disableSystemBarTint to false.
                if (null != gmuConfigHeaderInfo && gmuConfigHeaderInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = gmuConfigHeaderInfo.optBoolean("disableSystemBarTint");
                } else if (null != headerInfo && headerInfo.has("disableSystemBarTint")) {
                    disabledSystemBarTint = headerInfo.optBoolean("disableSystemBarTint");
                }
                if (!disabledSystemBarTint) {
                    setStausBarColor(background);
                } else {
                    setStausBarColor(Color.BLACK);
                }
            } else {
                setImmersiveMode(true);
            }
        }

        // 状态栏隐藏
        if (null != mInputParam && mInputParam.has("statusBarHidden")) {
            // getBoolean throws for values that are not a boolean or the string "true" or "false".
            // The exception is only logged, leaving the status bar shown.
            try {
                boolean ishide = mInputParam.getBoolean("statusBarHidden");
                if (getActivity() instanceof PageBaseActivity) {
                    setStatusBarHidden(ishide);
                }
            } catch (JSONException e) {
                if (null != e.getMessage()) {
                    LogUtils.e("PageBaseFragment", e.getMessage());
                }
            }
        }

        //状态栏字体处理
        String clockColor = "";
        String clockColor2 = "";
        // 有风格
        if (mainGmuConfig != null) {
            clockColor = mainGmuConfig.getStyleValue("navigationbar", "statusBarStyle");
        }

        if (null != mInputParam && mInputParam.has("statusBarStyle")) {
            clockColor2 = mInputParam.optString("statusBarStyle", "");
        }

        // Status bar text colour: the input statusBarStyle is checked first, then the main
        // config's statusBarStyle, and each is used only when it is "black" or "white". Anything
        // else gives white. Example: input "grey" with main config "black" gives black.
        if ("black".equals(clockColor2)) {
            setStausBarTextColor(Color.BLACK);
        } else if ("white".equals(clockColor2)) {
            setStausBarTextColor(Color.WHITE);
        } else if ("black".equals(clockColor)) {
            setStausBarTextColor(Color.BLACK);
        } else if ("white".equals(clockColor)) {
            setStausBarTextColor(Color.WHITE);
        } else {
            setStausBarTextColor(Color.WHITE);
        }


        // Header buttons and the search config come only from this page's gmu config. Without one,
        // styling ends here and the buttons keep their current state.
        if (gmuConfigHeaderInfo == null) {
            return;
        }
        // 处理左侧按钮
        JSONObject leftItem = gmuConfigHeaderInfo.optJSONObject("left_item");
        // A left item with an icon shows the icon and clears the text. Without an icon it shows
        // the title if there is one, and with neither the button is left as it was. The action
        // becomes the view tag, which onLeft2ButtonClicked opens.
        if (leftItem != null) {
            Button mLeftButton1 = getHeader().getLeftBtn1();
            String leftItemIcon = leftItem.optString("icon");
            if (TextUtils.isEmpty(leftItemIcon)) {
                String temp = leftItem.optString("title");
                if (!TextUtils.isEmpty(temp)) {
                    mLeftButton1.setVisibility(View.VISIBLE);
                    mLeftButton1.setText(temp);
                }
            } else {
                mLeftButton1.setVisibility(View.VISIBLE);
                mLeftButton1.setText("");
                // 非base64图标从assets读取
                try {
                    if (leftItemIcon.startsWith("base64://")) {
                        String base64 = leftItemIcon.substring(9);
                        Bitmap bitmap = ImageTool.base64ToBitmap(base64);
                        mLeftButton1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        getHeader().leftButton1DrawableFileName = null;
                    } else {
                        final AssetManager assetMgr = getActivity().getApplicationContext().getAssets();
                        String srcName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s" + ".png", leftItemIcon);
                        final InputStream input = assetMgr.open(srcName);
                        mLeftButton1.setBackgroundDrawable(new BitmapDrawable(null, BitmapFactory.decodeStream(input)));
                        getHeader().leftButton1DrawableFileName = leftItemIcon;
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    mLeftButton1.setVisibility(View.GONE);
                }
            }
            // The tag is set whether or not the button became visible.
            mLeftButton1.setTag(leftItem.optString("action"));
        }
        // 处理右侧按钮
        JSONObject rightItem = gmuConfigHeaderInfo.optJSONObject("right_item");
        // Handled like the left item, but using the right button and rightButton1DrawableFileName.
        // Its action is read by onRight2ButtonClicked, which also accepts a popMenus JSON.
        if (rightItem != null) {
            Button mRightButton1 = getHeader().getRightBtn1();
            String rightItemIcon = rightItem.optString("icon");
            if (TextUtils.isEmpty(rightItemIcon)) {
                String temp = rightItem.optString("title");
                if (!TextUtils.isEmpty(temp)) {
                    mRightButton1.setVisibility(View.VISIBLE);
                    mRightButton1.setText(temp);
                }
            } else {
                mRightButton1.setVisibility(View.VISIBLE);
                mRightButton1.setText("");
                try {
                    if (rightItemIcon.startsWith("base64://")) {
                        String base64 = rightItemIcon.substring(9);
                        Bitmap bitmap = ImageTool.base64ToBitmap(base64);
                        mRightButton1.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        getHeader().rightButton1DrawableFileName = null;
                    } else {
                        final AssetManager assetMgr = getActivity().getApplicationContext().getAssets();
                        String srcName = String.format(GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s" + ".png", rightItemIcon);

                        final InputStream input = assetMgr.open(srcName);
                        mRightButton1.setBackgroundDrawable(new BitmapDrawable(null, BitmapFactory.decodeStream(input)));
                        getHeader().rightButton1DrawableFileName = rightItemIcon;
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    mRightButton1.setVisibility(View.GONE);
                }
            }
            mRightButton1.setTag(rightItem.optString("action"));
        }

        // search配置未被外部设置时，从导航栏配置中读取
        if (searchJsonObject == null) {
            try {
                JSONObject titleObject = gmuConfigHeaderInfo.optJSONObject("title");
                if (titleObject != null) {
                    String navbarType = titleObject.optString("type", "");
                    if (!TextUtils.isEmpty(navbarType)
                            && "search".equals(navbarType)) {
                        searchJsonObject = titleObject.optJSONObject("search");
                        if (searchJsonObject != null && mGmuConfig != null && mGmuConfig.getStyle() != null) {
                            JSONObject searchStyle = mGmuConfig.getStyle().optJSONObject("navigationbar");
                            if (searchStyle != null) {
                                JSONObject styleObj = searchStyle.optJSONObject("search");
                                Iterator iterator = styleObj.keys();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    String value = styleObj.optString(key, "");
                                    searchJsonObject.put(key, value);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 描述：页面的左边第二按钮的点击事件处理，打开按钮绑定的页面
     * @param view 点击view
     */
    @Override
    public void onLeft2ButtonClicked(View view) {
        // The tag holds the action taken from left_item. Any tag is passed to openGmu as a URL,
        // and a null tag does nothing.
        if (view.getTag() == null) {
            return;
        }
        String url = view.getTag().toString();
        GmuManager.getInstance().openGmu(getActivity(), url);
    }

    /**
     * 点击第一个左按钮，跳转到按钮邦定的页面
     * @param view button 点击view
     */
    @Override
    public void onLeft1ButtonClicked(View view) {
        // Both left buttons share one handler.
        onLeft2ButtonClicked(view);
    }

    /**
     * 绑定平台页面点击事件
     *
     * @param view
     */
    @Override
    public void onRight1ButtonClicked(View view) {
        // Both right buttons share onRight2ButtonClicked.
        onRight2ButtonClicked(view);
    }
    /**
     * 描述：页面的右侧边第2按钮的点击事件处理，默认是根据绑定的url取打开对应页面，也支持popMenus
     *
     * @param view Button点击view
     */
    @Override
    public void onRight2ButtonClicked(View view) {
        if (view.getTag() == null) return;
        String action = view.getTag().toString();
        if (!TextUtils.isEmpty(action) && (action.startsWith("gmu://") || action.startsWith("http"))) {
            GmuManager.getInstance().openGmu(getActivity(), action);
        } else {
            try {
                // Example: {"type":"popMenus","items":[...]} opens the menu dialog with those
                // items. A plain string that is neither a URL nor JSON throws JSONException, which
                // is only printed.
                JSONObject obj = new JSONObject(action);
                if ("popMenus".equals(obj.optString("type"))) {//内置支持popmenus事件
                    String modalViewId = obj.optString("position");
                    JSONObject styleObj = null;
                    if (mGmuConfig != null && mGmuConfig.getStyle() != null) {
                        styleObj = mGmuConfig.getStyle().optJSONObject("popMenus");
                    }
                    JSONArray itemsArray = obj.optJSONArray("items");
                    Bundle bundle = new Bundle();
                    bundle.putString("position", modalViewId);
                    bundle.putString("style", styleObj != null ? styleObj.toString() : "");
                    bundle.putString("items", itemsArray != null ? itemsArray.toString() : "");
                    // Red-point state is read from a second view tag keyed by the tag_red_point
                    // id. The dialog fragment is created by reflection from its class name and
                    // shown through the platform fragment manager.
                    bundle.putSparseParcelableArray("redPoints", (SparseParcelableArray) view.getTag(ResUtil.getID(this, "tag_red_point")));
                    DialogFragment fragment = (DialogFragment) Class.forName("com.wellebex.gmubase.widget.MenuDialogFragment").newInstance();
                    if (fragment != null) {
                        fragment.setArguments(bundle);
                        fragment.show(getActivity().getFragmentManager(), "popMenus");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取Footer，底部额外添加layout后使用，和NavbarLayout类似
     *
     * @return
     */

    public LinearLayout getFooter() {
        // Delegates to mLayout, so it is only usable after init.
        return mLayout.getFooter();
    }

    /*
     * 左右滑动切换功能
     */
    protected GestureDetector mGestureDetector;

    /**
     * Swipe navigation stays off until registerGestureChangeActivity creates the detector.
     * onScroll returns false, so scrolling is never consumed.
     */
    protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

/**
 * 手指抬起时，结束滑动拦截
 * @param e1
 * @param e2
 * @param velocityX   >0 手指从左到右  <0 手指从右到左
 * @param velocityY
 * @return
 */

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            LogUtils.d(this.getClass().getName(), "GestureDetector.OnGestureListener, MotionEvent is : " + e1.getAction());
            // Flings that are mostly vertical are ignored. A horizontal fling must exceed 1000
            // px/s: velocityX 1500 with velocityY 200 is a left-to-right swipe and calls
            // startLeftActivity, while -1500 calls startRightActivity.
            if (Math.abs(velocityX) < Math.abs(velocityY)) {
                return false;
            }

            // 向右滑
            if (velocityX > 1000) {
                return startLeftActivity();
            }

            // 向左滑
            if (velocityX < -1000) {
                return startRightActivity();
            }

            return false;
        }
    };

    /**
     * The default hooks only log and return false, which leaves the fling unconsumed; a subclass
     * overrides them to navigate.
     */
    protected boolean startLeftActivity() {
        LogUtils.d(this.getClass().getName(), "startLeftActivity");
        return false;
    }

    protected boolean startRightActivity() {
        LogUtils.d(this.getClass().getName(), "startRightActivity");
        return false;
    }

    protected void registerGestureChangeActivity() {
        mGestureDetector = new GestureDetector(this, mGestureChangeActivityListener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the detector consumes an event (a qualifying fling), super.dispatchTouchEvent is
        // skipped, so child views never receive that event.
        if (null != mGestureDetector && mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        // Raw screen coordinates of the latest ACTION_DOWN are kept for getLastTouchDownX/Y;
        // resetTouchDown sets both back to 0.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastTouchDownY = (int) ev.getRawY();
            mLastTouchDownX = (int) ev.getRawX();
        }

        return super.dispatchTouchEvent(ev);
    }

    public int getLastTouchDownX() {
        return mLastTouchDownX;
    }

    public int getLastTouchDownY() {
        return mLastTouchDownY;
    }

    public void resetTouchDown() {
        mLastTouchDownX = 0;
        mLastTouchDownY = 0;
    }

    private boolean checkGmuIconExist(String iconName) {
        String srcIconPath = GmuUtils.constructAssetName("gmu/gmu_icon");
        try {
            String[] names = getAssets().list(srcIconPath);
            String srcIconName = iconName + ".png";
            for(String tmpName : names) {
                if (tmpName.equals(srcIconName)) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 自定义返回键的监听接口
     *
     */
    public void setBackButtonClickListener(IBackButtonClick mBackButtonClick) {
        // Passing null restores the default page-manager back handling in onBackPressed.
        this.mBackButtonClick = mBackButtonClick;
    }

    private IBackButtonClick mBackButtonClick = null;

    public interface IBackButtonClick {
        void onClick();
    }

    private int mStartedActivityCount = 0;

    public boolean isStartedActivity() {
        // Example: launches with request codes 1 and 2 give a count of 2; after one result the
        // count is 1, and this still returns true.
        return mStartedActivityCount != 0;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Platform startActivity reaches this overload with requestCode -1, which is why -1 is not
        // counted.
        super.startActivityForResult(intent, requestCode, options);
        if (requestCode != -1) {
            mStartedActivityCount++;
        }
    }

    /**
     * 设置页面切换动画，页面入参优先于全局配置
     */
    public void setAnimStyle(JSONObject genAniConfig, JSONObject inputParam) {
        // Input params override the main config key by key, and only where the key is present.
        // Each value maps to a field: "null" gives Integer.MIN_VALUE (no animation), empty or
        // missing gives 0 (the default slide), and any other name is resolved by
        // ResUtil.getAnimId. Example: config anim_in "fade_in" with input anim_in "null" gives
        // animIn = Integer.MIN_VALUE.
        if (genAniConfig != null || inputParam != null) {
            String animIn2 = "";
            String animOut2 = "";
            String prePageOut2 = "";
            String nextPageIn2 = "";

            if (genAniConfig != null) {
                animIn2 = genAniConfig.optString("anim_in");
                animOut2 = genAniConfig.optString("anim_out");
                nextPageIn2 = genAniConfig.optString("nextpage_anim_in");
                prePageOut2 = genAniConfig.optString("prepage_anim_out");
            }

            if (inputParam != null) {
                if (inputParam.has("anim_in")) {
                    animIn2 = inputParam.optString("anim_in");
                }
                if (inputParam.has("anim_out")) {
                    animOut2 = inputParam.optString("anim_out");
                }
                if (inputParam.has("nextpage_anim_in")) {
                    nextPageIn2 = inputParam.optString("nextpage_anim_in");
                }
                if (inputParam.has("prepage_anim_out")) {
                    prePageOut2 = inputParam.optString("prepage_anim_out");
                }
            }

            if (animIn2.equals("null")) {
                animIn = Integer.MIN_VALUE;
            } else if (animIn2.equals("")) {
                animIn = 0;
            } else {
                animIn = ResUtil.getAnimId(this, animIn2);
            }
            if (animOut2.equals("null")) {
                animOut = Integer.MIN_VALUE;
            } else if (animOut2.equals("")) {
                animOut = 0;
            } else {
                animOut = ResUtil.getAnimId(this, animOut2);
            }
            if (nextPageIn2.equals("null")) {
                nextpage_animIn = Integer.MIN_VALUE;
            } else if (nextPageIn2.equals("")) {
                nextpage_animIn = 0;
            } else {
                nextpage_animIn = ResUtil.getAnimId(this, nextPageIn2);
            }
            if (prePageOut2.equals("null")) {
                prepage_animOut = Integer.MIN_VALUE;
            } else if (prePageOut2.equals("")) {
                prepage_animOut = 0;
            } else {
                prepage_animOut = ResUtil.getAnimId(this, prePageOut2);
            }
        }
    }

    public GlobalLayoutForSoftInputDisplayedAdapter getSoftInputAdapter() {
        return mSoftInputAdapter;
    }

    public void registerInputDisplayAdapter() {

        // Repeated calls keep the existing adapter, so a second init does not add another listener
        // until finish or onDestroy clears the field.
        if (mSoftInputAdapter == null) {
            mSoftInputAdapter = new GlobalLayoutForSoftInputDisplayedAdapter(this);
            // 监听mLayout的布局变化
            if (null != mLayout) {
                // The adapter is created either way, but it is registered on mLayout's tree
                // observer only when mLayout exists.
                mLayout.getViewTreeObserver().addOnGlobalLayoutListener(getSoftInputAdapter());
            }
        }
    }

    public interface IActivityEvent {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * 修改导航栏相关配置
     */
    public void save2GmuConfig(String key, Object data) {
        // Only edits the stored config or the search object; nothing is redrawn here, so a later
        // applyGmuConfigForTitleBar call is what makes a change visible. A null key or a missing
        // gmu config is logged and ignored.
        if(null == key) {
            LogUtils.e("PageBaseActivity", "" + key + " is null");
            return;
        }

        if(null == mGmuConfig) {
            LogUtils.e("PageBaseActivity", "mGmuConfig is null");
            return;
        }

        if (key.equals("title")) {
            // Only "title" re-reads mInputParam at once. The other inputParams keys
            // (statusBarHidden, navBarType, navBarStyle) are written into the config without
            // refreshing mInputParam.
            mGmuConfig.setStringValue("inputParams", "title", data);
            // 获取page类型的入参
            mInputParam = mGmuConfig.getByKey("inputParams");
        } else if (key.equals("backgroundColor")) {
            // backgroundColor and alpha are cast to String and show is unboxed from Boolean, so
            // callers must pass those types.
            mGmuConfig.setStringValue("style", "navigationbar", "backgroundColor", (String) data);
        } else if (key.equals("left_item")) {
            mGmuConfig.setStringValue("navigationbar", "left_item", data);
        } else if (key.equals("right_item")) {
            mGmuConfig.setStringValue("navigationbar", "right_item", data);
        } else if (key.equals("search")) {
            // For search, null clears the custom setting, so the next styling pass reads search
            // from the navigation bar config. A non-null value must be a JSONObject and is kept as
            // given.
            if (data == null)//undefined
            {
                mIsCustomForceCfg = false;
                searchJsonObject = null;
            } else {
                mIsCustomForceCfg = true;
                searchJsonObject = (JSONObject) data;
            }
        } else if (key.equals("alpha")){
            if (data != null){
                mGmuConfig.setStringValue("style", "navigationbar", "alpha", (String)data);
            }
        } else if (key.equals("show")) {
            if (data != null){
                mGmuConfig.setStringValue("navigationbar", "show", Boolean.valueOf(((Boolean)data).booleanValue()));
            }
        } else if (key.equals("statusBarHidden")) {
            if (data != null) {
                mGmuConfig.setStringValue("inputParams", "statusBarHidden", data);
            }
        } else if (key.equals("navBarType")) {
            if (data != null) {
                mGmuConfig.setStringValue("inputParams", "navBarType", data);
            }
        } else if (key.equals("navBarStyle")) {
            if (data != null) {
                mGmuConfig.setStringValue("inputParams", "navBarStyle", data);
            }
        }
    }

    public String getGmuURL() {
        return mGmuUrl;
    }

    public boolean isStateEnable() {
        // True from onStart (and onResume) until onStop or onDestroy.
        return mStateEnable;
    }

    /**
     * 按键事件交由父类处理
     *
     * @param keyCode
     * @param event
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getRepeatCount() == 0) {
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
