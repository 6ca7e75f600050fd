package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条，在控件中心绘制
 * 样式：STYLE_NORMAL 环形进度加百分比文字；STYLE_FILL_INNER 外圈加内部扇形填充；
 * STYLE_FILL_INNER_ARC 外圈加与外圈留有间距的内部扇形填充
 */
public class CircleProgressView extends View {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_FILL_INNER = 1;
    public static final int STYLE_FILL_INNER_ARC = 2;

    private int progressStyle = STYLE_NORMAL;
    private int progress;
    private float radius;
    private float innerPadding;
    private float outerSize;
    private int outerColor = Color.WHITE;
    private int innerProgressColor = 0xCCFFFFFF;
    private int reachColor = 0xFF4686F2;
    private int normalColor = 0x66FFFFFF;
    private float progressSize;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp2px(20);
        innerPadding = dp2px(3);
        outerSize = dp2px(1);
        progressSize = dp2px(2);
    }

    /**
     * @param innerPadding 内部扇形与外圈的间距(dp)
     */
    public void setInnerPadding(int innerPadding) {
        this.innerPadding = dp2px(innerPadding);
        invalidate();
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
        invalidate();
    }

    /**
     * @param outerSize 外圈线宽(dp)
     */
    public void setOuterSize(int outerSize) {
        this.outerSize = dp2px(outerSize);
        invalidate();
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
        invalidate();
    }

    /**
     * @param progress 0-100，可在非主线程调用
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float sweep = progress * 360f / 100;
        if (progressStyle == STYLE_NORMAL) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(progressSize);
            paint.setColor(normalColor);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(reachColor);
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(rect, -90, sweep, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(radius * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(outerColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(progress + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outerSize);
        paint.setColor(outerColor);
        canvas.drawCircle(cx, cy, radius, paint);

        float inner = progressStyle == STYLE_FILL_INNER_ARC ? radius - outerSize / 2 - innerPadding : radius - outerSize / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerProgressColor);
        rect.set(cx - inner, cy - inner, cx + inner, cy + inner);
        canvas.drawArc(rect, -90, sweep, true, paint);
    }

    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
