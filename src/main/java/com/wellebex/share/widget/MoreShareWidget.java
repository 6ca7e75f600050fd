package com.wellebex.share.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.share.utils.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * "更多"：通过系统分享面板分享文字、图片或文件
 */
public class MoreShareWidget implements IShareWidget {
    private String name;
    private int icon;
    private Context context;
    private String title;
    private String url;
    private String desc;
    private Bitmap bitmap;
    private String type;
    private IShareCallBack callBack;

    public MoreShareWidget(String name, int icon) {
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
        this.bitmap = bitmap;
        this.type = type;
    }

    @Override
    public void setShareCallBack(IShareCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void share() {
        Activity activity = context instanceof Activity ? (Activity) context : HybridCore.getInstance().getCurrentActivity();
        SystemShare.Builder builder = new SystemShare.Builder(activity).setTitle("分享到");
        try {
            if (ShareManager.SHARE_TYPE_IMAGE.equals(type) && bitmap != null && !bitmap.isRecycled()) {
                builder.setShareFileUri(ShareFileUtils.getFileUri(activity, saveBitmap(activity, bitmap)))
                        .setContentType("image/*");
            } else if (ShareManager.SHARE_TYPE_FILE.equals(type) && !TextUtils.isEmpty(url)) {
                builder.setShareFileUri(ShareFileUtils.getFileUri(activity, new File(url)));
            } else {
                builder.setTextContent(buildText());
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageUtils.showToast(context, "分享失败");
            if (callBack != null) {
                callBack.shareFailed();
            }
            return;
        }
        boolean opened = builder.build().shareBySystem();
        if (callBack != null) {
            if (opened) {
                callBack.shareSuccess();
            } else {
                callBack.shareFailed();
            }
        }
    }

    /**
     * 文字分享：text类型只分享内容，其它类型依次拼接标题、内容、链接
     */
    private String buildText() {
        if (ShareManager.SHARE_TYPE_TEXT.equals(type)) {
            return desc;
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, desc, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(part);
            }
        }
        return text.toString();
    }

    /**
     * 图片先写入缓存目录，再以文件形式分享
     */
    private File saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } finally {
            fos.close();
        }
        return file;
    }
}
