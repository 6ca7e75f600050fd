/*
 * Image view that clips its drawing to a rounded rectangle whose four corner radii can be animated
 * one by one, squaring the corners of one edge while the opposite corners grow back to the full
 * radius. setCornerRadius stores the full radius. init posts a task that clamps it to half the
 * shorter side, gives all four corners that value and creates the clip rectangle. The corners only
 * start rounded if setCornerRadius runs before that task. Each anim* call clears the other modes,
 * sets one flag and invalidates; onDraw clips with the current radii and calls animNext, which
 * steps the radii and schedules the next frame until the target shape is reached.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class EdgeDynamicImageView extends AppCompatImageView {

    /**
     * Full corner radius and the upper bound for every corner; while it is 0, onDraw neither clips
     * nor animates.
     */
    private float defaultRadius = 0;
    /**
     * Current radii per corner; animNext keeps each within 0 and defaultRadius.
     */
    private float leftTopRadius = 0, rightTopRadius = 0, leftBottomRadius = 0, rightBottomRadius = 0;

    private float layoutWidth, layoutHeight;

    /**
     * A public anim call leaves at most one of these true, because each call runs resetAllAnim
     * first; animNext tests them in the order left, right, top, bottom, reset.
     */
    private boolean isAnimLeft = false, isAnimRight = false, isAnimTop = false, isAnimBottom = false, isAnimReset = false;

    /**
     * Change in radius per frame; with defaultRadius 100, a shrinking corner goes 100, 60, 20, 0,
     * so it takes three frames.
     */
    private float animStep = 40.0f;  // 半径步长
    /**
     * Passed to postInvalidateDelayed as the delay in milliseconds between frames, so a larger
     * value slows the animation.
     */
    private long frameRate = 6;  // 帧率

    private RectF rectF;
    private Path path = new Path();
    /**
     * Radius pairs in the order Path.addRoundRect expects (top-left, top-right, bottom-right,
     * bottom-left), each corner giving the same x and y radius; refreshPointArray rebuilds it
     * after every change.
     */
    private float[] pathPoint = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};

    public EdgeDynamicImageView(Context context) {
        super(context);
        init();
    }

    public EdgeDynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Deferred with post so that the measured size is read in a later task on the UI thread
        // instead of in the constructor, where it is still 0.
        post(new Runnable() {
            @Override
            public void run() {
                layoutWidth = getMeasuredWidth();
                layoutHeight = getMeasuredHeight();
                // Keeps opposite corners from overlapping: a 200 by 120 view with radius 100 gets
                // min(60, 100) = 60.
                defaultRadius = Math.min(Math.min(layoutWidth, layoutHeight) / 2f, defaultRadius);
                leftTopRadius = defaultRadius;
                rightTopRadius = defaultRadius;
                leftBottomRadius = defaultRadius;
                rightBottomRadius = defaultRadius;
                // rectF stays null until this task runs, so onDraw draws without clipping before
                // then.
                rectF = new RectF(0, 0, layoutWidth, layoutHeight);
                refreshPointArray();
                invalidate();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutWidth = w;
        layoutHeight = h;
        // Keeps the clip bounds in step with the new size; the radii are not clamped again, so
        // clamping reflects only the size seen by init.
        if (rectF != null) {
            rectF.set(0, 0, layoutWidth, layoutHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Animation advances only from here, so frames are produced only while the view is
        // actually being drawn.
        if (defaultRadius > 0 && rectF != null) {
            path.reset();
            path.addRoundRect(rectF, pathPoint, Path.Direction.CW);
            canvas.clipPath(path);
            animNext();
        }
        super.onDraw(canvas);
    }

    /**
     * Advances the single active mode by one step: shrinking corners drop by animStep and stop at
     * 0, growing corners rise and stop at defaultRadius. When all four reach their targets the
     * flag clears, but one more frame is still scheduled, so the final radii are drawn and the
     * following onDraw finds no flag and stops.
     */
    private void animNext() {
        if (isAnimLeft) {
            leftBottomRadius -= animStep;
            leftTopRadius -= animStep;
            rightTopRadius += animStep;
            rightBottomRadius += animStep;

            leftBottomRadius = Math.max(0, leftBottomRadius);
            leftTopRadius = Math.max(0, leftTopRadius);
            rightBottomRadius = Math.min(defaultRadius, rightBottomRadius);
            rightTopRadius = Math.min(defaultRadius, rightTopRadius);

            // Example with defaultRadius 60 starting fully rounded: the left corners go 60, 20, 0
            // while the right corners stay at 60, so the flag clears on the second step.
            if (leftBottomRadius <= 0 && leftTopRadius <= 0 && rightTopRadius >= defaultRadius && rightBottomRadius >= defaultRadius) {
                isAnimLeft = false;
            }

            refreshPointArray();
            postInvalidateDelayed(frameRate);
        } else if (isAnimRight) {
            rightTopRadius -= animStep;
            rightBottomRadius -= animStep;
            leftTopRadius += animStep;
            leftBottomRadius += animStep;

            rightBottomRadius = Math.max(0, rightBottomRadius);
            rightTopRadius = Math.max(0, rightTopRadius);
            leftBottomRadius = Math.min(defaultRadius, leftBottomRadius);
            leftTopRadius = Math.min(defaultRadius, leftTopRadius);

            if (rightTopRadius <= 0 && rightBottomRadius <= 0 && leftTopRadius >= defaultRadius && leftBottomRadius >= defaultRadius) {
                isAnimRight = false;
            }

            refreshPointArray();
            postInvalidateDelayed(frameRate);
        } else if (isAnimTop) {
            rightTopRadius -= animStep;
            leftTopRadius -= animStep;
            leftBottomRadius += animStep;
            rightBottomRadius += animStep;

            leftTopRadius = Math.max(0, leftTopRadius);
            rightTopRadius = Math.max(0, rightTopRadius);
            leftBottomRadius = Math.min(defaultRadius, leftBottomRadius);
            rightBottomRadius = Math.min(defaultRadius, rightBottomRadius);

            if (rightTopRadius <= 0 && leftTopRadius <= 0 && leftBottomRadius >= defaultRadius && rightBottomRadius >= defaultRadius) {
                isAnimTop = false;
            }

            refreshPointArray();
            postInvalidateDelayed(frameRate);
        } else if (isAnimBottom) {
            leftBottomRadius -= animStep;
            rightBottomRadius -= animStep;
            leftTopRadius += animStep;
            rightTopRadius += animStep;

            leftBottomRadius = Math.max(0, leftBottomRadius);
            rightBottomRadius = Math.max(0, rightBottomRadius);
            leftTopRadius = Math.min(defaultRadius, leftTopRadius);
            rightTopRadius = Math.min(defaultRadius, rightTopRadius);

            if (leftBottomRadius <= 0 && rightBottomRadius <= 0 && leftTopRadius >= defaultRadius && rightTopRadius >= defaultRadius) {
                isAnimBottom = false;
            }

            refreshPointArray();
            postInvalidateDelayed(frameRate);
        } else if (isAnimReset) {
            leftBottomRadius += animStep;
            rightBottomRadius += animStep;
            leftTopRadius += animStep;
            rightTopRadius += animStep;

            leftBottomRadius = Math.min(defaultRadius, leftBottomRadius);
            rightBottomRadius = Math.min(defaultRadius, rightBottomRadius);
            leftTopRadius = Math.min(defaultRadius, leftTopRadius);
            rightTopRadius = Math.min(defaultRadius, rightTopRadius);

            if (rightBottomRadius >= defaultRadius && leftBottomRadius >= defaultRadius && leftTopRadius >= defaultRadius && rightTopRadius >= defaultRadius) {
                isAnimReset = false;
            }

            refreshPointArray();
            postInvalidateDelayed(frameRate);
        }
    }

    /**
     * Builds a fresh array from the four current radii so the next addRoundRect uses them.
     */
    private void refreshPointArray() {
        pathPoint = new float[]{leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
    }

    /**
     * 设置默认圆角
     */
    public void setCornerRadius(float radius) {
        // Negative values become 0. The radius is only stored here; corners pick it up when init's
        // posted task runs or when an animation grows them.
        this.defaultRadius = radius < 0 ? 0 : radius;
    }


    /**
     * Squares the left corners and rounds the right ones; starting a new mode while another is
     * running continues from the current radii.
     */
    public void animLeft() {
        resetAllAnim();
        isAnimLeft = true;
        invalidate();
    }

    public void animRight() {
        resetAllAnim();
        isAnimRight = true;
        invalidate();
    }

    public void animTop() {
        resetAllAnim();
        isAnimTop = true;
        invalidate();
    }

    public void animBottom() {
        resetAllAnim();
        isAnimBottom = true;
        invalidate();
    }

    public void animReset() {
        resetAllAnim();
        isAnimReset = true;
        invalidate();
    }


    /**
     * Clears every mode so that only the mode the caller sets next is active.
     */
    private void resetAllAnim() {
        isAnimReset = false;
        isAnimLeft = false;
        isAnimRight = false;
        isAnimTop = false;
        isAnimBottom = false;
    }

}
