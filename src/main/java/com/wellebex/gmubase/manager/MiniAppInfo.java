/*
 * Picks which of five splash activity classes hosts a mini app launch and keeps its bookkeeping in
 * MultiProcessDataHelper under three keys. "miniapplist" maps each mini-app key to its config
 * JSON, "splashpage" maps each splash activity name back to the mini-app key using it, and
 * "miniappMode" maps keys to a standalone flag. generateSplashClassName inspects running tasks for
 * splash activities already in use, then either reuses the one recorded for the same mini app or
 * takes the first free slot. It writes the choice through setConfig and updateSplashPageList. When
 * no splash activity is running, both tables are cleared first.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppInfo {
    public static final int MINI_PACKAGE_TYPE_PLATFORM = 0;
    public static final int MINI_PACKAGE_TYPE_OFFLINE  = 1;
    public static final int MINI_PACKAGE_TYPE_NETWORK  = 2;

    public String id         = null;
    public String url        = null;
    public String dataDomain = null;//数据域
    public int    packageType;
    public String splashActivity;
    public String offlineWidgetId;

    public static String generateSplashClassName(Context context, String miniAppKey, JSONObject params) {
        ActivityManager manager                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 30 tasks. From those whose base activity belongs to this package, it
        // collects the short class names containing "LMASplashActivity"; these are the splash
        // activities currently occupied.
        List<ActivityManager.RunningTaskInfo>  runningTaskInfos = manager.getRunningTasks(30);//获取运行的task列表
        String                                 pkg              = context.getPackageName();//获取包名
        String                                 splashClass      = "LMASplashActivity";
        ArrayList<String>                      activitys        = new ArrayList<>();
        for (int i = 0; i < runningTaskInfos.size(); i++) {
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
            ComponentName   componentName   = runningTaskInfo.baseActivity;
            if (pkg.equals(componentName.getPackageName())) {
                if (componentName.getShortClassName().contains(splashClass)) {
                    activitys.add(componentName.getShortClassName());
                }
            }
        }

        if (activitys.size() == 0) {
            clearSplashMiniappKeyTable();
        }

        boolean needKeep    = false;
        // getConfig returns an empty object rather than null, so the miniApp null checks below
        // always pass, and a new key gets an empty config with the choice written into it.
        JSONObject miniApp  = getConfig(miniAppKey);

        String splashName   = "";
        int scene = 1000;

        if (miniApp != null) {
            splashName = miniApp.optString("splashPage");
        }

        // Scene comes from params["scene"], defaulting to 1000 when that value is not an int.
        // Without it, the scene is 1037 when launched from a splash activity, from an LMAActivity
        // or with params["openbyminiapp"], and 1000 otherwise.
        if (params != null && params.has("scene")) {
            scene = params.optInt("scene",1000);
        } else if (context.getClass().getSimpleName().contains("LMASplashActivity") || context.getClass().getSimpleName().equals("LMAActivity")
            || (params != null && params.has("openbyminiapp"))) {
            scene = 1037;
        }

        int splashPageNumber = 1;

        //判断是不是已经有了启动记录
        if (activitys.size() > 0) {
            int splashTableCount = 5;
            // Slot i records whether splash activity number i+1 is taken; 1 means occupied.
            int[] splashTable = new int[splashTableCount];
            for (int i = 0; i < splashTableCount; i++){
                splashTable[i] = 0;
            }

            int splashIndex = 1;
            // The base class maps to number 1. Other names are parsed from the characters after
            // the 38-character "com.wellebex.miniapp.LMASplashActivity", so
            // "com.wellebex.miniapp.LMASplashActivity3" gives 3. A name without that form throws
            // out of this method.
            for (int i = 0; i < activitys.size(); i++) {
                //splash名称映射
                splashIndex = "com.wellebex.miniapp.LMASplashActivity".equals(activitys.get(i))
                    ? 1 : Integer.valueOf(((String) activitys.get(i)).substring(38));

                // The activity is reused only if it is the one this mini app last used and the
                // splashpage table still maps it to this key. In that case every slot is marked
                // busy and the loop stops, leaving splashIndex at that activity's number.
                if (((String) activitys.get(i)).equals(splashName)) {

                    //当前启动的小程序和该界面记录的小程序相同，沿用该界面
                    if (miniAppKey.equals(getMiniAppKeyBySplashPage(splashName))) {
                        splashTable[0] = 1;
                        splashTable[1] = 1;
                        splashTable[2] = 1;
                        splashTable[3] = 1;
                        splashTable[4] = 1;
                        needKeep = true;
                        break;
                    } else {
                        //当前启动的小程序和该界面记录的小程序不同，需要重新分配界面
                        splashTable[splashIndex - 1] = 1;
                    }
                } else {
                    splashTable[splashIndex - 1] = 1;
                }

                // Runs only if the loop did not break. HybridCore.deleteConfig is called for the
                // key. With more than four splash activities running, the last one found is stored
                // under "scene" and returned at once, skipping the splashpage table update.
                if (i == activitys.size() - 1) {
                    HybridCore.getInstance().deleteConfig(miniAppKey);
                    if (activitys.size() > 4) {
                        String lastSplash = activitys.get(i);
                        if (miniApp != null) {
                            try {
                                miniApp.put("splashPage", lastSplash);
                                miniApp.put("scene", scene);
                                setConfig(miniAppKey, miniApp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        return lastSplash;
                    }
                }
            }
            String tableStr = "";
            for (int i = 0; i < splashTableCount; i++) {
                tableStr += "splash[" + i + "]=" + splashTable[i];
            }
            //沿用时为该界面的编号，否则取第一个空闲编号
            splashPageNumber = needKeep ? splashIndex : 1;
            for (int i = 0; i < splashTableCount; i++) {
                if (splashTable[i] == 0) {
                    splashPageNumber = i + 1;
                    break;
                }
            }
            // Numbers here are 1 to 5, so the modulo leaves them unchanged; 0 or 1 selects the
            // unsuffixed class name.
            splashPageNumber = splashPageNumber % 6;
        }


        String miniAppSplashActivity = "com.wellebex.miniapp."
            + (splashPageNumber != 0 && splashPageNumber != 1 ? "LMASplashActivity" + splashPageNumber : splashClass);

        //启动记录保存
        if (miniApp != null) {
            try {
                miniApp.put("splashPage", miniAppSplashActivity);
                miniApp.put("lmajumpscene", scene);
                setConfig(miniAppKey, miniApp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        updateSplashPageList(miniAppSplashActivity, miniAppKey);
        return miniAppSplashActivity;
    }

    /**
     * Returns the key's object from the stored "miniapplist" JSON. Returns a new empty object when
     * nothing is stored, the key is missing or parsing fails.
     */
    static public JSONObject getConfig(String key) {
        String mini_app_list = MultiProcessDataHelper.getInstance().get("miniapplist");
        JSONObject obj = null;
        if (!TextUtils.isEmpty(mini_app_list)) {
            try {
                obj = new JSONObject(mini_app_list).optJSONObject(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (obj == null) {
            obj = new JSONObject();
        }
        return obj;
    }

    static public void setConfig(String key, JSONObject config) {
        if (!TextUtils.isEmpty(key)) {
            // A real config is merged into the stored map. Null or JSONObject.NULL removes the key
            // instead and deletes the whole entry once the map is empty; an empty key does
            // nothing.
            if (config != null && config != JSONObject.NULL) {
                String mini_app_list = MultiProcessDataHelper.getInstance().get("miniapplist");
                try {
                    JSONObject obj = (TextUtils.isEmpty(mini_app_list) ? new JSONObject() : new JSONObject(mini_app_list));
                    obj.put(key, config);
                    MultiProcessDataHelper.getInstance().set("miniapplist", obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String mini_app_list = MultiProcessDataHelper.getInstance().get("miniapplist");
                try {
                    // If the stored text cannot be parsed, the JSONException is caught and nothing
                    // changes.
                    JSONObject obj = new JSONObject(mini_app_list);
                    obj.remove(key);
                    if (obj.length() == 0) {
                        MultiProcessDataHelper.getInstance().delete("miniapplist");
                    } else {
                        MultiProcessDataHelper.getInstance().set("miniapplist", obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static public void deleteConfig(String key) {
        setConfig(key, null);
    }

    public static void updateSplashPageList(String splashPage, String miniAppKey) {
        String splashpage = MultiProcessDataHelper.getInstance().get("splashpage");
        try {
            JSONObject obj = (TextUtils.isEmpty(splashpage) ? new JSONObject() : new JSONObject(splashpage));
            // A later call for the same splash activity overwrites its mapping, so each activity
            // names one mini app.
            obj.put(splashPage, miniAppKey);
            MultiProcessDataHelper.getInstance().set("splashpage", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getMiniAppKeyBySplashPage(String splashPage) {
        String miniAppKey = "";
        String splashpage = MultiProcessDataHelper.getInstance().get("splashpage");
        try {
            JSONObject obj = (TextUtils.isEmpty(splashpage) ? new JSONObject() : new JSONObject(splashpage));
            // optString yields an empty string when the activity has no mapping, so comparing it
            // with a real key gives false.
            miniAppKey = obj.optString(splashPage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return miniAppKey;
    }

    /**
     * Wipes all mini app configs as well as the splash mappings.
     */
    public static void clearSplashMiniappKeyTable() {
        MultiProcessDataHelper.getInstance().delete("miniapplist");
        MultiProcessDataHelper.getInstance().delete("splashpage");
    }

    public static void setMiniAppLaunchMode(String miniAppKey, boolean standalone) {
        String miniAppLunchModeStr = MultiProcessDataHelper.getInstance().get("miniappMode");
        try {
            JSONObject obj = (TextUtils.isEmpty(miniAppLunchModeStr) ? new JSONObject() : new JSONObject(miniAppLunchModeStr));
            obj.put(miniAppKey, standalone);
            MultiProcessDataHelper.getInstance().set("miniappMode", obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean getMiniAppLaunchMode(String miniAppKey) {
        // Standalone is the default: an empty key, no stored modes, a missing key or unparsable
        // data all give true.
        if (TextUtils.isEmpty(miniAppKey)) return true;

        String miniAppLunchModeStr = MultiProcessDataHelper.getInstance().get("miniappMode");
        if (!TextUtils.isEmpty(miniAppLunchModeStr)) {
            try {
                return new JSONObject(miniAppLunchModeStr).optBoolean(miniAppKey, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
