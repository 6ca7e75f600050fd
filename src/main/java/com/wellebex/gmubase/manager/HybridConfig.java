/*
 * Stores and reads typed configuration values for the hybrid layer through one of three backends.
 * Calls with an empty xmlName go to HybridCore's light storage manager when one is present, keyed
 * by scope and bundleId, or else to the private "hybrid-config" preferences. A non-empty xmlName
 * selects a preferences file of that name. String and object values written to a preferences file
 * are 3DES-encrypted with ENCRYPTKEY3 and decrypted on read, while ints and booleans are stored as
 * plain values. doMigrate copies the existing "hybrid-config" entries into the storage manager as
 * app and global data, and records the marker that hasMigrated checks.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.ResUtil.ResType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

/**
 * 作为配置的基类，核心配置应该放置到这里，其他的非核心配置放在子类中
 * //此类应该服务于不同组件,如果不同组件有个性化的配置,请到各自项目中单独定义
 */
public class HybridConfig implements ILightStorageManager.DataMigrateInterface {
    /**
     * 系统配置文件名
     */
    public static final String HYBRID_SYSTEM_CONFIG_FILE = "hybrid-config";
    /**
     * assets资源的根目录
     */
    public static final String KEY_WWW_ROOT = "docBase";
    /**
     * 界面风格
     */
    public static final String KEY_THEME = "theme";
    /**
     * 进入窗口Transition动画
     */
    public static final String KEY_ANIM_IN = "animIn";
    /**
     * 推出窗口Transition动画
     */
    public static final String KEY_ANIM_OUT = "animOut";
    /**
     * 是否是小应用的模式，默认使用的窗口方式
     */
    public static final String KEY_MINI_APP = "isxui";

    /**
     * 网络超时时间
     */
    public static final String KEY_WEB_TIME_OUT = "webTimeOut";

    /**
     * 默认的直接网络超时时间
     */
    public static final int DEF_TIME_OUT_VALUE = 30000;

    /**
     * web的错误处理页面
     */
    public static final String KEY_WEB_ERROR_URL = "webErrorUrl";

    /**
     * android 统一施加DES加密 key
     */
    private static final String ENCRYPTKEY3 = "YOUR_3DES_KEY";
    /**
     * Static, so it is shared by every instance. Each call with a non-empty xmlName reassigns it,
     * so it holds whichever named file was used last.
     */
    private static SharedPreferences mCustomSP;

    /**
     * The "hybrid-config" preferences. The fixed getters below always read this file directly,
     * even when a light storage manager is registered.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Protected, so only subclasses or classes in this package can create an instance.
     */
    protected HybridConfig(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app. It also serves as the fallback
        // store when HybridCore has no light storage manager.
        mSharedPreferences = context.getSharedPreferences(HybridConfig.HYBRID_SYSTEM_CONFIG_FILE, Context.MODE_PRIVATE);
        load(context);
    }

    /**
     * @return 应用皮肤
     */
    public String getTheme() {
        // Returns an empty string when no theme has been stored.
        return mSharedPreferences.getString(KEY_THEME, "");
    }

    /**
     * 获取访问文件的根目录
     *
     * @return
     */
    public String getDocBase() {
        // Defaults to the APK asset root when nothing is stored.
        String docBase = mSharedPreferences.getString(KEY_WWW_ROOT, "file:///android_asset/");
        if (!docBase.endsWith("/")) {
            docBase += "/";
        }
        return docBase;
    }

    /**
     * 进入动画的id
     *
     * @return
     */
    public int getAnimIn() {
        // The stored value is an animation resource id. The platform's slide_in_left is used when
        // none is stored.
        return mSharedPreferences.getInt(KEY_ANIM_IN, android.R.anim.slide_in_left);
    }

    /**
     * 退出动画的id
     *
     * @return
     */
    public int getAnimOut() {
        // The stored value is an animation resource id. The platform's slide_out_right is used
        // when none is stored.
        return mSharedPreferences.getInt(KEY_ANIM_OUT, android.R.anim.slide_out_right);
    }

    /**
     * web超时时间
     *
     * @return
     */
    public int getWebTimeOut() {
        // Returns DEF_TIME_OUT_VALUE (30000) when the key is absent.
        return mSharedPreferences.getInt(KEY_WEB_TIME_OUT, DEF_TIME_OUT_VALUE);
    }

    /**
     * 错误处理页面地址
     *
     * @return
     */
    public String getWebErrorUrl() {
        // An empty string means no error page is configured.
        return mSharedPreferences.getString(KEY_WEB_ERROR_URL, "");
    }

