/*
 * Decides whether a web page may call a named JS API, with requestAction as the entry point. When
 * the permission switch is on and the API is not white-listed, an empty path is refused. Paths
 * under the stream directory, or under an offline pack's fallback directory, go to the
 * offline-page check, and other pages go to the normal-page check. The offline check derives an
 * app name and version from the path, then looks for that version's allowed list in a map stored
 * in preferences, then in a static in-memory map, then in the pack's manifest.json, whose list it
 * caches. The "main" config is reloaded into a shared field by the switch and normal-page checks.
 */
package com.wellebex.gmubase.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.utils.DebugTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSAPIManager {

    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER
            + "stream";

    public static HashMap<String, List> offlineVersionJsApiMap = new HashMap<>();
    /**
     * Keyed by "<app>.vhost.light.com_<version>" to the API names that version may call; it is
     * filled lazily from manifest files and shared by every caller because it is static.
     */
    public static HashMap<String, List> preset_offlineVersionJsApiMap = new HashMap<>();

    /**
     * Compared case-insensitively, so "Native" is also let through.
     */
    public final static String[] WHITE_JSAPI = {"native"};// 目前只需要放开native JSAPI

    /**
     * Lazily creates the single instance; synchronized so that concurrent first callers get the
     * same object.
     */
    public static synchronized JSAPIManager getInstance() {
        if (mInstance == null) {
            mInstance = new JSAPIManager();
        }
        return mInstance;
    }

    /**
     * jsApi must not be null, since equalsIgnoreCase is called on it.
     */
    private boolean isWhitJSAPI(String jsApi) {
        for (int i = 0; i < WHITE_JSAPI.length; i++) {
            if (jsApi.equalsIgnoreCase(WHITE_JSAPI[i])) {
                return true;
            }
        }
        return false;
    }

    //权限开关开启时，按页面类型（普通页面/离线包页面）检查jsapi权限
    public boolean requestAction(String path, String jsApi) {
        if (getPermissionSwitch()) { //不开启权限，则都返回true
            if (!isWhitJSAPI(jsApi)) { //白名单的jsapi，不做判断。
                // A page without a path can never be matched to a pack, so it is refused outright.
                if (TextUtils.isEmpty(path)) {
                    LogUtils.d("HSLight", "无权限的API:" + jsApi + ",path:" + path);
                    return false;
                } else if (!path.startsWith("file://" + StreamDirectory + File.separator)//离线包资源
                        && !isFallbackPage(path)) {
                    return requestNormalPagePermission();
                } else {
                    return requestOfflinePagePermission(path, jsApi);
                }
            }
        }

        return true;
    }

    //离线包的回退页面：须位于该离线包记录的回退地址目录下
    private boolean isFallbackPage(String path) {
        String streamId = GmuStreamPathData.generateStreamFallbackPathData(Uri.parse(path).getPath()).getStreamId();
        JSONObject widgetInfo = GmuOfflinePackManager.getInstance().getOfflineWidgetInfo(streamId);
        String failbackUrl = widgetInfo == null ? "" : widgetInfo.optString("failbackUrl");
        return failbackUrl.contains("/") && path.startsWith(failbackUrl.substring(0, failbackUrl.lastIndexOf("/") + 1));
    }

    public boolean getPermissionSwitch() {
        //调试模式下始终开启
        if (DebugTool.isDebug() || DebugTool.isDebugGlobalJSAPIPermissionSwitch()) {
            return true;
        } else {
            //尝试从preference中获取。preference缓存了
            if (SharedPreferencesManager.containsKey("jsapiPerSwitch")) {
                return SharedPreferencesManager.getIntegerPreferenceSaveValue("jsapiPerSwitch") == 1;
            }


            // Reloaded on every call and kept in mGmuConfig, which requestNormalPagePermission
            // also overwrites.
            mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
            if (mGmuConfig != null) {
                JSONObject configJSON = mGmuConfig.optJSONObject("config");
                if (configJSON != null) {
                    return configJSON.optBoolean("jsapiPerSwitch", false);
                } else {
                    //未定义时，默认关闭。
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    //离线包页面的权限控制
    public boolean requestOfflinePagePermission(String path, String jsApi) {

        String appName = "";
        String versionName = "";
        String vhostName = "";
        boolean isLocalPermit = false;

        try {
            Uri uri = Uri.parse(path);
            if (path.contains(StreamDirectory.toString().substring(1))) {
                // Example: ".../stream/demo/1.2.0/index.html" gives
                // "stream/demo/1.2.0/index.html", which splits into app "demo" and version
                // "1.2.0".
                String streamPath = path.substring(path.indexOf("stream/"));
                appName = streamPath.split("/")[1];
                versionName = streamPath.split("/")[2];
            } else if (path.contains("fallback.qinglight.com") || path.contains("fallback.lightyy.com") || path.contains("fallback")) {
                String uriPath = uri.getPath();
                // Example: a fallback host with path "/x/demo/1.0_ab/index.html" splits into "",
                // "x", "demo", "1.0_ab", so index 2 is the app and index 3 is the version.
                if (uri.getHost().contains("fallback")) {
                    appName = uriPath.split("/")[2];
                    versionName = uriPath.split("/")[3];

                } else if (uriPath.contains("fallback")) {
                    // Trimming to "fallback/x/demo/..." makes the same indices 2 and 3 hold the
                    // app and version.
                    uriPath = uriPath.substring(uriPath.indexOf("fallback"));
                    appName = uriPath.split("/")[2];
                    versionName = uriPath.split("/")[3];
                }

                if (versionName.contains("_")) { //截取占位版本号
                    // "1.0_ab" becomes "1.0", so fallback pages share the permission list of their
                    // real version.
                    versionName = versionName.substring(0, versionName.indexOf("_"));
                }
            }

            //vhost拼接
            vhostName = appName + ".vhost.light.com";

            SharedPreferencesManager m = new SharedPreferencesManager(HybridCore.getInstance().getContext());
            HashMap<String, List> tempMap = m.getListMapDataFromSharePreference("light_jsapiPermission_map");
            // Example key: "demo.vhost.light.com_1.2.0".
            String uniqueIdentity = vhostName + "_" + versionName;

            if (tempMap.containsKey(uniqueIdentity)) {
                // If the stored map has this version but not the API, the preset map and manifest
                // are not consulted and the call is refused.
                isLocalPermit = tempMap.get(uniqueIdentity).contains(jsApi);
                if (isLocalPermit) {
                    return true;
                }
            } else {
                if (preset_offlineVersionJsApiMap.containsKey(uniqueIdentity)) {
                    isLocalPermit = preset_offlineVersionJsApiMap.get(uniqueIdentity).contains(jsApi);
                    if (isLocalPermit) {
                        return true;
                    }
                } else {
                    //缓存中没有该版本时，从本地离线包的manifest.json读取jsapi权限
                    String prefix = StreamDirectory + File.separator + appName + File.separator + versionName;
                    // Example: StreamDirectory/demo/1.2.0/manifest.json.
                    String manifest = prefix + File.separator + "manifest.json";

                    File config = new File(manifest);
                    // With no manifest nothing is cached, so the file is looked for again on the
                    // next call.
                    if (config.exists()) {
                        String lmaManifestJson = GmuUtils.getString(new FileInputStream(config));
                        JSONObject configJSON = new JSONObject(lmaManifestJson).optJSONObject("config");

                        if (configJSON != null) {
                            //当前小程序配置了jsapi 权限
                            String[] jsArray = {};
                            // A config without this key still caches an empty list, denying every
                            // API for that version.
                            if (configJSON.has("jsapi_permission")) {
                                JSONArray jsApiPermissionList = configJSON.optJSONArray("jsapi_permission");
                                if (jsApiPermissionList != null) {
                                    jsArray = new String[jsApiPermissionList.length()];
                                    try {
                                        for (int i = 0; i < jsApiPermissionList.length(); i++) {
                                            // If reading an entry throws, the later slots stay
                                            // null and the partial list is still cached.
                                            jsArray[i] = jsApiPermissionList.getString(i);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Caching means later calls for this version skip the file read, even
                            // if the manifest changes.
                            preset_offlineVersionJsApiMap.put(vhostName + "_" + versionName, Arrays.asList(jsArray));
                            // Reads back the list just stored under the same key.
                            boolean isPermit = preset_offlineVersionJsApiMap.containsKey(uniqueIdentity) && preset_offlineVersionJsApiMap.get(uniqueIdentity).contains(jsApi);
                            if (isPermit) {
                                return true;
                            }
                        }
                    }

                }
            }
        } catch (IOException e) {
            // Every caught error, including paths too short for the split indices, falls through
            // to the logged refusal.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        LogUtils.d("HSLight", "无权限的API:" + jsApi + ",path:" + path);
        return false;
    }


    //正常页面的权限控制
    public boolean requestNormalPagePermission() {
        // Normal pages are allowed unless the config sets disableH5JSAPI to true; a missing config
        // or config section allows the call.
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("main");
        if (mGmuConfig != null) {
            JSONObject configJSON = mGmuConfig.optJSONObject("config");
            if (configJSON != null) {
                boolean isLocalPermit = !configJSON.optBoolean("disableH5JSAPI", false);//disableH5JSAPI false 才有权限调用
                if (isLocalPermit) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    private static JSAPIManager mInstance = null;
    /**
     * Shared by getPermissionSwitch and requestNormalPagePermission, each of which replaces it
     * before reading.
     */
    private JSONObject mGmuConfig = null;
}
