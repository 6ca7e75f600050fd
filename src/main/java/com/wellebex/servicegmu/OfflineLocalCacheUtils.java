package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLocalCacheUtils {
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static final String OFFLINE_VERSION_MAP = "offline_version_map";
    private static final String OFFLINE_JS_API_PERMISSION_MAP = "light_jsapiPermission_map";

    private static final String REMOTE_CONFIG_MAP = "remote_config_map";
    private static final String LOCAL_CACHED_CONFIG_MAP = "local_cached_config_map";
    private static final String LOCAL_UESD_CONFIG_MAP = "local_uesd_config_map";;


    private static final SharedPreferencesManager spManager = new SharedPreferencesManager();

    public static JSONObject getOfflineWidgetCache(String random){
        JSONObject data = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP);
        if(!TextUtils.isEmpty(packageStr)){
            ConcurrentHashMap<String, String> widgetsMap = transStringToMap(packageStr);
            Object val = widgetsMap.get(random);
            if(val != null){
                try {
                    data = new JSONObject(val.toString());
                } catch (JSONException e) {

                }
            }
        }
        return data;
    }

    public static void updateOfflineWidgetCache(String random, String cache){
        ConcurrentHashMap<String, String> widgetsMap = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP);
        if(!TextUtils.isEmpty(packageStr)){
            widgetsMap = transStringToMap(packageStr);
        }else{
            widgetsMap = new ConcurrentHashMap<String, String>(1);
        }
        widgetsMap.put(random, cache);
        GmuOfflinePackManager.setCurrentOfflineWidgetMap(widgetsMap);
        spManager.setPreferenceValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP, transMapToString(widgetsMap));
    }

    public static void alignOfflineWidgetOfTheServer(Set<String> onLineRandomSet){
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP);
        if(!TextUtils.isEmpty(packageStr)){
            ConcurrentHashMap<String, String> widgetsMap = transStringToMap(packageStr);
            Iterator<Map.Entry<String, String>> it = widgetsMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, String> entry = it.next();
                String random = entry.getKey();
                if(!onLineRandomSet.contains(random)){
                    it.remove();
                }
            }
            GmuOfflinePackManager.setCurrentOfflineWidgetMap(widgetsMap);
            spManager.setPreferenceValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP, transMapToString(widgetsMap));
        }
    }

    public static void clearOfflineWidgetCache(){
        if(GmuOfflinePackManager.CurrentOfflineWidgetMap != null){
            GmuOfflinePackManager.CurrentOfflineWidgetMap.clear();
        }
        spManager.setPreferenceValue(OfflineLocalCacheUtils.OFFLINE_WIDGETS_MAP, "");
    }

    public static String getOfflineVersionCache(String id){
        String val = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_VERSION_MAP);
        ConcurrentHashMap<String, String> versionsMap = transStringToMap(packageStr);
        if(!TextUtils.isEmpty(packageStr)){
            Object objval = versionsMap.get(id);
            if(objval != null){
                val = objval.toString();
            }
        }
        return val;
    }
    public static Map<String, String> getOfflineVersionCacheMap(){
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_VERSION_MAP);
        ConcurrentHashMap<String, String> versionsMap = transStringToMap(packageStr);

        return versionsMap;
    }

    public static void updateOfflineVersionCache(String id,String version){

        ConcurrentHashMap<String, String> versionsMap = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.OFFLINE_VERSION_MAP);
        if(!TextUtils.isEmpty(packageStr)){
            versionsMap = transStringToMap(packageStr);
        }else{
            versionsMap = new ConcurrentHashMap<String, String>(1);
        }
        versionsMap.put(id, version);
        spManager.setPreferenceValue(OfflineLocalCacheUtils.OFFLINE_VERSION_MAP, transMapToString(versionsMap));
    }




    public static void updateJsApiPermissionMap(String id,String version,String[] jsapiarr){

        try {
            JSAPIManager.offlineVersionJsApiMap =  spManager.getListMapDataFromSharePreference(OFFLINE_JS_API_PERMISSION_MAP);
            JSAPIManager.offlineVersionJsApiMap.put(id+"_"+version, Arrays.asList(jsapiarr));
            spManager.saveListMapDataToSharePreference(OFFLINE_JS_API_PERMISSION_MAP, JSAPIManager.offlineVersionJsApiMap);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }


    public static ConcurrentHashMap<String, String> getRemoteConfigMap(){

        ConcurrentHashMap<String, String> remoteConfigMap = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.REMOTE_CONFIG_MAP);
        remoteConfigMap = transStringToMap(packageStr);

        return remoteConfigMap;
    }
    public static void updateRemoteConfigMap(ConcurrentHashMap<String, String> configMap){

        String configMapstr = transMapToString(configMap);
        spManager.setPreferenceValue(OfflineLocalCacheUtils.REMOTE_CONFIG_MAP, configMapstr);
    }
    public static ConcurrentHashMap<String, String> getLocalCachedConfigMap(){

        ConcurrentHashMap<String, String> localCachedConfigMap = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.LOCAL_CACHED_CONFIG_MAP);
        localCachedConfigMap = transStringToMap(packageStr);

        return localCachedConfigMap;
    }
    public static void updateLocalCachedConfigMap(ConcurrentHashMap<String, String> configMap){

        String configMapstr = transMapToString(configMap);;
        spManager.setPreferenceValue(OfflineLocalCacheUtils.LOCAL_CACHED_CONFIG_MAP, configMapstr);
    }
    public static ConcurrentHashMap<String, String> getLocalUsedConfigMap(){

        ConcurrentHashMap<String, String> localCachedConfigMap = null;
        String packageStr = SharedPreferencesManager.getStringPreferenceSaveValue(OfflineLocalCacheUtils.LOCAL_UESD_CONFIG_MAP);
        localCachedConfigMap = transStringToMap(packageStr);

        return localCachedConfigMap;
    }
    public static void updateLocalUsedMap(ConcurrentHashMap<String, String> configMap){

        String configMapstr = transMapToString(configMap);
        spManager.setPreferenceValue(OfflineLocalCacheUtils.LOCAL_UESD_CONFIG_MAP, configMapstr);
    }




    private static ConcurrentHashMap<String, String> transStringToMap(String mapString){
        ConcurrentHashMap<String, String> configMap = new ConcurrentHashMap<String, String>();
        if(!TextUtils.isEmpty(mapString)){
            StringTokenizer items;
            for(StringTokenizer entrys = new StringTokenizer(mapString, "^"); entrys.hasMoreTokens();
                configMap.put(items.nextToken(), items.hasMoreTokens() ? items.nextToken() : ""))
                items = new StringTokenizer(entrys.nextToken(), "'");
        }
        return configMap;
    }
    private static  String transMapToString(ConcurrentHashMap<String, String> configMap){
        StringBuilder sb = new StringBuilder();
        if(configMap != null && !configMap.isEmpty()){
            Iterator<Map.Entry<String, String>> it = configMap.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, String> entry = it.next();
                sb.append(entry.getKey()).append("'");
                //值中的 ' 与 ^ 会被当成分隔符，写成 JSON 转义，读出的 JSON 不变
                sb.append(entry.getValue() == null ? "" : entry.getValue().replace("'", "\\u0027").replace("^", "\\u005e"));
                sb.append(it.hasNext() ? "^" : "");
            }
        }
        return sb.toString();
    }
}
