package org.apache.weex.ui.view.video.widget;

import android.graphics.SurfaceTexture;
import android.view.View;

import org.apache.weex.ui.view.video.IMediaPlayer;

/**
 * 视频画面的显示View。
 */
public interface IRenderView {

    /** 按视频比例完整显示在View内 */
    int AR_ASPECT_FIT_PARENT = 0;

    View getView();

    /** 改变视频尺寸后是否要等View重新布局才能播放 */
    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    SurfaceTexture getSurfaceTexture();

    /** 把画面交给播放器输出 */
    void bindToMediaPlayer(IMediaPlayer mp);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    interface IRenderCallback {

        void onSurfaceCreated(IRenderView renderView, int width, int height);

        void onSurfaceChanged(IRenderView renderView, int format, int width, int height);

        void onSurfaceDestroyed(IRenderView renderView);
    }
}
