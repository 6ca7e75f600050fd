/*
 * Builds a bottom tab bar from the "tab" array in the GMU config and opens each tab's page into
 * the shared content container when that tab is chosen. onInitPage reads the colours and tabs,
 * stores one Bundle per tab in mGmuBundles and checks a starting tab. beforeTabChange then opens
 * the chosen tab's GMU, and on a result of 0 updateTabBarSelection redraws titles, colours and
 * icons. Each tab page is keyed as class name + "." + title + index, and onInitPage,
 * beforeTabChange and onDestroy must all build that key the same way. An optional splash overlay
 * covers the layout until the first page is ready or a pending jump page is handled on window
 * focus.
 */
package com.wellebex.gmubase.widget;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GMUAnimationUtil;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") public class TabbarActivity extends PageBaseActivity implements FragmentGroup.ITabBarCallback {

	/**
	 * One Bundle per tab, indexed like the tab bar's children. It is filled in onInitPage and read
	 * by every later tab lookup, and it stays null when the config has no tabs.
	 */
	private Bundle[] mGmuBundles = null;

	private Object[] mGmuObjects = null;

	private String mPageId = null;

	/**
	 * Number of tabs. It stays 0 when the config has no tab array, so the tab loops in
	 * beforeTabChange and updateTabBarSelection do nothing.
	 */
	private int mMenusLength = 0;

	static public final String FRAGMENT_ON_ACTIVITY_RESULT_TAG = "fragmentOnActivityResultTag";

	/**
	 * Text colour given to the selected tab, while normalColor goes to the others. Both can be
	 * replaced by menu.titleSelectedColor and menu.titleColor from the style config.
	 */
	private int highLightColor = 0xFF838383;
	private int normalColor = 0xFFE81F1F;

	private Handler postDelayHandler = new Handler();

	/**
	 * Tab index whose opening returned -12, kept until an "onLoginSuccess" message arrives; -1
	 * means nothing is pending.
	 */
	private int switchTempIndex = -1;
	private View mOverlayView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations shows this activity without a transition.
		this.overridePendingTransition(0, 0); //取消切换动画
	}

	@Override protected void onSetContentView(Context ctx, ViewGroup root) {
		View.inflate(this, R.layout.activity_gmu, mLayout.getFooter());
		
		// 默认显示splash图
		if (mInputParam != null && mInputParam.has("splash_overlay_webview_till_load_finish")) {
			// 图片
			mOverlayView = new ImageView(ctx);
			mOverlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mOverlayView.setBackgroundDrawable(ResUtil.getDrawable(ctx, "splash_bg"));
			// Index 0 puts the full-size overlay first among the base layout's children;
			// dismissOverlayView removes it again.
			getBaseLayout().addView(mOverlayView, 0);
		}
	}

	@SuppressLint("NewApi")
	@Override protected void onInitPage() {
		TabBarGroup mTabbar = getTabBarGroup();
		mTabbar.setOnCheckedChangeListener(this);

		// 字体颜色
		try {
			// A missing colour key keeps the default. An unparseable colour makes Color.parseColor
			// throw, which the catch below absorbs, so whichever colours were already set are
			// kept.
			JSONObject style = mGmuConfig.getStyle();
			if (style != null && style.has("menu")) {
				String s = style.optJSONObject("menu").optString("titleSelectedColor");
				if (!TextUtils.isEmpty(s)) {
					highLightColor = Color.parseColor(s);
				}
				String n = style.optJSONObject("menu").optString("titleColor");
				if (!TextUtils.isEmpty(n)) {
					normalColor = Color.parseColor(n);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONArray tabs = null;
		try {
			tabs = mGmuConfig.getConfig().getJSONArray("tab");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Without tabs, no bundles are built and no tab is checked, so mGmuBundles remains null.
		if (tabs == null || tabs.length() == 0) {
			return;
		}

		mMenusLength = tabs.length();

		// 背景颜色
		mTabbar.setBackgroundColor(mGmuConfig.getStyleColor("menu", "backgroundColor"));

		// Each tab gets an equal share of the screen width, e.g. 1080 px over 4 tabs gives 270 px;
		// image tabs also use this value as their minimum height.
		int width = getResources().getDisplayMetrics().widthPixels / mMenusLength;
		mGmuBundles = new Bundle[mMenusLength];
		mGmuObjects = new Object[mMenusLength];
		for (int i = 0; i < mMenusLength; i++) {
			mGmuObjects[i] = null;
			JSONObject item = tabs.optJSONObject(i);
			// The keys put here are read back by beforeTabChange, updateTabBarSelection and
			// onDestroy. bundle_key_gmu_url is not set here, so it comes from the bundle
			// GmuManager returns for the action.
			mGmuBundles[i] = GmuManager.getInstance().getGmuBundle(item.optString("action"));
			mGmuBundles[i].putString("bundle_key_gmu_title", item.optString("title"));
			mGmuBundles[i].putString("bundle_key_gmu_icon", item.optString("icon"));
			mGmuBundles[i].putString("bundle_key_gmu_selected_icon", item.optString("icon_sel"));
			mGmuBundles[i].putBoolean("bundle_key_need_cache", true);
			mGmuBundles[i].putString("bundle_key_type", item.optString("type"));

			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.weight = 1;
			// Items with no "title" key become plain image tabs. All others become text buttons,
			// which updateTabBarSelection later fills with icons.
			if (!item.has("title")) {
				ImageView img = new ImageView(this);
				img.setMinimumHeight(width);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				img.setId(ResUtil.generateId());
				img.setLayoutParams(ll);
				getTabBarGroup().addView(img, ll);
			} else {
				TabBarButton btn = new TabBarButton(this);
				btn.setText(item.optString("title"));
				// Initial colours assume tab 0 is selected. updateTabBarSelection recolours every
				// button once a tab opens with result 0.
				if (i == 0) {
					btn.setTextColor(highLightColor);
				} else {
					btn.setTextColor(normalColor);
				}
				btn.setId(ResUtil.generateId());
				btn.setWidth(width);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				btn.setEllipsize(TruncateAt.END);
				btn.setGravity(Gravity.CENTER);
				// 设置菜单项背景色透明
				btn.setBackgroundColor(Color.TRANSPARENT);
				btn.setPadding(0, 0, 0, 0);
				btn.setSingleLine(true);
				btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				getTabBarGroup().addView(btn, ll);
			}

			// Only typed items (non-empty "type") that also carry a "transform" string get a
			// button animation parsed from it.
			if (!TextUtils.isEmpty(item.optString("type")) && !TextUtils.isEmpty(item.optString("transform"))) {
				getTabBarGroup().setButtonAnimation(i, GMUAnimationUtil.parse(item.optString("transform")));
			}
		}

		// 背景颜色
		mTabbar.setBackgroundColor(mGmuConfig.getStyleColor("menu", "backgroundColor"));

		// 默认进入menus的第一个
		int defaultIndex = 0;
		try {
			if (mInputParam != null) {
				String index = mInputParam.optString("selectIndex", "");
				// selectIndex picks the start tab, and an out-of-range value falls back to 0, e.g.
				// "7" with 4 tabs gives 0. A non-number also ends in 0 through the catch below.
				if (!TextUtils.isEmpty(index)) {
					int indexInt = Integer.parseInt(index);
					if (indexInt < 0 || indexInt > mMenusLength - 1) {
						indexInt = 0;
					}
					String itemType = mGmuBundles[indexInt].getString("bundle_key_type");
					// A typed tab is not used as the start page, so the first untyped tab replaces
					// it; if every tab is typed the index stays as it was. E.g. selectIndex "2" on
					// an event tab, with tab 0 untyped, gives 0.
					if (!TextUtils.isEmpty(itemType)) {
						// 选中项为特殊类型时，改选第一个普通菜单项
						for (int i = 0; i < mMenusLength; i++) {
							itemType = mGmuBundles[i].getString("bundle_key_type");
							if (TextUtils.isEmpty(itemType)) {
								indexInt = i;
								break;
							}
						}
					}
					defaultIndex = indexInt;
				}
			}
		} catch (NumberFormatException e) {
			defaultIndex = 0;
		}
		mTabbar.setChecked(defaultIndex);

		if (tabs.length() > 0) {
			try {
				tabs.getJSONObject(0).optString("title", "");
			} catch (JSONException e2) {
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The page looked up is tab 0's, using the same key format as beforeTabChange. A
		// CommonWebFragment keeps the overlay for 3000 ms; anything else, including no page, drops
		// it at once.
		if (mOverlayView != null) {
			Object page = HybridCore.getInstance().getPageManager().getPage(TabbarActivity.this.getClass().getName() + "." + mGmuBundles[0].getString("bundle_key_gmu_title") + "0"); // 显示第一页
			if (page instanceof CommonWebFragment) {
				mOverlayView.postDelayed(new Runnable() {
					@Override public void run() {
						dismissOverlayView();
					}
				}, 3000);
			} else {
				dismissOverlayView();
			}
		}
	}

	// 处理登录成功后的回调
	@Override public Object onMessage(String action, Object data) {
		// Applies the tab selection deferred by a -12 result in beforeTabChange, then clears it so
		// a later login does not apply it again.
		if ("onLoginSuccess".equalsIgnoreCase(action)) {
			if (switchTempIndex >= 0) {
				updateTabBarSelection(switchTempIndex);
				switchTempIndex = -1;
			}
		}
		return null;
	}

	private void dismissOverlayView() {
		getBaseLayout().removeView(mOverlayView);
		mOverlayView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	};



	public TabBarGroup getTabBarGroup() {
		return (TabBarGroup) findViewById(R.id.framework_tab_bar);
	}

	/**
	 * Indices outside 0 to child count - 1 are ignored.
	 */
	public void switchTab(int number){
		if(number < getTabBarGroup().getChildCount() && number >= 0){
			getTabBarGroup().setChecked(number);
		}
	}
	/**
	 * Finds the tab index whose child view id equals checkedId. It then either forwards an "event"
	 * tab to the shared sub-page callback or opens the tab's GMU into the content container.
	 * Always returns false; the selection styling is redone here only when openGmu returns 0.
	 */
	@Override
	public boolean beforeTabChange(int oldTab, int checkedId) {
		// 查找选中项的索引
		int gmuNum = -1;
		for(int i = 0; i < mMenusLength; i ++) {
			if(getTabBarGroup().getChildAt(i).getId() == checkedId) {
				gmuNum = i;
				break;
			}
		}

		int result = -1;
		if(gmuNum != -1) {
			String gmuBarTitle = mGmuBundles[gmuNum].getString("bundle_key_gmu_title");
			// Same key format as onInitPage and onDestroy, e.g. class name + ".Home2" for title
			// "Home" at index 2.
			String pageId = this.getClass().getName() + "." + gmuBarTitle + gmuNum;
			String gmuUrl = mGmuBundles[gmuNum].getString("bundle_key_gmu_url");

			String itemType = mGmuBundles[gmuNum].getString("bundle_key_type");
			// Typed tabs never open a page: "event" tabs pass their index to
			// mSubPageTabBarCallback, and other types do nothing.
			if(!TextUtils.isEmpty(itemType)) {
				if(itemType.equals("event")) {
					//发射事件
					if(mSubPageTabBarCallback != null) {
						mSubPageTabBarCallback.beforeTabChange(gmuNum, checkedId);
					}
				}
			}else {
				// Opening is skipped when the id did not change or the tab view already reports
				// itself selected.
				if (oldTab != checkedId && !getTabBarGroup().getChildAt(gmuNum).isSelected()) {

					JSONObject gmuOption = new JSONObject();
					try {
						gmuOption.put("containerId", mLayout.getContent().getId());
						gmuOption.put("pageid", pageId);
						result = GmuManager.getInstance().openGmu(getActivity(), gmuUrl, gmuOption, mGmuBundles[gmuNum]);
						// A result of -12 leaves the bar unchanged and records the index, so
						// onMessage can select it after "onLoginSuccess".
						if (result == -12) {
                            // 需要切换tab,登录成功成回调
							switchTempIndex = gmuNum;
                        }
					} catch (JSONException e) {
						e.printStackTrace(); 
					}
				}
			}
		}
		if (result == 0) {
			updateTabBarSelection(gmuNum);
		}
		return false;
	}
	

	@Override protected void onDestroy() {
		// Removes each tab's cached hidden page, using the key built in beforeTabChange; skipped
		// when no tabs were configured.
		if(mGmuBundles != null) {
			for(int i = 0; i < mGmuBundles.length; i++) {
				String gmuBarTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
				String gmuId = this.getClass().getName() + "." + gmuBarTitle + i;
				HybridCore.getInstance().getPageManager().removeHiddenPage(gmuId);
			}
		}
		super.onDestroy();
	}

	/**
	 * 刷新标题样式
	 * 
	 * @param checkedId
	 */
	private void updateTabBarSelection(final int checkedId) {
		final TabBarGroup tabBar = getTabBarGroup();
		// The selected tab uses its selected icon, else its normal icon, else the resource name
		// "menu_<i>_sel". Other tabs use their normal icon or "menu_<i>". E.g. tab 2 selected with
		// no icons configured gives "menu_2_sel".
		for (int i = 0; i < mMenusLength; i++) {
			View view = tabBar.getChildAt(i);
			String gmuBarTitle = mGmuBundles[i].getString("bundle_key_gmu_title");
			String gmuUrl = mGmuBundles[i].getString("bundle_key_gmu_url");
			// A missing child ends the whole method, so later tabs are not restyled and the tabs
			// are not disabled.
			if (view == null) {
				return;
			}
			String drawableIcon;
			if (i == checkedId) {
				if (!TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_selected_icon"))) {
					drawableIcon = mGmuBundles[i].getString("bundle_key_gmu_selected_icon");
				} else if (!TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
					drawableIcon = mGmuBundles[i].getString("bundle_key_gmu_icon");
				} else {
					// 若此处无选中图(android_res中选中图以选中图名称_sel命名,如:menu_0_sel)
					drawableIcon = "menu_" + i + "_sel";
				}
			} else {
				if (!TextUtils.isEmpty(mGmuBundles[i].getString("bundle_key_gmu_icon"))) {
					drawableIcon = mGmuBundles[i].getString("bundle_key_gmu_icon");
				} else {
					drawableIcon = "menu_" + i;
				}
			}
			if (view instanceof TabBarButton) {
				TabBarButton btn = (TabBarButton) view;
				btn.setText(gmuBarTitle);
				if (i == checkedId) {
					btn.setTextColor(highLightColor);
				} else {
					btn.setTextColor(normalColor);
				}
				Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(drawableIcon));
				if (drawable != null) {
					// Icons on text buttons are drawn 25 dp square above the title.
					drawable.setBounds(0, 0, GmuUtils.dip2px(getApplicationContext(), 25f), GmuUtils.dip2px(getApplicationContext(), 25f));
					btn.setCompoundDrawables(null, drawable, null, null);
				}

			} else if (view instanceof ImageView){
				// Image tabs show their normal icon whether or not they are selected, sized to the
				// view's current width and height.
				String itemNormal = mGmuBundles[i].getString("bundle_key_gmu_icon");
				if (!TextUtils.isEmpty(itemNormal)) {
					Drawable drawable = GmuUtils.getDrawable(getActivity(), GmuManager.getInstance().getGMUIconDirectory(itemNormal));
					if (drawable != null) {
						drawable.setBounds(0, 0, view.getWidth(), view.getHeight());
						((ImageView) view).setImageDrawable(drawable);
					}
				}
			}
		}

		// 延时
		for (int i = 0; i < mMenusLength; i++) {
			View view = tabBar.getChildAt(i);
			// Every tab is disabled here and re-enabled 300 ms later through postDelayHandler, so
			// taps in that window are not handled.
			view.setEnabled(false);
			view.setClickable(false);
		}

		postDelayHandler.postDelayed(new Runnable() {
			@Override public void run() {
				for (int i = 0; i < mMenusLength; i++) {
					View view = tabBar.getChildAt(i);
					view.setEnabled(true);
					view.setClickable(true);
				}
			}
		}, 300);

	}

	/**
	 * 在GMU里面启动的activity，主要是webview，需要实现onactivityresult的时候，
	 * 应该在该TabActivity里面再实现一次，然后把onactivityresult传给具体GMU的fragment
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results for activities launched from a tab's page go first to the fragment tagged
		// FRAGMENT_ON_ACTIVITY_RESULT_TAG, if one is attached, and then to the normal handling.
		Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_ON_ACTIVITY_RESULT_TAG);
		if(f != null)
			f.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With a null or empty argument, reads the pending "jumpto" URL from the "gmu" preferences. A
	 * URL equal to a tab's bundle_key_gmu_url checks that tab; any other URL is opened as a
	 * separate GMU. The stored value is then cleared and the overlay dismissed, except that a
	 * given URL matching a tab returns before either step.
	 */
	private void openJumpPage(String gmuUrl){
		SharedPreferences pref = getSharedPreferences("gmu", MODE_PRIVATE);
		if(TextUtils.isEmpty(gmuUrl)){
			if(pref != null){
				String url = pref.getString("jumpto", "");
				if(!TextUtils.isEmpty(url)){
					for(int i = 0; i < mMenusLength; i ++) {
						if(url.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))){
							getTabBarGroup().setChecked(i);
							pref.edit().putString("jumpto", "").apply();
							dismissOverlayView();
							return;
						}
					}
					GmuManager.getInstance().openGmu(TabbarActivity.this, url);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("jumpto", "");
					editor.apply();
				}
			}
		}else{
			if(!TextUtils.isEmpty(gmuUrl)){
				for(int i = 0; i < mMenusLength; i ++) {
					if(gmuUrl.equals(mGmuBundles[i].getString("bundle_key_gmu_url"))){
						getTabBarGroup().setChecked(i);
						return;
					}
				}
				GmuManager.getInstance().openGmu(TabbarActivity.this, gmuUrl);
			}
		}

		SharedPreferences.Editor editor = pref.edit();
		editor.putString("jumpto", "");
		editor.apply();

		// 关闭splash 图片
		dismissOverlayView();
	}

	/**
	 * Looks for "<icon>.png" among the assets under the gmu/gmu_icon asset path; if the listing
	 * fails with an IOException, the icon counts as not found.
	 */
	private boolean checkGmuIconExist(String icon) {
		String constructGmuPath = GmuUtils.constructAssetName("gmu/gmu_icon");
		try {
			String iconName;
			String[] iconArray = getAssets().list(constructGmuPath);
			for (int i = 0; i < iconArray.length; i++) {
				iconName = iconArray[i];
				if (iconName.equals(icon + ".png")) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, so a "jumpto" URL stored while the activity was in the
		// background is handled when it returns to the front.
		if (hasFocus) {
			openJumpPage(null);
		}
	}

	/**
	 * Static, so all instances of this activity share one callback. It is set through
	 * setTabBarCallback and used for "event" tabs.
	 */
	private static FragmentGroup.ITabBarCallback mSubPageTabBarCallback;

	@Override public void afterTabChanged(FragmentGroup fragmentGroup) {

	}

	@Override public void setTabBarCallback(FragmentGroup.ITabBarCallback callback) {
		mSubPageTabBarCallback = callback;
	}
}
