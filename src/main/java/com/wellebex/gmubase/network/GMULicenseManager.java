package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;

import org.json.JSONObject;

/**
 * LIGHT_LICENSE管理：读取沙盒中的license，提供轻应用id、appKey和网关地址。
 * 没有license时id与appKey为空，网关地址只来自服务端下发的配置。
 */
public class GMULicenseManager {

    private static final String TAG = "GMULicenseManager";
    private static final String LICENSE_NAME = "LIGHT_LICENSE";

    private static GMULicenseManager mInstance;

    // assets中license的路径
    private String mLicensePath;
    private String mLightId = "";
    private String mAppKey = "";
    private String mServerDnsGw = "";
    private String mServerAuthGw = "";
    private String mServerConfigGw = "";
    private String mH5HostSuffix = "";

    private GMULicenseManager() {
    }

    public static synchronized GMULicenseManager getInstance() {
        if (mInstance == null) {
            mInstance = new GMULicenseManager();
        }
        return mInstance;
    }

    /**
     * 读取license
     *
     * @param path assets中license的路径，为空时沿用已设置的路径
     */
    public synchronized void init(String path) {
        if (!TextUtils.isEmpty(path)) {
            mLicensePath = path;
        }
        JSONObject license = readLicense();
        if (license != null) {
            mLightId = license.optString("lightId");
            mAppKey = license.optString("appKey");
        } else {
            mLightId = "";
            mAppKey = "";
        }
        // 服务端下发过的地址优先于license中的地址
        mServerDnsGw = getSetting("light_dnsgw_server", license, "gwUrl");
        mServerAuthGw = getSetting("light_authgw_server", license, "authUrl");
        mServerConfigGw = getSetting("light_configgw_server", license, "confUrl");
        mH5HostSuffix = getSetting("light_h5_host_suffix", license, "h5HostSuffix");
    }

    private JSONObject readLicense() {
        String sandboxPath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + LICENSE_NAME;
        if (!new File(sandboxPath).exists()) {
            LogUtils.d(TAG, "LIGHT_LICENSE不存在:" + sandboxPath);
            return null;
        }
        try {
            return new JSONObject(EncryptUtils.decryptAES(sandboxPath, HybridCore.getInstance().getContext()));
        } catch (Exception e) {
            LogUtils.e(TAG, "LIGHT_LICENSE文件解析失败!" + e.getMessage());
            return null;
        }
    }

    private String getSetting(String key, JSONObject license, String licenseKey) {
        String value = SharedPreferencesManager.getStringPreferenceSaveValue(key);
        if (TextUtils.isEmpty(value) && license != null) {
            value = license.optString(licenseKey);
        }
        return value == null ? "" : value;
    }

    /**
     * assets中license的路径
     */
    public String getLicensePath() {
        if (TextUtils.isEmpty(mLicensePath)) {
            return GmuUtils.constructAssetName(LICENSE_NAME);
        }
        return mLicensePath;
    }

    public String getLightId() {
        return mLightId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getServerDnsGw() {
        return mServerDnsGw;
    }

    public void setServerDnsGw(String server) {
        mServerDnsGw = server;
        SharedPreferencesManager.setPreferenceValue("light_dnsgw_server", server);
    }

    public String getServerAuthGw() {
        return mServerAuthGw;
    }

    public void setServerAuthGw(String server) {
        mServerAuthGw = server;
        SharedPreferencesManager.setPreferenceValue("light_authgw_server", server);
    }

    public String getServerConfigGw() {
        return mServerConfigGw;
    }

    public void setServerConfigGw(String server) {
        mServerConfigGw = server;
        SharedPreferencesManager.setPreferenceValue("light_configgw_server", server);
    }

    public String getH5HostSuffix() {
        return mH5HostSuffix;
    }

    public void setH5hostSuffix(String suffix) {
        mH5HostSuffix = suffix;
        SharedPreferencesManager.setPreferenceValue("light_h5_host_suffix", suffix);
    }
}