    private void load(Context context) {
    }

    /**
     * 配置文件copy到SharedPrefrence中
     **/
    private void copyFile(Context context) {
        // Declared outside the try block so the stream can still be closed after the catch, which
        // swallows any failure.
        InputStream input = null;
        try {
            // Looks up a raw resource named "system". A result of 0 means the app ships no such
            // file, so nothing is copied.
            int systemId = ResUtil.getResourceId(context, ResType.RAW, "system");
            if (systemId == 0) {
                return;
            }
            // 应用配置文件
            input = context.getResources().openRawResource(systemId);
            Properties properties = new Properties();
            // Parses Java properties text, one key=value entry per line.
            properties.load(input);

            Set<String> propertyNames = properties.stringPropertyNames();
            // 复制到SharedPreference
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Only keys present in the file are written. Keys already in the preferences but
            // absent from the file are left untouched.
            for (String key : propertyNames) {
                // Keys are matched case-insensitively but stored under the canonical constant, so
                // "DOCBASE" in the file is saved as "docBase". Unmatched keys are saved as strings
                // under their original spelling and are not encrypted.
                if (KEY_WWW_ROOT.equalsIgnoreCase(key)) {
                    editor.putString(KEY_WWW_ROOT, processDocBase(properties.getProperty(key)));
                } else if (KEY_ANIM_IN.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_ANIM_IN, processAnim(context, properties.getProperty(key)));
                } else if (KEY_ANIM_OUT.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_ANIM_OUT, processAnim(context, properties.getProperty(key)));
                } else if (KEY_WEB_TIME_OUT.equalsIgnoreCase(key)) {
                    editor.putInt(KEY_WEB_TIME_OUT, processTimeout(properties.getProperty(key)));
                } else {
                    editor.putString(key, properties.getProperty(key));
                }
            }
            // commit writes synchronously, so the values are on disk before the stream is closed.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取时间 设定时间
     *
     * @param value
     * @return
     */
    private int processTimeout(String value) {
        // Starts from the default, so any value that cannot be parsed yields 30000. For example,
        // "15000" gives 15000, while "15s" or a missing value gives 30000.
        int time = DEF_TIME_OUT_VALUE;
        try {
            time = Integer.parseInt(value);
        } catch (Exception e) {
        }

        return time;
    }

    /**
     * 获取动画的资源id
     *
     * @param value
     * @return
     */
    private int processAnim(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        // Only the last dot-separated segment is used as the resource name. For example,
        // "R.anim.fade_in" resolves to the anim resource "fade_in".
        String[] fields = value.split("\\.");
        String animName = fields[fields.length - 1];
        // The result is 0 when no anim resource with that name exists.
        return ResUtil.getResourceId(context, ResType.ANIM, animName);
    }

    private String processDocBase(String value) {
        String docBase = value;
        // An empty or null value falls back to the asset root, matching the default used by
        // getDocBase.
        if (TextUtils.isEmpty(value)) {
            docBase = "file:///android_asset/";
        }
        if (!docBase.endsWith("/")) {
            docBase += "/";
        }
        return docBase;
    }

    /**
     * Checks the default scope App_lightgmu with no bundleId, against the light storage manager or
     * the default preferences.
     */
    public boolean containKey(String key) {
        return containKey(key, Scope_type.App_lightgmu, null);
    }

    /**
     * A null xmlName routes the check to the light storage manager, or to "hybrid-config" when no
     * manager is registered.
     */
    public boolean containKey(String key, Scope_type scope, String bundleId) {
        return containKey(null, key, scope, bundleId);
    }

    /**
     * 删除数据
     *
     * @param key
     */
    public void deleteConfig(String key, Scope_type scope, String bundleId) {
        // A null xmlName gives the same routing as the other overloads that omit the file name.
        deleteConfig(null, key, scope, bundleId);
    }

    /**
     * 从sharePreference中获取数据，采用本地加密算法进行数据解密（DES-3）
     *
     * @param key
     * @return 解密后的数据信息
     */
    public String getStringConfig(String key, Scope_type scope, String bundleId) {
        // The decrypted string comes from the four-argument overload, which handles the routing
        // and the empty-key case.
        return getStringConfig(null, key, scope, bundleId);
    }

    public int getIntConfig(String key) {
        return getIntConfig(key, Scope_type.App_lightgmu, null);
    }

    public int getIntConfig(String key, Scope_type scope, String bundleId) {
        return getIntConfig(null, key, scope, bundleId);
    }

