package com.wellebex.gmubase.widget;

import android.content.Context;
import android.view.View;

/**
 * 底部弹出菜单，沿用 imageacquisition 的 ActionSheet；
 * 菜单项为内部类，可写作 actionSheet.new ActionItem(...)
 */
public class ActionSheet extends com.wellebex.imageacquisition.dao.ActionSheet {

    public ActionSheet(Context context) {
        super(context);
    }

    public class ActionItem extends com.wellebex.imageacquisition.dao.ActionSheet.ActionItem {

        public ActionItem(String text, int id, View.OnClickListener onClickListener) {
            super(text, id, onClickListener);
        }
    }
}
