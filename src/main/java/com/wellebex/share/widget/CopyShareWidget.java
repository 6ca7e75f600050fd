package com.wellebex.share.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.wellebex.share.utils.MessageUtils;

import org.json.JSONObject;

/**
 * 复制分享内容(优先链接)到剪贴板
 */
public class CopyShareWidget implements IShareWidget {
    private String name;
    private int icon;
    private Context context;
    private String title;
    private String url;
    private String desc;
    private IShareCallBack callBack;

    public CopyShareWidget(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    @Override
    public void init(Context context, JSONObject config) {
        this.context = context;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.desc = desc;
    }

    @Override
    public void setShareCallBack(IShareCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void share() {
        String content = !TextUtils.isEmpty(url) ? url : (!TextUtils.isEmpty(desc) ? desc : title);
        if (context == null || TextUtils.isEmpty(content)) {
            MessageUtils.showToast(context, "没有可复制的内容");
            if (callBack != null) {
                callBack.shareFailed();
            }
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText(title, content));
        MessageUtils.showToast(context, "复制成功");
        if (callBack != null) {
            callBack.shareSuccess();
        }
    }
}
