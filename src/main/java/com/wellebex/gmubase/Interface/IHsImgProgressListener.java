package com.wellebex.gmubase.Interface;

/**
 * 图片下载进度监听
 */
public interface IHsImgProgressListener {
    /**
     * @param progress 下载进度,0-100
     */
    void onProgress(int progress);
}
