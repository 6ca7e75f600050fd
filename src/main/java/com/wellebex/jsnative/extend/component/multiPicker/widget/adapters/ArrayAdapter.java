package com.wellebex.jsnative.extend.component.multiPicker.widget.adapters;

import android.content.Context;
import android.graphics.Paint;

/**
 * 滚轮的文字选项：文字大小(px)、颜色；初始选中的那一项用粗体。
 */
public class ArrayAdapter {

    private static final int DEFAULT_TEXT_SIZE = 24; // sp
    private static final int DEFAULT_TEXT_COLOR = 0xFF101010;

    private final String[] mItems;
    private final int mCurrentValue;
    private float mTextSize;
    private int mTextColor = DEFAULT_TEXT_COLOR;

    public ArrayAdapter(Context context, String[] items, int current) {
        mItems = items;
        mCurrentValue = current;
        mTextSize = DEFAULT_TEXT_SIZE * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    public String getItemText(int index) {
        return mItems[index] == null ? "" : mItems[index];
    }

    /** 按第index项的样式设置画笔 */
    public void configurePaint(Paint paint, int index) {
        paint.setTextSize(mTextSize);
        paint.setColor(mTextColor);
        paint.setFakeBoldText(index == mCurrentValue);
    }
}
