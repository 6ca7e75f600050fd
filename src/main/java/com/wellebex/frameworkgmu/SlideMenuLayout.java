/*
 * A LinearLayout that can host a page opened from a configured URL and can swallow all touches.
 * setConfig picks a container type from the URL prefix. Both init methods add a full-size
 * FrameLayout with a generated id and ask GmuManager to open the URL into that container, with
 * caching on and not as a standalone page. The mTouchAble flag gates dispatchTouchEvent.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.LightWebView;

import org.json.JSONObject;

public class SlideMenuLayout extends LinearLayout {

	private String mUrl = null;
	private LightWebView mWebView = null;
	private FrameLayout mJSNPageView = null;
	private Context mContext = null;
	private boolean mTouchAble = true;

	public SlideMenuLayout(Context context) {
		super(context);
		mContext = context;
	}

	public SlideMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SlideMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public boolean setConfig(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optString yields an empty string for a missing key, and trim makes a whitespace-only
			// URL count as empty, so both cases return false without adding a view.
			mUrl = jsonObject.optString("url").trim();
			if (TextUtils.isEmpty(mUrl)) {
				return false;
			}
			if (mUrl.startsWith("gmu://jsnative#")
					|| mUrl.startsWith("gmu://jsnative?")) {
				initJSNView();
			} else {
				initWebView();
			}
			return true;
		}
		return false;
	}

	public void setContentTouchAble(boolean able) {
		mTouchAble = able;
	}

	public boolean getContentTouchAble() {
		return mTouchAble;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchAble) {
			return super.dispatchTouchEvent(ev);
		} else {
			// While touches are disabled, every event is reported as handled and no child receives
			// it.
			return true;
		}

	}

	private void initWebView() {
		mJSNPageView = new FrameLayout(mContext);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mJSNPageView.setLayoutParams(layoutParams);
		// The generated id is passed as "containerId" so the opened module can attach its content
		// inside this frame.
		mJSNPageView.setId(ResUtil.generateId());
		this.addView(mJSNPageView);
		JSONObject config = new JSONObject();
		try {
			config.put("containerId", mJSNPageView.getId());
			config.put("pageid", "slidemenulayout.webpage");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Bundle bundle = new Bundle();
		// These flags match initJSNView, and only the "pageid" values differ between the two
		// methods.
		bundle.putBoolean("bundle_key_need_cache", true);
		bundle.putBoolean("bundle_key_is_page", false);

		GmuManager.getInstance().openGmu(mContext, mUrl, config, bundle);
	}

	private void initJSNView() {
		mJSNPageView = new FrameLayout(mContext);
		LayoutParams layoutParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mJSNPageView.setLayoutParams(layoutParams);
		mJSNPageView.setId(ResUtil.generateId());
		this.addView(mJSNPageView);
		JSONObject config = new JSONObject();
		try {
			config.put("containerId", mJSNPageView.getId());
			// Each call adds another FrameLayout, so calling setConfig more than once stacks
			// containers inside this layout.
			config.put("pageid", "slidemenulayout.jsnpage");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean("bundle_key_need_cache", true);
		bundle.putBoolean("bundle_key_is_page", false);

		GmuManager.getInstance().openGmu(mContext, mUrl, config, bundle);
	}
}
