package com.wellebex.gmubase.manager;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:AppTabBar能力
 */
public class HLAppTabBarManager {

    public static final String JSAPI_APP_LOCAL_CACHED_CONFIG_MAP = "jsapi_app_local_cached_config_map";// 所有App配置的缓存

    public static final String JSAPI_APP_LOCAL_UESD_CONFIG_Array = "jsapi_app_local_used_config_map";

    public static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";

    private JSONArray currentTabArray = new JSONArray();
    private Map<String, String> JsapiAppLocalCachedConfigMap = new HashMap<>();
    private String OfflineConfigVersion = "";

    private static HLAppTabBarManager mInstance;

    private final int MAX_TAB_COUNT = 5;


    public static JSONArray JsApiTempConfig;

    public static synchronized HLAppTabBarManager getInstance() {
        if (mInstance == null) {
            mInstance = new HLAppTabBarManager();
            mInstance.init();
        }
        return mInstance;
    }

    private void init() {
        // 读取所有App配置的缓存
        JsapiAppLocalCachedConfigMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(JSAPI_APP_LOCAL_CACHED_CONFIG_MAP));
        if (JsapiAppLocalCachedConfigMap == null) {
            JsapiAppLocalCachedConfigMap = new HashMap<>();
        }
        // 读取当前app使用的配置中的业务版本号
        String configStr = SharedPreferencesManager.getStringPreferenceSaveValue(LOCAL_UESD_CONFIG_MAP);
        if (TextUtils.isEmpty(configStr)) {
            OfflineConfigVersion = "app-noPck-0.0.0";
        } else{
            Map map = transStringToMap(configStr);
            JSONObject usedConfig = null;
            try {
                usedConfig = new JSONObject((String)((HashMap) map).get("usedConfig"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (usedConfig != null) {
               OfflineConfigVersion = "app-" + usedConfig.optString("gmuConfVersion");
            }
        }
        // 读取当前app版本号取出当前版本的配置
        String currentConfigStr = JsapiAppLocalCachedConfigMap.get(OfflineConfigVersion);
        try {
            if (!TextUtils.isEmpty(currentConfigStr)) {
                currentTabArray = new JSONArray(currentConfigStr);
            } else {
                currentTabArray = GmuManager.getInstance().getMainGmuConfig().getMainMenus();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一个tab
     *
     * @param config
     * @param call
     */
    public void insertItem(JSONObject config, IAppTabBarCall call) {
        int index = config.optInt("index");
        JSONObject gmuTab = parseToGmuMenus(config, index);
        try {
            if (index == -1) {
                if(currentTabArray.length() >= MAX_TAB_COUNT) {
                    if (call != null) {
                        call.fail("Tab数量已达上限");
                    }
                    return;
                }
                currentTabArray.put(gmuTab);
            } else {
                if (index > currentTabArray.length()) {
                    if (call != null) {
                        call.fail("[index]超出有效范围");
                    }
                    return;
                }
                if(currentTabArray.length() >= MAX_TAB_COUNT) {
                    if (call != null) {
                        call.fail("Tab数量已达上限");
                    }
                    return;
                }
                JSONArray gmuTabArray = new JSONArray();
                for (int i = 0; i < index; i++) {
                    gmuTabArray.put(currentTabArray.getJSONObject(i));
                }
                gmuTabArray.put(gmuTab);
                for (int i = index; i < currentTabArray.length(); i++) {
                    gmuTabArray.put(currentTabArray.getJSONObject(i));
                }
                currentTabArray = gmuTabArray;
            }
            if (call != null) {
                call.success();
            }
        } catch (Exception err) {
            if (call != null) {
                call.fail(err.getMessage());
            }
        }
    }

    /**
     * 移除一个tab
     *
     * @param index
     * @param call
     */
    public void removeItem(int index, IAppTabBarCall call) {
        try {
            if (index == -1) {
                if(currentTabArray.length() <= 1) {
                    if (call != null) {
                        call.fail("Tab数量已达下限");
                    }
                    return;
                }
                currentTabArray.remove(currentTabArray.length() - 1);
            } else {
                if (index < 0 || index >= MAX_TAB_COUNT) {
                    if (call != null) {
                        call.fail("[index]超出有效范围");
                    }
                    return;
                }
                if (index > currentTabArray.length() - 1) {
                    if (call != null) {
                        call.fail("[index]超出有效范围");
                    }
                    return;
                }
                if(currentTabArray.length() <= 1) {
                    if (call != null) {
                        call.fail("Tab数量已达下限");
                    }
                    return;
                }
                currentTabArray.remove(index);
            }
            if (call != null) {
                call.success();
            }
        } catch (Exception err) {
            if (call != null) {
                call.fail(err.getMessage());
            }
        }
    }

    /**
     * 清空所有自定义Tab
     */
    public void clearTabArray() {
        int length = currentTabArray.length();
        for (int i = 1; i <= length; i++){
            currentTabArray.remove(0);
        }
    }

    /**
     * 还原
     */
    public void revert(IAppTabBarCall call) {
        currentTabArray = getMainMenus();
        if (call != null) {
            call.success();
        }
    }

    /**
     * 应用
     */
    public void update(boolean persist, boolean toRestart, IAppTabBarCall call) {
        try {
            if (currentTabArray.length() == 0) {
                if (call != null) {
                    call.fail("Tab数量已达下限");
                }
                return;
            }
            if (currentTabArray.length() > MAX_TAB_COUNT) {
                if (call != null) {
                    call.fail("Tab数量已达上限");
                }
                return;
            }
            JsapiAppLocalCachedConfigMap.put(OfflineConfigVersion, currentTabArray.toString().replace("'", "\\u0027").replace("^", "\\u005e"));
            if(persist) {
                if (toRestart) {
                    JsApiTempConfig = currentTabArray;
                } else {
                    SharedPreferencesManager.setPreferenceValue(JSAPI_APP_LOCAL_CACHED_CONFIG_MAP, transMapToString(JsapiAppLocalCachedConfigMap));
                    SharedPreferencesManager.setPreferenceValue(JSAPI_APP_LOCAL_UESD_CONFIG_Array, currentTabArray.toString());
                }
                if (HybridCore.getInstance().isMiniAppMode()) {
                    HybridCore.getInstance().exitXUIMode();
                }
                if(GmuManager.getInstance() != null) {
                    GmuManager.getInstance().restartOfflineGMU();
                }
            } else {
                SharedPreferencesManager.setPreferenceValue(JSAPI_APP_LOCAL_CACHED_CONFIG_MAP, transMapToString(JsapiAppLocalCachedConfigMap));
                SharedPreferencesManager.setPreferenceValue(JSAPI_APP_LOCAL_UESD_CONFIG_Array, currentTabArray.toString());
            }
            if (call != null) {
                call.success();
            }
        } catch (Exception err) {
            if (call != null) {
                call.fail(err.getMessage());
            }
        }
    }

    /**
     * XUIConfig格式转GmuMenus格式
     *
     * @param config
     * @param index 新tab的索引
     * @return
     */
    private JSONObject parseToGmuMenus(JSONObject config, int index) {
        if(index == -1) {
            index = currentTabArray.length();
        }
        JSONObject result = new JSONObject();
        try {
            if (config.has("url")) {
                result.put("action", config.optString("url"));
            }
            if (config.has("text")) {
                result.put("title", config.optString("text"));
            }

            String bundleUrl = "";
            if (config.has("bundleurl")) {
                bundleUrl = config.optString("bundleurl");
            }

            String icon = "menu_" + index;
            if (config.has("icon")) {
                icon = config.opt("icon") instanceof String ? config.optString("icon") : icon;
            }
            result.put("icon", copyIconToGmuIcon(icon, bundleUrl));

            String selectedIcon = "menu_" + index + "_sel";
            if (config.has("selectedIcon")) {
                selectedIcon = config.opt("selectedIcon") instanceof String ? config.optString("selectedIcon") : selectedIcon;
            }
            result.put("icon_sel", copyIconToGmuIcon(selectedIcon, bundleUrl));
            if (config.has("jutting")) {
                if (config.opt("jutting") instanceof Boolean) {
                    if (config.optBoolean("jutting")) {
                        result.put("style", "jutting");
                    }
                }
            }
            if (config.has("juttedPercent")) {
                if (config.opt("juttedPercent") instanceof Number) {
                    result.put("juttedPercent", config.optDouble("juttedPercent"));
                } else {
                    result.put("juttedPercent", 0.375);
                }
            } else {
                result.put("juttedPercent", 0.375);
            }
        } catch (Exception err) {

        }
        return result;
    }

    // 将 Map 转换成字符串
    public static String transMapToString(Map map){
        java.util.Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for(java.util.Iterator iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            entry = (java.util.Map.Entry)iterator.next();
            sb.append(entry.getKey().toString()).append( "'" ) .append( entry.getValue()==null ? "" : entry.getValue().toString ()).append (iterator.hasNext() ? "^" : "" );
        }
        return sb.toString();
    }

    // 将字符串转换成 Map
    public static Map transStringToMap(String mapString){
        Map map = new HashMap();
        java.util.StringTokenizer items;
        for(java.util.StringTokenizer entrys = new java.util.StringTokenizer(mapString, "^"); entrys.hasMoreTokens();
            map.put(items.nextToken(), items.hasMoreTokens() ? ((Object) (items.nextToken())) : null))
            items = new java.util.StringTokenizer(entrys.nextToken(), "'");
        return map;
    }


    /**
     * 获取xui 主配置的menus 数组
     *
     * @return
     */
    private JSONArray getMainMenus() {
        JSONObject gmuConfigJS = GmuManager.getInstance().loadGmuConfig("main");
        return gmuConfigJS != null ? gmuConfigJS.optJSONArray("menus") : null;
    }

    /**
     * 将icon图标转存至标准路径下
     *
     * @param icon
     * @param bundleUrl
     * @return 返回保存后的相对路径
     */
    private String copyIconToGmuIcon(String icon, String bundleUrl) {
        if (!TextUtils.isEmpty(icon)) {
            if (icon.startsWith(".")) {
                icon = icon.substring(1);
            }
            if (icon.startsWith("/")) {
                icon = icon.substring(1);
            }
        }
        String temps[] = icon.split("/");
        String fileName = temps[temps.length - 1];
        if (!TextUtils.isEmpty(bundleUrl)) {
            if (bundleUrl.startsWith("http://") || bundleUrl.startsWith("https://")) {
                // 联网的，下载图片后保存为png
                Uri uri = Uri.parse(bundleUrl);
                String url = uri.getScheme() + "://" + uri.getAuthority() + "/" + icon;
                Bitmap bitmap = ImageTool.getImageFromUrl(url);
                if (bitmap != null) {
                    File targetFile = new File(GmuManager.getInstance().getGmuFilePath() + "gmu/gmu_icon/" + fileName);
                    try {
                        if (!targetFile.getParentFile().exists()) {
                            targetFile.getParentFile().mkdirs();
                        }
                        if (!targetFile.exists()) {
                            targetFile.createNewFile();
                        }
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 本地的
                File temp;
                if (bundleUrl.startsWith("file://")) {
                    temp = new File(bundleUrl.substring(7));
                } else {
                    temp = new File(bundleUrl);
                    if (bundleUrl.startsWith("/")) {
                        bundleUrl = "file://" + bundleUrl;
                    } else {
                        bundleUrl = "file:///" + bundleUrl;
                    }
                }
                URL url;
                try {
                    url = new URL(bundleUrl);
                    if (temp.isDirectory()) {
                        GmuUtils.copyFile(temp.getAbsolutePath() + "/" + icon, GmuManager.getInstance().getGmuFilePath() + "gmu/gmu_icon/" + fileName);
                    } else {
                        URL imgUrl = new URL(url, icon);//用参数url构造新的url对象，有path绝对路径的会以root为基准
                        GmuUtils.copyFile(imgUrl.getPath(), GmuManager.getInstance().getGmuFilePath() + "gmu/gmu_icon/" + fileName);
                    }
                } catch (MalformedURLException e) {
                    return "";
                }
            }
        }
        return fileName.endsWith(".png") ? fileName.substring(0, fileName.lastIndexOf(".png")) : fileName;
    }

    /**
     * 切换tab结果回调
     */
    public interface IAppTabBarCall{
        void success();

        void fail(String msg);
    }
}
