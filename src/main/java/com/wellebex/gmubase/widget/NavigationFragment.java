/*
 * Shows a page whose header carries up to five tab buttons read from the GMU config, each tab
 * opening its own child page inside one content container. onInitPage parses the "tab" array and
 * header colors, onCreateContentView builds the container views, and onVisible builds the tabs,
 * highlights the current one and shows, opens or preloads its page. Child pages are cached in
 * mPageList under the key getPageId() + runtime class name + "." + tab title, and a tab click
 * hides the old cached page before showing or opening the new one. mCurrentPageIndex, mTitles and
 * mActions are shared by every step, and a local broadcast redraws the tabs with red badges.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.utils.ResUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * this is an app fragment which shows tab buttons in its header.
 * get resources from gmu.config file
 *
 */
public class NavigationFragment extends PageBaseFragment
{
    private NavBarLayout mHeader; // this is the nav bar

    private  LinearLayout mBtnContainer;// this is the  container of the page buttons

    private  LinearLayout mContent;// this is the  container of the main content

    /**
     * Badge views indexed like the tabs; there are six slots, while initButtons builds at most
     * five tabs, so only indexes 0 to 4 are used.
     */
    private BadgeRedView mRedPointView[];


    /**
     * every button refer the gmu or html page
     */
    private String mTitles[],mActions[];

    /**
     * current selected button action
     */
    private int mCurrentPageIndex=0;

    /**
     * login after click the tab tag
     */
    private int PageIndex=-1;
    /*
    * pxTodp
    * */
    private float DP=1;


    private Button mBackBtn,mLeftBtn1,mLeftBtn2,mRightBtn1,mRightBtn2;



     /**
      * Text colors for selected and unselected tabs and the tint for the selected tab background
      * and container border; parserGmuConfig may replace each from the style's "head" block.
      */
     private int SELECTTEXTC = Color.DKGRAY, DEFAULTTEXTC = Color.WHITE, TINTBGC=0xFFFFFFFF;


    /**
     *  navi button config
     */
    private JSONArray mNaviButtonConfig;

    /**
     * cache fragment
     */
    private HashMap<String, Fragment> mPageList;

    /**
     * Cleared the first time onVisible takes its login-required branch, so later calls fall
     * through to the cache or a normal open.
     */
    private  Boolean flagShowPage = true;

    /**
     * BroadcastReceiver
     */
    private RedpointBroadcastReceiver redpointBroadcastReceiver;

    /**
     * Built by createBackground from TINTBGC; while they are null, changeBtnStatus falls back to
     * the bundled drawable resources.
     */
    private GradientDrawable mLeftSelectBg, mRightSelectBg,mBtnContainerBg;
    /**
     * Cache key of the current tab's page, recomputed on every onVisible.
     */
    private String pageid;

    private LinearLayout mainLayout;
    /**
     * Builds the views only; the tab buttons are added later by initButtons. mContent gets a
     * generated id because that id is handed to opened pages as "containerId".
     */
    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mHeader=getHeader();
        mContent=new LinearLayout(getActivity());
        mContent.setId(ResUtil.generateId());
        mainLayout = (LinearLayout) inflater.inflate(R.layout.hlgb_navigation_fr,null);

        mBtnContainer = new LinearLayout(getActivity());
        mRedPointView = new BadgeRedView[6];

        mBtnContainer.setBackgroundResource(R.drawable.simulation_headerbg);
        mBtnContainer.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setClickable(true);
        mBtnContainer.setClickable(true);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the content take the space the inflated layout leaves.
        params.weight=1;
        mainLayout.addView(mContent,params);
        // Density turns dp sizes into pixels in initButtons and createBackground; on a density 2
        // screen the 34dp tabs are 68 px tall.
        DP=getResources().getDisplayMetrics().density;
        mBackBtn=mHeader.getBackBtn();

        mLeftBtn1=mHeader.getLeftBtn1();
        mLeftBtn2=mHeader.getLeftBtn2();

        mRightBtn1=mHeader.getRightBtn1();
        mRightBtn2=mHeader.getRightBtn2();

