package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 应用全局配置：沙盒路径、应用标识、设备标识及配置读写
 */
public class AppConfig {

    /**
     * 应用files目录，以/结尾
     */
    public static String QII_LOCAL_FILE_PATH = null;
    /**
     * 沙盒路径，以/结尾，默认为应用files目录
     */
    public static String QII__LOCAL_FILEPATH_TRANSFER = null;
    /**
     * 沙盒中H5页面(www)所在的data目录，H5资源更新也放在这里(H5ResourceUpdateSessionManager.copyTo3w)
     */
    public static String QII_LOCAL_PATH = null;
    /**
     * 沙盒gmu目录
     */
    public static String QII_LOCAL_GMU_PATH = null;
    /**
     * 沙盒离线包stream目录
     */
    public static String QII_LOCAL_STREAM_PATH = null;
    /**
     * assets中轻量化资源包的路径，为空时资源在assets根目录
     */
    public static String QII_LIGHT_RESOURCE_PATH = "";

    /**
     * 应用状态：0 后台，1 前台
     */
    public static int appState = 0;

    /**
     * 导航栏按钮着色模式
     */
    public static Map<String, PorterDuff.Mode> buttonModeMap = new HashMap<>();

    private static final String KEY_DEVICE_UUID = "light_device_uuid";

    private static String mServiceAppVersion = null;
    private static String mDeviceID = null;
    private static boolean mIsPrivacyPage = false;
    private static JSONObject mSchemeExtras = null;

    static {
        for (PorterDuff.Mode mode : PorterDuff.Mode.values()) {
            buttonModeMap.put(mode.name().toLowerCase(Locale.US), mode);
        }
    }

    /**
     * 重设沙盒路径及其下的data(www)、gmu、stream目录
     * @param path 沙盒路径，以/结尾
     */
    public static void resetPathUrl(String path) {
        QII__LOCAL_FILEPATH_TRANSFER = path;
        QII_LOCAL_PATH = path + "data/";
        QII_LOCAL_GMU_PATH = path + "gmu/";
        QII_LOCAL_STREAM_PATH = path + "stream/";
    }

    public static String getConfig(String key) {
        return HybridCore.getInstance().readConfig(key);
    }

    public static void setConfig(String key, String value) {
        HybridCore.getInstance().writeConfig(key, value);
    }

    /**
     * 运行时(内存)配置
     */
    public static String getRuntimeConfig(String key) {
        return HybridCore.getInstance().readMemoryConfig(key);
    }

    /**
     * 应用标识，即应用包名
     */
    public static String getAppId() {
        return HybridCore.getInstance().getContext().getPackageName();
    }

    public static void setServiceAppVersion(String appVersion) {
        mServiceAppVersion = appVersion;
    }

    public static String getServiceAppVersion() {
        return getServiceAppVersion(HybridCore.getInstance().getContext());
    }

    /**
     * 服务使用的应用版本，未设置时为应用的versionName
     */
    public static String getServiceAppVersion(Context context) {
        if (!TextUtils.isEmpty(mServiceAppVersion)) {
            return mServiceAppVersion;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSysVersionInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDeviceID() {
        return getDeviceID(HybridCore.getInstance().getContext());
    }

    /**
     * 设备标识：ANDROID_ID，取不到时使用本机生成的UUID
     */
    public static String getDeviceID(Context context) {
        if (TextUtils.isEmpty(mDeviceID)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mDeviceID = TextUtils.isEmpty(androidId) ? getDeviceUUID() : androidId;
        }
        return mDeviceID;
    }

    /**
     * 本机UUID，首次生成后保存
     */
    public static String getDeviceUUID() {
        String uuid = SharedPreferencesManager.getStringPreferenceSaveValue(KEY_DEVICE_UUID);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesManager.setPreferenceValue(KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * SHA-256摘要的十六进制串，输入为空时返回空串
     */
    public static String sha(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return MD5Utils.toHex(EncryptUtils.sha256(str));
    }

    /**
     * 隐私页面显示时为true
     */
    public static void setPrivacyPage(boolean isPrivacyPage) {
        mIsPrivacyPage = isPrivacyPage;
    }

    public static boolean isPrivacyPage() {
        return mIsPrivacyPage;
    }

    /**
     * 通过scheme启动应用时携带的参数
     */
    public static void setSchemeExtras(JSONObject extras) {
        mSchemeExtras = extras;
    }

    public static JSONObject getSchemeExtras() {
        return mSchemeExtras;
    }
}
