package com.wellebex.gmubase.Interface;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;

import java.io.File;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载适配接口，由具体的图片加载框架实现
 * context 须为FragmentActivity、Activity、Fragment、Context、View中的一种；
 * model 可为资源id、路径、File、Uri、字节数组等
 */
public interface IHsImgLoaderAdapter {

    void setImage(Object context, Object model, ImageView imageView);

    void setImage(Object context, Object model, ImageView imageView, HsImageStrategy strategy);

    /**
     * @param radiusArray 圆角半径，可为空
     */
    void setImage(Object context, Object model, ImageView imageView, HsImageStrategy strategy, float[] radiusArray);

    void setImageIntoTarget(Object context, Object model, Object target);

    void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy);

    /**
     * 按strategy的targetType将图片加载到目标(ImageView、View)或仅下载
     */
    void setImageIntoTarget(Object context, Object model, Object target, HsImageStrategy strategy, float[] radiusArray);

    boolean isGifDrawable(Object t);

    /**
     * 取动图的第一帧
     */
    Bitmap getFirstFrame(Object t);

    /**
     * 同步下载图片并返回缓存文件，不能在主线程调用
     */
    File getImageFile(Object context, Object url, Object target, HsImageStrategy strategy) throws ExecutionException, InterruptedException;
}