        return  mainLayout;


    }



    /**
     * Both the cache and the parsed tab array must exist before onVisible, which reads them.
     */
    @Override
    protected void onInitPage()
    {
        mPageList=new HashMap<String, Fragment>();
        mNaviButtonConfig=parserGmuConfig();

    }

    /**
     * Hides every cached tab page before the base class handles the page leaving view.
     */
    @Override
    public void onInVisible() {
        hideAllFragments();
        super.onInVisible();

    }

    /**
     * Creates the receiver once and registers it for the badge action on the local broadcast
     * manager; unregistering first keeps repeated onVisible calls from registering it twice.
     */
    private void register() {
        if (redpointBroadcastReceiver == null) {

            redpointBroadcastReceiver = new RedpointBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("change.navi.redpoint");


        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(redpointBroadcastReceiver);
        localBroadcastManager.registerReceiver(redpointBroadcastReceiver, intentFilter);


    }


    /**
     * Unregisters only while an activity is attached, since the local manager is looked up through
     * it.
     */
    @Override
    public void onDestroy() {
        if (redpointBroadcastReceiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(redpointBroadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // When preloading, the header's title view is left as it is; the tab container is placed
        // there only for a shown page.
        if(!isPreLoad()) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mHeader.setCustomTitleView(mBtnContainer, lp);
        }
        // Rebuilds the tab views and highlights the remembered tab; this also refills mTitles and
        // mActions, which everything below indexes.
        initButtons(mNaviButtonConfig,-1);

        changeBtnStatus(mCurrentPageIndex);

        /** 单色导航栏红点显示 */
        try {
            // Key example: page id "home", this class as runtime class and tab title "News" give
            // "homecom.wellebex.gmubase.widget.NavigationFragment.News"; tabs with equal titles
            // share one key.
            pageid = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];

            register();
            // Redraws the tabs only when the first tab's stored badge page id equals this page's
            // id and "showbadge" holds an underscore; the number after the last underscore is
            // parsed, e.g. "tab_3" gives 3. A non-numeric suffix throws and ends the method
            // through the catch below, so no page is opened.
            if (AppConfig.getConfig("pageidForbadge" + mTitles[0]) != null
                    && AppConfig.getConfig("pageidForbadge" + mTitles[0]).equals(getPageId())
                    && AppConfig.getConfig("showbadge") != null && !TextUtils.isEmpty(AppConfig.getConfig("showbadge"))
                    && AppConfig.getConfig("showbadge").contains("_")) {
                initButtons(mNaviButtonConfig,Integer.parseInt(AppConfig.getConfig("showbadge").substring(AppConfig.getConfig("showbadge").lastIndexOf("_") + 1)));
                changeBtnStatus(mCurrentPageIndex);

            }


            // Input for the opened page: which view to fill and the cache key it is stored under.
            JSONObject gmuInput = new JSONObject();

            gmuInput.put("containerId", mContent.getId());

            gmuInput.put("pageid", pageid);

            Bundle parameter = new Bundle();
             parameter.putBoolean("bundle_key_need_cache",isCached());
            parameter.putBoolean("bundle_key_in_navi", true);
            parameter.putBoolean("bundle_key_is_page",false);
            // 不走预加载
            parameter.putBoolean("bundle_key_preload", false);


            // The page id handed to the child comes from the GMU input's "pageid" when present,
            // otherwise from getPageId().
            if (getGMUInputParam() != null && getGMUInputParam().has("pageid")) {
                parameter.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
            } else {
                parameter.putString("bundle_key_navi_pageid", getPageId());

            }

            // Only the cached-page branch below commits this transaction.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                    .beginTransaction();

            // Set only when a user is logged in, the main config has "requireLoginGmuArray" and
            // the current tab's action contains one of its entries as a substring.
            Boolean requireLogin = false;


            if (UserManager.userHasLogin() && GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")) {
                for(int i=0;i<GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length();i++){

                if (mActions[mCurrentPageIndex].contains(GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i)
                        .toString())) {
                    requireLogin = true;
                }
                }
            }
           // The first pass through the login-required case opens or preloads the page even if one
           // is cached; clearing flagShowPage keeps later calls out of this branch.
           if (requireLogin && flagShowPage) {
               flagShowPage=false;
                // Preloaded pages are not cached; only a page opened by openGmu is stored.
                if(isPreLoad()){
                    GmuManager.getInstance().preLoadGmuPage(getActivity(), mActions[mCurrentPageIndex], gmuInput, parameter);
                }else {
                    GmuManager.getInstance().openGmu(getActivity(), mActions[mCurrentPageIndex], gmuInput, parameter);
                    // The page just created by openGmu is cached under the same key as pageid.
                    mPageList.put(getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex],
                            GmuManager.getInstance().getOnlyCreatePage());
                }


            } else if (mPageList.containsKey(pageid)) {

                // A cached page is only shown again, not reopened.
                fragmentTransaction.show(mPageList.get(pageid));
                fragmentTransaction.commitAllowingStateLoss();



            } else {

                // Not cached yet: preload it, or open it and cache the result.
                if(isPreLoad() ){
                    GmuManager.getInstance().preLoadGmuPage(getActivity(), mActions[mCurrentPageIndex], gmuInput, parameter);
                }else {
                    GmuManager.getInstance().openGmu(getActivity(), mActions[mCurrentPageIndex], gmuInput, parameter);
                    mPageList.put(getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex],
                            GmuManager.getInstance().getOnlyCreatePage());

                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * read the tab config and the header style colors
     */
    private JSONArray parserGmuConfig()
    {
        // Returns null when mGmuConfig is null or reading "tab" fails; a failure after the tab
        // array is read still returns it, since exceptions are only printed.
        JSONArray mArray = null;
        try
        {
            if(mGmuConfig!=null)
            {
                mArray = mGmuConfig.getConfig().getJSONArray("tab");
                JSONObject style = mGmuConfig.getStyle();
                if(style != null){
                    if(style.has("head")){
                        JSONObject head = style.optJSONObject("head");
                        if(head != null){
                            if(head.has("tintColor")){
                                // Color.parseColor throws on an unreadable color, which skips the
                                // rest of the style handling and leaves later colors and the
                                // created backgrounds at their defaults.
                                TINTBGC = Color.parseColor(head.optString("tintColor"));
                            }
                            if(head.has("textColor")){
                                DEFAULTTEXTC = Color.parseColor(head.optString("textColor"));
                            }
                            if(head.has("selectedTextColor")){
                                SELECTTEXTC = Color.parseColor(head.optString("selectedTextColor"));
                            }


                        }

                    }
                    if(style.has("content")){
                    }



                    // Runs whenever a style object exists, so the selected-tab drawables use the
                    // parsed tint or the default white.
                    createBackground();

                    // mBtnContainer is dereferenced here, so the rounded border is applied only if
                    // onCreateContentView has already built the container.
                    if(mBtnContainerBg != null){
                        mBtnContainer.setBackgroundDrawable(mBtnContainerBg);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return  mArray;

    }


    /**
     * Clears and refills the tab container, mTitles and mActions from the config; badge state
     * comes from the "showbadge" + index entries of AppConfig. A null config returns after
     * clearing and keeps the previous titles and actions.
     */
    private void initButtons(JSONArray buttonsConfig,int badge) {

        if(mBtnContainer!=null){
            mBtnContainer.removeAllViews();
        }

        if(buttonsConfig==null)
        {
            return;
        }

        // At most five tabs are built; further config entries are ignored.
        int buttonCount = buttonsConfig.length() >5 ?5:buttonsConfig.length();

    try {
        mTitles = new String[buttonCount];
        mActions = new String[buttonCount];

        LinearLayout.LayoutParams textparams =null;
        // Tab width shrinks with the tab count while height stays 34dp: 100dp for one or two, 90
        // for three, 70 for four, 60 for five; three tabs at density 3 are 270 by 102 px.
        if(buttonCount<=2){
             textparams = new LinearLayout.LayoutParams(
                    (int) (100 * DP), (int) (34 * DP));
        }else if(buttonCount==3){
             textparams = new LinearLayout.LayoutParams(
                    (int) (90 * DP), (int) (34 * DP));
        }else if(buttonCount==4){
             textparams = new LinearLayout.LayoutParams(
                    (int) (70 * DP), (int) (34 * DP));
        }else {
             textparams = new LinearLayout.LayoutParams(
                    (int) (60 * DP), (int) (34 * DP));
        }

        textparams.gravity=Gravity.CENTER_VERTICAL;

        RelativeLayout.LayoutParams rltextparam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rltextparam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Entries without a "title" leave their slots null and add no view, so later child indexes
        // shift while each tag keeps the config index.
        for (int i=0; i< buttonCount; i++) {
            JSONObject itemConfig = buttonsConfig.getJSONObject(i);
            if (itemConfig != null && itemConfig.has("title"))
            {
                mTitles[i] = itemConfig.optString("title");
                mActions[i] = itemConfig.optString("action");





                TextView item = new TextView(getActivity());
                RelativeLayout relative = new RelativeLayout(getActivity());
                // The tag carries the tab index the click listener uses to look up title and
                // action.
                item.setTag(i);
                item.setSingleLine();
                item.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                // Text is 16dip for up to three tabs and 14dip for four or five.
                if(buttonCount<=2){
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                }else if(buttonCount==3){
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                }else if(buttonCount==4){
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                }else {
                    item.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                }

                item.setText(mTitles[i]);
                item.setGravity(Gravity.CENTER);
                item.setBackgroundDrawable(null);
                item.setTextColor(DEFAULTTEXTC);
                item.setOnClickListener(mOnClickListener);
                // Padding is in raw pixels, not scaled by DP.
                item.setPadding(6, 6, 12, 6);

                relative.addView(item, rltextparam);

                if(mBtnContainer != null)
                {
                    mBtnContainer.addView(relative, textparams);
                }

                // A non-empty "showbadge<i>" entry either hides this tab's badge (value starting
                // with "hiden") or attaches a new red badge showing "1".
                if(!TextUtils.isEmpty(AppConfig.getConfig("showbadge" + i))){
                    if(AppConfig.getConfig("showbadge" + i).startsWith("hiden")){
                        // Hiding only affects a badge built by an earlier call; in that case the
                        // first tab's stored badge page id becomes "hiden", so onVisible's id
                        // comparison fails and skips its redraw.
                        if (mRedPointView[i] != null) {

                            mRedPointView[i].setVisibility(View.GONE);

                            AppConfig.setConfig("pageidForbadge" + mTitles[0], "hiden");

                        }
                    }else {
                        mRedPointView[i] = new BadgeRedView(getActivity());
                        mRedPointView[i].setTargetView(item);
                        mRedPointView[i].setBackground(3, Color.parseColor("#ff0000"));
                        mRedPointView[i].setText("1");
                        mRedPointView[i].setTextColor(Color.parseColor("#ff0000"));
                        mRedPointView[i].setVisibility(View.VISIBLE);

                    }

                }



            }
        }

        }catch (Exception e){
        e.printStackTrace();
}

    }



    /**
     * Runs onHeaderButtonClick first, because it compares against and hides the page of the
     * still-current index, then decides whether the index moves.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {

            int clickPageIndex = (Integer) v.getTag();

            onHeaderButtonClick(v,clickPageIndex, mTitles[clickPageIndex],mActions[clickPageIndex]);

// Logged in, or no login list configured: the clicked tab becomes current.
if(UserManager.userHasLogin()|| !GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")){
    mCurrentPageIndex = clickPageIndex;
}else {
    try {
        // Not logged in: despite its name, this flag stays true only when the clicked action
        // matches no entry of "requireLoginGmuArray". A matching tab leaves the index unchanged;
        // onHeaderButtonClick stored it in PageIndex for onMessage to apply after login.
        Boolean requireLogin = true;

        for (int i = 0; i < GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length(); i++) {

            if (mActions[clickPageIndex].contains(GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i)
                    .toString())) {
                requireLogin = false;
            }
        }
        if(requireLogin){
            mCurrentPageIndex = clickPageIndex;
        }

    } catch (JSONException e) {
        e.printStackTrace();
    }

}

        }
    };




    /**
     * Scales a bitmap to 14dp high keeping its aspect ratio; at density 2 the height is 28 px and
     * a 56 by 20 bitmap scales by 1.4 to 78 by 28. Width is kept at least 1, and null is returned
     * as is.
     */
    private Bitmap getResizeBmp(Bitmap bitmap)
	{
		if(bitmap!=null)
		{
			int srcwidth=bitmap.getWidth();
			int srcheight=bitmap.getHeight();
			int newheight=(int) (14 *getResources().getDisplayMetrics().density);
			float fScale=newheight/(srcheight*1.0f);
			// A scale of exactly 1 returns the original bitmap.
			if(fScale!=1)
			{
				int newwidth=(int) (srcwidth*fScale);
				if(newwidth<=0)
					newwidth=1;
				bitmap=Bitmap.createScaledBitmap(bitmap, newwidth, newheight, true);
			}

		}
		return bitmap;
	}

    /**
     * Moves the highlight from the tab at mCurrentPageIndex to btnIndex, so it must run before
     * mCurrentPageIndex changes. Indexes are child positions in mBtnContainer; missing children
     * are skipped and any cast failure is only printed.
     */
    private void changeBtnStatus(int btnIndex)
    {
        try
        {

            if(mBtnContainer == null)
                return;

            RelativeLayout oldBtn =(RelativeLayout)  mBtnContainer.getChildAt(mCurrentPageIndex);

            if(oldBtn != null)
            {
                // A child holding a TextView directly is styled as is; otherwise the child is cast
                // to FrameLayout and its first child taken as the label.
                if (oldBtn.getChildAt(0) instanceof TextView)
                {
                    TextView oldText = (TextView) oldBtn.getChildAt(0);
                    if(oldText != null)
                    {
                        oldBtn.setBackgroundDrawable(null);
                        oldText.setTextColor(DEFAULTTEXTC);
                    }

                }else {
                    FrameLayout layout = (FrameLayout) oldBtn.getChildAt(0);
                    TextView oldText = (TextView) layout.getChildAt(0);
                    if(oldText != null)
                    {
                        oldBtn.setBackgroundDrawable(null);
                        oldText.setTextColor(DEFAULTTEXTC);
                    }
                }
            }

            RelativeLayout currentBtn = (RelativeLayout) mBtnContainer.getChildAt(btnIndex);

            if(currentBtn != null)
            {

                // The first tab gets the left-rounded background, the last the right-rounded one
                // and middle tabs a flat tint; a lone tab counts as first.
                if(0==btnIndex) {
                    if (mLeftSelectBg == null) {
                        currentBtn.setBackgroundResource(R.drawable.simulation_headerbtnbgleft);
                    } else {
                        currentBtn.setBackgroundDrawable(mLeftSelectBg);
                    }

                } else  if(btnIndex== mBtnContainer.getChildCount() -1) {
                    if (mRightSelectBg == null) {
                        currentBtn.setBackgroundResource(R.drawable.simulation_headerbtnbgright);
                    } else {
                        currentBtn.setBackgroundDrawable(mRightSelectBg);
                    }
                } else  {
                    currentBtn.setBackgroundDrawable(new ColorDrawable(TINTBGC));
                }

                if (currentBtn.getChildAt(0) instanceof TextView)
                {
                    TextView currentSelectText = (TextView) currentBtn.getChildAt(0);
                    currentSelectText.setTextColor(SELECTTEXTC);
                }else {
                    FrameLayout layout = (FrameLayout) currentBtn.getChildAt(0);
                    TextView currentSelectText = (TextView) layout.getChildAt(0);
                    currentSelectText.setTextColor(SELECTTEXTC);
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * switch to the page of the clicked header tab
     */
    public  void onHeaderButtonClick(View rootView, int position, String title, String gmuName) {

        // Re-clicking the current tab does nothing; otherwise mCurrentPageIndex still holds the
        // previous tab throughout this method.
        if(mCurrentPageIndex == position)
        {
            /**
             * 如果当前的index跟选中的是一样的就不走后面的逻辑
             */
            return;
        }
        if (InformationCollection.getInstance() != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("position", "navi_tab_" + position);
            if (gmuName != null && gmuName.startsWith("http")) {
                params.put("startpage", gmuName);
                InformationCollection.getInstance().sendEvent(
                        "enter_web_external",
                        params);
            } else {
                URI uri = URI.create(gmuName);
                String host = uri.getAuthority();
                String part = uri.getFragment();
                if (part == null || TextUtils.isEmpty(part)) {
                    String name = "enter_" + host;
                    InformationCollection.getInstance().sendEvent(name, params);
                } else {
                    String name = "enter_" + host + "_" + part;
                    InformationCollection.getInstance().sendEvent(name, params);
                }
            }
        }
        // The highlight moves before the pages swap.
        changeBtnStatus(position);

        // The page being left is hidden in this transaction, which every branch below commits.
        String old = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];

        HybridCore.getInstance().getPageManager();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.hide(mPageList.get(old));
        // New key built from the clicked title, the same way onVisible builds it.
        String _new = getPageId() + this.getClass().getName() + "." + title;
        try
        {

            JSONObject gmuInput = new JSONObject();

            gmuInput.put("containerId", mContent.getId());

            gmuInput.put("pageid", _new);

            Bundle parameter = new Bundle();
            parameter.putBoolean("bundle_key_need_cache",isCached());
            parameter.putBoolean("bundle_key_in_navi", true);
            parameter.putBoolean("bundle_key_is_page",false);

            if (getGMUInputParam() != null && getGMUInputParam().has("pageid")) {
                parameter.putString("bundle_key_navi_pageid", getGMUInputParam().optString("pageid"));
            } else {
                parameter.putString("bundle_key_navi_pageid", getPageId());
            }


            Boolean requireLogin = false;


            // Here login counts as required only when no user is logged in and the clicked action
            // contains an entry of "requireLoginGmuArray".
            if (!UserManager.userHasLogin() && GmuManager.getInstance().getMainGmuConfig().getConfig().has("requireLoginGmuArray")) {

                for(int i=0;i<GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").length();i++){

                    if (gmuName.contains(GmuManager.getInstance().getMainGmuConfig().getConfig().getJSONArray("requireLoginGmuArray").get(i)
                            .toString())) {
                        requireLogin = true;
                    }
                }
            }


            if (requireLogin) {


                // Remembers the tab so onMessage can make it current after "onLoginSuccess"; the
                // page is still opened and cached.
                PageIndex = position;//tab点击的下标

                fragmentTransaction.commitAllowingStateLoss();

                GmuManager.getInstance().openGmu(getActivity(),  gmuName, gmuInput, parameter);
                mPageList.put(_new, GmuManager.getInstance().getOnlyCreatePage());


            } else if (mPageList.containsKey(_new))
            {
                // Already cached: shown in the same transaction that hides the old page.
                fragmentTransaction.show(mPageList.get(_new));
                fragmentTransaction.commitAllowingStateLoss();

            } else {

                // The hide is committed before openGmu adds the new page.
                fragmentTransaction.commitAllowingStateLoss();


                GmuManager.getInstance().openGmu(getActivity(), gmuName, gmuInput, parameter);

                mPageList.put(_new, GmuManager.getInstance().getOnlyCreatePage());




            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides each cached page for the current titles in one transaction; with no cache or titles an
     * empty transaction is committed.
     */
    private void hideAllFragments(){
        FragmentTransaction ft=getFragmentManager().beginTransaction();
        if(mPageList != null){
            for (int i = 0; mTitles != null && i < mTitles.length; i++) {
                String start = getPageId() + this.getClass().getName() + "." + mTitles[i];
                Fragment fragment = mPageList.get(start);
                if(fragment!=null){
                    ft.hide(fragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Removes each cached page for the current titles; the map itself keeps its entries.
     */
    private void destroyAllFragments(){
        FragmentTransaction ft=getFragmentManager().beginTransaction();

            for (int i = 0; mTitles != null && i < mTitles.length; i++) {
                String start = getPageId() + this.getClass().getName() + "." + mTitles[i];
                Fragment fragment = mPageList.get(start);
                if(fragment!=null){
                    ft.remove(fragment);
                }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * A FragmentWrapperActivity window is made invisible; otherwise a cached page is hidden and an
     * uncached one detached.
     */
    public  void hideGmu()
    {
        Activity activity = getActivity();
        if(activity == null)
        {
            return;
        }

        if(activity instanceof FragmentWrapperActivity)
        {
            activity.setVisible(false);
        }else
        {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isCached())
            {
                ft.hide(this);
            }else
            {
                ft.detach(this);
            }
            ft.commit();
        }
    }


    /**
     * A FragmentWrapperActivity is finished; otherwise the cached tab pages are removed in their
     * own transaction, then this fragment in a second one.
     */
    public void closeGmu()
    {
        FragmentActivity activity = getActivity();
        if(activity == null)
        {
            return;
        }
        if(activity instanceof  FragmentWrapperActivity)
        {
            activity.finish();
        }else
        {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            destroyAllFragments();
            transaction.remove(this);
            transaction.commit();
        }
    }

    /**
     * Header buttons captured in onCreateContentView; null before it runs.
     */
    public Button getBackBtn(){
        return mBackBtn;
    }

    public Button getLeftBtn1(){
        return mLeftBtn1;
    }

    public Button getLeftBtn2(){
        return mLeftBtn2;
    }

    public Button getRightBtn1(){
        return mRightBtn1;
    }

    public Button getRightBtn2(){
        return mRightBtn2;
    }

    /**
     * Builds the container border and the selected-tab backgrounds from TINTBGC and DP; a tint
     * equal to Integer.MIN_VALUE is replaced by white.
     */
    private void createBackground(){
        if(TINTBGC == Integer.MIN_VALUE){
            TINTBGC = Color.WHITE;
        }
        mBtnContainerBg = new GradientDrawable();
        // The border is 1.5dp wide with 5dp corners; at density 3 that is a 4 px stroke (4.5
        // truncated) and a 15 px radius.
        mBtnContainerBg.setStroke((int)(1.5 * DP), TINTBGC);
        mBtnContainerBg.setCornerRadius(5*DP);

        mLeftSelectBg = new GradientDrawable();
        mLeftSelectBg.setColor(TINTBGC);
        // Radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so this rounds
        // only the left corners and the next drawable only the right ones.
        mLeftSelectBg.setCornerRadii(new float[]{5 * DP, 5 * DP, 0, 0, 0, 0, 5 * DP, 5 * DP});

        mRightSelectBg = new GradientDrawable();
        mRightSelectBg.setColor(TINTBGC);
        mRightSelectBg.setCornerRadii(new float[]{0, 0, 5 * DP, 5 * DP, 5 * DP, 5 * DP, 0, 0});


    }




    /**
     * No output values are reported; the map is always empty.
     */
    @Override
    public Map<String, String> outputParams() {

        Map<String, String> outputParams = new HashMap<String, String>();

        return outputParams;
    }


    /**
     * Forwards back presses to the current tab page only when it is a CommonWebFragment; otherwise
     * nothing happens.
     */
    @Override
    public void onBackButtonClicked(View backBtn) {
        String old = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
        if(mPageList.get(old) instanceof  CommonWebFragment){
            ((CommonWebFragment)mPageList.get(old)).onBackButtonClicked(getBackBtn());
        }

    }

    /**
     * Returns the cached page of the current tab, or null when none is cached, as after a preload.
     */
    public Fragment getCurrentFragment(){
        String old = getPageId() + this.getClass().getName() + "." + mTitles[mCurrentPageIndex];
        return mPageList.get(old);
    }

    /**
     * On "onLoginSuccess" in any letter case, a tab clicked while logged out becomes current and
     * PageIndex goes back to -1; every message returns null.
     */
    @Override
    public Object onMessage(String action, Object args) {

        if("onLoginSuccess".equalsIgnoreCase(action)){
            if(PageIndex>-1 ){//Tag 点击时 PageIndex为 自动登录点击的TAG下标
                mCurrentPageIndex = PageIndex;
                PageIndex =-1;
            }
        }


        return null;
    }


    /**
     * Redraws the tabs when "change.navi.redpoint" arrives and "showbadge" holds an underscore,
     * then stores this page's id under the first tab's badge key so the next onVisible repeats the
     * redraw.
     */
    public class RedpointBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(intent.getAction().equalsIgnoreCase("change.navi.redpoint")){

               if ( AppConfig.getConfig("showbadge") != null
                       && !TextUtils.isEmpty(AppConfig.getConfig("showbadge"))
                       && AppConfig.getConfig("showbadge").contains("_")) {
                   initButtons(mNaviButtonConfig,Integer.parseInt(AppConfig.getConfig("showbadge").substring(AppConfig.getConfig("showbadge").lastIndexOf("_") + 1)));
                   changeBtnStatus(mCurrentPageIndex);

                   AppConfig.setConfig("pageidForbadge" + mTitles[0], getPageId());

               }
           }
        }

    }


}
