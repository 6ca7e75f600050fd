/*
 * Lets JavaScript log a user in or out, store profile fields and read them back, all through the
 * static UserManager, with replies sent to a static plugin callback. login and setInfo parse the
 * same fields and differ only in which UserManager method receives the core ones. Both, like
 * logout, return without any reply in mini-app mode. getInfo has no such gate and fills empty
 * values wherever UserManager returns null. After logging out while a login still persists, logout
 * brings the host app's task to the front and ends the mini-app process.
 */
package com.wellebex.JSAPI;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserJSAPI {
    /**
     * Static, so it is shared by all instances and replaced by setPluginCallback.
     */
    private static IPluginCallback mPluginCallback;

    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void login(final JSONObject params) {
        // In mini-app mode the call ends without sending success or failure.
        if(HybridCore.getInstance().isMiniAppMode()) return;

        // An empty object still passes this check, because its text is "{}". Every field then
        // reads as "" and login proceeds with blank values.
        if (params == null || TextUtils.isEmpty(params.toString())) {
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null , "参数格式不正确", "参数格式不正确:Params are empty!");
            return;
        }

        String uid = params.optString("uid");
        String mobile = params.optString("mobile");
        String token = params.optString("token");
        String nickname = params.optString("nickname");
        String photoURL = params.optString("photoURL");
        String expirydate = params.optString("expirydate");

        String country = params.optString("country");
        String province = params.optString("province");
        String city = params.optString("city");
        String language = params.optString("language");
        // Only an Integer is taken. JSON 2 parses as Integer, but 2.0 (Double) or "2" (String)
        // leave gender null and it is not set.
        Object objectGender = params.opt("gender");
        Integer gender = null;
        if(objectGender instanceof Integer){
            gender = (Integer) objectGender;
        }

        JSONObject extraInfo = params.optJSONObject("extraInfo");
        // Defaults to false when absent. The same flag goes to every UserManager setter below.
        boolean logoutWhenExit = params.optBoolean("logoutWhenExit");
        UserManager.userLogin(uid, token, mobile, nickname, photoURL, expirydate,extraInfo,logoutWhenExit);

        // Missing keys read as "", so absent fields are skipped instead of cleared.
        if(!country.equals("")) UserManager.setCountry(country,logoutWhenExit);
        if(!province.equals("")) UserManager.setProvince(province,logoutWhenExit);
        if(!city.equals("")) UserManager.setCity(city,logoutWhenExit);
        if(!language.equals("")) UserManager.setLanguage("zh_CN",logoutWhenExit);
        // Values outside 0 to 2, such as 5, are ignored.
        if( gender != null && (gender == 0 || gender ==1 || gender ==2)) UserManager.setGender(gender,logoutWhenExit);

        try {
            if (mPluginCallback != null) {
                JSONObject returnJsonObj = new JSONObject();
                returnJsonObj.put("result", "login success");
                mPluginCallback.sendSuccessInfoJavascript(returnJsonObj);
            }
        }catch (JSONException e){
            e.printStackTrace();
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    public void logout(final JSONObject params){
        if(HybridCore.getInstance().isMiniAppMode()) return;
        UserManager.userLogout();

        //仍处于登录状态时,切回主应用的任务并结束小程序进程
        if (UserManager.userHasLogin()) {
            ActivityManager activityManager = (ActivityManager) HybridCore.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
			// Scans up to 30 running tasks for the first one whose base activity is in this app's
			// package and whose short class name lacks "LMA".
			List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(30);
			// Stays 0 if no task matches, and 0 is then passed to moveTaskToFront.
			int taskID = 0;
            String currentAppId = AppConfig.getAppId();
			for(int i = 0 ; i < tasks.size(); i++) {
				if(currentAppId.equals(tasks.get(i).baseActivity.getPackageName()) && !tasks.get(i).baseActivity.getShortClassName().contains("LMA")) {
					taskID = tasks.get(i).id;
					break;
				}
			}
            activityManager.moveTaskToFront(taskID, ActivityManager.MOVE_TASK_NO_USER_ACTION);
            // Runs after the host task has been moved to the front.
            HybridCore.getInstance().getPageManager().killMiniappProcess();
        }

        // Success is reported whether or not the task switch above happened.
        try {
            JSONObject returnJsonObj = new JSONObject();
            returnJsonObj.put("result", "logout success");
            if (mPluginCallback != null){
                mPluginCallback.sendSuccessInfoJavascript(returnJsonObj);
            }
        } catch (Exception e) {
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    public void setInfo(final JSONObject params){
        // Same mini-app gate as login: no reply is sent.
        if(HybridCore.getInstance().isMiniAppMode()) return;

        if (params == null || TextUtils.isEmpty(params.toString())) {
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null , "参数格式不正确", "参数格式不正确:Params are empty!");
            return;
        }

        String uid = params.optString("uid");
        String mobile = params.optString("mobile");
        String token = params.optString("token");
        String nickname = params.optString("nickname");
        String photoURL = params.optString("photoURL");
        String expirydate = params.optString("expirydate");

        String country = params.optString("country");
        String province = params.optString("province");
        String city = params.optString("city");
        String language = params.optString("language");
        Object objectGender = params.opt("gender");
        Integer gender = null;
        if(objectGender instanceof Integer){
            gender = (Integer) objectGender;
        }

        JSONObject extraInfo = params.optJSONObject("extraInfo");
        boolean logoutWhenExit = params.optBoolean("logoutWhenExit");
        // Same parsing as login. Only this call differs: it uses setUserInfo instead of userLogin.
        UserManager.setUserInfo(uid, token, mobile, nickname, photoURL, expirydate,extraInfo,logoutWhenExit);

        if(!country.equals("")) UserManager.setCountry(country,logoutWhenExit);
        if(!province.equals("")) UserManager.setProvince(province,logoutWhenExit);
        if(!city.equals("")) UserManager.setCity(city,logoutWhenExit);
        if(!language.equals("")) UserManager.setLanguage("zh_CN",logoutWhenExit);
        if( gender != null && (gender == 0 || gender ==1 || gender ==2)) UserManager.setGender(gender,logoutWhenExit);

        try {
            JSONObject returnJsonObj = new JSONObject();
            returnJsonObj.put("result", "setUserInfo success");
            if (mPluginCallback != null)
                mPluginCallback.sendSuccessInfoJavascript(returnJsonObj);
        } catch (Exception e) {
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * Not gated by mini-app mode, unlike the other methods.
     */
    public void getInfo(final JSONObject params){
        JSONObject resultObj = new JSONObject();
            try {
                String uid = UserManager.getUid();
                String mobile = UserManager.getMobile();
                String token =  UserManager.getToken();
                String nickname =  UserManager.getNickname();
                String photoURL = UserManager.getPhotoURL();
                String expirydate =  UserManager.getExpiryDate();
                JSONObject extraInfo =  UserManager.getExtraInfo();

                String country =UserManager.getCountry();
                String province = UserManager.getProvince();
                String city =  UserManager.getCity();
                String language =  UserManager.getLanguage();
                int gender = UserManager.getGender();


                // Null values become "" (or {} for extraInfo), so every key is always present.
                resultObj.put("uid", uid == null ? "" : uid);
                resultObj.put("mobile", mobile == null ? "" : mobile);
                resultObj.put("token", token == null ? "" : token);
                resultObj.put("nickname", nickname == null ? "" : nickname);
                resultObj.put("photoURL", photoURL == null ? "" : photoURL);
                resultObj.put("expirydate", expirydate == null ? "" : expirydate);
                resultObj.put("extraInfo", extraInfo == null ? new JSONObject() : extraInfo);

                resultObj.put("country", country == null ? "" : country);
                resultObj.put("province", province == null ? "" : province);
                resultObj.put("city", city == null ? "" : city);
                resultObj.put("language", language == null ? "" : language);
                // Any value outside 0 to 2 is reported as 0. For example, 7 is returned as 0.
                resultObj.put("gender", gender == 0 || gender ==1 || gender ==2 ? gender : 0);
            } catch (Exception e) {
                e.printStackTrace();
                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null , "10004", "API内部错误:" + e.getMessage());
            }
            // resultObj stays "{}" only when the try above threw before its first put. That path
            // sends 10002 after the 10004 already sent.
            if (!resultObj.toString().equals("{}")) {
                JSONObject obj = new JSONObject();

                try{
                    // JavaScript receives the profile nested under "result".
                    obj.put("result", resultObj);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(obj);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript(null , "10004", "API内部错误:" + e.getMessage());
                }
            } else {
                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript(null , "10002", "参数格式不正确:User info is empty!");
            }
         }
}
