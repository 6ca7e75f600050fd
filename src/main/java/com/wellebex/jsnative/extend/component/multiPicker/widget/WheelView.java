package com.wellebex.jsnative.extend.component.multiPicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.wellebex.jsnative.extend.component.multiPicker.widget.adapters.ArrayAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为当前项，上下拖动或快速滑动切换，停下时对齐到某一项。
 * 当前项每次变化都通知OnWheelChangedListener。
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;
    private static final int SCROLL_DURATION = 400;
    // 行高 = 文字大小 * 此倍数
    private static final float ITEM_HEIGHT_RATIO = 2f;

    private ArrayAdapter mViewAdapter;
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    private int mCurrentItem = 0;
    // 各项相对原位置向下移动的像素
    private int mScrollingOffset = 0;
    private int mLastScrollY;

    private final List<OnWheelChangedListener> mChangingListeners = new LinkedList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;

    public WheelView(Context context) {
        super(context);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#E0E0E0"));
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setViewAdapter(ArrayAdapter viewAdapter) {
        mViewAdapter = viewAdapter;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** 超出范围或没有选项时不变 */
    public void setCurrentItem(int index) {
        if (mViewAdapter == null || index < 0 || index >= mViewAdapter.getItemsCount()) {
            return;
        }
        if (index != mCurrentItem) {
            mScrollingOffset = 0;
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : mChangingListeners) {
                listener.onChanged(this, old, mCurrentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private int getItemHeight() {
        if (mViewAdapter != null) {
            mViewAdapter.configurePaint(mTextPaint, mCurrentItem);
        }
        return (int) Math.ceil(mTextPaint.getTextSize() * ITEM_HEIGHT_RATIO);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemHeight();
        float textWidth = 0;
        if (mViewAdapter != null) {
            for (int i = 0; i < mViewAdapter.getItemsCount(); i++) {
                mViewAdapter.configurePaint(mTextPaint, i);
                textWidth = Math.max(textWidth, mTextPaint.measureText(mViewAdapter.getItemText(i)));
            }
        }
        int width = (int) Math.ceil(textWidth) + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewAdapter == null) {
            return;
        }
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);

        int half = mVisibleItems / 2 + 1 + Math.abs(mScrollingOffset) / itemHeight;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (index < 0 || index >= mViewAdapter.getItemsCount()) {
                continue;
            }
            mViewAdapter.configurePaint(mTextPaint, index);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = centerY + i * itemHeight + mScrollingOffset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mViewAdapter.getItemText(index), getWidth() / 2f, baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mViewAdapter == null || mViewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        int y = mScroller.getCurrY();
        int delta = y - mLastScrollY;
        mLastScrollY = y;
        if (delta != 0) {
            doScroll(delta);
        }
        // 拖过两端时停止滑动
        if (Math.abs(mScrollingOffset) >= getHeight()) {
            mScroller.forceFinished(true);
        }
        if (mScroller.isFinished()) {
            justify();
        } else {
            postInvalidateOnAnimation();
        }
    }

    /** 移动各项并随之切换当前项 */
    private void doScroll(int delta) {
        mScrollingOffset += delta;
        int itemHeight = getItemHeight();
        int count = mScrollingOffset / itemHeight;
        int pos = mCurrentItem - count;
        int itemCount = mViewAdapter.getItemsCount();
        int fixPos = mScrollingOffset % itemHeight;
        if (Math.abs(fixPos) <= itemHeight / 2) {
            fixPos = 0;
        }
        if (pos < 0) {
            count = mCurrentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = mCurrentItem - itemCount + 1;
            pos = itemCount - 1;
        } else if (pos > 0 && fixPos > 0) {
            pos--;
            count++;
        } else if (pos < itemCount - 1 && fixPos < 0) {
            pos++;
            count--;
        }
        int offset = mScrollingOffset;
        setCurrentItem(pos);
        mScrollingOffset = Math.max(-getHeight(), Math.min(getHeight(), offset - count * itemHeight));
        invalidate();
    }

    /** 停下后滑回，使当前项对齐中间一行 */
    private void justify() {
        if (mScrollingOffset != 0) {
            mLastScrollY = 0;
            mScroller.startScroll(0, 0, 0, -mScrollingOffset, SCROLL_DURATION);
            invalidate();
        }
    }
}
