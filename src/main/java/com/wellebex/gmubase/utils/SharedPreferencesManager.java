/*
 * Reads and writes small app settings through two back ends: HybridCore's light storage manager
 * when one is registered, otherwise the SharedPreferences file named preferences. Most accessors
 * check light storage first and fall back to the preferences file only when it is absent. If
 * neither is available, getters return their defaults and setters do nothing. Maps are stored as
 * Base64Coder-encoded Java serialization and string arrays as one joined string, each under a
 * single key. doMigrate and hasMigrated let light storage import the old preferences file and
 * record that with a flag key.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SharedPreferencesManager implements ILightStorageManager.DataMigrateInterface {

    /**
     * 项目默认的Preference文件
     */
    private final static String KPREFERENCES_NAME = "preferences";
    public static final String PREF_FILE_USERINFO = "pref_user_info";


    public SharedPreferencesManager() {
    }

    /**
     * Neither constructor keeps any state; the Context argument is ignored and every method works
     * through HybridCore.
     */
    public SharedPreferencesManager(Context context) {
    }

    /**
     * 根据KEY返回存储的String类型数据
     *
     * @param key
     * @return 返回String
     */
    public static String getStringPreferenceSaveValue(String key) {
        String data = "";
        // Light storage values are turned into text with toString, and a missing value or
        // JSONObject.NULL gives an empty string. The fallback file is read with an empty default,
        // and with neither back end available the result is also empty.
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            data = object != null && !JSONObject.NULL.equals(object) ? object.toString() : "";
        } else if (HybridCore.getInstance().getContext() != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            data = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getString(key, "");
        }
        return data;
    }


    /**
     * 根据KEY返回存储的int类型数据
     *
     * @param key
     * @return 返回int
     */
    public static int getIntegerPreferenceSaveValue(String key) {
        int data = 0;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            // Any stored Number is narrowed with intValue, so 3.9 reads as 3. A non-number leaves
            // the default of 0.
            if (object instanceof Number) {
                data = ((Number) object).intValue();
            }
        } else if (HybridCore.getInstance().getContext() != null) {
            data = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getInt(key, 0);
        }
        return data;
    }

    public static boolean containsKey(String key) {
        if (HybridCore.getLightStorageManager() != null) {
            return HybridCore.getLightStorageManager().contains4app(key);
        } else {
            return HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).contains(key);
        }
    }


    /**
     * 根据KEY返回存储的boolean类型数据
     *
     * @param key
     * @return 返回boolean
     */
    public static boolean getBooleanPreferenceSaveValue(String key) {
        boolean data = false;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            // Only a real Boolean counts; a stored string "true" still reads as false.
            if (object instanceof Boolean) {
                data = (boolean) object;
            }
        } else if (HybridCore.getInstance().getContext() != null) {
            data = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getBoolean(key, false);
        }
        return data;
    }


    /**
     * 根据KEY返回存储的Long类型数据
     *
     * @param key
     * @return 返回long
     */
    public static long getLongPreferenceSaveValue(String key) {
        // Unlike the other getters, the default here is -1, both for a missing value and for a
        // non-number.
        long data = -1;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            if (object instanceof Number) {
                data = ((Number) object).longValue();
            }
        } else if (HybridCore.getInstance().getContext() != null) {
            data = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getLong(key, -1);
        }
        return data;
    }

    /**
     * Reads a float: numbers from light storage are narrowed with floatValue and the fallback file
     * is read with getFloat, both with a default of 0.
     */
    public static float getDoublePreferenceSaveValue(String key) {
        float data = 0;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            if (object instanceof Number) {
                data = ((Number) object).floatValue();
            }
        } else if (HybridCore.getInstance().getContext() != null) {
            data = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getFloat(key, 0);
        }
        return data;
    }


    /**
     * 根据key和value设置PreferenceValue
     *
     * @param key
     * @param value
     */
    public static void setPreferenceValue(String key, Object value) {
        // Light storage accepts String, any Number and Boolean. The preferences file accepts only
        // String, Integer, Float, Boolean and Long, so a Double is stored by light storage but
        // dropped by the fallback. Any other type writes nothing, and apply still commits the
        // empty edit asynchronously.
        if (HybridCore.getLightStorageManager() != null) {
            if (value instanceof String) {
                HybridCore.getLightStorageManager().insert4app(key, value.toString());
            } else if (value instanceof Number) {
                HybridCore.getLightStorageManager().insert4app(key, (Number) value);
            } else if (value instanceof Boolean) {
                HybridCore.getLightStorageManager().insert4app(key, (Boolean) value);
            }
        } else if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            }
            editor.apply();
        }

    }

    /**
     * 根据key删除存储的PreferenceValue
     *
     * @param key
     */
    public static void deletePreferenceValue(String key) {
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().delete4app(key);
        } else if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Serialises the whole map with ObjectOutputStream, encodes the bytes with Base64Coder into
     * one string and stores it under the key; getMapDataFromSharePreference reverses this.
     */
    public void saveMapDataToSharePreference(String key, HashMap<String, String> map) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(map);
        String datas = new String(Base64Coder.encode(baos.toByteArray()));
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().insert4app(key, datas);
        } else if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).edit();
            editor.putString(key, datas);
            editor.apply();
        }
    }

    /**
     * 将Map<String,List>存储到SharePreference
     */
    public void saveListMapDataToSharePreference(String key, HashMap<String, List> map) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(map);
        String datas = new String(Base64Coder.encode(baos.toByteArray()));
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().insert4app(key, datas);
        } else if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).edit();
            editor.putString(key, datas);
            editor.apply();
        }
    }

    /**
     * 读取Map<String,List>在SharePreference
     */
    public HashMap<String, List> getListMapDataFromSharePreference(String key) throws StreamCorruptedException, IOException, ClassNotFoundException {
        String datas = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            datas = object != null && !JSONObject.NULL.equals(object) ? object.toString() : null;
        } else if (HybridCore.getInstance().getContext() != null) {
            datas = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getString(key, null);
        }
        // A missing or JSONObject.NULL value gives a fresh empty map. Stored text is decoded and
        // deserialised, so text that is not a serialised HashMap throws an IOException or
        // ClassCastException instead of returning empty.
        if (datas == null) {
            return new HashMap<String, List>();
        }
        byte[] mobileBytes = Base64Coder.decode(datas);
        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        HashMap<String, List> map = (HashMap<String, List>) ois.readObject();
        return map;
    }

    /**
     * 获取Map<String,String>数据从SharePreference
     */
    public HashMap<String, String> getMapDataFromSharePreference(String key) throws StreamCorruptedException, IOException, ClassNotFoundException {
        String datas = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            datas = object != null && !JSONObject.NULL.equals(object) ? object.toString() : null;
        } else if (HybridCore.getInstance().getContext() != null) {
            datas = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getString(key, null);
        }
        // Same missing-value and decoding rules as getListMapDataFromSharePreference, for a map of
        // String values.
        if (datas == null) {
            return new HashMap<String, String>();
        }
        byte[] mobileBytes = Base64Coder.decode(datas);
        ByteArrayInputStream bais = new ByteArrayInputStream(mobileBytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        HashMap<String, String> map = (HashMap<String, String>) ois.readObject();
        return map;
    }

    /**
     * 取得预设的字符串数组从一个SharePreference，如果SharePreference值为空，则返回null。
     */
    public String[] getSharedPreferStringArray(String key) {
        // Splits on the <> marker written by saveSharePreferStringArray, and String.split drops
        // the trailing empty piece, so a<>b<> reads back as [a, b]. A missing or empty value
        // returns null.
        String value = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object object = HybridCore.getLightStorageManager().syncQuery4app(key);
            value = object != null && !JSONObject.NULL.equals(object) ? object.toString() : "";
        } else if (HybridCore.getInstance().getContext() != null) {
            value = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getString(key, "");
        }
        if (!TextUtils.isEmpty(value)) {
            return value.split("<>");
        }
        return null;
    }

    /**
     * 存储字符串数组到一个SharePreference，各元素后以"<>"分隔。
     */
    public void saveSharePreferStringArray(String key, String[] value) {
        // Appends <> after every element, so {a, b} is stored as a<>b<>; an element that itself
        // contains <> would split apart on reading. A null or empty array writes nothing and
        // leaves any earlier value in place.
        String data = "";
        if (value != null && value.length > 0) {
            for (String v : value) {
                data += v;
                data += "<>";
            }
            if (HybridCore.getLightStorageManager() != null) {
                HybridCore.getLightStorageManager().insert4app(key, data);
            } else if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).edit();
                editor.putString(key, data);
                editor.apply();
            }
        }
    }

    /**
     * 根据key和value设置指定文件中的PreferenceValue
     *
     * @param key
     * @param value
     * @param fileName
     */
    public static void setPreferenceValue(String fileName, String key, Object value) {
        // Writes straight to the named preferences file and bypasses light storage even when it is
        // present; it accepts the same five types as the fallback branch of the two-argument
        // overload.
        if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences.Editor editor = HybridCore.getInstance().getContext().getSharedPreferences(fileName, 0).edit();
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            }
            editor.apply();
        }
    }

    /**
     * hybridcore 迁移sp数据到hybridcore内部的存储方式
     */
    @Override
    public void doMigrate() {
        // Copies every entry of the preferences file into light storage in one insertAll4app call
        // and sets the preferences_hasMigrated flag only when that call succeeds, so a failed copy
        // leaves the flag unset and a later run can retry. An empty file sets the flag directly.
        // The source file is left untouched, and light storage must already be registered before
        // this runs.
        if (HybridCore.getInstance().getContext() != null) {
            Map<String, ?> totalData = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, 0).getAll();
            if (totalData != null && totalData.size() > 0) {
                HashMap<String, Object> validData = new HashMap<>(totalData);
                if (HybridCore.getLightStorageManager().insertAll4app(validData)) {
                    HybridCore.getLightStorageManager().insert4app(KPREFERENCES_NAME + "_hasMigrated", Boolean.valueOf(true));
                }
            } else {
                HybridCore.getLightStorageManager().insert4app(KPREFERENCES_NAME + "_hasMigrated", Boolean.valueOf(true));
            }
        }
    }

    /**
     * True only when the flag key holds a Boolean true; a missing flag or a value of any other
     * type reads as not migrated.
     */
    @Override
    public boolean hasMigrated() {
        Object resultObject = HybridCore.getLightStorageManager().syncQuery4app(KPREFERENCES_NAME + "_hasMigrated");
        if (resultObject instanceof Boolean) {
            return (boolean) (resultObject);
        }
        return false;
    }
}
