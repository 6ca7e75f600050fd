/*
 * Shows a side menu as a window added through WindowManager, built from a GmuConfig passed in a
 * Bundle. execute only sends the local broadcast "com.wellebex.SlideMenu" on the current activity,
 * while showSlideMenu does the actual work. initViews must run before showViews, because showViews
 * adds the slideMenuLayout that initViews inflates. The menu goes away when a touch lifts outside
 * it or an adapter item calls the shared hide listener, and both routes run hideViews.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.IGMUAction;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideMenuGMUAction implements IGMUAction {

	/**
	 * Root view added to the window. hideViews sets it back to null, so each showing needs a fresh
	 * initViews.
	 */
	private LinearLayout slideMenuLayout = null;
	private SlideMenuLayout slideMenuContainer = null;
	private ListView slideMenuListView = null;
	private GmuConfig mGmuConfig = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams params = null;

	@Override
	public void execute(Context context, JSONObject config, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction("com.wellebex.SlideMenu");
		// The broadcast is sent through the current activity's LocalBroadcastManager, so only
		// receivers on that manager get it.
		LocalBroadcastManager.getInstance(
				HybridCore.getInstance().getPageManager().getCurrentActivity())
				.sendBroadcast(intent);
	}

	public void showSlideMenu(Context context, JSONObject config,
			Bundle bundle) {
		initViews(context, config, bundle);
		showViews(context);
	}

	public void initViews(Context context, JSONObject config,
			Bundle bundle) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			slideMenuLayout = (LinearLayout) inflater.inflate(
					R.layout.hlgb_slidemenu, null);
			slideMenuContainer = (SlideMenuLayout) slideMenuLayout
					.findViewById(R.id.slideMenuContainer);
			HideSlideMenuListener hideSlideMenuListener = new SlideMenuListener();
			// Without a GmuConfig under this key the layout is still inflated, but it stays empty
			// and uses the layout's own background.
			if (bundle != null && bundle.containsKey("bundle_key_gmu_config")) {
				mGmuConfig =   bundle.getParcelable("bundle_key_gmu_config");
				if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
					JSONObject style = mGmuConfig.getStyle();
					if (style != null) {
						String menuBackgroundColorString = style
								.optString("backgroundColor", "");
						if (!TextUtils.isEmpty(menuBackgroundColorString)) {
							try {
								// A color string that Color.parseColor rejects falls back to
								// white. An empty string leaves the background unchanged.
								slideMenuContainer.setBackgroundColor(Color
										.parseColor(menuBackgroundColorString));
							} catch (Exception e) {
								slideMenuContainer.setBackgroundColor(Color
										.parseColor("#ffffff"));
							}
						}						
					}
					// getJSONArray throws when "menus" is missing. The outer catch then only
					// prints the stack trace, leaving the inflated but empty layout in place.
					JSONArray dataJSONArray = mGmuConfig.getConfig()
							.getJSONArray("menus");
					if (dataJSONArray != null && dataJSONArray.length() > 0) {
						// The adapter gets the style and the hide listener, so a menu item can
						// close the whole menu.
						SlideMenuAdapter menuAdapter = new SlideMenuAdapter(
								dataJSONArray, context, style,
								hideSlideMenuListener);
						slideMenuListView = new ListView(context);
						slideMenuListView.setAdapter(menuAdapter);
						slideMenuContainer.addView(slideMenuListView);
					} else {
						String urlPath = mGmuConfig.getConfig().getString(
								"url");
						if (!TextUtils.isEmpty(urlPath)) {

						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showViews(Context context) {
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		Activity activity = HybridCore.getInstance().getPageManager()
				.getCurrentActivity();
		View v = activity.getWindow().getDecorView();
		// The menu takes 70% of the decor view's width. For a width of 1080 that gives (int) 756.0
		// = 756.
		params.width = (int) (v.getWidth()*0.7);
		Rect rect = new Rect();
		v.getWindowVisibleDisplayFrame(rect);
		// Adding the visible frame's top offset covers the status bar area too. For example, top
		// 72 plus height 1848 gives 1920.
		params.height = rect.height() + rect.top;
		params.x = 0;
		params.y = 0;
		params.dimAmount = 0.50f;
		params.windowAnimations = R.style.hlgb_slidemenu_animation;
		if (slideMenuLayout != null) {
			slideMenuLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					int x = 0;
					int y = 0;
					// Only the finger lift is checked. Returning false leaves every event
					// unconsumed, so child views such as the list still get their touches.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						x = (int) motionEvent.getX();
						y = (int) motionEvent.getY();
						Rect rect = new Rect();
						slideMenuLayout.getGlobalVisibleRect(rect);
						if (!rect.contains(x, y)) {
							hideViews();
						}
					}
					return false;
				}
			});
		}
		windowManager.addView(slideMenuLayout, params);
	}

	public void hideViews() {
		// The null check makes a repeated call a no-op once the view has been removed and cleared.
		if (windowManager != null && slideMenuLayout != null
				&& slideMenuLayout.getVisibility() == View.VISIBLE) {
			windowManager.removeView(slideMenuLayout);
			slideMenuLayout = null;
		}
	}
	
	/**
	 * Passed to SlideMenuAdapter so that its items can call back into this action's hideViews.
	 */
	class SlideMenuListener implements HideSlideMenuListener {

		@Override
		public void requestHideSLideMenu() {
			SlideMenuGMUAction.this.hideViews();
		}
		
	}
	
	/**
	 * 自定义点击事件，用来隐藏侧滑菜单
	 *
	 */
	public interface HideSlideMenuListener {
	    /**
	     * Called by the menu's items to ask the owning action to remove the side menu.
	     */
	    void requestHideSLideMenu();
	}
}