    /**
     * 将数据加密后放到配置文件中
     *
     * @param key
     * @param value
     */
    public void setStringConfig(String key, String value, Scope_type scope, String bundleId) {
        setStringConfig(null, key, value, scope, bundleId);
    }

    /**
     * 放置内部对象类型
     *
     * @param key
     * @param value
     */
    public void setObjectConfig(String key, Object value, boolean isHybridObj, Scope_type scope, String bundleId) {
        // isHybridObj matters only when the value goes to the light storage manager.
        setObjectConfig(null, key, value, isHybridObj, scope, bundleId);
    }

    public void setObjectConfig(String key, Object value, Scope_type scope, String bundleId) {
        setObjectConfig(null, key, value, scope, bundleId);
    }

    public Object getObjectConfig(String key, Scope_type scope, String bundleId) {
        return getObjectConfig(null, key, scope, bundleId);
    }

    public void setIntConfig(String key, int value) {
        setIntConfig(key, value, Scope_type.App_lightgmu, null);
    }

    public void setIntConfig(String key, int value, Scope_type scope, String bundleId) {
        setIntConfig(null, key, value, scope, bundleId);
    }

    public boolean getBoolConfig(String key) {
        return getBoolConfig(key, Scope_type.App_lightgmu, null);
    }

    public boolean getBoolConfig(String key, Scope_type scope, String bundleId) {
        return getBoolConfig(null, key, scope, bundleId);
    }

    public void setBoolConfig(String key, boolean value) {
        setBoolConfig(key, value, Scope_type.App_lightgmu, null);
    }

    public void setBoolConfig(String key, boolean value, Scope_type scope, String bundleId) {
        setBoolConfig(null, key, value, scope, bundleId);
    }

