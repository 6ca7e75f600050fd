package com.wellebex.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 调起系统分享面板，分享文本或文件
 */
public class SystemShare {
    private Activity activity;
    private Uri shareFileUri;
    private String contentType;
    private String textContent;
    private String title;

    private SystemShare(Builder builder) {
        this.activity = builder.activity;
        this.shareFileUri = builder.shareFileUri;
        this.contentType = builder.contentType;
        this.textContent = builder.textContent;
        this.title = builder.title;
    }

    /**
     * @return 分享面板是否成功打开
     */
    public boolean shareBySystem() {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (shareFileUri != null) {
            String type = contentType;
            if (TextUtils.isEmpty(type)) {
                type = activity.getContentResolver().getType(shareFileUri);
            }
            intent.setType(TextUtils.isEmpty(type) ? "*/*" : type);
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        if (!TextUtils.isEmpty(textContent)) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        Intent chooser = Intent.createChooser(intent, title);
        try {
            activity.startActivity(chooser);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static class Builder {
        private Activity activity;
        private Uri shareFileUri;
        private String contentType;
        private String textContent;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * 要分享的文件
         */
        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        /**
         * 文件的MIME类型，为空时按Uri查询
         */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * 要分享的文字
         */
        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        /**
         * 分享面板标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SystemShare build() {
            return new SystemShare(this);
        }
    }
}
