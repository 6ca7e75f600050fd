package com.wellebex.gmubase.bean.imageAdapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;

/**
 * 图片加载过程监听，按需覆写
 */
public abstract class HsImageListener {

    /**
     * 开始加载
     * @param url 加载的模型(地址、文件等)
     */
    public void onLoadStarted(Object url, ImageView view, Map extraInfo) {
    }

    /**
     * 加载完成
     * @param source 加载得到的资源(Drawable、Bitmap或下载的File)
     * @param resource 加载的模型
     */
    public void onResourceReady(Object source, Object resource, ImageView view, Map extraInfo) {
    }

    /**
     * 加载失败
     * @param errorDrawable 失败时显示的图片，可能为空
     * @param model 加载的模型
     */
    public void onLoadFailed(Drawable errorDrawable, Object model, ImageView view, Map extraInfo) {
    }
}
