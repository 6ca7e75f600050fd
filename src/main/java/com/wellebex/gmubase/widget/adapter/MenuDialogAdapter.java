/*
 * Turns a JSON array of menu entries into the rows of a popup menu list. Each row shows an
 * optional asset icon and a title, and in the "top" position it can also show a red-point badge.
 * buildMenuItems parses the array into MenuItem objects and stores the position and colour
 * settings that getView reads when it draws each row. A tap sends an analytics event, opens the
 * item's action on a new thread, hides the menu through the callback from setMenuCallback, and
 * clears the red-point data for that index. buildMenuItems must run before the list asks for rows,
 * because the item list is created there.
 */
package com.wellebex.gmubase.widget.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.IMenuCallback;
import com.wellebex.gmubase.widget.bean.MenuItem;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹出菜单视图的适配器
 */
public class MenuDialogAdapter extends BaseAdapter {

    /**
     * Caps the rows shown: with 14 parsed items getCount returns 10, so items 10 to 13 are never
     * drawn.
     */
    private static final int MAX_ITEM_COUNT = 10;

    private Context mContext;
    /**
     * Created afresh by each buildMenuItems call and null until then, so getCount, getItem and
     * getView all need a build first.
     */
    private ArrayList<MenuItem> mMenuItems;
    /**
     * Badge values looked up by row index; read only when the position is "top", and cleared entry
     * by entry as rows are tapped.
     */
    private SparseParcelableArray mRedPoints;
    private String mPosition;
    private String mBgColor;
    private String mTextColor;
    private IMenuCallback mMenuCallback;

    public MenuDialogAdapter(Context context) { mContext = context; }


    @Override
    public int getCount() {
        return mMenuItems.size() < MAX_ITEM_COUNT ? mMenuItems.size() : MAX_ITEM_COUNT;
    }

