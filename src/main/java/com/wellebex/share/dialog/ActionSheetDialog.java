/*
 * Shows a dialog pinned to the bottom of the screen with a title, a cancel control and a grid of
 * icon-and-label entries. Callers create it with a context, register entries with addActionItem,
 * optionally call setTitle, and then call show. The entry list is kept in insertion order and
 * serves both as the grid's data and as the lookup for click handlers, so a grid position is the
 * same as a list index. dismiss and isShowing act on the AlertDialog built by the most recent show
 * call; before the first show, dismiss does nothing and isShowing returns false.
 */
package com.wellebex.share.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.share.utils.DimenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionSheetDialog {
    private static final String TAG = ActionSheetDialog.class
            .getSimpleName();
    private Context mContext;
    private String mTitle;
    private ArrayList<ActionItem> mItems;
    private AlertDialog mPopupWindow;
    public ActionSheetDialog(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Inner (non-static) class, so each instance needs an enclosing dialog, for example dialog.new
     * ActionItem(...). It holds the label, a drawable resource id, a view id and the click
     * listener.
     */
    public class ActionItem {
        private String text;
        private int iconId;
        private View.OnClickListener onClickListener;
        private int id;

        public ActionItem(String text, int iconId, int id,
                          View.OnClickListener onClickListener) {
            this.text = text;
            this.iconId = iconId;
            this.id = id;
            this.onClickListener = onClickListener;
        }
    }

    public void addActionItem(ActionItem item) {
        mItems.add(item);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Builds a full-width transparent button carrying the item's id, text and listener; dip2px
     * converts the 45dp height to pixels for the device's density.
     */
    private Button createItemButton(ActionItem item) {
        Button button = new Button(mContext);
        button.setId(item.id);
        button.setText(item.text);
        button.setTextSize(18);
        button.setTextColor(mContext.getResources().getColor(R.color.hlgb_action_sheet_item_color));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DimenUtils.dip2px(mContext, 45)));
        button.setOnClickListener(item.onClickListener);
        return button;
    }

    public void show() {
        // The dialog needs an Activity to attach a window to, so any other context only logs an
        // error and nothing is shown.
        if (!(mContext instanceof Activity)) {
            Log.e(TAG, "Context must be instance of activity");
            return;
        }

        // The dialog is created and shown with no builder content; the custom layout replaces its
        // content afterwards at setContentView.
        mPopupWindow = new AlertDialog.Builder(mContext).show();

        // Inflated with no parent; the layout's root must be a LinearLayout or the cast throws.
        LinearLayout contentView = (LinearLayout) View.inflate(mContext, R.layout.hlgb_share_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.share_title);
        title.setText(mTitle);
        //取消按钮
        TextView share_button = (TextView) contentView.findViewById(R.id.share_button);
        // The cancel control closes the dialog through dismiss.
        share_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        mPopupWindow.setContentView(contentView);

        GridView gridview = (GridView) contentView.findViewById(R.id.share_gridView);
        //生成动态数组，加入数据
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
        // Creates one map per entry in list order; the keys must match the from-array passed to
        // SimpleAdapter, which binds the int icon as an image resource and the text to the label
        // view.
        for (int i = 0; i < mItems.size(); i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("itemImage", mItems.get(i).iconId);
            map.put("itemText", mItems.get(i).text);
            lstImageItem.add(map);
        }
        SimpleAdapter saImageItems = new SimpleAdapter(mContext,
                lstImageItem,//数据来源
                R.layout.hlgb_share_diaglog_gridview_item,
                //动态数组与ImageItem对应的子项
                new String[]{"itemImage", "itemText"},
                //子项布局中对应的控件ID
                new int[]{R.id.itemImage, R.id.itemName}
        );
        //添加并且显示
        gridview.setAdapter(saImageItems);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Guards the index into mItems. The listener receives the grid cell view, not a
                // button, and does not close the dialog on its own.
                if (position < mItems.size()) {
                    mItems.get(position).onClickListener.onClick(view);
                }
            }
        });
        // Window attributes are changed after show so that the dialog spans the full width, wraps
        // its content height and sits at the bottom.
        WindowManager.LayoutParams params = mPopupWindow.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        mPopupWindow.getWindow().setAttributes(params);
    }


    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (mPopupWindow != null)
            return mPopupWindow.isShowing();
        return false;
    }
}
