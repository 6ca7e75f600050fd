/*
 * Serves native device, navigation, storage and UI features to web pages: each public method takes
 * the page's JSON argument object and answers through the shared plugin callback with either a
 * success payload or an error code and message. The codes are 10001 for a missing parameter, 10002
 * for a bad format, 10003 for no data found and 10004 for an internal error. Work that touches
 * views or the WebView is posted to the main looper, so many answers arrive after the method
 * returns. writeData, readData and deleteData hand each request to a helper, which calls back
 * itself for a single request or returns a JSON entry that the caller gathers into a batch array.
 * fetchURL downloads in an AsyncTask, and its result reaches the callback through the main-thread
 * handler.
 */
package com.wellebex.webgmu.JSAPI;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no page state of its own apart from the callback and a cached status bar height. Every
 * call looks up the current activity or page through the HybridCore page manager at that moment,
 * so each result follows whichever page is in front when the method or its posted runnable runs.
 */
public class NativeJSAPI {

    /**
     * Single destination for every answer to the web side. Several methods (version,
     * getSystemInfo, close, the clipboard methods and others) call it without a null check, so it
     * must be set before those are invoked.
     */
    private IPluginCallback mPluginCallback = null;
    private JSONObject imgJsonObj;
    /**
     * Cached status bar height in pixels; zero means it has not been measured yet, and
     * getStatusBarHeight() fills it in on first use.
     */
    private int mStatusBarHeight = 0;

