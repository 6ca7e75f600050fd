package com.wellebex.imageacquisition.mutilimagechoose.popwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.LocalImageHelper;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册选择弹窗，在标题栏下方列出所有相册(封面、名称、张数)
 */
public class AlbumFolderSelectPopupWindow extends PopupWindow {
    private final Activity activity;
    private final String currentFolder;
    private final OnFolderSelectedListener listener;
    private final List<String> folderNames = new ArrayList<>();
    private final List<List<ImageBean>> folderImages = new ArrayList<>();

    private AlbumFolderSelectPopupWindow(Activity activity, String currentFolder, OnFolderSelectedListener listener) {
        super(activity);
        this.activity = activity;
        this.currentFolder = currentFolder;
        this.listener = listener;
        for (Map.Entry<String, List<ImageBean>> entry : LocalImageHelper.getInstance().getFolders().entrySet()) {
            folderNames.add(entry.getKey());
            folderImages.add(entry.getValue());
        }

        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(ContextCompat.getDrawable(activity, R.drawable.hlig_qii_list_divider));
        listView.setDividerHeight(1);
        listView.setAdapter(new FolderAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (AlbumFolderSelectPopupWindow.this.listener != null) {
                    AlbumFolderSelectPopupWindow.this.listener.onSelected(folderNames.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 最多占屏幕高度的六成
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        int itemsHeight = folderNames.size() * (GmuUtils.dip2px(activity, 72) + 1);
        setHeight(Math.min(maxHeight, itemsHeight));
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * 在anchor下方弹出
     */
    public static AlbumFolderSelectPopupWindow show(Activity activity, View anchor, String currentFolder,
                                                    OnFolderSelectedListener listener) {
        AlbumFolderSelectPopupWindow window = new AlbumFolderSelectPopupWindow(activity, currentFolder, listener);
        window.showAsDropDown(anchor);
        return window;
    }

    private class FolderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folderNames.size();
        }

        @Override
        public Object getItem(int position) {
            return folderNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                int padding = GmuUtils.dip2px(activity, 8);
                LinearLayout item = new LinearLayout(activity);
                item.setOrientation(LinearLayout.HORIZONTAL);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(padding * 2, padding, padding * 2, padding);
                item.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(activity, 72)));

                holder.cover = new ImageView(activity);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int coverSize = GmuUtils.dip2px(activity, 56);
                item.addView(holder.cover, new LinearLayout.LayoutParams(coverSize, coverSize));

                holder.name = new TextView(activity);
                holder.name.setTextColor(0xFF333333);
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.name.setSingleLine(true);
                LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                nameParams.leftMargin = padding * 2;
                item.addView(holder.name, nameParams);

                holder.check = new TextView(activity);
                holder.check.setText("✓");
                holder.check.setTextColor(0xFF4686F2);
                holder.check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                item.addView(holder.check);

                convertView = item;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = folderNames.get(position);
            List<ImageBean> images = folderImages.get(position);
            holder.name.setText(name + " (" + images.size() + ")");
            holder.check.setVisibility(name.equals(currentFolder) ? View.VISIBLE : View.INVISIBLE);
            if (!images.isEmpty()) {
                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, images.get(0).thumbnailPath, holder.cover);
            } else {
                holder.cover.setImageDrawable(null);
            }
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView cover;
        TextView name;
        TextView check;
    }

    /**
     * 相册选中监听
     */
    public interface OnFolderSelectedListener {
        void onSelected(String folderName);
    }
}
