/*
 * Fetches a remote configuration and an access token, keeps both in static fields and shared
 * preferences, and uses them to sign and send JSON requests to gateways chosen by a flag. The
 * first getInstance call restores the saved token, endpoint URLs, gateway map and H5 whitelist
 * through initConfig. request and requestGet then make sure a config has been fetched and a token
 * exists and is not near expiry, build the URL with getGSVUrl, and send it. Each outgoing URL
 * passes through getSignatureUrl, which appends a nonce, a timestamp, an app key and an HMAC-SHA1
 * signature whose secret depends on the endpoint. Config and token work is serialized on mLock;
 * blocking calls use HttpURLConnection, and the others go through the GmuManager HTTP adapter or
 * the HSThreadPool.
 */
package com.wellebex.servicegmu;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ModuleVersion;
import com.wellebex.gmubase.network.GMUHTTPRequest;
import com.wellebex.gmubase.network.GMUHTTPResponse;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.network.IGMUHttpAdapter;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.bean.GwBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config and token state live in static fields, so the values set through the instance from
 * getInstance are the same ones the static helpers checkDomainValid and parseGwBeanFromJsonObject
 * read.
 */
public class LightRequestHelper implements IRequestHelper {

    private final static String Tag = LightRequestHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static LightRequestHelper mInstance = null;
    /**
     * Gateway descriptors keyed by flag. initGwBeanMap fills it with seven empty beans, initConfig
     * replaces it from saved JSON, and setConfig rebuilds it from the asgw block. getGSVUrl,
     * getFlagServer and the secret lookup in getSignatureUrl all read it.
     */
    private static Map<String, GwBean> gwBeanMap = new HashMap<>();
    /**
     * Set once setConfig accepts a config response. While it is true, syncGetConfig returns null
     * at once and request and requestGet skip the config fetch. Nothing in this class sets it back
     * to false.
     */
    private static boolean mConfigUpdated = false;
    /**
     * True while a pending endpoint set is saved under light_newlconf. initConfig sets it,
     * setConfig clears it, and both getConfig variants check it so they switch endpoints before
     * fetching.
     */
    private static boolean needChangeLConf = false;

    /**
     * Makes init read the device id only on its first call.
     */
    private boolean isInit;

    /**
     * The one monitor for config and token work. Java monitors are reentrant, so getConfig can
     * call syncGetConfig, which calls syncGetToken and syncRequest, while it already holds the
     * lock. getLock hands it out.
     */
    private static final Object mLock = new Object();

    /**
     * Last runconf jsapiPerSwitch value; it stays 0 until a config response carries one.
     */
    private static int jsapiPerSwitchFlag = 0;

    private static String licensePath = "LIGHT_LICENSE";

    /**
     * Decrypted access token. Empty or null means there is none, and checkTokenValid then returns
     * 2.
     */
    private static String light_token = "";
    /**
     * Absolute expiry in epoch milliseconds, set in setTokenConfig from expireIn seconds.
     */
    private static long light_token_expire = 0L;

    private JSONObject lightLicenseContent = null;

    /**
     * Runs the token and config fetches that request, requestGet and getConfig(callback) move off
     * the calling thread.
     */
    private HSThreadPool mThreadPool;

    /**
     * The license manager is initialised before initConfig because initConfig reads its auth and
     * config gateway URLs to build TOKEN_SERVERURL and CONFIG_URL.
     */
    private LightRequestHelper() {
        isInit = false;
        GMULicenseManager.getInstance().init(null);
        initConfig(GmuManager.getInstance().getContext());
        mThreadPool = new HSThreadPool();
    }

    /**
     * Only the first call reads the device id from the activity; later calls do nothing.
     */
    public void init(Activity activity) {
        if (!isInit) {
            AppConfig.getDeviceID(activity);
            isInit = true;
        }
    }

    public void setDeviceUUID(String uuid) {
        GMUServiceHelper.getInstance().setDeviceUUID(uuid);
    }

