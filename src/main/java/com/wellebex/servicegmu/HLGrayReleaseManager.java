package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 灰度发布标签：网关请求中的customTag
 */
public class HLGrayReleaseManager {
    /**
     * 应用存储中的标签，值为JSON数组字符串，如 ["beta","vip"]
     */
    public static final String RELEASE_TAGS_KEY = "light_release_tags";

    private static HLGrayReleaseManager mInstance;

    private HLGrayReleaseManager() {
    }

    public static synchronized HLGrayReleaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new HLGrayReleaseManager();
        }
        return mInstance;
    }

    /**
     * 获取灰度发布标签，未设置时为空数组
     */
    public JSONArray getReleaseTags() {
        String tags = SharedPreferencesManager.getStringPreferenceSaveValue(RELEASE_TAGS_KEY);
        if (!TextUtils.isEmpty(tags)) {
            try {
                return new JSONArray(tags);
            } catch (JSONException e) {
                LogUtils.e("HSLight", "灰度发布标签格式错误:" + tags);
            }
        }
        return new JSONArray();
    }
}
