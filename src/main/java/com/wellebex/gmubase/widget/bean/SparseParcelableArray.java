package com.wellebex.gmubase.widget.bean;

import android.os.Parcelable;
import android.util.SparseArray;

/**
 * 按菜单项下标保存红点数据，可直接放入 Bundle(putSparseParcelableArray)
 */
public class SparseParcelableArray extends SparseArray<Parcelable> {

    public SparseParcelableArray() {
        super();
    }

    public SparseParcelableArray(int initialCapacity) {
        super(initialCapacity);
    }
}
