/*
 * A Material button that can show a small BadgeView badge. The badge is a plain dot, "HOT" or
 * "NEW" text, or a number, chosen by a style constant. The width saved in onMeasure picks the
 * badge margins: a default left margin before the first measure, and the adjustable left/right
 * margin after it. Callers choose a style with setRedPointEffect, then adjust number, position,
 * color or visibility through the other setters. Most setters do nothing while no badge has been
 * created.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

public class TabBarButton extends AppCompatButton {
    
    /**
     * Style values are compared in setRedPointEffect; any other value leaves the badge unstyled
     * but still shows it.
     */
    public static final int RED_POINT_STYLE_DEFAULT = 0x000;
    public static final int RED_POINT_STYLE_HOT = 0x001;
    public static final int RED_POINT_STYLE_NEW = 0x002;
    public static final int RED_POINT_STYLE_NUMBER = 0x003;
    
    /**
     * Passed unchanged through setRedPointCustomerGravity to BadgeView.setBadgePosition.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;
    
    //红点效果控件声明
    private BadgeView mRedEffectView = null;
    
    /**
     * Size from the width measure spec, 0 until the first measure. It only decides which margin
     * branch the badge setters take.
     */
    private int mWidth = 0;
    private int mRedPointStyle;
    /**
     * Mutable instance fields despite the constant-style names. The left/right and top margins can
     * be changed through setters and affect only later margin calls.
     */
    private int REDPOINTMARGIN_LEFT_DEFAULT = 10;
    private int REDPOINTMARGIN_TOP = 3;
    private int REDPOINTMARGIN_LEFTORRIGHT = 4;
    private int REDPOINT_TEXTSIZE = 9;
    private int REDPOINT_NUMBERTEXTSIZE = 9;
    private int REDPOINTMARGIN_DIAMETER = 11;
    
    public TabBarButton(Context context) {
        super(context);
        // Removing the state list animator drops the default Material press and elevation
        // animation, and that API exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }
    
    public TabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Saves the size from the parent's spec, not getMeasuredWidth(), so under an UNSPECIFIED
        // spec this may stay 0.
        mWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    }
    
    /**
     * 设置红点效果，外部传入style 样式，比如说default，hot，new，number;
     *
     * @param style 类型
     */
    public void setRedPointEffect(int style) {
        if (this.mRedEffectView == null) {
            this.mRedEffectView = new BadgeView(getContext(), this);
        }
        this.mRedPointStyle = style;

        float scale = getResources().getDisplayMetrics().density;

        if (mRedPointStyle == RED_POINT_STYLE_DEFAULT) {
            // Before measure the dot sits at left 10, top 3; after measure at left 4, top 3. It is
            // 11 by 11 in both cases.
            if ((int) (this.mWidth) == 0) {
                this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFT_DEFAULT), (int) (REDPOINTMARGIN_TOP));
            } else {
                this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFTORRIGHT), (int) (REDPOINTMARGIN_TOP));
            }
            this.mRedEffectView.setWidth((int) (REDPOINTMARGIN_DIAMETER));
            this.mRedEffectView.setHeight((int) (REDPOINTMARGIN_DIAMETER));
        } else if (mRedPointStyle == RED_POINT_STYLE_HOT) {
            setRedPointCustomerText("HOT", REDPOINT_TEXTSIZE, Color.RED);
        } else if (mRedPointStyle == RED_POINT_STYLE_NEW) {
            setRedPointCustomerText("NEW", REDPOINT_TEXTSIZE, Color.RED);
        } else if (mRedPointStyle == RED_POINT_STYLE_NUMBER) {
            // Number style always starts at 0. Later values go through setRedPointNumberData.
            setRedPointCustomerNumber(0, REDPOINT_NUMBERTEXTSIZE, Color.WHITE, Color.RED);
        }

        this.mRedEffectView.show();
    }

    public BadgeView getRedPointEffect() {
        return mRedEffectView;
    }

    /**
     * 关掉红点效果
     */
    public void closeRedPointEffect() {
        closeRedPointEffect(this.mRedEffectView);
    }
    
    /**
     * 关掉红点效果
     *
     * @param view 传入需要关掉红点的view
     */
    public void closeRedPointEffect(BadgeView view) {
        if (null != view) {
            view.hide();
        }
    }
    
    /**
     * 更新红点的数字，红点类型为RED_POINT_STYLE_NUMBER时可使用
     *
     * @param num 红点中具体数字
     */
    public void setRedPointNumberData(int num) {
        // Ignored unless the last style passed to setRedPointEffect was the number style.
        if (null != this.mRedEffectView && this.mRedPointStyle == RED_POINT_STYLE_NUMBER) {
            mRedEffectView.setText(String.valueOf(num));
            mRedEffectView.invalidate();
        }
    }
    
    public void initRedPointCustomerEffect() {
        // Always replaces any existing badge with a new, unstyled one.
        mRedEffectView = new BadgeView(getContext(), this);
    }
    
    public void setRedPointCustomerText(String text, int size, int color)
    {
        if (null == this.mRedEffectView) {
            this.mRedEffectView = new BadgeView(getContext(), this);
        }
        
        Paint paint = new Paint();
        final float scale = getResources().getDisplayMetrics().density;
        // Text size in pixels is size times density; for example, 9 at density 3.0 gives 27 px for
        // measuring.
        paint.setTextSize(size * scale);
        if (this.mWidth == 0) {
            // Before measure, the measured text width is subtracted from 10, so wider text shifts
            // the badge further left. After measure the shift is fixed at size×3, for example 4 −
            // 9×3 = −23 for size 9.
            this.mRedEffectView.setBadgeMargin(REDPOINTMARGIN_LEFT_DEFAULT - (int) paint.measureText(text), (int) (REDPOINTMARGIN_TOP));
        } else {
            this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFTORRIGHT - size * 3), (int) (REDPOINTMARGIN_TOP));
        }
        
        // The transparent background leaves only the colored text visible.
        this.mRedEffectView.setBadgeBackgroundColor(Color.TRANSPARENT);
        this.mRedEffectView.setText(text);
        this.mRedEffectView.setTextSize(size);
        this.mRedEffectView.setTextColor(color);
    }
    
    public void setRedPointCustomerNumber(int num, int textSize, int textColor, int backgroundColor)
    {
        // Requires a badge made earlier by setRedPointEffect, initRedPointCustomerEffect or
        // setRedPointCustomerText. After measure the left margin is 4 − textSize, for example −5
        // for size 9.
        final float scale = getResources().getDisplayMetrics().density;
        if (this.mWidth == 0) {
            this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFT_DEFAULT), (int) (3));
        } else {
            this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFTORRIGHT - textSize), (int) (REDPOINTMARGIN_TOP));
        }
        this.mRedEffectView.setBadgeBackgroundColor(backgroundColor);
        this.mRedEffectView.setTextSize(textSize);
        this.mRedEffectView.setTextColor(textColor);
        this.mRedEffectView.setText(String.valueOf(num));
    }
    
    /**
     * 设置红点的位置
     *
     * @param gravity 位置，如POSITION_TOP_RIGHT
     */
    public void setRedPointCustomerGravity(int gravity) {
        if (null != this.mRedEffectView) {
            this.mRedEffectView.setBadgePosition(gravity);
        }
    }
    
    public void setRedPointMarginLeftorright(int margin) {
        this.REDPOINTMARGIN_LEFTORRIGHT = margin;
    }
    
    public void setRedPointMarginTop(int margin) {
        this.REDPOINTMARGIN_TOP = margin;
    }

    /**
     * 设置红点的底色
     * @param color 底色
     */
    public void setRedPointBackgroundColor(int color) {
        if (null != this.mRedEffectView) {
            this.mRedEffectView.setBadgeBackgroundColor(color);
        }
    }
    
    public void redPointShowCustomer() {
        if (null != this.mRedEffectView) {
            // Applies the left/right and top margins, whatever the width, only when the badge is
            // not already shown, then shows it.
            if (!this.mRedEffectView.isShown()) {
                this.mRedEffectView.setBadgeMargin((int) (REDPOINTMARGIN_LEFTORRIGHT), (int) (REDPOINTMARGIN_TOP));
                this.mRedEffectView.show();
            }
        }
    }
}
