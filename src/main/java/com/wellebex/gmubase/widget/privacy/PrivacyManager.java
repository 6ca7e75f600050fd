/*
 * Decides whether the privacy page and a permission notice should be shown, keeping its state in
 * shared preferences under the flag and version keys. checkPrivacyShow loads the "privacy" config
 * and lets updatePrivacyFlag reset the seen flag when the config's version changes. It reports
 * true only when that flag is unset and a privacy URL exists, and showPrivacy then opens the page.
 * The singleton also holds the current PermissionTipView between showing and dismissing it.
 */
package com.wellebex.gmubase.widget.privacy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyManager {

    public static final String PRIVACYFLAG = "privacyFlag";
    public static final String PRIVACYVERSIONFLAG = "privacyVersion";
    public static final String PERMISSIONTIPFLAG = "permissionTipFlag";
    /**
     * Request result code handed to the privacy page through the bundle.
     */
    public static final int PRIVACY_RESULT = 110;
    public static final int PRIVACY_RESULT_EXITAPP = 99;
    private static PrivacyManager privacyManager = null;

    private String mData;
    private PermissionTipView tipView = null;


    public static PrivacyManager getInstance() {
        if (privacyManager == null) {
            privacyManager = new PrivacyManager();
        }
        return privacyManager;
    }


    public boolean checkPermissionTipShow() {
        // Stays true until the permission-tip flag has been stored as true.
        return !SharedPreferencesManager.getBooleanPreferenceSaveValue(PERMISSIONTIPFLAG);

    }

    public void showPermissionTipShow(Context context, int resId, IOverlayPermissionCallBack callBack) {
        tipView = new PermissionTipView(context);
        tipView.show(resId, callBack);
    }

    public void dismissPermissionTip() {
        if (tipView != null) {
            tipView.dismiss();
            // Cleared so a later dismiss does nothing until another tip is shown.
            tipView = null;
        }
    }

    /**
     * 输入为隐私条例配置json：
     *   - 如果version不存在或不是非空字符串，代表是没有升级的旧版本，一律设置为undefined。
     *   - 如果本次version和缓存version相同，不更新privacyFlag；如果两个version不同则更新privacyFlag为false
     */
    public void updatePrivacyFlag(JSONObject config) {
        if (config == null) return;
        try {
            String cachedVersion = SharedPreferencesManager.getStringPreferenceSaveValue(PRIVACYVERSIONFLAG);
            Object obj = config.opt("version");
            // A version that is missing, not a string or blank becomes "undefined", so a numeric
            // version 2 is also stored as "undefined".
            String version = (obj!=null && obj instanceof String && !TextUtils.isEmpty(((String) obj).trim()))?(String)obj:"undefined";
            // For example, cached "1.0" with config "1.1" resets the seen flag to false and caches
            // "1.1", so the page shows again; an empty cache always causes a reset.
            if (TextUtils.isEmpty(cachedVersion) || !version.equals(cachedVersion)) {
                SharedPreferencesManager.setPreferenceValue(PRIVACYFLAG, false);
                SharedPreferencesManager.setPreferenceValue(PRIVACYVERSIONFLAG, version);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 隐私条例是否需要显示
     * @return
     */
    public boolean checkPrivacyShow() {
        JSONObject data = GmuManager.getInstance().loadGmuConfig("privacy");
        //如果没有数据或者隐私条例内容为空，则不显示。
        JSONObject config;
        // Without a config entry the page is never shown, and the version check is skipped as
        // well.
        if (data == null || !data.has("config")) return false;
        config = data.optJSONObject("config");
        //当版本变化时，更新隐私条例标志
        updatePrivacyFlag(config);
        //未显示过显示隐私条例
        if (!SharedPreferencesManager.getBooleanPreferenceSaveValue(PRIVACYFLAG)) {
            if (config == null || TextUtils.isEmpty(config.toString())) return false;
            if(!config.has("privacyUrl")) return false;
            mData = config.optString("privacyUrl");
            //privacyUrl非空时才显示
            return !(TextUtils.isEmpty(mData.trim()) || config.isNull("privacyUrl"));
        }
        return false;
    }

    public boolean showPrivacy(Context context) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_request_result_code", PRIVACY_RESULT);
        bundle.putString("anim_in", "null");
        bundle.putBoolean("injectHybridJs", false);
        JSONObject intent = new JSONObject();
        try {
            intent.put("anim_in", "null");
            intent.put("injectHybridJs", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Opens the page with no enter animation and without hybrid script injection.
        int ret = GmuManager.getInstance().openGmu(context, "privacy", null, intent, bundle);
        if (ret == 0) {
            return true;
        } else if (ret == -2) {
            Log.e("PrivacyManager", "隐私条例页面打开失败，请检查工程配置");
            // On -2 the flag is set as if the page had been seen, so checkPrivacyShow stops asking
            // for it; other non-zero codes leave the flag unchanged.
            SharedPreferencesManager.setPreferenceValue(PRIVACYFLAG, true);
            return false;
        }
        return false;
    }

    @JavascriptInterface
    public String exec(String ret, String action, String param, String name) {
        // Callable from page scripts; it ignores its arguments and always returns null.
        return null;
    }

}
