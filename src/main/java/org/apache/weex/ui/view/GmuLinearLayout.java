package org.apache.weex.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * jsnative组件的宿主布局：子View横向排列。
 */
public class GmuLinearLayout extends LinearLayout {

    public GmuLinearLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
