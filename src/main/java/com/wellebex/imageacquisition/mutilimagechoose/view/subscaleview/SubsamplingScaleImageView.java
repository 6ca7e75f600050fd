package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.OverScroller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 可缩放、拖动的图片控件。
 * 大图先解码一张缩小的底图铺满整张图片，放大后再按当前缩放比例解码可见区域的清晰图覆盖在上面。
 * 缩放比例scale指视图像素与原图像素之比，中心点使用原图坐标。
 */
public class SubsamplingScaleImageView extends View {
    // 底图最长边的像素上限
    private static final int MAX_BASE_SIZE = 2048;
    // 手势停止后延迟解码清晰区域的时间
    private static final int DETAIL_DELAY = 150;

    private float maxScale = 2f;
    private float minScale;
    private float initScale;
    private float scale;
    // 原图左上角在视图中的位置
    private final PointF vTranslate = new PointF();
    private int sWidth;
    private int sHeight;

    private Bitmap baseBitmap;
    private BitmapRegionDecoder decoder;
    private Bitmap detailBitmap;
    private Rect detailRect;
    private int detailSample;
    // 每次设置图片递增，用来丢弃过期的后台解码结果
    private int generation;

    private boolean ready;
    private Float pendingScale;
    private PointF pendingCenter;

    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private OverScroller scroller;

    private final Runnable detailRunnable = new Runnable() {
        @Override
        public void run() {
            loadDetail();
        }
    };

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setImage(ImageSource imageSource) {
        setImage(imageSource, null);
    }

