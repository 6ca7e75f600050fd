package com.wellebex.frameworkgmu;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HLAppTabBarManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.DnsUtils;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.CommonWebFragment;
import com.wellebex.gmubase.widget.FragmentGroup;
import com.wellebex.gmubase.widget.JuttingTabBarButton;
import com.wellebex.gmubase.widget.LightWebViewClient;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarButton;
import com.wellebex.gmubase.widget.TabBarGroup;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GMUActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback{

    public final static String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

    public  Bundle[] mGmuBundles = null; //表示gmu tabbar的配置
    private Object[] mGmuObjects = null;
    private int mMenusLength = 0;
    private int highLightColor = 0xff838383;
    private int normalColor = 0xffE81F1F;

    private static GmuConfig homepageGmuConfig;
    private BadgeRedView[] mRedPointView;
    private Handler postDelayHandler = new Handler();

    protected ListView tabbarPopupWindowListView;
    protected PopupWindow tabbarPopupWindow;
    protected TabbarPopupWindowAdapter tabbarPopupWindowAdapter = null;
    private int TabbarPopupWindowWidthDP = 110;
    private int TabbarPopupWindowItemWidthDP = 50;
    private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;

    private int switchTempIndex = -1;
    private int defaultSelectedIndex = 0; // default selected
    private int mCurrentIndex = 0;

    private BroadcastReceiver myService;

    private boolean isNeedNotice = true;
    private boolean isShowAdRun = false;
    private Boolean flagOpenDialog = true;
    private boolean isFirstRun = true;
    private boolean hasAdPage = false;
    private boolean hasLoginPage = false;

    private boolean mNeedPreLoad = true;
    private boolean opennotice = true;

    private Boolean isFront = true;

    private TabBarGroup tabBar;
    private MainPageBroadcastReceiver mainPageBadgeBroadcastReceiver;
    // 使用image视图对整个主页面进行遮盖,根据数据加载情况进行视图的显隐状态切换
    private ImageView mOverlayView;
    private HashMap<Integer,JuttingTabBarButton> mJuttingButton;
    private Hashtable<String,IGMUTabBarButtonClick> mTabBarClickListeners;
    private int mButtonWidth;
    private AlertDialog mNoticeDialog;
    private int mScreenWidth;


    /*----------------------------------------侧边栏-----------------------------------*/


    private float lastX = 0, moveX = 0, lastY = 0, moveY = 0;
    public float WIDTH_SCALE = 0.8f;// 增大这个参数，菜单栏增大可拖动范围
    private float deltaX = 0, transX = 0;
    private float lastAlpha = 0.0f;
    private long lastTime = 0, downTime = 0;//滑动事件的时间记录（上一次滑动记录时间与按下时间）
    public int THRESHOLD_WIDTH = 20;//滑动阈值
    public int THRESHOLD_TIME = 200;//临界滑动时间
    private boolean inSliding = false, mSlideOpened = false;
    private boolean mDisableTouchShowing = false;//指示遮罩层是否已加入到页面中
    public int TOUCH_THRESHOLD_WIDTH = 100;//触屏滑动响应阈值，单位为像素，init中按屏幕宽度重新计算
    public int FPS = 60;//帧率

    private float STEP_SCALE = WIDTH_SCALE / (1.0f - WIDTH_SCALE);//内容滑动距离与菜单滑动距离的比例
    public int FRAM_STEP = 1000 / FPS;//帧率间隔，单位为毫秒
    public int ANIM_DURATION = 300;//动画执行时间
    public int TRANS_STEP = ANIM_DURATION / FRAM_STEP;//每次动画过渡的步数，由实际帧间隔决定
    public SlideMenuLayout mSlideLayout = null;
    public MaskLayerView mDarkMask = null;
    private DecelerateInterpolator mInterpolator = new DecelerateInterpolator();

    private boolean goToLogin = false;

    private LightWebViewClient.OnPageLoadingListener mOnPageLoadingListener = new LightWebViewClient.OnPageLoadingListener() {

        @Override
        public void onLoading(boolean isLoading) {
            if (!isLoading) {
                showAd();
                delayDismissOverlayView();
            }

            // 页面加载完成后请求公告
            if (!isLoading && isNeedNotice) {
                opennotice = true;
                notice();
                quoteNotice(opennotice);
                if (opennotice) {
                    isNeedNotice = false;
                } else {
                    opennotice = true;
                    isNeedNotice = true;
                }
            }
        }

    };

    private CommonWebFragment.TabBarStatusListener mTabBarStatusListener = new CommonWebFragment.TabBarStatusListener() {
        @Override
        public void setStatus(int status) {
            if (status == 0) {
                if(GmuManager.getInstance().getMainMenus().length()>1){
                    tabBar.setVisibility(View.GONE);
                }
            } else if (status == 1) {
                if(GmuManager.getInstance().getMainMenus().length()>1){
                    tabBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 删除进退过度动画.
         */
        this.overridePendingTransition(0, 0);

        sendStratInfo2Server();

        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().registerPush(new HLPushRegisterCallBack() {
                @Override
                public void onResult(String s) {
                    LogUtils.d("gmuactivity", "init push manager result:" + s);
                }
            });
            registerPushCallback();
        }

        if (null != GmuManager.getInstance().getAppLogManager()) {
            GmuManager.getInstance().getAppLogManager().getLogTaskId();
        }

        if (null != GmuManager.getInstance().getHotfixManager()) {
            GmuManager.getInstance().getHotfixManager().queryAndPatch();
        }

        // 劫持DNS
        DnsUtils.hook();
    }

    private void sendStratInfo2Server() {
        LightCrashManager.getInstance().resetServiceWithAppkey(getApplicationContext(), "", "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isFromNotifacation = true;
        //标记当前intent
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("isFromNotifacation")) {
                isFromNotifacation = !bundle.getBoolean("isFromNotifacation");
            }
        }

        //刷新菜单
        if (isFromNotifacation) {
            HybridCore.getInstance().getPageManager().clearAllPages();
            init();
        }
    }

    private void init() {
        JSONArray mainMenus = null;
        JSONObject config = null;

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        TOUCH_THRESHOLD_WIDTH = (int)((1 - WIDTH_SCALE) * mScreenWidth );

        if(null != mGmuConfig.getMainHomepage() && mGmuConfig.getMainHomepage().has("action")) {
            String configs = mGmuConfig.getMainHomepage().optString("action");

            if (configs.contains("menu_tab")) {
                if (null != GmuManager.getInstance().loadGmuConfig("menu_tab") && GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages") && GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")) {
                    try {
                        JSONArray homepage = GmuManager.getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                        int length = homepage.length();
                        String pageid = null;
                        //外面传的selectedIndex最终的处理
                        // step:1 解析外面传的参数
                        JSONObject jsonObject = GmuManager.getInstance().parseGmuUrl(configs);
                        if (null != jsonObject) {
                            if (!TextUtils.isEmpty(jsonObject.optString("pageid", ""))) {
                                pageid = jsonObject.optString("pageid", "");
                            }
                            JSONObject args = jsonObject.optJSONObject("args");
                            // step:2 解析args中对应的selectIndex
                            if (null != args) {
                                defaultSelectedIndex = args.optInt("selectIndex", 0);
                                mCurrentIndex = defaultSelectedIndex;
                            }

                        }
                        //step:3 判断pageid对应的tab
                        if (!TextUtils.isEmpty(pageid)) {
                            //外面传pageid 的情况：
                            for(int i=0;i<length;i++){
                                JSONObject jsonObject1 = homepage.optJSONObject(i);
                                if(jsonObject1.getString("pageid").toString().equals(pageid)){
                                    config = jsonObject1.getJSONObject("config");
                                    mainMenus = config.getJSONArray("tab");
                                }
                            }
                        } else {
                            for(int i=0;i<length;i++){
                                JSONObject jsonObject1 = homepage.optJSONObject(i);
                                if(jsonObject1.getString("pageid").toString().equals("homepage")){
                                    config = jsonObject1.getJSONObject("config");
                                    mainMenus = config.getJSONArray("tab");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                mainMenus = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title","");
                    jsonObject.put("action", configs);
                    mainMenus.put(0,jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            mainMenus = mGmuConfig.getMainMenus();
            if (mainMenus != null) {
                String usedConfKeyName = "";
                // 上次一使用的配置
                JSONArray lastJSONArray = HLAppTabBarManager.JsApiTempConfig;
                if (lastJSONArray != null) {
                    // 已经设置过GmutabBar不再从本地读取
                    HLAppTabBarManager.JsApiTempConfig = null;
                } else {// 要启动应用程序
                    // 查看是否需要覆盖tabbar配置文件
                    String lastConfKeyName = SharedPreferencesManager.getStringPreferenceSaveValue("local_uesd_config_map");
                    if (TextUtils.isEmpty(lastConfKeyName)) {
                        usedConfKeyName = "app-noPck-0.0.0";
                    } else {
                        Map<String, Object> lastConfKey = HLAppTabBarManager.transStringToMap(lastConfKeyName);
                        JSONObject lastUsedConfig = null;
                        try {
                            lastUsedConfig = new JSONObject((String) lastConfKey.get("usedConfig"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (lastUsedConfig != null)
                            usedConfKeyName = "app-" + lastUsedConfig.optString("gmuConfVersion");
                    }

                    String JsTestDataString = SharedPreferencesManager.getStringPreferenceSaveValue("jsapi_app_local_cached_config_map");
                    Map<String, Object> jsonCachedMap2 = HLAppTabBarManager.transStringToMap(JsTestDataString);
                    JSONArray cachedJSonArray = null;
                    String cachedTabbar = null;
                    if (jsonCachedMap2 != null) {
                        cachedTabbar = (String) jsonCachedMap2.get(usedConfKeyName);
                        if (!TextUtils.isEmpty(cachedTabbar)) {
                            try {
                                cachedJSonArray = new JSONArray(cachedTabbar);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    lastJSONArray = cachedJSonArray;
                }
                if(null != lastJSONArray){
                    mGmuConfig.setMainMenus(lastJSONArray);
                    mainMenus = mGmuConfig.getMainMenus() ;
                }
            }
        }
        tabBar = getTabBarGroup();
        tabBar.setOnCheckedChangeListener(this);
        try {
            JSONObject style = mGmuConfig.getStyle();
            if(style!=null && style.has("menu")){
                String highLightColorConfig = style.optJSONObject("menu").optString("titleSelectedColor");
                if(!TextUtils.isEmpty(highLightColorConfig)){
                    highLightColor = Color.parseColor(highLightColorConfig);
                }
                String normalColorConfig = style.optJSONObject("menu").optString("titleColor");
                if(!TextUtils.isEmpty(normalColorConfig)){
                    normalColor = Color.parseColor(normalColorConfig);
                }
                String strMenuStyle = style.optJSONObject("menu").optString("background");
                if (!TextUtils.isEmpty(strMenuStyle)) {
                    getTabBarSepLine().setVisibility(View.GONE);
                }else{
                    getTabBarSepLine().setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        // 根据appconfig数据字段来确定启动时候的主页是哪一个
        if(!TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))&&!"null".equals(AppConfig.getConfig("switchTabIndex"))) {
            try {
                defaultSelectedIndex = Integer.parseInt(AppConfig.getConfig("switchTabIndex"));
            } catch (Exception e) {
            }
        }
        setTabBarBg(null);

        parseMenuConfig(mainMenus);
        tabBar.setChecked(defaultSelectedIndex);


        if (mOverlayView != null) {
            String key = getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title") + "0";
            Object historyPage = HybridCore.getInstance().getPageManager().getPage(key);

            if (historyPage != null && historyPage instanceof CommonWebFragment) {
                mOverlayView.postDelayed(new Runnable()  {
                    @Override
                    public void run() {
                        showAd();
                        if(!hasAdPage){
                            dismissOverlayView();
                        }
                    }
                }, 5000);
            } else {
                showAd();
                if(!hasAdPage){
                    dismissOverlayView();
                }
            }
        }

        //disableJsnPreload设置是否关闭预加载，默认是开启
        if(mGmuConfig != null){
            JSONObject config1 = mGmuConfig.getConfig();
            if(config1 != null && config1.has("disableJsnPreload") && config1.optBoolean("disableJsnPreload")){
                mNeedPreLoad = false;
            }
        }

        initSlideMenu();

        initAssistiveTouch();
    }
    private void parseMenuConfig(JSONArray mainMenus) {

        if (null == mainMenus  || mainMenus.length() == 0) {
            return ;
        }

        mMenusLength = mainMenus.length();

        //判断defaultSelectedIndex是否超最大menu index
        if (defaultSelectedIndex > mMenusLength - 1) {
            defaultSelectedIndex = 0;
        }

        //这个数目tabbar的菜单最好不要超过五个， 如果超了就取前五个
        if (mMenusLength > 5) {
            mMenusLength = 5;
        }

        mRedPointView = new BadgeRedView[mMenusLength];
        mButtonWidth = mScreenWidth / mMenusLength;
        mGmuBundles = new Bundle[mMenusLength];
        mGmuObjects = new Object[mMenusLength];
        float density = getResources().getDisplayMetrics().density;
        JSONObject jsonObject = null;
        for(int i = 0; i < mMenusLength; i++){
            mGmuObjects[i] = null;
            jsonObject = mainMenus.optJSONObject(i);
            if (null == jsonObject) {
                continue;
            }

            mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(jsonObject.optString("action"));
            mGmuBundles[i].putString("bundle_key_gmu_title", jsonObject.optString("title"));
            mGmuBundles[i].putString("bundle_key_gmu_icon", jsonObject.optString("icon"));
            mGmuBundles[i].putString("bundle_key_gmu_selected_icon", jsonObject.optString("icon_sel"));
            mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
            mGmuBundles[i].putString("bundle_key_type", jsonObject.optString("type"));

            mGmuBundles[i].putString("bundle_key_style", jsonObject.optString("style"));
            mGmuBundles[i].putBoolean("hastabbar", mMenusLength > 1);

            //新的layout的设置方式
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            llp.weight = 1;
            if(TextUtils.equals("jutting", jsonObject.optString("style"))) {
                ImageView imageView = new ImageView(this);
                imageView.setMinimumWidth(mButtonWidth);
                imageView.setMinimumHeight(mButtonWidth);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setId(ResUtil.generateId());
                imageView.setLayoutParams(llp);
                tabBar.addView(imageView, llp);

                if (mMenusLength != 1) {
                    if (mJuttingButton == null) {
                        mJuttingButton = new HashMap<>();
                    }
                    JuttingTabBarButton button = new JuttingTabBarButton(this);
                    int mHeight = (int) (46 * density);
                    button.setMinimumHeight(mHeight);
                    button.setTag(i);
                    if(!TextUtils.isEmpty(jsonObject.optString("title"))){
                        button.getText().setText(jsonObject.optString("title"));
                        if(i == 0){
                            button.getText().setTextColor(highLightColor);
                        } else {
                            button.getText().setTextColor(normalColor);
                        }
                        button.getText().setWidth(mButtonWidth);
                    } else {
                        button.getText().setVisibility(View.GONE);
                    }
                    ViewGroup.LayoutParams params = button.getText().getLayoutParams();
                    params.height = (int) (18 * density);
                    button.getText().setLayoutParams(params);
                    mJuttingButton.put(i,button);

                    // lays default
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            mButtonWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    double juttedPercent = 0.375;
                    if (jsonObject.has("juttedPercent") && jsonObject.opt("juttedPercent") instanceof Number) {
                        double temp = jsonObject.optDouble("juttedPercent");
                        if (temp >= 0 && temp <= 0.5) {
                            juttedPercent = temp;
                        }
                    }

                    mGmuBundles[i].putDouble("juttedPercent",juttedPercent);

                    if ("selected".equals(jsonObject.optString("type"))) {
                        if (i == 0) {
                            if (button.getText().getVisibility() == View.VISIBLE) {
                                rlp.bottomMargin = (int) (7 * density);
                                rlp.height = (int)((32/(1-juttedPercent) + 18) * density);
                                rlp.width = mButtonWidth;
                                RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) button.getImage().getLayoutParams();
                                rlp1.width = (int)(32/(1-juttedPercent) * density);
                                rlp1.height = rlp1.width;
                                button.getImage().setLayoutParams(rlp1);
                            } else {
                                rlp.height = (int) (57/(1-juttedPercent) * density);
                                rlp.width = rlp.height;
                            }
                        } else {
                            rlp.bottomMargin = (int) (7 * density);
                            rlp.height = mHeight;
                            rlp.width = mButtonWidth;
                        }
                    } else {
                        if (button.getText().getVisibility() == View.VISIBLE) {
                            rlp.bottomMargin = (int) (7 * density);
                            rlp.height = (int) ((32/(1-juttedPercent) + 18) * density);
                            rlp.width = mButtonWidth;
                            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) button.getImage().getLayoutParams();
                            rlp1.width = (int) (32/(1-juttedPercent) * density);
                            rlp1.height = rlp1.width;
                            button.getImage().setLayoutParams(rlp1);
                        } else {
                            rlp.height = (int) (57/(1-juttedPercent) * density);
                            rlp.width = rlp.height;
                        }
                    }
                    rlp.leftMargin = mButtonWidth * i - (rlp.width - mButtonWidth) / 2;
                    mLayout.addView(button, rlp);
                    button.setOnClickListener(mJuttingButtonOnClick);

                    if (!TextUtils.isEmpty(jsonObject.optString("type")) && jsonObject.optString("type").equals("event")) {
                        if (!TextUtils.isEmpty(jsonObject.optString("transform"))) {
                            Animation[][] animation = GMUAnimationUtil.parse(jsonObject.optString("transform"));
                            button.setButtonAnimation(animation);
                        }
                    }
                }
            } else {
                if (!jsonObject.has("title")) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setId(ResUtil.generateId());
                    imageView.setLayoutParams(llp);
                    tabBar.addView(imageView, llp);
                } else {
                    TabBarButton tabBarButton = new TabBarButton(this);
                    tabBarButton.setText(jsonObject.optString("title"));
                    if(i == 0){
                        tabBarButton.setTextColor(highLightColor);
                    } else {
                        tabBarButton.setTextColor(normalColor);
                    }
                    tabBarButton.setId(ResUtil.generateId());

                    tabBarButton.setWidth(mButtonWidth);
                    tabBarButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,12);
                    tabBarButton.setEllipsize(TextUtils.TruncateAt.END);
                    tabBarButton.setGravity(Gravity.CENTER);
                    tabBarButton.setBackgroundColor(Color.TRANSPARENT);
                    tabBarButton.setPadding(0,0,0,0);
                    tabBarButton.setSingleLine();

                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    tabBarButton.setLayoutParams(layoutParams);

                    tabBar.addView(tabBarButton, llp);
                }

                if (!TextUtils.isEmpty(jsonObject.optString("type")) && jsonObject.optString("type").equals("event")) {
                    if (!TextUtils.isEmpty(jsonObject.optString("transform"))) {
                        Animation[][] animation = GMUAnimationUtil.parse(jsonObject.optString("transform"));
                        tabBar.setButtonAnimation(i,animation);
                    }
                }
            }
        }
        if (mMenusLength == 1) {
            mLayout.getFooter().setVisibility(View.GONE);
            mJuttingButton = null;
        }

        // 如果是有动画的则切换主页到没动画的index
        String type = mGmuBundles[defaultSelectedIndex].getString("bundle_key_type");
        if (!TextUtils.isEmpty(type) && "event".equals(type)) {
            for (int i=0; i<mMenusLength; i++) {
                type = mGmuBundles[i].getString("bundle_key_type");
                if (TextUtils.isEmpty(type)) {
                    defaultSelectedIndex = i;
                    break;
                }
            }
        }

    }

    private void setTabBarBg(JSONObject jsonObject) {
        ImageView mTabBarBg = (ImageView) mLayout.getFooter().findViewById(R.id.framework_tab_bar_bg);
        if (mTabBarBg == null) {
            return;
        }
        String mUrlMenuIcon;
        Drawable drawable = null;
        int backgroundColor = 0;
        if (jsonObject != null) {
            mUrlMenuIcon = jsonObject.optString("background");
            drawable = GmuUtils.getDrawable(
                    getActivity(),
                    GmuManager.getInstance().getGMUIconDirectory(mUrlMenuIcon));
            backgroundColor = jsonObject.optInt("backgroundColor", Integer.MIN_VALUE);
        } else {
            mUrlMenuIcon = mGmuConfig.getStyleValue("menu", "background");
            drawable = GmuUtils.getDrawable(
                    getActivity(),
                    GmuManager.getInstance().getGMUIconDirectory(mUrlMenuIcon));
            backgroundColor = mGmuConfig.getStyleColor("menu", "backgroundColor");
        }
        if (drawable != null) {
            try {
                float scaleDensity = getResources().getDisplayMetrics().density;
                double density = mScreenWidth / (57 * scaleDensity);
                String urlMenuIcon = GmuManager.getInstance().getGMUIconDirectory(mUrlMenuIcon);
                Bitmap bitmap = BitmapFactory.decodeFile(urlMenuIcon);
                if (bitmap != null && density < bitmap.getWidth() / bitmap.getHeight()) {
                    int trimWidth = (int) ((bitmap.getWidth() - density * bitmap.getHeight()) / 2.0);
                    Bitmap trimmedBitmap = Bitmap.createBitmap(
                            bitmap,
                            trimWidth,
                            0,
                            bitmap.getWidth() - trimWidth * 2,
                            bitmap.getHeight());
                    if (trimmedBitmap != null) {
                        mTabBarBg.setImageBitmap(trimmedBitmap);
                    } else {
                        mTabBarBg.setImageDrawable(drawable);
                    }
                    bitmap.recycle();
                } else {
                    mTabBarBg.setImageDrawable(drawable);
                }
            } catch (Exception e) {
                mTabBarBg.setImageDrawable(drawable);
                e.printStackTrace();
            }
        } else if (backgroundColor != Integer.MIN_VALUE) {
            mTabBarBg.setImageDrawable(new ColorDrawable(backgroundColor));
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onSetContentView(Context context,ViewGroup content_container) {

        View.inflate(GMUActivity.this, R.layout.activity_gmu, mLayout.getFooter());

        if (mInputParam != null && mInputParam.optBoolean("splash_overlay_webview_till_load_finish", false)) {
            if (mInputParam.optBoolean("isFromLoginWebPage", false)) {
                return;
            }
            mOverlayView = new ImageView(context);
            mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));
            mOverlayView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mOverlayView.setImageDrawable(ResUtil.getDrawable(context, "splash_bg"));
            showViews(GMUActivity.this);
        }
    }

    @Override
    protected void onInitPage() {
        init();
    }

    private void showAd() {
        if (mInputParam == null || mInputParam.optBoolean("fromGuidePage", false) || isShowAdRun) {
            return;
        }
        isShowAdRun = true;
        try {
            JSONObject adPageConfig = GmuManager.getInstance().loadGmuConfig("ad");
            if (adPageConfig != null) {
                JSONObject config = adPageConfig.getJSONObject("config");
                if (config != null && !TextUtils.isEmpty(config.optString("adUrl", ""))) {
                    hasAdPage = true;

                    Bundle bundle = new Bundle();
                    bundle.putString("pageid", "adWebGMUFragmentInstance");
                    GmuManager.getInstance().openGmu(GMUActivity.this, "gmu://ad", null, bundle);

                    opennotice = false;
                    // 启动广告加载页后应隐藏OverlayView
                    delayDismissOverlayView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void initSlideMenu(){

        if(mGmuConfig != null){
            JSONObject json = this.mGmuConfig.getByKey("slidemenu");
            if (json != null && !TextUtils.isEmpty(json.optString("url")) && !" ".equals(json.optString("url"))) {
                int width = mScreenWidth;
                mSlideLayout = new SlideMenuLayout(this);
                mSlideLayout.setContentTouchAble(false);
                mSlideLayout.setConfig(json);

                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (width * WIDTH_SCALE), ViewGroup.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.BELOW, getBaseLayout().getStatusbarContent().getId());

                mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * width), 0);
                getBaseLayout().addView(mSlideLayout, 0, param);

                mDarkMask = new MaskLayerView(this);
                mDarkMask.setBackgroundColor(Color.BLACK);
                mDarkMask.setAlpha(0f);
            }
        }
    }

    public void initAssistiveTouch(){
        // step:1 判断当前的GmuConfig是否为空
        JSONObject menuConfig = GmuManager.getInstance().loadGmuConfig("assistivetouch");
        if (null != menuConfig) {
            JSONObject configJSON = menuConfig.optJSONObject("config");
            if (null != configJSON && configJSON.optBoolean("onlyShowInMainPage")) {
                AssistiveTouch assistiveTouch = new AssistiveTouch(this,getBaseLayout());
                assistiveTouch.init(menuConfig.optJSONObject("config"));
            }
        }
    }
    @Override
    public Object onMessage(String actionName, Object param) {

        if ("onLoginSuccess".equalsIgnoreCase(actionName) && switchTempIndex >= 0) {
            tabBar.setChecked(switchTempIndex);
            switchTempIndex = -1;
        }

        return null;
    }


    private void dismissOverlayView() {
        hideViews();
        mOverlayView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();



        isFront = true;
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("gmu", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            String str = sharedPreferences.getString("isLoginPage", "");


            if (!TextUtils.isEmpty(str)) {
                editor.remove("isLoginPage");
                editor.apply();
            }
        }

        registerMyReceiver();

        if(!mNeedPreLoad &&  !TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))&&!"null".equals(AppConfig.getConfig("switchTabIndex"))){
            try {
                switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                AppConfig.setConfig("switchTabIndex", "null");
            }catch (Exception e){
            }
        }

        if (isNeedNotice) {
            Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
            if(currentPage instanceof CommonWebFragment){
                CommonWebFragment webPage = (CommonWebFragment) currentPage;
                webPage.setPageLoadingListener(mOnPageLoadingListener);
                webPage.setTabBarStatusListener(mTabBarStatusListener);

                if(!webPage.isLoading()){
                    if (isNeedNotice) {

                        notice();
                        quoteNotice(opennotice);

                        if (opennotice)
                            isNeedNotice = false;
                        else {
                            opennotice = true;
                            isNeedNotice = true;
                        }
                    }
                }

            }else {
                if (isNeedNotice) {

                    notice();
                    quoteNotice(opennotice);

                    if (opennotice)
                        isNeedNotice = false;
                    else {
                        opennotice = true;
                        isNeedNotice = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    public TabBarGroup getTabBarGroup(){
        return (TabBarGroup) findViewById(R.id.framework_tab_bar);
    }

    public View getTabBarSepLine(){
        return findViewById(R.id.framework_tab_bar_sep_line);
    }

    public void switchTab(int position) {
        if (position < tabBar.getChildCount() && position >= 0) {
            isFront = true;
            tabBar.setChecked(position);
        }
    }

    public void showTabbarPopupWindow(View backView,int index)
    {
        if(tabbarPopupWindowListView == null)
        {

            tabbarPopupWindowListView = new ListView(GMUActivity.this);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            tabbarPopupWindowListView.setLayoutParams(params);
            tabbarPopupWindowListView.setDivider(new ColorDrawable(Color.parseColor("#cccccc")));
            tabbarPopupWindowListView.setDividerHeight(1);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(2, Color.parseColor("#cccccc"));
            drawable.setCornerRadius(8);
            drawable.setColor(Color.parseColor("#ffffff"));

            tabbarPopupWindowListView.setBackgroundDrawable(drawable  );



            ArrayList<String> datas = new ArrayList<String>();


            tabbarPopupWindowAdapter = new TabbarPopupWindowAdapter(GMUActivity.this, datas);

            tabbarPopupWindowListView.setAdapter(tabbarPopupWindowAdapter);

            tabbarPopupWindow = new PopupWindow(tabbarPopupWindowListView, GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP), ViewGroup.LayoutParams.WRAP_CONTENT);

            tabbarPopupWindow.setFocusable(true);
            tabbarPopupWindow.setOutsideTouchable(true);
            tabbarPopupWindow.setBackgroundDrawable(new BitmapDrawable());

            tabbarPopupWindowListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String xx = (String) tabbarPopupWindowAdapter.getItem(position);
                    Toast.makeText(GMUActivity.this, xx, Toast.LENGTH_SHORT).show();
                    if(tabbarPopupWindow.isShowing())
                    {
                        tabbarPopupWindow.dismiss();
                        String a = (String) tabbarPopupWindowAdapter.getItem(position);
                        String url = "gmu://web?startPage=http://www.baidu.com";
                        GmuManager.getInstance().openGmu(GMUActivity.this, url);
                    }

                }


            });


        }


        if(index==0)
        {
            ArrayList<String> datas = new ArrayList<String>();
            tabbarPopupWindowAdapter.setDatalist(datas);
        }else if(index==1)
        {
            ArrayList<String> datas = new ArrayList<String>();


            tabbarPopupWindowAdapter.setDatalist(datas);
        }else if(index==2)
        {
            ArrayList<String> datas = new ArrayList<String>();


            tabbarPopupWindowAdapter.setDatalist(datas);
        }

        tabbarPopupWindowAdapter.notifyDataSetChanged();

        int [] location = new int[2] ;
        backView.getLocationOnScreen(location);//获取在当前窗口内的绝对坐标




        //让popwindow的居中
        if(backView.getWidth()<GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP)){
            int diff = GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP) - backView.getWidth();
            if(index == 0 && mMenusLength>=2){
                location[0] += GmuUtils.dip2px(GMUActivity.this, 6);
            }else if(mMenusLength>=2 && index == mMenusLength-1){
                location[0] = location[0] - diff - GmuUtils.dip2px(GMUActivity.this, 6);
            }else{
                int tabBarButtonWidth = tabBar.getChildAt(index).getWidth();
                location[0] = location[0] - (GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP) - tabBarButtonWidth) / 2;

            }
        }else{
            int tabBarButtonWidth = tabBar.getChildAt(index).getWidth();
            location[0] = location[0] + (tabBarButtonWidth - GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP)) / 2;
        }

        if(backView.getWindowToken() != null)
        {
            tabbarPopupWindow.showAtLocation(backView, Gravity.NO_GRAVITY, location[0], location[1] - GmuUtils.dip2px(GMUActivity.this, tabbarPopupWindowAdapter.getCount()*TabbarPopupWindowItemWidthDP) - GmuUtils.dip2px(GMUActivity.this, 10));
        }

    }
    @Override
    public boolean beforeTabChange(int currentId, int clickedId) {
        int position = -1;
        int readl = -1;
        for(int i = 0; i < mMenusLength; i++) {
            View child = tabBar.getChildAt(i);
            int id;
            if (child instanceof FrameLayout) {
                id = ((FrameLayout) child).getChildAt(0).getId();
            } else {
                id = child.getId();
            }
            if (id == clickedId) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            String title = mGmuBundles[position].getString("bundle_key_gmu_title");
            String key = getClass().getName() + "." + title +position;
            String url = mGmuBundles[position].getString("bundle_key_gmu_url");
            String type = mGmuBundles[position].getString("bundle_key_type");

            if (mJuttingButton != null) {
                for (Map.Entry<Integer, JuttingTabBarButton> entry : mJuttingButton.entrySet()) {
                    if (entry.getKey() == position) {
                        entry.getValue().performAnimation();
                    } else {
                        entry.getValue().performAnimation(false);
                    }
                }
            }

            if(!TextUtils.isEmpty(type) && type.equals("event")){

                if(mSubPageTabBarCallback != null){
                    mSubPageTabBarCallback.beforeTabChange(position,-20121104);
                }

            }else {

                if(mSubPageTabBarCallback != null){
                    mSubPageTabBarCallback.beforeTabChange(position,clickedId);
                }

                if (currentId == clickedId && tabBar.getChildAt(position).isSelected()) {
                    if(goToLogin){
                        goToLogin = false;
                    } else {
                        return false;
                    }
                }
                if (isFront) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("containerId", mLayout.getContent().getId());
                        jsonObject.put("pageid", key);

                        readl = GmuManager.getInstance().openGmu(getActivity(), url, jsonObject, mGmuBundles[position]);
                        if(readl == -12){
                            switchTempIndex = position;
                            goToLogin = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // 打开成功后才更新当前选中的tab
        if(readl == 0){
            mCurrentIndex = position;
            updateTabBarSelection(position);
        }

        // 给tabbarclick添加监听
        if (mTabBarClickListeners != null && currentId != clickedId) {
            String title = mGmuBundles[mCurrentIndex].getString("bundle_key_gmu_title");
            String key = getClass().getName() + "." + title +mCurrentIndex;
            IGMUTabBarButtonClick buttonClick = mTabBarClickListeners.get(key);
            if (buttonClick != null) {
                buttonClick.onTabBarClick(mCurrentIndex);
            }
        }


        return false;
    }

    private void updateTabBarSelection(int position){
        float density = getResources().getDisplayMetrics().density;
        for(int i = 0; i < mMenusLength; i++) {

            View tabBarButton = tabBar.getChildAt(i);
            String mTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
            String url = mGmuBundles[i].getString("bundle_key_gmu_url");
            String type = mGmuBundles[i].getString("bundle_key_type");
            String style = mGmuBundles[i].getString("bundle_key_style");
            String mIconUrl;

            if(i==position){

                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))){
                    if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))){
                        mIconUrl = "menu_"+i+"_sel";
                    }else{
                        mIconUrl = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                } else {
                    mIconUrl = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");
                }
                // 底部tabbar切换时灯塔的调用
                try {
                    InformationCollection collection = InformationCollection.getInstance();
                    if(collection != null){
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("position", "menu_tab_" + i);
                        if(url != null && url.startsWith("http")) {
                            hashMap.put("startpage", url);
                            InformationCollection.getInstance().sendEvent("enter_web_external", hashMap);
                        } else {
                            URI mURI = URI.create(url);
                            String host = mURI.getAuthority();
                            String mName = mURI.getFragment();
                            if (mName != null && !TextUtils.isEmpty(mName)) {
                                InformationCollection.getInstance().sendEvent("enter_"+host+"_"+mName,hashMap);
                            } else {
                                InformationCollection.getInstance().sendEvent("enter_"+host,hashMap);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if(TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))){
                    mIconUrl = "menu_"+i;
                }else{
                    mIconUrl = mGmuBundles[i].getString("bundle_key_gmu_icon");
                }
            }

            if(tabBarButton instanceof FrameLayout){
                tabBarButton = ((FrameLayout) tabBarButton).getChildAt(0);
            }
            if(tabBarButton instanceof  TabBarButton){
                TabBarButton btn = ((TabBarButton) tabBarButton);
                btn.setText(mTitle);

                if(i == position){
                    btn.setTextColor(highLightColor);
                } else {
                    btn.setTextColor(normalColor);
                }

                Drawable drawable;
                if (mIconUrl.startsWith(AppConfig.QII__LOCAL_FILEPATH_TRANSFER)) {
                    drawable = GmuUtils.getDrawable(getActivity(), mIconUrl);
                } else {
                    drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(mIconUrl));
                }
                if (drawable != null) {
                    drawable.setBounds(0, 0, GmuUtils.dip2px(getApplicationContext(), 25), GmuUtils.dip2px(getApplicationContext(), 25));
                    btn.setCompoundDrawables(null, drawable, null, null);
                }
            } else if (tabBarButton instanceof ImageView) {
                if ("event".equals(type)) {
                    if (TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
                        mIconUrl = "menu_" + i;
                    } else {
                        mIconUrl = mGmuBundles[i].getString("bundle_key_gmu_icon");
                    }
                }
                if(TextUtils.equals("jutting", style)) {
                    if (!TextUtils.isEmpty(mIconUrl)) {
                        Drawable drawable = GmuUtils.getDrawable(
                                getActivity(),
                                GmuManager.getInstance().getGMUIconDirectory(mIconUrl));
                        if (drawable != null && mJuttingButton != null && mJuttingButton.get(i) != null) {
                            drawable.setBounds(0, 0, mButtonWidth, mButtonWidth);
                            mJuttingButton.get(i).setImageDrawable(drawable);

                            if (!TextUtils.isEmpty(mIconUrl)) {
                                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                                ((ImageView) tabBarButton).setImageDrawable(colorDrawable);
                                double juttedPercent = 0.375;
                                if (mGmuBundles[i].get("juttedPercent") != null && mGmuBundles[i].get("juttedPercent") instanceof Number) {
                                    double temp = mGmuBundles[i].getDouble("juttedPercent");
                                    if (temp >= 0 && temp <= 0.5) {
                                        juttedPercent = temp;
                                    }
                                }
                                if (i == position) {
                                    mJuttingButton.get(i).getText().setTextColor(highLightColor);
                                    if ("selected".equals(type)) {
                                        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getLayoutParams();
                                        if (mJuttingButton.get(i).getText().getVisibility() == View.VISIBLE) {
                                            rlp.bottomMargin = (int) (7 * density);
                                            rlp.width = mButtonWidth;
                                            rlp.height = (int)((32/(1-juttedPercent) + 18) * density);
                                            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getImage().getLayoutParams();
                                            rlp1.width = (int)(32/(1-juttedPercent) * density);
                                            rlp1.height = rlp1.width;
                                            mJuttingButton.get(i).getImage().setLayoutParams(rlp1);
                                        } else {
                                            rlp.bottomMargin = 0;
                                            rlp.height = (int) (57/(1-juttedPercent) * density);
                                            rlp.width = rlp.height;
                                        }
                                        rlp.leftMargin = mButtonWidth * i - (rlp.width - mButtonWidth) / 2;
                                        mJuttingButton.get(i).setLayoutParams(rlp);
                                    }
                                } else {
                                    mJuttingButton.get(i).getText().setTextColor(normalColor);
                                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getLayoutParams();
                                    if ("selected".equals(type)) {
                                        rlp.bottomMargin = (int) (7 * density);
                                        rlp.width = mButtonWidth;
                                        rlp.height = (int) (46 * density);
                                        RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getImage().getLayoutParams();
                                        rlp1.width = -1;
                                        rlp1.height = -1;
                                        mJuttingButton.get(i).getImage().setLayoutParams(rlp1);
                                    } else {
                                        if (mJuttingButton.get(i).getText().getVisibility() == View.VISIBLE) {
                                            rlp.bottomMargin = (int) (7 * density);
                                            rlp.width = mButtonWidth;
                                            rlp.height = (int) ((32/(1-juttedPercent) + 18) * density);
                                            RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) mJuttingButton.get(i).getImage().getLayoutParams();
                                            rlp1.width = (int) (32/(1-juttedPercent) * density);
                                            rlp1.height = rlp1.width;
                                            mJuttingButton.get(i).getImage().setLayoutParams(rlp1);
                                        } else {
                                            rlp.bottomMargin = 0;
                                            rlp.height = (int) (57/(1-juttedPercent) * density);
                                            rlp.width = rlp.height;
                                        }
                                    }
                                    rlp.leftMargin = mButtonWidth * i - (rlp.width - mButtonWidth) / 2;
                                    mJuttingButton.get(i).setLayoutParams(rlp);
                                }
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(mIconUrl)) {
                    Drawable drawable = GmuUtils.getDrawable(
                            getActivity(), GmuManager.getInstance().getGMUIconDirectory(mIconUrl));
                    if (drawable != null) {
                        drawable.setBounds(0, 0, tabBarButton.getWidth(), tabBarButton.getHeight());
                        ((ImageView) tabBarButton).setImageDrawable(drawable);
                    }
                }
            }
        }

        for(int i = 0; i < mMenusLength; i++){
            View tabBarButton = tabBar.getChildAt(i);
            if(tabBarButton!=null){
                tabBarButton.setEnabled(false);
                tabBarButton.setClickable(false);
            }
        }
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mMenusLength; i++) {
                    View tabBarButton = tabBar.getChildAt(i);
                    if(tabBarButton!=null){
                        tabBarButton.setEnabled(true);
                        tabBarButton.setClickable(true);
                    }
                }

            }
        }, 300);
    }


    @Override
    public void afterTabChanged(FragmentGroup fragmentGroup) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Fragment callBackFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);

        if(callBackFragment != null){
            callBackFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void registerPushCallback() {


        if (AbstractPushManager.getInstance() != null) {
            AbstractPushManager.getInstance().setReceivePushCallBack(new HLPushReceiveCallBack() {
                @Override
                public void onAction(String s, Bundle bundle) {
                    if (bundle != null) {
                        try {
                            JSONObject data = new JSONObject(bundle.getString(AppConfig.getConfig("push_extra")));
                            String url = data.optString("url");
                            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                                openJumpPage(url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onResult(String s, Bundle bundle) {

                }
            });
        }

    }


    /**
     * 通过Class.forName反射调用SmsReader,如果这个类存在，
     * 则调用该类中的getSmsFromPhone方法，并注册短信到达的广播。
     */
    private void registerSmsReciver() {
        try {
            Class<?> aClass = Class.forName("com.wellebex.smsreadergmu.SmsReader");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(Context.class);
            declaredConstructor.setAccessible(true);
            Object o = declaredConstructor.newInstance(GMUActivity.this);
            Method method = aClass.getMethod("getSmsFromPhone");
            Object invoke = method.invoke(o);
            IntentFilter filter = new IntentFilter();//创建IntentFilter对象
            // 注册一个广播，用于监听短信到达。
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");

            Class<?> reciverClass = Class.forName("com.wellebex.smsreadergmu.SmsReciver");
            myService = (BroadcastReceiver) reciverClass.newInstance();

            GMUActivity.this.registerReceiver(myService, filter);//注册BroadcastReceaver
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openJumpPage(String url) {
        // 没有传入地址时检查push历史存储记录 如果有就打开
        if (TextUtils.isEmpty(url)) {
            SharedPreferences pushData = this.getSharedPreferences("gmu", MODE_PRIVATE);
            if (pushData != null) {
                String savedJumpTo = pushData.getString("jumpto", "");
                SharedPreferences.Editor editor = pushData.edit();
                editor.putString("jumpto", "");
                editor.apply();
                if (!TextUtils.isEmpty(savedJumpTo))
                    url = savedJumpTo;
            }
        }
        if (!TextUtils.isEmpty(url))
            GmuManager.getInstance().openGmu(GMUActivity.this, url);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus){
            if (!hasAdPage && isFirstRun && mNeedPreLoad) {
                //第一次启动进来的时候预加载其余的tab模块
                for (int i = 0; i < mMenusLength; i++) {
                    if (i != defaultSelectedIndex) {
                        String url = mGmuBundles[i].getString("bundle_key_gmu_url");
                        //lightweb不在预加载逻辑里处理
                        if (url.contains("gmu://lightweb")) {
                            continue;
                        }
                        String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                        String key = getClass().getName() + "." + title + i;
                        String type = mGmuBundles[i].getString("bundle_key_type");

                        if (!TextUtils.isEmpty(url) && (TextUtils.isEmpty(type) || !"event".equals(type))) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("pageid", key);
                                jsonObject.put("containerId", mLayout.getContent().getId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Bundle bundle = new Bundle(mGmuBundles[i]);
                            bundle.putBoolean("bundle_key_need_cache", true);
                            GmuManager.getInstance().preLoadGmuPage(GMUActivity.this, url, jsonObject, bundle);
                        }
                    }
                }
                //然后隐藏预加载渲染出来的主页
                for (int i = 0; i < mMenusLength; i++) {
                    if (i != defaultSelectedIndex) {
                        String title = mGmuBundles[i].getString("bundle_key_gmu_title");
                        String url = mGmuBundles[i].getString("bundle_key_gmu_url");
                        String type = mGmuBundles[i].getString("bundle_key_type");

                        if (!TextUtils.isEmpty(url) && (TextUtils.isEmpty(type) || !"event".equals(type))) {
                            String key = getClass().getName() + "." + title + i;
                            Fragment fragment = (Fragment) HybridCore.getInstance().getPageManager().getPage(key);
                            if (fragment != null) {
                                FragmentManager mFragmentManager = getSupportFragmentManager();
                                FragmentTransaction fTransaction = mFragmentManager.beginTransaction();
                                fTransaction.hide(fragment);
                                fTransaction.commitAllowingStateLoss();
                                mFragmentManager.executePendingTransactions();
                            }
                        }
                    }
                }

                if(mNeedPreLoad &&  !TextUtils.isEmpty(AppConfig.getConfig("switchTabIndex"))&&!"null".equals(AppConfig.getConfig("switchTabIndex"))){
                    try {
                        switchTab(Integer.parseInt(AppConfig.getConfig("switchTabIndex")));
                        AppConfig.setConfig("switchTabIndex", "null");
                    }catch (Exception e){
                    }
                }


                isFirstRun = false;
                mNeedPreLoad = false;
            }else if (hasAdPage) {
                hasAdPage = false;
                isFirstRun = false;
            }
            openJumpPage(null);
        }
    }


    private void quoteNotice(Boolean notice) {


        if(notice && !hasAdPage)   {
            String msg = DialogUtils.getInstance().getMsgContent();
            if (!TextUtils.isEmpty(msg)) {
                DialogUtils.getInstance().openDialog(msg);
            } else {
                DialogUtils.getInstance().setDialogUtilsHandler(new DialogUtils.DialogUtilsHandler() {
                    @Override
                    public void dialogContentReceive(String msg) {
                        DialogUtils.getInstance().openDialog(msg);
                    }
                });
            }
        }
    }


    /**
     * 请求公告信息
     */
    private void notice() {
        if (opennotice) {
            GMUServiceHelper.getInstance().requestLightNotice(new GMUServiceHelper.Callback() {
                @Override
                public void onResult(JSONObject callBackObj) {
                    if (callBackObj == null || !callBackObj.has("data") || callBackObj.isNull("data")) {   //如果没有数据的情况
                    } else {
                        try {
                            JSONObject data = callBackObj.getJSONObject("data");
                            String href = "";
                            String title = "";
                            String content = "";
                            String mode = "";  //    0:每次显示  1:首次显示
                            String id = "";
                            int noticeType = -1;
                            if (data.has("href")) {
                                href = data.getString("href");
                            }
                            if (data.has("title")) {    //标题
                                title = data.getString("title");
                            }
                            if (data.has("content")) {
                                content = data.getString("content");
                            }
                            if (data.has("mode")) {
                                mode = data.getString("mode");
                            }
                            if (data.has("id")) {  //公告id
                                id = data.getString("id");
                            }
                            if (data.has("notice_type")) {
                                noticeType = data.optInt("notice_type", -1);
                            }
                            if ("1".equals(mode)) {
                                String idStr = "firstShowNotice" + id;
                                if (!"true".equals(AppConfig.getConfig(idStr))) {
                                    AppConfig.setConfig(idStr, "true");
                                    showLightNoticeDialog(title, content, href);
                                }
                            } else {
                                if (noticeType == 2) {
                                    showMaintenanceNoticeDialog(title, content, href);
                                } else {
                                    showLightNoticeDialog(title, content, href);
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.i("GMUActivity", "notice(): parse notice data to json fail");
                            return;
                        }

                    }
                }
            });
        }
    }

    public void showViews(Context context) {
        getBaseLayout().addView(mOverlayView);
    }


    public void hideViews() {
        if (!isFinishing() && mOverlayView != null) {
            if (mOverlayView.getVisibility() == View.VISIBLE) {
                getBaseLayout().removeView(mOverlayView);
                mOverlayView = null;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!hasAdPage && null != mainPageBadgeBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        if(myService != null){
            unregisterReceiver(myService);
        }

        if (null != mainPageBadgeBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mainPageBadgeBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mainPageBadgeBroadcastReceiver);
            mainPageBadgeBroadcastReceiver = null;
        }
    }

    private void registerMyReceiver() {
        if (null == mainPageBadgeBroadcastReceiver) {
            mainPageBadgeBroadcastReceiver = new MainPageBroadcastReceiver();
        }
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.wellebex.add_tabbarBadge");
        myIntentFilter.addAction("com.wellebex.remove_tabbarBadge");
        myIntentFilter.addAction("com.wellebex.openSlideMenu");
        myIntentFilter.addAction("com.wellebex.closeSlideMenu");
        myIntentFilter.addAction("com.wellebex.SlideMenu");
        LocalBroadcastManager.getInstance(GMUActivity.this).registerReceiver(mainPageBadgeBroadcastReceiver, myIntentFilter);
    }


    private void delayDismissOverlayView() {
        if (mOverlayView != null && mOverlayView.getVisibility() == View.VISIBLE) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissOverlayView();
                }
            }, 500);
        }
    }


    /**
     * show warning popwindow if there is new warning.
     */
    private void showLightNoticeDialog(final String title, final String message, final String href) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(null == GMUActivity.this.mNoticeDialog){
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    if((!TextUtils.isEmpty(href)) && href.toLowerCase().startsWith("http")){
                        builder.setPositiveButton("去看看",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GmuManager.getInstance().openGmu(GMUActivity.this,href);
                                GMUActivity.this.mNoticeDialog.dismiss();
                            }
                        });
                    }
                    builder.setNegativeButton("关闭",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GMUActivity.this.mNoticeDialog.dismiss();
                        }
                    });
                    builder.setCancelable(true);

                    if (!isFinishing()) {
                        GMUActivity.this.mNoticeDialog = builder.show();
                    }
                } else {
                    if(!isFinishing() && mNoticeDialog.isShowing()){
                        GMUActivity.this.mNoticeDialog.dismiss();
                    }
                    if(!isFinishing()){
                        GMUActivity.this.mNoticeDialog.show();
                    }
                }

            }
        });
    }

    /**
     * 紧急公告样式
     * show warning popwindow if there is new warning.
     */
    private void showMaintenanceNoticeDialog(final String title, final String message, final String href) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if(null == mNoticeDialog){
                    AlertDialog.Builder builder = new AlertDialog.Builder(GMUActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message);

                    if((!TextUtils.isEmpty(href)) && href.toLowerCase().startsWith("http")){
                        builder.setPositiveButton("去看看",null);
                    }
                    if (!isFinishing()) {
                        mNoticeDialog = builder.show();
                        mNoticeDialog.setCanceledOnTouchOutside(false);
                        mNoticeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GmuManager.getInstance().openGmu(GMUActivity.this, href);
                            }
                        });
                        mNoticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog,
                                                 int keyCode, KeyEvent event) {

                                if (event.getAction() == KeyEvent.ACTION_UP) {//屏蔽按键时间，如返回等，避免出现异常
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        onBackPressed();
                                        return true;
                                    }
                                }
                                return false;
                            }

                        });
                    }
                } else {
                    if(!isFinishing()) {
                        mNoticeDialog.show();
                    }
                }

            }
        });
    }


    @Override
    public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
        mSubPageTabBarCallback = callback;
    }

    public void setTabBarClickListener(String key, IGMUTabBarButtonClick click) {
        if (mTabBarClickListeners == null) {
            mTabBarClickListeners = new Hashtable<>();
        }
        if (mTabBarClickListeners != null & !TextUtils.isEmpty(key) && click != null) {
            mTabBarClickListeners.put(key, click);
        }
    }

    public  class MainPageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // 改变悬浮标志
            if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge") || action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge")) {
                int indexTab = intent.getIntExtra("tabIndex", 0);
                String badgevalue = intent.getStringExtra("bageValue");
                View btnContent = tabBar.getChildAt(indexTab);
                String type = mGmuBundles[indexTab].getString("bundle_key_type");
                //主页按钮有动画时不添加角标
                if ("event".equals(type)) {
                    return;
                }
                if (btnContent instanceof FrameLayout) {
                    BadgeRedView badgeRedView = (BadgeRedView) ((FrameLayout) btnContent).getChildAt(1);
                    if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {
                        mRedPointView[indexTab] = badgeRedView;
                        if (!TextUtils.isEmpty(badgevalue)) {
                            //传过来有值的话直接显示传过来的值
                            mRedPointView[indexTab].setText(badgevalue);
                            mRedPointView[indexTab].setTextColor(Color.parseColor("#ffffff"));
                            mRedPointView[indexTab].setRedPointTextSize(9);
                            mRedPointView[indexTab].setRedPointPadding(5,1,5,1);
                            mRedPointView[indexTab].setBackground(9, Color.parseColor("#d3321b"));
                        } else {
                            //否则就显示红点
                            mRedPointView[indexTab].setText("0");
                            mRedPointView[indexTab].setRedPointTextSize(5);
                            mRedPointView[indexTab].setTextColor(Color.parseColor("#d3321b"));
                            mRedPointView[indexTab].setRedPointPadding(3,1,3,1);
                            mRedPointView[indexTab].setBackground(5, Color.parseColor("#d3321b"));
                        }
                        mRedPointView[indexTab].setVisibility(View.VISIBLE);
                    }

                    if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge") && mRedPointView[indexTab] != null) {
                        mRedPointView[indexTab].setVisibility(View.GONE);
                    }
                } else if (btnContent instanceof  TabBarButton) {
                    TabBarButton btn = (TabBarButton) btnContent;
                    if (action.equalsIgnoreCase("com.wellebex.add_tabbarBadge")) {
                        mRedPointView[indexTab] = new BadgeRedView(getActivity());
                        Drawable drawable = btn.getCompoundDrawables()[1];
                        int iconWidth;
                        if (null != drawable) {
                            iconWidth = drawable.getIntrinsicWidth();

                            mRedPointView[indexTab].setBadgeGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
                            mRedPointView[indexTab].setBadgeMargin(iconWidth/2+5,0, 0, 0);
                        } else {
                            TextPaint paint = btn.getPaint();
                            Rect rect = new Rect();
                            paint.getTextBounds(btn.getText().toString(),0,btn.getText().toString().length(),rect);
                            iconWidth = rect.width();
                            int textHeight = rect.height();

                            if (btn.getText().toString().length() > 3) {
                                mRedPointView[indexTab].setBadgeGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
                                mRedPointView[indexTab].setBadgeMargin(0, 0, 0, textHeight/4);
                            } else if (btn.getText().toString().length() == 3){
                                mRedPointView[indexTab].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[indexTab].setBadgeMargin(iconWidth/4-5,0,0,textHeight/4);
                            } else if (btn.getText().toString().length() == 2) {
                                mRedPointView[indexTab].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[indexTab].setBadgeMargin(iconWidth/4,0,0,textHeight/4);
                            } else {
                                mRedPointView[indexTab].setBadgeGravity(Gravity.CENTER);
                                mRedPointView[indexTab].setBadgeMargin(iconWidth/4+5,0,0,textHeight/4);
                            }
                        }

                        mRedPointView[indexTab].setTargetView(btn);
                        if (!TextUtils.isEmpty(badgevalue)) {
                            //传过来有值的话直接显示传过来的值
                            mRedPointView[indexTab].setText(badgevalue);
                            mRedPointView[indexTab].setRedPointTextSize(9);
                            mRedPointView[indexTab].setRedPointPadding(5,1,5,1);
                            mRedPointView[indexTab].setBackground(9, Color.parseColor("#d3321b"));
                            mRedPointView[indexTab].setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            //否则就显示红点
                            mRedPointView[indexTab].setText("0");
                            mRedPointView[indexTab].setRedPointTextSize(5);
                            mRedPointView[indexTab].setTextColor(Color.parseColor("#d3321b"));
                            mRedPointView[indexTab].setRedPointPadding(3,1,3,1);
                            mRedPointView[indexTab].setBackground(5, Color.parseColor("#d3321b"));
                        }
                        mRedPointView[indexTab].setVisibility(View.VISIBLE);
                    }

                    if (action.equalsIgnoreCase("com.wellebex.remove_tabbarBadge") && mRedPointView[indexTab] != null) {
                        mRedPointView[indexTab].setVisibility(View.GONE);
                    }
                }

            } else if (action.equalsIgnoreCase("com.wellebex.openSlideMenu")) {

                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (!mSlideOpened) {
                    //打开菜单
                    showSlideAnimation();
                }

            } else if (action.equalsIgnoreCase("com.wellebex.closeSlideMenu")) {

                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (mSlideOpened) {
                    //关闭菜单
                    closeSlideAnimation();
                }

            } else if (action.equalsIgnoreCase("com.wellebex.SlideMenu")) {

                transX = getBaseLayout().getContainer().getScrollX();
                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }
                if (mSlideOpened) {
                    closeSlideAnimation();
                } else {
                    showSlideAnimation();
                }
            }
        }
    }

    private class TabbarPopupWindowAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> datalist;


        public void setDatalist(ArrayList<String> datalist) {
            this.datalist = datalist;
        }


        public TabbarPopupWindowAdapter(Context context, ArrayList<String> list) {
            this.datalist = list;
            this.mContext = context;

        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public Object getItem(int position) {
            return datalist.get(position);
        }

        StateListDrawable createSelector() {
            int normal = Color.parseColor("#f2f2f2");
            int normalfoc = Color.parseColor("#00ffffff");
            StateListDrawable sd = new StateListDrawable();
            ColorDrawable s = new ColorDrawable(normal);
            ColorDrawable b = new ColorDrawable(normalfoc);
            sd.addState(new int[]{
                    android.R.attr.state_pressed,android.R.attr.state_enabled }, s);
            sd.addState(new int[] {
                    android.R.attr.state_enabled }, b);
            sd.addState(new int[] {}, b);
            return sd;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = new LinearLayout(GMUActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowWidthDP), GmuUtils.dip2px(GMUActivity.this, TabbarPopupWindowItemWidthDP)));

                TextView tv = new TextView(GMUActivity.this);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                tv.setGravity(Gravity.CENTER);
                lp.topMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                lp.bottomMargin = GmuUtils.dip2px(GMUActivity.this, 6);
                lp.leftMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                lp.rightMargin = GmuUtils.dip2px(GMUActivity.this, 4);
                tv.setLayoutParams(lp);
                ((LinearLayout) view).addView(tv);
            }
            String fileName = (String) datalist.get(position);
            ((TextView) ((LinearLayout) view).getChildAt(0)).setText(fileName);
            view.setBackgroundDrawable(createSelector());
            return view;


        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (mSlideLayout != null && (event.getAction() == MotionEvent.ACTION_UP || System.currentTimeMillis() - lastTime >= FRAM_STEP)) {
            lastTime = System.currentTimeMillis();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //按下屏幕
                lastX = event.getX();
                lastY = event.getY();

                deltaX = 0f;
                moveX = 0f;

                downTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                //移动屏幕
                if (!(lastX >= TOUCH_THRESHOLD_WIDTH && !mSlideOpened)) {
                    moveY = event.getY();

                    if (!(inSliding || mSlideOpened) && (moveY - lastY > THRESHOLD_WIDTH * 2 || moveY - lastY < -THRESHOLD_WIDTH * 2)) {
                        return super.dispatchTouchEvent(event);
                    }

                    moveX = event.getX();

                    deltaX = moveX - lastX;
                    transX = getBaseLayout().getContainer().getScrollX();

                    if (inSliding) {
                        if (deltaX > WIDTH_SCALE * mScreenWidth) {
                            deltaX = WIDTH_SCALE * mScreenWidth;
                        }

                        if (deltaX < 0) {
                            deltaX = 0;
                        }

                        if (mLayout.getContentTouchAble()) {
                            mLayout.setContentTouchAble(false);
                            if (getHeader() != null) {
                                getHeader().setContentTouchAble(false);
                            }
                            if (mSlideLayout != null) {
                                mSlideLayout.setContentTouchAble(true);
                            }
                        }
                    }

                    if (deltaX >= THRESHOLD_WIDTH || inSliding) {

                        if (deltaX == 0 && mDisableTouchShowing && mDarkMask != null) {
                            getBaseLayout().getContainer().removeView(mDarkMask);
                            mDisableTouchShowing = false;
                            if (!mLayout.getContentTouchAble()) {
                                mLayout.setContentTouchAble(true);
                                if (getHeader() != null) {
                                    getHeader().setContentTouchAble(true);
                                }
                                if (mSlideLayout != null) {
                                    mSlideLayout.setContentTouchAble(false);
                                }
                            }
                        }

                        if (!mSlideOpened) {
                            inSliding = true;

                            if (!mDisableTouchShowing) {
                                mDisableTouchShowing = true;
                                if (mDarkMask != null) {
                                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    mDarkMask.setLayoutParams(param);
                                    getBaseLayout().getContainer().addView(mDarkMask);

                                }
                            }

                            getBaseLayout().scrollContentTo(-deltaX, 0);
                            if (mSlideLayout != null) {
                                mSlideLayout.scrollTo((int) (-1.0f * deltaX / STEP_SCALE + (1.0f - WIDTH_SCALE) * mScreenWidth), 0);
                            }

                            if (mDarkMask != null) {
                                mDarkMask.setAlpha(0.5f * (-transX / (WIDTH_SCALE * mScreenWidth)));
                            }
                        }
                    } else if (deltaX <= -THRESHOLD_WIDTH && mSlideOpened) {
                        if (-WIDTH_SCALE * mScreenWidth - deltaX > 0) {
                            getBaseLayout().scrollContentTo(0f, 0);
                            if (mSlideLayout != null) {
                                mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * mScreenWidth), 0);
                            }
                        } else {
                            getBaseLayout().scrollContentTo(-WIDTH_SCALE * mScreenWidth - deltaX, 0);
                            if (mSlideLayout != null) {
                                mSlideLayout.scrollTo((int) (-deltaX / STEP_SCALE), 0);
                            }
                        }
                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(0.5f * (-transX / (WIDTH_SCALE * mScreenWidth)));
                        }
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                transX = getBaseLayout().getContainer().getScrollX();

                if (mDarkMask != null) {
                    lastAlpha = mDarkMask.getAlpha();
                }

                long upTime = System.currentTimeMillis();

                if (deltaX > 0) {
                    if (inSliding || deltaX >= THRESHOLD_WIDTH) {
                        if (transX >= WIDTH_SCALE * mScreenWidth) {
                        } else if (upTime - downTime < THRESHOLD_TIME) {
                            showSlideAnimation();
                        } else if (-transX >= mScreenWidth / 2) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    }
                } else {
                    if (mSlideOpened && event.getX() > WIDTH_SCALE * mScreenWidth) {
                        closeSlideAnimation();
                    } else if (deltaX <= -THRESHOLD_WIDTH && transX < 0) {
                        if (upTime - downTime < THRESHOLD_TIME) {
                            closeSlideAnimation();
                        } else if (-transX >= mScreenWidth / 2) {
                            showSlideAnimation();
                        } else {
                            closeSlideAnimation();
                        }
                    } else if (deltaX > THRESHOLD_WIDTH || deltaX <= -THRESHOLD_WIDTH) {
                        mSlideOpened = false;
                    }
                }

                inSliding = false;
            }

            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public void showSlideAnimation() {
        if (mSlideLayout == null) {
            return;
        }

        mSlideOpened = true;
        if (mLayout.getContentTouchAble()) {
            mLayout.setContentTouchAble(false);
            if (getHeader() != null) {
                getHeader().setContentTouchAble(false);
            }
            if (mSlideLayout != null) {
                mSlideLayout.setContentTouchAble(true);
            }
        }
        if (!mDisableTouchShowing) {
            mDisableTouchShowing = true;
            if (mDarkMask != null) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                mDarkMask.setLayoutParams(param);
                getBaseLayout().getContainer().addView(mDarkMask);

            }
        }

        mAnimationHandler.sendEmptyMessage(6101);
    }


    public void closeSlideAnimation() {
        if (mSlideLayout == null) {
            return;
        }
        mSlideOpened = false;
        mAnimationHandler.sendEmptyMessage(6102);
    }

    /**
     * 侧边栏打开(6101)与关闭(6102)动画的handler，按帧间隔逐步推进
     */
    Handler mAnimationHandler = new Handler() {
        int curretStep = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null && msg.what == 6101) {
                this.removeMessages(6101);
                if (curretStep <= ANIM_DURATION) {
                    float ratio = mInterpolator.getInterpolation((float) curretStep / (float) ANIM_DURATION);
                    float value = -transX + (WIDTH_SCALE * mScreenWidth - (-transX)) * ratio;

                    getBaseLayout().scrollContentTo(-value, 0);
                    if (mSlideLayout != null) {
                        mSlideLayout.scrollTo((int) ((-(1.0f - WIDTH_SCALE) * mScreenWidth + -transX / STEP_SCALE) * (ratio - 1.0f)), 0);
                    }

                    if (mDarkMask != null) {
                        mDarkMask.setAlpha(lastAlpha + (0.5f - lastAlpha) * ratio);
                    }

                    curretStep += TRANS_STEP;

                    long curTime = System.currentTimeMillis();
                    this.sendEmptyMessageDelayed(6101, FRAM_STEP - curTime % FRAM_STEP);
                } else {
                    getBaseLayout().scrollContentTo(-(WIDTH_SCALE * mScreenWidth), 0);
                    if (mSlideLayout != null) {
                        mSlideLayout.scrollTo(0, 0);
                    }

                    if (mDarkMask != null) {
                        mDarkMask.setAlpha(0.5f);
                    }

                    curretStep = 0;
                }
            } else if (msg != null && msg.what == 6102) {
                this.removeMessages(6102);
                if (curretStep <= ANIM_DURATION) {
                    float ratio = mInterpolator.getInterpolation((float) curretStep / (float) ANIM_DURATION);

                    if (deltaX > 0) {
                        float value = (ratio - 1.0f) * deltaX;
                        getBaseLayout().scrollContentTo(value, 0);

                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * mScreenWidth + value / STEP_SCALE), 0);
                        }

                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(lastAlpha - lastAlpha * ratio);
                        }
                    } else {
                        float value = (1.0f - ratio) * (WIDTH_SCALE * mScreenWidth + deltaX);
                        getBaseLayout().scrollContentTo(-value, 0);

                        if (mSlideLayout != null) {
                            mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * mScreenWidth - value / STEP_SCALE), 0);
                        }

                        if (mDarkMask != null) {
                            mDarkMask.setAlpha(lastAlpha - lastAlpha * ratio);
                        }
                    }

                    curretStep += TRANS_STEP;

                    long curTime = System.currentTimeMillis();
                    this.sendEmptyMessageDelayed(6102, FRAM_STEP - curTime % FRAM_STEP);
                } else {

                    getBaseLayout().scrollContentTo(0, 0);

                    if (mSlideLayout != null) {
                        mSlideLayout.scrollTo((int) ((1.0f - WIDTH_SCALE) * mScreenWidth), 0);
                    }

                    if (mDisableTouchShowing && mDarkMask != null) {
                        mDarkMask.setAlpha(0);
                        getBaseLayout().getContainer().removeView(mDarkMask);
                        mDisableTouchShowing = false;
                    }
                    if (!mLayout.getContentTouchAble()) {
                        mLayout.setContentTouchAble(true);
                        if (getHeader() != null) {
                            getHeader().setContentTouchAble(true);
                        }
                        if (mSlideLayout != null) {
                            mSlideLayout.setContentTouchAble(false);
                        }
                    }

                    curretStep = 0;
                }
            }
        }
    };

    /**
     * 设置tabbar的显示与否
     * @param needShow true为显示，false为不显示
     * @param hasAnimate 是否使用动画
     * @return 始终为true
     */
    public boolean showTabBar(final boolean needShow, boolean hasAnimate) {
        if (mLayout.getFooter().isShown() != needShow) {
            if (needShow) {
                if (hasAnimate) {
                    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getFooter().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    getFooter().startAnimation(animation);
                } else {
                    getFooter().setVisibility(View.VISIBLE);
                }
            } else {
                if (hasAnimate) {
                    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                            TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
                    animation.setDuration(500);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            getFooter().setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    getFooter().startAnimation(animation);
                } else {
                    getFooter().setVisibility(View.GONE);
                }
            }
        }

        return true;
    }

    public boolean setTabBarStyle(Integer normal, Integer highLight, Integer backgroundColor) {
        TabBarGroup tabBarGroup = getTabBarGroup();
        if (backgroundColor != null) {
            tabBarGroup.setBackgroundColor(backgroundColor);
        }
        if (highLight != null) {
            highLightColor = highLight;
        }
        if (normal != null) {
            normalColor = normal;
        }
        for (int i=0; i<mMenusLength; i++) {
            View tabBarButton = tabBarGroup.getChildAt(i);
            if (tabBarButton != null) {
                if (tabBarButton instanceof FrameLayout) {
                    tabBarButton = ((FrameLayout) tabBarButton).getChildAt(0);
                }
                if (tabBarButton instanceof TabBarButton) {
                    TabBarButton btn = ((TabBarButton) tabBarButton);
                    if(i == mCurrentIndex){
                        btn.setTextColor(highLightColor);
                    } else {
                        btn.setTextColor(normalColor);
                    }
                }
            }
        }
        return true;
    }

    public boolean setTabBarItem(final int index, final String text, final String iconPath, final String selectedIconPath) {

        if (tabBar == null || mGmuBundles == null || mGmuBundles.length <= 1 || index <= -1 || index >= mGmuBundles.length) {
            return true;
        }

        AsyncTask imgSaverAsyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                File icondir = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/");
                if(!icondir.exists()) {
                    icondir.mkdir();
                }
                if (!TextUtils.isEmpty(iconPath) && (iconPath.startsWith("http://") || iconPath.startsWith("https://"))) {
                    String localIconUrl = ImageTool.saveImageToStorage(iconPath, AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/", "lwmenu_icon" + index);
                    mGmuBundles[index].putString("bundle_key_gmu_icon", localIconUrl);
                } else if (!TextUtils.isEmpty(iconPath)) {
                    mGmuBundles[index].putString("bundle_key_gmu_icon", iconPath);
                }

                if (!TextUtils.isEmpty(selectedIconPath) && (selectedIconPath.startsWith("http://") || selectedIconPath.startsWith("https://"))) {
                    String localIconUrl = ImageTool.saveImageToStorage(selectedIconPath, AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "lightweb/icon/", "lwmenu_icon_sel" + index);
                    mGmuBundles[index].putString("bundle_key_gmu_selected_icon", localIconUrl);
                } else if (!TextUtils.isEmpty(selectedIconPath)) {
                    mGmuBundles[index].putString("bundle_key_gmu_selected_icon", selectedIconPath);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                if (text == null) {
                    mGmuBundles[index].putString("bundle_key_gmu_title", "");
                } else {
                    mGmuBundles[index].putString("bundle_key_gmu_title", text);
                }
                updateTabBarSelection(mCurrentIndex);
            }
        };
        imgSaverAsyncTask.execute();

        return true;
    }
    private View.OnClickListener mJuttingButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (Integer) tag;
                tabBar.setChecked(position);
            }
        }
    };
    /**
     * 设置凸起按钮的可见性
     * @param gone 可见性取值
     */
    public void showJuttingTab(int gone) {
        if (mJuttingButton != null) {
            for (Integer key : mJuttingButton.keySet()) {
                mJuttingButton.get(key).setVisibility(gone);
            }
        }
    }

    public static String getGMUName() {
        return "main";
    }

}
