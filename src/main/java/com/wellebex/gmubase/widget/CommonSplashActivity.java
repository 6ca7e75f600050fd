/*
 * Drives app startup from a splash screen. onCreate sets up the window and layout, initializes the
 * hybrid framework and starts GmuManager initialization with a callback. That callback lets the
 * privacy step and the permission-tip step each post a message to splashHandler, and only when
 * both message 0 and message 1 have arrived does afterAgreement continue. From there the flow goes
 * to openHomePage, which waits until the window has focus, checks permissions, starts the live and
 * offline update checks and verifies the signature in release builds. enterMainPage then opens
 * either the one-time guide or the first page and finishes the splash. An optional listener class
 * found by name receives create and destroy hooks.
 */
package com.wellebex.gmubase.widget;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.EventChannelManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.InitializerManager;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.SignCheck;
import com.wellebex.gmubase.widget.privacy.IOverlayPermissionCallBack;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.UpdateInfo;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the live update callback in onCheckPermissionSuccess, where it is passed to the
 * update manager.
 */
public class CommonSplashActivity extends AppCompatActivity implements
        ILiveUpdateCallback {
    /**
     * Reset to 5 in onInitPage and only fed to the progress bar, which stays hidden.
     */
    private int mProgress = 5;
    /**
     * When true, openHomePage writes app_first_running as "false" into AppConfig.
     */
    private boolean mFirstRun = false;
    /**
     * Loaded from preferences in enterMainPage; once true, the guide screen is skipped.
     */
    private boolean hasLoading = false;
    private final String KEY_Guide_Has_Loading = "guide_has_loading";
    /**
     * Stays null unless checkSplashListenerClass finds and instantiates the listener class, so
     * every hook call checks for null first.
     */
    private ISplashListener mSplashListener = null;
    private TextView mProgressTV;
    private ProgressBar mProgressBar;
    private ImageView imageView;
    private AlertDialog mAlertDialog;
    /**
     * Kept as a field so onDestroy can drop the reference that was handed to GmuManager.init.
     */
    private GmuManager.InitFinishback initFinishback = null;
    /**
     * Mirrors window focus; openHomePage keeps retrying until it is true.
     */
    private boolean isshow = false;
    /**
     * Set by message 0 on splashHandler, which marks the privacy step as finished.
     */
    private boolean afterPrivacy;
    /**
     * Set by message 1 on splashHandler, which marks the permission-tip step as finished.
     */
    private boolean afterPermissionTip;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            isshow = true;
        } else {
            isshow = false;
        }
    }

    public CommonSplashActivity() {
    }

    @Override
    protected void onDestroy() {
        // beforeDestroy runs before the framework teardown, and afterDestroy runs only after the
        // dialog has been dismissed.
        if (mSplashListener != null) {
            mSplashListener.beforeDestroy();
        }
        if (initFinishback != null) {
            initFinishback = null;
        }
        super.onDestroy();

        // Dismissing here keeps a held dialog from outliving the activity's window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        if (mSplashListener != null) {
            mSplashListener.afterDestroy();
        }
    }

    public void openHomePage() {
        // Any stored value other than "false", including no value at all, counts as the first run.
        // The flag is written before init is called, so InitializerManager.init runs once.
        if (!"false".equalsIgnoreCase(HybridCore.getInstance().readConfig(
                "FIRST_RUN_INIT"))) {
            HybridCore.getInstance().writeConfig("FIRST_RUN_INIT", "false");
            // 第一次初始化components服务，后续不需要再初始化了。
            InitializerManager.getInstance().init(this.getApplication());
        }
        // Both window focus and a visible splash image are required. Otherwise the method reposts
        // itself every 500 ms until both hold.
        if (isshow && imageView.isShown()) {
            if (mFirstRun) {
                AppConfig.setConfig("app_first_running", "false");
            }
            try {
                // Both outcomes of the READ_PHONE_STATE request continue to
                // onCheckPermissionSuccess, so a denial never stops startup.
                PermissionsHelper.checkPermission(CommonSplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        (new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle permissionsMap) {
                                onCheckPermissionSuccess();
                            }

                            @Override
                            public void onFailed(Bundle permissionsMap) {
                                onCheckPermissionSuccess();

                            }
                        }), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            mProgressTV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openHomePage();
                }
            }, 500);
        }
    }

    /**
     * Reached from openHomePage after the permission result. It starts the services and update
     * checks, then decides between quitting and enterMainPage.
     */
    public void onCheckPermissionSuccess() {
        
        //初始化服务
        GmuManager.initService(this);

        // 判断是否需要检测更新Live
        if (GmuManager.getInstance().getLiveUpdateManager() != null) {
            GmuManager.getInstance().getLiveUpdateManager().setLiveUpdateCallback(CommonSplashActivity.this);
            GmuManager.getInstance().getLiveUpdateManager().checkLiveUpdateVersion(CommonSplashActivity.this);
        }
        //判断是否需要检测更新离线包
        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
            //检查本地配置更新
            if (GmuManager.getInstance().getOfflineUpdateManager().checkLocalConfigUpdate() == true) {
                GmuManager.getInstance().reloadOfflineGmu();
            }
            GmuManager.getInstance().getOfflineUpdateManager().configPackUpdate(CommonSplashActivity.this);
        }

        // The signature is checked only in non-debuggable builds. If the SIGN_SHA1 meta-data is
        // absent, value is null and startup goes on to enterMainPage.
        if (!BaseTool.isApkDebugable(CommonSplashActivity.this)) {
            String value = BaseTool.getApplicationMetaData(CommonSplashActivity.this, "SIGN_SHA1", "string");
            SignCheck signCheck = new SignCheck(CommonSplashActivity.this,
                    value);
            // On a mismatch, enterMainPage is never called: a toast shows, then after 3000 ms the
            // activity finishes and the process exits.
            if ((value != null && !signCheck.check())) {
                Toast.makeText(getApplicationContext(),
                        "请在正规渠道上下载安装本应用!", Toast.LENGTH_LONG).show();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonSplashActivity.this.finish();
                        System.exit(0);
                    }
                }, 3000);
            } else {
                enterMainPage();
            }

        } else {
            enterMainPage();
        }
    }

    /**
     * Counts back presses: the first press shows a hint toast and moves it to 1, and the second
     * press finishes the activity.
     */
    private int count = 0;

    public void enterMainPage() {
        try {
            boolean localImageExists = false;
            String localPath = GmuUtils.getSandBoxPathNoSlash() + "/data/splash";
            // list() returns null when the directory is missing, which leaves localImageExists
            // false.
            String[] dirs = new File(localPath).list();
            if (dirs != null) {
                List<String> dirList = Arrays.asList(dirs);
                if (dirList.size() > 0) {
                    // Only these two names count. For example, a directory holding just "1.png"
                    // gives false.
                    if (dirList.contains("0.png") || dirList.contains("750_1334_0.png")) {
                        localImageExists = true;
                    } else {
                        localImageExists = false;
                    }
                } else {
                    localImageExists = false;
                }
            }

            hasLoading = SharedPreferencesManager.getBooleanPreferenceSaveValue(KEY_Guide_Has_Loading);
            if (!hasLoading && localImageExists) {
                // The flag is stored before the guide starts, so the guide appears at most once.
                SharedPreferencesManager.setPreferenceValue(KEY_Guide_Has_Loading, true);

                Intent intent = new Intent();
                intent.setClass(this.getApplicationContext(),
                        CommonGuideActivity.class);
                this.startActivity(intent);

                finish();
            } else {
                JSONObject params = new JSONObject();
                params.put("splash_overlay_webview_till_load_finish", true);
                if (GmuManager.getInstance().getMainGmuConfig().getConfig() != null && GmuManager.getInstance().getMainGmuConfig().getConfig().has("firstPage")) {
                    try {
                        String urlString = GmuManager.getInstance().getMainGmuConfig().getConfig().getString("firstPage");
                        GmuManager.getInstance().openGmu(this, urlString, params, null);
                        // If getString throws, the exception is printed and the splash stays open.
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtils.d("splash", "finish splash!");
                    GmuManager.getInstance().openGmu(this, "gmu://main", params, null);
                    // In this branch the splash is finished 1000 ms later on a separate thread
                    // rather than right away.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.currentThread().sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            finish();
                        }
                    }).start();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给back键添加事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to backKeyPressOper. Every other key returns false
        // without calling the superclass handler.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backKeyPressOper();
                return true;
        }

        return false;
    }

    private void backKeyPressOper() {
        if (count == 0) {
            GmuUtils.showToast(this, ResUtil.getString(this, "back_key_press_clew"));
            count++;
        } else if (count == 1) {
            finish();
        }

    }

    /**
     * Loads com.wellebex.splashlistener.MainClass by name and instantiates it only if it
     * implements ISplashListener. A missing class or a failed instantiation is only logged and
     * leaves mSplashListener null.
     */
    private void checkSplashListenerClass() {
        try {
            Class clazz = Class.forName("com.wellebex.splashlistener.MainClass");
            boolean isImplmentedSplashListener = ISplashListener.class.isAssignableFrom(clazz);
            if (!isImplmentedSplashListener) {
                LogUtils.d(CommonSplashActivity.class.getName(), "com.wellebex.splashlistener.MainClass hasn't implemented ISplashListener.");
                return;
            }
            mSplashListener = (ISplashListener) (ISplashListener.class.cast(clazz.newInstance()));
        } catch (ClassNotFoundException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: ClassNotFoundException");
        } catch (InstantiationException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: InstantiationException.");
        } catch (IllegalAccessException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "checkSplashListenerClass: IllegalAccessException.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before any other setup, so beforeCreate precedes window configuration and
        // super.onCreate.
        checkSplashListenerClass();
        if (mSplashListener != null) {
            mSplashListener.beforeCreate();
        }

        // Window features must be requested before content is set, which is why this comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //全面屏横屏打开全屏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            getWindow().setAttributes(lp);
        }

        // Phones are locked to portrait and pads to landscape.
        if (!BaseTool.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //清除 JSB1.0注册未清除 的注册
        EventChannelManager.getInstance().clearGlobalData();

        super.onCreate(savedInstanceState);

        // When the app already has a task, the splash stays only for a VIEW intent carrying data.
        // Anything else finishes at once and returns to the existing task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (!Intent.ACTION_VIEW.equals(intentAction)) {
                finish();
                return;
            }
            Uri uri = intent.getData();
            if (uri == null || uri.toString() == null) {
                finish();
                return;
            }
        }
        CommonSplashLayout splashLayout = new CommonSplashLayout(this);
        // 适配沉浸式，添加通知栏高度
        setContentView(splashLayout);

        SystemBarSetting.setSystemBar(this, findViewById(android.R.id.content),
                0);

        // 设置基础参数
        try {
            // If framework init throws, onCreate returns early, so GmuManager.init never starts
            // and the splash does not advance.
            HybridCore.initHybridFramework(this.getApplicationContext());
        } catch (HybridCore.InstantiationException e) {
            e.printStackTrace();
            return;
        }
        onInitPage();
        // 关闭 Android P 对话框
        GmuManager.getInstance().closeAndroidPDialog();
        // Runs when GmuManager finishes initializing. It decides whether messages 0 and 1 are sent
        // now or later from the privacy and overlay flows.
        initFinishback = new GmuManager.InitFinishback() {
            @Override
            public void initResult(boolean result) {
                LogUtils.d("splash", "stop copy assets!");
                checkAppsecurity();
                GmuManager.initJSN(getApplication());
                // Message 0 is sent now only if privacy need not be shown or showPrivacy returns
                // false. Otherwise it comes from onActivityResult with resultCode 110.
                if (!PrivacyManager.getInstance().checkPrivacyShow() || !PrivacyManager.getInstance().showPrivacy(CommonSplashActivity.this)) {
                    //不走隐私协议框
                    splashHandler.sendEmptyMessage(0);
                }
                // When the tip overlay is shown, message 1 comes from its buttons. The overlay is
                // delayed 1000 ms if the privacy dialog is also showing.
                if (PrivacyManager.getInstance().checkPermissionTipShow()) {
                    //浮层逻辑延迟
                    if(PrivacyManager.getInstance().checkPrivacyShow())
                    {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPermissionTip();
                            }
                        }, 1000);
                    }else{
                        showPermissionTip();
                    }
                } else {
                    splashHandler.sendEmptyMessage(1);
                }
                // afterCreate fires once both decisions are queued, not after the home page opens.
                if (mSplashListener != null) {
                    mSplashListener.afterCreate();
                }
                GmuManager.getInstance().getGMUGlobalJSBridge();
                GmuManager.prepareLMA(HybridCore.getInstance().getContext());
            }
        };
        GmuManager.getInstance().init(initFinishback);

        Intent intent = getIntent();
        // A deep link stores its URL in memory config "url" and records "fromscheme" as "true" in
        // the "gmu" preferences.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            HybridCore.getInstance().writeMemoryConfig("url", intent.getData().toString());
            getSharedPreferences("gmu", MODE_PRIVATE).edit().putString("fromscheme", "true").apply();
        }
        JSONObject params = new JSONObject();
        // Extras are copied into JSON only on API 19 and above; on older APIs an empty object is
        // still stored. A key whose put throws is skipped.
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {

                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                        params.put(key, intent.getExtras().get(key));
                } catch (JSONException e) {

                }

            }
            AppConfig.setSchemeExtras(params);
        }


    }


    /**
     * Calls the app security module's checkAppsecurity through reflection. Any failure, including
     * the class being absent, is swallowed.
     */
    public void checkAppsecurity() {

        try {
            Class<?> clazz = Class.forName("com.wellebex.appsecuritygmu.AppsecurityManager");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object object = getInstanceMethod.invoke(null);  // 如果方法是静态的，传null
            Method checkMethod = object.getClass().getMethod("checkAppsecurity");
            checkMethod.invoke(object);  // 调用对象的方法
        } catch (Exception e) {
        }

    }

    /**
     * Both overlay buttons record permissionTipFlag, dismiss the tip and send message 1. Quit
     * first marks READ_PHONE_STATE as denied.
     */
    private void showPermissionTip() {
        PrivacyManager.getInstance().showPermissionTipShow(CommonSplashActivity.this, R.layout.hlgb_permission_overlay, new IOverlayPermissionCallBack() {
            @Override
            public void onQuit() {
                String[] permissions = {Manifest.permission.READ_PHONE_STATE};
                PermissionsHelper.markAllPermissionsDenied(permissions, new int[]{PackageManager.PERMISSION_DENIED}, CommonSplashActivity.this);
                SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
                PrivacyManager.getInstance().dismissPermissionTip();
                splashHandler.sendEmptyMessage(1);
            }

            @Override
            public void onNext() {
                SharedPreferencesManager.setPreferenceValue("permissionTipFlag", true);
                PrivacyManager.getInstance().dismissPermissionTip();
                splashHandler.sendEmptyMessage(1);
            }
        });
    }


    /**
     * Messages 0 and 1 may arrive in either order, and afterAgreement runs on whichever comes
     * second. The flags stay true once set, so any later message runs it again.
     */
    Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    afterPrivacy = true;
                    break;
                case 1:
                    afterPermissionTip = true;
                    break;
            }
            if (afterPrivacy && afterPermissionTip) {
                afterAgreement();
            }
        }
    };

    /**
     * With a network, the permission check runs and then ConnectionManager is initialized without
     * waiting for the permission result. Offline, it goes straight to openHomePage and skips
     * fullPackUpdate.
     */
    private void afterAgreement() {
        if (NetworkManager.getInstance().isNetworkConnected()) {
            // 判断权限
            checkNetwork();
            instanceConnectManager();

        } else {
            openHomePage();
        }

    }

    //初始化界面
    protected void onInitPage() {

        // View IDs are resolved by name through ResUtil. The progress text and bar are then
        // hidden.
        mProgressTV = (TextView) findViewById(ResUtil.getID(this, "splash_text3"));
        mProgressTV.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(ResUtil
                .getID(this, "qii_splash_bg_image"));
        // The layout image is replaced only when a splash_bg drawable is found.
        Drawable img = ResUtil.getDrawable(this, "splash_bg");
        if (img != null) {
            imageView.setImageDrawable(img);
        }


        mProgressBar = (ProgressBar) findViewById(ResUtil.getID(this, "progress"));
        mProgressBar.setVisibility(View.GONE);
        mProgress = 5;
        mProgressBar.setProgress(mProgress);
        mProgressTV.setText("程序正在进行初始化......");

        //显示版本号
        TextView versionLabel = (TextView) findViewById(ResUtil.getID(this, "splash_version"));
        // The version text is set, but the label stays GONE.
        versionLabel.setVisibility(View.GONE);
        if (versionLabel != null) {
            String versionStr = "当前版本:" + BaseTool.getAppVersionNumber(CommonSplashActivity.this);
            versionLabel.setText(versionStr);
        }


    }


    /**
     * 初始化ConnectionManager.
     */
    private void instanceConnectManager() {
        // Invokes the static initConnectionManager with this context and four empty strings.
        // Reflection failures are only logged.
        try {
            Class clazz = Class.forName("com.wellebex.quotationbase.datacenter.ConnectionManager");
            Method method = clazz.getMethod("initConnectionManager", Context.class, String.class, String.class, String.class, String.class);
            method.invoke(null, this, "", "", "", "");
        } catch (ClassNotFoundException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(CommonSplashActivity.class.getName(), "instanceConnectManager: InvocationTargetException");
        }
    }

    /**
     * 检查电话状态权限，无论结果如何都初始化服务、更新离线包并打开首页
     */
    private void checkNetwork() {
        // Both outcomes start the services, run fullPackUpdate when an offline manager exists and
        // then call openHomePage, which requests the same permission again.
        PermissionsHelper.checkPermission(CommonSplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE},
                (new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle permissionsMap) {
                        //初始化服务
                        GmuManager.initService(CommonSplashActivity.this);
                        //更新离线包
                        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                            GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(CommonSplashActivity.this);
                        }

                        openHomePage();
                    }

                    @Override
                    public void onFailed(Bundle permissionsMap) {

                        //初始化服务
                        GmuManager.initService(CommonSplashActivity.this);
                        //更新离线包
                        if (GmuManager.getInstance().getOfflineUpdateManager() != null) {
                            GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(CommonSplashActivity.this);
                        }

                        openHomePage();
                    }
                }), true);
    }


    /**
     * Reads gsm.version.baseband through SystemProperties by reflection. It returns "" on failure,
     * except for IllegalAccessException, which gives the fixed string set in the catch.
     */
    public String getBaseband_Ver() {
        String Version = "";

        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", ""});
            Version = (String) result;
        } catch (Exception e) {
            if (e instanceof IllegalAccessException) {
                Version = "Android P";
            }
        }

        return Version;
    }

    protected void hideBottomUIMenu() {
        // Applies raw system UI flag values on API 12–18, and on API 19 and above also adds a
        // window flag. API 11 and below are left untouched.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // 隐藏导航栏并进入沉浸模式
            getWindow().getDecorView().setSystemUiVisibility(3842);
            getWindow().addFlags(134217728);
        }
    }

    /**
     * The qemu.hw.mainkeys override wins over the config resource: "1" gives false, "0" gives
     * true, and anything else uses config_showNavigationBar. Without that resource, the answer is
     * true unless the device has a permanent menu key.
     */
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = true;
        if (resourceId != 0) {
            boolean showNav = res.getBoolean(resourceId);
            // 系统属性可覆盖导航栏配置："1"表示无导航栏，"0"表示有导航栏
            String navBarOverride = getNavBarOverride();
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if (!"0".equals(navBarOverride)) {
                hasNav = showNav;
            }
            return hasNav;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    private static String getNavBarOverride() {
        // Below API 19, or on any Throwable, this returns null, which leaves the resource value in
        // charge.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Method method = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", String.class);
                method.setAccessible(true);
                return (String) method.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return null;
    }


    @Override
    public boolean customLiveUpdateDialog(UpdateInfo updateInfo) {
        // Returns false for any update info, and onLiveUpdateResult ignores every result code.
        return false;
    }

    @Override
    public void onLiveUpdateResult(int resultCode) {

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * Below API 23, or when nothing is lacking, it reports success. It reports failure without
     * asking when checkPermissionDeniedTimeliness, called with 8 * 6, returns null or empty.
     * Otherwise it requests the returned permissions and forwards the result with a null bundle.
     */
    private void checkSplahPermission(final PermissionCallBack callBack) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (callBack != null) {
                callBack.onSucessed(null);
            }
            return;
        }
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        String[] deniedPermission = PermissionsHelper.getLackPermissions(permissions, this);
        if (deniedPermission == null) {
            if (callBack != null) {
                callBack.onSucessed(null);
            }
            return;
        }
        deniedPermission = PermissionsHelper.checkPermissionDeniedTimeliness(this, permissions, 8 * 6);
        if (deniedPermission == null || deniedPermission.length < 1) {
            if (callBack != null) {
                callBack.onFailed(null);
            }
        } else {
            PermissionsHelper.checkPermission(this, deniedPermission, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle params) {
                    if (callBack != null) {
                        callBack.onSucessed(null);
                    }
                }

                @Override
                public void onFailed(Bundle params) {
                    if (callBack != null) {
                        callBack.onFailed(null);
                    }
                }
            }, true);
        }
    }

    /**
     * 通过requestCode以及resultCode返回的不同值进行判断
     *  */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

            // Only requestCode 0 is handled. Result 110 supplies message 0, and result 99 finishes
            // the activity and kills this package's background processes. Every other combination
            // is ignored.
            if(resultCode==110&&requestCode==0){
                //隐私协议处理完成
                splashHandler.sendEmptyMessage(0);

            }else if(resultCode==99&&requestCode==0){
                //用户未同意隐私
                finish();
                ActivityManager activityManager = (ActivityManager) getApplicationContext()
                        .getSystemService(ACTIVITY_SERVICE);

                String packageName = getApplicationContext().getPackageName();
                activityManager.killBackgroundProcesses(packageName);
            }



    }

    /**
     * Hook order: beforeCreate at the start of onCreate, afterCreate in the init callback, and
     * beforeDestroy and afterDestroy around the framework onDestroy.
     */
    public interface ISplashListener {

        public void beforeCreate();

        public void afterCreate();

        public void beforeDestroy();

        public void afterDestroy();

    }
}
