/*
 * Wraps a subclass-supplied content view in a layout, registers the page with the shared page
 * manager, and styles the host activity's navigation bar, status bar and screen orientation from
 * layered JSON configuration. onCreateView reads the page config and flags from saved state or
 * arguments, then calls onCreateContentView and onInitPage in that order. Each time the page
 * becomes visible, onVisible reapplies header styling through applyGmuConfigForTitleBar, arms the
 * orientation listener and records page info, and onInVisible disables the listener again.
 * Lifecycle callbacks report open, resume, pause and close to the InformationCollection singleton.
 * Header button taps turn their stored action tags into GMU navigation or a popup menu.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.adapter.GlobalLayoutForSoftInputDisplayedAdapter;
import com.wellebex.gmubase.buryingPoint.InformationCollection;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageInfoItem;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.GuideUtil;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.ScreenUtils;
import com.wellebex.gmubase.widget.bean.SparseParcelableArray;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the content view and the page setup. Most status bar and footer helpers cast
 * the host to PageBaseActivity without a check. getHeader also accepts any host that exposes a
 * public getHeader method.
 */
public abstract class PageBaseFragment extends Fragment implements
		IHybridPage {

	/**
	 * Set to true by every onCreateView and cleared by the first onResume that runs onVisible. So
	 * the first resume always calls onVisible, even if Fragment.isVisible() is still false then.
	 */
	private boolean mIsFirstRun = true;

	protected GMUBaseLayout mLayout;
	protected ViewGroup mContainer;
	protected CharSequence mTitle;
	protected CharSequence mSecondTitle;
	protected String mPageId = null;
	/**
	 * Defaults to true and can be changed by the bundle_key_need_cache argument. An uncached page
	 * is popped from the page manager in onDestroyView, and it always runs onInVisible on pause.
	 */
	protected boolean mIsCached = true;
	/**
	 * A preloaded page is not pushed onto the page manager. In onVisible it skips header styling
	 * and page-info recording, and it is never marked visible.
	 */
	private boolean mIsPreLoad = false;
	/**
	 * Page config parcelable taken from saved state or arguments. It is the only state that
	 * onSaveInstanceState writes.
	 */
	protected GmuConfig mGmuConfig;
	/**
	 * The inputParams object of the page config. It is read again from the config whenever
	 * save2GmuConfig or save2RemoveGmuConfig changes title or subtitle.
	 */
	protected JSONObject mInputParam;
	protected View mContentView;
	private boolean mIsVisible = false;
	/**
	 * Search-header settings. applyGmuConfigForTitleBar fills them once from a navigation bar
	 * title of type search, or save2GmuConfig sets them with the key search. While this is
	 * non-null the config is not read for it again.
	 */
	protected JSONObject searchJsonObject = null;
	/**
	 * True while a search object supplied through save2GmuConfig or save2RemoveGmuConfig is in
	 * force. It is reset when that key is given a null value.
	 */
	public boolean mIsCustomForceCfg = false;
	private GuideUtil guideUtil = null;
	private ISearchHeaderCallBack searchHeaderContentCallBack = null;
	protected boolean mIsPage = true;
	/**
	 * Tracks whether enablePhoneOrientationEventListener last succeeded. A device that cannot
	 * detect orientation leaves it false.
	 */
	private boolean mIsOrientationEventListenerValid = false;
	public PhoneOrientationEventListener phoneOrientationEventListener = null;
	/**
	 * Orientation names the sensor listener may switch to. Filled by
	 * setSupportScreenOrientationList, or in onVisible from the page config's
	 * supportScreenOrientation.
	 */
	private List<String> supportScreenOrientationList = new ArrayList<String>(
			1);
	/**
	 * Orientation requested through the JS API. onVisible applies it directly only when no
	 * orientation listener exists or the listener cannot detect orientation.
	 */
	public String screenOrientationFromJSAPI = null;
	/**
	 * When false, hideVirtualKey shows the navigation keys instead of hiding them.
	 */
	public boolean supportHideVirtualKey = false;
	/**
	 * Set once setSupportScreenOrientationList has created a listener that can detect orientation.
	 * After that, onVisible stops reading supportScreenOrientation from the page config.
	 */
	public boolean supportScreenGravitySensorFromJSAPI = false;
	/**
	 * Set only from bundle_key_is_page in saved state or arguments, defaulting to true. onVisible
	 * uses it to decide on header styling and page-info recording. mIsPage can later be changed by
	 * the arguments alone or by setIsPage.
	 */
	private boolean isPage = true;

	/**
	 * Replaces the allowed orientations from a JS array. An empty array gets portrait appended,
	 * which changes the caller's array. Each unknown entry adds portrait once, so
	 * ["landscape_left","up"] becomes [landscape_left, portrait]. Valid entries are added as
	 * given, so a repeated entry stays repeated, and a null array changes nothing.
	 */
	public void setSupportScreenOrientationList(JSONArray array) {
		if (array == null) {
			return;
		}
		supportScreenOrientationList.clear();
		if (array.length() == 0) {
			array.put("portrait");
		}
		for (int i = 0; i < array.length(); ++i) {
			String item = array.optString(i, "error");
			if ("portrait".equals(item)
					|| "landscape_left".equals(item)
					|| "landscape_right".equals(item)) {
				supportScreenOrientationList.add(item);
			} else {
				if (!supportScreenOrientationList.contains("portrait")) {
					supportScreenOrientationList.add("portrait");
				}
			}
		}
		// The listener is created only once per fragment and needs an attached activity; later
		// calls only re-enable it. If the device cannot detect orientation, the gravity-sensor
		// flag stays false.
		if (phoneOrientationEventListener == null) {
			phoneOrientationEventListener = new PhoneOrientationEventListener(
					getActivity(), SensorManager.SENSOR_DELAY_NORMAL);
			if (phoneOrientationEventListener.canDetectOrientation()) {
				phoneOrientationEventListener.enable();
				supportScreenGravitySensorFromJSAPI = true;
			} else {
				LogUtils.d("GMUCore", "角度旋转：手机不支持");
			}
		}
		// Also sets mIsOrientationEventListenerValid. It does nothing when the device cannot
		// report orientation.
		enablePhoneOrientationEventListener();
	}

	public final GmuConfig getGMUConfig() {
		return mGmuConfig;
	}

	public final JSONObject getGMUInputParam() {
		return mInputParam;
	}

	public ViewGroup getContainer() {
		return mContainer;
	}

	public View getContentView() {
		return mContentView;
	}

	public PageBaseFragment() {
	}

	/**
	 * Called once per new wrapper, with the wrapper's content area as parent. The returned view
	 * must be non-null and unattached, because it gets MATCH_PARENT params here and this class
	 * adds it to that area.
	 */
	protected abstract View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Runs after the content view has been added, when the config, page id and page flags are
	 * already set.
	 */
	protected abstract void onInitPage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// If onCreateView runs again before onDestroyView has cleared mContainer, the existing
		// wrapper is returned. In that case there is no re-registration and no second onInitPage.
		if (mContainer != null) {
			return mContainer;
		}
		// Without saved state, the arguments supply the config, origin URL, disableBack and page
		// flag. The cache, page and preload flags further down always come from getArguments.
		if (null == savedInstanceState) {
			savedInstanceState = getArguments();
		}

		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("bundle_key_gmu_config")) {
				mGmuConfig = savedInstanceState
						.getParcelable("bundle_key_gmu_config");
				if (null != mGmuConfig) {
					mInputParam = mGmuConfig.getByKey("inputParams");
				}
				// Computed only when the config key is present. Otherwise both default flags stay
				// false.
				pageDefaultHeaderStatus();
			}

			if (savedInstanceState.containsKey("bundle_key_origin_gmu_url")) {
				mGmuUrl = savedInstanceState
						.getString("bundle_key_origin_gmu_url");
				LogUtils.d("jyj", "GMU URL=" + mGmuUrl);
			}

			// disableBack can only hide the back button. A false value leaves showBackButton
			// unchanged.
			if (savedInstanceState.containsKey("disableBack")) {
				boolean disableBack = savedInstanceState.getBoolean(
						"disableBack", false);
				if (disableBack) {
					showBackButton = false;
				}
			}
		}

		// Sets isPage and, through setIsPage, also mIsPage. The arguments block below may change
		// mIsPage again without touching isPage.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("bundle_key_is_page")) {
			isPage = savedInstanceState.getBoolean("bundle_key_is_page");
		} else {
			isPage = true; // default;
		}
		setIsPage(isPage);

		if (null != mInputParam) {
			mPageId = mInputParam.optString("pageid");
		}
		// optString returns an empty string for a missing pageid, hence the empty check. The
		// fallback id is the class name plus a generated id.
		if (null == mPageId || mPageId.isEmpty()) {
			mPageId = this.getClass().getName() + ResUtil.generateId();
		}

		Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("bundle_key_need_cache")) {
				mIsCached = args.getBoolean("bundle_key_need_cache");
			}
			if (args.containsKey("bundle_key_is_page")) {
				mIsPage = args.getBoolean("bundle_key_is_page");
			}
			if (args.containsKey("bundle_key_preload")) {
				mIsPreLoad = args.getBoolean("bundle_key_preload");
			}
		}

		// Only non-preloaded pages are pushed. mIsCached tells the page manager whether to keep
		// the page.
		if (mIsPage && !mIsPreLoad) {
			HybridCore.getInstance().getPageManager()
					.pushPage(this, mPageId, mIsCached);
		}

		mIsFirstRun = true;

		GMUBaseLayout layout = new GMUBaseLayout(getActivity());
		layout.setActivity(this.getActivity());

		mContainer = layout;
		mContentView = this.onCreateContentView(inflater, layout
				.getContent(), savedInstanceState);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mContentView.setLayoutParams(params);

		layout.getContent().addView(mContentView);

		this.onInitPage();

		GmuManager.getInstance().getMainGmuConfig();

		return mContainer;
	}

	@Override
	public boolean isCached() {
		return this.mIsCached;
	}

	@Override
	public boolean isPreLoad() {
		return mIsPreLoad;
	}

	@Override
	public void setPreLoad(boolean isPreLoad) {
		mIsPreLoad = isPreLoad;
	}

	@Override
	public void setCached(boolean isCached) {
		mIsCached = isCached;
	}

	@Override
	public String getPageId() {
		return mPageId;
	}

	@Override
	public void setPageId(String pageId) {
		mPageId = pageId;
	}

	@Override
	public boolean isEnableAnimation() {
		return true;
	}

	@Override
	public void prepareToClose() {

	}

	/**
	 * Only the config goes into the bundle. On restore, onCreateView finds no origin URL,
	 * disableBack or page flag in it, so those keep their defaults.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putParcelable("bundle_key_gmu_config", mGmuConfig);
		}
	}

	@Override
	public void close() {
		// Removes this fragment synchronously, and only from a PageBaseActivity whose
		// isStateEnable() returns true. Any other host ignores the call.
		if (getActivity() != null && getActivity() instanceof PageBaseActivity
				&& ((PageBaseActivity) getActivity()).isStateEnable()) {
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commitNow();
		}
	}

	@Override
	public void refreshPage() {

	}

	@Override
	public Map<String, String> outputParams() {
		return null;
	}

	@Override
	public Object onMessage(String messageName, Object message) {
		return null;
	}

	@Override
	public boolean isPage() {
		return mIsPage;
	}

	@Override
	public void setIsPage(boolean isPage) {
		mIsPage = isPage;
	}

	@Override
	public void setTabBarCallback(FragmentGroup.ITabBarCallback tabBarCallback) {

	}

	/**
	 * Cleared by a true disableBack entry. restoreBackButton shows the back button only while this
	 * is true.
	 */
	protected boolean showBackButton = true;

	@Override
	public void onBackButtonClicked(View btnBack) {
		// All back handling is handed to the page manager. The button view itself is not used.
		PageManager pageManager = HybridCore.getInstance().getPageManager();
		if (pageManager != null) {
			pageManager.backButtonClick();
		}
	}

	public void restoreBackButton() {
		// Without a page manager only showBackButton counts. Otherwise the page manager must also
		// report that it can go back.
		boolean canBackButtonShow = showBackButton;
		PageManager pageManager = HybridCore.getInstance().getPageManager();
		if (pageManager != null) {
			canBackButtonShow = showBackButton
					&& HybridCore.getInstance().getPageManager().canGoBack();
		}

		if (null != this.getHeader()) {
			this.getHeader().getBackBtn()
					.setVisibility(
							canBackButtonShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A PageBaseActivity supplies the header directly. Any other host is asked by reflection for a
	 * public no-argument getHeader. Null comes back when that method is missing, fails, or returns
	 * something other than a NavBarLayout, so callers must check for null.
	 */
	public NavBarLayout getHeader() {
		if (getActivity() instanceof PageBaseActivity) {
			return ((PageBaseActivity) getActivity()).getHeader();
		} else {
			try {
				// A detached fragment has a null activity. The resulting exception is caught here
				// and logged the same way as a missing method.
				Method method = getActivity().getClass().getMethod("getHeader");
				Object object = method.invoke(getActivity());
				if (null != object && object instanceof NavBarLayout) {
					return (NavBarLayout) object;
				}
			} catch (Exception e) {
				LogUtils.e("getHeader", "自定义Activity没有实现NavBarLayout getHeader()方法!");
			}
		}
		return null;
	}

	/**
	 * This helper and the status bar and footer helpers below cast the host to PageBaseActivity
	 * unchecked, so they need that host type.
	 */
	public void setSystemBarTint(boolean flag) {
		((PageBaseActivity) this.getActivity()).setSystemBarTint(flag);
	}

	public void setImmersiveMode(boolean immersive) {
		((PageBaseActivity) this.getActivity()).setImmersiveMode(immersive);
	}

	public void setStatusBarHidden(boolean hidden) {
		((PageBaseActivity) this.getActivity()).setStatusBarHidden(hidden);
	}

	public void setStausBarColor(int color) {
		((PageBaseActivity) this.getActivity()).setStausBarColor(color);
	}

	public void setStausBarTextColor(int color) {
		((PageBaseActivity) this.getActivity()).setStausBarTextColor(color);
	}

	public LinearLayout getFooter() {
		return ((PageBaseActivity) this.getActivity()).getFooter();
	}

	/**
	 * The title is stored so that onVisible can restore it on a cached page. It is shown only when
	 * a header exists.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (null != this.getHeader()) {
			this.getHeader().setTitle(title);
		}
	}

	/**
	 * Navigation bar colour from the page's own config, or Integer.MIN_VALUE when that config sets
	 * none. Colours from the main config or navBarStyle are never stored here.
	 */
	private int mMainBackgroundColor = Integer.MIN_VALUE;

	/**
	 * Styles the header in layers, each overriding the one before: built-in defaults (white title
	 * and buttons on an opaque red bar), the main config, the page config, then the navBarStyle
	 * string in inputParams. It then picks the bar mode, status bar visibility and text colour.
	 * Only when the page config has a navigation bar does it fill the four side buttons and the
	 * search settings. Any host other than a PageBaseActivity gets no styling.
	 */
	public void applyGmuConfigForTitleBar() {
		if (this.getActivity() instanceof PageBaseActivity) {
			int titleColor = Color.WHITE;
			int barColor = Color.RED;
			int buttonColor = Color.WHITE;
			PorterDuff.Mode buttonColorMode = PorterDuff.Mode.DST;
			int alpha = 0xff;

			mMainBackgroundColor = Integer.MIN_VALUE;

			GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
			if (mainConfig != null) {
				int tempbarColor = mainConfig.getStyleColor("navigationbar",
						"backgroundColor");
				// getStyleColor returns Integer.MIN_VALUE for a missing entry, so that value means
				// keep the current colour.
				if (tempbarColor != Integer.MIN_VALUE) {
					barColor = tempbarColor;
				}

				int tempColor = mainConfig.getStyleColor("navigationbar",
						"titleColor");
				if (tempColor != Integer.MIN_VALUE) {
					titleColor = tempColor;
				}

				tempColor = mainConfig.getStyleColor("navigationbar",
						"buttonColor");
				if (tempColor != Integer.MIN_VALUE) {
					buttonColor = tempColor;
				}

				tempColor = mainConfig.getStyleColor("navigationbar",
						"alpha");
				if (tempColor != Integer.MIN_VALUE) {
					alpha = tempColor;
				}

				// The mode has no sentinel check: any config present assigns whatever getMode
				// returns, replacing the DST default.
				buttonColorMode = mainConfig.getMode("navigationbar",
						"buttonColorMode");
			}

			if (null != mGmuConfig) {
				int tempbarColor = mGmuConfig.getStyleColor("navigationbar",
						"backgroundColor");
				if (tempbarColor != Integer.MIN_VALUE) {
					mMainBackgroundColor = tempbarColor;
					barColor = tempbarColor;
				}

				int tempColor = mGmuConfig.getStyleColor("navigationbar",
						"titleColor");
				if (tempColor != Integer.MIN_VALUE) {
					titleColor = tempColor;
				}

				tempColor = mGmuConfig.getStyleColor("navigationbar",
						"buttonColor");
				if (tempColor != Integer.MIN_VALUE) {
					buttonColor = tempColor;
				}

				tempColor = mGmuConfig.getStyleColor("navigationbar",
						"alpha");
				if (tempColor != Integer.MIN_VALUE) {
					alpha = tempColor;
				}
				buttonColorMode = mGmuConfig.getMode("navigationbar",
						"buttonColorMode");
			}

			// 页面参数中查询
			if (mInputParam != null && mInputParam.has("navBarStyle")) {
				// navBarStyle holds a JSON object encoded as a string. If it is malformed, the
				// JSONException skips every navBarStyle field but keeps the colours chosen so far.
				try {
					String navBarStyle = mInputParam.optString("navBarStyle",
							"");
					JSONObject jsonObject = new JSONObject(navBarStyle);

					String valueString = jsonObject
							.optString("backgroundColor");
					// Only values starting with # are parsed, and a string that Color.parseColor
					// rejects leaves the colour unchanged. For example, "#80FF0000" gives a red
					// bar with alpha 0x80.
					if (!TextUtils.isEmpty(valueString)
							&& valueString.startsWith("#")) {
						int parseColor = Integer.MIN_VALUE;

						try {
							parseColor = Color.parseColor(valueString);
						} catch (Exception e) {
							parseColor = Integer.MIN_VALUE;
						}
						if (parseColor != Integer.MIN_VALUE) {
							barColor = parseColor;
						}
					}
					valueString = jsonObject
							.optString("titleColor");
					if (!TextUtils.isEmpty(valueString)
							&& valueString.startsWith("#")) {
						int parseColor = Integer.MIN_VALUE;
						try {
							parseColor = Color.parseColor(valueString);
						} catch (Exception e) {
							parseColor = Integer.MIN_VALUE;
						}
						if (parseColor != Integer.MIN_VALUE) {
							titleColor = parseColor;
						}
					}

					valueString = jsonObject
							.optString("backButton");

					// backButton names an icon resolved through the GMU icon directory. When it
					// loads, it replaces the back button's text and its name is recorded on the
					// header.
					if (!TextUtils.isEmpty(valueString)
							&& getHeader() != null
							&& getHeader().getBackBtn() != null) {
						final Drawable drawable = GmuUtils.getDrawable(
								getActivity(), GmuManager.getInstance()
										.getGMUIconDirectory(valueString));
						if (drawable != null) {
							getHeader().getBackBtn().setBackgroundDrawable(
									drawable);
							getHeader().getBackBtn().setText(null);
							getHeader().backButtonDrawableFileName = valueString;
						}
					}

					valueString = jsonObject
							.optString("buttonColor");
					if (!TextUtils.isEmpty(valueString)
							&& valueString.startsWith("#")) {
						int parseColor = Integer.MIN_VALUE;
						try {
							parseColor = Color.parseColor(valueString);
						} catch (Exception e) {
							parseColor = Integer.MIN_VALUE;
						}
						if (parseColor != Integer.MIN_VALUE) {
							buttonColor = parseColor;
						}
					}

					valueString = jsonObject
							.optString("buttonColorMode");
					// An unrecognised mode name falls back to DST rather than keeping the
					// configured mode.
					if (!TextUtils.isEmpty(valueString)) {
						PorterDuff.Mode mode = AppConfig.buttonModeMap.get(valueString);
						buttonColorMode = mode != null ? mode : PorterDuff.Mode.DST;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The status bar is shown again first. The statusBarHidden handling further down may
			// hide it.
			if (this.getActivity() instanceof PageBaseActivity) {
				this.setStatusBarHidden(false);
			}

			this.getHeader().setBackgroundColor(barColor);
			this.getHeader().setTitleColor(titleColor);
			this.getHeader().setSecondTitleColor(titleColor);
			this.getHeader().setButtonColor(buttonColor, buttonColorMode);
			// alpha runs from 0 to 255 and is scaled to 0..1. For example, 0xff gives 1.0 and 128
			// gives about 0.50.
			this.getHeader().setAlpha(1.0f * alpha / 0xff);

			if (getActivity() instanceof PageBaseActivity) {
				int stausBarColor = ((PageBaseActivity) getActivity())
						.getBaseLayout().getStausBarColor();
				// The status bar area takes the same alpha only when its colour is not black, so a
				// black status bar stays opaque.
				if (stausBarColor != Color.BLACK) {
					((PageBaseActivity) getActivity()).getBaseLayout()
							.getStatusbarContent().setAlpha(1.0f * alpha / 0xff);
				}
			}

			// The title comes from inputParams, otherwise from the bundle_key_gmu_title argument.
			// An empty result leaves the current title alone.
			if (null != mInputParam) {
				String inputTitle = mInputParam.optString("title");
				if (null == inputTitle || inputTitle.isEmpty()) {
					Bundle args = getArguments();
					if (args != null && args.containsKey("bundle_key_gmu_title")) {
						inputTitle = args.getString("bundle_key_gmu_title");
					}
				}
				if (!TextUtils.isEmpty(inputTitle)) {
					this.setTitle(inputTitle);
				}

				String subTitle = mInputParam.optString("subtitle","");
				if (!TextUtils.isEmpty(subTitle)) {
					this.getHeader().setSecondTitle(subTitle);
				}
			}

			JSONObject mainNavigationbar = null;
			if (mainConfig != null) {
				mainNavigationbar = mainConfig.getNavigationBar();
			}

			JSONObject gmuNavigationbar = null;
			if (mGmuConfig != null) {
				gmuNavigationbar = mGmuConfig.getNavigationBar();
			}

			// navBarType is read from inputParams first, then the page navigation bar, then the
			// main one, and -1 means unset. The value 0 hides the header and fill view, 1 shows
			// both, 2 hides the header but keeps the status bar, and any other value falls back to
			// the show and immersiveMode keys.
			int navbarTyep = -1;
			if (null != mInputParam && mInputParam.has("navBarType")) {
				navbarTyep = mInputParam.optInt("navBarType", -1);
			} else if (null != gmuNavigationbar
					&& gmuNavigationbar.has("navBarType")) {
				navbarTyep = gmuNavigationbar.optInt("navBarType", -1);
			} else if (null != mainNavigationbar
					&& mainNavigationbar.has("navBarType")) {
				navbarTyep = mainNavigationbar.optInt("navBarType", -1);
			}

			if (navbarTyep == 0) {
				// 全屏模式
				getHeader().setVisibility(View.GONE);
				((PageBaseActivity) getActivity()).getBaseLayout()
						.getfillEmptyPostionView().setVisibility(View.GONE);

				// Above API 18 the status bar is tinted with the bar colour, or made black when
				// disableSystemBarTint is set. On API 18 and below, every mode ends in immersive
				// mode.
				if (android.os.Build.VERSION.SDK_INT > 18) {
					setImmersiveMode(true);

					boolean disableSystemBarTint = false;
					if (gmuNavigationbar != null
							&& gmuNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = gmuNavigationbar
								.optBoolean("disableSystemBarTint");
					} else if (mainNavigationbar != null
							&& mainNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = mainNavigationbar
								.optBoolean("disableSystemBarTint");
					} else {
						disableSystemBarTint = false;
					}

					if (!disableSystemBarTint) {
						setStausBarColor(barColor);
					} else {
						setStausBarColor(Color.BLACK);
					}
				} else {
					setImmersiveMode(true);
				}

			} else if (navbarTyep == 1) {
				// 普通模式
				getHeader().setVisibility(View.VISIBLE);
				((PageBaseActivity) getActivity()).getBaseLayout()
						.getfillEmptyPostionView().setVisibility(View.VISIBLE);
				if (android.os.Build.VERSION.SDK_INT > 18) {
					setImmersiveMode(false);

					boolean disableSystemBarTint = false;
					if (gmuNavigationbar != null
							&& gmuNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = gmuNavigationbar
								.optBoolean("disableSystemBarTint");
					} else if (mainNavigationbar != null
							&& mainNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = mainNavigationbar
								.optBoolean("disableSystemBarTint");
					} else {
						disableSystemBarTint = false;
					}

					if (!disableSystemBarTint) {
						setStausBarColor(barColor);
					} else {
						setStausBarColor(Color.BLACK);
					}
				} else {
					setImmersiveMode(true);
				}

			} else if (navbarTyep == 2) {
				// 隐藏标题栏 但保留状态栏
				getHeader().setVisibility(View.GONE);
				((PageBaseActivity) getActivity()).getBaseLayout()
						.getfillEmptyPostionView().setVisibility(View.GONE);
				if (android.os.Build.VERSION.SDK_INT > 18) {
					setImmersiveMode(false);

					boolean disableSystemBarTint = false;
					if (gmuNavigationbar != null
							&& gmuNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = gmuNavigationbar
								.optBoolean("disableSystemBarTint");
					} else if (mainNavigationbar != null
							&& mainNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = mainNavigationbar
								.optBoolean("disableSystemBarTint");
					} else {
						disableSystemBarTint = false;
					}

					if (!disableSystemBarTint) {
						setStausBarColor(barColor);
					} else {
						setStausBarColor(Color.BLACK);
					}
				} else {
					setImmersiveMode(true);
				}

			} else {
				// Without a usable navBarType, header visibility follows show from the page
				// config, then the main config, and defaults to visible. The fill view always
				// follows the header.
				if (gmuNavigationbar != null && gmuNavigationbar.has("show")) {
					boolean show = gmuNavigationbar.optBoolean("show");
					getHeader().setVisibility(show ? View.VISIBLE : View.GONE);
					if (getActivity() instanceof PageBaseActivity) {
						((PageBaseActivity) getActivity()).getBaseLayout()
								.getfillEmptyPostionView()
								.setVisibility(show ? View.VISIBLE : View.GONE);
					}

				} else if (mainNavigationbar != null
						&& mainNavigationbar.has("show")) {
					boolean show = mainNavigationbar.optBoolean("show");
					getHeader().setVisibility(show ? View.VISIBLE : View.GONE);
					if (getActivity() instanceof PageBaseActivity) {
						((PageBaseActivity) getActivity()).getBaseLayout()
								.getfillEmptyPostionView()
								.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				} else {
					getHeader().setVisibility(View.VISIBLE);
					if (getActivity() instanceof PageBaseActivity) {
						((PageBaseActivity) getActivity()).getBaseLayout()
								.getfillEmptyPostionView()
								.setVisibility(View.VISIBLE);
					}
				}

				// immersiveMode is looked up in the same order and defaults to off.
				if (android.os.Build.VERSION.SDK_INT > 18) {
					if (gmuNavigationbar != null
							&& gmuNavigationbar.has("immersiveMode")) {
						boolean immersiveMode = gmuNavigationbar
								.optBoolean("immersiveMode");
						setImmersiveMode(immersiveMode);
					} else if (mainNavigationbar != null
							&& mainNavigationbar.has("immersiveMode")) {
						boolean immersiveMode = mainNavigationbar
								.optBoolean("immersiveMode");
						setImmersiveMode(immersiveMode);
					} else {
						setImmersiveMode(false);
					}

					// without any configuration the status bar stays black here
					boolean disableSystemBarTint = false;
					if (gmuNavigationbar != null
							&& gmuNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = gmuNavigationbar
								.optBoolean("disableSystemBarTint");
					} else if (mainNavigationbar != null
							&& mainNavigationbar.has("disableSystemBarTint")) {
						disableSystemBarTint = mainNavigationbar
								.optBoolean("disableSystemBarTint");
					} else {
						disableSystemBarTint = true;
					}

					if (!disableSystemBarTint) {
						setStausBarColor(barColor);
					} else {
						setStausBarColor(Color.BLACK);
					}
				} else {
					setImmersiveMode(true);
				}
			}

			// getBoolean accepts a boolean or the strings true and false. Anything else throws,
			// and the exception is only logged.
			if (this.mInputParam != null
					&& this.mInputParam
							.has("statusBarHidden")) {
				try {
					boolean statusBarHidden = mInputParam
							.getBoolean("statusBarHidden");
					if (getActivity() instanceof PageBaseActivity) {
						setStatusBarHidden(statusBarHidden);
					}
				} catch (JSONException e) {
					if (null != e.getMessage()) {
						LogUtils.e("PageBaseFragment", e.getMessage());
					}
				}
			}

			// Text colour priority is inputParams statusBarStyle, then the main config style, else
			// white. The page config is not consulted here.
			String stausBarTextColor = "";
			String statusBarStyle = (String) (mainConfig != null ? mainConfig
					.getStyleValue("navigationbar",
							"statusBarStyle") : "");
			if (mInputParam != null
					&& mInputParam
							.has("statusBarStyle")) {
				stausBarTextColor = mInputParam
						.optString("statusBarStyle", "");
			}

			if ("black".equals(stausBarTextColor)) {
				setStausBarTextColor(Color.BLACK);
			} else if ("white".equals(stausBarTextColor)) {
				setStausBarTextColor(Color.WHITE);
			} else if ("black".equals(statusBarStyle)) {
				setStausBarTextColor(Color.BLACK);
			} else if ("white".equals(statusBarStyle)) {
				setStausBarTextColor(Color.WHITE);
			} else {
				setStausBarTextColor(Color.WHITE);
			}

			// Without a page navigation bar, the side buttons and search settings are left as they
			// are.
			if (gmuNavigationbar == null) {
				return;
			}

			if (null != this.getHeader()) {
				// Index i maps to left_item, left_item2, right_item and right_item2 and their
				// header buttons. requestImageFromService uses the same numbering.
				for (int i = 0; i < 4; ++i) {
					Button btn = null;
					JSONObject itemDict = null;
					if (i == 0) {
						btn = this.getHeader().getLeftBtn1();
						itemDict = gmuNavigationbar.optJSONObject("left_item");
					} else if (i == 1) {
						btn = this.getHeader().getLeftBtn2();
						itemDict = gmuNavigationbar.optJSONObject("left_item2");
					} else if (i == 2) {
						btn = this.getHeader().getRightBtn1();
						itemDict = gmuNavigationbar.optJSONObject("right_item");
					} else if (i == 3) {
						btn = this.getHeader().getRightBtn2();
						itemDict = gmuNavigationbar.optJSONObject("right_item2");
					}

					if (null != btn && null != itemDict) {
						String icon = itemDict.optString("icon");
						String title = itemDict.optString("title");

						// With neither an icon nor a title, the button is left untouched.
						if (TextUtils.isEmpty(icon)) {
							if (!TextUtils.isEmpty(title)) {
								btn.setVisibility(View.VISIBLE);
								btn.setText(title);
								btn.setBackgroundDrawable(null);
							}
						} else {
							btn.setVisibility(View.VISIBLE);
							btn.setText("");
							try {
								if (icon.startsWith("base64://")) {
									icon = icon.substring("base64://".length());
									Bitmap bitmap = ImageTool
											.base64ToBitmap(icon);
									if (null == bitmap) {
										if (!TextUtils.isEmpty(title)) {
											btn.setText(title);
											btn.setBackgroundDrawable(null);
										}
									} else {
										btn.setBackgroundDrawable(new BitmapDrawable(
												bitmap));
									}

									if (i == 0) {
										getHeader().leftButton1DrawableFileName = null;
									} else if (i == 1) {
										getHeader().leftButton2DrawableFileName = null;
									} else if (i == 2) {
										getHeader().rightButton1DrawableFileName = null;
									} else if (i == 3) {
										getHeader().rightButton2DrawableFileName = null;
									}

								} else if (icon.startsWith("http://")
										|| icon.startsWith("https://")) {
									requestImageFromService(icon, i, title);
								} else {
									// A missing asset throws IOException, and the catch below
									// turns that into a hidden button.
									InputStream ins = this.getActivity()
											.getApplicationContext()
											.getAssets()
											.open(String.format(
													GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png",
													icon));
									if (ins == null) {
										if (!TextUtils.isEmpty(title)) {
											btn.setText(title);
											btn.setBackgroundDrawable(null);
										}
									} else {
										btn.setBackgroundDrawable(new BitmapDrawable(
												BitmapFactory.decodeStream(ins)));
									}

									if (i == 0) {
										getHeader().leftButton1DrawableFileName = icon;
									} else if (i == 1) {
										getHeader().leftButton2DrawableFileName = icon;
									} else if (i == 2) {
										getHeader().rightButton1DrawableFileName = icon;
									} else if (i == 3) {
										getHeader().rightButton2DrawableFileName = icon;
									}

								}
							} catch (IOException e) {
								e.printStackTrace();
								btn.setVisibility(View.GONE);
							}
						}

						// The action string becomes the view tag, which the click handlers read
						// back. A missing action gives an empty tag.
						String action = itemDict.optString("action");
						btn.setTag(action);
					} else if (null != btn && null == itemDict) {
						// A slot with no configuration is hidden and cleared, since the header
						// comes from the activity and may still show another page's button.
						btn.setVisibility(View.GONE);
						btn.setText("");
						btn.setBackgroundDrawable(null);

					}
				}
			}

			// Search settings are built only while none exist. The title entry must have type
			// search. Each key of the page style's navigationbar.search is copied in as a string,
			// overriding keys of the same name. Any failure is printed and may leave the object
			// partly filled.
			if (null == searchJsonObject) {
				try {
					JSONObject titleObjectIB = gmuNavigationbar
							.optJSONObject("title");
					if (null != titleObjectIB) {
						String type = titleObjectIB.optString("type", "");
						if (!TextUtils.isEmpty(type) && "search".equals(type)) {
							searchJsonObject = titleObjectIB
									.optJSONObject("search");
							if (searchJsonObject != null && mGmuConfig != null
									&& mGmuConfig.getStyle() != null) {
								JSONObject styleSearchIB = mGmuConfig
										.getStyle().optJSONObject("navigationbar");
								if (styleSearchIB != null) {
									JSONObject styleSearchJsonObjectIB = styleSearchIB
											.optJSONObject("search");
									Iterator<String> iterator = styleSearchJsonObjectIB
											.keys();
									while (iterator.hasNext()) {
										String key = iterator.next();
										String value = styleSearchJsonObjectIB
												.optString(key, "");
										searchJsonObject.put(key, value);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public View findViewById(int id) {
		// Searches only the subclass content view, not the header or the wrapper. Returns null
		// before onCreateView has run.
		if (mContentView != null) {
			return mContentView.findViewById(id);
		}
		return null;
	}

	public String getTemplateGMUName() {
		// Looks up the template key registered for this class. The lifecycle reporting treats web
		// and jsnative templates specially.
		return HybridCore.getInstance().getTemplateParser()
				.getTemplateKeyName(getClass().getName());
	}

	@Override
	public void onDestroyView() {
		// Empties and drops the wrapper so the next onCreateView builds a new one. Uncached pages
		// also leave the page manager here; cached pages stay registered.
		if (mContainer != null) {
			mContainer.removeAllViews();
			mContainer = null;
		}
		if (!this.mIsCached && this.mIsPage) {
			HybridCore.getInstance().getPageManager().popPage(this);
		}

		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Reports the page opening. Web and jsnative templates derive the id from the startPage
		// URL and pass it as url. Other templates send mPageId with no parameters, and an empty
		// template name reports nothing.
		String templateName = getTemplateGMUName();

		if (!TextUtils.isEmpty(templateName)) {
			if ("web".equals(templateName) || "jsnative".equals(templateName)) {
				if (null != mInputParam) {
					String cloudUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(templateName, cloudUrl);
					if (InformationCollection.getInstance() != null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("url", cloudUrl);
						InformationCollection
								.getInstance()
								.openPage(
										pageId,
										params);
					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance().openPage(mPageId,
							null);
				}
			}
		}
	}

	@Override
	public void onDestroy() {

		// The soft keyboard is hidden before destruction continues.
		if (getSoftInputAdapter() != null) {
			getSoftInputAdapter().hideSoftInputWindow();
		}

		super.onDestroy();
		// Repeats the id choice made in onActivityCreated, so closePage gets the same id that
		// openPage did.
		String templateName = getTemplateGMUName();
		if (!TextUtils.isEmpty(templateName)) {
			if ("web".equals(templateName) || "jsnative".equals(templateName)) {
				if (null != mInputParam) {
					String cloudUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(templateName, cloudUrl);
					if (InformationCollection.getInstance() != null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("url", cloudUrl);
						InformationCollection
								.getInstance()
								.closePage(
										pageId,
										params);
					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance().closePage(mPageId,
							null);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// isVisible() is the Fragment check (added, not hidden, view attached), not mIsVisible.
		if (mIsFirstRun || isVisible()) {
			onVisible();
			mIsFirstRun = false;
		}

		String templateName = getTemplateGMUName();
		if (!TextUtils.isEmpty(templateName)) {

			if ("web".equals(templateName) || "jsnative".equals(templateName)) {
				if (null != mInputParam) {
					String cloudUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(templateName, cloudUrl);
					if (InformationCollection.getInstance() != null) {
						InformationCollection
								.getInstance()
								.onResume(
										getActivity(),
										pageId);

					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance().onResume(getActivity(),
							mPageId);
				}
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Uncached pages always run onInVisible on pause, even when they are not visible.
		if (isVisible() || !mIsCached) {
			onInVisible();
		}

		String templateName = getTemplateGMUName();
		if (!TextUtils.isEmpty(templateName)) {

			if ("web".equals(templateName) || "jsnative".equals(templateName)) {
				if (null != mInputParam) {
					String cloudUrl = mInputParam.optString("startPage");
					String pageId = getWebJSNPageId(templateName, cloudUrl);
					if (InformationCollection.getInstance() != null) {
						InformationCollection
								.getInstance()
								.onPause(
										getActivity(),
										pageId);
					}
				}
			} else {
				if (InformationCollection.getInstance() != null) {
					InformationCollection.getInstance()
							.onPause(getActivity(),
									mPageId);

				}
			}
		}
	}

	/**
	 * 发送广播
	 * 
	 * @param intent
	 *            广播的内容
	 */
	public void sendBroadcast(Intent intent) {
		// The broadcast goes through LocalBroadcastManager and is dropped when the fragment is
		// detached.
		FragmentActivity activity = getActivity();
		if (activity != null) {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
					.getInstance(activity);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * left2按钮点击
	 */
	@Override
	public void onLeft2ButtonClicked(View v) {
		// Left buttons pass the whole tag to openGmu as a GMU address, so even an empty action
		// string is opened. A null tag means no action.
		if (null == v.getTag()) {
			return;
		}

		String tag = v.getTag().toString();
		GmuManager.getInstance().openGmu(getActivity(), tag);
	}

	/**
	 * left1按钮点击
	 */
	@Override
	public void onLeft1ButtonClicked(View v) {
		onLeft2ButtonClicked(v);
	}

	/**
	 * right1按钮点击
	 */
	@Override
	public void onRight1ButtonClicked(View v) {
		if (null == v.getTag()) {
			return;
		}

		String tag = v.getTag().toString();
		if (TextUtils.isEmpty(tag)
				|| (!tag.startsWith("gmu://") && !tag.startsWith("http"))) {
			try {
				JSONObject jsonObject = new JSONObject(tag);
				String type = jsonObject.optString("type");
				if ("popMenus".equals(type)) {
					String position = jsonObject.optString("position");
					// Menu style comes from the page config's popMenus style and the items from
					// the tag. Both travel as JSON strings and are empty when absent.
					JSONObject popMenusConfig = mGmuConfig != null && mGmuConfig.getStyle() != null ? mGmuConfig.getStyle()
							.optJSONObject("popMenus") : null;
					JSONArray menus = jsonObject.optJSONArray("items");

					{
						Bundle bundle = new Bundle();
						bundle.putString("position", position);
						bundle.putString("style", popMenusConfig != null ? popMenusConfig
								.toString() : "");
						bundle.putString("items", menus != null ? menus
								.toString() : "");
						// Red-point data is a second view tag stored under the tag_red_point id
						// and may be null.
						bundle.putSparseParcelableArray(
								"redPoints",
								(SparseParcelableArray) v.getTag(ResUtil.getID(
										getActivity(), "tag_red_point")));
						android.app.DialogFragment newFragment = null;
						try {
							// The dialog class is loaded by name and must extend
							// android.app.DialogFragment. It is shown on the platform fragment
							// manager, not the support one.
							newFragment = DialogFragment.class.cast(Class
									.forName("com.wellebex.gmubase.widget.MenuDialogFragment")
									.newInstance());
							if (newFragment != null) {
								newFragment.setArguments(bundle);
								newFragment.show(getActivity()
										.getFragmentManager(), "popMenus");
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (java.lang.InstantiationException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
	    		if(InformationCollection.getInstance() != null){
	    			HashMap<String,String> para = new HashMap<>();
	    			para.put("position", "navi_right_0");
	    			InformationCollection.getInstance().sendEvent("enter_pop_menus", para);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			GmuManager.getInstance().openGmu(getActivity(), tag);
		}

	}

	@Override
	public void onRight2ButtonClicked(View v) {

		// Behaves the same as onRight1ButtonClicked, except that the reported position is
		// navi_right_1.
		if (null == v.getTag()) {
			return;
		}

		String tag = v.getTag().toString();
		if (TextUtils.isEmpty(tag)
				|| (!tag.startsWith("gmu://") && !tag.startsWith("http"))) {
			try {
				JSONObject jsonObject = new JSONObject(tag);
				String type = jsonObject.optString("type");
				if ("popMenus".equals(type)) {
					String position = jsonObject.optString("position");
					JSONObject popMenusConfig = mGmuConfig != null && mGmuConfig.getStyle() != null ? mGmuConfig.getStyle()
							.optJSONObject("popMenus") : null;
					JSONArray menus = jsonObject.optJSONArray("items");

					{
						Bundle bundle = new Bundle();
						bundle.putString("position", position);
						bundle.putString("style", popMenusConfig != null ? popMenusConfig
								.toString() : "");
						bundle.putString("items", menus != null ? menus
								.toString() : "");
						bundle.putSparseParcelableArray(
								"redPoints",
								(SparseParcelableArray) v.getTag(ResUtil.getID(
										getActivity(), "tag_red_point")));

						android.app.DialogFragment newFragment = null;
						try {
							newFragment = DialogFragment.class.cast(Class
									.forName("com.wellebex.gmubase.widget.MenuDialogFragment")
									.newInstance());
							if (newFragment != null) {
								newFragment.setArguments(bundle);
								newFragment.show(getActivity()
										.getFragmentManager(), "popMenus");
							}
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (java.lang.InstantiationException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
	    		if(InformationCollection.getInstance() != null){
	    			HashMap<String,String> para = new HashMap<>();
	    			para.put("position", "navi_right_1");
	    			InformationCollection.getInstance().sendEvent("enter_pop_menus", para);
	    		}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			GmuManager.getInstance().openGmu(getActivity(), tag);
		}

	}

	public void onVisible() {
		if (getActivity() instanceof PageBaseActivity) {
			// The header belongs to the activity, so a cached, non-preloaded page first restores
			// its title, subtitle and back button. It then hides and clears the four side buttons,
			// and applyGmuConfigForTitleBar refills them.
			if (HybridCore.getInstance().getPageManager()
					.isCachedPage(this)
					&& !isPreLoad()
					&& null != this.getHeader()) {

				this.getHeader().setTitle(mTitle);
				this.getHeader().setSecondTitle(mSecondTitle);

				this.restoreBackButton();

				this.getHeader().getLeftBtn1().setVisibility(View.GONE);
				this.getHeader().getLeftBtn2().setVisibility(View.GONE);
				this.getHeader().getRightBtn1().setVisibility(View.GONE);
				this.getHeader().getRightBtn2().setVisibility(View.GONE);

				this.getHeader().getLeftBtn1().setText("");
				this.getHeader().getLeftBtn2().setText("");
				this.getHeader().getRightBtn1().setText("");
				this.getHeader().getRightBtn2().setText("");
			}
		}

		// Uses isPage, the flag from the bundle, rather than mIsPage.
		if (isPage && (this.getHeader() != null) && !this.isPreLoad()) {
			this.getHeader().recoverDefaultTitleView();
		}
		if (isPage && !this.isPreLoad()) {
			applyGmuConfigForTitleBar();
		}
		// Once the JS API has set up orientation support, the config's supportScreenOrientation is
		// ignored. Otherwise a non-empty config list replaces the allowed orientations, and the
		// names are not checked.
		if (this.supportScreenGravitySensorFromJSAPI) {
			enablePhoneOrientationEventListener();
		} else {
			if (mGmuConfig != null && mGmuConfig.getConfig() != null) {
				JSONArray supportScreenOrientation = mGmuConfig.getConfig()
						.optJSONArray("supportScreenOrientation");
				if (supportScreenOrientation != null
						&& supportScreenOrientation.length() > 0) {
					supportScreenOrientationList.clear();

					for (int i = 0; i < supportScreenOrientation.length(); ++i) {
						supportScreenOrientationList
								.add(supportScreenOrientation.optString(i,
										"error"));
					}
					if (phoneOrientationEventListener == null) {
						phoneOrientationEventListener = new PhoneOrientationEventListener(
								getActivity(),
								SensorManager.SENSOR_DELAY_NORMAL);
						if (phoneOrientationEventListener
								.canDetectOrientation()) {
							phoneOrientationEventListener.enable();
						} else {
							LogUtils.d("GMUCore", "角度旋转：手机不支持");
						}
					}

					enablePhoneOrientationEventListener();
				}
			}
		}
		// With no listener, or one that cannot detect orientation, an orientation requested
		// through the JS API is applied directly.
		if (phoneOrientationEventListener == null
				|| phoneOrientationEventListener != null
				&& !phoneOrientationEventListener.canDetectOrientation()) {
			if (screenOrientationFromJSAPI != null) {
				changeScreenOrientation(screenOrientationFromJSAPI);
			}
		}

		// Page info is recorded only for non-preloaded pages with inputParams and a page id. The
		// URL is startPage, shortened when it lies under the sandbox stream folder.
		if (isPage && !this.isPreLoad() && mInputParam != null && !TextUtils.isEmpty(mPageId)) {
			PageInfoItem info = new PageInfoItem();
			info.setPageid(mPageId);
			String url = mInputParam.optString("startPage");
			try {
				String myPath = GmuUtils.getSandBoxPathNoSlash();
				String prefix = myPath+"/stream/";
				if(!TextUtils.isEmpty(url)){
					// The slash search starts at the prefix length counted from the start of the
					// URL. For example, with prefix S/stream/, the URL S/stream/a/b/c/index.html
					// is cut to index.html.
					if(url.contains(prefix)){
						// keep the part after the third "/" following the sandbox stream prefix
						int indexS = url.indexOf("/", prefix.length());
						indexS = url.indexOf("/", indexS+1);
						indexS = url.indexOf("/", indexS+1);
						indexS++;
						url = url.substring(indexS);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			info.setUrl(url);
			Bundle bundle = getArguments();
			if(bundle != null){
				// The origin GMU URL comes from the arguments, not saved state. The GMU name is
				// looked up only when that URL is non-empty.
				String gmuurl = bundle.getString("bundle_key_origin_gmu_url");
				info.setGmuurl(gmuurl);
				if(!TextUtils.isEmpty(gmuurl)){
					info.setGmuname(GmuManager.getInstance().getGmuName(gmuurl));
				}
			}
			HybridCore.getInstance().getPageManager().recordInfo(info);
		}

		// Preloaded pages never set this flag, so isPageVisible stays false for them.
		if (!mIsPreLoad) {
			mIsVisible = true;
		}
	}

	public void onInVisible() {
		// Only stops the orientation listener and clears the visible flag. The header is left for
		// the next visible page to restyle.
		disablePhoneOrientationEventListener();
		mIsVisible = false;
	}

	public boolean isPageVisible() {
		return this.mIsVisible;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops the page before the page manager hides it. Showing informs the page manager
		// before onVisible runs. The soft keyboard is closed only on hide.
		if (hidden) {
			onInVisible();

			if (mIsPage) {
				HybridCore.getInstance().getPageManager().hidePage(this);
			}
		} else {
			if (mIsPage) {
				HybridCore.getInstance().getPageManager().showPage(this);
			}
			onVisible();
		}
		if (hidden && getSoftInputAdapter() != null) {
			getSoftInputAdapter().hideSoftInputWindow();
		}
	}

	public GlobalLayoutForSoftInputDisplayedAdapter getSoftInputAdapter() {
		FragmentActivity activity = getActivity();
		// Hosts other than PageBaseActivity give null.
		if (activity instanceof PageBaseActivity) {
			PageBaseActivity baseActivty = (PageBaseActivity) activity;
			GlobalLayoutForSoftInputDisplayedAdapter softInputDisplayedAdapter = baseActivty
					.getSoftInputAdapter();
			return softInputDisplayedAdapter;
		}
		return null;
	}

	public void registerInputDisplayAdapter() {
		if (getActivity() instanceof PageBaseActivity) {
			PageBaseActivity baseActivty = (PageBaseActivity) getActivity();
			baseActivty.registerInputDisplayAdapter();
		}
	}

	/**
	 * Writes a header setting back into the page config for the next applyGmuConfigForTitleBar. A
	 * null key, a missing config or an unknown key changes nothing. title and subtitle also
	 * refresh mInputParam from the changed config.
	 */
	public void save2GmuConfig(String key, Object value) {
		if (key == null) {
			return;
		}
		if (mGmuConfig == null) {
			return;
		}
		if (key.equals("title")) {
			mGmuConfig.setStringValue("inputParams", "title", value);
			mInputParam = mGmuConfig.getByKey("inputParams");
		} else if (key.equals("subtitle")) {
			mGmuConfig.setStringValue("inputParams", "subtitle", value);
			mInputParam = mGmuConfig.getByKey("inputParams");
		} else if (key.equals("backgroundColor")) {
			// The value must be a String; any other type fails the cast. The same holds for alpha.
			mGmuConfig.setStringValue("style", "navigationbar",
					"backgroundColor", (String) value);
		} else if (key.equals("left_item")) {
			// An added item fills the first slot if it is empty, else the second. A third item
			// therefore overwrites the second.
			if (mGmuConfig.getStringValue("navigationbar", "left_item") == null) {
				mGmuConfig.setStringValue("navigationbar", "left_item", value);
			} else {
				mGmuConfig.setStringValue("navigationbar", "left_item2", value);
			}
		} else if (key.equals("right_item")) {
			if (mGmuConfig.getStringValue("navigationbar", "right_item") == null) {
				mGmuConfig.setStringValue("navigationbar", "right_item", value);
			} else {
				mGmuConfig
						.setStringValue("navigationbar", "right_item2", value);
			}
		} else if (key.equals("search")) {
			if (value == null) {
				mIsCustomForceCfg = false;
				searchJsonObject = null;
			} else {
				mIsCustomForceCfg = true;
				searchJsonObject = (JSONObject) value;
			}
		} else if (key.equals("alpha")) {
			if (value != null) {
				mGmuConfig.setStringValue("style", "navigationbar", "alpha",
						(String) value);
			}
		} else if (key.equals("show")) {
			// show needs a Boolean value; any other type fails the cast.
			if (value != null) {
				mGmuConfig.setStringValue("navigationbar", "show",
						Boolean.valueOf(((Boolean) value).booleanValue()));
			}
		} else if (key.equals("statusBarStyle")) {
			if (value != null) {
				mGmuConfig.setStringValue("inputParams", "statusBarStyle",
						value);
			}
		} else if (key.equals("statusBarHidden")) {
			if (value != null) {
				mGmuConfig.setStringValue("inputParams", "statusBarHidden",
						value);
			}
		} else if (key.equals("navBarType")) {
			if (value != null) {
				mGmuConfig.setStringValue("inputParams", "navBarType", value);
			}
		} else if (key.equals("navBarStyle")) {
			if (value != null) {
				mGmuConfig.setStringValue("inputParams", "navBarStyle", value);
			}
		}
	}

	/**
	 * Counterpart for removal. Left and right items clear the second slot first and then the
	 * first, reversing the order in which save2GmuConfig filled them. Only title, subtitle,
	 * backgroundColor, items and search are handled.
	 */
	public void save2RemoveGmuConfig(String key, Object value) {
		if (key == null) {
			return;
		}
		if (mGmuConfig == null) {
			return;
		}
		if (key.equals("title")) {
			mGmuConfig.setStringValue("inputParams", "title", value);
			mInputParam = mGmuConfig.getByKey("inputParams");
		} else if (key.equals("subtitle")) {
			mGmuConfig.setStringValue("inputParams", "subtitle", value);
			mInputParam = mGmuConfig.getByKey("inputParams");
		} else if (key.equals("backgroundColor")) {
			mGmuConfig.setStringValue("style", "navigationbar",
					"backgroundColor", (String) value);
		} else if (key.equals("left_item")) {
			if (mGmuConfig.getStringValue("navigationbar", "left_item2") != null) {
				mGmuConfig.setStringValue("navigationbar", "left_item2", value);
			} else {
				mGmuConfig.setStringValue("navigationbar", "left_item", value);
			}
		} else if (key.equals("right_item")) {
			if (mGmuConfig.getStringValue("navigationbar", "right_item2") != null) {
				mGmuConfig
						.setStringValue("navigationbar", "right_item2", value);
			} else {
				mGmuConfig.setStringValue("navigationbar", "right_item", value);
			}
		} else if (key.equals("search")) {
			if (value == null) {
				mIsCustomForceCfg = false;
				searchJsonObject = null;
			} else {
				mIsCustomForceCfg = true;
				searchJsonObject = (JSONObject) value;
			}
		}

	}

	/**
	 * Maps raw device angles to allowed orientations. 225 to 315 degrees gives landscape_right, 45
	 * to 135 gives landscape_left, and any other angle gives portrait, each applied only if
	 * listed. For example, 270 selects landscape_right and 180 selects portrait.
	 */
	private class PhoneOrientationEventListener extends OrientationEventListener {

		public PhoneOrientationEventListener(Context context) {
			super(context);
		}

		public PhoneOrientationEventListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int orientation) {

			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			if (orientation >= 225 && orientation <= 315) {
				// 横屏
				if (supportScreenOrientationList
						.contains("landscape_right")) {
					changeScreenOrientation("landscape_right");
				}
			} else if (orientation >= 45 && orientation <= 135) {
				// 左侧
				if (supportScreenOrientationList
						.contains("landscape_left")) {
					changeScreenOrientation("landscape_left");
				}
			} else {
				// 竖屏
				if (supportScreenOrientationList
						.contains("portrait")) {
					changeScreenOrientation("portrait");
				}
			}

		}
	}

	private void changeScreenOrientation(String orientation) {
		// Portrait requests SCREEN_ORIENTATION_PORTRAIT and shows the navigation keys.
		// landscape_left requests reverse landscape and landscape_right requests landscape, and
		// both hide the keys when allowed. Other names and a detached fragment do nothing.
		if (getActivity() != null) {
			if ("portrait".equals(orientation)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				showVirtualKey(getActivity());
			}
			if ("landscape_left"
					.equals(orientation)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				hideVirtualKey(getActivity());
			}
			// 横屏
			if ("landscape_right".equals(orientation)) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideVirtualKey(getActivity());
			}

		}
	}

	/**
	 * 隐藏虚拟按键
	 */
	public void hideVirtualKey(final Activity context) {
		if (supportHideVirtualKey) {
			ScreenUtils.hideNavKey(context);
			// The decor view listener hides the keys again on every system UI visibility change,
			// since the system can bring them back.
			context.getWindow()
					.getDecorView()
					.setOnSystemUiVisibilityChangeListener(
							new View.OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(
										int visibility) {
									ScreenUtils.hideNavKey(context);
								}
							});
		} else {
			showVirtualKey(context);
		}
	}

	/**
	 * 显示虚拟按键
	 */
	public void showVirtualKey(final Activity context) {
		// Also reapplies the status bar text colour, now and on every later system UI visibility
		// change. The new decor view listener replaces any earlier one.
		ScreenUtils.showNavKey(context);
		resetStausBarTextColor();
		context.getWindow()
				.getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {
							@Override
							public void onSystemUiVisibilityChange(
									int visibility) {
								ScreenUtils.showNavKey(context);
								resetStausBarTextColor();
							}
						});
	}

	/**
	 * 重新设置statusBar文字颜色
	 */
	public void resetStausBarTextColor() {
		// Uses the same priority as the header styling: inputParams statusBarStyle, then the main
		// config style, then white.
		GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
		String statusBarStyle = (String) (mainConfig != null ? mainConfig
				.getStyleValue("navigationbar",
						"statusBarStyle") : "");
		String stausBarTextColor = "";
		if (mInputParam != null
				&& mInputParam.has("statusBarStyle")) {
			stausBarTextColor = mInputParam.optString(
					"statusBarStyle", "");
		}

		if ("black".equals(stausBarTextColor)) {
			setStausBarTextColor(Color.BLACK);
		} else if ("white".equals(stausBarTextColor)) {
			setStausBarTextColor(Color.WHITE);
		} else if ("black".equals(statusBarStyle)) {
			setStausBarTextColor(Color.BLACK);
		} else if ("white".equals(statusBarStyle)) {
			setStausBarTextColor(Color.WHITE);
		} else {
			setStausBarTextColor(Color.WHITE);
		}
	}

	/**
	 * 禁用手机角度变化监听
	 */
	public void disablePhoneOrientationEventListener() {
		// With no listener, or one that cannot detect orientation, nothing changes, including the
		// valid flag.
		if (phoneOrientationEventListener != null
				&& phoneOrientationEventListener.canDetectOrientation()) {
			phoneOrientationEventListener.disable();
			mIsOrientationEventListenerValid = false;
		}
	}

	/**
	 * 启用手机角度变化监听
	 */
	public void enablePhoneOrientationEventListener() {
		if (phoneOrientationEventListener != null
				&& phoneOrientationEventListener.canDetectOrientation()) {
			phoneOrientationEventListener.enable();
			mIsOrientationEventListenerValid = true;
		}
	}

	/**
	 * 角度变化监听是否有效
	 */
	public boolean isPhoneOrientationEventListenerValid() {
		// True only between a successful enable and the next successful disable.
		return mIsOrientationEventListenerValid;
	}

	public void requestImageFromService(final String icon, final int location,
			final String title) {

		// Downloads a button icon on a new thread and sets it on the UI thread to the button at
		// location 0 to 3. If no bitmap arrives, a non-empty title is shown instead. Exceptions on
		// the background thread, including those from a detached activity, are caught and printed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImageTool.getImageFromUrl(icon);
					if (null == bitmap) {
						if (!TextUtils.isEmpty(title)) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (location == 0) {
										getHeader().getLeftBtn1().setText(title);
										getHeader().getLeftBtn1()
												.setBackgroundDrawable(null);
									} else if (location == 1) {
										getHeader().getLeftBtn2().setText(title);
										getHeader().getLeftBtn2()
												.setBackgroundDrawable(null);
									} else if (location == 2) {
										getHeader().getRightBtn1().setText(title);
										getHeader().getRightBtn1()
												.setBackgroundDrawable(null);
									} else if (location == 3) {
										getHeader().getRightBtn2().setText(title);
										getHeader().getRightBtn2()
												.setBackgroundDrawable(null);
									}
								}
							});
						}

					} else {
						final Drawable img = new BitmapDrawable(bitmap);
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (location == 0) {
									getHeader().getLeftBtn1()
											.setBackgroundDrawable(img);
								} else if (location == 1) {
									getHeader().getLeftBtn2()
											.setBackgroundDrawable(img);
								} else if (location == 2) {
									getHeader().getRightBtn1()
											.setBackgroundDrawable(img);
								} else if (location == 3) {
									getHeader().getRightBtn2()
											.setBackgroundDrawable(img);
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public int getMainColor() {
		// Integer.MIN_VALUE until applyGmuConfigForTitleBar finds a bar colour in the page config.
		return mMainBackgroundColor;
	}

	/**
	 * Origin GMU URL from saved state or arguments, an empty string otherwise.
	 */
	private String mGmuUrl = "";

	public String getWebJSNPageId(String templateName, String cloudUrl) {
		String pageId = "";
		try {
			URI cloudUri = new URI(cloudUrl);
			if (cloudUri.getPath().contains(".vhost.light.com")) {
				pageId = templateName
						+ "_"
						+ cloudUri.getPath().substring(
								cloudUri.getPath().indexOf("/"));

			} else if (cloudUri.getPath().startsWith("/")) {
				pageId = templateName + "_" + cloudUri.getPath();
			} else {
				pageId = templateName + "_/" + cloudUri.getPath();
			}

			if (cloudUri.getFragment() != null) {
				pageId += "#" + cloudUri.getFragment();
			}

		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageId;
	}

	/**
	 * Default header and status bar presence, computed in onCreateView. Both stay false when no
	 * config key was present.
	 */
	private boolean mDefalutHasStausbar = false;
	private boolean mDefaultHasHeader = false;

	private void pageDefaultHeaderStatus() {
		// Predicts header and status bar presence with the same navBarType precedence as the
		// header styling, without touching views. 0 means neither, 1 means both, and 2 means
		// status bar only. Otherwise the header follows show and the status bar is the inverse of
		// immersiveMode, each defaulting to present.
		boolean hasHeader = true;
		boolean hasStatusbar = true;

		GmuConfig mainConfig = GmuManager.getInstance().getMainGmuConfig();
		JSONObject mainNavigationbar = null;
		if (mainConfig != null) {
			mainNavigationbar = mainConfig.getNavigationBar();
		}

		JSONObject gmuMainNavigationbar = null;
		if (mGmuConfig != null) {
			gmuMainNavigationbar = mGmuConfig.getNavigationBar();
		}

		int navbarTyep = -1;
		if (null != mInputParam && mInputParam.has("navBarType")) {
			navbarTyep = mInputParam.optInt("navBarType", -1);
		} else if (null != gmuMainNavigationbar
				&& gmuMainNavigationbar.has("navBarType")) {
			navbarTyep = gmuMainNavigationbar.optInt("navBarType", -1);
		} else if (null != mainNavigationbar
				&& mainNavigationbar.has("navBarType")) {
			navbarTyep = mainNavigationbar.optInt("navBarType", -1);
		}

		if (navbarTyep == 0) {
			hasHeader = false;
			hasStatusbar = false;
		} else if (navbarTyep == 1) {
			hasHeader = true;// 普通模式
			hasStatusbar = true;
		} else if (navbarTyep == 2) {
			hasHeader = false;// 隐藏标题栏 但保留状态栏
			hasStatusbar = true;
		} else {
			if (gmuMainNavigationbar != null
					&& gmuMainNavigationbar.has("show")) {
				hasHeader = gmuMainNavigationbar.optBoolean("show");
			} else if (mainNavigationbar != null
					&& mainNavigationbar.has("show")) {
				hasHeader = mainNavigationbar.optBoolean("show");
			} else {
				hasHeader = true;
			}

			if (gmuMainNavigationbar != null
					&& gmuMainNavigationbar.has("immersiveMode")) {
				hasStatusbar = !gmuMainNavigationbar
						.optBoolean("immersiveMode");
			} else if (mainNavigationbar != null
					&& mainNavigationbar.has("immersiveMode")) {
				hasStatusbar = !mainNavigationbar.optBoolean("immersiveMode");
			} else {
				hasStatusbar = true;
			}
		}

		mDefaultHasHeader = hasHeader;
		mDefalutHasStausbar = hasStatusbar;
	}

	public boolean getDefaultHasStatusBar() {
		return mDefalutHasStausbar;
	}

	public boolean getDefaultHasHeader() {
		return mDefaultHasHeader;
	}

	public boolean isFirstRun() {
		// True from onCreateView until the first onResume.
		return mIsFirstRun;
	}

	/**
	 * 获取引导布局
	 */
	public View GetGuidePage() {
		// The base class supplies no guide layout; subclasses may override this.
		return null;
	}
}
