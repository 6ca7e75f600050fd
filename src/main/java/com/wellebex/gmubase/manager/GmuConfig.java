/*
 * Wraps one JSONObject of configuration and reads or writes its sections by key, with style-color
 * helpers and Parcelable support that carries the JSON as a string. Most getters return null, NaN,
 * Integer.MIN_VALUE or false instead of throwing when the config, key or type is missing. A color
 * written as "#..." is parsed with Color.parseColor. One written as "@name" is looked up in the
 * "standard" object of the main config's style, obtained through GmuManager. Setters change the
 * wrapped object in place, and getRawValue exposes it directly.
 */
package com.wellebex.gmubase.manager;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GMU配置，实现了Parcelable接口，可以序列化传输。
 */
public class GmuConfig implements Parcelable {

    //定义一个gmuconfig中的数据
    private JSONObject mGmuConfig;

    /**
     * The JSON may be null; readers check for that and setters that create it do so on demand.
     */
    public GmuConfig(JSONObject gmuConfig) {
        this.mGmuConfig = gmuConfig;
    }

    /**
     * These section getters go through getByKey, so a missing or non-object section gives null.
     */
    public JSONObject getConfig() {
        return getByKey("config");
    }

    public JSONObject getStyle() {
        return getByKey("style");
    }

    public JSONObject getInputParams() {
        return getByKey("inputParams");
    }

    public JSONObject getNavigationBar() {
        return getByKey("navigationbar");
    }

    /**
     * Reads the "menu" object, whereas getMainMenus reads the top-level "menus" array.
     */
    public JSONObject getMenus() {
        return getByKey("menu");
    }