    /**
     * Returns the uuid set on GMUServiceHelper when it is non-empty. Otherwise it returns null
     * while AppConfig reports the privacy page, and the AppConfig uuid in all other cases. The
     * value feeds the udid parameter, the config app_key hash and the saved light_token_uuid, so a
     * different uuid makes initConfig drop a saved token.
     */
    public String getDeviceUUID() {
        String uuid = GMUServiceHelper.getInstance().getDeviceUUID();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        } else {
            return (AppConfig.isPrivacyPage()) ? null : AppConfig.getDeviceUUID();
        }
    }

    @Override
    public boolean isConfigUpdated() {
        return mConfigUpdated;
    }

    private static void setConfigUpdated(boolean configUpdated) {
        mConfigUpdated = configUpdated;
    }

    public static LightRequestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LightRequestHelper();
        }
        return mInstance;
    }

    /**
     * Maps a gateway flag to a base URL. authgw comes from the license manager. mediagw uses its
     * server alone, or the default file server when that is empty. The other five known flags join
     * server and gsv, so server S and gsv /g1 give S/g1. An empty result, including one for an
     * unknown flag, falls back to DEFULT_SERVER, while an empty or null flag returns an empty
     * string.
     */
    public String getFlagServer(String flag) {
        String gsv = "";
        if (!TextUtils.isEmpty(flag)) {
            switch (flag) {
                case "authgw":
                    gsv = GMULicenseManager.getInstance().getServerAuthGw();
                    break;
                case "gmuconfgw":
                    gsv = gwBeanMap.get("gmuconfgw").getServer() + gwBeanMap.get("gmuconfgw").getGsv();
                    break;
                case "deploygw":
                    gsv = gwBeanMap.get("deploygw").getServer() + gwBeanMap.get("deploygw").getGsv();
                    break;
                case "loggw":
                    gsv = gwBeanMap.get("loggw").getServer() + gwBeanMap.get("loggw").getGsv();
                    break;
                case "mgw":
                    gsv = gwBeanMap.get("mgw").getServer() + gwBeanMap.get("mgw").getGsv();
                    break;
                case "flowgw":
                    gsv = gwBeanMap.get("flowgw").getServer() + gwBeanMap.get("flowgw").getGsv();
                    break;
                case "ampgw":
                    gsv = gwBeanMap.get("ampgw").getServer() + gwBeanMap.get("ampgw").getGsv();
                    break;
                case "mediagw":
                    if (!TextUtils.isEmpty(gwBeanMap.get("mediagw").getServer())) {
                        gsv = gwBeanMap.get("mediagw").getServer();
                    } else {
                        gsv = LightServiceBean.DEFULT_FS_API_SERVER;
                    }
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(gsv)) {
                gsv = LightServiceBean.DEFULT_SERVER;
            }
        }
        return gsv;
    }

    /**
     * Asks the token endpoint for a token with the given grant type and passes the raw response to
     * the callback. The token is not stored here, unlike in syncGetToken, which calls
     * setTokenConfig. With a valid token (checkTokenValid 0) the callback gets null and no request
     * is made. The post is started while mLock is held.
     */
    public void getToken(final String grantType, final IGMUServiceCallback callback) {
        synchronized (mLock) {
            if (checkTokenValid() == 0) {//本地已有token时不再请求
                callback.onResult(null);
                return;
            }

            URL url = null;
            JSONObject params = new JSONObject();
            try {
                params.put("platform", "android");
                params.put("grantType", grantType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(LightServiceBean.TOKEN_SERVERURL)) {
                    url = new URL(LightServiceBean.TOKEN_SERVERURL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token");
                }
                // The empty flag is never looked up in gwBeanMap, because getSignatureUrl uses the
                // app key as the secret for any URL containing the token API path.
                postWithCheck(url, null, "", params, callback);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // A malformed token URL is reported in the same err_no and err_info shape that
                // post uses.
                JSONObject result = new JSONObject();
                try {
                    result.put("err_no", "-1");
                    result.put("err_info", e.getMessage());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    callback.onResult(null);
                }
                callback.onResult(result);
            }
        }
    }

    @Override
    public void getConfig() {
        synchronized (mLock) {
            if (needChangeLConf) {
                String lconf = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                Gson mGson = new Gson();
                LConfigInfo lConfigInfo = mGson.fromJson(lconf, LConfigInfo.class);
                if (lConfigInfo != null) {
                    // All three URLs must be present; the H5 suffix is not required here.
                    // Otherwise the pending entry is not applied, and a normal fetch runs if none
                    // has succeeded yet.
                    if (!TextUtils.isEmpty(lConfigInfo.getAuthUrl()) &&
                            !TextUtils.isEmpty(lConfigInfo.getConfUrl()) &&
                            !TextUtils.isEmpty(lConfigInfo.getGwUrl())) {
                        GMULicenseManager.getInstance().setServerDnsGw(lConfigInfo.getGwUrl());
                        GMULicenseManager.getInstance().setServerConfigGw(lConfigInfo.getConfUrl());
                        GMULicenseManager.getInstance().setServerAuthGw(lConfigInfo.getAuthUrl());
                        GMULicenseManager.getInstance().setH5hostSuffix(lConfigInfo.getH5HostSuffix());

                        LightServiceBean.CONFIG_URL = lConfigInfo.getConfUrl() + "/ltapp/config/v1/cfc/get_config";
                        LightServiceBean.TOKEN_SERVERURL = lConfigInfo.getAuthUrl() + "/ltapp/config/v1/api/token";

                        // Clearing the token makes checkTokenValid return 2, so syncGetConfig
                        // first requests a new token from the switched auth endpoint before it
                        // signs the config request.
                        light_token = null;
                        light_token_expire = 0;

                        JSONObject config = syncGetConfig();
                        // has("data") is the success test here, so a data value of any type
                        // counts.
                        if (config == null || !config.has("data")) {
                            initConfig(HybridCore.getInstance().getContext());
                            syncGetConfig();
                        } else {
                            SharedPreferencesManager.setPreferenceValue("light_newlconf", "");
                        }
                    } else {
                        if (!isConfigUpdated()) {
                            syncGetConfig();
                        }
                    }
                } else {
                    if (!isConfigUpdated()) {
                        syncGetConfig();
                    }
                }
            }

            if(!isConfigUpdated()) {
                syncGetConfig();
            }
        }
    }

    /**
     * Runs the same steps as getConfig() on the thread pool and reports to the callback. The
     * callback gets the config response, the retry's response after a failed switch, or null when
     * a config was already accepted. Here the switch counts as failed when the response has no
     * data object, as optJSONObject tests.
     */
    public void getConfig(final IGMUServiceCallback callback) {

        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (needChangeLConf) {
                        String lconf = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
                        Gson mGson = new Gson();
                        LConfigInfo lConfigInfo = mGson.fromJson(lconf, LConfigInfo.class);
                        if (lConfigInfo != null) {
                            if (!TextUtils.isEmpty(lConfigInfo.getAuthUrl()) &&
                                    !TextUtils.isEmpty(lConfigInfo.getConfUrl()) &&
                                    !TextUtils.isEmpty(lConfigInfo.getGwUrl())) {
                                GMULicenseManager.getInstance().setServerDnsGw(lConfigInfo.getGwUrl());
                                GMULicenseManager.getInstance().setServerConfigGw(lConfigInfo.getConfUrl());
                                GMULicenseManager.getInstance().setServerAuthGw(lConfigInfo.getAuthUrl());
                                GMULicenseManager.getInstance().setH5hostSuffix(lConfigInfo.getH5HostSuffix());

                                LightServiceBean.CONFIG_URL = lConfigInfo.getConfUrl() + "/ltapp/config/v1/cfc/get_config";
                                LightServiceBean.TOKEN_SERVERURL = lConfigInfo.getAuthUrl() + "/ltapp/config/v1/api/token";

                                light_token = null;
                                light_token_expire = 0;

                                JSONObject config = syncGetConfig();
                                if (config == null || config.optJSONObject("data") == null) {
                                    initConfig(HybridCore.getInstance().getContext());
                                    JSONObject result = syncGetConfig();
                                    callback.onResult(result);
                                } else {
                                    callback.onResult(config);
                                }
                            } else {
                                if (!isConfigUpdated()) {
                                    JSONObject result = syncGetConfig();
                                    callback.onResult(result);
                                } else {
                                    callback.onResult(null);
                                }
                            }
                        } else {
                            if (!isConfigUpdated()) {
                                JSONObject result = syncGetConfig();
                                callback.onResult(result);
                            } else {
                                callback.onResult(null);
                            }
                        }
                    } else {
                        if (!isConfigUpdated()) {
                            JSONObject result = syncGetConfig();
                            callback.onResult(result);
                        } else {
                            callback.onResult(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns null at once when a config was already accepted, and null when a needed token fetch
     * gives no data object. Otherwise it posts appId, platform, appVersion and udid to CONFIG_URL
     * (or the default server path), stores a data object through setConfig, and returns the last
     * response. That response can be an error object holding error_no and error_info.
     */
    public JSONObject syncGetConfig() {
        synchronized (mLock) {
            URL url = null;

            if (isConfigUpdated()) {
                return null;
            }

            JSONObject params = new JSONObject();
            try {
                params.put("appId", AppConfig.getAppId());
                params.put("platform", "android");
                params.put("appVersion", AppConfig.getServiceAppVersion());
                params.put("udid", getDeviceUUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(LightServiceBean.CONFIG_URL)) {
                    url = new URL(LightServiceBean.CONFIG_URL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/cfc/get_config");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The token state picks the grant: 2 (no token) requests with an empty grant type, 1
            // (expiring within the hour) uses refresh_token, and 0 goes straight to the config
            // request. The config URL is signed with the token as secret, so the token has to be
            // current first.
            if (checkTokenValid() == 2) {
                JSONObject resultJson = syncGetToken("");
                if (resultJson == null || resultJson.optJSONObject("data") == null) {
                    return null;
                }
            } else if (checkTokenValid() == 1) {
                JSONObject resultJson = syncGetToken("refresh_token");
                if (resultJson == null || resultJson.optJSONObject("data") == null) {
                    return null;
                }
            }

            JSONObject resultJson = syncRequest(url, null, params);
            if (resultJson != null && resultJson.has("data")) {
                setConfig(resultJson.optJSONObject("data"));
            } else if (resultJson != null && resultJson.has("error_no")) {
                ErrorInfo errorInfo = parseErrorInfo(resultJson);
                if (errorInfo == null) {
                    return null;
                }
                if (errorInfo.no == -3) {
                    // The token is cleared first so checkTokenValid reports 2; otherwise
                    // syncGetToken would treat the old token as valid and return without
                    // requesting.
                    light_token = "";
                    light_token_expire = 0;
                    JSONObject resultJsonToken = syncGetToken("refresh_token");
                    if (resultJsonToken == null || resultJsonToken.optJSONObject("data") == null) {
                        return null;
                    }

                    resultJson = syncRequest(url, null, params);
                    if (resultJson != null && resultJson.has("data")) {
                        setConfig(resultJson.optJSONObject("data"));
                    }
                }
            }
            return resultJson;
        }
    }

    /**
     * Copies params through a JSON string round trip, so later changes by the caller do not reach
     * the request. It then sends a signed POST to the gateway named by flag, with function
     * appended to its path. Before sending it checks, in this order, that a config was fetched,
     * that a token exists, and that the token is not within an hour of expiry, and it runs any
     * fetch on the thread pool. When nothing is missing it posts on the calling thread. A URL
     * getGSVUrl cannot build, or params that cannot be copied, give the callback null.
     */
    public void request(final String flag, final String function, final Map<String, String> headers, final JSONObject params, final IGMUServiceCallback callback) {
        final JSONObject reqparams = (params == null) ? new JSONObject() : params;

        try {
            final JSONObject parameters = new JSONObject(reqparams.toString());

            if (!isConfigUpdated()) {
                // The config result is not inspected and the post follows in every case.
                // syncGetConfig has already fetched a token if one was needed.
                getConfig(new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            URL mesUrl = getGSVUrl(flag, function);
                            postWithCheck(mesUrl, headers, flag, parameters, callback);
                        } catch (MalformedURLException e1) {
                            callback.onResult(null);
                        }
                    }
                });
            } else if (checkTokenValid() == 2) {
                // The token fetch result is not checked. The post goes ahead, and postWithCheck
                // retries once if the server reports an expired token.
                mThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        LightRequestHelper.getInstance().syncGetToken("");
                        try {
                            URL mesUrl = getGSVUrl(flag, function);
                            postWithCheck(mesUrl, headers, flag, parameters, callback);
                        } catch (MalformedURLException e1) {
                            callback.onResult(null);
                        }
                    }
                });
            } else if (checkTokenValid() == 1) {
                mThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        LightRequestHelper.getInstance().syncGetToken("refresh_token");
                        try {
                            URL mesUrl = getGSVUrl(flag, function);
                            postWithCheck(mesUrl, headers, flag, parameters, callback);
                        } catch (MalformedURLException e1) {
                            callback.onResult(null);
                        }
                    }
                });
            } else {
                try {
                    URL mesUrl = getGSVUrl(flag, function);
                    postWithCheck(mesUrl, headers, flag, parameters, callback);
                } catch (MalformedURLException e1) {
                    callback.onResult(null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(null);
        }
    }

    @Override
    public int checkTokenValid() {
        if (TextUtils.isEmpty(light_token)) {
            LogUtils.i("LightRequestHelper", "checkTokenValid:2");
            return 2;
        }

        if (light_token_expire <= System.currentTimeMillis() + 60 * 60 * 1000) {
            LogUtils.i("LightRequestHelper", "checkTokenValid:1");
            return 1;
        }

        LogUtils.i("LightRequestHelper", "checkTokenValid:0");
        return 0;
    }

    /**
     * Applies a config data object under mLock; a null object changes nothing. Any non-null object
     * marks the config as fetched and drops a pending endpoint set before the lconf, asgw, h5list
     * and runconf blocks are read.
     */
    public void setConfig(JSONObject data) {
        synchronized (mLock) {
            if (data == null) {
                return;
            }

            SharedPreferencesManager.setPreferenceValue("light_newlconf", "");

            setConfigUpdated(true);
            needChangeLConf = false;

            JSONObject lconf = data.optJSONObject("lconf");
            if (lconf != null) {
                LConfigInfo lConfigInfo = new LConfigInfo();
                lConfigInfo.setGwUrl(lconf.optString("gwUrl"));
                // The DNS gateway is filled in only when the license manager has none yet. After
                // that the gwUrl comparison below matches, unless a different one was already set.
                if (TextUtils.isEmpty(GMULicenseManager.getInstance().getServerDnsGw()) && !TextUtils.isEmpty(lConfigInfo.getGwUrl())) {
                    GMULicenseManager.getInstance().setServerDnsGw(lConfigInfo.getGwUrl());
                }
                lConfigInfo.setAuthUrl(lconf.optString("authUrl"));
                lConfigInfo.setConfUrl(lconf.optString("confUrl"));
                lConfigInfo.setH5HostSuffix(lconf.optString("h5HostSuffix"));

                // A new endpoint set is saved only when all four values are present and at least
                // one differs from the license manager's current value. It is not applied here:
                // initConfig finds the saved light_newlconf and raises needChangeLConf, and the
                // next getConfig call switches to it.
                if (!TextUtils.isEmpty(lConfigInfo.getAuthUrl()) &&
                        !TextUtils.isEmpty(lConfigInfo.getConfUrl()) &&
                        !TextUtils.isEmpty(lConfigInfo.getGwUrl()) &&
                        !TextUtils.isEmpty(lConfigInfo.getH5HostSuffix())) {

                    if (!lConfigInfo.getAuthUrl().equals(GMULicenseManager.getInstance().getServerAuthGw()) ||
                            !lConfigInfo.getConfUrl().equals(GMULicenseManager.getInstance().getServerConfigGw()) ||
                            !lConfigInfo.getGwUrl().equals(GMULicenseManager.getInstance().getServerDnsGw()) ||
                            !lConfigInfo.getH5HostSuffix().equals(GMULicenseManager.getInstance().getH5HostSuffix())) {
                        Gson mGson = new Gson();
                        String confInfoStr = mGson.toJson(lConfigInfo);
                        SharedPreferencesManager.setPreferenceValue("light_newlconf", confInfoStr);
                    }
                }

            }

            JSONObject asgw = data.optJSONObject("asgw");
            if (asgw != null) {
                // The map is rebuilt only when asgw is present. In that case each of the seven
                // gateway keys is put, and a missing gateway object yields an empty GwBean instead
                // of a missing key.
                gwBeanMap.clear();

                // for crashgw
                JSONObject crashgwJson = asgw.optJSONObject("crashgw");
                // crashgw is kept only in preferences, as a key and a full logging endpoint URL,
                // and never enters gwBeanMap.
                if (crashgwJson != null) {
                    String ubas_key = crashgwJson.optString("androidkey");
                    String ubas_server = crashgwJson.optString("server");
                    SharedPreferencesManager.setPreferenceValue("light_ubasKey", ubas_key);
                    SharedPreferencesManager.setPreferenceValue("ubasserver", ubas_server + "/logstorage/request/handleWithValid.hsn");
                }

                JSONObject gmuconfgwJson = asgw.optJSONObject("gmuconfgw");
                gwBeanMap.put("gmuconfgw", parseGwBeanFromJsonObject(gmuconfgwJson));
                gwBeanMap.put("deploygw", parseGwBeanFromJsonObject(asgw.optJSONObject("deploygw")));
                gwBeanMap.put("loggw", parseGwBeanFromJsonObject(asgw.optJSONObject("loggw")));
                gwBeanMap.put("mgw", parseGwBeanFromJsonObject(asgw.optJSONObject("mgw")));
                gwBeanMap.put("flowgw", parseGwBeanFromJsonObject(asgw.optJSONObject("flowgw")));
                gwBeanMap.put("ampgw", parseGwBeanFromJsonObject(asgw.optJSONObject("ampgw")));
                gwBeanMap.put("mediagw", parseGwBeanFromJsonObject(asgw.optJSONObject("mediagw")));

                // initConfig restores this saved JSON when the helper is constructed.
                SharedPreferencesManager.setPreferenceValue("light_gwserver_map", new Gson().toJson(gwBeanMap));
            }

            String[] valid_domain = null;
            // h5list decides the whitelist. When the key is absent the list stays null, which lets
            // checkDomainValid accept any non-empty domain. When it is present but not an array,
            // the list is empty and accepts none. If reading one element fails, that slot and all
            // later ones stay null.
            if (data.has("h5list")) {
                JSONArray array = data.optJSONArray("h5list");
                if (array != null) {
                    valid_domain = new String[array.length()];
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            valid_domain[i] = array.getString(i);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    valid_domain = new String[]{};
                }
            }

            if (valid_domain != null) {
                LightServiceBean.H5_DOMAIN_WHITE_LIST = Arrays.asList(valid_domain);
            } else {
                LightServiceBean.H5_DOMAIN_WHITE_LIST = null;
            }
            new SharedPreferencesManager(HybridCore.getInstance().getContext())
                    .saveSharePreferStringArray("light_h5_domain_whitelist", valid_domain);

            JSONObject runconfJson = data.optJSONObject("runconf");
            if (runconfJson != null) {
                // A missing jsapiPerSwitch counts as 0, and the value is saved under the same
                // name.
                jsapiPerSwitchFlag = runconfJson.optInt("jsapiPerSwitch", 0);
                SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", jsapiPerSwitchFlag);
            }
        }
    }

    private static GwBean parseGwBeanFromJsonObject(JSONObject json){
        GwBean bean = new GwBean();
        if(json != null){
            String server = json.optString("server");
            String appsecret = json.optString("appsecret");
            String gsv = json.optString("gsv");

            bean.setServer(server);
            bean.setAppsecret(appsecret);
            bean.setGsv(gsv);

            try{
                Uri uri = Uri.parse(server);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                bean.setScheme(scheme);
                bean.setHost(host);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Takes a token response data object, decrypts its token with a key derived from the app key,
     * and sets the expiry to now plus expireIn seconds. Token, expiry, app version and device uuid
     * are saved together, so initConfig can drop the token when the version or uuid later differs.
     * Without a token key nothing changes, even if expireIn is present.
     */
    public void setTokenConfig(JSONObject data) {
        if (data == null) {
            return;
        }

        if (data.has("token")) {
            String token = data.optString("token");
            // the decryption key is the app key cut or zero-padded to 16 characters
            int len = 0;
            len = GMULicenseManager.getInstance().getAppKey().length();
            String KEY_OSS;
            // For example, a 20-character app key uses its first 16 characters. A 10-character key
            // gets six '0' characters appended, because substring(10) of the 16-character pad
            // leaves six.
            if (len >= 16) {
                KEY_OSS = GMULicenseManager.getInstance().getAppKey().substring(0, 16);
            } else {
                KEY_OSS = GMULicenseManager.getInstance().getAppKey() + "0000000000000000".substring(len);
            }
            light_token = EncryptUtils.decrypt(token, KEY_OSS);
            LogUtils.i("LightRequestHelper", "setConfig: LIGHT_TOKEN updated");

            // A missing expireIn counts as 0, so the token is saved already at its expiry and
            // checkTokenValid reports 1 at once.
            int expireIn = data.optInt("expireIn", 0);
            light_token_expire = System.currentTimeMillis() + expireIn * 1000;

            SharedPreferencesManager.setPreferenceValue("light_token", light_token);
            SharedPreferencesManager.setPreferenceValue("light_token_expire", light_token_expire);
            SharedPreferencesManager.setPreferenceValue("light_token_appversion", AppConfig.getServiceAppVersion());
            SharedPreferencesManager.setPreferenceValue("light_token_uuid", getDeviceUUID());
        }
    }

    /**
     * Gives each of the seven known flags one empty GwBean, so lookups by these flags find a bean
     * before any config arrives.
     */
    private static void initGwBeanMap(){
        gwBeanMap.clear();
        gwBeanMap.put("loggw", new GwBean());
        gwBeanMap.put("deploygw", new GwBean());
        gwBeanMap.put("gmuconfgw", new GwBean());
        gwBeanMap.put("flowgw", new GwBean());
        gwBeanMap.put("mediagw", new GwBean());
        gwBeanMap.put("mgw", new GwBean());
        gwBeanMap.put("ampgw", new GwBean());
    }

    /**
     * Restores the token and its expiry, the endpoint URLs, the gateway map, the H5 whitelist and
     * the pending endpoint flag from preferences and the license manager. It runs in the
     * constructor and again in getConfig after a failed endpoint switch.
     */
    private void initConfig(Context context) {
        light_token = SharedPreferencesManager.getStringPreferenceSaveValue("light_token");
        light_token_expire = SharedPreferencesManager.getLongPreferenceSaveValue("light_token_expire");
        String installVersion = AppConfig.getServiceAppVersion();
        String lst_time_appVersion = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_appversion");
        String lst_time_appuuid = SharedPreferencesManager.getStringPreferenceSaveValue("light_token_uuid");

        // A saved token is dropped when the app version or device uuid differs from the values
        // saved with it, since the token request carried both. The expiry is kept, but
        // checkTokenValid tests for an empty token first and reports 2.
        if(!TextUtils.isEmpty(light_token) && (!lst_time_appVersion.equals(installVersion) || !lst_time_appuuid.equals(getDeviceUUID()))){
            light_token = "";
            SharedPreferencesManager.setPreferenceValue("light_token", "");
        }

        // An auth or config gateway known to the license manager takes priority over the default
        // server, and each URL gets its fixed API path appended.
        if (!TextUtils.isEmpty(GMULicenseManager.getInstance().getServerAuthGw())) {
            LightServiceBean.TOKEN_SERVERURL = GMULicenseManager.getInstance().getServerAuthGw() + "/ltapp/config/v1/api/token";
        } else {
            LightServiceBean.TOKEN_SERVERURL = LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token";
        }
        if (!TextUtils.isEmpty(GMULicenseManager.getInstance().getServerConfigGw()))
            LightServiceBean.CONFIG_URL = GMULicenseManager.getInstance().getServerConfigGw() + "/ltapp/config/v1/cfc/get_config";
        else
            LightServiceBean.CONFIG_URL = LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/cfc/get_config";

        // The seven empty beans remain only when nothing was saved or the saved JSON parses to
        // null. Otherwise the saved map replaces them completely, so a flag missing from the saved
        // JSON has no entry.
        initGwBeanMap();
        String gwserver_map = SharedPreferencesManager.getStringPreferenceSaveValue("light_gwserver_map");
        if(!TextUtils.isEmpty(gwserver_map)){
            Map<String, GwBean> tmp_map = (new Gson()).fromJson(gwserver_map, new TypeToken<Map<String, GwBean>>(){}.getType());
            if(tmp_map != null){
                gwBeanMap.clear();
                gwBeanMap.putAll(tmp_map);
            }
        }

        SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(context);
        String[] valid_domain = sharedPreferencesManager.getSharedPreferStringArray("light_h5_domain_whitelist");
        if (valid_domain != null) {
            LightServiceBean.H5_DOMAIN_WHITE_LIST = Arrays.asList(valid_domain);
        } else {
            LightServiceBean.H5_DOMAIN_WHITE_LIST = null;
        }

        // A non-empty pending endpoint set raises needChangeLConf for the next getConfig. Only its
        // H5 host suffix is applied now, and only when its auth and config URLs are both present.
        String newLConf = SharedPreferencesManager.getStringPreferenceSaveValue("light_newlconf");
        if (!TextUtils.isEmpty(newLConf)) {
            needChangeLConf = true;
            Gson mGson = new Gson();
            LConfigInfo lConfigInfo = mGson.fromJson(newLConf, LConfigInfo.class);
            if (lConfigInfo != null) {
                if (!TextUtils.isEmpty(lConfigInfo.getAuthUrl()) && !TextUtils.isEmpty(lConfigInfo.getConfUrl())) {
                    GMULicenseManager.getInstance().setH5hostSuffix(lConfigInfo.getH5HostSuffix());
                }
            }
        }
    }

    /**
     * Decrypts the license at the given path with EncryptUtils.decryptAES and parses the result as
     * JSON. Any failure, including decrypted text that is not JSON, is logged and returns null.
     */
    public JSONObject getLightLicense(final String LIGHT_LICENSE_PATH, Context context) {
        JSONObject result = null;
        try {
            LogUtils.d("HSLight", "读取的LIGHT_LICENSE路径:" + LIGHT_LICENSE_PATH);
            String resultStr = EncryptUtils.decryptAES(LIGHT_LICENSE_PATH, context);
            result = new JSONObject(resultStr);
        } catch (Exception e) {
            LogUtils.e("HSLight", e.getMessage());
        }
        if (result == null) {
            LogUtils.e("HSLight", "LIGHT_LICENSE文件解析失败!");
        }

        return result;
    }

    /**
     * Posts, then inspects the response once. If err_info contains the expiry marker text, the
     * token is cleared, a new one is fetched synchronously with an empty grant type, and the same
     * request is posted again directly to the caller's callback, so a second expiry reply is
     * passed on and not retried. Any other response goes to the callback unchanged. The retry runs
     * on whichever thread delivered the first response.
     */
    protected void postWithCheck(final URL url, final Map<String, String> map, final String flag, final JSONObject params, final IGMUServiceCallback callback) {
        post(url, flag, map, params, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject result) {
                if(result != null && result.has("err_info")) {
                    String err_info = result.optString("err_info");
                    if(!TextUtils.isEmpty(err_info) && err_info.contains("token过期")) {
                        if("deploygw".equals(flag)){
                            LogUtils.d(Tag, "postWithCheck,token过期，走过期流程！");
                        }
                        // Emptying the token is needed because syncGetToken returns without a
                        // request while checkTokenValid reports 0.
                        light_token = "";
                        syncGetToken("");
                        post(url, flag, map, params, callback);
                        return;
                    }
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * GET version of postWithCheck. On an expired-token reply, the token fetch and the resend run
     * on a new thread, not on the thread that delivered the reply.
     */
    protected void getWithCheck(final URL url, final String flag, final JSONObject params, final IGMUServiceCallback callback) {
        get(url, flag, null, params, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject result) {
                if(result != null && result.has("err_info")) {
                    String err_info = result.optString("err_info");
                    if (!TextUtils.isEmpty(err_info) && err_info.contains("token过期")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                syncGetToken("");
                                get(url, flag, null, params, callback);
                            }
                        }).start();
                        return;
                    }
                }

                callback.onResult(result);
            }
        });
    }

    /**
     * Sends a signed JSON POST through the GmuManager HTTP adapter with a 30 second timeout, and
     * answers the callback with a JSON object on every path that reaches it. A null URL or no
     * network gives an immediate err_no "-1" object and nothing is sent. The signed URL is built
     * from the plain URL together with flag and params, and the body is params as JSON text.
     */
    private void post(final URL url, final String flag, final Map<String, String> map, final JSONObject params, final IGMUServiceCallback callback) {

        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        if (!NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        LogUtils.d("LightRequestHelper", "url=" + url.toString() + ",params=" + params.toString());

        String urlnew = getSignatureUrl("POST", url.toString(), flag, params);
        String cont = getPostContent("application/json", params);

        // When the caller passes a header map, host, User-Agent, accept and Content-Type are
        // written into that same map; otherwise a new map is made.
        Map<String, String> extraHeaders = map;
        if(extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        extraHeaders.put("host", url.getAuthority());
        extraHeaders.put("User-Agent", getDefaultUA());
        extraHeaders.put("accept", "application/json");
        extraHeaders.put("Content-Type", "application/json; charset=utf-8");

        GMUHTTPRequest req = new GMUHTTPRequest();
        req.url = urlnew;
        req.method = "POST";
        req.timeoutMs = 30000;
        req.body = cont;
        req.paramMap = extraHeaders;

        GmuManager.getInstance().getGMUHttpAdapter().sendRequest(req, new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpFinish(GMUHTTPResponse httpResponse) {
                JSONObject jsonObject = null;
                String errInfo = "";

                if (httpResponse != null) {
                    // A status code of -1 marks a transport failure and uses the adapter's error
                    // code and message. Any other status, error statuses included, has its body
                    // parsed as UTF-8 JSON, and a body that is not JSON records the parse error.
                    if (httpResponse.statusCode != -1) {
                        String str = null;
                        try {
                            str = new String(httpResponse.originalData, "UTF-8");
                            jsonObject = new JSONObject(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errInfo = e.getMessage();
                        }
                    } else {
                        errInfo = httpResponse.errorCode + "," + httpResponse.errorMsg;
                    }
                } else {
                    errInfo = "UNKNOWN ERROR";
                }

                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                // A non-empty error adds err_no "-1" and err_info and overwrites those keys if the
                // parsed body had them. So every failure reaches the callback with a reason in
                // err_info.
                try {
                    if (!TextUtils.isEmpty(errInfo)) {
                        jsonObject.put("err_no", "-1");
                        jsonObject.put("err_info", errInfo);
                    }
                } catch (JSONException ex) {
                    LogUtils.i(Tag, ex.getMessage());
                }

                callback.onResult(jsonObject);
            }

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpUploadProgress(long downloadedBytes, long totalBytes) {

            }

            @Override
            public void onHttpResponseProgress(int percent) {

            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

            }
        });
    }

    /**
     * Blocking POST over HttpURLConnection under mLock, with 3 second connect and read timeouts,
     * used for the token and config endpoints. A null URL yields err_no "-1". A status other than
     * 200 yields error_no set to the status and error_info set to its message. An exception, an
     * unparsable body among them, yields error_no -1 with the exception message. Only the null-URL
     * case uses the err_ keys that post uses.
     */
    private JSONObject syncRequest(URL url, Map<String, String> map, JSONObject params) {
        synchronized (mLock) {
            if (url == null) {
                JSONObject result = new JSONObject();
                try {
                    result.put("err_no", "-1");
                    result.put("err_info", "url is null!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
            if (TextUtils.isEmpty(url.toString())) {
                return null;
            }

            URL mesUrl = null;
            HttpURLConnection conn = null;
            try {
                String url_new = getSignatureUrl("POST", url.toString(), "", params);
                JSONObject result = null;

                // While the token is still valid, a request to the token endpoint is skipped and
                // null is returned, which callers read as no data.
                if (checkTokenValid() == 0 && url.toString().contains("/ltapp/config/v1/api/token")) {
                    return null;
                }

                mesUrl = new URL(url_new);
                conn = (HttpURLConnection) mesUrl.openConnection();
                // 设置请求方式为POST，容量大写
                conn.setRequestMethod("POST");
                // 设置允许输出
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // URL请求不能用缓存
                conn.setUseCaches(false);
                // 设置读取超时为3秒
                conn.setReadTimeout(3 * 1000);
                // 设置连接网络超时为3秒
                conn.setConnectTimeout(3 * 1000);

                conn.setRequestProperty("Content-Type", "application/json"); // json格式
                conn.setRequestProperty("accept", "application/json");
                conn.setRequestProperty("charset", "UTF-8");

                // Caller headers are set after the defaults, so a header with the same name
                // replaces the default value.
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }

                conn.connect();
                // The body is written after connect and only for non-null params; null params send
                // no body.
                if (params != null) {
                    PrintWriter out = new PrintWriter(conn.getOutputStream());
                    // 发送请求参数
                    String utf8Str = new String(params.toString().getBytes(), "UTF-8");
                    out.write(utf8Str);
                    // flush输出流的缓冲
                    out.flush();
                    out.close();
                }

                // 判断请求是否成功
                int response = conn.getResponseCode();
                // The body is read line by line and joined without line breaks before parsing.
                if (response == HttpURLConnection.HTTP_OK) {
                    // 获取返回的数据
                    InputStream inStream = conn.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                    StringBuffer strBuffer = new StringBuffer();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    String resultString = strBuffer.toString();
                    result = new JSONObject(resultString);

                } else {
                    result = new JSONObject();
                    result.put("error_no", response);
                    result.put("error_info", conn.getResponseMessage());
                }

                return result;

            } catch (Exception e) {
                JSONObject result = null;
                try {
                    result = new JSONObject();
                    result.put("error_no", -1);
                    result.put("error_info", e.getMessage());
                } catch (Exception e1) {
                    e.printStackTrace();
                }
                return result;

            } finally {
                // Releases the connection on every path, early returns inside the try included.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Blocking token fetch under mLock. It returns null without a request while the token is
     * valid. Otherwise it posts appId, app version, udid, platform and grant type to
     * TOKEN_SERVERURL (or the default path) and stores a data object through setTokenConfig. The
     * raw response is returned so callers can check for data themselves. The request is signed
     * with the app key, because its URL contains the token API path.
     */
    public JSONObject syncGetToken(final String grantType) {
        synchronized (mLock) {
            if (checkTokenValid() == 0) {//本地已有token时不再请求
                return null;
            }

            URL url = null;

            JSONObject params = new JSONObject();
            try {
                params.put("appId", AppConfig.getAppId());
                params.put("appVersion", getAppVersionNumber());
                params.put("udid", getDeviceUUID());
                params.put("platform", "android");
                params.put("grantType", grantType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (!TextUtils.isEmpty(LightServiceBean.TOKEN_SERVERURL)) {
                    url = new URL(LightServiceBean.TOKEN_SERVERURL);
                } else {
                    url = new URL(LightServiceBean.DEFULT_SERVER + "/ltapp/config/v1/api/token");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            JSONObject resultJson = syncRequest(url, null, params);
            if (resultJson != null && resultJson.has("data")) {
                setTokenConfig(resultJson.optJSONObject("data"));
            }
            return resultJson;
        }
    }

    @Override
    public String getSignatureUrl(String httpMethod, String urlParam, String flag, JSONObject paramIn) {
        return getSignatureUrl(httpMethod, urlParam, flag, paramIn, null);
    }
    /**
     * 获取请求技术验签的URL
     */
    public String getSignatureUrl(String httpMethod, String urlParam, String flag, JSONObject params, String paramAppKey) {
        String urlNew = urlParam;
        try {
            if (TextUtils.isEmpty(urlParam)) {
                return null;
            }

            // The nonce is a random decimal below 10,000,000, and the timestamp comes from
            // BaseTool, so the signed content varies between calls.
            String SignatureNonce = "" + new Random().nextInt(10000000);
            String TimeStamp = BaseTool.getTimeStamp();

            String app_key;
            // The config endpoint sends the MD5 of appId-appVersion-uuid as app_key; every other
            // endpoint sends the plain appId.
            if (urlParam != null && urlParam.contains("/ltapp/config/v1/cfc/get_config")) {
                String raw = AppConfig.getAppId() + "-" + AppConfig.getServiceAppVersion() + "-" + getDeviceUUID();
                app_key = EncodingUtil.md5(raw);
            } else {
                app_key = AppConfig.getAppId();
            }

            Map qurMap = getQueryMap(urlParam);
            qurMap.put("SignatureNonce", SignatureNonce);
            qurMap.put("SignatureVersion", "1.1");
            qurMap.put("TimeStamp", TimeStamp);
            qurMap.put("app_key", app_key);
            String[] keys = (String[]) qurMap.keySet().toArray(new String[qurMap.keySet().size()]);
            // Keys sort in String natural order, where capitals come first. The four added keys
            // therefore become SignatureNonce, SignatureVersion, TimeStamp, app_key, and URL
            // parameters fall among them by the same rule.
            keys = CollectionsSort(keys);
            String queryString = "";
            if (keys != null) {
                for (int i = 0; i < keys.length; i++) {
                    String name = keys[i];
                    if (queryString.equals("")) {
                        queryString = EncodingUtil.percentEncode(name) + "=" + EncodingUtil.percentEncode((String) qurMap.get(name));
                    } else {
                        queryString += "&" + EncodingUtil.percentEncode(name) + "=" + EncodingUtil.percentEncode((String) qurMap.get(name));
                    }
                }
            }

            // the signed content uses the query string with '&' and '=' escaped once more
            String signQueryString = queryString.replaceAll("&", "%26").replaceAll("=", "%3D");

            // The original query is cut off because its parameters are already in queryString.
            if (urlParam.contains("?")) {
                urlNew = urlParam.substring(0, urlParam.indexOf("?"));
            }

            URL sprUrl = new URL(urlParam);
            String secret = "";

            // Order of choice for the secret: an explicit key, then the app key for the token
            // endpoint, then the current token for the config endpoint. For any other URL the
            // secret is the gateway's appsecret, or the app key when that is empty.
            if (!TextUtils.isEmpty(paramAppKey)) {
                secret = paramAppKey;
            } else if (urlParam != null && urlParam.contains("/ltapp/config/v1/api/token")) {
                secret = GMULicenseManager.getInstance().getAppKey();
            } else if (urlParam != null && urlParam.contains("/ltapp/config/v1/cfc/get_config")) {
                secret = light_token;
            } else {
                if (TextUtils.isEmpty(gwBeanMap.get(flag).getAppsecret()))
                    secret = GMULicenseManager.getInstance().getAppKey();
                else
                    secret = gwBeanMap.get(flag).getAppsecret();
            }

            // Only the URL path enters the signature, not the host or query, together with the
            // JSON body for a POST.
            String beforeSign = getSignatureJson(httpMethod, sprUrl.getPath(), (params != null ? params.toString() : null), signQueryString, secret);
            // The signature is appended after sorting and without encoding, so it always ends the
            // query.
            queryString += "&Signature=" + beforeSign;

            if (TextUtils.isEmpty(queryString)) {
                return urlNew;
            } else {
                return urlNew + "?" + queryString;
            }

        } catch (Exception e) {
            LogUtils.e("LightRequestHelper", e.getMessage());
            return null;
        }
    }

    /**
     * Parses the part after the first '?' into a map without decoding. For example, a=1&b&c=x=y
     * gives a mapped to 1, b to an empty string and c to x=y, because a pair with several '='
     * keeps everything after the first one as its value. A string without '?' gives an empty map,
     * and a repeated key keeps its last value.
     */
    private static Map<String, String> getQueryMap(String queryString) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(queryString)) {
            int index = queryString.indexOf("?");
            if (index >= 0) {
                String str = queryString.substring(index + 1);

                String[] strArray = str.split("&");
                for (String strTmp : strArray) {
                    String[] keyValue = strTmp.split("=");
                    if (keyValue.length == 2) {
                        map.put(keyValue[0], keyValue[1]);
                    } else if (keyValue.length == 1) {
                        map.put(keyValue[0], "");
                    } else if (keyValue.length > 2) {
                        int kl = strTmp.indexOf("=");
                        String vl = strTmp.substring(kl + 1, strTmp.length());
                        map.put(keyValue[0], vl);
                    }
                }
            }
        }
        return map;
    }

    /**
     * Sorts a copy in a list, then copies it back into the same array, because toArray reuses an
     * argument array that is large enough. The caller's array is therefore sorted in place and
     * returned.
     */
    public String[] CollectionsSort(String[] data) {
        List<String> list = new ArrayList<String>(data.length);

        int l = data.length;
        for (int i = 0; i < l; i++) {
            list.add(data[i]);
        }

        Collections.sort(list);

        return list.toArray(data);
    }

    /**
     * A null whitelist, meaning the config had no h5list, allows every non-empty domain. Otherwise
     * the domain must equal an entry exactly. Empty or null domains are always rejected.
     */
    public static boolean checkDomainValid(String domain) {
        if (!TextUtils.isEmpty(domain)) {
            if (LightServiceBean.H5_DOMAIN_WHITE_LIST != null) {
                return LightServiceBean.H5_DOMAIN_WHITE_LIST.contains(domain);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * GET version of request. It copies params the same way and runs the same config,
     * missing-token and expiring-token checks in that order. Only the first two paths use
     * getWithCheck. After a refresh, or when no fetch is needed, the GET is sent through get, with
     * no expired-token retry.
     */
    public void requestGet(final String flag, final String function, final JSONObject params, final IGMUServiceCallback callback) {
        final JSONObject reqparams = (params == null) ? new JSONObject() : params;

        try {
            final JSONObject parameters = new JSONObject(reqparams.toString());

            if (!isConfigUpdated()) {
                getConfig(new IGMUServiceCallback() {
                    @Override
                    public void onResult(JSONObject result) {
                        try {
                            URL mesUrl = getGSVUrl(flag, function);
                            getWithCheck(mesUrl, flag, parameters, callback);
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                });
            } else if (checkTokenValid() == 2) {
                mThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        syncGetToken("");
                        try {
                            URL mesUrl = getGSVUrl(flag, function);
                            getWithCheck(mesUrl, flag, parameters, callback);
                        } catch (MalformedURLException e1) {
                            e1.printStackTrace();
                            callback.onResult(null);
                        }
                    }
                });
            } else {
                if (checkTokenValid() == 1) {
                    mThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            syncGetToken("refresh_token");
                            try {
                                URL mesUrl = getGSVUrl(flag, function);
                                get(mesUrl, flag, null, parameters, callback);
                            } catch (MalformedURLException e1) {
                                e1.printStackTrace();
                                callback.onResult(null);
                            }
                        }
                    });
                } else {
                    try {
                        URL mesUrl = getGSVUrl(flag, function);
                        get(mesUrl, flag, null, parameters, callback);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a signed GET through the HTTP adapter with a 30 second timeout. Params are added to
     * the URL as key=value pairs instead of a body, so they enter the signature through
     * getQueryMap. Values come from optString and are not encoded here; getSignatureUrl
     * percent-encodes them when it rebuilds the query. A null URL or no network gives an err_no
     * "-1" object, as in post.
     */
    private void get(final URL url, final String flag, final Map<String, String> map, final JSONObject params, final IGMUServiceCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        if (!NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onResult(null);
            }
            return;
        }

        LogUtils.d("LightRequestHelper", "url=" + url.toString() + ",params=" + params.toString());

        String newUrl = url.toString() + "?";

        if (params != null) {
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                newUrl = newUrl + key + "=" + params.optString(key) + "&";
            }
        }

        // For example, URL U with params {a:1} first becomes U?a=1&, then U?a=1 once the trailing
        // '&' is cut, and that string is what gets signed.
        newUrl = getSignatureUrl("GET", newUrl.substring(0, newUrl.lastIndexOf("&")), flag, params);

        Map<String, String> extraHeaders = map;
        if(extraHeaders == null) {
            extraHeaders = new HashMap<>();
        }
        extraHeaders.put("host", url.getAuthority());
        extraHeaders.put("Charset", "UTF-8");
        extraHeaders.put("User-Agent", getDefaultUA());
        extraHeaders.put("Content-Type", "application/json; charset=utf-8");
        extraHeaders.put("accept", "application/json");

        GMUHTTPRequest req = new GMUHTTPRequest();
        req.url = newUrl;
        req.method = "GET";
        req.timeoutMs = 30000;
        req.paramMap = extraHeaders;

        GmuManager.getInstance().getGMUHttpAdapter().sendRequest(req, new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpFinish(GMUHTTPResponse httpResponse) {
                JSONObject jsonObject = null;
                String errInfo = "";

                if (httpResponse != null) {
                    // Same outcome rules as in post, except that any failure is reported with the
                    // fixed text UNKNOWN ERROR instead of the specific reason.
                    if (httpResponse.statusCode != -1) {
                        String str = null;
                        try {
                            str = new String(httpResponse.originalData, "UTF-8");
                            jsonObject = new JSONObject(str);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errInfo = e.getMessage();
                        }
                    } else {
                        errInfo = httpResponse.errorCode + "," + httpResponse.errorMsg;
                    }
                } else {
                    errInfo = "UNKNOWN ERROR";
                }

                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                try {
                    if (!TextUtils.isEmpty(errInfo)) {
                        jsonObject.put("err_no", "-1");
                        jsonObject.put("err_info", "UNKNOWN ERROR");
                    }
                } catch (JSONException ex) {
                    LogUtils.i(Tag, ex.getMessage());
                }

                callback.onResult(jsonObject);
            }

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpUploadProgress(long downloadedBytes, long totalBytes) {

            }

            @Override
            public void onHttpResponseProgress(int percent) {

            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

            }
        });
    }

    /**
     * Reads the service app version once and caches it in LightServiceBean.APP_VERSION; later
     * calls return the cached value.
     */
    public String getAppVersionNumber() {
        if(TextUtils.isEmpty(LightServiceBean.APP_VERSION)){
            LightServiceBean.APP_VERSION = AppConfig.getServiceAppVersion();
        }
        return LightServiceBean.APP_VERSION;
    }

    /**
     * Builds METHOD&encodedPath&body&query for a POST with a body, or METHOD&encodedPath&query
     * otherwise, and returns its HMAC-SHA1 keyed with the secret plus '&'. An empty method counts
     * as POST. The body test uses the method as passed in, so only an exact upper-case POST
     * includes the body, even though the method is written upper-cased.
     */
    public String getSignatureJson(String method, String path, String json, String queryParam, String ak) {
        if (TextUtils.isEmpty(method)) {
            method = "POST";
        }
        StringBuffer sbsign = new StringBuffer();
        sbsign.append(method.toUpperCase());
        sbsign.append("&");
        sbsign.append(EncodingUtil.percentEncode(path));
        if (method.equals("POST") && json != null) {
            sbsign.append("&").append(json).append("&");
        } else {
            sbsign.append("&");
        }
        sbsign.append(queryParam);
        LogUtils.d("LightRequestHelper", "sign content: " + sbsign.toString());
        String signature = EncryptUtils.hmacSHA1(sbsign.toString(), ak + "&");
        LogUtils.d("LightRequestHelper", "sign: " + signature);
        return signature;
    }

    public String getAppKey() {
        return GMULicenseManager.getInstance().getAppKey();
    }

    public String getLightId() {
        return GMULicenseManager.getInstance().getLightId();
    }

    /**
     * Hands out the monitor so other code can serialize with the config and token work.
     */
    @Override
    public Object getLock() {
        return mLock;
    }

    @Override
    public String getApiDefultGetToken() {
        return null;
    }

    /**
     * Joins server, gsv and function as plain strings, so server S, gsv /v1 and function /f give
     * S/v1/f. A flag with no entry, or an empty server, throws MalformedURLException, which
     * request and requestGet turn into a null callback result.
     */
    protected URL getGSVUrl(final String flag, final String function) throws MalformedURLException {
        GwBean gwBean = gwBeanMap.get(flag);
        if(gwBean == null){
            throw new MalformedURLException();
        }

        String server = gwBean.getServer();
        String gsv = gwBean.getGsv();

        if(TextUtils.isEmpty(server)){
            throw new MalformedURLException();
        }

        return new URL(server + gsv + function);
    }

    /**
     * Returns null unless error_no is 401. For a 401, the error_info text without its last
     * character is parsed as JSON, and each entry of its data array sets no, code and info where
     * present, so later entries overwrite earlier ones. If nothing parses, the fields keep 0, 0
     * and null, and syncGetConfig then sees no -3.
     */
    private ErrorInfo parseErrorInfo(JSONObject data) {
        ErrorInfo errorInfo = null;
        int error_no = data.optInt("error_no");
        if (error_no == 401) {
            errorInfo = new ErrorInfo();
            String error_info_str = data.optString("error_info");
            JSONObject error_obj = null;
            if (!TextUtils.isEmpty(error_info_str)) {
                String temp = error_info_str.substring(0, error_info_str.length() - 1);
                try {
                    error_obj = new JSONObject(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (error_obj != null) {
                JSONArray array = error_obj.optJSONArray("data");
                if (array != null) {
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject errorObj = array.optJSONObject(i);
                        if (errorObj != null && errorObj.has("error_no")) {
                            errorInfo.no = errorObj.optInt("error_no");
                        }
                        if (errorObj != null && errorObj.has("error_code")) {
                            errorInfo.code = errorObj.optInt("error_code");
                        }
                        if (errorObj != null && errorObj.has("error_info")) {
                            errorInfo.info = errorObj.optString("error_info");
                        }
                    }
                }
            }
        }
        return errorInfo;
    }

    /**
     * Returns the live map, so changes made by the caller affect URL building and signing here.
     */
    @Override
    public Map<String, GwBean> getGwBeanMap(){
        return gwBeanMap;
    }

    /**
     * Inner error fields of a 401 config response, as read by parseErrorInfo.
     */
    private class ErrorInfo {
        public int no;
        public int code;
        public String info;
    }

    /**
     * Pairs a response with the callback meant to receive it.
     */
    private class TaskResult {
        public JSONObject result;
        public IGMUServiceCallback callback;
    }

    /**
     * Creates a pool only when none exists; the constructor normally made one already.
     */
    public HSThreadPool getThreadPool() {
        if (mThreadPool == null){
            mThreadPool = new HSThreadPool();
        }
        return mThreadPool;
    }

    /**
     * Serializes params for a content type. application/json gives the JSON text. Form encoding
     * gives unencoded k=v pairs joined by '&'. Any other type, or null params for JSON, gives an
     * empty string. If a form value cannot be read, the exception skips the assignment and the
     * whole result stays empty.
     */
    public String getPostContent(String contentType, JSONObject params) {
        String content = "";
        try{
            if(contentType.equals("application/json")){
                if(params != null){
                    content = params.toString();
                }
            }else if(contentType.equals("application/x-www-form-urlencoded")){
                StringBuilder sbBuild = new StringBuilder();
                if(params != null && params.length() > 0){
                    Iterator<?> keys = params.keys();
                    while(keys.hasNext()){
                        String k = keys.next().toString();
                        String v = params.getString(k);
                        if(sbBuild.length() > 0){
                            sbBuild.append("&");
                        }
                        sbBuild.append(k).append("=").append(v);
                    }
                }
                content = sbBuild.toString();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        return content;
    }

    /**
     * Builds the User-Agent that post and get send: model, system, release, framework version,
     * device uuid and screen size in pixels, ending with (LightOS/Native). A 1080 by 1920 screen,
     * for example, adds rt/1080*1920. The uuid or screen part is left out if reading it throws.
     */
    public String getDefaultUA(){
        StringBuffer sb = new StringBuffer();
        sb.append("dev/" + Build.MODEL);
        sb.append(" sys/android");
        sb.append(" sysv/" + Build.VERSION.RELEASE);
        sb.append(" fwv/" + ModuleVersion.version);
        try{
            sb.append(" did/" + getInstance().getDeviceUUID());
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            WindowManager wm = (WindowManager)HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;
            int height = metric.heightPixels;
            sb.append(" rt/" + width + "*" + height);
        }catch (Exception e){
            e.printStackTrace();
        }
        sb.append(" (LightOS/Native)");

        return sb.toString();
    }

}
