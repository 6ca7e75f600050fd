/*
 * Exposes screen controls to page JavaScript. setKeepScreenOn adds or clears the keep-screen-on
 * window flag on the current activity. resetSupportScreenOrientation turns off orientation
 * listening on the current page. Replies go through the static IPluginCallback, which
 * setPluginCallback installs and every instance shares; while it is null, each reply is silently
 * dropped, so it must be set before these calls matter.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.view.WindowManager;

import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕设置JS API
 */
public class ScreenJSAPI  {

    /**
     * Static, so the last callback set is used by every instance of this class.
     */
    private static IPluginCallback mPluginCallback;
    private static HLPushReceiveCallBack mPushCallBack;

    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void setKeepScreenOn(JSONObject params){
        if(params != null && params.has("keepScreenOn")){
            // optString turns an explicit JSON null into the text "null", so {"keepScreenOn":
            // null} is reported as a missing parameter (10001) instead of being read as false.
            if(params.optString("keepScreenOn").equals("null")){
                if(mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[keepScreenOn]");
                }
                return;
            }

            // Values that are neither booleans nor "true"/"false" strings fall back to false and
            // so clear the flag.
            boolean keepScreenOn = params.optBoolean("keepScreenOn",false);

            // Fetched once and used by both branches; a null activity leads to the 10004 reply.
            final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();

            if(keepScreenOn){
                if(activity != null){
                    // Window flags are changed on the UI thread, and the success reply is sent
                    // right after posting, so it can reach the page before the flag is applied.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                    JSONObject retData = new JSONObject();
                    try {
                        retData.put("result", "success");

                        if(mPluginCallback != null){
                            mPluginCallback.sendSuccessInfoJavascript(retData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Reached only when there is no current activity, since the branch above returns.
                if(mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
                }

            }else{
                if(activity != null){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });

                    JSONObject retData = new JSONObject();
                    try {
                        retData.put("result", "success");

                        if(mPluginCallback != null){
                            mPluginCallback.sendSuccessInfoJavascript(retData);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                if(mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
                }

            }
        }else{
            if(mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[keepScreenOn]");
            }
            return;
        }

    }

    /**
     * 关闭当前页面的设备方向监听
     */
    public void resetSupportScreenOrientation(JSONObject params) {
        // Only a PageBaseFragment page is handled; for any other or null page, no reply is sent at
        // all.
        Object object = HybridCore.getInstance().getPageManager().getCurrentPage();

        if (object instanceof PageBaseFragment) {
            if (mPluginCallback != null) {
                // The success reply goes out before the listener is disabled.
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }
            PageBaseFragment pageBaseFragment = (PageBaseFragment) object;
            pageBaseFragment.disablePhoneOrientationEventListener();
        }

    }

}
