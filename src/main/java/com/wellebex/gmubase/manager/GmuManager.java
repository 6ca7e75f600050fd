/*
 * Loads GMU page configurations and routes page URLs to the classes that show them, as one
 * process-wide singleton that getInstance builds from the HybridCore context. A configuration is a
 * JSON .gmu file read from the sandbox directory in mGmuFilePath, or from the asset directory in
 * mGmuAssetsPath when the sandbox copy is missing. parseGmuConfig merges that file with one of its
 * page entries, the caller's parameters and the shared styles of main.gmu; openGmu then picks the
 * template class, applies mini-app, login, cache, history and animation rules, and hands off to
 * openCommonPage, which starts an Activity, attaches a Fragment or runs an IGMUAction. The parsed
 * main.gmu, the paths and the init flags are static, so they outlive destroyGmuManager and are
 * seen by every instance. Optional modules such as the update managers, the JS bridge and the HTTP
 * adapter are found by reflection and cached in mInterfaces, so a module that is not packaged
 * gives null or a default instead of a failure.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.Interface.IGMUGlobalJSBridge;
import com.wellebex.gmubase.Interface.IHotfixManager;
import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.update.IOnlineUpdateManager;
import com.wellebex.gmubase.Interface.IPreviewUpdateManager;
import com.wellebex.gmubase.event.IGMUEvent;
import com.wellebex.gmubase.network.GMUDefaultHttpAdapter;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.network.IGMUHttpAdapter;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.FullScreenFragmentWrapperActivity;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.hybrid.app.SingletonManagerApplication;
import com.wellebex.update.GmuOfflinePackManager;
import com.wellebex.update.LMAPackManager;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GmuManager {

    /**
     * Application context captured by the constructor; used for assets, resources and the
     * main-process checks, and static so static helpers can read it.
     */
    private static Context mAppContext;
    /**
     * Lazily built by getInstance and set back to null by destroyGmuManager, so the next
     * getInstance call creates a fresh instance and reruns the constructor's loading steps.
     */
    private static GmuManager mInstance;
    /**
     * Parsed main.gmu. Null means "not loaded yet": getMainGmuConfig and both init variants
     * reparse it when they find null, and reloadGMUfile nulls it to force a reload from a new
     * path.
     */
    private static GmuConfig mMainGmuConfig;
    /**
     * Sandbox root that .gmu files are read from, ending in a slash because paths such as
     * mGmuFilePath + "gmu/main.gmu" are built by plain concatenation. reloadGMUfile treats null as
     * online mode and non-null as offline mode.
     */
    private static String mGmuFilePath;
    /**
     * Asset directory that holds the bundled .gmu files and icons. The constructor replaces this
     * default with the "assetspath" preference when one is saved, and reloadGMU changes and saves
     * it.
     */
    private static String mGmuAssetsPath = GmuUtils.constructAssetName("gmu");

    // 切换为离线GMU时缓存一份在线的主配置，切回在线时恢复
    private static GmuConfig mMainGmuConfigBack = null;

    private static boolean mIsPermissionSuccess = false;

    private boolean isPreviewMode = false;
    /**
     * Set to true after main.gmu has been parsed by init() or reloadOfflineGmu().
     */
    private static boolean isPreLoadOver = false;
    private static boolean isBuryingOver = false;
    /**
     * Becomes true only when InitHandler handles a success message; after that init(callback)
     * skips the worker thread and reports success at once.
     */
    private static boolean mInit = false;
    /**
     * Callback of the most recent init(callback) call. It is static and single, so a second call
     * before the first finishes replaces it and only the later caller is told; InitHandler clears
     * it after delivering a result.
     */
    private static InitFinishback initCallback;
    /**
     * Debounce flag for mini-app launches: openGmu clears it and posts MSG_MINIAPP_ENABLE one
     * second later, and a "miniapp" open within that second returns -11.
     */
    private static boolean mMiniAPPEnable = true;

    /**
     * When set, "web" template pages open this Activity class instead of the template's class,
     * unless extraParams carries a containerId.
     */
    private static String mWebGmuActivityClass = null;
    private static String custom_jsAPI_preFix = null;
    /**
     * JS API name to prefix map filled by registJSAPI; created in the constructor.
     */
    private static HashMap<String, String> custom_jsAPI_Map = null;
    /**
     * Last fragment created but not pushed on the page stack, either for a preload or because
     * bundle_key_is_page was false; getOnlyCreatePage exposes it.
     */
    private Fragment mOnlyCreatePage;
    public static final String TAG = "GmuManager";
    /**
     * Callbacks keyed by template name. Hashtable rejects null keys and values, which is why
     * setGMUCallback removes the entry instead of storing null.
     */
    private Hashtable<String, Object> mGmuCallbackMap;
    private boolean mAppIsFirstRunning = false; // 标记当前应用是否第一次运行，为true时表示第一次运行；为false时表示非第一次运行
    /**
     * Cache of reflectively found modules under the keys "offline", "miniapp_preview", "liveup",
     * "online", "hotfix", "applog", "gjsb" and "gmuhadp"; a cached entry is returned without
     * looking the class up again.
     */
    private HashMap<String, Object> mInterfaces = null;

    /**
     * Message codes handled by InitHandler: init success, init failure, and the end of the
     * mini-app debounce window.
     */
    private static final int MSG_INIT_SUCCESS = 1;
    private static final int MSG_INIT_FAIL = 2;
    private static final int MSG_MINIAPP_ENABLE = 3;

    /**
     * Bound to the main looper, so init results and the debounce reset run on the UI thread even
     * when they are posted from the init worker thread.
     */
    private final InitHandler mHandler = new InitHandler(this);

    final private String KEY_PreMode = "isPreMode";

    static {
        // 3DES加密密钥
        Encrypt3Des.sEncryptKey1 = "KEYPART1";
        // Both key parts are assigned in this static initializer, so Encrypt3Des has them once
        // this class is loaded, before the constructor or any static method here runs.
        Encrypt3Des.sEncryptKey2 = "KEYPART2";
    }

    /**
     * Private; only getInstance calls it. The default templates are registered first because later
     * steps, such as init() and the template lookups in openGmu, depend on the template registry.
     */
    private GmuManager(Context context) {
        //注册默认模板
        TemplateList.getInstance().registeDefalutModules();
        mAppContext = context;
        // Copied once here; a sandbox path set later through setLightSandboxPath reaches
        // mGmuFilePath only through a new instance or reloadGMUfile.
        mGmuFilePath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
        mGmuCallbackMap = new Hashtable<>();
        // A saved assets path from an earlier reloadGMU call wins over the field's default; an
        // empty or missing preference falls back to the default "gmu" asset directory.
        mGmuAssetsPath = HybridCore.getInstance().getConfig().getStringBySp("assetspath");//首先从SharedPreferences中读取
        if (TextUtils.isEmpty(mGmuAssetsPath)) {//若无，则设置为默认值
            mGmuAssetsPath = GmuUtils.constructAssetName("gmu");
        }
        try {
            // Static flag that flips once per process and stays true across destroy and recreate.
            if (!isBuryingOver) {
                isBuryingOver = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInterfaces = new HashMap<>();
        custom_jsAPI_Map = new HashMap<>();

        // Parses main.gmu synchronously, so the first getInstance call does file I/O on whatever
        // thread makes it.
        init();

        //删除commonTempFile目录下的文件
        deleteDownLoadTempFile();
        //清除性能监控相关的配置文件中的动态配置信息
        initPerfMonitorParam();
    }

    /**
     * Synchronous initialization that returns whether every step finished. It runs data migration,
     * records the screen width, initializes the service helper, prepares H5 update data, copies
     * assets and checks downloaded temporary packages, then parses main.gmu if it is still
     * missing. Any exception returns false. It neither sets mInit nor calls the init callback.
     */
    public boolean init(Context context){
        try {
            LogUtils.d("splash", "start initGmu!");
            // 数据迁移
            HybridCore.getInstance().dataMigrate();
            // 记录屏幕宽度
            AppConfig.setConfig("screen_width", "" + mAppContext.getResources().getDisplayMetrics().widthPixels);

            android.support.v4.app.Fragment fragment = null;
            GMUServiceHelper.getInstance().init(context, fragment);
            GMUServiceHelper.getInstance().prepareH5SourceUpdateData();
            // 拷贝 assets 中的文件到对应路径
            GmuUtils.copyFilesFromAssets();
            /**
             * 验证已下载的临时资源的可用性
             * **/
            if (getOfflineUpdateManager() != null)
                getOfflineUpdateManager().checkAndUnzipAllTempFile();

            // The constructor already ran init(), so this only reparses when the main config was
            // cleared, for example by reloadGMUfile or destroyGmuManager.
            if (mMainGmuConfig == null) {
                init();
            }

            return true;
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 设置轻量化资源包本机路径
     * @param path 本机路径
     */
    public static void setLightResourcePath(String path) {
        // An empty or null path is ignored and the stored path is kept.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Drops one trailing slash, so "/a/b/" becomes "/a/b"; for "/a/b//" lastIndexOf finds the
        // final slash and only that one is removed, giving "/a/b/".
        if(path.endsWith("/")){
            path = path.substring(0,path.lastIndexOf("/"));
        }
        AppConfig.QII_LIGHT_RESOURCE_PATH = path;
    }

    /**
     * 获取轻量化资源包本机路径
     * @return 本机路径
     */
    public static String getLightResourcePath() {
        return AppConfig.QII_LIGHT_RESOURCE_PATH;
    }

    /**
     * 设置沙盒本机路径
     * @param path 本机路径
     */
    public static void setLightSandboxPath(String path) {
        // Unlike the resource path, the sandbox path is forced to end with a slash, so "/data/x"
        // becomes "/data/x/" before AppConfig.resetPathUrl receives it.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if(!path.endsWith("/")){
            path = path+ "/";
        }
        AppConfig.resetPathUrl(path);
    }

    /**
     * 获取沙盒本机路径
     * @return 本机路径
     */
    public static String getLightSandboxPath() {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    }


    /**
     * 设置licen本机路径
     * @param path 本机路径
     */
    public static void setLicensePath(String path) {
        // An empty path leaves the license manager untouched.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        GMULicenseManager.getInstance().init(path);
    }

    /**
     * 获取licen本机路径
     * @return 本机路径
     */
    public static String getLicensePath() {
        return GMULicenseManager.getInstance().getLicensePath();
    }
    /**
     * 设置Service DeviceUUID
     * @param deviceUUID 设备UUID
     */
    public static void setServiceUDID(String deviceUUID) {
        // Sets the UUID on the service helper, then sends {"UDID": uuid} to LogCollector.setMap by
        // reflection. The lookup asks for a HashMap parameter, so the target must declare exactly
        // that type; every failure, including a missing module, is only logged.
        GMUServiceHelper.getInstance().setDeviceUUID(deviceUUID);
        Map<String, String> map = new HashMap<>();
        map.put("UDID",deviceUUID);
        try {
            Class<?> LogCollectorClass =
                    Class.forName("com.wellebex.logcollector.LogCollector");
            Method initMethod = LogCollectorClass.getMethod("setMap", HashMap.class);
            initMethod.invoke(null, map);

        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "LogCollector: InvocationTargetException");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }
    }
    /**
     * 设置服务AppVersion
     * @param appVersion APP版本
     */
    public static void setServiceAppVersion(String appVersion) {
        // Delegates to AppConfig, which owns the version value sent to the services.
        AppConfig.setServiceAppVersion(appVersion);
    }

    /**
     * 增量更新开关。
     * @param disable true - 禁用差异包下载， false - 允许差异包下载
     */
    public static void disableDiffService(boolean disable) {
        // Stored by GmuOfflinePackManager; true turns off diff package downloads.
        GmuOfflinePackManager.disableDiffService(disable);
    }

    /**
     * 询增量更新的状态
     * @return 是否禁用增量更新
     */
    public static boolean isDisableDiffService() {
        return GmuOfflinePackManager.isDisableDiffService();
    }

    /**
     * 初始化回调
     * @param callback
     */
    public void init(InitFinishback callback) {
        // Stored before anything else so InitHandler can find it when the result message arrives.
        initCallback = callback;

        // Already initialized: success is still posted through the handler, so the callback always
        // runs later on the main thread, never inline in this call.
        if (mInit) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_INIT_SUCCESS;
            mHandler.sendMessage(msg);

            return;
        }

        // The loading work runs on a new worker thread. Any exception posts MSG_INIT_FAIL, which
        // leaves mInit false so a later call retries.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.d("splash", "start initGmu!");
                    // 数据迁移
                    HybridCore.getInstance().dataMigrate();
                    // 记录屏幕宽度
                    AppConfig.setConfig("screen_width", "" + mAppContext.getResources().getDisplayMetrics().widthPixels);

                    // 拷贝 assets 中的文件到对应路径
                    GmuUtils.copyFilesFromAssets();
                    GMUServiceHelper.getInstance().prepareH5SourceUpdateData();

                    //初始化GmuConfig等（主要是main.gmu）
                    if (mMainGmuConfig == null) {
                        // Parses main.gmu only when neither the constructor nor an earlier call
                        // has produced it.
                        init();
                    }

                    // Success is reported through the main-looper handler, which also sets mInit.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_INIT_SUCCESS;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_INIT_FAIL;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }

    /**
     * 预加载WebView
     */
    public void prepareWebView(){
        // Loads WebViewContainerFactory by reflection, creates it with its no-argument constructor
        // and calls prepare(Application). The method is looked up with an Application parameter,
        // so the HybridCore context must be an Application; a missing module or method is only
        // logged.
        try {
            Class<?> contextFactoryClass = Class.forName("com.wellebex.gmubase.widget.WebViewContainerFactory");
            Object contextFactoryObject = contextFactoryClass.newInstance();
            Method initMethod = contextFactoryClass.getMethod("prepare", Application.class);
            initMethod.invoke(contextFactoryObject, HybridCore.getInstance().getContext());

        } catch (ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton; the first call runs the constructor, which registers templates and parses
     * main.gmu before returning.
     */
    public static GmuManager getInstance() {
        if(mInstance == null) {
            HybridCore hybridCore = HybridCore.getInstance();
            // The new instance is also handed to SingletonManagerApplication when the app context
            // is one.
            mInstance = new GmuManager(hybridCore.getContext());
            if(mInstance == null) {
                throw new NullPointerException("Error: GmuManager is null, perhaps it be released because GC!");
            }

            // 注册到SingletonManagerApplication统一管理
            if(hybridCore.getContext() instanceof SingletonManagerApplication) {
                ((SingletonManagerApplication)hybridCore.getContext()).addSingleton(mInstance);
            }
        }
        return mInstance;
    }

    /**
     * 清除性能监控相关的配置文件中的动态配置信息
     */
    private void initPerfMonitorParam() {
        //仅在主进程中执行
        if (mAppContext != null && mAppContext.getPackageName().equals(GmuUtils
                .getCurrentProcessName(mAppContext)) ) {
            // Runs only when the package name equals the current process name, so a secondary
            // process such as ":remote" does not reset the flags that MultiProcessDataHelper
            // shares across processes.
            MultiProcessDataHelper.getInstance().set("is_start_perfmonitor", "false");
            MultiProcessDataHelper.getInstance().set("monitor_should_hidden", "false");

        }
    }

    /**
     * 删除commonTempFile文件夹下的文件
     */
    private void deleteDownLoadTempFile() {
        //仅在主进程中执行
        if (mAppContext != null && mAppContext.getPackageName().equals(GmuUtils
                .getCurrentProcessName(mAppContext)) ) {
            // The path depends on the sandbox path ending with a slash; only plain files directly
            // inside commonTempFile/ are deleted, and subdirectories are left alone.
            String commonTempFileFilePath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonTempFile/";
            File commonTempFileFile = new File(commonTempFileFilePath);
            if (commonTempFileFile.exists()) {
                File[] files = commonTempFileFile.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    public boolean isAppFirstRunning() {
        return mAppIsFirstRunning;
    }

    public Context getContext() {
        return mAppContext;
    }

    /**
     * 使用加载文件内容进行赋值
     */
    public void init() {
        // Parses main.gmu with no page id and no extra parameters. For "main" parseGmuConfig
        // returns an empty config instead of null when the file is missing, and skips
        // applyMainStyle, so this never depends on itself.
        mMainGmuConfig = parseGmuConfig("main", null, null);

        if (mMainGmuConfig != null) {
            // mMainGmuConfig is assigned before this call, so the "@key" lookups in
            // getMainStandardStyle read the new config instead of calling init() again.
            processStyleReference(mMainGmuConfig.getStyle());
        }
        // 是否已经执行过预加载
        WebResourceSpaceManager.spaceJudgeForH5ZipWidgetFlag = true;
        isPreLoadOver = true;

        if (mAppContext != null) {
            try {
                // The GMU file name list is reset and rebuilt from the sandbox directory; openGmu
                // later checks this list for login.gmu before applying login rules.
                GmuUtils.setGmuFileNamesList(null);
                if (!TextUtils.isEmpty(mGmuFilePath)) {
                    File fr = new File(mGmuFilePath);
                    if (fr.exists() && fr.isDirectory()) {
                        GmuUtils.listGmu(fr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取main.gmu
     * @return main.gmu文件对应的GmuConfig对象
     */
    public GmuConfig getMainGmuConfig() {
        // Lazily reparses when the config was cleared; can still return null when parsing failed.
        if (mMainGmuConfig == null) {
            init();
        }
        return mMainGmuConfig;
    }

    /**
     * 设置mainGmuConfig
     * @param config
     */
    public void setMainGmuConfig(GmuConfig config){
        // Replaces the config as given; "@" style references are not resolved here, unlike init().
        mMainGmuConfig = config;
    }

    /**
     * 从配置文件中加载出一个 GMUConfig 对象
     *
     * @param name gmu文件名
     * @return
     */
    public JSONObject loadGmuConfig(String name) {
        // Lookup order: with no sandbox path, read the asset file; otherwise read mGmuFilePath +
        // "gmu/<name>.gmu" if it exists, else fall back to the asset file. For name "menu_tab" and
        // sandbox "/s/" it reads "/s/gmu/menu_tab.gmu". Any failure, missing in both places or
        // malformed JSON, logs a warning and returns null.
        JSONObject result = null;
        try {
            InputStream in;
            // 沙盒中没有对应文件时，采用 assets 中的 GMUConfig 文件
                if (mGmuFilePath == null) {
                    in = mAppContext.getAssets().open(String.format(mGmuAssetsPath + "/%s.gmu", name));
                }
                else {
                    if (GmuUtils.fileIsExists(String.format(mGmuFilePath + "gmu/%s.gmu", name))) {
                        FileInputStream fis = new FileInputStream(String.format(mGmuFilePath + "gmu/%s.gmu", name));
                        in = new BufferedInputStream(fis);
                    }
                    else {
                        in = mAppContext.getAssets().open(String.format(mGmuAssetsPath + "/%s.gmu", name));
                    }
                }
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in);
                JsonStreamParser parser = new JsonStreamParser(reader);
                // Gson reads only the first top-level JSON value; an empty file throws, which the
                // catch turns into null. The value is converted to org.json by serializing and
                // reparsing its text.
                JsonElement value = parser.next();
                result = new JSONObject(value.toString());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, String.format("in loadGmuConfig,FileNotFoundException  gmu/%s.gmu", name));
        }
        return result;
    }

    /**
     * 从assets目录中加载出一个 GMUConfig 对象
     *
     * @param name gmu文件名
     * @return
     */
    public JSONObject loadOriGmuConfig(String name) {
        // Reads only the bundled asset copy and ignores the sandbox; parseGmuConfig uses it when
        // forceOriginalGmu is true.
        JSONObject result = null;
        try {
            InputStream in = mAppContext.getAssets().open(String.format(mGmuAssetsPath + "/%s.gmu", name));
            if (in != null) {
                InputStreamReader reader = new InputStreamReader(in);
                JsonStreamParser parser = new JsonStreamParser(reader);
                JsonElement value = parser.next();
                result = new JSONObject(value.toString());
            }
        } catch (Exception e) {
            LogUtils.w(TAG, String.format("in loadOriGmuConfig,FileNotFoundException  " + mGmuAssetsPath + "/%s.gmu", name));
        }
        return result;
    }

    /**
     * 获取Gmu文件路径
     * @return Gmu文件路径
     */
    public String getGmuFilePath() {
        return mGmuFilePath;
    }

    /**
     * 更改为在线GMU或离线GMU
     * @param gmuFilePath  离线时为离线GMU路径，在线时为null
     */
    public void reloadGMUfile(String gmuFilePath) {

        // Null switches to online mode. The previous path must have been non-null for anything to
        // change, and the main config saved on the first switch to offline is restored without
        // reparsing.
        if (gmuFilePath == null) {

            // 说明从离线转为在线
            if (gmuFilePath != mGmuFilePath) {
                mGmuFilePath = gmuFilePath;
                mMainGmuConfig = mMainGmuConfigBack;
            }
        }
        else {
            // Non-null switches to offline mode or changes the offline path.
            String tmp = mGmuFilePath;

            // 说明从在线转为离线
            if (tmp == null) {
                // Online to offline: the current main config is kept as a backup, then main.gmu is
                // reparsed from the new path.
                mGmuFilePath = gmuFilePath;
                mMainGmuConfigBack = mMainGmuConfig;
                mMainGmuConfig = null;
                init();
            }
            // 当前为离线，路径变化时重载
            else if (!tmp.equals(gmuFilePath)) {
                // Offline to another offline path: the config is reparsed but the backup is left
                // as it was, so going back online restores the config from before the first
                // offline switch. The same path again changes nothing.
                mGmuFilePath = gmuFilePath;
                mMainGmuConfig = null;
                init();
            }
        }

    }

    /**
     * 重新加载assets中的GMU文件，更新UI页面
     * @param assetsPath assets下gmu文件所在目录名
     * @return 是否重新加载成功，true代表可以重新加载
     */
    public boolean reloadGMU(String assetsPath) {
        // Needs a non-empty asset directory with at least one entry, otherwise false. When the
        // directory differs from the current one, the sandbox files with the same names are
        // deleted, the new files are copied, the choice is saved so the next constructor reads it,
        // and main.gmu is reparsed. True is also returned when the directory was already in use;
        // an IOException from listing returns false.
        if (!TextUtils.isEmpty(assetsPath)) {
            AssetManager assetManager = mAppContext.getAssets();
            try {
                String[] files = assetManager.list(assetsPath);
                if (files != null && files.length >= 1) {
                    if (mGmuAssetsPath != assetsPath) {
                        mGmuAssetsPath = assetsPath;
                        // Deleting the same-named sandbox files first means loadGmuConfig reads
                        // the newly copied files instead of the older sandbox copies.
                        for (String file : files) GmuUtils.deleteFile(new File(AppConfig.QII_LOCAL_GMU_PATH + file)); // 沙盒gmu中的同名文件换为该语言目录的
                        GmuUtils.copyFilesFassets(mAppContext, assetsPath, AppConfig.QII_LOCAL_GMU_PATH);

                        // Saved so a later constructor, for example after destroyGmuManager,
                        // starts from this directory.
                        HybridCore.getInstance().getConfig().setStringBySp("assetspath", mGmuAssetsPath);

                        mMainGmuConfig = null;
                        init();

                        // The app is restarted only when a current Activity exists; otherwise the
                        // reparsed config simply applies in place.
                        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                        if (activity != null) {
                            //重启应用
                            Context context = activity;
                            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                            // CLEAR_TOP brings the launcher Activity back to the top of its task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);

                            HybridCore.getInstance().getPageManager().clearCachePages();
                            HybridCore.getInstance().clearAllPages();
                            // The cached pages are cleared and the singleton dropped, so the next
                            // getInstance builds an instance that reads the saved assets path.
                            destroyGmuManager();
                        }
                    }
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 离线GMU存在时重启应用
     * @return
     */
    public boolean restartOfflineGMU() {
        // Returns true when the sandbox path exists, with or without a current Activity to
        // restart. A null path makes new File throw NullPointerException, which the catch turns
        // into false.
        try {
            File file = new File(mGmuFilePath);
            if(file.exists()){
                Activity activity = HybridCore.getInstance().getCurrentActivity();
                if (activity != null) {
                    //重启应用
                    Context context = activity;
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    // CLEAR_TASK together with NEW_TASK starts the launcher in a fresh task,
                    // unlike reloadGMU's CLEAR_TOP, so every existing Activity is dropped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    HybridCore.getInstance().getPageManager().clearCachePages();
                    HybridCore.getInstance().clearAllPages();
                    destroyGmuManager();
                }
                return true;
            }

        }
        catch (Exception e){
            return false;
        }

        return false;
    }


    /**
     * 重新加载离线GMU
     */
    public void reloadOfflineGmu() {
        // Repeats the steps of init() against the current mGmuFilePath without clearing
        // mMainGmuConfig first; the parse result replaces it, including with null if parsing
        // fails.
        mMainGmuConfig = parseGmuConfig("main", null, null);
        // 加载的 GMUConfig
        if (mMainGmuConfig != null) {
            processStyleReference(mMainGmuConfig.getStyle());
        }
        // 是否已经执行过预加载
        WebResourceSpaceManager.spaceJudgeForH5ZipWidgetFlag = true;
        isPreLoadOver = true;

        if (mAppContext != null) {
            try {
                GmuUtils.setGmuFileNamesList(null);
                if (!TextUtils.isEmpty(mGmuFilePath)) {
                    File fr = new File(mGmuFilePath);
                    if (fr.exists() && fr.isDirectory()) {
                        GmuUtils.listGmu(fr);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将source的属性Copy到target中，并替换值
     *
     * @param source
     * @param target
     * @throws JSONException
     */
    public void CopyProperties(final JSONObject source, final JSONObject target) throws JSONException {
        // Deep merge of source into target: nested JSONObjects are merged key by key, and every
        // other value, arrays included, overwrites. For example source {"a":{"x":1},"b":2} and
        // target {"a":{"y":3},"b":5} give {"a":{"y":3,"x":1},"b":2}. Either argument null does
        // nothing.
        if (source == null  || target == null) {
            return;
        }
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            final Object itemValue = source.opt(key);
            // opt returns JSONObject.NULL for an explicit JSON null, not Java null, so a null in
            // the source still overwrites the target's value.
            if (itemValue == null) {
                continue;
            }
            else if (itemValue instanceof JSONObject) {
                // Where both sides hold the key, the target's value must also be a JSONObject for
                // this cast; a missing target entry is created as an empty object first.
                JSONObject tmpTarget = (JSONObject)target.opt(key);
                if (tmpTarget == null) {
                    tmpTarget = new JSONObject();
                    target.put(key, tmpTarget);
                }
                CopyProperties((JSONObject)itemValue, tmpTarget);
            }
            else {
                target.put(key, itemValue);
            }
        }
    }

    /**
     * 根据gmu链接获取gmu文件名
     * @param gmuUrl   要解析的 Gmu 地址
     * @return GMU文件名
     */
    public String getGmuName(String gmuUrl){
        if (!TextUtils.isEmpty(gmuUrl)){
            gmuUrl = gmuUrl.trim();
        }
        URI uri = null;
        try {
            uri = URI.create(gmuUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return "";
        }
        return uri.getAuthority();
    }

    /**
     * 解析 Gmu 地址
     *
     * @param gmuUrl   要解析的 Gmu 地址
     * @return
     */
    public JSONObject parseGmuUrl(String gmuUrl) {
        // Turns a GMU URL into {template, pageid, args}. A null or unparsable URL returns null. A
        // string starting with "http", including "https", always opens the "web" template with the
        // whole URL as args.startPage.
        if (!TextUtils.isEmpty(gmuUrl)){
            gmuUrl = gmuUrl.trim();
        }
        URI uri = null;
        try {
            uri = URI.create(gmuUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uri == null) {
            return null;
        }

        JSONObject result = new JSONObject();
        try {
            if (gmuUrl != null && gmuUrl.startsWith("http")) {
                result.put("template", "web");
                result.put("pageid", "web");
                JSONObject args = new JSONObject();
                args.put("startPage", gmuUrl);
                result.put("args", args);
            }
            else {
                String template = uri.getAuthority();
                String pageId = uri.getFragment();
                if (pageId == null || TextUtils.isEmpty(pageId)) {
                    pageId = template;
                }
                result.put("template", template);
                result.put("pageid", pageId);
                String rawQuery = uri.getRawQuery();
                if (!TextUtils.isEmpty(rawQuery)) {
                    String[] args = rawQuery.split("&");
                    JSONObject params = new JSONObject();
                    for (String arg : args) {
                        // Values are decoded but stay strings, so "cache=true" becomes "true". A
                        // key with no "=" maps to "", and only the text between the first and
                        // second "=" is kept, so "k=a=b" gives "a".
                        String[] nv = arg.split("=");
                        if (nv.length > 1) {
                            params.put(nv[0], URLDecoder.decode(nv[1]));
                        }
                        else {
                            params.put(nv[0], "");
                        }
                    }
                    result.put("args", params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 正则匹配替换字符串中的占位符
     */
    public String replaceParamsForString(String oriGmuUrl) {
        // Finds placeholders written as "(#name)", where the name may hold letters, digits,
        // underscores and dots, such as "(#user.id)".
        Pattern pattern = Pattern.compile("\\(#[\\w.]*\\)");
        Matcher m = pattern.matcher(oriGmuUrl);
        String newGmuUrl = oriGmuUrl;

            for (; m.find();) {
                String value = null;
                // param 的值包含占位符的占位符部分
                String placeholder = m.group();
                // param 的值去掉占位符的占位符部分
                String param = placeholder.substring(2, placeholder.length() - 1);

                // 替换规则：先从当前页面的输出参数中查找对应的值，若存在则替换；若不存在，从全局输入参数中查找,若存在则替换；若不存在，则从全局配置中查找
                Object currPage = HybridCore.getInstance().getPageManager().getCurrentPage();
                // The current page's output parameters win; the memory config and then the
                // persisted config are only asked when the page has no value.
                if(currPage != null && currPage instanceof IHybridPage){
                    Map<String, String> outputParams = ((IHybridPage)currPage).outputParams();
                    if(outputParams != null && outputParams.containsKey(param)){
                        String v = outputParams.get(param);
                        value = v;
                    }
                }

                if (value == null) {
                    value = HybridCore.getInstance().readMemoryConfig(param);
                }
                if (value == null) {
                    value = HybridCore.getInstance().readConfig(param);
                }
                if(value != null){
                    try {
                        // Found values are URL-encoded as UTF-8 so they fit inside a query; "a
                        // b&c" becomes "a+b%26c".
                        value = URLEncoder.encode(value,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // A placeholder with no value anywhere is removed by substituting "".
                if (value == null) {
                    value = "";
                }

                // String.replace swaps every copy of this placeholder at once; the matcher keeps
                // scanning the original string, so a repeated placeholder is looked up again and
                // finds nothing left to replace.
                newGmuUrl = newGmuUrl.replace(placeholder, value);
            }

        return newGmuUrl;
    }

    /**
     * 启动指定的 GMU 页面(说明：startPage采用的是URL基本格式)
     *
     * @param context
     * @param gmuUrl
     * @param extraParams
     * @param arguments
     */
    public int openGmu(Context context, String gmuUrl, JSONObject extraParams, Bundle arguments) {
        // Opens a page from a URL and returns a status code: -10 when the URL cannot be parsed, -9
        // when merging its arguments fails, otherwise the code from the template-based openGmu.
        // Mini-app tabs, placeholder substitution and the cache and history flags are resolved
        // here first.
        String routePage = gmuUrl;
        if ("gmu://main".equals(gmuUrl)) {
            /**
             * 考虑切换到小程序容器的情况：若tab配置中存在小程序入口，则直接打开该小程序
             * **/
            JSONArray mainTabArray = getMainMenus();	//	main页面的tab
            if(mainTabArray!=null) {
                JSONArray jsonArray = HLAppTabBarManager.JsApiTempConfig;
                // Without a temporary tab config in memory, the tab list is looked up in the
                // cached JS API configs under the key of the config in use.
                if (jsonArray == null) {
                    String usedConfig = "";
                    JSONObject usedJson = null;
                    //以下节点为读取jsapi配置信息中，所使用的tab的配置项
                    String usedConfigObj = SharedPreferencesManager.getStringPreferenceSaveValue("local_uesd_config_map");
                    if (TextUtils.isEmpty(usedConfigObj)) {//若目前所使用的tab的配置项为空，则设置为"app-noPck-0.0.0"
                        // With no record of the config in use, the lookup key is
                        // "app-noPck-0.0.0".
                        usedConfig = "app-noPck-0.0.0";
                    } else {
                        HashMap<String, String> usedConfigHashMap = (HashMap<String, String>) HLAppTabBarManager.transStringToMap(usedConfigObj);
                        try {
                            String localUsedConfig = usedConfigHashMap.get("usedConfig");
                            usedJson = new JSONObject(localUsedConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (usedJson != null) {
                            // Otherwise the key is "app-" followed by the stored gmuConfVersion;
                            // when that record cannot be parsed the key is "" and normally matches
                            // nothing.
                            usedConfig = "app-" + usedJson.optString("gmuConfVersion");
                        } else {
                            usedConfig = "";
                        }
                    }
                    //读取 jsapi配置信息
                    String arrayObj = SharedPreferencesManager.getStringPreferenceSaveValue("jsapi_app_local_cached_config_map");
                    HashMap arrayHashMap = (HashMap) HLAppTabBarManager.transStringToMap(arrayObj);
                    if (arrayHashMap != null) {
                        String arrayTmp = (String) arrayHashMap.get(usedConfig);
                        if (!TextUtils.isEmpty(arrayTmp)) {
                            try {
                                jsonArray = new JSONArray(arrayTmp);	//	本地已经更新的配置
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            jsonArray = null;
                        }
                    } else {
                        jsonArray = null;
                    }
                }
                if (jsonArray != null) {
                    // getMainMenus returns null whenever mMainGmuConfig is null, so reaching this
                    // point means the main config is loaded; the newer tab list replaces its menus
                    // in memory.
                    mMainGmuConfig.setMainMenus(jsonArray);	//	若本地有更新的tab配置，则更新
                    mainTabArray = mMainGmuConfig.getMainMenus();
                }
            }
            int tabSize = mainTabArray == null ? 0 : mainTabArray.length();
            for (int i = 0; i < tabSize; i++) {
                String route = mainTabArray.optJSONObject(i).optString("action");
                if (route.contains( "gmu://miniapp")) {
                    HybridCore.getInstance().setMiniProgramAppMode(true);
                    routePage = route;
                    HLAppTabBarManager.JsApiTempConfig = null;
                    break;
                }
            }
        }

        // 解析主页面跳转
        JSONObject gmuConfig = parseGmuUrl(replaceParamsForString(routePage));
        if (gmuConfig == null) {
            return -10;
        }

        if (extraParams == null) {
            extraParams = new JSONObject();
        }

        try {
            // URL arguments are copied onto extraParams, so a URL value replaces a caller value
            // with the same key.
            CopyProperties(gmuConfig.optJSONObject("args"), extraParams);
        } catch (JSONException e) {
            e.printStackTrace();
            return -9;
        }

        // 如果直接从main打开新页面，则在此处finish掉之前的页面
        if("main".equals(gmuConfig.optString("template"))) {
            // Only in online mode: the calling Activity is finished if it is a hybrid page. The
            // context must be an Activity for this cast.
            if (mGmuFilePath == null) { // 在线模式，从main跳转，销毁掉其它页面
                Activity activity = (Activity) context;
                if (activity instanceof IHybridPage) {
                    activity.finish();
                }
            }
        }
        if (arguments == null) {
            arguments = new Bundle();
        }
        if (!TextUtils.isEmpty(routePage)) {
            arguments.putString("bundle_key_origin_gmu_url", routePage);
        }

        // 判断是否  content里 有cache
        String content = extraParams.optString("startPage");
        try {
            URI uri = URI.create(content);
            String rawQuery = uri.getRawQuery();
            if (!TextUtils.isEmpty(rawQuery)) {
                String[] args = rawQuery.split("&");
                for (String arg : args) {
                    String[] nv = arg.split("=");
                    if (nv.length > 1){
                        if ("cache".equals(nv[0])) {
                            arguments.putBoolean("bundle_key_need_cache",Boolean.valueOf(nv[1]));
                        } else if ("history".equals(nv[0])) {
                            arguments.putBoolean("bundle_key_pop_history", !Boolean.valueOf(nv[1]));
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // The GMU URL's own cache and history args run afterwards and override the startPage
        // flags; a value BaseTool.toBoolean cannot read leaves the flag unchanged.
        if (gmuConfig.has("args")) {
            JSONObject URIQuery = gmuConfig.optJSONObject("args");
            if(URIQuery!=null && URIQuery.has("cache") ) {
                Object cache = URIQuery.opt("cache");
                Boolean bCache = BaseTool.toBoolean(cache);
                if(bCache != null){
                    arguments.putBoolean("bundle_key_need_cache",bCache);
                }
            }
            if(URIQuery!=null && URIQuery.has("history") ) {
                Object history = URIQuery.opt("history");
                Boolean bHistory = BaseTool.toBoolean(history);
                if(bHistory != null) {
                    arguments.putBoolean("bundle_key_pop_history", !bHistory);
                }
            }
        }

        // 根据 gmuConfig json 文件创建并且启动相应的 Activity 或 Fragment
        return openGmu(context, gmuConfig.optString("template"),
                gmuConfig.optString("pageid"),
                extraParams,
                arguments);
    }

    /**
     * 启动指定的 GMU 页面(说明：startPage采用的是URL基本格式)
     *
     * @param context
     * @param gmuUrl
     * @return
     */
    public int openGmu(Context context, String gmuUrl) {
        // Same as the full form with no extra parameters or arguments.
        return openGmu(context, gmuUrl, null, null);
    }

    /**
     * 将style绑定到对应的Config对象中
     *
     * @param menuConfig
     * @param pageConfig
     */
    public void applyStyle(GmuConfig menuConfig, GmuConfig pageConfig) {
        // Merges the menu style and then the page style into a new object, so page keys win at
        // every depth: menu {"color":"red","bar":{"h":44}} with page {"bar":{"h":50}} gives
        // {"color":"red","bar":{"h":50}}.
        if (menuConfig == null || pageConfig == null) {
            return;
        }
        try {
            JSONObject finalStyle = new JSONObject();
            CopyProperties(menuConfig.getStyle(), finalStyle);
            CopyProperties(pageConfig.getStyle(), finalStyle);
            pageConfig.setValue("style", finalStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将 main.gmu 的标准样式合并到目标GMUConfig
     *
     * @param gmuConfig
     */
    public void applyMainStyle(GmuConfig gmuConfig) {
        // Builds the page style in layers: the menu, standard and navigationbar sections of
        // main.gmu, then main.gmu's content style laid flat over the top level, then the page's
        // own style, which wins. If the main config is null the exception is caught and the page
        // style stays unchanged.
        if (gmuConfig == null) {
            return;
        }
        try {
            GmuConfig mainConfig = getMainGmuConfig();
            JSONObject menuStyle = new JSONObject();
            JSONObject standardStyle = new JSONObject();
			JSONObject navigationStyle = new JSONObject();
            CopyProperties(mainConfig.getJsonValue("style", "menu"), menuStyle);
            CopyProperties(mainConfig.getJsonValue("style", "standard"), standardStyle);
			CopyProperties(mainConfig.getJsonValue("style", "navigationbar"), navigationStyle);

            final JSONObject finalStyle = new JSONObject();
            finalStyle.put("menu", menuStyle);
            finalStyle.put("standard", standardStyle);
			finalStyle.put("navigationbar", navigationStyle);

            CopyProperties(mainConfig.getJsonValue("style", "content"), finalStyle);
            CopyProperties(gmuConfig.getStyle(), finalStyle);

            gmuConfig.setValue("style", finalStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从 main.gmu 的标准样式中根据 key 获取指定的 value
     *
     * @param key
     */
    private String getMainStandardStyle(String key) {
        // Returns "" when the standard section is missing, when the key is absent, or when reading
        // throws.
        GmuConfig mainConfig = getMainGmuConfig();
        try {
            JSONObject standard = mainConfig.getStyle().optJSONObject("standard");
            if (standard != null) {
                return standard.optString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 处理 '@' 引用规则
     *
     * @param value
     */
    private void processStyleReference(JSONObject value) {
        // Walks the object recursively and replaces every string that starts with "@" by the
        // main.gmu standard style value of that key: {"title":{"color":"@primary"}} with standard
        // {"primary":"red"} becomes {"title":{"color":"red"}}. Strings inside arrays are not
        // visited.
        if (value == null) {
            return;
        }
        for (Iterator<String> it = value.keys(); it.hasNext(); ) {
            String key = it.next();
            final Object item = value.opt(key);
            if (item == null) {
                continue;
            }
            else if (item instanceof JSONObject) {
                processStyleReference((JSONObject)item);
            }
            else if (item instanceof String) {
                // 如果字符串是以 @ 开头，从 main.gmu 的标准样式中取出对应的 key 的值
                try {
                    String v = (String)item;
                    if (v.startsWith("@")) {
                        // replace removes every "@", so "@a@b" looks up "ab"; a key missing from
                        // the standard style becomes "". The put only overwrites a key that is
                        // already present, so the key set being iterated does not change.
                        final String realKey = v.replace("@", "");
                        value.put(key, getMainStandardStyle(realKey));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动指定的 GMU 页面
     *
     * @param context
     * @param gmuTemplate
     * @param pageId
     * @param extraParams
     * @param arguments
     */
    public int openGmu(Context context, String gmuTemplate, String pageId, JSONObject extraParams, Bundle arguments) {
        // Opens a page from a template name. Return codes: 0 on dispatch, -2 unknown template or
        // class, -10 mini-app key or path rejected, -11 mini-app debounce, -12 redirected to
        // login, -1 when the class is neither a page nor an action or cannot be created.
        TemplateItem templateItem = HybridCore.getInstance().getTemplateParser().getTemplate(gmuTemplate);
        if (templateItem == null) {
            return -2;
        }
        // Null when the template has no .gmu file, except for "main", "miniapp" and "miniapp_sub",
        // which get an empty config.
        GmuConfig config = parseGmuConfig(gmuTemplate, pageId, extraParams);
        // miniapp GMU配置中的standaloneMode为false时，以miniapp_inmain进入
        if ("miniapp".equals(gmuTemplate) && config != null) {
            // standaloneMode defaults to true; false sends the launch through the "miniapp_inmain"
            // template instead.
            boolean standaloneMode = config.getInputParams().optBoolean("standaloneMode",true);
            if(!standaloneMode) { //特殊处理，以miniapp名字进入，实际跳转为miniapp_inmain
                templateItem = HybridCore.getInstance().getTemplateParser().getTemplate("miniapp_inmain");
                gmuTemplate = "miniapp_inmain";
            }
            // Within one second of the previous mini-app launch the open is refused.
            if(!mMiniAPPEnable){
                return -11;
            }

            mMiniAPPEnable = false;
            // The flag comes back through InitHandler after 1000 ms on the main thread.
            mHandler.sendEmptyMessageDelayed(MSG_MINIAPP_ENABLE, 1 * 1000);

            boolean isMiniPreview = false;
            String miniAppKey = "";
            try {

                String envVersion = config.getInputParams().optString("envVersion");
                miniAppKey = config.getInputParams().optString("id");

                // An id with no local package info starts LMASplashPage, loaded by reflection,
                // with the user's id, name and the request, and returns 0 at once; without that
                // class it returns -2.
                if (!TextUtils.isEmpty(miniAppKey) && LMAPackManager.getInstance().getLMAPackageInfo(miniAppKey) == null) {
                    Intent intent = new Intent();
                    Class<?> clsActivity;
                    try {
                        clsActivity = Class.forName("com.wellebex.miniapp.LMASplashPage");
                    } catch (ClassNotFoundException e) {
                        return -2;
                    }
                    intent.setClass(context, clsActivity);
                    intent.putExtra("miniappkey", miniAppKey);
                    intent.putExtra("userId", UserManager.getUid());
                    intent.putExtra("userName", UserManager.getNickname());
                    intent.putExtra("arguments", arguments);
                    // extraParams must be non-null here; the URL-based openGmu always provides
                    // one.
                    intent.putExtra("extraParams", extraParams.toString());
                    intent.putExtra("pageId", pageId);
                    context.startActivity(intent);
                    return 0;
                }

                isMiniPreview = config.getInputParams().optBoolean("isMiniPreview");
                if (!TextUtils.isEmpty(miniAppKey)) {
                    if (!isMiniPreview) {
                        String isNeedReload = HybridCore.getInstance().readConfig("isNeedReload");
                        // For trial, review and release the key gains the environment as a prefix,
                        // so "abc" with "trial" becomes "trial_abc"; that key is written back as
                        // the id and any running task for it is finished so it starts again.
                        if ("trial".equals(envVersion) || "review".equals(envVersion) || "release".equals(envVersion)) {
                            miniAppKey = envVersion + "_" + miniAppKey;
                            config.getInputParams().put("id", miniAppKey);
                            finishLMATask(miniAppKey);
                        } else if ("true".equals(isNeedReload)) {
                            // Otherwise a stored isNeedReload of "true" finishes the running task
                            // once and resets the flag to "false".
                            finishLMATask(miniAppKey);
                            HybridCore.getInstance().writeConfig("isNeedReload", "false");
                        }
                    }
                } else {
                    // With no id, the key comes from the start page: the widget id for
                    // ".vhost.light.com" addresses, the folder after "<sandbox>/stream/", or the
                    // MD5 of an http address.
                    String startPath = config.getInputParams().optString("startPage");

                    //根据startPage确定widgetId
                    if (startPath.contains(".vhost.light.com")) {
                        miniAppKey = GmuOfflinePackManager.getInstance().getWidgetId(startPath);
                    } else {
                        String path = GmuUtils.getSandBoxPathNoSlash() + "/stream/";
                        if (startPath.contains(path)) {
                            String widgetIdUrl = startPath.substring(path.length());
                            int index = widgetIdUrl.indexOf("/");
                            // "<sandbox>/stream/w123/index.html" gives "w123"; without a slash
                            // after the folder name the key stays empty and the open later returns
                            // -10.
                            if (index > 0) {
                                miniAppKey = widgetIdUrl.substring(0, index);
                            }
                        } else if (startPath.startsWith("http://") || startPath.startsWith("https://")) {
                            try {
                                URI uri = URI.create(startPath);
                                startPath = uri.getHost() + uri.getPort() + uri.getPath();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            miniAppKey = GmuUtils.md5(startPath);
                        }
                    }
                }

                // Outside mini-app mode, a key already running is replaced by a new key from
                // MiniAppNavigate so a second copy can start.
                if (HybridCore.getInstance().isMiniAppMode() == false) {
                    if (HybridCore.getInstance().isMiniAppMode() == false && MiniAppNavigate.getInstance().launchSameKeyMini(miniAppKey)) {
                        miniAppKey = MiniAppNavigate.getInstance().createNewMiniKey(miniAppKey, standaloneMode);
                    }
                }
                else if (!MiniAppNavigate.getInstance().navigateSubPage(miniAppKey, standaloneMode)) {
                    if (MiniAppNavigate.getInstance().launchSameKeyStandaloneMini(miniAppKey, standaloneMode)) {
                        miniAppKey = MiniAppNavigate.getInstance().createNewMiniKey(miniAppKey, standaloneMode);
                    }
                }
                else {
                    // Inside mini-app mode, when navigateSubPage accepts the key, the target
                    // becomes a sub page of the current mini-app: its page path goes in lmaPageid
                    // and a path rejected by allowJumpPath returns -10.
                    gmuTemplate = "miniapp_sub";
                    templateItem = HybridCore.getInstance().getTemplateParser().getTemplate(gmuTemplate);

                    arguments.putString("lma_key", miniAppKey);
                    String pageResult = MiniAppNavigate.getInstance().getPagePath(config.getInputParams());
                    boolean isAllowJump = MiniAppNavigate.getInstance().allowJumpPath(pageResult);
                    if (!isAllowJump) {
                        return -10;
                    }
                    if (!TextUtils.isEmpty(pageResult)) {
                        arguments.putString("lmaPageid", pageResult);
                    }
                }

                // Every derivation above can leave the key empty, which refuses the open.
                if (TextUtils.isEmpty(miniAppKey)) {
                    return -10;
                }

                if (arguments == null) {
                    arguments = new Bundle();
                }

                // User id and nickname are filled only when the caller did not supply them.
                if (!arguments.containsKey("lma_user_id")) {
                    arguments.putString("lma_user_id", UserManager.getUid());
                }

                if (!arguments.containsKey("lma_nick_name")) {
                    arguments.putString("lma_nick_name", UserManager.getNickname());
                }

                arguments.putString("lma_key", miniAppKey);

                if (!"miniapp_sub".equals(gmuTemplate)) {
                    //需要把miniappkey放入pageid里，这样WebGMUFragment里才能知道从哪个widget过来
                    extraParams.put("pageid", miniAppKey);
                }

                // Entered for every mini-app launch that gets this far; the splash branch of
                // openActivityPage calls exitXUIMode after starting or raising the task.
                HybridCore.getInstance().enterXUIMode(miniAppKey);
            } catch (Exception e) {
                // Exceptions here are only printed; the open continues with whatever state was set
                // before the failure.
                e.printStackTrace();
            }
        }

        if("lightweb".equals(gmuTemplate) && config !=null) {
            try {
                // Uses the preset page id from LMAContextFactory when it gives one; "" from a
                // missing module keeps the current page id.
                String presetCachePageId = getLMAPresetPageId(config.getInputParams().optString("startPage"));
                if (!TextUtils.isEmpty(presetCachePageId)) {
                    extraParams.put("pageid", presetCachePageId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String targetActivityName = templateItem.getClassname();
        // The configured web Activity replaces the template class unless the page must go into a
        // container.
        if ("web".equals(gmuTemplate) && !TextUtils.isEmpty(mWebGmuActivityClass)) {
            // extraParams 带有containerId参数的不能使用外接的GMUActivity
            if (extraParams == null || !extraParams.has("containerId")) {
                targetActivityName = mWebGmuActivityClass;
            }
        }

        // For "miniapp", the target becomes the splash class MiniAppInfo picks for this key, and
        // the jump query, jump data, origin and referrer are stored in that key's config before
        // launch so the splash page can read them.
        if ("miniapp".equals(gmuTemplate)) {
            if (HybridCore.getInstance().getMiniAppPageManagers() != null && arguments != null && arguments.containsKey("lma_key")) {
                String miniAppKey = arguments.getString("lma_key");
                targetActivityName = MiniAppInfo.generateSplashClassName(context, miniAppKey, extraParams);

                //将外部传参提前记录到配置中
                JSONObject lmaJumpQuery = extraParams.optJSONObject("lmajumpquery");
                JSONObject lmaJumpData = extraParams.optJSONObject("lmajumpdata");

                JSONObject config_tmp = MiniAppInfo.getConfig(miniAppKey);
                try {
                    if (lmaJumpQuery != null) {
                        config_tmp.put("lmajumpquery", lmaJumpQuery);
                    }
                    if (lmaJumpData != null) {
                        config_tmp.put("lmajumpdata", lmaJumpData);
                    }
                    config_tmp.put("fromAppId", extraParams.optString("fromAppId"));
                    config_tmp.put("fromPageComponent", extraParams.optString("fromPageComponent"));
                    JSONObject lmaJumpreferrerInfo = extraParams.optJSONObject("lmajumpreferrerInfo");
                    config_tmp.put("lmajumpreferrerInfo", lmaJumpreferrerInfo);
                    MiniAppInfo.setConfig(miniAppKey, config_tmp);
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        // For "miniapp_inmain" the same values are stored, plus the splash class name, which
        // finishLMATask later uses to find the task, and a scene code.
        if ("miniapp_inmain".equals(gmuTemplate)) {
            if (arguments != null && arguments.containsKey("lma_key")) {
                String miniAppKey = arguments.getString("lma_key");
                JSONObject config_tmp = MiniAppInfo.getConfig(miniAppKey);
                // 场景值：优先使用传入的scene；由小程序打开时为1037；默认1000
                int lma_scene_code = 1000;
                // Scene code: an explicit "scene" wins, with 1000 when it is not a number;
                // otherwise 1037 when "openbyminiapp" is present; otherwise 1000. A numeric string
                // such as "1011" is read by optInt as 1011.
                if (extraParams != null && extraParams.has("scene")) {
                    lma_scene_code = extraParams.optInt("scene", 1000);

                } else if (extraParams != null && extraParams.has("openbyminiapp")) {
                    lma_scene_code = 1037;
                }
                //将外部传参提前记录到配置中
                JSONObject lmaJumpQuery = extraParams.optJSONObject("lmajumpquery");
                JSONObject lmaJumpData = extraParams.optJSONObject("lmajumpdata");
                try {
                    config_tmp.put("splashPage", targetActivityName);
                    config_tmp.put("lmajumpscene", lma_scene_code);
                    if (lmaJumpQuery != null) {
                        config_tmp.put("lmajumpquery", lmaJumpQuery);
                    }
                    if (lmaJumpData != null) {
                        config_tmp.put("lmajumpdata", lmaJumpData);
                    }
                    String fromAppId = extraParams.optString("fromAppId");
                    config_tmp.put("fromAppId", fromAppId);
                    config_tmp.put("fromPageComponent", extraParams.optString("fromPageComponent"));
                    JSONObject lmaJumpreferrerInfo = extraParams.optJSONObject("lmajumpreferrerInfo");
                    config_tmp.put("lmajumpreferrerInfo", lmaJumpreferrerInfo);
                    MiniAppInfo.setConfig(miniAppKey, config_tmp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        Class<?> targetClass;
        try {
            // The final class name, whether from the template, the web override or the mini-app
            // splash, must load, else -2.
            targetClass = Class.forName(targetActivityName);
        } catch (ClassNotFoundException e) {
            return -2;
        }

        // A config carried in the arguments takes precedence over the parsed one: extraParams are
        // merged into its inputParams and it is rebuilt and put back.
        if (config == null || (arguments != null && arguments.containsKey("bundle_key_gmu_config"))) {
            if (arguments != null && arguments.containsKey("bundle_key_gmu_config")) {
                GmuConfig gmuConfig = (GmuConfig) arguments.getParcelable("bundle_key_gmu_config");
                JSONObject gmuConfigJSON = gmuConfig.getRawValue();
                try {
                    if (gmuConfigJSON.has("inputParams")) {
                        CopyProperties(extraParams, gmuConfigJSON.getJSONObject("inputParams"));
                    }
                    else {
                        gmuConfigJSON.put("inputParams", extraParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                config = new GmuConfig(gmuConfigJSON);
                arguments.putParcelable("bundle_key_gmu_config", config);
            } else if (config == null) {
                // With no config at all, a page or action class may name its GMU file through a
                // static getGMUName(); a class without that method is skipped without a log.
                final boolean isPage = IHybridPage.class.isAssignableFrom(targetClass);
                final boolean isAction = IGMUAction.class.isAssignableFrom(targetClass);

                // 目标类为 page 或 action 时，按其声明的 GMU 名称加载配置
                if (isPage || isAction) {
                    try {
                        Method m = targetClass.getMethod("getGMUName");
                        // invoke with a null receiver works only because getGMUName is expected to
                        // be static.
                        Object v = m.invoke(null);
                        if (v != null && v instanceof String) {
                            config = parseGmuConfig((String)v, pageId, extraParams);
                        }
                    } catch (NoSuchMethodException e) {
                    } catch (InvocationTargetException e) {
                        e.getTargetException().printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Last fallback: a config whose inputParams are the caller's parameters and whose style is
        // main.gmu's content style, so every page receives at least those.
        if (config == null) {
            JSONObject jsonConfig = new JSONObject();
            try {
                jsonConfig.put("inputParams", extraParams);
                if (mMainGmuConfig != null) {
                    jsonConfig.put("style", mMainGmuConfig.getJsonValue("style", "content"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            config = new GmuConfig(jsonConfig);
        }

        // Resolves "@" references in the final style, which also covers configs taken from the
        // arguments or built as the fallback.
        processStyleReference(config.getStyle());

        if (arguments == null) {
            arguments = new Bundle();
        }

        // 判断是否需要登录
        JSONObject gmuConfig = new JSONObject();

        if (config != null) {
            // Login rules apply only when main.gmu is loaded and the sandbox file list holds
            // login.gmu under "gmu/" or "lightIn/App/Resource/gmu/".
            try {
                // 存在login.gmu时，判断目标GMU是否需要登录
                if (getInstance().getMainGmuConfig() != null && getInstance().getMainGmuConfig().getConfig() != null &&
                        ((GmuUtils.getGmuFileNamesList() != null && GmuUtils.getGmuFileNamesList().size() > 0) &&
                                (GmuUtils.getGmuFileNamesList().contains(GmuUtils.getSandBoxFile("gmu/login.gmu")) || GmuUtils.getGmuFileNamesList().contains(GmuUtils.getSandBoxFile("lightIn/App/Resource/gmu/login.gmu"))))) {

                    // A config with requireLogin true opens the "login" GMU instead while no user
                    // is logged in, and returns -12.
                    if ((config.getConfig() != null && config.getConfig().has("requireLogin") && config.getConfig().getBoolean("requireLogin")) && !UserManager.userHasLogin()) {
                        // The original target's parameters, template, page id and arguments travel
                        // to the login GMU in this bundle.
                        Bundle bundle = new Bundle();
                        if (extraParams != null) {
                            bundle.putString("targetExtraParams", extraParams.toString());
                        }
                        if (gmuTemplate != null) {
                            bundle.putString("targetGmuName", gmuTemplate);
                        }
                        if (pageId != null) {
                            bundle.putString("targetPageId", pageId);
                        }
                        if (arguments != null) {
                            bundle.putBundle("targetArguments", arguments);
                        }

                        openGmu(context, "login", null, new JSONObject(), bundle);
                        return -12;
                    }

                    //判断如果配置文件中有requireLoginGmuArray数组，则按数组判断是否需要登录
                    if (getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray") && getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray") != null && getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length() > 0) {
                        // Each requireLoginGmuArray entry is tested against the template by
                        // substring. Entry "account#detail" with template "account" and page
                        // "detail" needs login; with page "list" the entry contains "account" but
                        // neither equals it nor contains "account#list", so no login is asked.
                        for (int i = 0; i < getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length(); i++) {
                            if (getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains(gmuTemplate) && !UserManager.userHasLogin()) {
                                // A login is asked when the entry equals the template exactly or
                                // names this template and page id.
                                if ((getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().equals(gmuTemplate)) || (getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains(gmuTemplate + "#" + pageId))) {
                                    Bundle bundle = new Bundle();
                                    if (extraParams != null) {
                                        bundle.putString("targetExtraParams", extraParams.toString());
                                    }
                                    if (gmuTemplate != null) {
                                        bundle.putString("targetGmuName", gmuTemplate);
                                    }
                                    if (pageId != null) {
                                        bundle.putString("targetPageId", pageId);
                                    }
                                    if (arguments != null) {
                                        bundle.putBundle("targetArguments", arguments);
                                    }

                                    openGmu(context, "login", null, new JSONObject(), bundle);
                                    return -12;
                                }
                            }
                            else {
                                // For an entry that does not mention the template, login is asked
                                // when the first main tab's action contains the entry and this
                                // config also has requireLoginGmuArray.
                                if (getInstance().getMainGmuConfig().getMainMenus() != null && getInstance().getMainGmuConfig().getMainMenus().getJSONObject(0).getString("action").contains(getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString()) && config.getConfig() != null && config.getConfig().has("requireLoginGmuArray") && !UserManager.userHasLogin()) {
                                    Bundle bundle = new Bundle();
                                    if (extraParams != null) {
                                        bundle.putString("targetExtraParams", extraParams.toString());
                                    }
                                    if (gmuTemplate != null) {
                                        bundle.putString("targetGmuName", gmuTemplate);
                                    }
                                    if (pageId != null) {
                                        bundle.putString("targetPageId", pageId);
                                    }
                                    if (arguments != null) {
                                        bundle.putBundle("targetArguments", arguments);
                                    }

                                    openGmu(context, "login", null, new JSONObject(), bundle);
                                    return -12;
                                }
                                else {
                                    // Otherwise an entry containing "homepage" asks for login when
                                    // this config has a homepage action.
                                    if (getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i).toString().contains("homepage") && config.getMainHomepage() != null && config.getMainHomepage().has("action") && !UserManager.userHasLogin()) {
                                        Bundle bundle = new Bundle();
                                        if (extraParams != null) {
                                            bundle.putString("targetExtraParams", extraParams.toString());
                                        }
                                        if (gmuTemplate != null) {
                                            bundle.putString("targetGmuName", gmuTemplate);
                                        }
                                        if (pageId != null) {
                                            bundle.putString("targetPageId", pageId);
                                        }
                                        if (arguments != null) {
                                            bundle.putBundle("targetArguments", arguments);
                                        }

                                        openGmu(context, "login", null, new JSONObject(), bundle);
                                        return -12;
                                    }
                                }
                            }
                        }
                    }

                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }


            // A config already placed in the arguments is kept as it is.
            if (!arguments.containsKey("bundle_key_gmu_config")) {
                arguments.putParcelable("bundle_key_gmu_config", config);
            }
            // From here gmuConfig holds the input parameters, which become the params handed to
            // the page or action.
            gmuConfig = config.getInputParams();

            // Cache and history set in the input parameters come last and override the flags taken
            // from the URL.
            if (gmuConfig != null && gmuConfig.has("cache")) {
                Object b = gmuConfig.opt("cache");
                Boolean bCache = BaseTool.toBoolean(b);
                if(bCache != null) {
                    arguments.putBoolean("bundle_key_need_cache", bCache);
                }
            }
            if (gmuConfig != null && gmuConfig.has("history")) {
                Object b = gmuConfig.opt("history");
                Boolean bHistory = BaseTool.toBoolean(b);
                if(bHistory != null) {
                    arguments.putBoolean("bundle_key_pop_history", !bHistory);
                }
            }
        }

        // setAnim 处理
        if ("web".equals(gmuTemplate) || "jsnative".equals(gmuTemplate)) {
            // For web and jsnative pages the animation names are written into the input
            // parameters; animated false sets only the two "null" entries, and errors are ignored.
            try {
                if (!extraParams.optBoolean("animated", true)) {
                    gmuConfig.put("prepage_anim_out", "null");
                    gmuConfig.put("anim_in", "null");
                }
                else if (extraParams.has("animationType")) {
                    // The type is compared in lower case, so "Bottom" slides in and out from the
                    // bottom, while "" or an unknown value such as "diagonal" uses the right-hand
                    // slide.
                    String animType = extraParams.optString("animationType", "right");
                    if (!TextUtils.isEmpty(animType)) {
                        if ("top".equals(animType.toLowerCase())) {
                            gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                            gmuConfig.put("anim_in", "hlgb_slide_in_top");
                            gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                            gmuConfig.put("anim_out", "hlgb_slide_out_top");
                        }
                        else if ("bottom".equals(animType.toLowerCase())) {
                            gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                            gmuConfig.put("anim_in", "hlgb_slide_in_bottom");
                            gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                            gmuConfig.put("anim_out", "hlgb_slide_out_bottom");
                        }
                        else if ("left".equals(animType.toLowerCase())) {
                            gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                            gmuConfig.put("anim_in", "hlgb_slide_in_left");
                            gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                            gmuConfig.put("anim_out", "hlgb_slide_out_left");
                        }
                        else if ("right".equals(animType.toLowerCase())) {
                            gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                            gmuConfig.put("anim_in", "hlgb_slide_in_right");
                            gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                            gmuConfig.put("anim_out", "hlgb_slide_out_right");
                        }
                        else {
                            gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                            gmuConfig.put("anim_in", "hlgb_slide_in_right");
                            gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                            gmuConfig.put("anim_out", "hlgb_slide_out_right");
                        }
                    }
                    else {
                        gmuConfig.put("prepage_anim_out", "hlgb_slide_out_null");
                        gmuConfig.put("anim_in", "hlgb_slide_in_right");
                        gmuConfig.put("nextpage_anim_in", "hlgb_slide_out_null");
                        gmuConfig.put("anim_out", "hlgb_slide_out_right");
                    }

                }
            }
            catch (Exception e) {
                //ignore
            }
        }


        // Page classes, whether Activities or Fragments, go through openCommonPage.
        if (IHybridPage.class.isAssignableFrom(targetClass)) {
            openCommonPage(targetClass, context, gmuConfig, arguments);
            return 0;
        }
        if (IGMUAction.class.isAssignableFrom(targetClass)) {
            try {
                ((IGMUAction) targetClass.newInstance()).execute(context, gmuConfig, arguments);
                return 0;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return -1;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return -1;
            }
        }

        return -1;
    }



    /**
     * 通用页面跳转，支持 Activity、Fragment
     *
     * @param targetClass
     * @param context 上一个页面， 即调用 Page 页面, 通过该 Context 启动 Page 页面
     * @param params
     * @param arguments
     * @return
     */
    protected int openCommonPage(final Class<?> targetClass, final Context context, JSONObject params, Bundle arguments) {
        // Returns 0 on success and -11 for a null context, a failed open, or a class that is
        // neither a Fragment nor an Activity; the arguments must be non-null.
        if(context == null) {
            return -11;
        }
        String srcClsName = context.getClass().getSimpleName();
        if(("GMUActivity".equals(srcClsName)
                || "PreviewGMUActivity".equals(srcClsName)
                || srcClsName.contains("LMASplashActivity")
                || srcClsName.contains("LMAInMainActivity")) &&
                arguments.containsKey("bundle_key_pop_history")) {
            // When the caller is one of these container Activities the history flag is dropped, so
            // the default rule applies: the caller is finished unless it is a cached page.
            arguments.remove("bundle_key_pop_history");
        }

        // The cache flag is never passed to a mini-app splash Activity.
        if(targetClass != null && targetClass.getSimpleName().contains("LMASplashActivity") && arguments.containsKey("bundle_key_need_cache")) {
            arguments.remove("bundle_key_need_cache");
        }

        boolean ret = false;
        if (Fragment.class.isAssignableFrom(targetClass)) {
            ret = openFragmentPage((Class<Fragment>) targetClass, context, params, arguments);
        }
        else if (Activity.class.isAssignableFrom(targetClass)) {
            ret = openActivityPage((Class<Activity>) targetClass, context, params, arguments);
        }
        return ret ? 0 : -11;
    }

    /**
     * 打开 Fragment 页面，如果fragment在对应栈中已经存在且当前fragment未处于attach状态，则先执行attach操作
     *
     * @param targetClass
     * @param context 上一个页面， 即调用 Page 页面, 通过该 Context 启动 Page 页面
     * @param params
     * @param arguments
     *
     */
    protected boolean openFragmentPage(final Class<Fragment> targetClass, final Context context, JSONObject params, Bundle arguments) {
        // Returns false for null params; the context must be a FragmentActivity.
        if (params == null) {
            return false;
        }
        boolean ret = true;

        PageManager pageManager = HybridCore.getInstance().getPageManager();

        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // containerId 0 means no container and the fragment goes into a wrapper Activity; 1, the
        // default from preLoadGmuPage, adds it by tag only; any other value is a view id to add or
        // replace into.
        int containerId = params.optInt("containerId");
        String pageId = params.optString("pageid");
        boolean cache = false;
        if (arguments != null && arguments.containsKey("bundle_key_need_cache")) {
            cache = arguments.getBoolean("bundle_key_need_cache");
        }
        boolean isPage = true;
        if (arguments != null && arguments.containsKey("bundle_key_is_page")) {
            isPage = arguments.getBoolean("bundle_key_is_page");
        }

        //预加载方法
        boolean isPreload = false;
        // Preload path: the fragment is created, stored in the page manager and added without
        // being shown. It needs a containerId other than 0, because createFragmentGMUPage returns
        // null for 0.
        if(arguments != null && arguments.containsKey("bundle_key_preload")){
            isPreload= arguments.getBoolean("bundle_key_preload");
            if(isPreload){
                Fragment preloadFragment  = createFragmentGMUPage(targetClass, context, params, arguments);
                if(preloadFragment!=null && preloadFragment instanceof IHybridPage)
                    ((IHybridPage)preloadFragment).setCached(cache);
                HybridCore.getInstance().getPageManager().storePage(preloadFragment, pageId, cache);
                boolean isAdd = preloadFragment.isAdded();
                if (!isAdd && isPage) {
                    if (containerId == 1 || containerId == 0) {
                        transaction.add(preloadFragment, pageId);
                    } else {
                        transaction.add(containerId, preloadFragment, pageId);
                    }

                    //需要提交
                    transaction.commitAllowingStateLoss();
                }
                return ret;
            }
        }

        // The page currently on top is hidden if cached, so its view survives, or detached
        // otherwise, before the new one is shown; this assumes a Fragment on top is an
        // IHybridPage.
        Object back = pageManager.getCurrentPage();
        boolean hasCreated = false;
        if (back != null && back instanceof Fragment) {
            hasCreated = pageManager.isCachedPage(back);
            if (((IHybridPage) back).isPage()) {
                if (cache && isPage) {
                    // 加入缓存
                   HybridCore.getInstance().getPageManager().hidePage(back);
                }
                if (isPage) {
                    try {

                        if (hasCreated) {
                            transaction.hide((Fragment) back);
                        } else {
                            transaction.detach((Fragment) back);
                        }

                    } catch (Exception e) {
                        Log.i(TAG, "trans.hide or trans.detach error:" + context.getClass().getName() + "  " +
                                back.getClass().getName());
                    }
                }
            }
        }

        // With a container: a cached previous page leads to add-if-needed and show; otherwise the
        // container's content is replaced. commitAllowingStateLoss lets the commit happen even
        // after the Activity saved its state.
        if (containerId != 0) {
            Fragment fragment  = createFragmentGMUPage(targetClass, context, params, arguments);

            if(fragment!=null && fragment instanceof IHybridPage) {
                ((IHybridPage)fragment).setCached(cache);
                ((IHybridPage)fragment).setPreLoad(false);
            }

            if (hasCreated) {
                if (!fragment.isAdded()) {
                    transaction.add(containerId, fragment, pageId);
                }
                transaction.show(fragment);
            } else {
                transaction.replace(containerId, fragment, pageId);
                transaction.show(fragment);
                transaction.attach(fragment);
            }

            //需要提交
            transaction.commitAllowingStateLoss();

        } else {
            // Without a container the fragment is hosted by a wrapper Activity that reads the
            // class name from bundle_key_fragment_class; the ad fragment gets the full-screen
            // wrapper.
            final Activity hostActivity = (Activity) context;
            Intent intent = new Intent();

            // 广告自定义fragment
            if (targetClass != null && "com.wellebex.ad.fragment.AdWebGmuFragment".equalsIgnoreCase(targetClass.getName())) {
                intent.setClass(hostActivity, FullScreenFragmentWrapperActivity.class);
            }

            arguments.putString("bundle_key_fragment_class", targetClass.getName());
            intent.putExtras(arguments);
            if (intent.getComponent() == null) {
                intent.setClass(hostActivity, FragmentWrapperActivity.class);
            }

            // A request code entry in the arguments selects startActivityForResult with request
            // code 0.
            if (arguments.get("bundle_key_request_result_code") != null) {
                hostActivity.startActivityForResult(intent, 0);
            } else {
                hostActivity.startActivity(intent);
            }

            // 如果成功跳转并且当前页面为 IHybridPage
            if (hostActivity instanceof IHybridPage) {
                // History rule: no flag finishes the caller unless it is a cached page; true pops
                // the current page and finishes the caller; false keeps the caller.
                if (!arguments.containsKey("bundle_key_pop_history")) {
                    // 如果当前页面不是缓存页，则退出页面
                    if (!((IHybridPage) hostActivity).isCached()) {
                        hostActivity.finish();
                    }
                }
                else if (arguments.getBoolean("bundle_key_pop_history")) {
                    HybridCore.getInstance().getPageManager().popPage(back);
                    hostActivity.finish();
                }
            }
        }

        return ret;
    }

    /**
     * 打开 Activity 页面
     *
     * @param targetClass
     * @param context 上一个页面， 即调用 Page 页面, 通过该 Context 启动 Page 页面
     * @param params json对象
     * @param arguments 参数
     */
    protected boolean openActivityPage(final Class<Activity> targetClass, final Context context, JSONObject params, Bundle arguments) {
        // A null or finishing host returns true without starting anything. The params travel as a
        // JSON string under GMU_JSON_OBJECT_PARAM.
        final Activity hostActivity = (Activity) context;
        boolean ret = true;

        if (hostActivity == null || hostActivity.isFinishing()) {
            return ret;
        }

        Intent intent = new Intent();
        intent.setClass(hostActivity, targetClass);

        if (params != null) {
            arguments.putSerializable("GMU_JSON_OBJECT_PARAM", params.toString());
        }

        intent.putExtras(arguments);

        // Mini-app splash Activity: up to 30 running tasks are scanned to collect this app's
        // splash tasks and to find a task whose base or top is the target class.
        if (targetClass.getSimpleName().contains("LMASplashActivity")) {

            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> mRunningProcess = mActivityManager.getRunningTasks(30);
            String myPackageName = context.getPackageName();
            String LMAKey = arguments.getString("lma_key");
            String miniAppPageList = targetClass.getName();
            int taskid = -1;
            List<Integer> taskList = new ArrayList<>();
            for (int i = 0; i < mRunningProcess.size(); i++) {
                if (myPackageName.equals(mRunningProcess.get(i).baseActivity.getPackageName())) {

                    if (mRunningProcess.get(i).baseActivity.getShortClassName().contains("LMASplashActivity")) {
                        taskList.add(mRunningProcess.get(i).id);
                    }

                    if (mRunningProcess.get(i).baseActivity.getShortClassName().equals(miniAppPageList) ||
                            mRunningProcess.get(i).topActivity.getShortClassName().equals(miniAppPageList)) {
                        taskid = mRunningProcess.get(i).id;
                    }
                }
            }

            // MiniAppInfo maps each splash class to the key that last used it; a class that
            // belongs to another key is reassigned to this one in the last else branch.
            String targetSplashPage = MiniAppInfo.getMiniAppKeyBySplashPage(miniAppPageList);

            if (LMAKey.equals(targetSplashPage)) {
                // A task already exists for this key: the stored config is updated with the jump
                // target and that task is brought to the front instead of starting a new Activity.
                if (taskid > 0) {
                    if (params != null) {
                        JSONObject configTmp = MiniAppInfo.getConfig(LMAKey);
                        if (configTmp != null) {
                            JSONObject ReferrerInfo = null;
                            try {
                                String targetUrl = null;
                                // Opened by another mini-app: the target is its lmajumpto as given
                                // and the stored referrer is kept.
                                if (params.has("openbyminiapp")) {
                                    configTmp.put("openbyminiapp", params.optBoolean("openbyminiapp"));
                                    targetUrl = params.optString("lmajumpto");
                                    ReferrerInfo = configTmp.optJSONObject("lmajumpreferrerInfo");
                                } else {
                                    if (params != null && params.has("path") && (params.opt("path") instanceof String)) {
                                        targetUrl = params.optString("path");
                                    } else {
                                        String startPage = params.optString("startPage");
                                        targetUrl = startPage;
                                        if (!TextUtils.isEmpty(startPage)) {
                                            int splashIndex = startPage.indexOf("#");
                                            if (splashIndex != -1) {
                                                targetUrl = startPage.substring(splashIndex + 1);
                                            } else {
                                                targetUrl = "";
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(targetUrl)) {
                                        JSONObject query = new JSONObject();
                                        URI uri = URI.create(targetUrl);
                                        targetUrl = uri.getRawPath();
                                        String rawQuery = uri.getRawQuery();
                                        if (!TextUtils.isEmpty(rawQuery)) {
                                            String[] args = rawQuery.split("&");
                                            for (String arg : args) {
                                                String[] nv = arg.split("=");
                                                if (nv.length > 1) {
                                                    query.put(nv[0], nv[1]);
                                                }
                                            }
                                        }
                                        configTmp.put("lmajumpquery", query);
                                    }
                                    configTmp.put("openbyapp", true);
                                    ReferrerInfo = null;
                                }
                                configTmp.put("lmajumpto", targetUrl);

                                // An explicit referrerInfo, as an object or JSON text, replaces
                                // whatever the branch above chose.
                                if (params != null && params.has("referrerInfo")) {

                                    if (params.opt("referrerInfo") instanceof JSONObject) {
                                        ReferrerInfo = params.optJSONObject("referrerInfo");
                                    } else if (params.opt("referrerInfo") instanceof String) {
                                        Object json = new JSONTokener(params.optString("referrerInfo")).nextValue();
                                        if (json instanceof JSONObject) {
                                            ReferrerInfo = (JSONObject) json;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The referrer is written even when parsing above throws.
                                try {
                                    configTmp.put("lmajumpreferrerInfo", ReferrerInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            MiniAppInfo.setConfig(LMAKey, configTmp);
                        }
                    }
                    // Brings the existing task forward with the mini-app enter animation and
                    // leaves XUI mode before returning.
                    mActivityManager.moveTaskToFront(taskid, ActivityManager.MOVE_TASK_NO_USER_ACTION);
                    ((Activity) context).overridePendingTransition(ResUtil.getAnimId(context, "hlgb_miniapp_enter"), ResUtil.getAnimId(context, "hlgb_miniapp_hold"));
                    HybridCore.getInstance().exitXUIMode();
                    return ret;
                } else {

                    // No running task: the key's old pages are cleared so the new launch starts
                    // empty, and the jump target is stored for the fresh splash.
                    PageManager miniAppPageManager = (PageManager) HybridCore.getInstance().getMiniAppPageManagers().get(LMAKey);
                    if (miniAppPageManager != null && miniAppPageManager.getPageCount() > 0) {
                        miniAppPageManager.clearAllPages();
                    }

                    String targetUrl = null;
                    if (params != null && params.has("path") && (params.opt("path") instanceof String)) {
                        targetUrl = params.optString("path");
                    } else {
                        String startPage = params.optString("startPage");
                        targetUrl = startPage;
                        if (!TextUtils.isEmpty(startPage)) {
                            int splashIndex = startPage.indexOf("#");
                            if (splashIndex != -1) {
                                targetUrl = startPage.substring(splashIndex + 1);
                            } else {
                                targetUrl = "";
                            }
                        }
                    }
                    JSONObject configTmp = MiniAppInfo.getConfig(LMAKey);
                    if (configTmp != null) {

                        JSONObject ReferrerInfo = null;
                        try {
                            ReferrerInfo =  configTmp.optJSONObject("lmajumpreferrerInfo");
                            if (params != null && params.has("referrerInfo")) {

                                if (params.opt("referrerInfo") instanceof JSONObject) {
                                    ReferrerInfo = params.optJSONObject("referrerInfo");
                                } else if (params.opt("referrerInfo") instanceof String) {
                                    Object json = new JSONTokener(params.optString("referrerInfo")).nextValue();
                                    if (json instanceof JSONObject) {
                                        ReferrerInfo = (JSONObject) json;
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(targetUrl)) {
                                JSONObject query = new JSONObject();
                                URI uri = URI.create(targetUrl);
                                configTmp.put("lmajumpto", uri.getRawPath());
                                String rawQuery = uri.getRawQuery();
                                if (!TextUtils.isEmpty(rawQuery)) {
                                    String[] args = rawQuery.split("&");
                                    for (String arg : args) {
                                        String[] nv = arg.split("=");
                                        if (nv.length > 1) {
                                            query.put(nv[0], nv[1]);
                                        }
                                    }
                                }
                                configTmp.put("lmajumpquery", query);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                configTmp.put("lmajumpreferrerInfo", ReferrerInfo);
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }
                        MiniAppInfo.setConfig(LMAKey, configTmp);
                    }
                }
            } else {
                MiniAppInfo.updateSplashPageList(miniAppPageList, LMAKey);
            }

            // Each mini-app splash runs in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 小程序任务过多时，结束最早的小程序任务
            if (taskList.size() > 4) {
                // More than four splash tasks: the last one in the running-task list, which is
                // listed most recent first, is finished. For ids [9,7,5,3,2] task 2 goes. Before
                // Lollipop, CLEAR_TOP is added instead.
                int oldLMATask = taskList.get(taskList.size() - 1);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (int i = 0; i < mActivityManager.getAppTasks().size(); i++) {
                        if (mActivityManager.getAppTasks().get(i).getTaskInfo().id == oldLMATask) {
                            mActivityManager.getAppTasks().get(i).finishAndRemoveTask();
                        }
                    }
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }

            // The GmuConfig object is replaced by its JSON text under the same key before the
            // intent is sent.
            GmuConfig gmuConfig = (GmuConfig) arguments.getParcelable("bundle_key_gmu_config");
            if (gmuConfig != null) {
                arguments.remove("bundle_key_gmu_config");
                JSONObject obj = gmuConfig.getRawValue();
                arguments.putString("bundle_key_gmu_config", obj.toString());
                intent.putExtras(arguments);
            }

            hostActivity.startActivity(intent);
            hostActivity.overridePendingTransition(ResUtil.getAnimId(context, "hlgb_miniapp_enter"), ResUtil.getAnimId(context, "hlgb_miniapp_hold"));
            HybridCore.getInstance().exitXUIMode();
            return ret;
        } else if (targetClass.getSimpleName().contains("LMAInMainActivity")) {

            // In-main mini-app: the jump target is stored in the key's config without any task
            // handling, then the common launch below runs.
            String LMAKey = arguments.getString("lma_key");

            if(params != null) {
                JSONObject configTmp = MiniAppInfo.getConfig(LMAKey);

                if (configTmp != null) {

                    String targetUrl = "";
                    JSONObject ReferrerInfo = null;
                    try {

                        //设置跳转到指定页面逻辑
                         if (params.has("openbyminiapp")) {
                             targetUrl = params.optString("lmajumpto");
                             ReferrerInfo = configTmp.optJSONObject("lmajumpreferrerInfo");
                         }
                         else {
                            if (params != null && params.has("path") && (params.opt("path") instanceof String)) {
                                targetUrl = params.optString("path");
                            }
                            else if (params != null && params.has("referrerInfo")){

                                if (params.opt("referrerInfo") instanceof JSONObject){
                                    ReferrerInfo =  params.optJSONObject("referrerInfo");
                                }else if (params.opt("referrerInfo") instanceof String){
                                    Object json = new JSONTokener(params.optString("referrerInfo")).nextValue();
                                    if (json instanceof JSONObject){
                                        ReferrerInfo =  (JSONObject)json;
                                    }
                                }
                            }
                            else {
                                 String startPage = params.optString("startPage");
                                 targetUrl = startPage;
                                 if (!TextUtils.isEmpty(startPage)) {
                                     int splashIndex = startPage.indexOf("#");
                                     if (splashIndex != -1) {
                                         targetUrl = startPage.substring(splashIndex + 1);
                                     } else {
                                         targetUrl = "";
                                     }
                                 }
                             }

                            if (!TextUtils.isEmpty(targetUrl)) {
                                JSONObject query = new JSONObject();
                                URI uri = URI.create(targetUrl);
                                targetUrl = uri.getRawPath();
                                String rawQuery = uri.getRawQuery();
                                if (!TextUtils.isEmpty(rawQuery)) {
                                    String[] args = rawQuery.split("&");
                                    for (String arg : args) {
                                        String[] nv = arg.split("=");
                                        if (nv.length > 1) {
                                            query.put(nv[0], nv[1]);
                                        }
                                    }
                                }
                                configTmp.put("lmajumpquery", query);
                            }else {
                                //直接启动miniapp
                                JSONObject query = new JSONObject();
                                // With no target an empty query is stored, so a query from an
                                // earlier jump does not carry over.
                                configTmp.put("lmajumpquery", query);
                            }
                        }

                        // lmajumpto is always written, "" when there is no target.
                        configTmp.put("lmajumpto", targetUrl);

                    }catch(Exception e){
                        e.printStackTrace();
                    } finally {
                        try {
                            configTmp.put("lmajumpreferrerInfo", ReferrerInfo);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }

                    MiniAppInfo.setConfig(LMAKey, configTmp);
                }
            }

            GmuConfig gmuConfig = (GmuConfig) arguments.getParcelable("bundle_key_gmu_config");
            if (gmuConfig != null) {
                arguments.remove("bundle_key_gmu_config");
                JSONObject obj = gmuConfig.getRawValue();
                arguments.putString("bundle_key_gmu_config", obj.toString());
                //重新设置Activity的Extra
                intent.putExtras(arguments);
            }
        }

        // Same result-code and history rules as the wrapper path of openFragmentPage.
        if (arguments.get("bundle_key_request_result_code") != null) {
            hostActivity.startActivityForResult(intent, 0);
        }
        else {
            hostActivity.startActivity(intent);
        }

        // 如果成功跳转并且当前页面为 IHybridPage
        if (hostActivity instanceof IHybridPage) {
            if (!arguments.containsKey("bundle_key_pop_history")) {
                // 如果当前页面不是缓存页，则退出页面
                if (!((IHybridPage) hostActivity).isCached()) {
                    hostActivity.finish();
                }
            }
            else if (arguments.getBoolean("bundle_key_pop_history")) {
                // Pops whatever the page manager holds as current before finishing the host.
                Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
                HybridCore.getInstance().getPageManager().popPage(currentPage);
                hostActivity.finish();
            }
        }
        return ret;
    }

    /**
     * 创建 Fragment 页面
     *
     * @param targetClass
     * @param context 上一个页面， 即调用 Page 页面, 通过该 Context 启动 Page 页面
     * @param params
     * @param arguments
     * @return
     */
    public Fragment createFragmentGMUPage(final Class<Fragment> targetClass, Context context, JSONObject params, Bundle arguments) {
        // Returns null when containerId is 0. Otherwise it reuses or creates the fragment for this
        // page id and, unless it is a preload or bundle_key_is_page is false, pushes it on the
        // page stack.
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        FragmentActivity supportActivity = (FragmentActivity) context;
        FragmentManager supportFragmentManager =  supportActivity.getSupportFragmentManager();

        int containerId = params.optInt("containerId");
        String pageId = params.optString("pageid");
        boolean cache = false;
        if (arguments != null && arguments.containsKey("bundle_key_need_cache")) {
            cache = arguments.getBoolean("bundle_key_need_cache");
        }
        if(containerId == 0) {
            return null;
        }

        Fragment page = null;
        // First choice: the page manager's instance for this page id and class, reused only if
        // checkFragment accepts it, which keeps one fragment per page id in a stack.
        Object back = pageManager.pageIsCreated(pageId, targetClass);
        //保证同一个页面栈里pageId唯一，且对应的fragment对象唯一
        if (back != null) {
            page = (Fragment) back;

            if (checkFragment(supportActivity,containerId,page)) {
                boolean isPage = true;
                if (arguments != null && arguments.containsKey("bundle_key_is_page")) {
                    isPage = arguments.getBoolean("bundle_key_is_page");
                    if(isPage) {
                        pageManager.pushPage(page, pageId, cache);
                    }
                    else {
                        mOnlyCreatePage = page;
                    }
                }
                else {
                    pageManager.pushPage(page, pageId, cache);
                }
                return page;
            }
        }
        // Second choice: a fragment with this tag in the fragment manager; one that fails
        // checkFragment is removed from the page manager and from the fragment manager.
        page = (Fragment) supportFragmentManager.findFragmentByTag(pageId);
        if (page != null) {
            if (!checkFragment(supportActivity,containerId,page)) {
                //非法的fragment ，应该删除
                HybridCore.getInstance().getPageManager().removePage(page);
                FragmentTransaction trans = supportFragmentManager.beginTransaction();
                if (page.isAdded()) {
                    trans.remove(page);
                    trans.detach(page);
                    trans.commitAllowingStateLoss();
                }
                page = null;
            }
        }

        if (page == null) {
            // 无效，则新建一个
            try {
                // A new fragment needs a public no-argument constructor; either reflective failure
                // returns null.
                page = Fragment.class.cast(targetClass.newInstance());
                if (page == null) {
                    return null;
                }
                else {
                    // Only a new fragment gets these arguments and the params string; a reused one
                    // keeps the arguments it was created with.
                    arguments.putSerializable("bundle_key_gmu_input_params", params.toString());
                    page.setArguments(arguments);
                    if (page instanceof IHybridPage) {
                        ((IHybridPage) page).setPageId(pageId);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            }
        }

        // A preload is remembered as mOnlyCreatePage and never pushed on the page stack.
        if(arguments != null && arguments.containsKey("bundle_key_preload") && arguments.getBoolean("bundle_key_preload")){
            mOnlyCreatePage = page;
            return page;
        }

        if (arguments != null && arguments.containsKey("bundle_key_is_page")) {

            boolean isPage = arguments.getBoolean("bundle_key_is_page");
            if(isPage) {
                mOnlyCreatePage = null;
                pageManager.pushPage(page, pageId, cache);
            }
            else {
                mOnlyCreatePage = page;
            }
        }
        else {
            mOnlyCreatePage = null;
            pageManager.pushPage(page, pageId, cache);
        }
        return page;
    }

    /**
     *  验证fragment函数：如果有视图，是否和期望的id相同
     *
     */
    private boolean checkFragment(FragmentActivity supportActivity,int containerId, Fragment fragment){
        // Accepts a fragment only if it sits in no container or in containerId and has a view
        // whose parent ViewGroup has that id. A null fragment counts as valid. Example: id 5
        // checked against 7 fails; id 7 with its view inside ViewGroup 7 passes; no view yet
        // fails.
        android.support.v4.app.FragmentManager supportFragmentManager =  supportActivity.getSupportFragmentManager();
        boolean result = false;
        if(fragment!=null) {
            if(fragment.getId() == 0 || fragment.getId() == containerId) {
                View view = fragment.getView();
                if(view != null) {
                    if(view.getParent() instanceof ViewGroup) {
                        ViewGroup viewParent = (ViewGroup) view.getParent();
                        if(viewParent == null || viewParent.getId() == containerId) {
                            result = true;
                        }
                    }
                    else{
                        // 有视图,但是父视图不在Activity中
                        result = false;
                    }
                }
                else{
                    // 没有视图
                    result = false;
                }
            }
            else{
                // id 不一致,非法的fragment
                result = false;
            }
        }
        else{
            // fragment为空
            result = true;
        }

        return result;
    }

    /**
     * 获取预加载的Fragment页面
     * @return
     */
    public Fragment getOnlyCreatePage() {
        return mOnlyCreatePage;
    }

    /**
     * 根据 url 解析成对应的 GMUBundle 对象
     *
     * @param url
     * @return
     */
    public Bundle getGmuBundle(String url) {
        // The bundle holds the URL, the template name, the class and the parsed config. The class
        // is looked up by page id, which equals the template when the URL has no fragment.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_gmu_url", url);
        JSONObject gmuUrlJSON = parseGmuUrl(url);
        String gmuTemplate = gmuUrlJSON.optString("template");
        String gmuPageId = gmuUrlJSON.optString("pageid");
        TemplateItem item = HybridCore.getInstance().getTemplateParser().getTemplate(gmuPageId);
        if (item != null) {
            bundle.putString("bundle_key_gmu_class", item.getClassname());
        }
        bundle.putString("bundle_key_gmu_name", gmuTemplate);
        // openGmu later merges its extraParams into this config when the bundle is passed as
        // arguments.
        GmuConfig gmuConfig = parseGmuConfig(url);
        if (gmuConfig != null) {
            bundle.putParcelable("bundle_key_gmu_config", gmuConfig);
        }
        return bundle;
    }

    /**
     * 获取 GMUEvent 接口对象
     *
     * @param gmuTemplate
     * @return
     */
    public IGMUEvent getGMUEventInterface(String gmuTemplate) {
        // Returns the live instance of the template's class from the page manager when it
        // implements IGMUEvent; null for an empty name, an unknown template or class, or no live
        // instance.
        if(gmuTemplate == null || TextUtils.isEmpty(gmuTemplate)) {
            return null;
        }

        PageManager pageManager = HybridCore.getInstance().getPageManager();

        TemplateItem templateItem = HybridCore.getInstance().getTemplateParser().getTemplate(gmuTemplate);
        if (templateItem == null) {
            return null;
        }

        Class<?> targetClass;
        try {
            targetClass = Class.forName(templateItem.getClassname());
        } catch (ClassNotFoundException e) {
            return null;
        }

        Object back = pageManager.getPageInstance(targetClass);
        if(back != null) {
            if(back instanceof IGMUEvent) {
                return (IGMUEvent)back;
            }
        }
        return null;
    }

    /**
     * 设置 GMUCallback 接口对象
     *
     * @param gmuTemplate
     * @param gmuCallback
     */
    public void setGMUCallback(String gmuTemplate, Object gmuCallback) {
        // A null callback removes the entry; an empty template name is ignored.
        if(gmuTemplate == null || TextUtils.isEmpty(gmuTemplate)) {
            return;
        }

        if (gmuCallback == null) {
            mGmuCallbackMap.remove(gmuTemplate);
        }
        else {
            mGmuCallbackMap.put(gmuTemplate, gmuCallback);
        }
    }

    /**
     * 获取 GMUCallback 接口对象
     *
     * @param gmuTemplate
     * @return
     */
    public Object getGMUCallback(String gmuTemplate) {
        // Null for an empty name or when no callback is registered.
        if(gmuTemplate == null || TextUtils.isEmpty(gmuTemplate)) {
            return null;
        }

        return mGmuCallbackMap.get(gmuTemplate);
    }

    /**
     * 解析 Gmu Url，并合并 main.gmu 以及 对应的 GMUConfig 文件中的公共样式
     *
     * @param gmuUrl
     * @return
     */
    public GmuConfig parseGmuConfig(String gmuUrl) {
        // Null for an unparsable URL; otherwise the template, page id and args feed the main
        // parseGmuConfig.
        JSONObject gmuUrlJSON = parseGmuUrl(gmuUrl);
        if (gmuUrlJSON == null) {
            return null;
        }
        return parseGmuConfig(
                gmuUrlJSON.optString("template"),
                gmuUrlJSON.optString("pageid"),
                gmuUrlJSON.optJSONObject("args")
        );
    }

    /**
     * 加载 Config 对象, 并合并对应的 main.gmu 的页面公共样式部分
     * @param gmuTemplate gmu模板
     * @param pageId      页面Id
     * @param extraParams GMUConfig配置文件中inputParams中的信息
     * @return
     */
    public GmuConfig parseGmuConfig(String gmuTemplate, String pageId, JSONObject extraParams) {
        // Builds a page config in order: the template file, the matching page entry, the caller's
        // parameters, then, for templates other than main, the main.gmu styles and "@" references.
        // It returns null for a missing file, except for main, miniapp and miniapp_sub, and on a
        // JSONException.
        JSONObject jsonObject;
        // forceOriginalGmu为true时读取assets中原始的GMUConfig
        boolean forceOriginalGmu = false;
        if (extraParams != null && extraParams.has("forceOriginalGmu")) {
            try {
                // getBoolean also accepts "true" or "false" text; any other value throws and
                // leaves the flag false.
                forceOriginalGmu = extraParams.getBoolean("forceOriginalGmu");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (forceOriginalGmu) {
            // 读取原始的GMUConfig
            jsonObject = loadOriGmuConfig(gmuTemplate);
        }
        else {
            // 加载本地文件中的 GMUConfig 文件
            jsonObject = loadGmuConfig(gmuTemplate);
        }
        if (jsonObject == null) {
            if ("miniapp_sub".equals(gmuTemplate) ||
                    "miniapp".equals(gmuTemplate) ||
                    "main".equals(gmuTemplate)){
                jsonObject = new JSONObject();
            }else {
                return null;
            }
        }

        try {
            JSONArray pageList = null;
            if (jsonObject.has("pages")) {
                pageList = jsonObject.getJSONArray("pages");
            }
            if (pageList != null) {
                // The page list is removed, so the result holds only the chosen page.
                jsonObject.remove("pages");
            }

            // 从页面列表中找到对应的 pageId,合并
            if (!TextUtils.isEmpty(pageId) && (pageList != null)) {
                int count = pageList.length();
                for (int i=0; i<count; ++i) {
                    JSONObject page = pageList.optJSONObject(i);
                    // Every entry with this page id is merged on top in order.
                    // {"title":"A","pages":[{"pageid":"p1","title":"B"}]} for "p1" gives
                    // {"title":"B","pageid":"p1"}.
                    if (page != null && page.opt("pageid") != null && pageId.equals(page.getString("pageid"))) {
                        CopyProperties(page, jsonObject);
                    }
                }
            }

            // 将外部参数合并到inputParams中
            if (extraParams != null) {
                JSONObject inputParams = jsonObject.optJSONObject("inputParams");
                if (inputParams == null) {
                    // With no inputParams the caller's object itself is stored, so later writes to
                    // the input parameters, such as the animation keys in openGmu, land in the
                    // caller's extraParams.
                    jsonObject.put("inputParams", extraParams);
                } else {
                    CopyProperties(extraParams, inputParams);
                }
            }

            GmuConfig gmuConfig = new GmuConfig(jsonObject);
            // 非main.gmu时合并main.gmu中的公共样式并处理样式引用
            if (!"main".equals(gmuTemplate)) {
                applyMainStyle(gmuConfig);

                // Walks the whole config, not only the style, so any string starting with "@",
                // including in inputParams, is replaced by a standard style value.
                processStyleReference(jsonObject);
            }
            return gmuConfig;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 得到图标的路径
     *
     * @param iconName
     * @return
     */
    public String getGMUIconDirectory(String iconName) {
        // gmu从缓存中读取时
        if (mGmuFilePath != null) {
            if (getInstance().getPreviewStatus()) {
                File file2x = new File(mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName));
                if (file2x.exists()) {
                    return mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName);
                }
                return mGmuFilePath + String.format("gmu/gmu_icon/%s.png", iconName);
            }
            else {
                File file = new File(AppConfig.QII_LOCAL_GMU_PATH);
                if (file.exists()) {
                    File file2xONLINE = new File(mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName));
                    if (file2xONLINE.exists()) {
                        return mGmuFilePath + String.format("gmu/gmu_icon/%s@2x.png", iconName);
                    }
                    return mGmuFilePath + String.format("gmu/gmu_icon/%s.png", iconName);
                } else {
                    return String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
                }
            }
        } else {
            // Without a sandbox an asset-relative path is returned, so callers get either an
            // absolute file path or an asset path and must handle both.
            if (getInstance().getPreviewStatus()) {
                File file2x = new File(String.format(mGmuAssetsPath + "/gmu_icon/%s@2x.png", iconName));
                if (file2x.exists()) {
                    return String.format(mGmuAssetsPath + "/gmu_icon/%s@2x.png", iconName);
                } else {
                    return String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
                }
            } else {
                return String.format(mGmuAssetsPath + "/gmu_icon/%s.png", iconName);
            }
        }

    }

    /**
     * Drops the singleton, the main config and the callbacks; the other static fields, such as the
     * paths, mInit and mMiniAPPEnable, keep their values until a new constructor sets them.
     * System.gc only requests a collection.
     */
    public void destroyGmuManager() {
        mInstance = null;
        mMainGmuConfig = null;
        mGmuCallbackMap.clear();
        mGmuCallbackMap = null;

        System.gc();
    }

    /**
     * 获取离线更新管理
     *
     * @return
     */
    public IOfflineUpdateManager getOfflineUpdateManager() {
        // Returns the cached module, or loads the class by name and calls its static
        // getInstance(). A wrong type or any reflective failure returns null without caching, so
        // the next call tries again.
        if (mInterfaces != null && mInterfaces.containsKey("offline")) {
            return (IOfflineUpdateManager) mInterfaces.get("offline");
        }

        IOfflineUpdateManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.servicegmu.OfflineUpdateManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof IOfflineUpdateManager) {
                object = (IOfflineUpdateManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("offline", object);
        }

        return object;
    }

    /**
     * 小程序预览更新接口管理
     *
     * @return
     */
    public IPreviewUpdateManager getPreviewUpdateManager() {
        // Same lookup for the preview update module, cached under "miniapp_preview".
        if (mInterfaces != null && mInterfaces.containsKey("miniapp_preview")) {
            return (IPreviewUpdateManager) mInterfaces.get("miniapp_preview");
        }

        IPreviewUpdateManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.mppreview.PreviewUpdateManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof IPreviewUpdateManager) {
                object = (IPreviewUpdateManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("miniapp_preview", object);
        }

        return object;
    }

    /**
     * Same lookup for the live update module, cached under "liveup".
     */
    public ILiveUpdateManager getLiveUpdateManager() {
        if (mInterfaces != null && mInterfaces.containsKey("liveup")) {
            return (ILiveUpdateManager) mInterfaces.get("liveup");
        }

        ILiveUpdateManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.servicegmu.LiveUpdateManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof ILiveUpdateManager) {
                object = (ILiveUpdateManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("liveup", object);
        }

        return object;
    }

    /**
     * 获取在线更新管理
     */
    public IOnlineUpdateManager getOnlineUpdateManager() {
        // Same lookup for the online update module, cached under "online".
        if (mInterfaces != null && mInterfaces.containsKey("online")) {
            return (IOnlineUpdateManager) mInterfaces.get("online");
        }

        IOnlineUpdateManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.servicegmu.OnlineUpdateManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof IOnlineUpdateManager)  {
                object = (IOnlineUpdateManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("online", object);
        }

        return object;
    }

    /**
     * 获取热更新管理
     */
    public IHotfixManager getHotfixManager() {
        // Same lookup for the hotfix module, cached under "hotfix".
        if (mInterfaces != null && mInterfaces.containsKey("hotfix")) {
            return (IHotfixManager) mInterfaces.get("hotfix");
        }

        IHotfixManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.hotfixgmu.HotfixManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof IHotfixManager)  {
                object = (IHotfixManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("hotfix", object);
        }

        return object;
    }

    /**
     * 获取APP日志管理
     */
    public IAppLogManager getAppLogManager() {
        // Same lookup for the app log module, cached under "applog".
        if (mInterfaces != null && mInterfaces.containsKey("applog")) {
            return (IAppLogManager) mInterfaces.get("applog");
        }

        IAppLogManager object = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.servicegmu.AppLogManager");

            if (clazz == null) {
                return null;
            }

            Method method = clazz.getMethod("getInstance");
            Object obj = method.invoke(null);
            if (obj instanceof IAppLogManager)  {
                object = (IAppLogManager) obj;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        if (object != null) {
            mInterfaces.put("applog", object);
        }

        return object;
    }

    /**
     * 获取公共 JSBridge
     * @return
     */
    public IGMUGlobalJSBridge getGMUGlobalJSBridge() {
        // Besides the lookup, the bridge gets init(null, null) and register(null, null) before it
        // is cached, so that setup runs once per cached instance; failures print and return null,
        // and a later call retries.
        if (mInterfaces != null && mInterfaces.containsKey("gjsb")) {
            return (IGMUGlobalJSBridge) mInterfaces.get("gjsb");
        }

        IGMUGlobalJSBridge result = null;
        try {
            Class<?> clazz = Class.forName("com.wellebex.jscoregmu.GlobalV8JSBridge");
            if(clazz != null) {
                Method method = clazz.getMethod("getInstance");
                Object obj = method.invoke(null);
                if(obj instanceof IGMUGlobalJSBridge) {
                    result = (IGMUGlobalJSBridge)obj;

                    result.init(null, null);
                    result.register(null, null);

                    mInterfaces.put("gjsb", result);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取网络服务实现模块
     * @return
     */
    public IGMUHttpAdapter getGMUHttpAdapter() {
        // Tries GMUOKHttpAdapter through its public no-argument constructor; any exception falls
        // back to GMUDefaultHttpAdapter. Either way the result is cached, so the choice is made
        // only once.
        if (mInterfaces != null && mInterfaces.containsKey("gmuhadp")) {
            return (IGMUHttpAdapter) mInterfaces.get("gmuhadp");
        }

        try {
            Class<?> clazz = Class.forName("com.wellebex.networkgmu.GMUOKHttpAdapter");
            if (clazz != null) {
                Constructor con=clazz.getConstructor();
                IGMUHttpAdapter gmuhttpAdapter = (IGMUHttpAdapter) con.newInstance();
                mInterfaces.put("gmuhadp", gmuhttpAdapter);
                return gmuhttpAdapter;
            }
        } catch (Exception ex) {
            LogUtils.i(TAG,"don't import GMUOKHttpAdapter,use GMUDefaultHttpAdapter");
        }

        GMUDefaultHttpAdapter defaultAdapter = new GMUDefaultHttpAdapter();

        mInterfaces.put("gmuhadp", defaultAdapter);

        return defaultAdapter;
    }

    /**
     * 设置外部网络服务实现模块
     */
    public void setGMUHttpAdapter(IGMUHttpAdapter mHttpAdapter) {

        // Overrides the cached adapter; storing null makes getGMUHttpAdapter return null, because
        // the key is still present.
        if (mInterfaces == null) {
            mInterfaces = new HashMap<String, Object>();
        }

        mInterfaces.put("gmuhadp", mHttpAdapter);
    }

    /**
     * 获取main.gmu中的 homepage
     *
     * @return
     */
    public JSONArray getMainMenus() {
        // Null without a main config. A homepage action containing "menu_tab" reads the tab array
        // of the matching page in menu_tab.gmu, where the last match wins and the result is null
        // when none matches. Any other homepage action gives a one-tab array with an empty title.
        // With no homepage action, the main config's own menus are returned.
        if (mMainGmuConfig == null) {
            return null;
        }
        if (mMainGmuConfig.getMainHomepage() != null && mMainGmuConfig.getMainHomepage().has("action")) {
            JSONArray result = null;
            String action = mMainGmuConfig.getMainHomepage().optString("action");
            if (action.contains("menu_tab")) {
                // 从menu_tab.gmu中获取对应的tab
                if (getInstance().loadGmuConfig("menu_tab") != null && getInstance().loadGmuConfig("menu_tab").has("pages") && getInstance().loadGmuConfig("menu_tab").has("pages")) {
                    try {
                        JSONArray array = getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                        int count = array.length();
                        JSONObject url = getInstance().parseGmuUrl(action.toString());
                        String pageId = null;
                        if (url != null && !TextUtils.isEmpty(url.optString("pageid",""))) {
                            pageId = url.optString("pageid","");
                        }
                        if(!TextUtils.isEmpty(pageId)) {
                            for (int i = 0; i < count; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if (obj.getString("pageid").toString().equals(pageId)) {
                                    result = obj.getJSONObject("config").getJSONArray("tab");
                                }
                            }
                        }
                        else {
                            // Only an empty page id, as from an action that parses without an
                            // authority, falls back to the page named "homepage".
                            for (int i = 0; i < count; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                if ("homepage".equals(obj.getString("pageid").toString())) {
                                    result = obj.getJSONObject("config").getJSONArray("tab");
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else {
                result = new JSONArray();
                JSONObject object = new JSONObject();
                try {
                    object.put("title", "");
                    object.put("action", action);
                    result.put(0, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        return mMainGmuConfig.getMainMenus();
    }

    /**
     * 加载 MiniApp.gmu 配置文件
     *
     * @return
     */
    public JSONObject loadMiniAppGmuConfig() {
        return loadGmuConfig("miniapp");
    }

    /**
     * 预加载GMU页面
     */
    public void preLoadGmuPage(Context mContext,String gmuUrl,JSONObject extraParams,Bundle arguments)
    {
        // Works on copies: the Bundle copy constructor copies the caller's mappings and
        // extraParams is reparsed from its text, so the caller's objects are left unchanged.
        Bundle bundle = new Bundle();
        JSONObject gmuUrlObj = new JSONObject();
        if(arguments != null)
        {
            bundle = new Bundle(arguments);
        }
        bundle.putBoolean("bundle_key_preload", true);

        if(extraParams != null)
        {
            try {
                gmuUrlObj = new JSONObject(extraParams.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            if(!gmuUrlObj.has("containerId"))
            {
                // Without a container id the fragment is added by tag only; 1 is needed because
                // createFragmentGMUPage returns null for 0.
                gmuUrlObj.put("containerId",1);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        openGmu(mContext, gmuUrl, gmuUrlObj, bundle);
    }

    /**
     * 获取GMU版本号
     * @return
     */
    public String getGMUVersion() {
        return ModuleVersion.version;
    }

    /**
     * 设置当前的预览状态
     *
     * @param status
     */
    public void setPreviewStatus(boolean status) {
        // Also written to preferences, but getPreviewStatus reads only this in-memory field.
        isPreviewMode = status;
        SharedPreferencesManager.setPreferenceValue("preMode", "isPreMode", status);
    }

    /**
     * 获取当前预览状态
     *
     * @return
     */
    public boolean getPreviewStatus(){
        return isPreviewMode;
    }

    /**
     * 初始化Service
     */
    public static void initService(Activity activity) {
        // Initializes the service helper with this Activity and no fragment.
        GMUServiceHelper.getInstance().init(activity, null);
    }

    /**
     * 初始化Js引擎
     */
    public static void initJSN(Application application) {
        // Loads JsNativeManager by reflection, takes its singleton and calls init(Application);
        // every reflective failure is only logged.
        try {
            Class<?> JsNativeManagerClass =
                    Class.forName("com.wellebex.jsnative.JsNativeManager");
            Method getInstanceMethod =
                    JsNativeManagerClass.getMethod("getInstance");
            Object JsNativeManagerObject =
                    getInstanceMethod.invoke(null);
            Method initMethod = JsNativeManagerClass.getMethod("init",Application.class);
            initMethod.invoke(JsNativeManagerObject,application);

        } catch (ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        }
    }

    /**
     * 初始化RPC客户端
     */
    public static boolean initRpcClient(Context context) {
        // Calls the static RpcManager.initClient(Context) by reflection; true only when the call
        // returns, false after any logged failure.
        try {
            Class<?> rpcManagerClass = Class.forName("com.wellebex.servicegmu.RpcManager");
            Method method = rpcManagerClass.getMethod("initClient", Context.class);
            method.invoke(null, context);

            return true;

        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "initRpcClient: InvocationTargetException");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }

        return false;
    }

    /**
     * 初始化第三方统计
     */
    public static void initAnaly(Context context) {
        // Reads the app key from the "config" section of analytics.gmu; an empty key does nothing.
        // Otherwise the collector's singleton is initialized with fixed options: interval 30,
        // channel "DEV", debug false and an empty consumeId.
        try {
            JSONObject marketingConfig = GmuManager.getInstance().loadGmuConfig("analytics");
            if (marketingConfig != null && marketingConfig.has("config")) {
                String umAppKey = marketingConfig.getJSONObject("config").optString("UM_Android_AppKey", "");
                if (!TextUtils.isEmpty(umAppKey)) {
                    Class<?> ubasInformationCollectionClass = Class.forName("com.wellebex.analyticsumgmu.umeng.service.UBASInformationCollectionImpl");
                    Object UBASInformationCollectionObject = ubasInformationCollectionClass.getMethod("getInstance").invoke(null);

                    Method initMethod = ubasInformationCollectionClass.getMethod("init", Context.class, String.class, Map.class);
                    Map<String, Object> map = new HashMap<>();
                    map.put("intervalTime", 30);
                    map.put("channel", "DEV");
                    map.put("isDebug", false);
                    map.put("consumeId", "");

                    initMethod.invoke(UBASInformationCollectionObject, context, umAppKey, map);
                }
            }

        } catch (ClassNotFoundException e) {
            LogUtils.d("CommonSplashActivity", "init: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d("CommonSplashActivity", "init: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d("CommonSplashActivity", "init: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d("CommonSplashActivity", "init: InvocationTargetException");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用友盟统计
     */
    public static void initUMAnaly() {
        try {
            // When the first config file checked here loads, the method returns at once; otherwise
            // the key comes from the second file, or from "analytics" when that file is missing.
            if (GmuManager.getInstance().loadGmuConfig("analyticsgrowingio")!=null) return;
            JSONObject umenghConfig = GmuManager.getInstance().loadGmuConfig("analyticsumeng");
            if (umenghConfig == null) umenghConfig =  GmuManager.getInstance().loadGmuConfig("analytics");
            if (umenghConfig != null && umenghConfig.has("config")) {
                String umAppKey = umenghConfig.getJSONObject("config").optString("UM_Android_AppKey", "");
                if (!TextUtils.isEmpty(umAppKey)) {
                    try {
                        // Only the class's static getInstance() is called; no init call follows in
                        // this method.
                        Class<?> ubasInformationCollectionClass = Class.forName("com.wellebex.analyticsumgmu.umeng.service.UMengInformationCollectionImpl");
                        Object UBASInformationCollectionObject = ubasInformationCollectionClass.getMethod("getInstance").invoke(null);
                    } catch (NoSuchMethodException e) {
                        LogUtils.e("initUMAnaly", ": NoSuchMethodException");
                    } catch (IllegalAccessException e) {
                        LogUtils.e("initUMAnaly", ": IllegalAccessException");
                    } catch (InvocationTargetException e) {
                        Throwable throwable = e.getCause();
                        throwable.printStackTrace();
                        LogUtils.e("umeng", "Throwable" + throwable.toString());
                        LogUtils.e("initUMAnaly", ": InvocationTargetException");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Android P及以上系统（API 30除外）关闭隐藏API警告
     */
    public void closeAndroidPDialog() {
        // Skipped below API 28 and on API 30. Otherwise it sets ActivityThread's
        // mHiddenApiWarningShown to true so the platform treats its hidden-API warning as already
        // shown.
        if (Build.VERSION.SDK_INT < 28 || Build.VERSION.SDK_INT == 30) return;
        try {
            Class mClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = mClass.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class mClass2 = Class.forName("android.app.ActivityThread");
            Method declaredMethod = mClass2.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = mClass2.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置完整模板GMU对应的 Activity 类
     *
     * @param className
     */
    public static void setWebGmuActivityClass(String className){
        // Read by openGmu for "web" pages; null or empty turns the override off.
        mWebGmuActivityClass = className;
    }

    /**
     * 获取完整模板GMU对应的 Activity 类
     *
     * @return
     */
    public static String getWebGmuActivityClass(){
        return mWebGmuActivityClass;
    }

    public static void prepareLMA(Context context) {
        // Does nothing before the singleton exists and does not create it.
        if(mInstance == null) {
            return;
        }

        try {
            GmuConfig config = mInstance.parseGmuConfig("gmu://lightweb");
            if (config != null && config.getConfig() != null) {
                JSONObject configObj = config.getConfig();
                // The ids come from the "preload_widgetid" array in the lightweb config; an empty
                // array passes null to the static LMAContextFactory.prepare.
                if (configObj != null && configObj.has("preload_widgetid")) {
                    JSONArray widgetArray = configObj.optJSONArray("preload_widgetid");
                    String[] widgetIdArray = null;
                    if (widgetArray != null && widgetArray.length() > 0) {
                        widgetIdArray = new String[widgetArray.length()];
                        for (int i = 0; i < widgetArray.length(); i++) {
                            widgetIdArray[i] = widgetArray.optString(i);
                        }
                    }

                    Class<?> contextFactoryClass = Class.forName("com.wellebex.miniapp.LMAContextFactory");

                    Method initMethod = contextFactoryClass.getMethod("prepare", Context.class, String[].class);
                    initMethod.invoke(null, context, widgetIdArray);
                }
            }


        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "prepareLMA: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "prepareLMA: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "prepareLMA: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "prepareLMA: InvocationTargetException");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }
    }

    public static String getLMAPresetPageId(String startPath) {
        // Returns "" when the module or method is missing; otherwise the factory's value, which
        // may be null.
        String presetCachePageId = "";
        try {
            Class<?> contextFactoryClass =
                    Class.forName("com.wellebex.miniapp.LMAContextFactory");
            Method initMethod = contextFactoryClass.getMethod("getPresetCachePageId", String.class);

            presetCachePageId = (String)initMethod.invoke(null, startPath);

        } catch (ClassNotFoundException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: IllegalAccessException");
        } catch (InvocationTargetException e) {
            LogUtils.d(GmuManager.class.getName(), "getLMAPresetPageId: InvocationTargetException");
        } catch (Exception e) {
            if (e.getMessage() != null) {
                LogUtils.d(GmuManager.class.getName(), e.getMessage());
            }
        }

        return presetCachePageId;
    }

    public void registJSAPIPrefix(String prefix) {
        custom_jsAPI_preFix = prefix;
    }

    /**
     * The first prefix registered for a name wins; later duplicates are ignored.
     */
    public void registJSAPI(String jsapiName, String jsapiPrefix) {
        if (custom_jsAPI_Map == null) {
            return;
        }
        if (!custom_jsAPI_Map.containsKey(jsapiName)) {
            custom_jsAPI_Map.put(jsapiName, jsapiPrefix);
        }
    }

    public String getJSAPIPrefix() {
        return custom_jsAPI_preFix;
    }

    public HashMap getJSAPIMap() {
        return custom_jsAPI_Map;
    }

    /**
     * Finds this app's task whose base Activity short name equals the splash class stored for the
     * widget by openGmu's in-main branch, and finishes it on Lollipop and above; errors are
     * printed.
     */
    public void finishLMATask(String widgetId) {
        try {
            ActivityManager mActivityManager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> mRunningProcess = mActivityManager.getRunningTasks(30);
            // The package is compared with AppConfig.getAppId(), not with the context's package
            // name.
            String myPackageName = AppConfig.getAppId();

            JSONObject configJson = null;
            String miniAppPageList = "";

            configJson = MiniAppInfo.getConfig(widgetId);
            if (configJson != null) {
                miniAppPageList = configJson.optString("splashPage");
            }

            int taskid = 0;
            for (int i = 0; i < mRunningProcess.size(); i++) {
                if (myPackageName.equals(mRunningProcess.get(i).baseActivity.getPackageName())) {
                    if (mRunningProcess.get(i).baseActivity.getShortClassName().equals(miniAppPageList)) {
                        taskid = mRunningProcess.get(i).id;
                        break;
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (int i = 0; i < mActivityManager.getAppTasks().size(); i++) {
                    if (mActivityManager.getAppTasks().get(i).getTaskInfo().id == taskid) {
                        mActivityManager.getAppTasks().get(i).finishAndRemoveTask();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return;
    }

    /**
     * On a background thread, collects every task of this app whose base is a mini-app splash
     * Activity and finishes each of them with finishAndRemoveTask.
     */
    public void finishAllLMATask(){

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityManager mActivityManager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> mRunningProcess = mActivityManager.getRunningTasks(30);
                    String myPackageName = AppConfig.getAppId();
                    List<Integer> taskList = new ArrayList<>();
                    for (int i = 0; i < mRunningProcess.size(); i++) {
                        if (myPackageName.equals(mRunningProcess.get(i).baseActivity.getPackageName())) {
                            if (mRunningProcess.get(i).baseActivity.getShortClassName().contains("LMASplashActivity")) {
                                taskList.add(mRunningProcess.get(i).id);
                            }
                        }
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        for (int i = 0; i < mActivityManager.getAppTasks().size(); i++) {
                            if (taskList.contains(mActivityManager.getAppTasks().get(i).getTaskInfo().id)) {
                                mActivityManager.getAppTasks().get(i).finishAndRemoveTask();
                            }
                        }
                        for(ActivityManager.AppTask appTask : mActivityManager.getAppTasks()){
                            if(taskList.contains(appTask.getTaskInfo().id)){
                                appTask.finishAndRemoveTask();
                                LogUtils.i("HSLight", "finishAllLMATask finishAndRemoveTask id:" + appTask.getTaskInfo().id);
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        return;
    }

    /**
     * Sets the debounce flag directly; the handler's timed reset also sets it back to true.
     */
    public void setMiniappEnable(boolean enable){
        mMiniAPPEnable = enable;
    }

    /**
     * Receives the init result once, on the main thread, through InitHandler.
     */
    public interface InitFinishback{
        public void initResult(boolean isSuccess);
    }

    /**
     * Static class holding only a weak reference, so pending messages do not keep the manager
     * alive; a collected manager makes the handler ignore its messages.
     */
    static class InitHandler extends Handler {
        WeakReference<GmuManager> mWeakReference;
        private InitHandler(GmuManager gmuManager) {
            super(Looper.getMainLooper());
            mWeakReference = new WeakReference<GmuManager>(gmuManager);
        }

        @Override
        public void handleMessage(Message msg) {
            GmuManager theGmuManager = mWeakReference.get();
            if(theGmuManager != null) {
                switch (msg.what) {
                    case MSG_INIT_SUCCESS:
                        // The callback runs first, then mInit is set and the stored callback is
                        // cleared, so a later init(callback) gets an immediate success.
                        if (initCallback != null)
                            initCallback.initResult(true);
                        mInit = true;
                        initCallback = null;

                        LogUtils.d("HSLight", "gmu init success!");
                        break;

                    case MSG_INIT_FAIL:
                        if (initCallback != null)
                            initCallback.initResult(false);
                        // mInit stays false, so the next init(callback) runs the worker thread
                        // again.
                        initCallback = null;

                        LogUtils.e("HSLight", "gmu init failed!");
                        break;

                    case MSG_MINIAPP_ENABLE:
                        // End of the one-second mini-app debounce started in openGmu.
                        mMiniAPPEnable = true;
                        break;
                }
            }
        }
    }
}