    /**
     * A missing or non-array "menus" is logged and gives null.
     */
    public JSONArray getMainMenus() {
        if (mGmuConfig == null) {
            return null;
        }
        try {
            return mGmuConfig.getJSONArray("menus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 用来重新设置主菜单
     */
    public void setMainMenus(JSONArray menus) {
        // Creates the root object so the setter also works on a config built with null.
        if (mGmuConfig == null) {
            mGmuConfig = new JSONObject();
        }
        try {
            mGmuConfig.put("menus", menus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getMainHomepage() {
        if (mGmuConfig == null) {
            return null;
        }
        // optJSONObject gives null for a missing or non-object value without throwing.
        return mGmuConfig.optJSONObject("homepage");
    }

    public JSONArray getJSONArrayByKey(String key) {
        if (mGmuConfig == null) {
            return null;
        }
        // The has check avoids an exception for a missing key; a value of another type is still
        // caught and logged.
        if (mGmuConfig.has(key)) {
            try {
                return mGmuConfig.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * The exception for a missing or non-object section is swallowed without logging.
     */
    public JSONObject getByKey(String key) {
        if (mGmuConfig == null) {
            return null;
        }
        try {
            return mGmuConfig.getJSONObject(key);
        } catch (JSONException e) {


        }
        return null;
    }

    public JSONObject getJsonValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                return jsonObject.optJSONObject(item);
            }
        }

        return null;
    }

    public String getStringValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                try {
                    // getString also returns numbers and booleans as text.
                    return jsonObject.getString(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return null;
    }


    public double getDoubleValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                try {
                    return jsonObject.getDouble(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // NaN marks "absent"; test with Double.isNaN, since NaN never equals itself.
        return Double.NaN;
    }


    public int getIntValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                try {
                    return jsonObject.getInt(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Integer.MIN_VALUE marks "absent" because 0 and -1 can be real values.
        return Integer.MIN_VALUE;
    }

    public boolean getBoolValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                try {
                    return jsonObject.getBoolean(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        // Absent and false both give false; hasValue tells them apart.
        return false;
    }

    public int getStyleColor(String key) {
        return getStyleColor(key, Integer.MIN_VALUE);
    }

    public int getStyleColor(String key, int defaultColor) {
        String colorString = getStringValue("style", key);
        if (TextUtils.isEmpty(colorString)) {
            return defaultColor;
        }
        try {
            if (colorString.startsWith("#")) {
                return Color.parseColor(colorString);
            } else if (colorString.startsWith("@")) {
                // replace strips every "@" in the string, not just the leading one.
                return getMainStandardStyle(colorString.replace("@", ""), Integer.MIN_VALUE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    /**
     * Only item "buttonColorMode" is looked up, in AppConfig.buttonModeMap. Any other item,
     * unknown value or error leaves DST, which draws the destination unchanged.
     */
    public PorterDuff.Mode getMode(String key, String item) {
        PorterDuff.Mode mode = PorterDuff.Mode.DST;
        try {
            JSONObject style = getStyle();
            if (style != null && style.has(key)) {
                if ("buttonColorMode".equals(item)) {
                    // A key whose value is not an object makes optJSONObject return null; the
                    // resulting exception is caught and DST is returned.
                    String value = style.optJSONObject(key).optString(item);
                    mode = AppConfig.buttonModeMap.get(value);
                    mode = mode == null ? PorterDuff.Mode.DST : mode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mode;
    }

    /**
     * Reads style.key.item. For "alpha", the value is clamped to 0..255 and empty or non-numeric
     * text gives 255; for example "300" gives 255 and "-5" gives 0. Other items resolve "#" and
     * "@" colors as getStyleColor(key, default) does.
     */
    public int getStyleColor(String key, String item) {
        try {
            JSONObject style = getStyle();
            if (style != null && style.has(key)) {
                if ("alpha".equals(item)) {
                    String value = style.optJSONObject(key).optString(item);
                    if (TextUtils.isEmpty(value)) {
                        return 255;
                    }
                    try {
                        int alpha = Integer.valueOf(value);
                        return alpha > 255 ? 255 : alpha < 0 ? 0 : alpha;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 255;
                } else {
                    String value = style.optJSONObject(key).optString(item);
                    if (!TextUtils.isEmpty(value) && value.startsWith("#")) {
                        return Color.parseColor(value);
                    }

                    if (!TextUtils.isEmpty(value) && value.startsWith("@")) {
                        return getMainStandardStyle(value.replace("@", ""), Integer.MIN_VALUE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the key or item is missing or the value has another prefix.
        return Integer.MIN_VALUE;
    }

    public String getStyleValue(String key, String item) {
        try {
            JSONObject style = getStyle();
            if (style != null && style.has(key)) {
                // optString gives "" for a missing item; null comes only from a missing style or
                // key, or a caught error.
                return style.optJSONObject(key).optString(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getMainStandardStyle(String key, int defaultColor) {
        // Reads from the main GMU config, not this instance. A null anywhere along the chain or a
        // bad color is caught and gives defaultColor.
        GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
        try {
            String value = gmuConfig.getStyle().optJSONObject("standard").optString(key);
            if (!TextUtils.isEmpty(value)) {
                return Color.parseColor(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    /**
     * Same lookup as getMainStandardStyle, in style.navigationbar.
     */
    public int getMainNavigationbarStyle(String key, int defaultColor) {
        GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
        try {
            String value = gmuConfig.getStyle().optJSONObject("navigationbar").optString(key);
            if (!TextUtils.isEmpty(value)) {
                return Color.parseColor(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    /**
     * True only when section key is an object containing item, whatever its value.
     */
    public boolean hasValue(String key, String item) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject != null) {
            if (jsonObject.has(item)) {
                return true;
            }
        }

        if (jsonObject != null) {

            if (jsonObject.has(item)) {
                return true;
            }
        }


        return false;
    }

    /**
     * Stores any value under key.item, creating the section when it is absent.
     */
    public void setStringValue(String key, String item, Object value) {
        JSONObject jsonObject = this.getByKey(key);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            try {
                if (mGmuConfig != null) {
                    mGmuConfig.put(key, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put(item, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes key.item1.item2, creating the missing intermediate objects; mGmuConfig must be
     * non-null when the section has to be created.
     */
    public void setStringValue(String key, String item1, String item2, String value) {
        JSONObject jsonObject = this.getByKey(key);
        try {
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                mGmuConfig.put(key, jsonObject);
            }
            JSONObject item1JSON = jsonObject.optJSONObject(item1);
            if (item1JSON == null) {
                item1JSON = new JSONObject();
                jsonObject.put(item1, item1JSON);
            }
            item1JSON.put(item2, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于GmuConfig.style.nongmustyle中添加nongmustyle参数
     */
    public void setNonGmuStyleParams(HashMap<String, String> maps) {
        // Replaces style.nongmustyle with the whole map and creates style if missing. A null map
        // removes nongmustyle, since org.json put with null removes the mapping.
        if (mGmuConfig == null) {
            return;
        }
        try {
            JSONObject jsonObject = getByKey("style");
            if (jsonObject == null) {
                jsonObject = new JSONObject();
                jsonObject.put("nongmustyle", maps != null ? new JSONObject(maps) : null);
                mGmuConfig.put("style", jsonObject);
            } else {
                jsonObject.put("nongmustyle", maps != null ? new JSONObject(maps) : null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 用于从GmuConfig.style.nongmustyle中读取nongmustyle参数
     */
    public static HashMap<String, String> getNonGmuStyleParams(JSONObject jsonObject) {
        // Reads nongmustyle from the given object; a missing or non-object entry gives null.
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject params = jsonObject.optJSONObject("nongmustyle");
            if (params == null) {
                return null;
            }
            HashMap<String, String> result = new HashMap<String, String>();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // JSON null entries map to Java null, and other values are converted to text.
                result.put(name, params.isNull(name) ? null : params.getString(name));
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Parses the string written by writeToParcel; a parse failure yields a config holding null.
     */
    public static final Parcelable.Creator<GmuConfig> CREATOR = new Parcelable.Creator<GmuConfig>() {

        @Override
        public GmuConfig createFromParcel(Parcel source) {
            JSONObject json = null;
            try {
                json = new JSONObject(source.readString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new GmuConfig(json);
        }

        @Override
        public GmuConfig[] newArray(int size) {
            return new GmuConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mGmuConfig != null) {
            // A null config is written as "{}" so the reading side gets an empty object.
            dest.writeString(mGmuConfig.toString());
        } else {
            dest.writeString("{}");
        }
    }


    /**
     * Replaces a whole top-level section, creating the root object if needed.
     */
    public void setValue(String key, JSONObject value) {
        if (mGmuConfig == null) {
            mGmuConfig = new JSONObject();
        }
        try {
            mGmuConfig.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, so edits to it change this config.
     */
    public JSONObject getRawValue() {
        return mGmuConfig;
    }


    /**
     * 根据key获取jsonObject中的颜色值
     */
    public static int getGmuStyleColorValue(JSONObject jsonObject, String key) {
        // A missing key or empty value gives Integer.MIN_VALUE, and so does an invalid color,
        // since its exception is caught.
        try {
            if (jsonObject != null && jsonObject.has(key)) {
                String color = jsonObject.getString(key);
                if (!TextUtils.isEmpty(color)) {
                    return Color.parseColor(color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Integer.MIN_VALUE;
    }


}
