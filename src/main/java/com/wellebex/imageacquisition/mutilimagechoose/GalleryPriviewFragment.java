/*
 * Shows a swipeable preview of images listed in the page's input parameters, with a "current /
 * total" counter. onCreateContentView inflates the layout and starts a background thread. That
 * thread reads the imageparams object (title, starting index, optional button labels and image
 * paths) and turns each path into an ImageTypeBean. When parsing ends, the thread posts the list
 * to a Handler, which builds the pager adapter, jumps to the starting page and attaches the page
 * listener. The page listener keeps currentposition in step with the pager and restores each
 * page's recorded zoom.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPriviewPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPriviewFragment extends PageBaseFragment {

    private MyPriviewPageAdapter adapter;
    private ViewPagerFixed pager;
    private List<ImageTypeBean> list = new ArrayList<ImageTypeBean>();

    private TextView indexTv;

    private List<String> btnList = new ArrayList<>();


    private int currentposition = 0;
    /**
     * Message code the parsing thread uses to signal that the image list is ready.
     */
    private int IMAGEADDFINISH = 0x01;


    /**
     * Runs after parsing. It swaps in the parsed list and creates the adapter with the
     * deduplicated button labels, and only then restores the starting page, so setCurrentItem has
     * pages to select. The listener is added after that jump, so the first selection does not pass
     * through onPageSelected, and updateIndex is called directly instead.
     */
    private Handler fileDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGEADDFINISH) {
                list = (List<ImageTypeBean>) msg.obj;
                adapter = new MyPriviewPageAdapter(HybridCore.getInstance().getPageManager().getCurrentActivity(), list, btnList);
                pager.setAdapter(adapter);
                pager.setPageMargin(HybridCore.getInstance().getPageManager().getCurrentActivity().getResources().getDimensionPixelOffset(R.dimen.hlig_ui_10_dip));
                // Keeps three pages on each side of the current one alive, so nearby pages keep
                // their views.
                pager.setOffscreenPageLimit(3);


                pager.setCurrentItem(currentposition);
                pager.addOnPageChangeListener(pageChangeListener);

                updateIndex();

            }
        }
    };

    private JSONArray buttons = null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onInitPage() {
    }

    /**
     * On each selection, the page's view is checked against its recorded scale. If the adapter has
     * both a view and a recorded scale for that page and the view's scale differs, the view is
     * reset to that scale, centered on source point (0, 0). The counter is then updated.
     * Selections made before the adapter exists are ignored.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (adapter != null) {
                if (position >= 0 && adapter.findViewFromPosition(position) != null && adapter.findViewScaleFromPosition(position) != null && adapter.findViewScaleFromPosition(position) != ((SubsamplingScaleImageView) adapter.findViewFromPosition(position)).getScale()) {
                    PointF pointF = new PointF(0, 0);
                    ((SubsamplingScaleImageView) adapter.findViewFromPosition(position)).setScaleAndCenter(adapter.findViewScaleFromPosition(position), pointF);
                }
                currentposition = position;
                updateIndex();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The counter is 1-based: currentposition 0 with five images shows "1 / 5".
     */
    private void updateIndex() {
        // {当前幅数}/{总数}
        String totalText = ((currentposition + 1) + " / " + list.size());
        indexTv.setText(totalText);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.hlig_gallerypriview, null);
        pager = (ViewPagerFixed) view.findViewById(R.id.gallery01);
        indexTv = (TextView) view.findViewById(R.id.gallery_index_tv);
        // optJSONObject returns null for a missing key; in that case the thread does nothing and
        // the pager stays empty.
        final JSONObject imageparams = mInputParam.optJSONObject("imageparams");
        // Parsing runs off the UI thread, and its results reach the pager only through the handler
        // message.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (imageparams != null) {
                    String itemTitle = imageparams.optString("title");
                    if (!TextUtils.isEmpty(itemTitle)) {
                        getHeader().setTitle(itemTitle);
                    }
                    // A missing selectedIndex falls back to 0 through optInt.
                    currentposition = imageparams.optInt("selectedIndex");
                    try {
                        // Each button label is added once; a label already in btnList is skipped,
                        // so ["save","save"] leaves one entry. A JSONException here does not stop
                        // the image parsing below.
                        if (imageparams.has("buttons") && imageparams.getJSONArray("buttons").length() > 0) {
                            buttons = imageparams.getJSONArray("buttons");
                            if (buttons != null) {
                                for (int i = 0; i < buttons.length(); i++) {
                                    if (!btnList.contains(buttons.get(i).toString())) {
                                        btnList.add(buttons.get(i).toString());
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // getJSONArray throws if images is missing or is not an array. In that
                        // case no message is sent and the pager gets no adapter.
                        JSONArray jsonArray = imageparams.getJSONArray("images");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String path = jsonArray.get(i).toString();
                                if (TextUtils.isEmpty(path)) continue;
                                ImageTypeBean itemTitleBean = new ImageTypeBean();
                                if (path.startsWith("LightResource")) {
                                    itemTitleBean.setUrl(GmuUtils.getLightResourceFilePath(path));
                                    list.add(itemTitleBean);
                                } else if (path.endsWith(".gif")) {
                                    itemTitleBean.setUrl(path);
                                    list.add(itemTitleBean);
                                } else if (path.startsWith("base64://")) {
                                    itemTitleBean.setUrl(ImageUtils.base64ToBitmap(path.replace("base64://", "")));
                                    list.add(itemTitleBean);
                                } else {
                                    itemTitleBean.setUrl(path);
                                    list.add(itemTitleBean);
                                }
                            }
                            // The same list object is sent, and the handler assigns it back to the
                            // field.
                            Message msg = Message.obtain();
                            msg.what = IMAGEADDFINISH;
                            msg.obj = list;
                            fileDownloadHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();

        return view;
    }

}
