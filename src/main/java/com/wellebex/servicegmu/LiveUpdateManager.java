/*
 * Runs the native app upgrade check. checkLiveUpdateVersion sends device and app details to the
 * "deploygw" light service, and the reply is posted through mRequstCallback to MyHandler.
 * onLiveUpdateVersionResponse then either hands a summary to the check callback or passes the data
 * to doUpdate. doUpdate compares the offered version with the installed one, applies the
 * upgradeMode rules, and shows either the local HTML upgrade page or a native dialog whose button
 * downloads the APK or opens an outside link. Preference keys "curversion", "updateType" and
 * "live_notify_time" carry suppression state from one check to the next, and many paths set a
 * callback to null right after calling it.
 */
package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.download.CustomUpdateDialogActivity;
import com.wellebex.servicegmu.download.DownloadUtils;
import com.wellebex.servicegmu.download.UpdateHelper;
import com.wellebex.servicegmu.download.UpdateUtil;
import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;
import com.wellebex.update.UpdateInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Kept as a process-wide singleton so that the callbacks, cached response and handler set by one
 * caller are also seen by the network reply and by later calls to showUpgradeDialog, upgradeStart
 * and upgradeAbort.
 */
public class LiveUpdateManager implements ILiveUpdateManager {
    private static final String TAG = LiveUpdateManager.class.getSimpleName();
    /**
     * Result codes passed to onLiveUpdateResult. OK is used when the flow ends normally, when the
     * user declines, or when no prompt is repeated. UPDATE_FAILED covers request, reply and
     * version errors. DONT_UPDATE means the data has no upgradeMode.
     */
    public static final int OK = 0;
    public static final int UPDATE_FAILED = 1;
    public static final int DONT_UPDATE = 2;
    private static LiveUpdateManager mInstance;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first creates the singleton, and every reply is processed on that thread.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private ILiveUpdateCallback mLiveUpdateCallback;
    private ICheckUpdateCallBack checkUpdateCallBack;
    private IShowUpdateDialogCallBack showUpdateDialogCallBack;
    private IUpdateStartCallBack updateStartCallBack;
    /**
     * Refreshed from LightRequestHelper on every check and sent as bizAppId.
     */
    private String BIZAPPID = "";
    /**
     * Holds the last non-empty data object from the server. showUpgradeDialog replays it instead
     * of rebuilding the data from its argument.
     */
    private JSONObject tempOldCheckUpdate = null;

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public synchronized static LiveUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new LiveUpdateManager();
        }
        return mInstance;
    }

    @Override
    public void checkLiveUpdateVersion(Activity activity) {
        // Either callback is enough to start a check. With neither set, no request is sent and
        // only an error is logged.
        if (mLiveUpdateCallback == null && checkUpdateCallBack == null) {
            LogUtils.e(TAG, "Please set the callback.");
            return;
        }

        String appId = AppConfig.getAppId();
        BIZAPPID = LightRequestHelper.getInstance().getLightId();
        String version = AppConfig.getServiceAppVersion();
        boolean breakout = BaseTool.isDeviceRoot();
        String network;
        // Only two network labels are sent: "wifi" when NetworkManager reports Wi-Fi, and "wwan"
        // for every other case.
        if (NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) {
            network = "wifi";
        } else {
            network = "wwan";
        }
        String userId = UserManager.getUid();
        String userName = UserManager.getNickname();
        String model = BaseTool.getDeviceBrand();
        String sysInfo = AppConfig.getSysVersionInfo();
        String deviceUUID = LightRequestHelper.getInstance().getDeviceUUID();
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("appId", appId);
            requestObj.put("platform", "android");
            requestObj.put("bizAppId", BIZAPPID);
            requestObj.put("appVersion", version);
            requestObj.put("breakout", breakout);
            requestObj.put("network", network);
            requestObj.put("userId", userId);
            requestObj.put("userName", userName);
            requestObj.put("model", model);
            requestObj.put("sysInfo", sysInfo);
            requestObj.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            // The same device UUID fills both deviceId and udid.
            requestObj.put("deviceId", deviceUUID);
            requestObj.put("udid", deviceUUID);
            //灰度发布标签
            requestObj.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());

            // The reply arrives later through mRequstCallback, not as a return value. Anything
            // thrown while the request is being built or sent lands in the catch below.
            LightRequestHelper.getInstance().request("deploygw", LightServiceBean.getFuctionVersion(), null, requestObj, mRequstCallback);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e.getCause());
            // The check callback gets code 10004 with the exception message, the live callback
            // gets UPDATE_FAILED, and both are cleared.
            if (checkUpdateCallBack != null) {
                checkUpdateCallBack.checkFail("10004", "API内部错误:" + e.getMessage());
                checkUpdateCallBack = null;
            }
            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                mLiveUpdateCallback = null;
            }
        }
    }

    @Override
    public void setLiveUpdateCallback(ILiveUpdateCallback callback) {
        mLiveUpdateCallback = callback;
    }

    @Override
    public void setCheckUpdateCallBack(ICheckUpdateCallBack checkUpdateCallBack) {
        this.checkUpdateCallBack = checkUpdateCallBack;
    }

    @Override
    public void setShowUpdateDialogCallBack(IShowUpdateDialogCallBack showUpdateDialogCallBack) {
        this.showUpdateDialogCallBack = showUpdateDialogCallBack;
    }

    @Override
    public void setStartUpdateCallBack(IUpdateStartCallBack updateStartCallBack) {
        this.updateStartCallBack = updateStartCallBack;
    }

    /**
     * Static nested class holding only a weak reference, so a queued message does not by itself
     * keep the manager reachable. If the manager is gone, the message is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<LiveUpdateManager> mWeakReference;

        private MyHandler(LiveUpdateManager manager) {
            mWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveUpdateManager mgr = mWeakReference.get();
            if (mgr != null) {
                LogUtils.d(TAG, "checkLiveUpdate handleMessage resp");

                // A null or non-JSON reply notifies only the live-update callback; a set check
                // callback is not told on this path.
                if (msg.obj == null || !(msg.obj instanceof JSONObject)) {
                    LogUtils.e(TAG, "checkOfflinePackVersion handleMessage error");
                    if (mgr.mLiveUpdateCallback != null) {
                        mgr.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mgr.mLiveUpdateCallback = null;
                    }
                    return;
                }
                JSONObject response = (JSONObject) msg.obj;
                if (response == null) {
                    if (mgr.mLiveUpdateCallback != null) {
                        mgr.mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mgr.mLiveUpdateCallback = null;
                    }
                    return;
                }
                mgr.onLiveUpdateVersionResponse(response);
            }
        }
    }

    /**
     * Bridges the network helper to MyHandler, so the response is handled on the handler's thread
     * whatever thread onResult runs on.
     */
    private IGMUServiceCallback mRequstCallback = new IGMUServiceCallback() {

        @Override
        public void onResult(JSONObject resp) {
            Message msg = mHandler.obtainMessage();
            msg.obj = resp;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Routes the server reply. A non-empty data object goes to the check callback as a summary
     * when one is set, and otherwise straight into doUpdate. Missing or empty data reports
     * failure.
     */
    private void onLiveUpdateVersionResponse(JSONObject response) {
        if (response != null) {
            try {
                if (response.has("data")) {
                    JSONObject result = response.optJSONObject("data");
                    // An empty data object counts as "no new version" (code 10003). A reply with
                    // no data key at all counts as an internal error (code 10004).
                    if (result != null && result != JSONObject.NULL && result.length() != 0) {
                        // Cached before branching so that showUpgradeDialog can replay exactly
                        // this data later.
                        tempOldCheckUpdate = result;
                        if (checkUpdateCallBack != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("version", result.optString("curVersion"));
                            jsonObject.put("desc", result.optString("versionDesc"));
                            // isFocus is true only for upgradeMode 3; for example, upgradeMode 2
                            // or a missing key gives false.
                            jsonObject.put("isFocus",
                                    result.has("upgradeMode") && result.optInt("upgradeMode") == 3 ? true : false);
                            jsonObject.put("notifyDay", result.optString("notifyDay"));
                            String url = "";
                            //优先使用 sourceUrl，没有时再用 url
                            String oldUrl = result.optString("url");
                            String newUrl = result.optString("sourceUrl");
                            if (!TextUtils.isEmpty(newUrl)) {
                                url = newUrl;
                            } else if (!TextUtils.isEmpty(oldUrl)) {
                                url = oldUrl;
                            }
                            jsonObject.put("url", url);
                            // On this path doUpdate is not run and checkUpdateCallBack stays set;
                            // showing a prompt is left to a later showUpgradeDialog call.
                            checkUpdateCallBack.checkSuccess(jsonObject);
                        } else {
                            doUpdate(result);
                        }
                    } else {
                        LogUtils.i(TAG, "onLiveUpdateVersionResponse result:", response.toString());
                        if (checkUpdateCallBack != null) {
                            checkUpdateCallBack.checkFail("10003", "没有找到符合条件的数据:未请求到新的版本信息");
                            checkUpdateCallBack = null;
                        }
                        if (mLiveUpdateCallback != null) {
                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                            mLiveUpdateCallback = null;
                        }
                    }
                } else {
                    if (checkUpdateCallBack != null) {
                        checkUpdateCallBack.checkFail("10004", "API内部错误:未请求到新的版本信息");
                        checkUpdateCallBack = null;
                    }
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                }

                LogUtils.e(TAG, response.toString());
            } catch (Exception e) {
                LogUtils.e(TAG, e.getMessage(), e.getCause());
                if (checkUpdateCallBack != null) {
                    checkUpdateCallBack.checkFail("10004", "API内部错误:" + e.getMessage());
                    checkUpdateCallBack = null;
                }
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                    mLiveUpdateCallback = null;
                }
            }
        } else {
            // A null reply takes the same 10003 path as empty data.
            if (checkUpdateCallBack != null) {
                checkUpdateCallBack.checkFail("10003", "没有找到符合条件的数据:未请求到新的版本信息");
                checkUpdateCallBack = null;
            }

            if (mLiveUpdateCallback != null) {
                mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
            }
        }
    }

    /**
     * Decides whether and how to prompt, using a data object with curVersion, versionDesc,
     * notifyDay, upgradeMode, url and sourceUrl.
     */
    private void doUpdate(JSONObject result) {
        if (result != null) {
            //新旧两种升级地址都取出，后面优先使用 sourceUrl
            String downloadUrl = result.optString("url");
            String downloadNewUrl = result.optString("sourceUrl");
            String newVersion = result.optString("curVersion");
            // Reads the version stored by the previous call before overwriting it. When the server
            // offers the same version again, newVersion equals oldVersion, and the repeat checks
            // below rely on that.
            String oldVersion = SharedPreferencesManager.getStringPreferenceSaveValue("curversion");
            SharedPreferencesManager.setPreferenceValue("curversion", newVersion);
            String desInfo = result.optString("versionDesc");
            // optInt gives 0 when notifyDay is missing or not a number, as happens after
            // showUpgradeDialog removes it.
            int ignoreNotify = result.optInt("notifyDay");

            if (result.has("upgradeMode")) {
                int nUpdateType = result.optInt("upgradeMode");
                // Continues only when compareVersion against the installed service app version
                // returns 1. Any other result takes the "已是最新版本" failure path below.
                if ((BaseTool.compareVersion(newVersion, AppConfig.getServiceAppVersion()) == 1)) {
                    // UpdateInfo carries the same fields to customLiveUpdateDialog, so a caller
                    // can draw its own dialog from them.
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.setUpdateType(nUpdateType);
                    updateInfo.setDownloadUrl(downloadUrl);
                    updateInfo.setDownloadNewUrl(downloadNewUrl);
                    updateInfo.setNewVersion(newVersion);
                    updateInfo.setDesInfo(desInfo);
                    updateInfo.setIgnoreNotify(ignoreNotify);
                    final String url = downloadUrl;
                    switch (nUpdateType) {
                        case 1:
                            // Optional update with no dialog callback. If the previous check saw
                            // this same version and stored "once", the prompt is skipped and OK is
                            // reported, so the same optional version is offered a single time.
                            if (showUpdateDialogCallBack == null) {
                                // 根据新版本日志，判断用户是否点选了“忽略此版本”
                                if (SharedPreferencesManager.getStringPreferenceSaveValue("updateType").equals("once")) {
                                    if (newVersion.equals(oldVersion)) {
                                        if (mLiveUpdateCallback != null) {
                                            mLiveUpdateCallback.onLiveUpdateResult(OK);
                                            mLiveUpdateCallback = null;
                                        }
                                        return;
                                    }
                                }
                                // Recorded only after the repeat test, so the first sighting of a
                                // new version still prompts even when "once" was stored for an
                                // older one.
                                SharedPreferencesManager.setPreferenceValue("updateType", "once");
                            }
                            // 之后按非强制更新继续处理
                        case 2:
                            // Reached both for mode 2 and by fall-through from mode 1. The guard
                            // keeps mode 1's "once" marker from being replaced by "no-force".
                            if (nUpdateType == 2) {
                                SharedPreferencesManager.setPreferenceValue("updateType", "no-force");
                            }
                            // True when no live callback is set or its customLiveUpdateDialog
                            // returns false. A true return from that method skips all built-in
                            // prompting here.
                            boolean isCollaboration = mLiveUpdateCallback == null || !mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                            if (isCollaboration) {
                                if (showUpdateDialogCallBack == null) {
                                    // The prompt is held back while live_notify_time lies in the
                                    // future and the version is unchanged. For example, a stored
                                    // time one hour ahead plus the same curVersion reports OK with
                                    // no dialog. Otherwise the time is reset to 0 so it no longer
                                    // blocks.
                                    long noticeTaskTime = SharedPreferencesManager.getLongPreferenceSaveValue("live_notify_time");
                                    boolean fg = newVersion.equals(oldVersion) && noticeTaskTime > System.currentTimeMillis();
                                    if (fg) {
                                        if (mLiveUpdateCallback != null) {
                                            mLiveUpdateCallback.onLiveUpdateResult(OK);
                                            mLiveUpdateCallback = null;
                                        }
                                        return;
                                    } else {
                                        SharedPreferencesManager.setPreferenceValue("live_notify_time", 0L);
                                    }
                                }
                                //判断是否使用小页面进行更新
                                File file = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html");
                                // When the local HTML page exists it replaces the native dialog.
                                // In this branch nUpdateType is 1 or 2, so isForce ends up false.
                                if (file.exists()) {
                                    boolean isForce = true;
                                    if (nUpdateType == 3) {
                                        isForce = true;
                                    } else {
                                        isForce = false;
                                    }

                                    String downLoadUrl = "";
                                    // sourceUrl is preferred over url, and the result is "" when
                                    // both are empty.
                                    if (!TextUtils.isEmpty(downloadNewUrl)) {
                                        downLoadUrl = downloadNewUrl;
                                    } else if (!TextUtils.isEmpty(downloadUrl)) {
                                        downLoadUrl = downloadUrl;
                                    } else {
                                        downLoadUrl = "";
                                    }

                                    CustomUpdateDialogActivity
                                            .openDialogPage(HybridCore.getInstance().getContext(), newVersion, desInfo,
                                                    downLoadUrl, isForce);
                                } else {
                                    // Native confirm dialog; the notifyDay value is handed to the
                                    // helper along with both buttons.
                                    OnlineUpdateNotificationHelper.confirmDialog(HybridCore.getInstance()
                                            .getCurrentActivity(), ignoreNotify, "发现新版本", "更新介绍：\n" + desInfo,
                                            "立即更新", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // sourceUrl is downloaded under an MD5-based name,
                                                        // and the old url under its own last path segment.
                                                        // Either one whose path does not end in .apk is
                                                        // opened externally instead.
                                                        if (!TextUtils.isEmpty(downloadNewUrl)) {
                                                            if (isExternalLinks(downloadNewUrl)) {
                                                                openExternalLinks(downloadNewUrl);
                                                            } else {
                                                                openNewDownloadPage(downloadNewUrl);
                                                            }
                                                        } else if (!TextUtils.isEmpty(url)) {
                                                            if (isExternalLinks(url)) {
                                                                openExternalLinks(url);
                                                            } else {
                                                                openDownloadPage(url);
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // A failure while starting the download reports
                                                        // UPDATE_FAILED and clears the live callback.
                                                        if (mLiveUpdateCallback != null) {
                                                            mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                                                            mLiveUpdateCallback = null;
                                                        }
                                                    }
                                                }
                                            },
                                            "暂不更新",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Declining counts as OK, not as a failure.
                                                    if (mLiveUpdateCallback != null) {
                                                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                                                        mLiveUpdateCallback = null;
                                                    }
                                                }
                                            });
                                }

                            }
                            break;
                        case 3: {
                            // Forced mode skips the "once" marker and live_notify_time, so it
                            // prompts on every check where the offered version is newer.
                            SharedPreferencesManager.setPreferenceValue("updateType", "force");
                            boolean isForceCollaboration = mLiveUpdateCallback == null || !mLiveUpdateCallback.customLiveUpdateDialog(updateInfo);
                            if (isForceCollaboration) {
                                //判断是否使用小页面进行更新
                                File forceFile = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html");
                                // The HTML page is always opened in forced mode here.
                                if (forceFile.exists()) {
                                    String downLoadUrl = "";
                                    if (!TextUtils.isEmpty(downloadNewUrl)) {
                                        downLoadUrl = downloadNewUrl;
                                    } else if (!TextUtils.isEmpty(downloadUrl)) {
                                        downLoadUrl = downloadUrl;
                                    } else {
                                        downLoadUrl = "";
                                    }

                                    CustomUpdateDialogActivity
                                            .openDialogPage(HybridCore.getInstance().getContext(), newVersion, desInfo,
                                                    downLoadUrl, true);
                                } else {
                                    // Only an update listener is passed, unlike the two-button
                                    // confirm dialog used for modes 1 and 2.
                                    OnlineUpdateNotificationHelper.alertDialog(HybridCore.getInstance()
                                            .getCurrentActivity(), "更新介绍：\n" + desInfo, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (!TextUtils.isEmpty(downloadNewUrl)) {
                                                if (isExternalLinks(downloadNewUrl)) {
                                                    openExternalLinks(downloadNewUrl);
                                                } else {
                                                    openNewDownloadPage(downloadNewUrl);
                                                }
                                            } else if (!TextUtils.isEmpty(url)) {
                                                if (isExternalLinks(url)) {
                                                    openExternalLinks(url);
                                                } else {
                                                    openDownloadPage(url);
                                                }
                                            }
                                        }
                                    }, "当前版本过低", "立即更新");
                                }
                            }
                            break;
                        }
                        // Any other upgradeMode value shows nothing and reports nothing.
                        default:
                            break;
                    }
                } else {
                    // Version not newer: the dialog callback gets 10003 and the live callback gets
                    // UPDATE_FAILED.
                    if (showUpdateDialogCallBack != null) {
                        showUpdateDialogCallBack.showFail("10003", "没有找到符合条件的数据:已是最新版本");
                        showUpdateDialogCallBack = null;
                    }
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(UPDATE_FAILED);
                        mLiveUpdateCallback = null;
                    }
                }
            } else {
                //没有key为：upgradeMode
                SharedPreferencesManager.setPreferenceValue("updateType", "");
                // A missing upgradeMode clears the stored updateType and reports DONT_UPDATE.
                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(DONT_UPDATE);
                    mLiveUpdateCallback = null;
                }
            }
        }
    }

    // 链接不以 .apk 结尾时视为外部链接
    private Boolean isExternalLinks(String url) {
        Uri parseUrl = Uri.parse(url);

        if (parseUrl.getPath().endsWith(".apk")) {
            return false;
        }

        return true;
    }

    // 跳外部链接后退出应用
    private void openExternalLinks(String url) {
        // Hands the URL to whatever app handles ACTION_VIEW, then ends this process immediately,
        // so nothing after this call runs.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        HybridCore.getInstance().getCurrentActivity().startActivity(intent);
        System.exit(0);
    }

    private void openNewDownloadPage(final String downLoadUrl) {
        // The download needs external storage write permission and starts only in onSucessed.
        String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permission, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle bundle) {
                try {
                    // Naming the file by the MD5 of its URL gives the same URL the same file name
                    // every time.
                    String apkName = MD5Utils.getInstance().getStringMD5(downLoadUrl) + ".apk";
                    LogUtils.e("HSL", "新的下载apkName = " + apkName);
                    UpdateUtil.getInstance().download(HybridCore.getInstance().getCurrentActivity(), downLoadUrl, apkName, updateStartCallBack);
                    // OK is reported once the download has been handed to UpdateUtil, not when it
                    // finishes.
                    if (mLiveUpdateCallback != null) {
                        mLiveUpdateCallback.onLiveUpdateResult(OK);
                        mLiveUpdateCallback = null;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(final Bundle bundle) {
                // With an update-start callback set, a permission refusal is reported to it and
                // the app keeps running. Without one, a toast is shown, the current activity
                // finishes, and the process exits.
                if (updateStartCallBack != null) {
                    updateStartCallBack.updateFail("10004", "API内部错误:获取必要权限失败");
                } else {
                    Toast.makeText(HybridCore.getInstance().getCurrentActivity(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                    HybridCore.getInstance().getCurrentActivity().finish();
                    System.exit(0);
                }
            }
        });
    }

    private void openDownloadPage(final String downLoadUrl) {
        String permission[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), permission, new PermissionCallBack() {
            @Override
            public void onSucessed(Bundle bundle) {
                Uri parseUrl = Uri.parse(downLoadUrl);
                String path = parseUrl.getPath();
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                UpdateUtil.getInstance().download(HybridCore.getInstance().getPageManager().getCurrentActivity(), downLoadUrl, fileName, updateStartCallBack);

                if (mLiveUpdateCallback != null) {
                    mLiveUpdateCallback.onLiveUpdateResult(OK);
                    mLiveUpdateCallback = null;
                }
            }

            @Override
            public void onFailed(final Bundle bundle) {
                // Unlike openNewDownloadPage, a refusal here always exits the app, whatever
                // callbacks are set.
                Toast.makeText(HybridCore.getInstance().getCurrentActivity(), "获取必要权限失败,退出应用!", Toast.LENGTH_LONG).show();
                HybridCore.getInstance().getCurrentActivity().finish();
                System.exit(0);
            }
        });
    }

    /**
     * Turns a dotted version into one integer, and a four-part name first drops its last part.
     * qual starts at the name's length minus the part count minus one and shrinks by each part's
     * length. Each part is multiplied by ten that many times before being added. A part that is
     * not a number throws, and the sum built so far is returned.
     */
    private int versionnameToInt(String versionname) {
        int version = 0;
        try {
            String[] versionnamearry = versionname.split("\\.");
            if (versionnamearry != null) {
                int level = versionnamearry.length;
                if (level == 4) {
                    level = 3;
                    versionname = versionname.substring(0, versionname.lastIndexOf("."));
                }

                int qual = (versionname.length() - level - 1);
                for (int i = 0; i < level; i++) {
                    String v = versionnamearry[i];
                    int leveltemp = 0;
                    if (!TextUtils.isEmpty(v)) {
                        leveltemp = Integer.valueOf(v);
                    } else {
                        leveltemp = 0;
                    }

                    qual -= v.length();
                    for (int j = 0; j < qual; j++) {
                        leveltemp = 10 * leveltemp;
                    }

                    version += leveltemp;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return version;
    }

    /**
     * 显示更新弹窗
     *
     * @param data 见接口说明
     */
    @Override
    public void showUpgradeDialog(JSONObject data) {
        // When the local HTML page exists, the data fields, named as in the checkSuccess summary,
        // go straight to it. Null data opens the page with empty values and without forcing.
        File file = new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html");
        if (file.exists()) {
            String version = "";
            String desc = "";
            String url = "";
            boolean isForce = false;
            if (data != null) {
                version = data.optString("version");
                desc = data.optString("desc");
                url = data.optString("url");
                isForce = data.optBoolean("isFocus");
            }
            CustomUpdateDialogActivity.openDialogPage(HybridCore.getInstance().getContext(), version, desc, url, isForce);
        } else {
            JSONObject result;
            // Otherwise the cached server data is replayed through doUpdate with notifyDay
            // removed, so the native dialog gets 0 for it. This also changes the cached object for
            // later calls.
            if (tempOldCheckUpdate != null) {
                if (tempOldCheckUpdate.has("notifyDay")) {
                    tempOldCheckUpdate.remove("notifyDay");
                }
                result = tempOldCheckUpdate;
            } else {
                // With no cache, a server-like object is built from data, with isFocus true mapped
                // to upgradeMode 3 and false to 2. When data is null the object stays empty, and
                // doUpdate then reports DONT_UPDATE.
                result = new JSONObject();
                try {
                    if (data != null) {
                        result.put("curVersion", data.optString("version"));
                        result.put("versionDesc", data.optString("desc"));
                        result.put("sourceUrl", data.optString("url"));
                        result.put("upgradeMode", data.optBoolean("isFocus") ? 3 : 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // doUpdate also stores curVersion in preferences, which changes what the repeat checks
            // of the next run compare against.
            doUpdate(result);
        }
    }

    /**
     * 开始原生体安装包升级下载
     *
     * @param uiResouceUrl 升级包url
     */
    @Override
    public void upgradeStart(String uiResouceUrl) {
        // Same routing as the dialog buttons: a non-.apk path opens externally and exits, while an
        // .apk path downloads under an MD5 name. An empty URL does nothing.
        if (!TextUtils.isEmpty(uiResouceUrl)) {
            if (isExternalLinks(uiResouceUrl)) {
                openExternalLinks(uiResouceUrl);
            } else {
                openNewDownloadPage(uiResouceUrl);
            }
        }
    }

    /**
     * 关闭小页面窗口
     */
    @Override
    public void upgradeCancel() {
        // Only closes the page through CustomActivityManager; no callback is told.
        CustomActivityManager.getInstance().removeActivity();
    }

    /**
     * 取消正在下载安装包
     */
    @Override
    public void upgradeAbort() {
        Context context = HybridCore.getInstance().getContext();
        // Cancels the download whose id UpdateHelper stored for this context.
        // DownloadManager.remove also deletes any partial or finished file for that id.
        long downloadApkId = UpdateHelper.getLocalDownloadId(context);

        DownloadManager downloadManager = DownloadUtils.getInstance().getDownloadManager(context);
        downloadManager.remove(downloadApkId);
    }
}
