package org.apache.weex.ui.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.apache.weex.ui.view.video.widget.IRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 用TextureView显示视频画面，按视频尺寸和宽高比测量自身大小。
 */
public class TextureRenderView extends TextureView implements IRenderView {

    private final List<IRenderCallback> mRenderCallbacks = new CopyOnWriteArrayList<>();

    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoSarNum;
    private int mVideoSarDen;
    private int mAspectRatio = AR_ASPECT_FIT_PARENT;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                for (IRenderCallback callback : mRenderCallbacks) {
                    callback.onSurfaceCreated(TextureRenderView.this, width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                for (IRenderCallback callback : mRenderCallbacks) {
                    callback.onSurfaceChanged(TextureRenderView.this, 0, width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                for (IRenderCallback callback : mRenderCallbacks) {
                    callback.onSurfaceDestroyed(TextureRenderView.this);
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // 每帧画面更新，无需处理
            }
        });
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        mVideoSarNum = videoSarNum;
        mVideoSarDen = videoSarDen;
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    public void bindToMediaPlayer(IMediaPlayer mp) {
        mp.setSurface(new Surface(getSurfaceTexture()));
    }

    /** 画面已可用时，新加入的回调立即收到onSurfaceCreated */
    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mRenderCallbacks.add(callback);
        if (isAvailable()) {
            callback.onSurfaceCreated(this, getWidth(), getHeight());
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mRenderCallbacks.remove(callback);
    }

    /** AR_ASPECT_FIT_PARENT：按视频宽高比完整放入可用空间；其它比例模式占满可用空间 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mAspectRatio == AR_ASPECT_FIT_PARENT && mVideoWidth > 0 && mVideoHeight > 0 && width > 0 && height > 0) {
            float videoRatio = (float) mVideoWidth / mVideoHeight;
            if (mVideoSarNum > 0 && mVideoSarDen > 0) {
                videoRatio = videoRatio * mVideoSarNum / mVideoSarDen;
            }
            if ((float) width / height > videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
