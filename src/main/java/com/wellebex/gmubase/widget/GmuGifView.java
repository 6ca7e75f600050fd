/*
 * Plays an animated GIF by decoding it into an android.graphics.Movie and drawing one frame per
 * draw pass, with the frame picked from elapsed uptime modulo the movie duration. A movie comes
 * from a raw resource, a file path or a caller's stream; each setter replaces the current movie
 * and requests a new layout. With scaleType -1 the view measures itself to the movie shrunk to fit
 * the parent's limits, and draws with one uniform scale. Any other scaleType keeps the
 * parent-given size and gets per-axis scales and offsets from setScaleWithMode in onLayout. onDraw
 * keeps re-invalidating while not paused and visible, which forms the animation loop; the
 * visibility callbacks and pause() end it.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GmuGifView extends View {
    /**
     * Loop length in ms used when the movie reports a duration of 0, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private final int DEFAULT_MOVIE_VIEW_DURATION = 1000;
    /**
     * Size of the read buffer and the mark limit for file decoding, so the decoder can rewind
     * within the first 16384 bytes.
     */
    final int buffersize = 16384;
    private String movieFilePath = "";
    private Movie movie;//GIF解码类
    /**
     * Uptime in ms that counts as frame zero; 0 means the animation has not started and the next
     * updateAnimationTime sets it.
     */
    private long movieStart;
    /**
     * Position within the loop in ms, kept while paused so play() can resume at the same frame.
     */
    private int currentAnimationTime;
    /**
     * Volatile so a value written off the UI thread is seen by onDraw.
     */
    private volatile boolean isPaused; // gif暂停与播放的控制符
    private float movieLeft;//绘制的x轴起始坐标
    private float movieTop;//绘制的y轴起始坐标
    private int movieMeasuredMovieWidth;//实际绘制的宽度
    private int movieMeasuredMovieHeight;//实际绘制的高度
    /**
     * Uniform scale used only when scaleType is -1; set in onMeasure and never above 1.
     */
    private float movieScale;
    private Context context;
    private boolean isVisible = true;
    private int movieMovieResourceId;// gif绘制用的resource id

    /**
     * 缩放模式，-1 表示按控件尺寸自适应缩放
     */
    private int scaleType = -1;

    /**
     * 不缩放，从左上角开始绘制
     */
    public static final int MATRIX = 0;
    /**
     * 按宽高比值中较大者等比缩放，使图片铺满imageView，
     * 然后将图片的中点与imageView中点重叠，超出imageView的部分被截断
     */
    public static final int CENTER_CROP = 6;
    /**
     * 将原图按照自身大小显示在imageView中，如果图片的大小大于imageView，则截取图片的中心区域显示
     * 这里最多只会出现4条白边。
     */
    public static final int CENTER = 5;
    /**
     * 状态一：原始图片比起imageView要大，进行缩放让图片和imageView等宽或等高，并居中显示
     * 状态二：原始图片比起要imageView小，不进行缩放，居中显示
     */
    public static final int CENTER_INSIDE = 7;
    /**
     * 根据imageView的宽和高按比例对原始图片进行缩放显示
     * 缩放时按原始图片的宽高比，所以只有一边能收到imageView的边缘，另一边会有空白
     */
    public static final int FIT_CENTER = 3;
    /**
     * 根据imageView的宽和高按比例对原始图片进行缩放显示
     * 缩放时按原始图片的宽高比，所以只有一边能收到imageView的边缘，另一边会有空白
     * 图片靠右下对齐
     */
    public static final int FIT_END = 4;
    /**
     * 根据imageView的宽和高按比例对原始图片进行缩放显示
     * 缩放时按原始图片的宽高比，所以只有一边能收到imageView的边缘，另一边会有空白
     * 图片靠左上对齐
     */
    public static final int FIT_START = 2;
    /**
     * 分别按宽和高的比值拉伸原始图片，铺满imageView显示，不保持宽高比
     */
    public static final int FIT_XY = 1;
    /**
     * Per-axis scales and offsets set by setScaleWithMode and used only when scaleType is not -1;
     * offsets are in view pixels before scaling.
     */
    private float mScaleY;
    private float mScaleX;
    private float mTop;
    private float mLeft;

    public GmuGifView(Context context) {
        super(context);
        this.context = context;
        // defStyle -1 marks "no style"; init does not read attrs or defStyle.
        init(context, null, -1);
    }

    public GmuGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs, -1);
    }

    public GmuGifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context, attrs, defStyle);
    }

    public int getMovieMovieResourceId() {
        return movieMovieResourceId;
    }

    public void setMovieMovieResourceId(int movieMovieResourceId) {
        this.movieMovieResourceId = movieMovieResourceId;
        // Replaces any earlier movie; if decoding fails movie becomes null and onMeasure falls
        // back to the suggested minimum size.
        movie = Movie.decodeStream(context.getResources().openRawResource(movieMovieResourceId));
        requestLayout();
    }

    public String getMovieFilePath() {
        return movieFilePath;
    }


    public void setMovieFilePath(String movieFilePath) {
        File myFilePath = new File(movieFilePath);
        // A missing file leaves the current movie and the stored path unchanged.
        if (!myFilePath.exists()) {
            return;
        }
        this.movieFilePath = movieFilePath;
        InputStream imagestream = null;
        try {
            imagestream = new BufferedInputStream(new FileInputStream(myFilePath), buffersize);
            // The mark lets the decoder reset the stream after probing the header.
            imagestream.mark(buffersize);
            movie = Movie.decodeStream(imagestream);
            this.requestLayout();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (imagestream != null) {
                try {
                    imagestream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Decodes the caller's stream and returns layout params at the movie's natural size, or null
     * if decoding failed; the stream is not closed here.
     */
    public FrameLayout.LayoutParams setImage(InputStream streamin) {
        movie = Movie.decodeStream(streamin);
        FrameLayout.LayoutParams params = null;
        if (movie != null) {
            params = new FrameLayout.LayoutParams(movie.width(), movie.height());
            this.requestLayout();
        }
        return params;
    }

    /**
     * Same as setImage but returns params for a RelativeLayout parent.
     */
    public RelativeLayout.LayoutParams setImage4RelativeLayout(InputStream streamin) {
        movie = Movie.decodeStream(streamin);
        RelativeLayout.LayoutParams params = null;
        if (movie != null) {
            params = new RelativeLayout.LayoutParams(movie.width(), movie.height());
            this.requestLayout();
        }
        return params;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        this.isPaused = paused;
    }

    /**
     * Forces a software layer for this view so Movie frames are drawn on a software canvas.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // 设置去硬件化
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }


    /**
     *
     * @param type
     * 如果看不清楚大图，可以设定该属性为-1，或者不设置
     * 会按照尺寸，进行屏幕自适应
     */
    public void setScaleType(int type) {
        // A value other than -1 or the constants falls to the default case of setScaleWithMode,
        // which lays out like FIT_CENTER.
        this.scaleType = type;
        this.requestLayout();
    }

    /**
     * 播放
     */
    public void play() {
        if (isPaused) {
            isPaused = false;
            // Moving the start back by the frozen position makes the next elapsed time equal
            // currentAnimationTime; with position 400 ms and uptime 10000, movieStart becomes
            // 9600.
            movieStart = SystemClock.uptimeMillis() - currentAnimationTime;
            invalidate();//必须要加，否则不会重画
        }

    }

    /**
     * 暂停
     */
    public void pause() {
        if (!isPaused) {
            isPaused = true;
            // One redraw shows the frozen frame; the paused branch of onDraw does not call
            // invalidateView, so the loop stops.
            invalidate();
        }

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            // Fit mode: each axis limited by the parent gives a shrink ratio and the larger ratio
            // wins, so the movie is never enlarged; a 400x300 movie with width limit 200 and
            // height limit 600 gives ratios 2 and 1, movieScale 0.5 and a 200x150 view.
            if (scaleType == -1) {
                int movieWidth = movie.width();
                int movieHeight = movie.height();

                float maximumScaleX = 1.0f, maximumScaleY = 1.0f;
                // UNSPECIFIED places no limit on that axis, so its ratio stays 1.
                if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                    if (movieWidth > maximumWidth) {
                        // 控件设定的宽度，小于视频原始宽度，则需要对视频进行scale
                        maximumScaleX = movieWidth * 1.0f / maximumWidth;
                    }
                }
                if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                    int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                    if (movieHeight > maximumHeight) {
                        maximumScaleY = movieHeight * 1.0f / maximumHeight;
                    }
                }

                movieScale = 1.0f / Math.max(maximumScaleX, maximumScaleY);
                movieMeasuredMovieWidth = (int) (movieWidth * movieScale);
                movieMeasuredMovieHeight = (int) (movieHeight * movieScale);
                setMeasuredDimension(movieMeasuredMovieWidth, movieMeasuredMovieHeight);
            } else {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (scaleType == -1) {
            // Centers the scaled movie in the view; the offset is 0 when the view got exactly the
            // measured size.
            movieLeft = (getWidth() - movieMeasuredMovieWidth) / 2f;
            movieTop = (getHeight() - movieMeasuredMovieHeight) / 2f;
            isVisible = getVisibility() == View.VISIBLE;
        } else {
            if (movie != null) {
                // Needs the movie's size, so with no movie the previous scales and offsets are
                // kept.
                setScaleWithMode(getWidth(), getHeight(), movie.width(), movie.height(), scaleType);
            }
            isVisible = getVisibility() == View.VISIBLE;
            invalidate();
        }
    }

    /**
     * 根据不同的Scale_mode，设定scaleX、scaleY以及绘制起点
     * 1. FIT_CENTER、FIT_START、FIT_END 按照屏幕分辨率和视频分辨率比值小者缩放
     * 2. CENTER_CROP 按照比值大者缩放
     * 3. CENTER_INSIDE 在图片大于控件时按照比值小者缩放，否则不缩放
     * 4. FIT_XY 按照屏幕和视频分辨率的scaleX和scaleY分别处理
     *
     * @param targetWidth
     * @param targetHeight
     * @param movieWidth
     * @param movieHeight
     * @param mode
     */
    private void setScaleWithMode(int targetWidth, int targetHeight,
            int movieWidth, int movieHeight, int mode) {
        // 屏幕width和视频width的比值
        float milestoneA = 1.0f * targetWidth / movieWidth;
        // 屏幕height和视频height的比值
        float milestoneB = 1.0f * targetHeight / movieHeight;


        // True when the width ratio is larger, meaning height is the tighter axis; modes that fit
        // pick the smaller ratio and CENTER_CROP picks the larger.
        boolean flag = milestoneA > milestoneB;
        scaleType = mode;
        switch (mode) {
            case MATRIX:
                // 不缩放，左上角对齐
                mTop = mLeft = 0;
                // Both branches give 1, so the movie is drawn unscaled at the top-left.
                mScaleY = mScaleX = flag ? 1 : 1;
                break;
            case CENTER_CROP:
                //将图片的中点与imageView中点重叠，进行平移，并按照大者进行Scale
                mScaleX = flag ? milestoneA : milestoneB;
                mScaleY = flag ? milestoneA : milestoneB;
                if (!flag)// 高度撑满，水平居中
                {
                    mTop = 0;
                    // With the larger scale the width overflows, so this offset is negative and
                    // the overflow is cut evenly from both sides.
                    mLeft = (targetWidth - movieWidth * mScaleX) / 2f;
                }
                else
                // 宽度撑满，垂直居中
                {
                    mLeft = 0;
                    mTop = (targetHeight - movieHeight * mScaleY) / 2f;
                }
                break;
            case FIT_CENTER:
                mScaleX = flag ? milestoneB : milestoneA;
                mScaleY = flag ? milestoneB : milestoneA;
                if (flag)// 高度撑满，水平居中
                {
                    mTop = 0;
                    mLeft = (targetWidth - movieWidth * mScaleX) / 2f;
                }
                else
                // 宽度撑满，垂直居中
                {
                    mLeft = 0;
                    mTop = (targetHeight - movieHeight * mScaleY) / 2f;
                }
                break;
            case FIT_END:
                // 先从左上角0，0开始
                mTop = mLeft = 0;
                mScaleX = flag ? milestoneB : milestoneA;
                mScaleY = flag ? milestoneB : milestoneA;
                if (flag)// 高度撑满，靠右对齐
                {
                    // Moves the scaled movie flush with the right edge; the else branch does the
                    // same against the bottom edge.
                    mLeft = targetWidth - movieWidth * mScaleX;
                }
                else
                // 宽度撑满，靠下对齐
                {
                    mTop = targetHeight - movieHeight * mScaleY;
                }
                break;
            case CENTER:
                mScaleY = mScaleX = 1f;
                // Integer division, so an odd size difference is rounded toward zero; a larger
                // movie gets a negative offset and shows its center region.
                mLeft = (targetWidth - movieWidth) / 2;
                mTop = (targetHeight - movieHeight) / 2;
                break;
            case CENTER_INSIDE:
                // Shrinks only when the movie is larger than the view on at least one axis,
                // otherwise it is centered at natural size as in CENTER.
                if (milestoneA < 1.0f | milestoneB < 1.0f)
                {
                    mScaleX = flag ? milestoneB : milestoneA;
                    mScaleY = flag ? milestoneB : milestoneA;
                    if (!flag)// 宽度撑满，垂直居中
                    {
                        mLeft = 0;
                        mTop = (targetHeight - movieHeight * mScaleY) / 2f;
                    }
                    else
                    // 高度撑满，水平居中
                    {
                        mTop = 0;
                        mLeft = (targetWidth - movieWidth * mScaleX) / 2f;
                    }

                }

                else {
                    mScaleY = mScaleX = 1f;
                    mLeft = (targetWidth - movieWidth) / 2;
                    mTop = (targetHeight - movieHeight) / 2;
                }
                break;
            case FIT_XY:
                // 宽和高分别拉伸，左上角对齐
                mLeft = mTop = 0;
                mScaleX = milestoneA;
                // Separate ratios stretch the movie to fill both axes, so the aspect ratio is not
                // kept.
                mScaleY = milestoneB;
                break;
            case FIT_START:
                mTop = mLeft = 0;
                // Fit scale with zero offsets, so the movie sits at the top-left with any free
                // space right or below.
                mScaleX = flag ? milestoneB : milestoneA;
                mScaleY = flag ? milestoneB : milestoneA;
                break;
            default:
                mScaleX = flag ? milestoneB : milestoneA;
                mScaleY = flag ? milestoneB : milestoneA;
                if (flag)
                {
                    mTop = 0;
                    mLeft = (targetWidth - movieWidth * mScaleX) / 2f;
                }
                else
                {
                    mLeft = 0;
                    mTop = (targetHeight - movieHeight * mScaleY) / 2f;
                }
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!isPaused) {
                // Time is advanced only while playing, so a paused view redraws the frame it
                // stopped on.
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Schedules the next frame; this repeats while the view is visible and not paused.
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }


    /**
     * invalidate the view
     * if the view is visible
     */
    private void invalidateView() {
        if (isVisible) {
            // From API 16, postInvalidateOnAnimation lines the redraw up with the next display
            // frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }


    /**
     * Calculate current animation time
     */
    private void updateAnimationTime() {

        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) { // first time
            movieStart = now;
        }
        int duration = movie == null ? 0 : movie.duration();

        if (duration == 0) {
            duration = DEFAULT_MOVIE_VIEW_DURATION;
        }

        // Wraps elapsed time into one loop; with 2500 ms elapsed and a 1000 ms duration the frame
        // at 500 ms is shown.
        currentAnimationTime = (int) ((now - movieStart) % duration);
    }


    private void drawMovieFrame(Canvas canvas) {

        // Draw current movie frame
        if(movie != null)
        {
            movie.setTime(currentAnimationTime);
        }

        // save and restore keep the scale from affecting later drawing on the same canvas.
        canvas.save();
        if (scaleType == -1)
        {
            canvas.scale(movieScale, movieScale);
            if(movie !=null)
            {
                // The offset is divided by the scale because the canvas is scaled; an offset of 10
                // px at scale 0.5 is drawn at 20 in scaled units, which lands at 10 px on screen.
                movie.draw(canvas, movieLeft / movieScale, movieTop / movieScale);
            }
        }
        else
        {
            canvas.scale(mScaleX, mScaleY);
            if(movie !=null)
            {
                movie.draw(canvas, mLeft / mScaleX, mTop / mScaleY);
            }

        }
        canvas.restore();


    }


    /**
     * 屏幕关闭，停止动画，开启，继续动画
     */
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Screen off stops scheduling frames; movieStart is unchanged, so on screen on the frame
        // reflects the time that passed.
        isVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    /**
     * view不可见，停止动画，开启，继续动画
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Whichever visibility callback runs last decides isVisible; becoming visible restarts the
        // loop through invalidateView.
        isVisible = visibility == VISIBLE;
        invalidateView();
    }

    /**
     * 停止动画的处理，window不可见，停止动画，开启，继续动画
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility uses the same flag, so a hidden window also stops the frame loop.
        isVisible = visibility == View.VISIBLE;
        invalidateView();
    }
}
