package com.wellebex.share.widget;

import android.content.Context;
import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * 分享渠道入口
 */
public interface IShareWidget {
    /**
     * @param config 渠道对应gmu的config配置，可能为空
     */
    void init(Context context, JSONObject config);

    /**
     * 分享列表中显示的名称
     */
    String getName();

    /**
     * 分享列表中显示的图标资源id
     */
    int getIcon();

    /**
     * @param type 分享类型：text、image、file、webpage
     */
    void setParams(Context context, String title, String url, String desc, Bitmap bitmap, String type);

    void setShareCallBack(IShareCallBack callBack);

    void share();
}