    /**
     * Replaces the callback for everything that follows. Posted runnables and the fetch handler
     * read the field when they run, not when they were queued, so tasks still pending at the time
     * of a swap report to the new callback.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /**
     * Bound to the main looper so that results produced on the fetch task's background thread
     * reach the callback on the UI thread. msg.what is an internal status, not the code sent to
     * the page: 10001 means a non-http scheme and is reported as 10002; 10002 carries the Integer
     * HTTP status and is reported as 10004; 10004 carries a String message; 10003 carries the
     * JSONObject result. Any other what value is ignored.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // If no callback is set when the message is handled, the fetch result is dropped.
            if (mPluginCallback != null) {
                if (msg.what == 10001) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不是有效的http/https地址!");
                } else if (msg.what == 10002) {
                    int errCode = (Integer) msg.obj;
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:连接问题,服务器返回:" + errCode);
                } else if (msg.what == 10004) {
                    String errInfo = (String) msg.obj;
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + errInfo);
                } else if (msg.what == 10003) {
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    mPluginCallback.sendSuccessInfoJavascript(jsonObj);
                }
            }
        }
    };

    /**
     * Sorts connectivity into three strings for the "result" field. The argument is unused.
     */
    public void getNetworkStatus(JSONObject jsonObject) {
        try {
            ConnectivityManager cm = ((ConnectivityManager) HybridCore.getInstance().getPageManager().getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo info = cm.getActiveNetworkInfo();
            // Starts at WIFI and is overwritten when there is no active or available network
            // (noNetwork) or when the type name is anything other than WIFI compared
            // case-insensitively. For example, a type name of MOBILE gives WWAN, while "wifi"
            // stays WIFI.
            String netWorkStatues = "WIFI";
            if (info == null || !info.isAvailable()) {
                netWorkStatues = "noNetwork";
            } else {
                if (!"WIFI".equalsIgnoreCase(info.getTypeName())) {
                    netWorkStatues = "WWAN";
                }
            }

            if (mPluginCallback != null) {
                JSONObject obj = new JSONObject();
                obj.put("result", netWorkStatues);
                mPluginCallback.sendSuccessInfoJavascript(obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * 设置方向
     *
     * @param jsonObject 包含两个参数{"screenOrientation":"portrait"，"hideVirtualKey"： true}
     *                   第一个String是设置横竖屏， 竖屏：{portrait}，
     *                   横屏：{landscape_right,landscape_left}，
     *                   第二个boolean["true","false"]是设置是否隐藏虚拟按键，
     *                   默认为false，
     */
    public void setScreenOrientation(final JSONObject jsonObject) {
        // Without the screenOrientation key the request fails with 10001. With the key, nothing
        // happens unless the current page is a PageBaseFragment; any other page gets no answer at
        // all.
        if (jsonObject != null && jsonObject.has("screenOrientation")) {
            try {
                final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
                if (page instanceof PageBaseFragment) {
                    String screenOrientation = jsonObject.optString("screenOrientation").trim();
                    // The virtual-key flag is written to the fragment before the value is checked,
                    // so a request that is rejected on the next lines still changes it.
                    boolean supportHideVirtualKey = jsonObject.optBoolean("hideVirtualKey", false);
                    ((PageBaseFragment) page).supportHideVirtualKey = supportHideVirtualKey;

                    // A JSON null comes back from optString as the text "null", so this catches an
                    // explicit null as well as the literal word, and either one fails with 10002.
                    if ("null".equalsIgnoreCase(screenOrientation)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[screenOrientation]");
                        }
                        return;
                    }

                    // Compared without trimming, unlike the check above. A value of "
                    // landscape_left" with a leading space therefore matches neither landscape
                    // branch and falls through to portrait.
                    String orientationStr = jsonObject.optString("screenOrientation", "portrait");

                    // Success is reported before the orientation actually changes; the posted
                    // runnables below apply it later on the main thread.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }

                    // landscape_right maps to SCREEN_ORIENTATION_LANDSCAPE and hides the virtual
                    // keys. landscape_left maps to REVERSE_LANDSCAPE. Any other string, including
                    // unknown ones, gives PORTRAIT and shows the keys again.
                    if (orientationStr.equals("landscape_right")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // When the fragment is detached or hosted by another activity
                                // type, the orientation is not applied, but
                                // screenOrientationFromJSAPI is still recorded on the fragment.
                                if (((PageBaseFragment) page).getActivity() != null && ((PageBaseFragment) page).getActivity() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) ((PageBaseFragment) page).getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    ((PageBaseFragment) page).hideVirtualKey((PageBaseActivity) ((PageBaseFragment) page).getActivity());
                                }
                                ((PageBaseFragment) page).screenOrientationFromJSAPI = "landscape_right";
                            }
                        });

                    } else if (orientationStr.equals("landscape_left")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (((PageBaseFragment) page).getActivity() != null && ((PageBaseFragment) page).getActivity() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) ((PageBaseFragment) page).getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                    ((PageBaseFragment) page).hideVirtualKey((PageBaseActivity) ((PageBaseFragment) page).getActivity());
                                }
                                ((PageBaseFragment) page).screenOrientationFromJSAPI = "landscape_left";
                            }
                        });

                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (((PageBaseFragment) page).getActivity() != null && ((PageBaseFragment) page).getActivity() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) ((PageBaseFragment) page).getActivity()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    ((PageBaseFragment) page).showVirtualKey((PageBaseActivity) ((PageBaseFragment) page).getActivity());
                                }
                                ((PageBaseFragment) page).screenOrientationFromJSAPI = "portrait";
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[screenOrientation]");
            }
        }
    }

    /**
     * 设置支持跟随gsensor旋转按照传入的SupportScreenOrientation里面的方向旋转
     *
     * @param jsonObject
     */
    public void setSupportScreenOrientation(final JSONObject jsonObject) {
        // Success is sent as soon as the key exists, even when its value is not an array;
        // optJSONArray then returns null and nothing is applied.
        if (jsonObject != null && jsonObject.has("supportScreenOrientation")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }

            if (jsonObject != null) {
                final JSONArray supportScreenOrientationJSONArray = jsonObject.optJSONArray("supportScreenOrientation");
                if (supportScreenOrientationJSONArray != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The current page is looked up inside the runnable, so if the page
                            // changes between the call and the run, the newer page receives the
                            // list and the virtual-key flag.
                            Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
                            if (currentPage instanceof PageBaseFragment) {
                                PageBaseFragment currentPageBaseFragment = (PageBaseFragment) currentPage;
                                // hideVirtualKey defaults to false, so leaving it out re-enables
                                // the keys on that fragment.
                                currentPageBaseFragment.supportHideVirtualKey = jsonObject.optBoolean("hideVirtualKey", false);
                                currentPageBaseFragment.setSupportScreenOrientationList(supportScreenOrientationJSONArray);
                            }
                        }
                    });
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[supportScreenOrientation]");
            }
        }
    }


       /**
     * 获取当前app版本和id
     *
     * @param jsonObject
     */
    public void version(JSONObject jsonObject) {
        // Reads versionName from the package manager for the app's own package and pairs it with
        // AppConfig's app id. A lookup failure is reported as 10004.
        try {
            Context context = HybridCore.getInstance().getPageManager().getCurrentActivity();

            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            JSONObject object = new JSONObject();
            object.put("version", versionName);
            object.put("appId", AppConfig.getAppId());
            mPluginCallback.sendSuccessInfoJavascript(object);
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

    /**
     * Wraps the cached pixel height from getStatusBarHeight() in {"height": n}; the argument is
     * unused.
     */
    public void getStatusBarHeight(JSONObject jsonObject) {
        JSONObject resultObj = new JSONObject();
        int height = getStatusBarHeight();
        try {
            resultObj.put("height", height);
            mPluginCallback.sendSuccessInfoJavascript(resultObj);
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 获取系统信息
     *
     * @param jsonObject
     */
    public void getSystemInfo(JSONObject jsonObject) {
        // Collects device model, density, window size, app version, OS release, a fixed "Android"
        // platform tag and the AppConfig device id in one object. Any failure along the way
        // discards the partial object and reports 10004.
        try {

            JSONObject object = new JSONObject();
            Context ctx = HybridCore.getInstance().getPageManager().getCurrentActivity();
            // 手机型号
            object.put("model", Build.MODEL);
            // density is the scale from dp to pixels, for example 3.0 on a 480 dpi screen (480 /
            // 160).
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // density
            object.put("pixelRatio", dm.density);

            WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

            Display display = windowManager.getDefaultDisplay();

            Point outSize = new Point();

            // getSize fills the pixel size for the current rotation, so width and height swap when
            // the device turns.
            display.getSize(outSize);

            int width = outSize.x;

            int height = outSize.y;

            // 网页可用宽度

            object.put("windowWidth", width);

            // 网页可用高度

            object.put("windowHeight", height);

            // 版本号

            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;

            object.put("version", versionName);

            // 系统版本

            object.put("systemVersion", Build.VERSION.RELEASE);

            object.put("platform", "Android");

            object.put("UDID", AppConfig.getDeviceID());
            mPluginCallback.sendSuccessInfoJavascript(object);

        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 获取UDID
     *
     * @param jsonObject
     */
    public void getUDID(JSONObject jsonObject) {
        // Returns only the AppConfig device id, the same value getSystemInfo places under "UDID".
        try {
            JSONObject object = new JSONObject();
            object.put("UDID", AppConfig.getDeviceID());

            mPluginCallback.sendSuccessInfoJavascript(object);
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 读取文本文件内容，按行拼接，读取失败返回null
     *
     * @param filePath
     */
    public static String readFileContentStr(String filePath) {
        // Joins lines with no separator, so a file holding "a" and "b" on two lines yields "ab".
        // An empty file gives "", while an IOException (such as a missing file) gives null.
        String content = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(filePath));
            content = "";
            String line;
            while ((line = reader.readLine()) != null) {
                content = content + line;
            }
            reader.close();
        } catch (IOException e) {
            content = null;
        }
        return content;
    }


    /**
     * 返回！
     * 未传number直接返回上一页！
     * 为0则不进行任何操作！
     * 如果大于0则按照整数返回对应层数
     * 如果小于0则提示参数格式不正确！
     *
     * @param jsonObj
     */
    public void back(final JSONObject jsonObj) {
        // All work, validation included, runs in a main-thread runnable because WebView history
        // methods must be called on the UI thread. Errors are therefore also reported
        // asynchronously. The outer catch only covers posting the runnable.
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Zero here stands for "no count given"; without a number key the code later
                    // goes back exactly one step.
                    int number = 0;

                    if (jsonObj == null || !jsonObj.has("number")) {
                        // 不存在number，下面直接返回上一页
                    } else {
                        try {
                            // getInt also accepts numeric strings such as "2". A non-numeric value
                            // throws and is reported as 10002.
                            number = jsonObj.getInt("number");
                            // Negative counts fail with 10002. Zero returns without any callback,
                            // so the page gets neither success nor failure for it.
                            if (number < 0) {
                                // 提示负数不被允许，不能操作！
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:number必须为字符串或整数类型的数字");
                                }
                                return;
                            } else if (number == 0) {
                                // 不进行任何操作！
                                return;
                            }
                        } catch (JSONException e) {
                            // 提示参数格式不正常！不能操作！
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:number必须为字符串或整数类型的数字");
                            }
                            return;
                        }
                    }

                    // 上面判断都正确！我可以操作！先进行成功回调！
                    // 成功回调
                    if (mPluginCallback != null) {
                        // Success is sent once the argument is valid and before any navigation
                        // happens.
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }

                    // 操作方式为：
                    // 先看WebGMUFragment能不能webView.canGoBack();
                    // 然后进行整体堆栈管理返回
                    final PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // A WebGMUFragment gets first use of its own WebView history; only the steps
                    // it cannot take are passed on to the page stack.
                    Object object = pageManager.getCurrentPage();
                    if (object instanceof WebGMUFragment) {
                        final WebView webView = ((WebGMUFragment) object).getWebView();
                        if (webView != null) {
                            if (jsonObj == null || !jsonObj.has("number")) {
                                // Without a number, one WebView step back ends the call. If the
                                // WebView cannot go back, control falls to pageManager.back()
                                // below.
                                if (webView.canGoBack()) {
                                    // 我们就以WebView做为一个顶层，他能返回就自己返回一个！
                                    webView.goBack();
                                    return;
                                }
                            } else {
                                // 他有number字段
                                if (webView.canGoBack()) {
                                    // 如果WebView能返回一个就先按照WebView的规则进行他的回退~
                                    number = jsonObj.optInt("number", 0);
                                    // If the WebView history is deep enough for the whole count,
                                    // it goes back that far and the page stack is left alone.
                                    if (webView.canGoBackOrForward(-number)) {
                                        webView.goBackOrForward(-number);
                                        // 未超出webView的堆栈...
                                        return;
                                    } else {
                                        // webView走不这么多！先退到它能退到的最远处，剩下的交给页面堆栈
                                        for (int i = -number; i < 0; i++) {
                                            if (webView.canGoBackOrForward(i)) {
                                                webView.goBackOrForward(i);
                                                number = number + i;
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                    // The key test is repeated here, so a call without number ends in a single
                    // back(), while a call with number passes the remaining count to backForward.
                    if (jsonObj == null || !jsonObj.has("number")) {
                        // 我直接调用返回即可
                        pageManager.back();
                    } else {
                        // 我需要按照参数去返回啊~
                        HybridCore.getInstance().getPageManager().backForward(number);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 关闭当前操作
     *
     * @param jsonObject
     */
    public void close(JSONObject jsonObject) {
        // Reports success first, then pops one page on the main thread. Unlike back(), it never
        // consults the WebView history.
        try {
            // 直接回调成功即可
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HybridCore.getInstance().getPageManager().back();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }


    /**
     * 跳转到指定Tab
     *
     * @param jsonObject
     */
    public void switchTab(final JSONObject jsonObject) {
        // Missing index (10001) and an empty or single-space index (10002) are rejected at once.
        // The remaining checks run later in the posted runnable.
        if (jsonObject == null || !jsonObject.has("index")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[index]");
            }

            return;
        }

        if ("".equals(jsonObject.optString("index")) || " ".equals(jsonObject.optString("index"))) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]不能为空或空格");
            }


            return;
        }


        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                try {
                    // Only digits pass, so "-1", "1.5" and "  " (two spaces, which slip past the
                    // check above) are rejected with 10002, and negative indexes never reach the
                    // code below.
                    if (!Pattern.compile("[0-9]*").matcher(jsonObject.optString("index")).matches()) {
                        // 如果不是数字类型就提示不能继续！
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]须为字符串或整数类型的数字");
                        }

                        return;
                    }

                    // getInt turns a numeric string such as "2" into 2. The regex above has
                    // already limited the value to digits.
                    int index = jsonObject.getInt("index");

                    JSONArray mainMenus = GmuManager.getInstance().getMainMenus();
                    if (mainMenus != null) {

                        // The upper bound is checked only when the main menu list is known. With
                        // three menus, index 3 fails with 10002; when getMainMenus() returns null,
                        // no bound applies.
                        if (index > mainMenus.length() - 1) {
                            // tab超出范围！回调告知
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]超出已有的Tab个数");
                            }

                            return;
                        }
                    }

                    // Marks the switch as coming from this API, and does so before either branch
                    // below runs.
                    AppConfig.setConfig("switchTabByJSAPI", "true");
                    FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

                    // Inside GMUActivity the tab changes immediately. Anywhere else, the index and
                    // a pending-action flag are stored in AppConfig instead, and success is still
                    // reported.
                    if (activity instanceof GMUActivity) {
                        //如果在GMUActivity里面
                        ((GMUActivity) activity).switchTab(index);
                    } else {
                        AppConfig.setConfig("switchTabIndex", index + "");
                        AppConfig.setConfig("action_stfs", "true");
                    }

                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        });
    }


    /**
     * 存储数据
     *
     * @param jsonObject { "multi_param": [ { "key": "multi_param1", "value": "1234567890", "domain": "file","component_scope":"global"}, { "key": "multi_param2", "value": "9876543210", "domain": "file" }]}
     *                   可以为string类型！但考虑到用户可能会传入各个对象类型，我们需要存储的是JSONObject类型！
     *                   务必记得进行null的校验操作！
     *                   并且在文档中说明可以不进行明文存储！
     */
    public void writeData(final JSONObject jsonObject) {
        // A multi_param key selects batch mode. Each array element goes through writeDataHelper in
        // order, and only JSONObject results are kept. If multi_param is empty or not an array, no
        // callback is sent at all.
        try {
            if (jsonObject != null && jsonObject.has("multi_param")) {
                // 说明是批量操作！
                JSONArray multiParamArray = jsonObject.optJSONArray("multi_param");
                if (multiParamArray != null && multiParamArray.length() > 0) {
                    // 里面有东西并且长度大于0，那我可以进行操作
                    JSONArray resultJsonArray = new JSONArray();
                    for (int i = 0; i < multiParamArray.length(); i++) {
                        JSONObject tempJson = multiParamArray.optJSONObject(i);
                        Object resultObj = writeDataHelper(tempJson, true);
                        if (resultObj instanceof JSONObject) {
                            resultJsonArray.put(resultObj);
                        }
                    }

                    // 批量成功回调
                    if (mPluginCallback != null) {
                        // The batch answer is an array with one entry per processed element, each
                        // either {"data": {"result": "success"}} or {"info": {error fields}}.
                        mPluginCallback.sendSuccessInfoJavascript(resultJsonArray);
                    }

                }

            } else {
                // In single mode the helper sends the callback itself; its return value is not
                // used here.
                writeDataHelper(jsonObject, false);
                // 关于原先逻辑更新到这个帮助方法里面！
            }

        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * writeData API的帮助方法！用于辅助操作！
     *
     * @param jsonObject
     * @param multi      是否属于批量操作！true是！false是单独处理！
     * @return 我会进行返回JSONObject！
     * 批量时出错返回含info字段的对象，成功返回含data字段的对象！
     */
    public Object writeDataHelper(JSONObject jsonObject, boolean multi) throws Exception {
        // Batch calls always take this branch. Single calls need both key and value present;
        // otherwise they drop to the parameter error reporting at the end. Single mode sends its
        // answer through the callback, while batch mode returns an entry shaped as described at
        // the batch return below.
        if (multi || (jsonObject != null && jsonObject.has("key") && jsonObject.has("value")) || mPluginCallback == null) {
            // 正常开始干活

            JSONObject resultObj = new JSONObject();// 我准备开始工作了！用于回调的json文件构建
            String key = "";
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // triggers the 10001 message.
            if (jsonObject.isNull("key")) {
                // 说明没有!而且jsonObj应该为空！
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            } else {
                // optString converts non-string keys, so a numeric key 42 is stored under "42".
                key = jsonObject.optString("key", "");
            }

            // The raw value is kept (string, number, JSONObject or JSONArray) for file storage;
            // memory storage receives value.toString(). opt returns null only when the key is
            // absent, so an explicit JSON null is a non-null value and is written.
            Object value = jsonObject.opt("value");
            String scope = jsonObject.optString("scope", "");

            // Encryption is honoured only for a real JSON boolean; the string "true" leaves
            // encrypted false.
            boolean encrypted = false;
            //请务必注意进行对encrypted进行数据的类型判断并且进行存储默认值！
            if (jsonObject.opt("encrypted") instanceof Boolean) {
                encrypted = jsonObject.optBoolean("encrypted");
            } else {
                encrypted = false;
            }
            // 添加了是属于组件作用域还是全局作用域这个概念！
            String componentScope = jsonObject.optString("component_scope", "");
            // 写入domain默认为file
            String domain = "file";
            // Domain defaults to file. Only "memory", compared case-insensitively, selects the
            // in-memory store; any other string falls through to file storage.
            if (jsonObject.has("domain")){
                domain = jsonObject.getString("domain");
            }

            // A key that is blank after trimming, or an absent value, stops the write. Note that
            // the key itself is not trimmed for storage, so " a " and "a" are different entries.
            if (TextUtils.isEmpty(key.trim()) || value == null) {

                if (!multi) {
                    // 只调这个：
                    if (mPluginCallback != null) {
                        // 因为key为空白字符串或者value是空的
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    }
                    return resultObj;
                } else {
                    // Batch errors use the error_code, error_no, error_info and error_extinfo
                    // fields under "info". The blank-key test comes first (10002), so an element
                    // with a blank key and no value reports only the key problem.
                    if (TextUtils.isEmpty(key.trim())) {
                        // key为空串或者是空格！
                        // 那么提示key
                        JSONObject bodyObj = new JSONObject();
                        bodyObj.put("error_code", "10002");
                        bodyObj.put("error_no", "10002");
                        bodyObj.put("error_info", "参数格式不正确");
                        bodyObj.put("error_extinfo", "参数格式不正确:[key]不能为空");
                        resultObj.put("info", bodyObj);
                    } else if (value == null) {
                        // 说明是读取了value的时候这个字段根本没有！而不是里面为空！
                        // 那么就提示缺少必要的字段value
                        JSONObject bodyObj = new JSONObject();
                        bodyObj.put("error_code", "10001");
                        bodyObj.put("error_no", "10001");
                        bodyObj.put("error_info", "缺少必要的参数");
                        bodyObj.put("error_extinfo", "缺少必要的参数:[value]");
                        resultObj.put("info", bodyObj);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(scope)) {
                    // Appends the scope as a suffix: key "token" with scope "user" is stored as
                    // "token_user". readData and deleteData build the same suffix, so all three
                    // must receive the same scope to reach one entry.
                    key = key + "_" + scope;
                }

                if ("memory".equalsIgnoreCase(domain)){
                    HybridCore.getInstance().writeMemoryConfig(key,value.toString());
                }else {
                    // 区分组件作用域和全局作用域！
                    ILightStorageManager.Scope_type type = ILightStorageManager.Scope_type.Component;
                    // component_scope "global" selects Component_global; any other value, or none,
                    // keeps Component.
                    if ("global".equals(componentScope)) {
                        type = ILightStorageManager.Scope_type.Component_global;
                    }
                    // The bundle URL from the callback (null if unset) goes to every file-domain
                    // write; reads and deletes pass the same value.
                    HybridCore.getInstance().writeObject(key, value, encrypted, type, getBundleUrl());
                }
            }

            // Single mode always sends {"result": "success"} once it gets here and returns the
            // still-empty resultObj, which writeData ignores.
            if (!multi) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("result", "success");
                // 直接成功返回一个json(result:success)即可！
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(tempJson);
                }

                // 直接返回
                return resultObj;
            } else {
                // put stores the object itself, so the "result" added to resultObj after it is
                // placed under "data" still shows up there: a successful batch entry becomes
                // {"data": {"result": "success"}}.
                JSONObject bodyObj = new JSONObject();

                if (!resultObj.has("info")) {
                    bodyObj.put("data", resultObj);
                    // 走到这里来了说明存储成功！
                    resultObj.put("result", "success");
                }


                // 我是批量请求
                if (resultObj.has("info")) {
                    return resultObj;
                } else {
                    return bodyObj;
                }

            }


        }

        // 走到这里来了说明是参数问题，无法继续！提示！
        if (mPluginCallback != null) {
            // Only single calls missing key or value get here. A missing key is reported before a
            // missing value. Without a callback, nothing is reported and an empty object is
            // returned.
            if (jsonObject == null || !jsonObject.has("key")) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            } else if (!jsonObject.has("value")) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:");
            }
        }

        return new JSONObject();
    }


    /**
     * 读取数据
     *
     * @param jsonObject {"multi_param": [{"key": "multi_param1"},{"key": "multi_key2" },{ "key": "multi_key3" }, {"key": "multi_key4" }]
     *                   批量操作时会有数组给用户对应的输出他每一条请求的结果！
     *                   所以value前端读到的时候一定要自己判断类型！不然解析的时候可能出现问题！
     */
    public void readData(JSONObject jsonObject) {
        try {
            // Mirrors writeData's batch handling, except that an empty or non-array multi_param
            // fails with 10002 instead of staying silent.
            if (jsonObject != null && jsonObject.has("multi_param")) {
                // 代表我是批量操作！
                JSONArray multiArray = jsonObject.optJSONArray("multi_param");
                if (multiArray != null && multiArray.length() > 0) {
                    JSONArray resultArray = new JSONArray();

                    for (int i = 0; i < multiArray.length(); i++) {
                        JSONObject tempJsonObj = multiArray.optJSONObject(i);
                        // Entries keep the order of the request array. Null returns and non-object
                        // returns are skipped, so the answer array can be shorter than the request
                        // array.
                        Object resultJson = readDataHelper(tempJsonObj, true);
                        if (resultJson != null && (resultJson instanceof JSONObject)) {
                            resultArray.put(resultJson);
                        }
                    }

                    // 完成全盘数据遍历后进行返回
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultArray);
                    }
                } else {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[multi_param]");
                    }
                }

            } else {
                // 单体操作
                readDataHelper(jsonObject, false);
                // 我给他帮助类去做！
                // 那边已经做好了你们应该回调的数据
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike writeData and deleteData, this catch checks the callback before reporting
            // 10004.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * readData API的帮助方法！用于辅助操作！
     *
     * @param jsonObject
     * @param multi      是否属于批量操作！true是！false是单独处理！
     * @return 结果JSONObject，单体操作出错时可能为null
     */
    public Object readDataHelper(JSONObject jsonObject, boolean multi) throws Exception {
        // In single mode, a missing key or a null argument is answered with 10001 and ends the
        // call when a callback is set. Batch mode carries on with the element.
        if (jsonObject == null || !jsonObject.has("key")) {

            if (!multi) {
                // 说明我他没有
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                    return new JSONObject();
                }
            }
        }

        JSONObject resultObj = new JSONObject();// 我准备开始工作了！用于回调的json文件构建
        String key = "";
        if (jsonObject.isNull("key")) {
            // 说明没有
            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
        } else {
            key = jsonObject.optString("key", "");
        }

        // 添加了是属于组件作用域还是全局作用域这个概念！
        String componentScope = jsonObject.optString("component_scope", "");

        String scope = jsonObject.optString("scope", "");

        // The suffixed key is built before the blank test and is used both for the lookup and in
        // the not-found text, so the page sees, for example, "[key:token_user]".
        String scopedKey = key;
        if (!TextUtils.isEmpty(scope)) {
            scopedKey = key + "_" + scope;
        }

        // The blank test trims, but the lookup uses the untrimmed key. In batch mode the element
        // is marked with a 10002 info entry; in single mode the call fails and returns null.
        if (TextUtils.isEmpty(key.trim())) {
            // 如果你传过来只是一个空字符串是读不到文件的！
            if (multi) {
                JSONObject jsonError = new JSONObject();
                jsonError.put("error_code", "10002");
                jsonError.put("error_no", "10002");
                jsonError.put("error_info", "参数格式不正确");
                jsonError.put("error_extinfo", "参数格式不正确:[key]不能为空");
                resultObj.put("info", jsonError);
            } else {
                // 然后直接丢回去！
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                }
                return null;
            }
        }

        // 读取domain默认为file
        String domain = "file";
        // Domain selection matches writeData: "memory" in any case reads the in-memory config, and
        // anything else reads file storage with the component or global scope.
        if (jsonObject.has("domain")){
            domain = jsonObject.getString("domain");
        }

        Object obj;
        if ("memory".equalsIgnoreCase(domain)){
            obj = HybridCore.getInstance().readMemoryConfig(scopedKey);
        }else {
            ILightStorageManager.Scope_type type = ILightStorageManager.Scope_type.Component;
            if ("global".equals(componentScope)) {
                type = ILightStorageManager.Scope_type.Component_global;
            }
            obj = HybridCore.getInstance().readObject(scopedKey, type, getBundleUrl());
        }

        // A null read means nothing is stored under that key and scope. Batch mode records a 10003
        // info entry; single mode reports 10003 and returns null.
        if (obj == null) {
            // 读取不到数据！
            if (multi) {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("error_code", "10003");
                bodyObj.put("error_no", "10003");
                bodyObj.put("error_info", "没有找到符合条件的数据");
                bodyObj.put("error_extinfo", "没有找到符合条件的数据:[key:" + scopedKey + "]");
                resultObj.put("info", bodyObj);
            } else {
                // 如果不是批量那么这里面就需要提示他读取不到了！
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:[key:" + scopedKey + "]");
                }
                return null;
            }
        }

        JSONObject body = new JSONObject();

        // Single success sends {"result": storedValue} with the value in whatever form the store
        // returned, so the page has to check its type.
        if (!multi) {
            JSONObject tempJson = new JSONObject();
            tempJson.put("result", obj);
            // 我这边单体的话只有他有读到数据我才能直接进行返回！
            // 我缺少key那边已经有回调给前端了！根本不会走我这段流程！
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(tempJson);
            }
            return resultObj;

        } else {
            // A successful batch entry has the shape {"data": {"result": storedValue}}; a failed
            // one is resultObj holding only "info".
            if (!resultObj.has("info")) {
                body.put("result", obj);
            }

            // (1)读取到数据的话那么这里面就应该是没有“info”这个字段存在给前端
            // (2)读不到数据但是key对的那么返回key
            // (3)key不对就返回错误！
            JSONObject result = new JSONObject();
            if (!resultObj.has("info")) {
                result.put("data", body);
            }

            if (resultObj.has("info")) {
                return resultObj;
            } else {
                return result;
            }
        }
    }


    /**
     * 删除数据
     *
     * @param jsonObject
     */
    public void deleteData(JSONObject jsonObject) {
        try {
            // Same batch rules as writeData: results are kept in request order, and an empty or
            // non-array multi_param sends no callback.
            if (jsonObject != null && jsonObject.has("multi_param")) {
                // 说明是批量操作！
                JSONArray multiParamArray = jsonObject.optJSONArray("multi_param");
                if (multiParamArray != null && multiParamArray.length() > 0) {
                    // 里面有东西并且长度大于0，那我可以进行操作
                    JSONArray resultJsonArray = new JSONArray();
                    for (int i = 0; i < multiParamArray.length(); i++) {
                        JSONObject tempJson = multiParamArray.optJSONObject(i);
                        Object resultObj = deleteDataHelper(tempJson, true);
                        if (resultObj instanceof JSONObject) {
                            resultJsonArray.put(resultObj);
                        }
                    }

                    // 批量成功回调
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(resultJsonArray);
                    }

                }
            } else {
                deleteDataHelper(jsonObject, false);
                // 然后这边直接进行处理！
                // 回调写到帮助方法这来！
            }

        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * deleteData API的帮助方法！用于辅助操作！
     *
     * @param jsonObject
     * @param multi      是否属于批量操作！true是！false是单独处理！
     * @return 我会进行返回JSONObject！
     * 批量时出错返回含info字段的对象，成功返回含data字段的对象！
     */
    public Object deleteDataHelper(JSONObject jsonObject, boolean multi) throws Exception {
        // The return type depends on the path. A single call with a blank or missing key returns
        // Boolean false; everything else returns a JSONObject. deleteData ignores the value in
        // single mode, and in batch mode it drops the non-object returns.
        JSONObject resultObj = new JSONObject();// 我准备开始工作了！用于回调的json文件构建

        if (jsonObject != null && jsonObject.has("key")) {

            // List中存在key字段！
            Boolean result = false;
            String key = "";

            if (jsonObject.isNull("key")) {
                // 说明没有
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
            } else {
                // The key is trimmed here before use, so " a " deletes the entry "a", while
                // writeData and readData use the key untrimmed.
                key = jsonObject.optString("key", "").trim();
            }

            String scope = jsonObject.optString("scope", "");
            // 添加了是属于组件作用域还是全局作用域这个概念！
            String componentScope = jsonObject.optString("component_scope", "");

            // 删除domain默认为file
            String domain = "file";
            if (jsonObject.has("domain")){
                domain = jsonObject.getString("domain");
            }

            if (TextUtils.isEmpty(key)) {
                // 说明我我不能进行删除操作，因为文件名不对！

                if (!multi) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[key]不能为空");
                    }
                    return result;
                } else {
                    JSONObject jsonError = new JSONObject();
                    jsonError.put("error_code", "10002");
                    jsonError.put("error_no", "10002");
                    jsonError.put("error_info", "参数格式不正确");
                    jsonError.put("error_extinfo", "参数格式不正确:[key]不能为空");

                    resultObj.put("info", jsonError);
                }
            } else {
                // Builds the same key_scope suffix as the write and read paths, so a scoped entry
                // can be removed only when the same scope is passed.
                if (!TextUtils.isEmpty(scope)) {
                    key = key + "_" + scope;
                }

                if ("memory".equalsIgnoreCase(domain)){
                    HybridCore.getInstance().deleteMemoryConfig(key);
                }else{
                    // 区分组件作用域和全局作用域！
                    ILightStorageManager.Scope_type type = ILightStorageManager.Scope_type.Component;
                    if ("global".equals(componentScope)) {
                        type = ILightStorageManager.Scope_type.Component_global;
                    }
                    HybridCore.getInstance().deleteConfig(key, type, getBundleUrl());
                }
            }

            // A single delete with a non-blank key always reports {"result": "success"}, whether
            // or not anything was stored under that key.
            if (!multi) {
                JSONObject tempJson = new JSONObject();
                tempJson.put("result", "success");

                // 直接成功返回一个json(result:success)即可！
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(tempJson);
                }

                // 然后这边直接进行处理！
                return resultObj;
            } else {
                // Batch entries have the same shapes as in writeDataHelper: {"data": {"result":
                // "success"}} on success, or resultObj with only "info" on error.
                JSONObject body = new JSONObject();


                if (!resultObj.has("info")) {
                    body.put("data", resultObj);
                    resultObj.put("result", "success");
                }

                // 我是批量请求
                if (resultObj.has("info")) {
                    return resultObj;
                } else {
                    return body;
                }
            }
        } else {

            // 说明我他没有而且jsonObj也没有！
            if (multi) {
                JSONObject jsonError = new JSONObject();
                jsonError.put("error_code", "10001");
                jsonError.put("error_no", "10001");
                jsonError.put("error_info", "缺少必要的参数");
                jsonError.put("error_extinfo", "缺少必要的参数:[key]");

                resultObj.put("info", jsonError);
            } else {
                // 说明我他没有而且jsonObj也没有,那么就告诉前端没key,其他意义不大！
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[key]");
                }
                return false;
            }
        }

        return resultObj;
    }


    /**
     * 获得设备剪切版
     *
     * @param jsonObject
     */
    public void getClipBoardContent(JSONObject jsonObject) {
        // Reads only the first clip item. The answer always carries type "text", and the result is
        // "" when the clipboard is empty, holds a non-text clip, or its item has no text.
        ClipboardManager cmb = (ClipboardManager) HybridCore.getInstance().getPageManager().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE); //得到剪切版管理器
        ClipData primaryClip = cmb.getPrimaryClip();
        ClipDescription clipDescription = cmb.getPrimaryClipDescription();

        boolean hasData = primaryClip != null && primaryClip.getItemCount() != 0;
        try {
            JSONObject obj = new JSONObject();
            String clipContent = "";
            if (hasData) {
                ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);

                // Text is taken only when the clip description lists text/plain; a clip of any
                // other MIME type leaves clipContent as "".
                if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    //说明是文本类型，直接显示文本

                    if (item.getText() != null) {
                        clipContent = item.getText().toString();
                    } else {
                        clipContent = "";
                    }
                } else if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    //未处理
                    clipContent = "";
                }
            }
            //类型
            obj.put("type", "text");
            obj.put("result", clipContent);
            mPluginCallback.sendSuccessInfoJavascript(obj);

        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 设置剪切版
     *
     * @param jsonObject
     */
    public void setClipBoardContent(JSONObject jsonObject) {

        // The value is trimmed before use, so "  abc " is copied as "abc"; a value that is empty
        // after trimming fails with 10002. The clip label is the fixed string "text".
        if (jsonObject == null || !jsonObject.has("value")) {
            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
            return;
        }
        try {
            String clipText = jsonObject.optString("value").trim();

            // 1、设置内容
            if (TextUtils.isEmpty(clipText)) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[value]不能为空或者空格!");
                return;
            }

            // 2、赋值
            ClipboardManager cmb = (ClipboardManager) HybridCore.getInstance().getPageManager().getCurrentActivity().getSystemService(Context.CLIPBOARD_SERVICE); //得到剪切版管理器
            cmb.setPrimaryClip(ClipData.newPlainText("text", clipText));

            // 3、回调
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 请求URL
     *
     * @param jsonObject
     */
    public void fetchURL(JSONObject jsonObject) {
        // Only checks that url is present and not blank. The http/https check happens on the
        // background thread, so a wrong scheme is reported later through the handler rather than
        // from this method.
        try {
            if (!jsonObject.has("url")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
                }
                return;
            }

            String url = jsonObject.getString("url");

            if (TextUtils.isEmpty(url.trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不能为空");
                }
                return;
            }

            // A new task is created for each call, since an AsyncTask instance can be executed
            // only once.
            new myAsyncTask().execute(url);

        } catch (JSONException e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * The lifecycle overrides only call super. Results never travel through onPostExecute; every
     * outcome is sent as a handler message from doInBackground.
     */
    private class myAsyncTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);


        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Integer aByte) {
            super.onCancelled(aByte);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        /**
         * Each path sends exactly one handler message: wrong scheme, non-200 status, success, JSON
         * failure, or any other exception. The Integer return value is not used.
         */
        @Override
        protected Integer doInBackground(String... params) {
            HttpURLConnection connection = null;
            InputStream is = null;
            try {

                URL url = new URL(params[0]);
                // Taken from the handler so the message is already bound to it. The early-return
                // paths reuse this one message.
                Message msg = handler.obtainMessage();

                if (!url.getProtocol().equalsIgnoreCase("http")
                        && !url.getProtocol().equalsIgnoreCase("https")) {
                    msg.what = 10001;

                    handler.sendMessage(msg);
                    return 0;
                }

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("User-Agent", "(LightOS/Native)");
                int rc = connection.getResponseCode();
                // Only status 200 is accepted. A 404, or even a 204, is reported as 10004 with the
                // numeric code appended.
                if (rc != HttpURLConnection.HTTP_OK) {
                    msg.what = 10002;
                    msg.obj = rc;

                    handler.sendMessage(msg);
                    return 0;
                }
                is = connection.getInputStream();

                // The whole body is collected in memory in 1024-byte chunks. read() returns -1 at
                // end of stream, and any result of zero or less ends the loop.
                ByteArrayOutputStream outstream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while (true) {
                    try {
                        // A read error ends the loop without failing the request, so the page
                        // receives whatever part of the body arrived.
                        if ((len = is.read(buffer)) <= 0) {
                            break;
                        }
                        outstream.write(buffer, 0, len);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 读取出错时结束读取，返回已读到的内容
                        break;
                    }
                }

                try {
                    JSONObject obj = new JSONObject();
                    // MIMEType is the raw Content-Type header, charset included when the server
                    // sends one.
                    obj.put("MIMEType", connection.getContentType());
                    // Bytes are decoded with the platform default charset (UTF-8 on Android),
                    // regardless of any charset the server declared.
                    obj.put("result", outstream.toString());

                    msg.what = 10003;
                    msg.obj = obj;
                    handler.sendMessage(msg);

                } catch (JSONException e) {
                    msg.what = 10004;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);

                    e.printStackTrace();
                }
            } catch (Exception e) {


                // Created directly rather than obtained from the handler; sendMessage still
                // delivers it to this handler.
                Message msg = new Message();
                msg.what = 10004;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);

                e.printStackTrace();
            }


            return null;
        }
    }


    /**
     * 设置顶栏红点统计，即Header右上方的那个红点
     *
     * @param jsonObject
     */
    public void badge(JSONObject jsonObject) {
        // Needs both badgeId and type; otherwise it returns without any callback. Type "show"
        // shows the badge, and any other string hides it.
        FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (jsonObject.has("badgeId") && jsonObject.has("type")) {

            try {
                if (jsonObject.getString("type").equals("show")) {

                    AppConfig.setConfig("showbadgetype", "show");//为了以后页面启动或者重新加载的时候确定红点状况
                    // Besides the last badgeId, a per-badge entry is written under "showbadge"
                    // plus the text after the id's last underscore. For example, "nav_msg_3" is
                    // stored under "showbadge3" with the id itself as the value. With no
                    // underscore, the whole id is used as the suffix.
                    AppConfig.setConfig("showbadge", jsonObject.getString("badgeId"));
                    // 显示红点判断
                    AppConfig.setConfig("showbadge" + jsonObject.getString("badgeId").substring(jsonObject.getString("badgeId").lastIndexOf("_") + 1), jsonObject.getString("badgeId"));
                    Intent intent = new Intent();
                    // The local broadcast carries no extras, so the badge state reaches listeners
                    // only through the AppConfig entries written above.
                    intent.setAction("change.navi.redpoint");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                } else {
                    AppConfig.setConfig("showbadgetype", "hiden");
                    // Hiding writes the same per-badge key as the show branch, but with "hiden"
                    // prefixed to the id, so "nav_msg_3" stores "hidennav_msg_3" under
                    // "showbadge3".
                    AppConfig.setConfig("showbadge", jsonObject.getString("badgeId"));
                    //组件化红点判断
                    AppConfig.setConfig("showbadge" + jsonObject.getString("badgeId").substring(jsonObject.getString("badgeId").lastIndexOf("_") + 1), "hiden" + jsonObject.getString("badgeId"));
                    Intent intent = new Intent();
                    intent.setAction("change.navi.redpoint");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                }
                // Success follows either branch. A JSONException is only logged, so that failure
                // sends no callback.
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 发送嵌套web与实现交互的广播
     *
     * @param jsonObject
     */
    public void sendContentBroadcast(JSONObject jsonObject) {

        try {

            // Success is sent before the broadcast is built, so a later failure is only logged.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }

            String content = "";
            String action = "";
            if (jsonObject != null) {
                content = jsonObject.optString("content", "");
                action = jsonObject.optString("action", "");
            }
            Intent intent = new Intent();
            // Action and content come from the page; a missing action leaves it empty.
            // Context.sendBroadcast sends the intent system-wide rather than through
            // LocalBroadcastManager.
            intent.setAction(action);
            intent.putExtra("content", content);
            HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 当前Activity显示顶栏返回键
     *
     * @param jsonObject
     */
    public void showBackButtonOnCurrentActivity(JSONObject jsonObject) {


        // Only a PageBaseActivity has the header used here; for any other activity the method
        // returns without a callback.
        final FragmentActivity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (context instanceof PageBaseActivity) {

            final PageBaseActivity pageBaseActivity = (PageBaseActivity) context;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageBaseActivity.getHeader().getBackBtn().setVisibility(View.VISIBLE);
                }
            });
            // Success is reported right away, before the posted runnable has made the back button
            // visible.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

        }
    }


    /**
     * 删除所有该widget的缓存信息
     *
     * @param jsonObject
     */
    public void clearWidget(JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.has("widgetID")) {

                String widgetID = jsonObject.optString("widgetID", "");
                // A widgetID that is blank after trimming fails with 10002, but only when a
                // callback is set. The id is passed to the cache cleanup untrimmed.
                if (TextUtils.isEmpty(widgetID.trim()) && mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[widgetID不能为空]");
                    return;
                }

                //根据widgetID清楚缓存
                GMUServiceHelper.getInstance().deleteAllInfobyWidgetID(widgetID);

                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[widgetID]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 设置缓存大小
     *
     * @param jsonObject 包含数值类型的maxCacheSize
     */
    @Deprecated
    public void setMaxCacheSize(JSONObject jsonObject) {
        try {

            if (jsonObject != null && jsonObject.has("maxCacheSize")) {

                // -1 is the fallback when the value is not a number, so "abc" fails with 10001
                // while the string "200" parses to 200.
                long size = jsonObject.optLong("maxCacheSize", -1);
                if (size < 0) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[maxCacheSize]参数格式不正确");
                    }
                    return;
                }
                WebResourceSpaceManager.getInstance().spaceUnitConvert2Byte(size);
                //强制转化缓存上限
                WebResourceSpaceManager.getInstance().widgetMaxCacheSpaceJudge(true);

                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[maxCacheSize]参数不存在");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * 获取js上报的性能数据
     *
     * @param jsonObject
     */
    public void getPerformanceInfo(JSONObject jsonObject) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Reads performance data stored as JSON text under "web_perfor". An empty entry or
                // text that does not parse produces no callback at all.
                String runtimeConfig = AppConfig.getRuntimeConfig("web_perfor");
                if (!TextUtils.isEmpty(runtimeConfig)) {
                    JSONObject resultObj;
                    try {
                        resultObj = new JSONObject(runtimeConfig);
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(resultObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }


    /**
     * 设置多语言
     *
     * @param jsonObject
     */
    public void setMutipleLanguages(final JSONObject jsonObject) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null argument fails with 10001 naming language. A present object with a
                // missing or empty language fails with 10001 naming path. Both are sent from the
                // main-thread runnable.
                if (jsonObject != null) {

                    String language = "";
                    if (jsonObject.has("language")) {
                        language = jsonObject.optString("language");
                    }

                    if (!TextUtils.isEmpty(language)) {
                        String path = "";
                        if (language.equals("system")) {
                            // Locale.toString() gives forms such as "zh_CN" or "zh_TW_#Hant"; the
                            // "#script" part appears only on newer platform versions.
                            String s = Locale.getDefault().toString();

                            // 高版本下locale会带#脚本信息（如#Hant），低版本没有，所以这块要做区分
                            if (s.toUpperCase().contains("ZH")) {
                                // Chinese maps to zh-Hans when the locale text contains HANS or
                                // the country is CN, and to zh-Hant otherwise. For example,
                                // "zh_CN" gives zh-Hans, and "zh_TW_#Hant" or "zh_HK" gives
                                // zh-Hant.
                                if (s.toUpperCase().contains("HANS") || Locale.getDefault().getCountry().toUpperCase().contains("CN")) {
                                    s = "zh-Hans";
                                } else {
                                    s = "zh-Hant";
                                }
                            } else {
                                // Other languages keep the script when there is one: "sr_RS_#Latn"
                                // becomes "sr-Latn", while "en_US" becomes "en" because the
                                // country is dropped.
                                int i = s.indexOf("#");
                                if (i != -1) {
                                    s = Locale.getDefault().getLanguage() + "-" + s.substring(i + 1);
                                } else {
                                    s = Locale.getDefault().getLanguage();
                                }
                            }
                            // The folder name is "gmu-" plus the resolved code; "default" uses the
                            // plain "gmu" folder.
                            path = "gmu-" + s;
                        } else if (language.equals("default")) {
                            path = "gmu";
                        } else if (language.equals("zh-Hans") || language.equals("zh-Hant") || language.equals("ja") || language.equals("en")) {
                            // Only these four explicit codes are accepted; any other value, such
                            // as "fr", fails with 10002.
                            path = "gmu-" + language;
                        } else {
                            //提示解析失败
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[" + language + "]解析失败");
                            }
                            return;
                        }

                        LogUtils.d("native", "setGMUPath=" + path);

                        // reloadGMU's boolean decides between success and a 10004 failure.
                        boolean res = GmuManager.getInstance().reloadGMU(path);
                        if (mPluginCallback != null) {
                            if (res) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            } else {
                                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:加载gmu文件失败!");
                            }
                        }
                    } else {
                        //提示缺少参数
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[path]");
                        }
                    }
                } else {
                    //提示缺少参数
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[language]");
                    }
                }
            }
        });
    }


    /**
     * 获取定位服务状态
     */
    public void getLocationStatus(JSONObject jsonObject) {
        Activity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
        boolean isOpen = false;
        // On KitKat and later, any location mode other than OFF counts as on. If the setting
        // cannot be read, the mode stays OFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                isOpen = true;
            } else {
                isOpen = false;
            }
        } else {
            // Before KitKat, location counts as on when the allowed-providers list is not empty.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(locationProviders)) {
                isOpen = false;
            } else {
                isOpen = true;
            }
        }

        try {
            JSONObject resultObj = new JSONObject();
            if (isOpen) {
                // Reports the device's system location switch as 3 (on) or 2 (off); the app's own
                // location permission is not checked.
                resultObj.put("authorizationStatus", 3);// 3代表开启
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultObj);
                }
            } else {
                resultObj.put("authorizationStatus", 2);// 2代表未开启
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(resultObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }


    /**
     * 设置TabBar上的角标
     *
     * @param jsonObject
     */
    public void setTabBarBadge(JSONObject jsonObject) {
        FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

        try {
            if (jsonObject == null || !jsonObject.has("index")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[index]");
                }
                return;
            }


            // index must be a JSON integer. The string "1", a JSON null and 1.5 all fail with
            // 10002, unlike switchTab, which accepts numeric strings.
            if (jsonObject.isNull("index")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]");
                }
                return;
            } else if (!(jsonObject.get("index") instanceof Integer)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]");
                }
                return;
            }

            int index = jsonObject.optInt("index");

            // The upper bound is the smaller of the configured tab count and 5. With 7 tabs, index
            // 5 is rejected; with 3 tabs, index 3 is rejected. When getTabLength() returns -1,
            // every index of 0 or more is rejected.
            if (index >= Math.min(getTabLength(), 5)) { // 主页最多显示5个tab
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[index]必须在tab个数范围内");
                }
                return;
            }

            // 如果存在type字段并且为1则说明走这块去输出后台角标！
            int index_type = 0;
            // 说明存在type
            if (jsonObject.has("type")) {
                // type is optional and defaults to 0 (red dot), but when present it must be a JSON
                // integer. An integer other than 0 or 1 passes validation, matches neither branch
                // below, and gets no callback.
                if (jsonObject.isNull("type")) {
                    // 提示type非law
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]");
                    }
                    return;
                } else if (!(jsonObject.get("type") instanceof Integer)) {
                    // 提示type非数字1 or 0
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]");
                    }
                    return;
                } else {
                    // 让我读取type的数字！
                    index_type = jsonObject.optInt("type");
                }
            }

            // Type 1 is a text badge and requires value. Null or "" sends remove_tabbarBadge. A
            // non-empty string sends add_tabbarBadge with the text under the "bageValue" extra.
            // Any other value type fails with 10002.
            if (index_type == 1) {
                // 说明是1了，证明他是后台角标！
                if (!jsonObject.has("value")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[value]");
                    }
                    return;
                } else if (jsonObject.isNull("value")) {
                    // value为null的时候说明是移除tabbarBadge！
                    // 所以由下面进行处理！
                    Intent intent = new Intent();
                    intent.putExtra("tabIndex", index);
                    intent.setAction("com.wellebex.remove_tabbarBadge");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }
                } else {
                    // value不为null，那我检查一下value是啥！
                    if (!(jsonObject.get("value") instanceof String)) {
                        // 提示value非字符串
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[value]");
                        }
                        return;
                    } else {
                        String value = jsonObject.optString("value");
                        if ("".equals(value)) {
                            // value是空串
                            // 说明是移除tabbarBadge！
                            // 所以由下面进行处理！
                            Intent intent = new Intent();
                            intent.putExtra("tabIndex", index);
                            intent.setAction("com.wellebex.remove_tabbarBadge");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            }
                        } else {
                            // 说明不是空串，我就得现实角标了！
                            Intent intent = new Intent();
                            intent.putExtra("tabIndex", index);
                            intent.putExtra("bageValue", value);
                            intent.setAction("com.wellebex.add_tabbarBadge");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            }
                        }
                    }
                }
            } else if (index_type == 0) {
                // type为0时就是红点
                if (jsonObject.has("value")) {
                    // Type 0 is a plain dot. A missing value or a non-empty string adds it (the
                    // text itself is not sent), null or "" removes it, and a non-string value
                    // fails with 10002.
                    if (jsonObject.isNull("value")) {
                        // 说明是移除tabbarBadge！
                        // 所以由下面进行处理！
                        Intent intent = new Intent();
                        intent.putExtra("tabIndex", index);
                        intent.setAction("com.wellebex.remove_tabbarBadge");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                        }
                    } else if (!(jsonObject.get("value") instanceof String)) {
                        // 传来参数格式并非String...
                        // 提示不对...
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[value]");
                        }
                    } else {
                        // 读到了String！没判断是否为空串呢~
                        String value = jsonObject.optString("value");
                        if ("".equals(value)) {
                            // 说明是移除tabbarBadge！
                            // 所以由下面进行处理！
                            Intent intent = new Intent();
                            intent.putExtra("tabIndex", index);
                            intent.setAction("com.wellebex.remove_tabbarBadge");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            }
                        } else {
                            // 说明不是空串，我就得显示这个红点了！
                            Intent intent = new Intent();
                            intent.putExtra("tabIndex", index);
                            intent.setAction("com.wellebex.add_tabbarBadge");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            if (mPluginCallback != null) {
                                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                            }
                        }
                    }
                } else {
                    // 没有value
                    // 直接显示这个红点！
                    Intent intent = new Intent();
                    intent.putExtra("tabIndex", index);
                    intent.setAction("com.wellebex.add_tabbarBadge");
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }

                }
            }

        } catch (JSONException e) {
            // Only reached from the get() calls above; this catch uses the callback without a null
            // check.
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }


    /**
     * 获取当前页面堆栈中的信息
     *
     * @param jsonObject
     */
    public void getCurrentPages(JSONObject jsonObject) {
        // Lists the page stack in the page manager's history order, one {"url": ...} object per
        // entry. An empty or missing history fails with 10003.
        JSONArray array = new JSONArray();
        ArrayList<PageInfoItem> history = HybridCore.getInstance().getPageManager().getHistory();
        if (history == null || history.size() == 0) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10003", "没有找到符合条件的数据:获取不到页面堆栈信息！");
            }
            return;
        }

        int size = history.size();

        for (int i = 0; i < size; i++) {
            PageInfoItem pageInfoItem = history.get(i);
            String pageUrl = pageInfoItem.getUrl();
            // Entries without a page URL fall back to their GMU URL, so every item carries one of
            // the two.
            if (TextUtils.isEmpty(pageUrl)) {
                pageUrl = pageInfoItem.getGmuurl();
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", pageUrl);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript(array);
        }
    }


    /**
     * 获取主菜单数量
     *
     * @return
     */
    private int getTabLength() {
        // Returns the number of configured tabs, or -1 when none can be found. Two layouts are
        // read: if the main config has a homepage entry, the tab array comes from the menu_tab
        // page whose pageid is "homepage"; otherwise it comes from the main config's "menus"
        // array.
        JSONObject mainJsonObject = GmuManager.getInstance().loadGmuConfig("main");
        JSONArray tabJsonArray = null;

        if (mainJsonObject != null && mainJsonObject.has("homepage")) {
            //处理新加页面GMU为menu_tab
            String type = mainJsonObject.optJSONObject("homepage").optString("action");
            // The menu_tab layout applies only when the homepage action contains "menu_tab" and
            // the menu_tab config has pages. A homepage with any other action leaves tabJsonArray
            // null, and the method returns -1.
            if (type.contains("menu_tab") && GmuManager.getInstance().loadGmuConfig("menu_tab") != null && GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages") && GmuManager.getInstance().loadGmuConfig("menu_tab").has("pages")) {
                try {
                    JSONArray jsonArray = GmuManager.getInstance().loadGmuConfig("menu_tab").getJSONArray("pages");
                    int pageSize = jsonArray.length();
                    for (int i = 0; i < pageSize; i++) {
                        JSONObject tabJsonObject = jsonArray.optJSONObject(i);
                        String pageid = tabJsonObject.getString("pageid").toString();
                        if (pageid.equals("homepage")) {
                            JSONObject jsonObject = tabJsonObject.getJSONObject("config");
                            tabJsonArray = jsonObject.getJSONArray("tab");
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            try {
                tabJsonArray = mainJsonObject.getJSONArray("menus");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (tabJsonArray != null) {
            return tabJsonArray.length();
        }
        return -1;
    }


    /**
     * 打开左侧菜单
     *
     * @param jsonObject
     */
    public void openSlideMenu(JSONObject jsonObject) {
        // Sends the local openSlideMenu broadcast with no extras and reports success
        // unconditionally; whether a menu responds is not checked.
        Intent intent = new Intent();
        intent.setAction("com.wellebex.openSlideMenu");
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getPageManager().getCurrentActivity()).sendBroadcast(intent);

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }


    /**
     * 关闭左侧侧滑菜单
     *
     * @param jsonObject
     */
    public void closeSlideMenu(JSONObject jsonObject) {
        // Counterpart of openSlideMenu: sends the local closeSlideMenu broadcast and reports
        // success unconditionally.
        Intent intent = new Intent();
        intent.setAction("com.wellebex.closeSlideMenu");
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getPageManager().getCurrentActivity()).sendBroadcast(intent);

        if (mPluginCallback != null) {
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }


    /**
     * Reads the platform's "status_bar_height" dimension by name, converted to pixels; for
     * example, 24dp at density 3 gives 72. A positive value is cached for later calls. If the
     * resource is missing, the result stays 0, so the lookup is repeated on the next call.
     */
    public int getStatusBarHeight() {
        Context ctx = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (mStatusBarHeight <= 0) {
            int result = 0;
            mStatusBarHeight = result;
            int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = ctx.getResources().getDimensionPixelSize(resourceId);
            }

            mStatusBarHeight = result;
        }
        return mStatusBarHeight;
    }

    /**
     * 获得Widget对应BundleURL属性
     *
     * @return
     */
    private String getBundleUrl() {
        // Returns the bundle URL from the callback, or null when no callback is set or it has
        // none; the storage helpers pass this value on every file-domain call.
        if (mPluginCallback != null && mPluginCallback.getBundleUrl() != null) {
            return mPluginCallback.getBundleUrl();
        }
        return null;
    }


}
