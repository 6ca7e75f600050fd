/*
 * Connects JavaScript update requests to the live-update manager obtained from GmuManager and
 * answers through a static plugin callback. Each request method first checks that a manager exists
 * and, if not, replies with 10004. Otherwise it validates its parameters, where a missing value
 * gives 10001 and a wrong type gives 10002, then installs a listener on the manager and calls it.
 * Version-check results go to the current callback. Progress and failure events go to callbacks
 * that onUpgradeProgress and onUpgradeFail stored earlier in a static map, so those methods must
 * run first. Both fields are static, so every instance shares them.
 */
package com.wellebex.JSAPI;

import android.support.v4.app.FragmentActivity;

import com.wellebex.gmubase.Interface.ILiveUpdateManager;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateJSAPI {

    /**
     * Shared by all instances and replaced by each setPluginCallback call. The listeners below
     * read it when they fire, so a callback set after a check started still gets that check's
     * result.
     */
    private static IPluginCallback mPluginCallback;
    /**
     * Holds only the keys "updateProgress" and "updateFail". Each value is whatever callback was
     * current when the matching onUpgrade method ran, so it outlives later setPluginCallback
     * calls.
     */
    private static HashMap<String,IPluginCallback> callbackHashMap = new HashMap<>();

    public static void setPluginCallback(IPluginCallback callback){
        mPluginCallback = callback;
    }
    /**
     * 版本检测
     */
    public void checkAppVersion(JSONObject params){

        // Read before the manager check and passed to checkLiveUpdateVersion below.
        FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

        //检测版本升级
        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if(liveUpdateManager != null) {
            // The listener is installed before checkLiveUpdateVersion is called, so it is already
            // in place when the result arrives.
            liveUpdateManager.setCheckUpdateCallBack(new ICheckUpdateCallBack() {
                @Override
                public void checkSuccess(JSONObject checkResultJson) {

                    try {
                        JSONObject resultJSON = new JSONObject();
                        // optString yields "" for a missing key and optBoolean yields false, so
                        // the reply always carries all five fields.
                        resultJSON.put("version",checkResultJson.optString("version"));
                        resultJSON.put("desc",checkResultJson.optString("desc"));
                        resultJSON.put("url",checkResultJson.optString("url"));
                        resultJSON.put("isFocus",checkResultJson.optBoolean("isFocus"));
                        resultJSON.put("notifyDay",checkResultJson.optString("notifyDay"));

                        if(mPluginCallback != null)
                            mPluginCallback.sendSuccessInfoJavascript(resultJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void checkFail(String code, String msg) {
                    try {
                        //失败时返回空的版本信息
                        JSONObject errorJSON = new JSONObject();
                        // JavaScript receives a success with {}, so the caller must tell a failed
                        // check apart by the missing version field.
                        if(mPluginCallback != null)
                                mPluginCallback.sendSuccessInfoJavascript(errorJSON);


                    }catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            });
            liveUpdateManager.checkLiveUpdateVersion(activity);
        }
        else{
            // Reached when no live-update manager is integrated.
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
        }

    }

    /**
     * 版本升级流程开始
     */
    public void upgradeStart(JSONObject params){

        // With null params, neither success nor failure is sent to JavaScript.
        if (params != null) {
            JSONObject jsonObject = params;
            String url;
            // An absent key or a JSON null gives 10001. A present non-string value, such as the
            // number 5, gives 10002.
            if(jsonObject.has("url") && !jsonObject.isNull("url")){
                Object urlObj = jsonObject.opt("url");
                if(urlObj instanceof  String){
                    url = jsonObject.optString("url");
                }else{

                    if(mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[url]");

                    return;
                }

            }else {

                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[url]");

                return;
            }

            //开始升级流程
            ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
            if(liveUpdateManager != null) {
                liveUpdateManager.setStartUpdateCallBack(new IUpdateStartCallBack() {
                    @Override
                    public void updateProgress(float progress) {
                        try {
                            JSONObject resultJSON = new JSONObject();
                            // Scales the fraction to a whole percent by truncating. For example,
                            // 0.456 becomes 45.6 and then 45.
                            resultJSON.put("progress", (int) (100 * progress));
                            // The lookup happens on every event, so registering onUpgradeProgress
                            // after the start still catches later events. If it was never
                            // registered, nothing is sent.
                            IPluginCallback iPluginCallback = callbackHashMap.get("updateProgress");
                            if(iPluginCallback != null)
                                iPluginCallback.sendSuccessInfoJavascript(resultJSON,true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateFail(String code, String msg) {

                        try {
                            JSONObject errorJSON = new JSONObject();
                            errorJSON.put("code",code);
                            errorJSON.put("msg",msg);
                            // The failure code and message reach JavaScript through the success
                            // channel of the callback stored by onUpgradeFail.
                            IPluginCallback iPluginCallback = callbackHashMap.get("updateFail");
                            if(iPluginCallback != null) {
                                iPluginCallback.sendSuccessInfoJavascript(errorJSON, true);
                            }



                        }catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
                liveUpdateManager.upgradeStart(url);

                // This acknowledges that the upgrade started. Progress and failure arrive later
                // through the mapped callbacks.
                if(mPluginCallback != null)
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
            else{
                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }
    /**
     * 升级过程中的取消
     */
    public void upgradeCancel(JSONObject params){

        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if(liveUpdateManager != null) {
            liveUpdateManager.upgradeCancel();

            if(mPluginCallback != null)
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
        else{
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
        }
    }
    /**
     * 升级过程中的中止
     */
    public void upgradeAbort(JSONObject params){

        ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
        if(liveUpdateManager != null) {
            liveUpdateManager.upgradeAbort();

            if(mPluginCallback != null)
                mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
        }
        else{
            if(mPluginCallback != null)
                mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
        }
    }
    /**
     * showUpgradeDialog检测版本升级
     */
    public void showUpgradeDialog(final JSONObject params){
        if (params != null) {

            //必填参数version
            if(params.has("version") && !params.isNull("version")){
                Object versionObj = params.opt("version");

                if(!(versionObj instanceof String)){

                    if(mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[version]");

                    return;
                }

            }else {

                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[version]");

                return;
            }

            //必填参数desc
            if(params.has("desc") && !params.isNull("desc")) {
                Object descObj = params.opt("desc");

                if(!(descObj instanceof String)){

                    if(mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[desc]");

                    return;
                }
            }else {

                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[desc]");

                return;
            }

            //必填参数url
            if(params.has("url") && !params.isNull("url")) {
                Object urlObj = params.opt("url");

                if(!(urlObj instanceof String)){

                    if(mPluginCallback != null)
                        mPluginCallback.sendFailInfoJavascript("10002", "参数格式不正确:[url]");

                    return;
                }
            }else {

                if(mPluginCallback != null)
                    mPluginCallback.sendFailInfoJavascript("10001", "缺少必要的参数:[url]");

                return;
            }


            final ILiveUpdateManager liveUpdateManager = GmuManager.getInstance().getLiveUpdateManager();
            if(liveUpdateManager != null) {
                liveUpdateManager.setShowUpdateDialogCallBack(new IShowUpdateDialogCallBack(){

                    @Override
                    public void showSuccess(JSONObject resultJson) {

                    }

                    @Override
                    public void showFail(String code, String msg) {

                        try {
                            JSONObject errorJSON = new JSONObject();
                            errorJSON.put("code",code);
                            errorJSON.put("msg",msg);
                            // Uses the same "updateFail" key as upgradeStart, so one registered
                            // callback receives failures from both the dialog and the upgrade.
                            IPluginCallback iPluginCallback = callbackHashMap.get("updateFail");
                            if(iPluginCallback != null)
                                iPluginCallback.sendSuccessInfoJavascript(errorJSON,true);


                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The whole params object is passed on, including any fields beyond the three that
                // were checked.
                liveUpdateManager.showUpgradeDialog(params);

                if(mPluginCallback != null)
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
            }
            else{
                if(mPluginCallback != null)
                   mPluginCallback.sendFailInfoJavascript("10004", "API内部错误:未集成对应的JSAPI");
            }
        }
    }
    /**
     * 回调进度
     */
    public void onUpgradeProgress(JSONObject params){

        // Stores whichever callback is current now. A later call replaces it.
        callbackHashMap.put("updateProgress",mPluginCallback);
    }
    /**
     * 回调失败
     */
    public void onUpgradeFail(JSONObject params){

        // Stores the callback used by both the upgradeStart and showUpgradeDialog failure
        // listeners.
        callbackHashMap.put("updateFail",mPluginCallback);
    }
}
