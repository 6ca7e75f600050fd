package com.wellebex.share.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.widget.ILaunchCallback;

import org.json.JSONObject;

/**
 * 拉起外部平台的小程序，目前支持微信(通过微信的小程序URL Scheme)
 */
public class LaunchExternalMiniAppManager {
    public static final String PLATFORM_WECHAT = "wechat";

    private String id;
    private String path;
    private String type;
    private String platform;

    private LaunchExternalMiniAppManager(Builder builder) {
        this.id = builder.id;
        this.path = builder.path;
        this.type = builder.type;
        this.platform = builder.platform;
    }

    public void launchMiniProgram(ILaunchCallback callback) {
        Activity activity = HybridCore.getInstance().getCurrentActivity();
        if (activity == null || !PLATFORM_WECHAT.equals(platform)) {
            callback.launchFailed();
            return;
        }
        Uri.Builder uriBuilder = new Uri.Builder().scheme("weixin").authority("dl").path("business")
                .appendQueryParameter("appid", id);
        if (!TextUtils.isEmpty(path)) {
            // path中可带查询参数，如 pages/index?a=1
            int index = path.indexOf('?');
            uriBuilder.appendQueryParameter("path", index >= 0 ? path.substring(0, index) : path);
            if (index >= 0 && index < path.length() - 1) {
                uriBuilder.appendQueryParameter("query", path.substring(index + 1));
            }
        }
        uriBuilder.appendQueryParameter("env_version", getEnvVersion());
        Intent intent = new Intent(Intent.ACTION_VIEW, uriBuilder.build());
        try {
            activity.startActivity(intent);
            callback.launchSuccess(new JSONObject());
        } catch (ActivityNotFoundException e) {
            // 未安装微信
            callback.launchFailed();
        }
    }

    /**
     * release正式版，test开发版，preview体验版
     */
    private String getEnvVersion() {
        if ("test".equals(type)) {
            return "develop";
        } else if ("preview".equals(type)) {
            return "trial";
        }
        return "release";
    }

    public static class Builder {
        private String id;
        private String path;
        private String type = "release";
        private String platform = PLATFORM_WECHAT;

        /**
         * @param id 小程序的AppID
         */
        public Builder(String id) {
            this.id = id;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public LaunchExternalMiniAppManager build() {
            return new LaunchExternalMiniAppManager(this);
        }
    }
}
