/*
 * Builds and shows a menu dialog anchored to the bottom of the screen. Callers add ActionItem
 * entries and optionally a title, then show() creates an AlertDialog and replaces its content with
 * a vertical layout built in code. That layout holds one rounded panel, with the optional title
 * and the item buttons separated by one-dip dividers, and below it a separate cancel button. Items
 * and title are read only when show() runs. dismiss() and isShowing() act on the dialog from the
 * latest show() call and treat a sheet that was never shown as not showing.
 */
package com.wellebex.imageacquisition.dao;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单
 */
public class ActionSheet {
    /**
     * Dialog created by the latest show(); it stays null until then, which dismiss() and
     * isShowing() check for.
     */
    private AlertDialog mPopupWindow;
    private Context mContext;
    /**
     * Menu entries in insertion order, rendered top to bottom. getItems() returns this live list,
     * so edits made through it also affect the next show().
     */
    private ArrayList<ActionItem> mItems;
    private String mTitle;

    public ActionSheet(Context context) {
        mContext = context;
        mItems = new ArrayList<ActionItem>();
    }

    public List<ActionItem> getItems() {
        return mItems;
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Each item becomes a full-width, 45 dip, transparent button whose view id and click listener
     * come straight from the item, so the listener receives this button as its View. The listener
     * is not wrapped, so tapping an item does not close the dialog by itself.
     */
    private Button createItemButton(ActionItem item) {
        Button button = new Button(mContext);
        button.setId(item.getId());
        button.setText(item.getName());
        button.setTextSize(18);
        button.setTextColor(0xff2484EF);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(0, 10, 0, 10);
        button.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GmuUtils.dip2px(mContext, 45)));
        button.setOnClickListener(item.onClickListener);
        return button;
    }

    /**
     * The dialog is shown before its content is set. The built layout then replaces the dialog's
     * default content, and the window is resized afterwards.
     */
    public void show() {
        mPopupWindow = new AlertDialog.Builder(mContext)
                .show();
        // Outer column: the item panel on top, the cancel button below it.
        LinearLayout outLayout = new LinearLayout(mContext);
        outLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        outLayout.setOrientation(LinearLayout.VERTICAL);
        mPopupWindow.setContentView(outLayout);
        LinearLayout mainview = new LinearLayout(mContext);
        LinearLayout.LayoutParams mainviewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mainviewParams.setMargins(0, 0, 0, 0);
        mainview.setLayoutParams(mainviewParams);
        mainview.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        mainview.setOrientation(LinearLayout.VERTICAL);
        // An empty or null title adds neither the title row nor its divider.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleView = new TextView(mContext);
            titleView.setText(mTitle);
            titleView.setTextColor(0xffdcdcdc);
            titleView.setTextSize(12);
            titleView.setBackgroundColor(Color.TRANSPARENT);
            titleView.setGravity(Gravity.CENTER);
            titleView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    GmuUtils.dip2px(mContext, 30)));
            mainview.addView(titleView);
            View divider = new View(mContext);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    GmuUtils.dip2px(mContext, 1)));
            divider.setBackgroundResource(R.drawable.hlig_qii_list_divider);
            mainview.addView(divider);
        }
        // Dividers go only between items. With three items, dividers follow items 0 and 1 but not
        // item 2. With no items the panel holds only the title, if there is one.
        for (int i = 0; i < mItems.size(); i++) {
            Button button = createItemButton(mItems.get(i));
            mainview.addView(button);
            if (i != mItems.size() - 1) {
                View divider = new View(mContext);
                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        GmuUtils.dip2px(mContext, 1)));
                divider.setBackgroundResource(R.drawable.hlig_qii_list_divider);
                mainview.addView(divider);
            }
        }
        outLayout.addView(mainview);
        // The cancel button has a fixed label and uses the panel's rounded background, so it
        // stands as its own block under the panel.
        Button button = new Button(mContext);
        button.setText("取消");
        button.setTextSize(18);
        button.setTextColor(0xff2484EF);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.hide();
            }
        });
        button.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                GmuUtils.dip2px(mContext, 45));
        buttonParams.setMargins(0, 0, 0, 0);
        button.setLayoutParams(buttonParams);
        button.setBackgroundResource(R.drawable.hlig_action_sheet_corners_bg);
        outLayout.addView(button);
        // The window is stretched to full width, sized to its content and pinned to the bottom
        // edge. The decor's padding is removed so the panel reaches the screen sides.
        WindowManager.LayoutParams lp = mPopupWindow.getWindow().getAttributes();
        mPopupWindow.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        mPopupWindow.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        mPopupWindow.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (mPopupWindow != null) {
            return mPopupWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * One menu entry: its label, the view id given to its button, and its click handler.
     */
    public static class ActionItem {
        private String text;
        private int id;
        private View.OnClickListener onClickListener;

        public ActionItem(String text, int id, View.OnClickListener onClickListener) {
            this.text = text;
            this.id = id;
            this.onClickListener = onClickListener;
        }

        public String getName() {
            return text;
        }

        public int getId() {
            return id;
        }
    }
}
