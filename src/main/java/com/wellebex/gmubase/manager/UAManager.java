/*
 * Builds the app's user-agent additions: a fixed-format fragment describing device, OS, screen and
 * device id, and a merge routine that inserts or updates a LightOS/web or LightOS/native marker in
 * an existing UA string using data passed from script. A custom UA string is kept in shared
 * preferences and is appended only when the fragment is first added to a UA that has no marker.
 */
package com.wellebex.gmubase.manager;

import android.os.Build;
import android.text.TextUtils;

import com.wellebex.gmubase.network.GMUServiceHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

/**
 * Light UA 生成与自定义UA存取
 */
public class UAManager {

    /**
     * 生成默认的lighter UA片段，格式如下：
     * dev/HUAWEI RIO-AL00 sys/android sysv/5.1 fwv/1.0.0 rt/1080*1794 LightOS/web
     * 设备UUID不为空时在sysv之后追加 did/...
     */
    public static String getDefaultLightUA() {
        // Each part starts with a space, so the fragment can be appended directly to an existing
        // UA. The did part appears only when a device UUID is known. rt is width*height in pixels
        // from the current display metrics, for example 1080*1794.
        StringBuffer result = new StringBuffer("");
        result.append(" dev/" + android.os.Build.MODEL);
        result.append(" sys/" + "android");
        result.append(" sysv/" + android.os.Build.VERSION.RELEASE);
        if(!TextUtils.isEmpty(GMUServiceHelper.getInstance().getDeviceUUID()))
            result.append(" did/" + GMUServiceHelper.getInstance().getDeviceUUID());
        result.append(" fwv/" + "1.0.0");
        result.append(" rt/" + HybridCore.getInstance().getContext().getResources().getDisplayMetrics().widthPixels + "*" + HybridCore.getInstance().getContext().getResources().getDisplayMetrics().heightPixels);
        result.append(" LightOS/web");
        return result.toString();
    }


    /**
     * Lighter 自定义的UA生成器
     * 1. 原生UA中没有"LightOS/web"和"LightOS/native"：拼接默认lighter UA、js数据(不为空时用括号包裹)和自定义UA
     * 2. 原生UA中已有"LightOS/web(...)"或"LightOS/native(...)"：js为空时去掉该段，否则替换括号内的数据
     * 3. 原生UA中有"LightOS/web"或"LightOS/native"但不带括号：在其后追加"(js)"
     * 原生UA为空或出错时返回原生UA
     * @param oldUA 原生UA
     * @param js 拼接js带过来的字符串
     * @return
     */
    public static String getLightUA(String oldUA, String js){
        if(TextUtils.isEmpty(oldUA)){return oldUA;}
        String result = oldUA;
        try {
            //获取自定义UA ---- 类似于下发ua
            String customUA = getCustomUA();
            // Case 1 example: oldUA "Mozilla/5.0" with js "a=1" gives "Mozilla/5.0 dev/...
            // LightOS/web(a=1) " followed by the custom UA.
            if(!oldUA.contains("LightOS/web") && !oldUA.contains("LightOS/native"))
            {//代表里面没有lighter相关UA，拼接自定义UA ---- 此处带不带js的区别是是否拼接data追加数据
                String commonLighterStr = getDefaultLightUA();
                if(TextUtils.isEmpty(js)){
                    result =  oldUA + commonLighterStr +" "+ customUA;
                }
                else{
                    result =  oldUA + commonLighterStr + "(" + js + ") "+customUA;
                }
                return result;
            }
            if (oldUA.contains("LightOS/web(")) {
                //case2 web_____ 需要替换原来的data值
                String head =  oldUA.substring(oldUA.indexOf("LightOS/web("), oldUA.indexOf(")", oldUA.indexOf("LightOS/web(")) + 1);
                if(TextUtils.isEmpty(js))
                    result = oldUA.replace(head,"");
                else
                    result = oldUA.replace(head, "LightOS/web(" + js + ")");
            }
            else if (oldUA.contains("LightOS/native(")) {
                //case2 native_____ 需要替换原来的data值
                String head =  oldUA.substring(oldUA.indexOf("LightOS/native("), oldUA.indexOf(")", oldUA.indexOf("LightOS/native(")) + 1);
                if(TextUtils.isEmpty(js))
                    result = oldUA.replace(head,"");
                else
                    result = oldUA.replace(head, "LightOS/native(" + js + ")");
            }
            else if (oldUA.contains("LightOS/web")) {
                //case3 web
                result = oldUA.replace("LightOS/web", "LightOS/web("+js+")");
            }
            else if (oldUA.contains("LightOS/native")) {
                //case3 native
                result = oldUA.replace("LightOS/native", "LightOS/native("+js+")");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
       return result;
    }

    public static void setCustomUA(String ua){
        SharedPreferencesManager.setPreferenceValue("light_custom_user_agent", ua);
    }

    public static String getCustomUA(){
        return SharedPreferencesManager.getStringPreferenceSaveValue("light_custom_user_agent");
    }
}
