package com.wellebex.glide.hsadapter;

/**
 * 网络图片下载进度监听
 */
public interface ProgressListener {
    /**
     * @param progress 下载进度,0-100
     */
    void onProgress(int progress);
}
