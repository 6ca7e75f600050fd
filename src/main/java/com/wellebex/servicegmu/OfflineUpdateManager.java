/*
 * Resolves virtual-host URLs of offline H5 packs to unpacked local directories and keeps those
 * packs and the configuration packs up to date. Requests for a host read the cached server
 * description; a sync pack starts a server query and download, and every caller waiting on that
 * host is answered once it ends. Non-sync packs are served from disk at once. Update-info
 * responses create pack beans, which pass through diff or full download, digest check, unzip and
 * version-cache updates. Configuration packs go the same way into cache directories and are later
 * swapped into the live path by checkLocalConfigUpdate. Shared state: the callback registry per
 * host, a guard set for configuration downloads, and three persisted config maps.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.wellebex.gmubase.Interface.IOfflineUpdateManager;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.RSAUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.utils.URLWrapper;
import com.wellebex.servicegmu.bean.ConfigPackBean;
import com.wellebex.servicegmu.bean.DownLoadBean;
import com.wellebex.servicegmu.bean.OfflinePackBean;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through getInstance, so the callback registry, the executor, the dialogs and the config
 * maps all live in one shared object.
 */
public class OfflineUpdateManager implements IOfflineUpdateManager {
    private static final String TAG = OfflineUpdateManager.class.getSimpleName();

    /**
     * Compared with the server's confLifeTimeSwitch value: 1 marks an aging (time-limited)
     * configuration pack, and every other value, including a missing one read as -1 or 0, is
     * treated as non-aging wherever a file key is derived.
     */
    private static final int IS_AGING_PKG = 1;
    private static final int NON_AGING_PKG = 0;
    /**
     * These flags are file keys. They key RemoteConfigMap and needUpdateMap directly, and with the
     * version appended they key LocalCachedConfigMap, as in "nonAging" + "1.2.0" giving
     * "nonAging1.2.0".
     */
    private static final String AGING_PKG_FLAG = "aging";
    private static final String NON_AGING_PKG_FLAG = "nonAging";

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static OfflineUpdateManager mInstance = null;


    //正在更新的包
    private ConcurrentHashMap<String, SparseArray<Callback>> processedUpdatePacks = new ConcurrentHashMap<>();

    //用于保护下载后台包的包
    private Set<String> nonCallbackUpdatePacks = new HashSet<>();

    //需要更新的配置包
    private Map<String, ConfigPackBean> needUpdateMap = new HashMap<>();

    /**
     * Bound to the main looper, so every result callback and every dialog change is posted and
     * runs on the UI thread, whatever thread finished the work.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Persisted maps: LocalCachedConfigMap maps fileKey+version to the JSON of an unpacked pack
     * waiting in a cache directory; RemoteConfigMap maps aging/nonAging to the newest server
     * description; LocalUsedConfigMap holds under "usedConfig" the JSON of the pack in the live
     * directory.
     */
    private ConcurrentHashMap<String, String> LocalCachedConfigMap;
    private ConcurrentHashMap<String, String> RemoteConfigMap;
    private ConcurrentHashMap<String, String> LocalUsedConfigMap;


    /**
     * Private so that instances come only from getInstance. It loads the three config maps once,
     * from OfflineLocalCacheUtils.
     */
    private OfflineUpdateManager() {
        LocalCachedConfigMap = OfflineLocalCacheUtils.getLocalCachedConfigMap();
        RemoteConfigMap = OfflineLocalCacheUtils.getRemoteConfigMap();
        LocalUsedConfigMap = OfflineLocalCacheUtils.getLocalUsedConfigMap();
    }