    /**
     * @param state 图片就绪后使用的初始缩放比例和中心点，为空时整图居中显示
     */
    public void setImage(ImageSource imageSource, ImageViewState state) {
        reset();
        if (state != null) {
            pendingScale = state.getScale();
            pendingCenter = state.getCenter();
        }
        final int currentGeneration = generation;
        if (imageSource.getBitmap() != null) {
            baseBitmap = imageSource.getBitmap();
            sWidth = baseBitmap.getWidth();
            sHeight = baseBitmap.getHeight();
            checkReady();
            return;
        }
        final Uri uri = imageSource.getUri();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap base;
                final BitmapRegionDecoder regionDecoder;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    options.inJustDecodeBounds = true;
                    decodeStream(uri, options);
                    int sample = 1;
                    while (options.outWidth / sample > MAX_BASE_SIZE || options.outHeight / sample > MAX_BASE_SIZE) {
                        sample *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sample;
                    base = decodeStream(uri, options);
                    regionDecoder = newRegionDecoder(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (base == null) {
                    return;
                }
                final int width = options.outWidth * options.inSampleSize;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentGeneration != generation) {
                            base.recycle();
                            return;
                        }
                        baseBitmap = base;
                        decoder = regionDecoder;
                        // 以区域解码器的原图尺寸为准，没有时按底图还原
                        sWidth = regionDecoder != null ? regionDecoder.getWidth() : width;
                        sHeight = regionDecoder != null ? regionDecoder.getHeight()
                                : base.getHeight() * options.inSampleSize;
                        checkReady();
                    }
                });
            }
        }).start();
    }

    /**
     * 设置缩放比例，并让原图上的sCenter点尽量处于视图中心
     */
    public void setScaleAndCenter(float scale, PointF sCenter) {
        if (!ready) {
            pendingScale = scale;
            pendingCenter = sCenter;
            return;
        }
        scroller.forceFinished(true);
        this.scale = limitScale(scale);
        vTranslate.x = getWidth() / 2f - sCenter.x * this.scale;
        vTranslate.y = getHeight() / 2f - sCenter.y * this.scale;
        fitToBounds();
        invalidate();
        requestDetail();
    }

    public float getScale() {
        return scale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    private void reset() {
        generation++;
        removeCallbacks(detailRunnable);
        ready = false;
        pendingScale = null;
        pendingCenter = null;
        scale = 0;
        sWidth = 0;
        sHeight = 0;
        baseBitmap = null;
        detailBitmap = null;
        detailRect = null;
        if (decoder != null) {
            synchronized (decoder) {
                decoder.recycle();
            }
            decoder = null;
        }
        invalidate();
    }

    /**
     * 图片和视图尺寸都已知时确定初始缩放
     */
    private void checkReady() {
        if (ready || sWidth <= 0 || sHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        ready = true;
        minScale = Math.min(getWidth() / (float) sWidth, getHeight() / (float) sHeight);
        if (pendingScale != null && pendingCenter != null) {
            setScaleAndCenter(pendingScale, pendingCenter);
        } else {
            setScaleAndCenter(minScale, new PointF(sWidth / 2f, sHeight / 2f));
        }
        initScale = scale;
        pendingScale = null;
        pendingCenter = null;
    }

    private float limitScale(float target) {
        return Math.max(minScale, Math.min(Math.max(maxScale, minScale), target));
    }

    /**
     * 图片小于视图时居中，大于视图时不露出边缘
     */
    private void fitToBounds() {
        float scaledWidth = sWidth * scale;
        float scaledHeight = sHeight * scale;
        if (scaledWidth <= getWidth()) {
            vTranslate.x = (getWidth() - scaledWidth) / 2f;
        } else {
            vTranslate.x = Math.max(getWidth() - scaledWidth, Math.min(0, vTranslate.x));
        }
        if (scaledHeight <= getHeight()) {
            vTranslate.y = (getHeight() - scaledHeight) / 2f;
        } else {
            vTranslate.y = Math.max(getHeight() - scaledHeight, Math.min(0, vTranslate.y));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready) {
            minScale = Math.min(w / (float) sWidth, h / (float) sHeight);
            scale = limitScale(scale);
            fitToBounds();
            requestDetail();
        } else {
            checkReady();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(detailRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!ready || baseBitmap == null || baseBitmap.isRecycled()) {
            return;
        }
        float baseScale = scale * sWidth / baseBitmap.getWidth();
        matrix.setScale(baseScale, baseScale);
        matrix.postTranslate(vTranslate.x, vTranslate.y);
        canvas.drawBitmap(baseBitmap, matrix, bitmapPaint);

        if (detailBitmap != null && detailRect != null) {
            float detailScale = scale * detailSample;
            matrix.setScale(detailScale, detailScale);
            matrix.postTranslate(vTranslate.x + detailRect.left * scale, vTranslate.y + detailRect.top * scale);
            canvas.drawBitmap(detailBitmap, matrix, bitmapPaint);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            vTranslate.x = scroller.getCurrX();
            vTranslate.y = scroller.getCurrY();
            fitToBounds();
            invalidate();
            if (scroller.isFinished()) {
                requestDetail();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!ready) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
            // 图片宽于视图时先由自己处理横向拖动
            requestParentDisallowIntercept(sWidth * scale > getWidth() + 1);
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            requestDetail();
        }
        return true;
    }

    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * 以视图上的focus点为中心缩放到newScale
     */
    private void zoomAround(float newScale, float focusX, float focusY) {
        newScale = limitScale(newScale);
        vTranslate.x = focusX - (focusX - vTranslate.x) * newScale / scale;
        vTranslate.y = focusY - (focusY - vTranslate.y) * newScale / scale;
        scale = newScale;
        fitToBounds();
        invalidate();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (scaleGestureDetector.isInProgress()) {
                return true;
            }
            float oldX = vTranslate.x;
            vTranslate.x -= distanceX;
            vTranslate.y -= distanceY;
            fitToBounds();
            // 横向已拖到边缘时交给父控件(如ViewPager)翻页
            if (Math.abs(distanceX) > Math.abs(distanceY) && oldX == vTranslate.x) {
                requestParentDisallowIntercept(false);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scaleGestureDetector.isInProgress()) {
                return true;
            }
            int minX = (int) Math.min(0, getWidth() - sWidth * scale);
            int minY = (int) Math.min(0, getHeight() - sHeight * scale);
            scroller.fling((int) vTranslate.x, (int) vTranslate.y, (int) velocityX, (int) velocityY,
                    minX, 0, minY, 0);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return performClick();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            performLongClick();
        }

        /**
         * 双击：初始比例时放大两倍，否则恢复初始比例
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (scale <= initScale * 1.01f) {
                zoomAround(initScale * 2, e.getX(), e.getY());
            } else {
                zoomAround(initScale, e.getX(), e.getY());
            }
            requestDetail();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            requestParentDisallowIntercept(true);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomAround(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }

    /**
     * 稍后按当前缩放重新解码可见区域
     */
    private void requestDetail() {
        removeCallbacks(detailRunnable);
        if (ready && decoder != null) {
            postDelayed(detailRunnable, DETAIL_DELAY);
        }
    }

    /**
     * 底图分辨率不够时，在后台解码当前可见区域
     */
    private void loadDetail() {
        if (!ready || decoder == null || baseBitmap == null) {
            return;
        }
        // 底图已足够清晰
        if (scale * sWidth / baseBitmap.getWidth() <= 1f) {
            detailBitmap = null;
            detailRect = null;
            invalidate();
            return;
        }
        final Rect visible = new Rect(
                (int) Math.max(0, -vTranslate.x / scale),
                (int) Math.max(0, -vTranslate.y / scale),
                (int) Math.min(sWidth, (getWidth() - vTranslate.x) / scale),
                (int) Math.min(sHeight, (getHeight() - vTranslate.y) / scale));
        if (visible.isEmpty()) {
            return;
        }
        int sample = 1;
        while (sample * 2 <= 1f / scale) {
            sample *= 2;
        }
        if (detailRect != null && detailRect.contains(visible) && detailSample == sample) {
            return;
        }
        final int currentGeneration = generation;
        final int finalSample = sample;
        final BitmapRegionDecoder regionDecoder = decoder;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = finalSample;
                    synchronized (regionDecoder) {
                        if (regionDecoder.isRecycled()) {
                            return;
                        }
                        bitmap = regionDecoder.decodeRegion(visible, options);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } catch (OutOfMemoryError e) {
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentGeneration != generation || bitmap == null) {
                            return;
                        }
                        detailBitmap = bitmap;
                        detailRect = visible;
                        detailSample = finalSample;
                        invalidate();
                    }
                });
            }
        }).start();
    }

    private InputStream openStream(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return getContext().getContentResolver().openInputStream(uri);
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = openStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * 不支持区域解码的格式返回null，只显示底图
     */
    private BitmapRegionDecoder newRegionDecoder(Uri uri) {
        InputStream in = null;
        try {
            in = openStream(uri);
            return BitmapRegionDecoder.newInstance(in, false);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
        }
    }
}
