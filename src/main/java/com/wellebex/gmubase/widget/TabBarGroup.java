package com.wellebex.gmubase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 底部tab栏：横向排列的tab按钮，点击按钮经 ITabBarCallback 切换页面
 */
public class TabBarGroup extends FragmentGroup {

    public TabBarGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabBarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 选中第index个tab，等同于点击该tab按钮；
     * 按钮加了角标时外层是FrameLayout，点击其中的按钮
     */
    public void setChecked(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        View child = getChildAt(index);
        if (child instanceof FrameLayout && ((FrameLayout) child).getChildCount() > 0) {
            child = ((FrameLayout) child).getChildAt(0);
        }
        child.performClick();
    }
}