    /**
     * Returns the same instance on each call once one exists.
     */
    public static OfflineUpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflineUpdateManager();
        }
        return mInstance;
    }

    /**
     * 发起请求 所有相关的业务功能请求最优的Native H5资源包
     */
    @Override
    public void requestOfflineData(Activity context, final String vHostUrl, final Callback callback) {
        // The activity's hashCode is the caller id. It keys the SparseArray of waiting callbacks,
        // so one activity waits on a given host at most once.
        requestOfflineData(context, context.hashCode(), vHostUrl, callback);
    }

    @Override
    public void requestOfflineData(Fragment fragment, final String vHostUrl, final Callback callback) {
        // The fragment's own hashCode is the caller id, while its activity supplies the context
        // for the server request.
        requestOfflineData(fragment.getActivity(), fragment.hashCode(), vHostUrl, callback);
    }

    /**
     * A callerId identifies a page in the waiting list of one virtual host. Sync packs may answer
     * later through that list; the other paths answer this callback directly.
     */
    private void requestOfflineData(Activity context, int callerId, final String vHostUrl, final Callback callback) {
        // An empty URL, or one without the virtual-host suffix, fails at once, and the callback
        // runs synchronously on the calling thread, not posted. The callback must not be null.
        if (TextUtils.isEmpty(vHostUrl) || !vHostUrl.contains("vhost.light.com")) {
            callback.result(OfflineResultData.generateFailData());
            return;
        }
        String vHostName;
        JSONObject objCached = OfflineLocalCacheUtils.getOfflineWidgetCache(vHostUrl);
        // The suffix checked above contains a dot, so indexOf is never -1 here; the pack name is
        // the text before the first dot, e.g. "abc" for a host starting "abc.".
        vHostName = vHostUrl.substring(0, vHostUrl.indexOf("."));
        // The cached object is the JSON of an OfflinePackBean written when a server response was
        // handled. None means the host was never described, so only whatever is on disk can be
        // offered.
        if (objCached != null) {
            // For a sync pack the first caller registers and starts the server query; later
            // callers for the same host only join the waiting list, and all are answered together
            // by the broadcast send callbacks.
            if (objCached.optBoolean("isSync")) {
                if (!isProcessedPackUpdate(vHostUrl)) {
                    addProcessedPackUpdate(vHostUrl, callerId, callback);
                    requestSyncOfflineUpdateInfo(context, vHostUrl, callback);
                } else {
                    // A caller already waiting keeps the callback it first registered; a second
                    // request from the same page adds nothing.
                    if(!hasCallback(vHostUrl, callerId)) {
                        addProcessedPackUpdate(vHostUrl, callerId, callback);
                    }
                }
            } else {
                // Non-sync packs are served from the cached version's directory if it is already
                // unpacked; otherwise the caller gets the cached failbackUrl.
                String version = objCached.optString("version");
                File sourceFile = OfflineFileUtils.getOfflineSourceFile(vHostName, version);
                if (!TextUtils.isEmpty(version) && sourceFile.exists()) {
                    // The result carries the directory's absolute path, and its name is passed as
                    // the version.
                    sendSuccessCallback(sourceFile.getAbsolutePath(), sourceFile.getName(), callback);
                }else {
                    sendFallbackCallback(objCached.optString("failbackUrl"), callback);
                }
            }
        } else {
            // The pack name is passed into the two-argument overload, whose one string becomes the
            // lookup name for the highest local version; the result goes straight to this
            // callback.
            findLocalMaxVersionFile(vHostName, callback);
        }

    }

    /**
     * Queries the server for this one pack and ends by answering every caller registered for
     * vHostUrl, either from the response, after a download, or from local files.
     */
    private void requestSyncOfflineUpdateInfo(Activity context, final String vHostUrl, final Callback callback) {
        final String vHostName = vHostUrl.substring(0, vHostUrl.indexOf("."));
        JSONObject postParam = new JSONObject();
        String bizId = LightServiceBean.getFuctionApppkgList();
        String lightId = LightRequestHelper.getInstance().getLightId();

        // Without a light id no request is possible, so all callers waiting on this host get a
        // failure and the host leaves the registry.
        if (TextUtils.isEmpty(lightId)) {
            sendFailCallback(vHostUrl);
            return;
        }
        try {
            postParam.put("appId", AppConfig.getAppId());
            postParam.put("platform", "android");
            postParam.put("bizAppId", lightId);
            postParam.put("appVersion", AppConfig.getServiceAppVersion(context));
            // The request body carries app, device, network, user and release-tag data that the
            // server uses to pick the pack version for this device.
            postParam.put("breakout", BaseTool.isDeviceRoot());
            postParam.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            postParam.put("model", BaseTool.getDeviceBrand());
            postParam.put("sysInfo", AppConfig.getSysVersionInfo());
            postParam.put("userId", UserManager.getUid());
            postParam.put("userName", UserManager.getNickname());
            postParam.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            postParam.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            postParam.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            postParam.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());
            // oldVList lists the version cached locally, so the server can answer with a diffUrl
            // against it; when the diff service is disabled only full packs can come back.
            if (!GmuManager.isDisableDiffService()) {
                postParam.put("oldVList", getOldVersionArray(vHostName));
            }
            // h5AppIds holds just this pack name, which limits the response to the one pack the
            // callers are waiting for.
            JSONArray oldH5AppIds = new JSONArray();
            if (!TextUtils.isEmpty(vHostName)) {
                oldH5AppIds.put(vHostName);
            }
            postParam.put("h5AppIds", oldH5AppIds);

        } catch (JSONException e) {
            // A JSONException is only printed; the request still goes out with whatever fields
            // were put before it.
            e.printStackTrace();
        }


        // The response callback must answer the callers waiting on vHostUrl on every path; the
        // findLocalMaxVersionFile calls below do that by broadcasting to the host's list.
        LightRequestHelper.getInstance().request("deploygw", bizId, null, postParam, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject param) {
                if (param != null) {
                    if (param.optInt("err_no", -1) != 0) {
                        LogUtils.e("HSLight", "syncPackUpdate:offline,response param=" + param.toString());
                    } else {
                        LogUtils.d("HSLight", "syncPackUpdate:offline,response param=" + param.toString());
                    }
                } else {
                    LogUtils.e("HSLight", "syncPackUpdate:offline,response param= null");
                }
                // data is an object keyed by pack name; a missing data field, a missing key or an
                // empty object sends the callers to the best local version.
                if (null != param && param.has("data")) {
                    JSONObject data = param.optJSONObject("data");
                    if (TextUtils.isEmpty(vHostName)|| data == null || !data.has(vHostName)) {
                        findLocalMaxVersionFile(vHostUrl);
                    } else {
                        JSONObject offlineObj = data.optJSONObject(vHostName);
                        if (null != offlineObj ) {
                            if(offlineObj.length() ==0){
                                findLocalMaxVersionFile(vHostUrl);
                                return;
                            }
                            OfflinePackBean offlinePackBean = new OfflinePackBean();
                            offlinePackBean.setVirtualDomain(offlineObj.optString("virtualDomain"));
                            // update_strategy "1" marks a sync pack, whose callers wait for the
                            // download; when absent it defaults to "0".
                            offlinePackBean.setSync("1".equals(offlineObj.optString("update_strategy", "0")));
                            offlinePackBean.setType(offlineObj.optString("type"));
                            offlinePackBean.setUrl(offlineObj.optString("url"));
                            offlinePackBean.setVersion(offlineObj.optString("version"));
                            offlinePackBean.setNetwork(offlineObj.optString("network"));
                            offlinePackBean.setFailbackUrl(offlineObj.optString("failbackUrl"));
                            offlinePackBean.setH5AppId(offlineObj.optString("h5AppId"));
                            offlinePackBean.setSource_Url(offlineObj.optString("source_url"));
                            offlinePackBean.setDiffUrl(offlineObj.optString("diffUrl"));
                            offlinePackBean.setDiff_digest(offlineObj.optString("diff_digest"));
                            offlinePackBean.setSource_digest(offlineObj.optString("source_digest"));
                            String[] jsApiPermission;
                            // jsapi_permission becomes a string array; a missing field or one that
                            // is not an array gives an empty array, so the permission map always
                            // gets an entry for this domain and version.
                            if (offlineObj.has("jsapi_permission")) {
                                JSONArray permissionArray = offlineObj.optJSONArray("jsapi_permission");
                                if (null != permissionArray) {
                                    jsApiPermission = new String[permissionArray.length()];
                                    try {
                                        for (int j = 0; j < permissionArray.length(); j++) {
                                            jsApiPermission[j] = permissionArray.getString(j);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    jsApiPermission = new String[]{};
                                }
                            } else {
                                jsApiPermission = new String[]{};
                            }
                            // Permissions are stored per virtual domain and version before the
                            // pack is even checked, so they match whichever version ends up in
                            // use.
                            OfflineLocalCacheUtils.updateJsApiPermissionMap(offlinePackBean.getVirtualDomain(),
                                    offlinePackBean.getVersion(), jsApiPermission);

                            // Only a type "1" entry whose virtualDomain equals the requested URL
                            // is applied; any other answer falls back to the highest local
                            // version.
                            if (vHostUrl.equals(offlinePackBean.getVirtualDomain()) && "1".equals(offlinePackBean.getType())) {
                                LogUtils.d("HSLight", "syncPackUpdate:offline,response version=" + offlinePackBean.getVersion()
                                        + ",WidgetID = " + offlinePackBean.getH5AppId());
                                File offlineSourceFile = OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                // When the server's version is already unpacked, the caches are
                                // set to it and every waiting caller gets its path without any
                                // download.
                                if (offlineSourceFile.exists()) {
                                    OfflineLocalCacheUtils.updateOfflineWidgetCache(vHostUrl, offlinePackBean.toJSON().toString());
                                    OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                    sendSuccessCallback(vHostUrl, offlineSourceFile.getAbsolutePath(), offlinePackBean.getVersion());
                                } else if (offlinePackBean.isSync()) {
                                    if (!TextUtils.isEmpty(offlinePackBean.getDiffUrl())) {
                                        diffPackDownload(offlinePackBean);
                                    } else {
                                        applyStreamPackSync(offlinePackBean);
                                    }
                                } else {//先用本地已有的包响应请求
                                    // The cache now points at the new version, so a later non-sync
                                    // request will find it once a background download has unpacked
                                    // it.
                                    OfflineLocalCacheUtils.updateOfflineWidgetCache(vHostUrl, offlinePackBean.toJSON().toString());
                                    OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                    findLocalMaxVersionFile(vHostUrl);
                                }
                            } else {
                                findLocalMaxVersionFile(vHostUrl);
                            }
                        }
                    }
                } else {
                    findLocalMaxVersionFile(vHostUrl);
                }
            }
        });

    }

    /**
     * 发起请求 离线包更新
     */
    @Override
    public void fullPackUpdate(final Context context) {
        // Asks the server for the descriptions of all packs; mRequestCallback refreshes the caches
        // and starts background downloads. Nothing is sent without a light id.
        JSONObject data = new JSONObject();
        String bizId = LightServiceBean.getFuctionApppkg();
        String lightId = LightRequestHelper.getInstance().getLightId();
        if (TextUtils.isEmpty(lightId)) {
            return;
        }
        try {
            data.put("appId", AppConfig.getAppId());
            data.put("platform", "android");
            data.put("bizAppId", lightId);
            data.put("appVersion", AppConfig.getServiceAppVersion());
            data.put("breakout", BaseTool.isDeviceRoot());
            data.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            data.put("model", BaseTool.getDeviceBrand());
            data.put("sysInfo", AppConfig.getSysVersionInfo());
            data.put("userId", UserManager.getUid());
            data.put("userName", UserManager.getNickname());
            data.put("fwVersion", GmuManager.getInstance().getGMUVersion());
            data.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            data.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            data.put("customTag", HLGrayReleaseManager.getInstance().getReleaseTags());
            if (!GmuManager.isDisableDiffService()) {
                // Passing null makes getOldVersionArray list every cached pack version, so the
                // server can offer diffs for all of them.
                data.put("oldVList", getOldVersionArray(null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("HSLight", "fullPackUpdate: offline,request param=" + data.toString());
        LightRequestHelper.getInstance().request("deploygw", bizId, null, data, mRequestCallback);
    }

    /**
     * 解压离线包目录下所有临时的zip包
     */
    @Override
    public void checkAndUnzipAllTempFile() {
        // Delegates to OfflineFileUtils to unpack every stream zip left in the offline directory.
        OfflineFileUtils.unzipAllOfflineStreamFile();
    }

    @Override
    public boolean isSyncPack(String vHostUrl) {
        // Reads the isSync flag from the cached description; a host with no cache counts as
        // non-sync.
        JSONObject offlineWidgetCache = OfflineLocalCacheUtils.getOfflineWidgetCache(vHostUrl);
        if (null != offlineWidgetCache) {
            return offlineWidgetCache.optBoolean("isSync");
        }
        return false;
    }

    /**
     * Handles the full update-info response: it saves permissions and descriptions for every item,
     * aligns the cache with the server's set of domains, and starts background downloads for
     * eligible non-sync packs. No caller is answered here.
     */
    private IGMUServiceCallback mRequestCallback = new IGMUServiceCallback() {
        @Override
        public void onResult(JSONObject param) {
            try {
                if (param != null) {
                    if (param.optInt("err_no", -1) != 0) {
                        LogUtils.e("HSLight", "fullPackUpdate:offline,response param=" + param.toString());
                    } else {
                        LogUtils.d("HSLight", "fullPackUpdate:offline,response param=" + param.toString());
                    }
                } else {
                    LogUtils.e("HSLight", "fullPackUpdate:offline,response param= null");
                }

                // A null response or one without data changes nothing, so the existing caches stay
                // as they are.
                if (null == param || !param.has("data")) {
                    return;
                }

                JSONArray items = param.optJSONArray("data");
                // An empty list means the server lists no packs, so every cached description is
                // dropped.
                if (null == items || items.length() == 0) {
                    //没有包信息的时候,清除本地缓存
                    OfflineLocalCacheUtils.clearOfflineWidgetCache();
                    return;
                }
                int length = items.length();
                List<OfflinePackBean> needDownloadList = new ArrayList<>();
                Set<String> onlineH5AppIds = new HashSet<>();
                for (int i = 0; i < length; i++) {
                    JSONObject object = items.getJSONObject(i);
                    String diffUrl = object.optString("diffUrl");
                    String diff_digest = object.optString("diff_digest");
                    String url = object.optString("url");
                    String version = object.optString("version");
                    String source_url = object.optString("source_url");
                    String source_digest = object.optString("source_digest");
                    String network = object.optString("network");
                    String packType = object.optString("type");
                    String virtualDomain = object.optString("virtualDomain");
                    String failbackUrl = object.optString("failbackUrl");
                    String h5AppId = object.optString("h5AppId");
                    String updateStrategy = object.optString("update_strategy", "0");
                    // Each item's virtualDomain is collected, not its h5AppId, because
                    // alignOfflineWidgetOfTheServer below compares cache keys, which are virtual
                    // domains.
                    onlineH5AppIds.add(virtualDomain);
                    String[] jsApiPermission;
                    if (object.has("jsapi_permission")) {
                        JSONArray permissionArray = object.optJSONArray("jsapi_permission");
                        if (null != permissionArray) {
                            jsApiPermission = new String[permissionArray.length()];
                            try {
                                for (int j = 0; j < permissionArray.length(); j++) {
                                    jsApiPermission[j] = permissionArray.getString(j);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            jsApiPermission = new String[]{};
                        }
                    } else {
                        jsApiPermission = new String[]{};
                    }
                    // The permission map is read from preferences, changed and written back once
                    // per item, so the stored map and JSAPIManager.offlineVersionJsApiMap agree
                    // after each item.
                    SharedPreferencesManager sharePreferenceManage = new SharedPreferencesManager(HybridCore.getInstance().getContext());
                    JSAPIManager.offlineVersionJsApiMap = sharePreferenceManage.getListMapDataFromSharePreference("light_jsapiPermission_map");
                    JSAPIManager.offlineVersionJsApiMap.put(virtualDomain + "_" + version, Arrays.asList(jsApiPermission));
                    sharePreferenceManage.saveListMapDataToSharePreference("light_jsapiPermission_map", JSAPIManager.offlineVersionJsApiMap);
                    OfflinePackBean offlinePackBean = new OfflinePackBean();
                    offlinePackBean.setVirtualDomain(virtualDomain);
                    offlinePackBean.setSync("1".equals(updateStrategy));
                    offlinePackBean.setType(packType);
                    offlinePackBean.setUrl(url);
                    offlinePackBean.setVersion(version);
                    offlinePackBean.setNetwork(network);
                    offlinePackBean.setFailbackUrl(failbackUrl);
                    offlinePackBean.setH5AppId(h5AppId);
                    offlinePackBean.setSource_Url(source_url);
                    offlinePackBean.setDiffUrl(diffUrl);
                    offlinePackBean.setDiff_digest(diff_digest);
                    offlinePackBean.setSource_digest(source_digest);
                    // Only type "1" items are cached and downloaded; other types only contribute
                    // their permissions and their domain to the alignment set.
                    if ("1".equals(packType)) {
                        //recentVer取本地缓存的版本，没有缓存时取当前版本
                        String virtualDomainStr = offlinePackBean.getVirtualDomain();

                        JSONObject localObjCached = OfflineLocalCacheUtils.getOfflineWidgetCache(virtualDomainStr);
                        // recentVer must be read before the cache entry is overwritten on the next
                        // lines: with cached version 1.0 and server version 1.1, recentVer is 1.0,
                        // and with no cache it is 1.1.
                        String recentVer = localObjCached == null ? offlinePackBean.getVersion() : localObjCached.optString("version");
                        offlinePackBean.setRecentVer(recentVer);

                        //存储或更新离线包信息
                        OfflineLocalCacheUtils.updateOfflineWidgetCache(virtualDomainStr, offlinePackBean.toJSON().toString());

                        String widget = h5AppId;
                        String versiontmp = version;
                        LogUtils.d("HSLight", "fullPackUpdate:offline,response version=" + versiontmp + ",widgetID =" + widget);
                        File offlineSourceFile = OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                        // An unpacked version only needs its version recorded. Otherwise a
                        // download is queued only for a non-sync pack whose network is "wifi,wwan"
                        // or while on wifi, and whose domain has no download running under the
                        // guard set.
                        if (offlineSourceFile.exists()) {
                            //已有包就不提前下载
                            OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, versiontmp);
                        } else if (!offlinePackBean.isSync() && !offlineSourceFile.exists() && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext())) && !isNonCallbackProcessedPackUpdate(virtualDomain)) {
                            needDownloadList.add(offlinePackBean);
                        }
                    }
                }
                // Runs after every item is read, so descriptions of domains the server no longer
                // lists can be removed against the complete set.
                OfflineLocalCacheUtils.alignOfflineWidgetOfTheServer(onlineH5AppIds);

                // Downloads start only after the loop, and each one prefers the diff zip when a
                // diffUrl was given and falls back to a full pack if that fails.
                for (int i = 0; i < needDownloadList.size(); i++) {
                    OfflinePackBean offlinePackBean = needDownloadList.get(i);
                    LogUtils.d("HSLight", "离线包:" + offlinePackBean.getH5AppId() + ",版本:" + offlinePackBean.getVersion() + "需要下载");
                    if (!TextUtils.isEmpty(offlinePackBean.getDiffUrl())) {
                        diffPackDownload(offlinePackBean);
                    } else {
                        packDownload(offlinePackBean);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds the oldVList entries of a request. With no name it lists every entry of the version
     * cache; with a name only that pack's entry, e.g. ("abc", "1.0") gives
     * [{"businessType":"app_offline","businessIdentity":"abc","oldV":"1.0"}], and an uncached name
     * gives an empty array.
     */
    private JSONArray getOldVersionArray(String vHostName) {
        JSONArray oldVList = new JSONArray();
        try {
            if (TextUtils.isEmpty(vHostName)) {
                Map<String, String> offlineVersionCacheMap = OfflineLocalCacheUtils.getOfflineVersionCacheMap();
                //之前在本地缓存的包进行差量更新
                for (Map.Entry<String, String> entry : offlineVersionCacheMap.entrySet()) {
                    JSONObject oldObj = new JSONObject();
                    oldObj.put("businessType", "app_offline");
                    oldObj.put("businessIdentity", entry.getKey());
                    oldObj.put("oldV", entry.getValue());
                    oldVList.put(oldObj);
                }
            } else {
                String version = OfflineLocalCacheUtils.getOfflineVersionCache(vHostName);
                if (!TextUtils.isEmpty(version)) {
                    JSONObject oldObj = new JSONObject();
                    oldObj.put("businessType", "app_offline");
                    oldObj.put("businessIdentity", vHostName);
                    oldObj.put("oldV", version);
                    oldVList.put(oldObj);
                }
            }
        } catch (JSONException e) {
        }
        return oldVList;
    }

    /**
     * The empty first argument means no host list is involved; the given string becomes the
     * directory lookup name and the result goes to callback alone.
     */
    private void findLocalMaxVersionFile(final String vHostUrl, Callback callback) {
        findLocalMaxVersionFile("", vHostUrl, callback);
    }

    /**
     * Derives the pack name from the host, then answers every caller waiting on vHostUrl because
     * no single callback is passed.
     */
    private void findLocalMaxVersionFile(final String vHostUrl) {
        String vHostName = vHostUrl.substring(0, vHostUrl.indexOf("."));
        findLocalMaxVersionFile(vHostUrl, vHostName, null);
    }

    /**
     * 寻找offline目录下version最大的目录，并通知等待列表中的页面
     */
    private void findLocalMaxVersionFile(String vHostUrl, String vHostName, Callback callback) {
        // Picks the highest-versioned unpacked directory of the pack. With a callback it answers
        // that caller; otherwise it broadcasts to the host's waiting list, which removes the host
        // from the registry either way.
        File maxVersionFile = OfflineFileUtils.findOfflineMaxVersionFile(vHostName);
        if (maxVersionFile != null && maxVersionFile.exists()) {
            if (callback != null) {
                sendSuccessCallback(maxVersionFile.getAbsolutePath(), maxVersionFile.getName(), callback);
            } else {
                sendSuccessCallback(vHostUrl, maxVersionFile.getAbsolutePath(), maxVersionFile.getName());
            }
        } else {
            if (callback != null) {
                sendFailCallback(callback);
            } else {
                sendFailCallback(vHostUrl);
            }
        }
    }

    /**
     * Sync packs apply the diff and then answer the waiting callers; non-sync packs apply it in
     * the background without callbacks.
     */
    private void diffPackDownload(OfflinePackBean offlinePackBean) {
        if (offlinePackBean.isSync()) {
            httpDiffZipDownloadSync(offlinePackBean);
        } else {
            httpDiffZipDownload(offlinePackBean);
        }
    }

    /**
     * Downloads the diff zip through the platform downloader, checks its digest, applies it and
     * answers the waiting callers. Any failure along the way falls back to applyStreamPackSync,
     * which downloads the full pack.
     */
    private void httpDiffZipDownloadSync(final OfflinePackBean offlinePackBean) {
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(offlinePackBean.getDiffUrl());
        final String temZipPath = OfflineFileUtils.getOfflineDiffZipFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getAbsolutePath();
        LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath, new JSONObject(),
                new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject object) {
                        LogUtils.d("HSLight", "下载同步离线差量zip包:" + offlinePackBean.getH5AppId() + "结果:" + object.toString());
                        //执行解差量包
                        if (object != null && object.has("err_no")) {
                            int errNo = object.optInt("err_no", -1);
                            JSONObject info = object.optJSONObject("info");
                            if (null != info && errNo == 0) {
                                //1.校验zip
                                boolean isSafe = checkOfflineZipSafe(offlinePackBean.getDiff_digest(), temZipPath);
                                if (isSafe) {
                                    LogUtils.d("HSLight", "同步离线差量zip包:" + offlinePackBean.getH5AppId() + "验签成功");
                                    final String contentCRC32 = info.optString("contentCRC32");
                                    final String fileId = info.optString("fileId");
                                    // The diff is applied in doInBackground; caches and callbacks
                                    // are handled in onPostExecute, on the main thread.
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            LogUtils.d("HSLight", "同步离线差量包 " + offlinePackBean.getH5AppId() + "下载完成...");
                                            Boolean result = DiffManager.getInstance().diffAction(offlinePackBean.getH5AppId(), offlinePackBean.getVersion(), contentCRC32, fileId, temZipPath);
                                            //删除临时文件
                                            GmuUtils.deleteFile(new File(temZipPath));
                                            // Both the diff zip and the per-pack stream diff
                                            // directory are removed whether the diff succeeded or
                                            // not, so a retry starts from nothing.
                                            GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + offlinePackBean.getH5AppId() + "_" + offlinePackBean.getVersion()));
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if (result) {
                                                //2. 存储gmu-hash.json
                                                if (!TextUtils.isEmpty(offlinePackBean.getDiff_digest())) {
                                                    storeGmuHashJSON(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                }
                                                //3. 回调
                                                JSONObject localObjCached = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                                                // recentVer is the version cached before this
                                                // update, or the new version if nothing was cached,
                                                // and it is saved with the new description.
                                                String recentVer = localObjCached == null ? offlinePackBean.getVersion() : localObjCached.optString("version");
                                                offlinePackBean.setRecentVer(recentVer);
                                                OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean.toJSON().toString());
                                                // The success broadcast removes the host from the
                                                // registry before the version cache is updated;
                                                // deleteProcessedPackUpdate then also clears the
                                                // host from the guard set.
                                                sendSuccessCallback(offlinePackBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getAbsolutePath(), offlinePackBean.getVersion());
                                                OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                                                deleteProcessedPackUpdate(offlinePackBean.getVirtualDomain());
                                                LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                                            } else {
                                                //如果差量更新失败，更新全量
                                                applyStreamPackSync(offlinePackBean);
                                            }
                                        }
                                    }.execute();
                                } else {
                                    LogUtils.d("HSLight", "同步离线差量zip包:" + offlinePackBean.getH5AppId() + "验签失败");
                                    //删除失败包
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    //校验失败，更新全量
                                    applyStreamPackSync(offlinePackBean);
                                }

                            } else {
                                //如果差量zip更新失败，更新全量
                                applyStreamPackSync(offlinePackBean);
                            }
                        }

                    }
                });


    }

    /**
     * Background diff update for a non-sync pack: nobody waits on it, so success only records the
     * version and every failure hands the pack to packDownload.
     */
    private void httpDiffZipDownload(final OfflinePackBean offlinePackBean) {
        final String diffUrl = offlinePackBean.getDiffUrl();
        if (TextUtils.isEmpty(diffUrl)) {
            return;
        }
        final String version = offlinePackBean.getVersion();
        final String h5AppId = offlinePackBean.getH5AppId();
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(diffUrl);
        final String temZipPath = OfflineFileUtils.getOfflineDiffZipFile(h5AppId, version).getAbsolutePath();
        LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath, new JSONObject(),
                new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject object) {
                        LogUtils.d("HSLight", "异步下载差量zip包" + h5AppId + "结果:" + object.toString());
                        //执行解差量包
                        if (object != null && object.has("err_no")) {
                            int errNo = object.optInt("err_no", -1);
                            JSONObject info = object.optJSONObject("info");
                            if (null != info && errNo == 0) {
                                //1.校验zip
                                boolean isSafe = checkOfflineZipSafe(offlinePackBean.getDiff_digest(), temZipPath);
                                if (isSafe) {
                                    LogUtils.d("HSLight", "异步离线差量zip包:" + h5AppId + "验签成功");
                                    final String contentCRC32 = info.optString("contentCRC32");
                                    final String fileId = info.optString("fileId");
                                    // The diff runs on the shared executor, so the callback thread
                                    // is not blocked while the files are rebuilt.
                                    executeRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean result = DiffManager.getInstance().diffAction(h5AppId, version, contentCRC32, fileId, temZipPath);
                                            //删除临时文件
                                            GmuUtils.deleteFile(new File(temZipPath));
                                            GmuUtils.deleteFile(new File(Constant.StreamDiffTempDirectory + "_" + h5AppId + "_" + version));
                                            if (result) {
                                                //2. 存储gmu-hash.json
                                                if (!TextUtils.isEmpty(offlinePackBean.getDiff_digest())) {
                                                    storeGmuHashJSON(h5AppId, version);
                                                }
                                                //3. 更新版本缓存
                                                OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                                            } else {
                                                //这里执行全量操作
                                                packDownload(offlinePackBean);
                                            }
                                        }
                                    });
                                } else {
                                    LogUtils.d("HSLight", "异步离线差量zip包:" + h5AppId + "验签失败");
                                    //删除失败包
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    //校验失败，更新全量
                                    packDownload(offlinePackBean);
                                }
                            } else {
                                packDownload(offlinePackBean);
                            }
                        }
                        // Clears the processing entry as soon as the response is handled, without
                        // waiting for the diff work queued above to finish.
                        deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                        LogUtils.d("HSLight", "差量包 " + h5AppId + ".vhost.light.com移出正在更新的列表...");
                    }
                });


    }

    /**
     * A source_url goes through the platform downloader with a digest check; without one, the
     * plain url is streamed straight to a zip.
     */
    private void packDownload(OfflinePackBean offlinePackBean) {
        if (!TextUtils.isEmpty(offlinePackBean.getSource_Url())) {
            httpDownload(offlinePackBean);
        } else {
            applyStreamPack(offlinePackBean.getUrl(), offlinePackBean.getVersion(), offlinePackBean.getH5AppId());
        }
    }

    /**
     * Downloads the full zip in the background, checks it against source_digest, then unzips it on
     * the executor and records the version only if the unzip worked.
     */
    private void httpDownload(final OfflinePackBean offlinePackBean) {
        final String source_url = offlinePackBean.getSource_Url();
        if (TextUtils.isEmpty(source_url)) {
            return;
        }
        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(source_url);
        final String version = offlinePackBean.getVersion();
        final String h5AppId = offlinePackBean.getH5AppId();

        final String temZipPath = OfflineFileUtils.getOfflineZipFile(h5AppId, version).getAbsolutePath();
        LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath, new JSONObject(), new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject object) {
                LogUtils.d("HSLight", "异步下载离线zip包" + h5AppId + "结果:" + object.toString());
                if (object.has("err_no") && object.optInt("err_no", -1) == 0) {
                    //1.校验zip
                    boolean isSafe = checkOfflineZipSafe(offlinePackBean.getSource_digest(), temZipPath);
                    // A zip that fails the digest check is deleted and the version cache is left
                    // unchanged.
                    if (isSafe) {
                        LogUtils.d("HSLight", "异步离线zip包:" + h5AppId + "验签成功");
                        //解压包
                        executeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                boolean result = OfflineFileUtils.unzipStream(temZipPath);
                                if (result) {
                                    //2. 存储gmu_hash.json
                                    if (!TextUtils.isEmpty(offlinePackBean.getSource_digest())) {
                                        storeGmuHashJSON(h5AppId, version);
                                    }
                                    //3. 更新版本缓存
                                    OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                                }
                            }
                        });
                    } else {
                        LogUtils.d("HSLight", "异步离线zip包:" + h5AppId + "验签失败");
                        GmuUtils.deleteFile(new File(temZipPath));
                    }
                }
                deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com移出正在更新的列表...");
            }
        });
    }

    /**
     * Streams url into the pack's zip file and unzips it, all on the executor; the finally block
     * records the version and clears the processing entry however the download ended.
     */
    private void applyStreamPack(String url, final String version, final String h5AppId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                BufferedInputStream bufferedInputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URLWrapper runUrl = new URLWrapper(url);
                    inputStream = runUrl.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();

                    //创建压缩文件
                    File zip2 = OfflineFileUtils.getOfflineZipFile(h5AppId, version);
                    // Any zip left from an earlier attempt is deleted so the stream is written
                    // into an empty file.
                    if (zip2.exists()) {
                        OfflineFileUtils.deleteFile(zip2);
                    }

                    LogUtils.d("HSLight", "applyStreamPack: 开始下载zip到 " + zip2.getAbsolutePath());
                    fileOutputStream = new FileOutputStream(zip2);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                    // The stream is closed before unzipping so all bytes are written to disk;
                    // closing it again in finally does no harm.
                    fileOutputStream.close();
                    LogUtils.d("HSLight", "applyStreamPack: zip下载成功! " + zip2.getAbsolutePath());
                    OfflineFileUtils.unzipStream(zip2.getAbsolutePath());
                } catch (IOException e) {
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    e.printStackTrace();
                } catch (Exception e) {
                    LogUtils.e("HSLight", "下载zip异常:" + e.toString());
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    OfflineLocalCacheUtils.updateOfflineVersionCache(h5AppId, version);
                    deleteProcessedPackUpdate(h5AppId + ".vhost.light.com");
                    LogUtils.d("HSLight", "离线包 " + h5AppId + ".vhost.light.com移出正在更新的列表...");
                }
            }
        });
    }

    /**
     * Full download for a sync pack. It always ends by answering the callers waiting on the pack's
     * virtual domain, either directly or through httpDownloadSync.
     */
    private void applyStreamPackSync(final OfflinePackBean offlinePackBean) {
        // A missing url, version or h5AppId makes the download impossible, so the waiting callers
        // are failed at once.
        if (offlinePackBean == null ||
                TextUtils.isEmpty(offlinePackBean.getUrl()) ||
                TextUtils.isEmpty(offlinePackBean.getVersion()) ||
                TextUtils.isEmpty(offlinePackBean.getH5AppId())) {
            sendFailCallback(offlinePackBean.getVirtualDomain());
            return;
        }
        // Removes the pack's temporary files before a new download writes its own.
        OfflineFileUtils.deleteOfflineTempFile(offlinePackBean.getH5AppId());
        LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getH5AppId() + " 开始后台下载...");
        if (!TextUtils.isEmpty(offlinePackBean.getSource_Url())) {
            httpDownloadSync(offlinePackBean);
        } else {
            // The pack url is the single AsyncTask parameter, read back as params[0].
            new AsyncTask<Object, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Object... params) {
                    final String vHost = (String) params[0];
                    String h5AppId = offlinePackBean.getH5AppId();
                    String version = offlinePackBean.getVersion();
                    JSONObject jsonObj = new JSONObject();

                    InputStream inputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    FileOutputStream fileOutputStream = null;

                    boolean result = false;

                    //创建压缩文件
                    File zip2 = OfflineFileUtils.getOfflineZipFile(h5AppId, version);
                    if (zip2.exists()) {
                        OfflineFileUtils.deleteFile(zip2);
                    }
                    try {
                        URLWrapper runUrl = new URLWrapper(vHost);
                        inputStream = runUrl.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();
                        fileOutputStream = new FileOutputStream(zip2);
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bufferedInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }

                    } catch (IOException e) {
                        LogUtils.e("HSLight", "同步离线包" + offlinePackBean.getH5AppId() + "下载异常，exception:" + e.toString());
                        e.printStackTrace();
                    } catch (Exception e) {
                        LogUtils.e("HSLight", "同步离线包" + offlinePackBean.getH5AppId() + "下载异常，exception:" + e.toString());
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        LogUtils.d("HSLight", "同步离线包 " + offlinePackBean.getH5AppId() + "下载完成...");
                        // The unzip runs in finally, so it is tried even after a download
                        // exception; its result alone decides between success and failure.
                        result = OfflineFileUtils.unzipStream(zip2.getAbsolutePath());
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // On success the caches are updated before the broadcast, so a caller that
                    // asks again right after being answered already sees the new version.
                    if (result) {
                        JSONObject localObjCached = OfflineLocalCacheUtils.getOfflineWidgetCache(offlinePackBean.getVirtualDomain());
                        String recentVer = localObjCached == null ? offlinePackBean.getVersion() : localObjCached.optString("version");
                        offlinePackBean.setRecentVer(recentVer);
                        OfflineLocalCacheUtils.updateOfflineWidgetCache(offlinePackBean.getVirtualDomain(), offlinePackBean.toJSON().toString());
                        OfflineLocalCacheUtils.updateOfflineVersionCache(offlinePackBean.getH5AppId(), offlinePackBean.getVersion());
                        sendSuccessCallback(offlinePackBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(offlinePackBean.getH5AppId(), offlinePackBean.getVersion()).getAbsolutePath(), offlinePackBean.getVersion());
                    } else {
                        sendFailCallback(offlinePackBean.getVirtualDomain());
                    }
                    LogUtils.d("HSLight", "离线包 " + offlinePackBean.getVirtualDomain() + "移出正在更新的列表...");
                }
            }.execute(offlinePackBean.getUrl());
        }
    }

    /**
     * Sync counterpart of httpDownload: a digest-checked platform download, an unzip in an
     * AsyncTask, and an answer to every caller waiting on the virtual domain.
     */
    private void httpDownloadSync(final OfflinePackBean packBean) {

        DownLoadBean downLoadBean = new DownLoadBean();
        downLoadBean.setRealUrl(packBean.getSource_Url());
        final String temZipPath = OfflineFileUtils.getOfflineZipFile(packBean.getH5AppId(), packBean.getVersion()).getAbsolutePath();
        LightServiceManager.getInstance().downloadPlatformPackage("deploygw", downLoadBean, temZipPath, new JSONObject(),
                new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject object) {
                        LogUtils.d("HSLight", "下载同步离线zip包:" + packBean.getH5AppId() + "结果:" + object.toString());
                        //执行解压包
                        if (object != null && object.has("err_no")) {
                            int errNo = object.optInt("err_no", -1);
                            // A non-zero err_no, a failed digest check and a failed unzip each
                            // send a failure broadcast, so no caller waiting on this domain is
                            // kept waiting by those outcomes.
                            if (errNo == 0) {
                                //1.校验zip
                                boolean isSafe = checkOfflineZipSafe(packBean.getSource_digest(), temZipPath);
                                if (isSafe) {
                                    LogUtils.d("HSLight", "同步离线zip包:" + packBean.getH5AppId() + "验签成功");
                                    new AsyncTask<Void, Void, Boolean>() {
                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            boolean result = false;
                                            LogUtils.d("HSLight", "同步离线包 " + packBean.getH5AppId() + "下载完成...");
                                            result = OfflineFileUtils.unzipStream(temZipPath);
                                            return result;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            super.onPostExecute(result);
                                            if (result) {
                                                //2. 存储gmu-hash.json
                                                if (!TextUtils.isEmpty(packBean.getSource_digest())) {
                                                    storeGmuHashJSON(packBean.getH5AppId(), packBean.getVersion());
                                                }
                                                //3. 回调
                                                JSONObject localObjCached = OfflineLocalCacheUtils.getOfflineWidgetCache(packBean.getVirtualDomain());
                                                String recentVer = localObjCached == null ? packBean.getVersion() : localObjCached.optString("version");
                                                packBean.setRecentVer(recentVer);
                                                OfflineLocalCacheUtils.updateOfflineWidgetCache(packBean.getVirtualDomain(), packBean.toJSON().toString());
                                                OfflineLocalCacheUtils.updateOfflineVersionCache(packBean.getH5AppId(), packBean.getVersion());
                                                sendSuccessCallback(packBean.getVirtualDomain(), OfflineFileUtils.getOfflineSourceFile(packBean.getH5AppId(), packBean.getVersion()).getAbsolutePath(), packBean.getVersion());
                                            } else {
                                                sendFailCallback(packBean.getVirtualDomain());
                                            }
                                            LogUtils.d("HSLight", "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                                        }
                                    }.execute();

                                } else {
                                    LogUtils.d("HSLight", "同步离线zip包:" + packBean.getH5AppId() + "验签失败");
                                    //删除失败包
                                    GmuUtils.deleteFile(new File(temZipPath));
                                    sendFailCallback(packBean.getVirtualDomain());
                                    LogUtils.d("HSLight", "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                                }
                            } else {
                                sendFailCallback(packBean.getVirtualDomain());
                                LogUtils.d("HSLight", "离线包 " + packBean.getVirtualDomain() + "移出正在更新的列表...");
                            }
                        }

                    }
                });
    }

    @Override
    public void downloadPackWithSpecifiedUrl(final String url, final String vHostName, final String version, final Callback callback) {
        // An empty url returns without calling the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File oldFile = OfflineFileUtils.getOfflineSourceFile(vHostName, version);
        if (oldFile.exists()) {
            // When that version is already unpacked the callback runs synchronously with its path,
            // and nothing is downloaded.
            callback.result(OfflineResultData.generateSuccessData(oldFile.getAbsolutePath(), version));
        } else {
            new AsyncTask<Object, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Object... params) {
                    // Runs in the background: deletes any stale zip, streams the url into it, then
                    // unzips on the executor.
                    final File zipFile = OfflineFileUtils.getOfflineZipFile(vHostName, version);
                    if (zipFile.exists()) {
                        GmuUtils.deleteFile(zipFile);
                    }
                    final String vHost = (String) params[0];
                    final JSONObject jsonObj = new JSONObject();
                    FileOutputStream fileOutputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    InputStream inputStream = null;
                    try {
                        URLWrapper runUrl = new URLWrapper(vHost);
                        inputStream = runUrl.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();

                        LogUtils.d(TAG, "applyStreamPack: 开始zip下载到 " + zipFile.getAbsolutePath());
                        fileOutputStream = new FileOutputStream(zipFile);
                        bufferedInputStream = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = bufferedInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }

                        LogUtils.d(TAG, "applyStreamPack: zip下载成功! " + zipFile.getAbsolutePath());
                        // Unzipping is handed to the executor, which posts the result to the main
                        // thread; the reported path is the source directory checked for existence
                        // at the start.
                        executeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if (OfflineFileUtils.unzipStream(zipFile.getAbsolutePath())) {
                                    sendSuccessCallback(oldFile.getAbsolutePath(), version, callback);
                                } else {
                                    sendFailCallback(callback);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Any download exception fails this caller; the streams are still closed
                        // in finally.
                        sendFailCallback(callback);
                        e.printStackTrace();
                    } finally {
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bufferedInputStream != null) {
                            try {
                                bufferedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    return jsonObj;
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    super.onPostExecute(jsonObject);
                    // Clears the processing entry after doInBackground returns, which can be
                    // before the queued unzip has finished.
                    deleteProcessedPackUpdate(vHostName + ".vhost.light.com");
                    LogUtils.d(TAG, "离线包 " + vHostName + ".vhost.light.com移出正在更新的列表...");
                }
            }.execute(url);
        }

    }


    /**
     * Answers one caller on the main thread, whatever thread called this.
     */
    private void sendSuccessCallback(final String path, final String version, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.result(OfflineResultData.generateSuccessData(path, version));
            }
        });
    }

    /**
     * Removing the host first means each waiting caller is answered once, and the next request for
     * the host starts a new update. An unknown host posts nothing.
     */
    private void sendSuccessCallback(final String vHost, final String path, final String version) {
        final SparseArray<Callback> callbackArray = processedUpdatePacks.remove(vHost);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        Callback callback = callbackArray.valueAt(i);
                        callback.result(OfflineResultData.generateSuccessData(path, version));
                    }
                }
            });
        }
    }

    /**
     * Posts a failure result to one caller on the main thread.
     */
    private void sendFailCallback(final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.result(OfflineResultData.generateFailData());
            }
        });
    }

    /**
     * Fails every caller waiting on vHost and removes the host from the registry; an unknown host
     * posts nothing.
     */
    private void sendFailCallback(final String vHost) {
        final SparseArray<Callback> callbackArray = processedUpdatePacks.remove(vHost);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        Callback callback = callbackArray.valueAt(i);
                        callback.result(OfflineResultData.generateFailData());
                    }
                }
            });
        }
    }

    /**
     * Posts a fallback result carrying fallbackUrl to one caller on the main thread.
     */
    private void sendFallbackCallback(final String fallbackUrl, final Callback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.result(OfflineResultData.generateFallbackData(fallbackUrl));
            }
        });
    }

    /**
     * Posts the fallback URL to every caller waiting on vHost, after removing the host from the
     * registry.
     */
    private void sendFallbackCallback(final String vHost, final String fallbackUrl) {
        final SparseArray<Callback> callbackArray = processedUpdatePacks.remove(vHost);
        if (callbackArray != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < callbackArray.size(); i++) {
                        Callback callback = callbackArray.valueAt(i);
                        callback.result(OfflineResultData.generateFallbackData(fallbackUrl));
                    }
                }
            });
        }
    }

    /**
     * Entries are added by applyConfigPack while a configuration download runs; mRequestCallback
     * skips any pack domain found here.
     */
    private void addNonCallbackProcessedPackUpdate(String virtualDomain) {
        nonCallbackUpdatePacks.add(virtualDomain);
    }

    private boolean isNonCallbackProcessedPackUpdate(String virtualDomain) {
        return nonCallbackUpdatePacks.contains(virtualDomain);
    }

    /**
     * True only if the host has a waiting list that already holds an entry for this caller id.
     */
    private boolean hasCallback(String url, int callerId) {
        if (processedUpdatePacks.containsKey(url)) {
            SparseArray<Callback> callbackArray = processedUpdatePacks.get(url);
            return callbackArray != null && callbackArray.get(callerId) != null;
        } else {
            return false;
        }
    }

    private boolean isProcessedPackUpdate(String vHostUrl) {
        return processedUpdatePacks.containsKey(vHostUrl);
    }

    /**
     * The first caller creates the host's list; a later caller with the same id replaces its own
     * entry in that list.
     */
    private void addProcessedPackUpdate(String vHostUrl, int callerId, Callback callback) {
        SparseArray<Callback> callbackArray = processedUpdatePacks.get(vHostUrl);
        if (callbackArray != null) {
            callbackArray.put(callerId, callback);
        } else {
            callbackArray = new SparseArray<>();
            callbackArray.put(callerId, callback);
            processedUpdatePacks.put(vHostUrl, callbackArray);
        }
    }

    /**
     * Clears a key from both the callback registry and the guard set; callers still in the list
     * are dropped without an answer.
     */
    private void deleteProcessedPackUpdate(String vHostUrl) {
        processedUpdatePacks.remove(vHostUrl);
        nonCallbackUpdatePacks.remove(vHostUrl);
    }

    /**
     * Asks the configuration service for configuration packs; mConfigPkgInfoRequestCallback
     * handles the result. Nothing is sent without a light id.
     */
    @Override
    public void configPackUpdate(final Activity context) {
        JSONObject postParam = new JSONObject();
        String bizId = LightServiceBean.getFuctionAppconfig();
        String lightId = LightRequestHelper.getInstance().getLightId();
        if (TextUtils.isEmpty(lightId)) {
            return;
        }
        try {
            postParam.put("appId", AppConfig.getAppId());
            postParam.put("platform", "android");
            postParam.put("bizAppId", lightId);
            postParam.put("appVersion", AppConfig.getServiceAppVersion(context));
            postParam.put("breakout", BaseTool.isDeviceRoot());
            postParam.put("network", NetworkManager.getInstance().isWifi(context) ? "wifi" : "wwan");
            postParam.put("model", BaseTool.getDeviceBrand());
            postParam.put("sysInfo", AppConfig.getSysVersionInfo());
            postParam.put("userId", UserManager.getUid());
            postParam.put("userName", UserManager.getNickname());
            postParam.put("deviceId", LightRequestHelper.getInstance().getDeviceUUID());
            postParam.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
            postParam.put("fwVersion", GmuManager.getInstance().getGMUVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.d("OfflineUpdateManager", "configPackUpdate: offline,request param=" + postParam.toString());
        LightRequestHelper.getInstance().request("gmuconfgw", bizId, null, postParam, mConfigPkgInfoRequestCallback);
    }

    /**
     * Rebuilds the remote config view from the response, picks the packs that differ from the one
     * in use and are not yet cached, settles their update strategy, and starts their downloads.
     */
    private IGMUServiceCallback mConfigPkgInfoRequestCallback = new IGMUServiceCallback() {
        @Override
        public void onResult(JSONObject param) {
            try {
                if (null == param) {
                    return;
                }
                if (param.has("err_no") &&
                        0 == param.optInt("err_no", -1)) {
                    if (param.has("data")) {
                        LogUtils.d("ConfigPackLog", "offline,response param=" + param.toString());
                        JSONArray items = param.optJSONArray("data");
                        if (null == items || items.length() == 0) {
                            return;
                        }

                        // Both maps are replaced for each response, so a flag the server no longer
                        // sends also disappears from RemoteConfigMap when it is persisted below.
                        needUpdateMap = new HashMap<>();
                        RemoteConfigMap = new ConcurrentHashMap<>();
                        int length = items.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject object = items.getJSONObject(i);
                            String url = object.optString("url");
                            // Items without url or gmuConfVersion are skipped, so they are neither
                            // recorded nor downloaded.
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            String version = object.optString("gmuConfVersion");
                            if (TextUtils.isEmpty(version)) {
                                continue;
                            }


                            String network = object.optString("network");
                            int updateStrategy = object.optInt("updateStrategy", -1);
                            int confLifeTimeSwitch = object.optInt("confLifeTimeSwitch", -1);
                            String startTime = object.optString("startTime");
                            String endTime = object.optString("endTime");


                            final ConfigPackBean configPackBean = new ConfigPackBean();
                            configPackBean.setUrl(url);
                            configPackBean.setGmuConfVersion(version);
                            configPackBean.setNetwork(network);
                            configPackBean.setUpdateStrategy(updateStrategy);
                            configPackBean.setConfLifeTimeSwitch(confLifeTimeSwitch);
                            configPackBean.setStartTime(startTime);
                            configPackBean.setEndTime(endTime);
                            // Each item lands under its flag, so when two items share a flag the
                            // later one replaces the earlier in RemoteConfigMap and in
                            // needUpdateMap.
                            String fileKey = confLifeTimeSwitch == IS_AGING_PKG ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
                            RemoteConfigMap.put(fileKey, configPackBean.toJSON().toString());
                            File configCacheFile = OfflineFileUtils.getGmuCacheFile(fileKey, version);


                            LogUtils.d("ConfigPackLog", "offline,response version=" + version);
                            //如果新版本号与本地缓存的版本号不同，就进行更新

                            if (needUpdate(version)) {
                                // A pack is queued only when its version differs from the used
                                // one, its cache directory is missing, and the network allows it
                                // ("wifi,wwan", or wifi now).
                                if (!configCacheFile.exists() && ("wifi,wwan".equals(network) || NetworkManager.getInstance().isWifi(HybridCore.getInstance().getContext()))) {
                                    if (IS_AGING_PKG == confLifeTimeSwitch) {
                                        needUpdateMap.put(AGING_PKG_FLAG, configPackBean);
                                    } else {
                                        needUpdateMap.put(NON_AGING_PKG_FLAG, configPackBean);
                                    }
                                }
                            }
                        }
                        // The remote map is persisted before the downloads start, so
                        // checkLocalConfigUpdate can compare against it even if a download fails.
                        OfflineLocalCacheUtils.updateRemoteConfigMap(RemoteConfigMap);
                        ConfigPackBean agingPack = needUpdateMap.get(AGING_PKG_FLAG);
                        ConfigPackBean nonAgingPack = needUpdateMap.get(NON_AGING_PKG_FLAG);
                        // changeUpdateStrategy must run first, because ensuredStrategy combines
                        // the strategies it may have lowered to 1.
                        changeUpdateStrategy(agingPack, nonAgingPack);
                        int finalStrategy = ensuredStrategy(agingPack, nonAgingPack);
                        applyConfigPack(agingPack, AGING_PKG_FLAG, finalStrategy);
                        applyConfigPack(nonAgingPack, NON_AGING_PKG_FLAG, finalStrategy);
                    }
                } else {
                    int errNo = param.optInt("err_no");
                    String errInfo = param.optString("err_info");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * True when version differs from the used pack's gmuConfVersion; with no used config, or an
     * entry that fails to parse, the exception path returns true.
     */
    private boolean needUpdate(String version) {
        JSONObject usedConfigJson;
        try {
            usedConfigJson = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            return !version.equals(usedConfigJson.optString("gmuConfVersion"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Combines the two strategies, the stronger one winning: 3 over 2 over anything else. E.g.
     * aging 2 and non-aging 3 give 3, two values of 1 give 1, one pack alone gives its own value,
     * and none gives -1.
     */
    private int ensuredStrategy(ConfigPackBean agingPack, ConfigPackBean nonAgingPack) {
        if (agingPack == null && nonAgingPack == null) {
            return -1;
        }
        if (agingPack == null || nonAgingPack == null) {
            return agingPack == null ? nonAgingPack.getUpdateStrategy() : agingPack.getUpdateStrategy();
        }
        int agingPackStrategy = agingPack.getUpdateStrategy();
        int nonAgingPackStrategy = nonAgingPack.getUpdateStrategy();
        if (agingPackStrategy == 3 || nonAgingPackStrategy == 3) {
            return 3;
        } else if (agingPackStrategy == 2 || nonAgingPackStrategy == 2) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Downloads one configuration zip and unpacks it into the pack's cache directory; once the
     * last queued pack has applied, it shows the dialog for finalStrategy.
     */
    private void applyConfigPack(final ConfigPackBean configPackBean, final String pkgType, final int finalStrategy) {
        if (configPackBean == null) {
            return;
        }
        final int updateStrategy = configPackBean.getUpdateStrategy();
        final String url = configPackBean.getUrl();
        final String gmuConfVersion = configPackBean.getGmuConfVersion();

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The guard key is pkgType + version + the virtual-host suffix, and it is removed in
        // onPostExecute.
        addNonCallbackProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
        new AsyncTask<Object, Void, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected JSONObject doInBackground(Object... params) {
                // Strategy 3 shows a non-cancelable progress dialog; it is posted to the main
                // thread, so calling it from the background is allowed.
                if (updateStrategy == 3) {
                    showProgressDialog("配置文件下载中");
                }
                final File zipFile = OfflineFileUtils.getGmuZipFile(pkgType, gmuConfVersion);
                if (zipFile.exists()) {
                    GmuUtils.deleteFile(zipFile);
                }
                // The zip's parent directory is created, because FileOutputStream fails when it is
                // missing.
                zipFile.getParentFile().mkdirs();
                final String vHost = (String) params[0];
                final JSONObject jsonObj = new JSONObject();
                FileOutputStream fileOutputStream = null;
                BufferedInputStream bufferedInputStream = null;
                InputStream inputStream = null;
                try {
                    URLWrapper runUrl = new URLWrapper(vHost);
                    inputStream = runUrl.openConnection(null, 5000, null, null, null, true, null, null, null).getInputStream();

                    LogUtils.d(TAG, "applyConfigPack: 开始zip下载到 " + zipFile.getAbsolutePath());
                    fileOutputStream = new FileOutputStream(zipFile);
                    bufferedInputStream = new BufferedInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = bufferedInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }

                    LogUtils.d(TAG, "applyConfigPack: zip下载成功! " + zipFile.getAbsolutePath());
                    final String filePath = zipFile.getAbsolutePath();
                    // The unzip runs on its own thread, so doInBackground returns and
                    // onPostExecute clears the guard without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isUnzipSuccess = unzipConfig(filePath, configPackBean);
                                if(isUnzipSuccess){//插件包更新成功：检查是否所有配置包都更新成功
                                    // checkAllConfigApplied removes this pack from needUpdateMap,
                                    // so only the last pack to finish dismisses the progress
                                    // dialog and applies the strategy.
                                    if(checkAllConfigApplied(pkgType)){
                                        cancelProgressDialog();
                                        //所有配置包更新成功后,检查配置包更新策略
                                        applyUpdateStrategy(finalStrategy);
                                    }
                                }else{//更新失败
                                    cancelProgressDialog();
                                }
                        }
                    }).start();
                } catch (Exception e) {
                    cancelProgressDialog();
                    e.printStackTrace();
                } finally {
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferedInputStream != null) {
                        try {
                            bufferedInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
                return jsonObj;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                deleteProcessedPackUpdate(pkgType + gmuConfVersion + ".vhost.light.com");
                LogUtils.d(TAG, "配置包 " + pkgType + gmuConfVersion + ".vhost.light.com移出正在更新的列表...");
            }
        }.execute(url);
    }

    /**
     * Unpacks a configuration zip into a temp folder and moves it into the cache folder for its
     * key and version. The zip name must look like key-version.ext: "aging-1.2.0.zip" gives key
     * "aging" and version "1.2.0", and a version containing "-" would be cut at the dash.
     */
    private boolean unzipConfig(String filePath, ConfigPackBean configPackBean) {
        File file;
        boolean unzipSuccess = false;
        try {
            file = new File(filePath);
            if (file.exists()) {
                LogUtils.d("OfflineUpdateManager", "unzipConfig: 开始解压缩 " + filePath);

                String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                String fileKey = fileName.split("-")[0];
                String gmuConfVersion = fileName.split("-")[1];
                String targetFolderPath = OfflineFileUtils.getGmuCacheFile(fileKey, gmuConfVersion).getAbsolutePath();

                File savedFile = OfflineFileUtils.getGmuTempFile(fileKey, gmuConfVersion);
                String savedFolderPath = savedFile.getAbsolutePath();
                LogUtils.d(TAG, "配置包 " + "unzipConfig: 清空缓存文件夹 " + savedFolderPath);
                //替换之前先把原来的备份文件夹里的内容清空
                GmuUtils.deleteFile(savedFile);
                if (!savedFile.exists()) {
                    savedFile.mkdirs();
                }
                try {
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "开始解压缩到缓存目录 " + savedFolderPath);
                    OfflineFileUtils.unzipFiles(file, savedFolderPath);
                    LogUtils.d(TAG, "配置包 " + file.getAbsolutePath() + "解压缩到缓存目录 " + savedFolderPath + " 成功");
                    //将解压后的文件从缓存目录移动到正式目录
                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + savedFolderPath + "移动到正式目录 " + targetFolderPath);

                    String tarFoldPath = savedFolderPath;

                    // When the archive has a top-level "gmu" folder, that folder's contents are
                    // moved, so the cache folder has the same layout either way.
                    if (new File(savedFolderPath + "/gmu").exists()) {
                        tarFoldPath = savedFolderPath + "/gmu";
                    }
                    unzipSuccess = OfflineFileUtils.moveDirectory(tarFoldPath, targetFolderPath);
                    LogUtils.d(TAG, "配置包 " + "从缓存目录 " + tarFoldPath + "移动到正式目录 " + targetFolderPath + (unzipSuccess ? " 成功" : " 失败"));
                    // The temp folder is deleted once the move is done; when the move failed, the
                    // cache folder and the zip are deleted too, so a half-moved pack is never
                    // used.
                    if (savedFile.exists()) {
                        GmuUtils.deleteFile(savedFile);
                    }
                    //移动失败时清空正式目录
                    if (!unzipSuccess) {
                        LogUtils.d(TAG, "配置包 " + "清空正式目录 " + targetFolderPath);
                        GmuUtils.deleteFile(new File(targetFolderPath));
                        file.delete();
                    }
                } catch (IOException e) {
                    LogUtils.e("OfflineUpdateManager", "解压缩zip文件：" + savedFolderPath + "失败！" + " err:" + e.getMessage());
                    //保护下，如果解压到一半，失败了，就清除掉
                    LogUtils.d(TAG, "配置包 " + "清空正式目录 " + targetFolderPath);
                    // An IOException while unzipping is handled like a failed move: the cache
                    // folder and the zip are deleted and the result is false.
                    GmuUtils.deleteFile(new File(targetFolderPath));
                    file.delete();
                    unzipSuccess = false;
                }

                //更新列表
                if (unzipSuccess) {
                    LogUtils.d(TAG, "配置包 " + fileKey + gmuConfVersion + "更新完成...");
                    // Before the new version is recorded, the oldest cached version of this key is
                    // removed when two or more exist; null as the target never equals fileKey, so
                    // pruning always takes place.
                    resizeLocalCachedMap(fileKey, null);
                    LocalCachedConfigMap.put(fileKey + gmuConfVersion, configPackBean.toJSON().toString());
                    OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);

                    //删除本地压缩包
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            unzipSuccess = false;
        }

        return unzipSuccess;
    }

    /**
     * Marks one pack key as done; true only when no queued pack is left, e.g. with both keys
     * queued the first call returns false and the second returns true.
     */
    private boolean checkAllConfigApplied(String fileKey) {
        if(needUpdateMap ==null){
            return false;
        }
        needUpdateMap.remove(fileKey);
        if (needUpdateMap.isEmpty()) {
            return true;
        }
        return false;
    }


    /**
     * Lowers strategies to 1 so that a silent install is chosen where no prompt is needed: an
     * aging pack inside its period lowers the non-aging pack, an aging pack outside its period is
     * lowered itself, and a lone non-aging pack is lowered while the used pack is an aging pack
     * still in its period.
     */
    private void changeUpdateStrategy(ConfigPackBean agingPack, ConfigPackBean nonAgingPack) {
        if (agingPack != null && inValidPeriod(agingPack.getStartTime(), agingPack.getEndTime())) {
            if (nonAgingPack != null) {
                nonAgingPack.setUpdateStrategy(1);
            }
        } else if (agingPack != null) {
            agingPack.setUpdateStrategy(1);
        } else {
            JSONObject localUsedJSON = null;
            try {
                localUsedJSON = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (nonAgingPack != null && localUsedJSON != null) {
                if (IS_AGING_PKG == localUsedJSON.optInt("confLifeTimeSwitch")) {
                    if (inValidPeriod(localUsedJSON.optString("startTime"), localUsedJSON.optString("endTime"))) {
                        nonAgingPack.setUpdateStrategy(1);
                    }
                }
            }
        }
    }


    /**
     * Times are epoch milliseconds as strings. Both bounds are strict: now must be after start
     * and, if an end is given, before end. An empty start or a parse error gives false.
     */
    private boolean inValidPeriod(String start_time, String end_time) {
        if (TextUtils.isEmpty(start_time)) {
            return false;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            Date start = new Date(Long.parseLong(start_time));
            Calendar startC = Calendar.getInstance();
            startC.setTime(start);
            if (TextUtils.isEmpty(end_time)) {
                if (calendar.after(startC)) {
                    return true;
                }
            } else {
                Date end = new Date(Long.parseLong(end_time));
                Calendar endC = Calendar.getInstance();
                endC.setTime(end);
                if (calendar.after(startC) && calendar.before(endC)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }


    /**
     * @param fileKey 新目录的fileKey
     * @param target  与fileKey相同时不处理
     */
    private void resizeLocalCachedMap(String fileKey, String target) {
        // Needs at least two cached entries and a target different from fileKey.
        if (LocalCachedConfigMap == null || LocalCachedConfigMap.size() < 2||fileKey.equals(target)) {
            return;
        }
        int count = 0;
        String retainPkgVersion = null;
        Set<String> keys = LocalCachedConfigMap.keySet();
        for (String key : keys) {
            if (key.startsWith(fileKey)) {
                count++;
                // The version is what follows the key, e.g. "aging1.2.0" gives "1.2.0". The prefix
                // match also counts any key that merely starts with fileKey.
                String version = key.substring(key.indexOf(fileKey) + fileKey.length());
                if (TextUtils.isEmpty(retainPkgVersion)) {
                    retainPkgVersion = version;
                } else {
                    //比较大小，找出最旧的版本
                    if (BaseTool.compareVersion(version, retainPkgVersion) == -1L) {
                        retainPkgVersion = version;
                    }
                }
            }
        }

        // Only when two or more versions of the key are cached is the oldest one's folder deleted,
        // and its map entry goes only after the folder is really gone.
        if (!TextUtils.isEmpty(retainPkgVersion) && count >= 2) {
            File deleteFile = OfflineFileUtils.getGmuCacheFile(fileKey, retainPkgVersion);
            if (deleteFile.exists()) {
                GmuUtils.deleteFile(deleteFile);
                if (!deleteFile.exists()) {
                    LocalCachedConfigMap.remove(fileKey + retainPkgVersion);
                    OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
                }
            }
        }
    }

    /**
     * Installs the configuration pack that should be live now and reports whether the live folder
     * changed. The aging pack wins while its period runs; otherwise the non-aging pack; an expired
     * aging pack in use is replaced from the local cache.
     */
    @Override
    public boolean checkLocalConfigUpdate() {
        // null when there is no remote info, which skips both branches and leaves only the expiry
        // check at the end.
        String fileKey = getPkgPriority();
        JSONObject agingPkgRemote = null;
        JSONObject nonAgingPkgRemote = null;
        JSONObject usedConfig = null;
        try {
            agingPkgRemote = new JSONObject(RemoteConfigMap.get(AGING_PKG_FLAG));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            nonAgingPkgRemote = new JSONObject(RemoteConfigMap.get(NON_AGING_PKG_FLAG));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            usedConfig = new JSONObject(LocalUsedConfigMap.get("usedConfig"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AGING_PKG_FLAG.equals(fileKey)) {
            // The aging pack is installed when nothing is in use yet, or when the used version is
            // not empty and differs from the remote aging version.
            if (null == usedConfig ||                 //1.首次使用默认插件包
                    (usedConfig != null && (!TextUtils.isEmpty(usedConfig.optString("gmuConfVersion"))    //两个包的版本不一致,只能使用时效包
                            && !usedConfig.optString("gmuConfVersion").equals(agingPkgRemote.optString("gmuConfVersion"))))) {
                return updateLocalConfig(usedConfig, agingPkgRemote);
            }
        } else if (NON_AGING_PKG_FLAG.equals(fileKey)) {//时效包已失效
            // While the used pack is an aging pack still in its period, it is kept even though the
            // remote preference is non-aging.
            if (usedConfig != null && IS_AGING_PKG == usedConfig.optInt("confLifeTimeSwitch")
                    && inValidPeriod(usedConfig.optString("startTime"), usedConfig.optString("endTime"))) {
                return false;
            }
            if (null == usedConfig ||                 //1.首次使用默认插件包
                    (usedConfig != null && (!TextUtils.isEmpty(usedConfig.optString("gmuConfVersion"))    //两个包的版本不一致,只能使用常态包
                            && !usedConfig.optString("gmuConfVersion").equals(nonAgingPkgRemote.optString("gmuConfVersion"))))) {
                return updateLocalConfig(usedConfig, nonAgingPkgRemote);
            }
        }
        //远程包信息不确定是否失效，再次判断本地
        if (usedConfig != null && IS_AGING_PKG == usedConfig.optInt("confLifeTimeSwitch")
                && !inValidPeriod(usedConfig.optString("startTime"), usedConfig.optString("endTime"))) {
            // An aging pack in use whose period has ended is replaced by the newest non-aging pack
            // in the local cache.
            return backToLocalNonAgingConfig();
        }
        return false;
    }

    /**
     * Prefers the aging flag only while the remote aging pack is in its period; otherwise nonAging
     * whenever its remote JSON parses; null when neither applies.
     */
    private String getPkgPriority() {
        if (RemoteConfigMap == null || RemoteConfigMap.isEmpty()) {
            return null;
        }
        String agingPkgStr = RemoteConfigMap.get(AGING_PKG_FLAG);
        String nonAgingPkgStr = RemoteConfigMap.get(NON_AGING_PKG_FLAG);
        if (!TextUtils.isEmpty(agingPkgStr)) {
            try {
                JSONObject agingPkg = new JSONObject(agingPkgStr);
                if (inValidPeriod(agingPkg.optString("startTime"), agingPkg.optString("endTime"))) {
                    return AGING_PKG_FLAG;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(nonAgingPkgStr)) {
            try {
                JSONObject nonAgingPkg = new JSONObject(nonAgingPkgStr);
                return NON_AGING_PKG_FLAG;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 当前使用插件包插件包已经失效，回退至LocalCachedConfigMap中的常态包里
     */
    private boolean backToLocalNonAgingConfig() {
        // Finds the newest non-aging version in the local cache using BaseTool.compareVersion,
        // then moves that cache folder into the live path.
        String retainPkgVersion = null;
        for (String key : LocalCachedConfigMap.keySet()) {
            if (key.startsWith(NON_AGING_PKG_FLAG)) {
                String version = key.substring(key.indexOf(NON_AGING_PKG_FLAG) + NON_AGING_PKG_FLAG.length());
                if (BaseTool.compareVersion(version, retainPkgVersion) == 1L) {
                    retainPkgVersion = version;
                }
            }
        }
        // With no cached non-aging version, or its folder missing, nothing is moved and the result
        // is false.
        if (TextUtils.isEmpty(retainPkgVersion)) {
            return false;
        }
        File configFile = OfflineFileUtils.getGmuCacheFile(NON_AGING_PKG_FLAG, retainPkgVersion);
        String filePath = configFile.getAbsolutePath();
        if (!configFile.exists()) {
            return false;
        }
        boolean updateSuccess = OfflineFileUtils.moveDirectory(filePath, AppConfig.QII_LOCAL_GMU_PATH);
        if (updateSuccess) {
            try {
                JSONObject nonAgingPkgJSON = new JSONObject(LocalCachedConfigMap.get(NON_AGING_PKG_FLAG + retainPkgVersion));
                // The moved pack becomes the used config, and its cache entry is removed because
                // its folder now is the live one.
                LocalUsedConfigMap.put("usedConfig", nonAgingPkgJSON.toString());
            } catch (Exception e) {
            } finally {
                LocalCachedConfigMap.remove(NON_AGING_PKG_FLAG + retainPkgVersion);
                //生命周期保护
                if ("0.0.0".equals(retainPkgVersion)) {//初始版本
                    // Version "0.0.0" is the default pack, so no used config is kept for it and
                    // the next check treats the device as never updated.
                    LocalUsedConfigMap.remove("usedConfig");
                }
            }
        }
        OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
        OfflineLocalCacheUtils.updateLocalUsedMap(LocalUsedConfigMap);
        return updateSuccess;
    }

    /**
     * Swaps the remote pack into the live folder: the live folder is first moved into the cache
     * folder of the used pack, which is then recorded in LocalCachedConfigMap, and then the remote
     * pack's cache folder is moved in. With no used config, the live folder is recorded as
     * non-aging "0.0.0".
     */
    private boolean updateLocalConfig(JSONObject usedConfigJson, JSONObject remoteJson) {
        if (null == usedConfigJson) {
            //添加初始包
            usedConfigJson = new JSONObject();
            try {
                usedConfigJson.put("gmuConfVersion", "0.0.0");
                usedConfigJson.put("confLifeTimeSwitch", NON_AGING_PKG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String localVersion = usedConfigJson.optString("gmuConfVersion");
        String localFileKey = IS_AGING_PKG == usedConfigJson.optInt("confLifeTimeSwitch") ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
        String remoteVersion = remoteJson.optString("gmuConfVersion");
        String remoteFileKey = IS_AGING_PKG == remoteJson.optInt("confLifeTimeSwitch") ? AGING_PKG_FLAG : NON_AGING_PKG_FLAG;
        File configFile = OfflineFileUtils.getGmuCacheFile(remoteFileKey, remoteVersion);
        String filePath = configFile.getAbsolutePath();

        // Only a remote pack already unpacked in its cache folder can be installed; otherwise
        // false and nothing moves.
        if (!configFile.exists()) {
            return false;
        }
        String tagPath = OfflineFileUtils.getGmuCacheFile(localFileKey, localVersion).getAbsolutePath();
        boolean updateSuccess;
        // The pack moved out is recorded only if that move worked; resize passes the remote key,
        // so pruning is skipped when both keys are the same.
        if (OfflineFileUtils.moveDirectory(AppConfig.QII_LOCAL_GMU_PATH, tagPath)) {
            resizeLocalCachedMap(localFileKey, remoteFileKey);
            LocalCachedConfigMap.put(localFileKey + localVersion, usedConfigJson.toString());
        }
        // Success means the new pack now sits in the live path; its cache entry is dropped and it
        // becomes the used config. Both maps are persisted either way.
        updateSuccess = OfflineFileUtils.moveDirectory(filePath, AppConfig.QII_LOCAL_GMU_PATH);
        if (updateSuccess) {
            LocalCachedConfigMap.remove(remoteFileKey + remoteVersion);
            LocalUsedConfigMap.put("usedConfig", remoteJson.toString());
        }
        OfflineLocalCacheUtils.updateLocalCachedConfigMap(LocalCachedConfigMap);
        OfflineLocalCacheUtils.updateLocalUsedMap(LocalUsedConfigMap);
        return updateSuccess;
    }

    /**
     * Strategy 3 shows a non-cancelable install prompt, strategy 2 a cancelable one with a cancel
     * button, and any other value shows nothing.
     */
    private void applyUpdateStrategy(int finalStrategy) {
        if (finalStrategy == 3) {
            showAlertDialog("配置文件下载完成", false);
        } else if (finalStrategy == 2) {
            showAlertDialog("配置文件下载完成", true);
        }
    }


    /**
     * Runs on the main thread with the current activity. The dialog is created once and reused, so
     * a later call only changes its message.
     */
    private void showProgressDialog(final String msg) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity context = HybridCore.getInstance().getCurrentActivity();
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    }
                    progressDialog.setMessage(msg);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void cancelProgressDialog() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The dialog is built the first time only, so later calls show it with the message and
     * cancelable setting of that first call. Installing calls restartOfflineGMU.
     */
    private void showAlertDialog(final String msg, final boolean isChoose) {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity context = HybridCore.getInstance().getCurrentActivity();
                    if (alertDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msg).setCancelable(isChoose).setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (GmuManager.getInstance() != null) {
                                    GmuManager.getInstance().restartOfflineGMU();
                                }
                                dialog.dismiss();
                            }
                        });
                        if (isChoose) {
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        alertDialog = builder.create();
                    }
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void cancelAlertDialog() {
        if (mainHandler == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    /**
     * Created lazily: 5 core threads, at most 10, idle extras kept 60 seconds, and a queue of 20.
     * With the default rejection policy, a task arriving when 10 run and 20 wait throws
     * RejectedExecutionException.
     */
    private ExecutorService mExecutorService;

    private void executeRunnable(Runnable runnable) {
        if (mExecutorService == null) {
            mExecutorService = new ThreadPoolExecutor(5, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(20));
        }
        // The pool is built before the null check, so even a null call creates it.
        if (runnable == null) {
            return;
        }
        if (!mExecutorService.isShutdown() && !mExecutorService.isTerminated()) {
            mExecutorService.execute(runnable);
        }
    }

    /**
     * Reads gmu-hash-manifest.json from the unpacked pack, AES-encrypts it with a hash of the
     * upper-cased widget name plus a fixed suffix and the first 16 characters of sha(appId), and
     * stores it under widget + version. Any exception is swallowed.
     */
    private void storeGmuHashJSON(String widget, String version) {
        try {
            String folderPath = OfflineFileUtils.getOfflineSourceFile(widget, version).getAbsolutePath();
            String fileName = "gmu-hash-manifest.json";
            String data = GmuUtils.readFileFromStorage(HybridCore.getInstance().getContext(), folderPath + File.separator + fileName);

            String hash = MD5Utils.getInstance().getStringMD5(widget.toUpperCase() + "HASH_SALT_PLACEHOLDER");
            String appId = AppConfig.getAppId();
            if (!TextUtils.isEmpty(AppConfig.sha(appId))) {
                String encStr = EncryptUtils.encryptAES(data, hash, AppConfig.sha(appId).substring(0, 16));
                GmuOfflinePackManager.getInstance().updateOfflineGmuHashJSON(widget + version, encStr);
            }
        } catch (Exception e) {

        }

    }

    /**
     * An empty digest passes without a check. Otherwise the Base64 digest is decrypted with the
     * bundled public.pem key and must equal the zip's MD5, ignoring case; a missing key or any
     * exception gives false.
     */
    private boolean checkOfflineZipSafe(String digest, String zipPath) {

        if (TextUtils.isEmpty(digest)) {
            return true;
        }
        try {
            String key = GmuUtils.readFileFromAssets(HybridCore.getInstance().getContext(), "public.pem");
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            byte[] encodedData = Base64Utils.decode(digest);
            String source = RSAUtils.decryptByPublicKey(encodedData, key);
            String md5String = MD5Utils.getInstance().getProtectFileMD5String(new File(zipPath));
            //md5进行匹配
            return md5String.equalsIgnoreCase(source);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