    public boolean containKey(String xmlName, String key, Scope_type scope, String bundleId) {
        // An empty or null key always reports false, whatever backend would have been used.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (TextUtils.isEmpty(xmlName)) {
            // The manager is preferred over the local file whenever it exists, so the same key can
            // be present in one backend and absent in the other.
            if (HybridCore.getLightStorageManager() != null) {
                return HybridCore.getLightStorageManager().contains(scope, bundleId, key);
            }
            return mSharedPreferences.contains(key);
        } else {
            // Opens, or creates, a private preferences file named xmlName. The storage manager is
            // not consulted for named files.
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            return mCustomSP.contains(key);
        }
    }

    public void deleteConfig(String xmlName, String key, Scope_type scope, String bundleId) {
        // The key is first checked through the same routing, so a key that is absent causes no
        // write.
        if (containKey(xmlName, key, scope, bundleId)) {
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    // The scope and bundleId select which manager entry is removed. They are
                    // ignored on both preference-file paths.
                    HybridCore.getLightStorageManager().delete(scope, bundleId, key);
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.remove(key);
                editor.commit();
            }

        }
    }

    public Object getObjectConfig(String xmlName, String key, Scope_type scope, String bundleId) {
        // An empty key returns an empty string rather than null.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Object retValue = null;
        try {
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    // The manager returns the stored object as it is. No decryption is applied on
                    // this path.
                    retValue = HybridCore.getLightStorageManager().syncQuery(scope, bundleId, key);
                } else {
                    String encryptStr = mSharedPreferences.getString(key, null);
                    // Values in the preferences file are stored as 3DES ciphertext by the setters,
                    // so they are decrypted here with the same key.
                    retValue = Encrypt3Des.decrypt(encryptStr, ENCRYPTKEY3);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                String encryptStr = mCustomSP.getString(key, null);
                retValue = Encrypt3Des.decrypt(encryptStr, ENCRYPTKEY3);
            }
        } catch (Exception e) {
            // Any failure, including a decryption error, is only logged, and the method returns
            // null.
            e.printStackTrace();
        }
        return retValue;
    }

    public String getStringConfig(String xmlName, String key, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // This initial empty string is returned if an exception occurs before any assignment.
        String retValue = "";
        try {
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    Object object = HybridCore.getLightStorageManager().syncQuery(scope, bundleId, key);
                    // JSONObject.NULL is treated like a missing value. On the manager path, a
                    // missing key therefore gives null while an empty key gives "".
                    retValue = object != null && !JSONObject.NULL.equals(object) ? object.toString() : null;
                } else {
                    String encryptStr = mSharedPreferences.getString(key, null);
                    retValue = Encrypt3Des.decrypt(encryptStr, ENCRYPTKEY3);
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                String encryptStr = mCustomSP.getString(key, null);
                retValue = Encrypt3Des.decrypt(encryptStr, ENCRYPTKEY3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * 将数据加密后放到配置文件中
     *
     * @param key
     * @param value
     */
    public void setObjectConfig(String xmlName, String key, Object value, boolean isHybridObj, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // The ciphertext is computed before the backend is chosen. It is written only on the
            // preference-file paths; the manager receives the original object.
            String strVal = Encrypt3Des.encrypt(value.toString(), ENCRYPTKEY3);
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    // isHybridObj is passed on to the manager and is not recorded in the
                    // preference-file paths.
                    HybridCore.getLightStorageManager().insert(scope, bundleId, key, value, isHybridObj);
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, strVal);
                    editor.commit();
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, strVal);
                editor.commit();
            }
        } catch (Exception e) {
            // Failures are logged and the write is skipped silently.
            e.printStackTrace();
        }
    }

    public void setObjectConfig(String xmlName, String key, Object value, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // This works like the overload above, but without isHybridObj, so the manager's plain
            // insert is used.
            String strVal = Encrypt3Des.encrypt(value.toString(), ENCRYPTKEY3);
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    HybridCore.getLightStorageManager().insert(scope, bundleId, key, value);
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, strVal);
                    editor.commit();
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, strVal);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将数据加密后放到配置文件中
     *
     * @param key
     * @param value
     */
    public void setStringConfig(String xmlName, String key, String value, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            // The plain value goes to the manager and the encrypted value to the files, so
            // getStringConfig must read back through the same routing.
            String strVal = Encrypt3Des.encrypt(value, ENCRYPTKEY3);
            if (TextUtils.isEmpty(xmlName)) {
                if (HybridCore.getLightStorageManager() != null) {
                    HybridCore.getLightStorageManager().insert(scope, bundleId, key, value);
                } else {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(key, strVal);
                    editor.commit();
                }
            } else {
                mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mCustomSP.edit();
                editor.putString(key, strVal);
                editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getIntConfig(String xmlName, String key, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        if (TextUtils.isEmpty(xmlName)) {
            if (HybridCore.getLightStorageManager() != null) {
                Object object = HybridCore.getLightStorageManager().syncQuery(scope, bundleId, key);
                // Any Number is narrowed with intValue. For example, a stored Double 3.9 reads as
                // 3, and a non-numeric or missing value reads as 0.
                return (object instanceof Number) ? ((Number) object).intValue() : 0;
            }else{
                // Ints are stored unencrypted, so getInt reads them directly. This throws
                // ClassCastException if the key holds an encrypted string.
                return mSharedPreferences.getInt(key, 0);
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            return mCustomSP.getInt(key, 0);
        }
    }

    public void setIntConfig(String xmlName, String key, int value, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(xmlName)) {
            if (HybridCore.getLightStorageManager() != null) {
                HybridCore.getLightStorageManager().insert(scope, bundleId, key, value);
            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // putInt stores the number as it is, matching the unencrypted read in
                // getIntConfig.
                editor.putInt(key, value);
                editor.commit();
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mCustomSP.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public boolean getBoolConfig(String xmlName, String key, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if (TextUtils.isEmpty(xmlName)) {
            if (HybridCore.getLightStorageManager() != null) {
                Object object = HybridCore.getLightStorageManager().syncQuery(scope, bundleId, key);
                // Only a Boolean true counts. A stored string "true" or a missing key yields
                // false.
                return Boolean.TRUE.equals(object);
            }else{
                return mSharedPreferences.getBoolean(key, false);
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            return mCustomSP.getBoolean(key, false);
        }
    }

    public void setBoolConfig(String xmlName, String key, boolean value, Scope_type scope, String bundleId) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(xmlName)) {
            if (HybridCore.getLightStorageManager() != null) {
                HybridCore.getLightStorageManager().insert(scope, bundleId, key, value);
            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // Booleans are stored unencrypted, matching the read in getBoolConfig.
                editor.putBoolean(key, value);
                editor.commit();
            }
        } else {
            mCustomSP = HybridCore.getInstance().getContext().getSharedPreferences(xmlName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mCustomSP.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public void setLongConfig(String key, long value, Scope_type scope, String bundleId) {
        // Autoboxing turns the long into a Long, which is passed on as a Number.
        setNumberConfig(key, value, scope, bundleId);
    }

    public void setFloatConfig(String key, float value, Scope_type scope, String bundleId) {
        setNumberConfig(key, value, scope, bundleId);
    }

    public void setDoubleConfig(String key, double value, Scope_type scope, String bundleId) {
        setNumberConfig(key, value, scope, bundleId);
    }

    public void setNumberConfig(String key, Number value, Scope_type scope, String bundleId) {
        // There is no preference-file branch and no empty-key check. The value reaches storage
        // only through the light storage manager.
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().insert(scope, bundleId, key, value);
        }
    }

    /**
     * 将数据采用本地加密算法（DES-3）加密后直接存入sharePreference
     *
     * @param key
     * @param value
     */
    public void setStringBySp(String key, String value) {
        // Always writes the encrypted value into "hybrid-config" and bypasses the light storage
        // manager.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            String strVal = Encrypt3Des.encrypt(value, ENCRYPTKEY3);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(key, strVal);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getStringBySp(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        // When decryption throws, retValue still holds the raw stored text, or null if the key is
        // absent, and that is what is returned.
        String retValue = mSharedPreferences.getString(key, null);
        try {
            retValue = Encrypt3Des.decrypt(retValue, ENCRYPTKEY3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    @Override
    public void doMigrate() {
        // A snapshot of every entry in "hybrid-config". The source file is not cleared after
        // migration.
        Map<String,?> spAll = mSharedPreferences.getAll();
        if(spAll != null && spAll.size()>0) {
            // These keys are treated as app-scoped data. Together with any key starting with
            // "showbadge", they go to the app bucket, and every other key goes to the global
            // bucket.
            List<String> appKeyList = new ArrayList<>(Arrays.asList(
                    "APP_VERSION",
                    "APP_VERSION_CODE",
                    "APP_IS_FIRST_RUNNING",
                    "user.uid",
                    "user.token",
                    "user.mobile",
                    "user.nickname",
                    "user.photoURL",
                    "user.ExpiryDate",
                    "user.extraInfo",
                    "gestureStatus",
                    "gestureLock",
                    "OpenFinger",
                    "jsnPageId",
                    "assetspath",
                    "app_first_running",
                    "screen_width",
                    "widgetAccessTime",
                    "switchTabIndex"
            ));
            //复制一份
            Map<String, ?> modifiedData = new HashMap<>(spAll);

            // Values are grouped here first so that each bucket is written to the manager in one
            // call.
            Map<String,Object> app_data = new HashMap<>();
            Map<String,Object> global_data = new HashMap<>();
            Iterator<? extends Map.Entry<String, ?>> iterator = modifiedData.entrySet().iterator();
            while (iterator.hasNext()){
                Map.Entry<String, ?> next = iterator.next();
                String key = next.getKey();
                // "assetspath" is listed in appKeyList, but this check drops it before bucketing,
                // so it is never migrated.
                if("assetspath".equals(key)){
                    //跳过assetspath
                    continue;
                }
                Object value = next.getValue();
                // Only strings were encrypted by the setters, so only they are decrypted. Ints and
                // booleans pass through unchanged, and a string that fails to decrypt is kept as
                // stored.
                if(value instanceof String){
                    //对String解密
                    try {
                        value = Encrypt3Des.decrypt((String) value, ENCRYPTKEY3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // For example, "showbadge_home" and "user.token" go to app_data, while "theme"
                // goes to global_data.
                if(appKeyList.contains(key) || key.startsWith("showbadge")){
                    //小红点  showbadge*****
                    app_data.put(key,value);
                }else {
                    global_data.put(key,value);
                }
            }

            // The marker is written only if every non-empty bucket was saved.
            boolean flag = true;
            // App data is written first. If that write fails, the method returns before the marker
            // is set, so a later run can retry the whole migration.
            if(!app_data.isEmpty()){
                //若有业务数据则保存业务数据 2个都有 只要一个失败了则不继续
                if(!HybridCore.getLightStorageManager().insertAll4app(app_data))
                {
                    return;
                }
            }
            // A failed global write clears the flag and leaves the already-saved app data in
            // place.
            if(!global_data.isEmpty()){
                //若有全局数据则保存全局数据
                if(!HybridCore.getLightStorageManager().insertAll4global(global_data))
                {
                    flag = false;
                }
            }
            if(flag){
                // The marker lives in app scope under "hybridconfig_hasMigrated", which is the key
                // hasMigrated reads.
                HybridCore.getLightStorageManager().insert4app("hybridconfig_hasMigrated",true);
            }
        }else{
            //无数据，直接标记为已迁移
            HybridCore.getLightStorageManager().insert4app("hybridconfig_hasMigrated",true);
        }
    }

    @Override
    public boolean hasMigrated() {
        // An absent marker or a non-Boolean value counts as not migrated, so doMigrate runs again.
        Object object = HybridCore.getLightStorageManager().syncQuery4app("hybridconfig_hasMigrated");
        return object instanceof Boolean ? (boolean) object : false;
    }
}