    @Override
    public Object getItem(int i) {
        return mMenuItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the list does not apply the item layout's root
            // layout parameters.
            view = LayoutInflater.from(mContext).inflate(R.layout.hlgb_menu_dialog_item, null);
            holder.icon = view.findViewById(R.id.item_icon);
            holder.title = view.findViewById(R.id.item_title);
            holder.redPoint = view.findViewById(R.id.item_red_point);
            // The holder rides on the view tag, so a recycled row skips the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (i < mMenuItems.size()) {
            // An explicit colour string wins, and Color.parseColor turns "#FF0000" into a red row;
            // with no string, only the "top" position falls back to the navigation bar style, and
            // other positions keep the layout's background.
            if (!TextUtils.isEmpty(mBgColor)) {
                view.setBackgroundColor(Color.parseColor(mBgColor));
            } else {
                // 配置了颜色，则优先使用，不使用默认的
                if ("top".equals(mPosition)) {
                    GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
                    if (gmuConfig != null) {
                        int color = gmuConfig.getStyleColor("navigationbar",
                                "backgroundColor");
                        // getStyleColor returning Integer.MIN_VALUE is read as not configured, so
                        // the row falls back to red; the title text below falls back to white the
                        // same way.
                        if (color == Integer.MIN_VALUE) color = Color.RED;
                        view.setBackgroundColor(color);
                    }
                }
            }
            if (!TextUtils.isEmpty(mTextColor)) {
                holder.title.setTextColor(Color.parseColor(mTextColor));
            } else {
                // 配置了颜色，则优先使用，不使用默认的
                if ("top".equals(mPosition)) {
                    GmuConfig gmuConfig = GmuManager.getInstance().getMainGmuConfig();
                    if (gmuConfig != null) {
                        int color = gmuConfig.getStyleColor("navigationbar",
                                "titleColor");
                        if (color == Integer.MIN_VALUE) color = Color.WHITE;
                        holder.title.setTextColor(color);
                    }
                }
            }
            if (!TextUtils.isEmpty(mMenuItems.get(i).getIcon())) {
                try {
                    AssetManager assetManager = mContext.getAssets();
                    // 读取icon图片资源
                    String iconPath = String.format( GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", mMenuItems.get(i).getIcon());
                    InputStream iconStream = assetManager.open(iconPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(iconStream);
                    Drawable drawable = new BitmapDrawable(bitmap);
                    holder.icon.setBackgroundDrawable(drawable);
                    holder.icon.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    // A missing asset hides the icon but keeps its space, since an INVISIBLE view
                    // still takes part in layout.
                    holder.icon.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
            holder.title.setText(mMenuItems.get(i).getTitle());
            // Badges apply only to the top menu; a row with no entry for its index has its badge
            // hidden.
            if (mRedPoints !=null && mRedPoints.size() > 0 && "top".equals(mPosition)) {
                if (mRedPoints.get(i) != null) {
                    holder.redPoint.setText(mRedPoints.get(i).toString());
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap's work runs off the UI thread, and the menu is hidden right after
                    // start without waiting for it to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Looper.prepare gives this new thread its own message queue; calling
                            // quitSafely before loop makes loop run only the messages already due,
                            // such as any posted during openGmu, and then return so the thread
                            // ends.
                            Looper.prepare();
                            try {
                                if (InformationCollection.getInstance() != null) {
                                    HashMap map = new HashMap<>();
                                    // Events carry the row index, so the third row sends position
                                    // "pop_menus_right2".
                                    map.put("position","pop_menus_right" + i);
                                    if (mMenuItems.get(i).getAction() != null && mMenuItems.get(i).getAction().startsWith("http")) {
                                        map.put("startpage", mMenuItems.get(i).getAction());
                                        InformationCollection.getInstance().sendEvent("enter_web_external", map);
                                    } else {
                                        URI url = URI.create(mMenuItems.get(i).getAction());
                                        String authority = url.getAuthority();
                                        String fragment = url.getFragment();
                                        if (fragment == null || TextUtils.isEmpty(fragment)) {
                                            InformationCollection.getInstance().sendEvent("enter_" + authority, map);
                                        } else {
                                            InformationCollection.getInstance().sendEvent("enter_" + authority + "_" + fragment, map);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // Any analytics failure, such as an action that URI.create
                                // rejects, is swallowed here so the openGmu call below still runs.
                                e.printStackTrace();
                            }
                            GmuManager.getInstance().openGmu(mContext,mMenuItems.get(i).getAction());
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }).start();
                    mMenuCallback.hide();
                    //当点击小红点时，消除小红点相关数据
                    if (mRedPoints != null && mRedPoints.size() > 0) {
                        // The badge for the tapped index is dropped so that row no longer shows it
                        // on later draws.
                        mRedPoints.remove(i);
                    }
                }
            });
        }
        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView redPoint;
    }

    public void buildMenuItems(String position,String bgColor, String textColor,JSONArray items,SparseParcelableArray redPoints) {
        mRedPoints = redPoints;
        // Stores the badges and then delegates; calling the four-argument form on its own leaves
        // earlier badge data in place.
        buildMenuItems(position,bgColor,textColor,items);
    }
    /**
     * 构造appmenu item
     * @param items
     */
    public void buildMenuItems(String position,String bgColor, String textColor,JSONArray items) {
        mPosition = position;
        mBgColor = bgColor;
        mTextColor = textColor;
        mMenuItems = new ArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            MenuItem menuItem = new MenuItem();
            // optString yields an empty string for a missing key, so an entry without "icon" shows
            // no icon and one without "action" passes an empty action to openGmu.
            menuItem.setIcon(item.optString("icon"));
            menuItem.setTitle(item.optString("title"));
            menuItem.setAction(item.optString("action"));
            mMenuItems.add(menuItem);
        }

        // Makes any attached list re-read getCount and redraw with the new rows.
        notifyDataSetChanged();
    }

    /**
     * 设置菜单回调
     * @param callback 菜单回调
     */
    public void setMenuCallback(IMenuCallback callback) {
        mMenuCallback = callback;
    }
}
