package com.wellebex.frameworkgmu;

import android.view.MotionEvent;

/**
 * 悬浮球监听：BaseLayout 把布局、挂载和触摸事件转交给悬浮球处理
 */
public interface AssistiveTouchListener {

    void hiddenDragBall();

    void showDragBall();

    void onLayout(boolean changed, int left, int top, int right, int bottom);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent event);

    void computeScroll();
}
