/*
 * Builds a full-screen page frame: a status-bar strip at the top, then a container holding a
 * transparent spacer the height of the header, a vertical content area below that spacer, and a
 * NavBarLayout header added last so it draws over the spacer. setHeaderAlpha fades the header
 * background and can shrink the spacer so content slides up under the header. At or below
 * CRITICALITYVALUE it also hides the titles and swaps header button backgrounds for "_alpha" asset
 * images, remembering the originals so that alpha 255 puts them back. Touch, layout, attach,
 * detach and scroll callbacks go to an optional AssistiveTouchListener when one is set.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.frameworkgmu.AssistiveTouchListener;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.utils.StatusBarUitl;

import java.io.IOException;
import java.io.InputStream;

public class BaseLayout extends RelativeLayout {

	private final ImageView statusbar;
	private final RelativeLayout coreAreaContainer;
	private final ImageView fillEmptyPostionView;
	private final LinearLayout linearLayoutView;
	private final NavBarLayout header;
	/**
	 * Null until setCustomHeader is called; recoverDefaultHear removes it again but leaves the
	 * reference in place.
	 */
	private View customheader;
	private Context context;

	/**
	 * Cached in pixels by getStatusBarHeight; 0 means not yet resolved or the system dimension was
	 * not found.
	 */
	private int mStatusBarHeight = 0;

	private boolean mEnableSystembarHint = true;

	private int stausBarColor;
	/**
	 * Header background used to restore full opacity; set from a parsed color string, or captured
	 * from the header the first time no color is given, then reused on later calls.
	 */
	private ColorDrawable originalDrawable = null;
	/**
	 * Color string for Color.parseColor, used as the background of text buttons when the header is
	 * faded; empty or null falls back to gray.
	 */
	public String buttonTextAlphaColor = null;

	/**
	 * Button backgrounds captured on the first fade so that the "_alpha" images can later be
	 * undone; cleared after every full restore.
	 */
	private Drawable backButtonOriginalDrawable = null;
	private Drawable leftButton1OriginalDrawable = null;
	private Drawable leftButton2OriginalDrawable = null;
	private Drawable rightButton2OriginalDrawable = null;
	private Drawable rightButton1OriginalDrawable = null;

	/**
	 * Optional asset names (without ".png") that override the default "<header file name>_alpha"
	 * image for each button during a fade.
	 */
	public String backButtonReplaceDrawableFileName = null;
	public String leftButton1ReplaceDrawableFileName = null;
	public String leftButton2ReplaceDrawableFileName = null;
	public String rightButton2ReplaceDrawableFileName = null;
	public String rightButton1ReplaceDrawableFileName = null;

	/**
	 * Fade threshold: with the value 30, alpha 30 hides titles and swaps button images, alpha 31
	 * does not. Values from 31 to 254 leave titles and buttons as the previous call set them.
	 */
	public static int CRITICALITYVALUE = 30;
	private AssistiveTouchListener assistiveTouchListener;

	public int getStausBarColor() {
		return stausBarColor;
	}

	public BaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		this.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// The status strip needs its generated id before the container's BELOW rule can refer to
		// it.
		statusbar = new ImageView(context);
		statusbar.setId(ResUtil.generateId());

		// Read before the strip's params are built so the strip is exactly the system status bar's
		// height.
		mStatusBarHeight = getStatusBarHeight();
		RelativeLayout.LayoutParams statusbar_params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mStatusBarHeight);
		statusbar_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		statusbar.setLayoutParams(statusbar_params);
		this.addView(statusbar);

		float density = this.getResources().getDisplayMetrics().density;
		// 47 dp in pixels, e.g. density 2.0 gives 94 px; setHeaderAlpha recomputes the same
		// figure.
		int HEADER_HEIGHT = (int) (density * 47.0F);
		coreAreaContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams coreAreaContainer_params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		coreAreaContainer_params.addRule(RelativeLayout.BELOW, statusbar.getId());
		coreAreaContainer_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coreAreaContainer.setLayoutParams(coreAreaContainer_params);
		this.addView(coreAreaContainer);

		//填充位置视图，默认透明
		fillEmptyPostionView = new ImageView(context);
		fillEmptyPostionView.setId(ResUtil.generateId());
		// Invisible but still laid out, so it reserves the header's height above the content area.
		fillEmptyPostionView.setAlpha(0.0F);
		RelativeLayout.LayoutParams fillEmptyPostionView_params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, HEADER_HEIGHT);
		fillEmptyPostionView_params
				.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fillEmptyPostionView
		.setLayoutParams(fillEmptyPostionView_params);
		coreAreaContainer.addView(fillEmptyPostionView);

		//内容区域
		linearLayoutView = new LinearLayout(context);
		RelativeLayout.LayoutParams content_params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Content starts below the spacer, so shrinking the spacer moves the content up under the
		// header.
		content_params.addRule(RelativeLayout.BELOW,fillEmptyPostionView.getId());
		linearLayoutView.setLayoutParams(content_params);
		linearLayoutView.setOrientation(LinearLayout.VERTICAL);
		coreAreaContainer.addView(linearLayoutView);

		header = new NavBarLayout(context);
		// Added last in the container, so it is drawn above the spacer and the content area.
		coreAreaContainer.addView(header);

		// A clickable view returns true from the default onTouchEvent, so taps that reach this
		// layout do not fall through to views behind it.
		this.setClickable(true);
	}

	// #################Content 控制区

	public final ImageView getStatusbarContent() {
		return statusbar;
	}

	public final NavBarLayout getHeader() {
		return header;
	}

	public final LinearLayout getContent() {
		return linearLayoutView;
	}

	public final ImageView getfillEmptyPostionView() {
		return fillEmptyPostionView;
	}

	public final View getCustomHeader() {
		return customheader;
	}

	public final RelativeLayout getContainer() {
		return coreAreaContainer;
	}

	/**
	 * 设置自定义头部
	 * 
	 * @param customeHeaderView
	 */
	public final void setCustomHeader(View customeHeaderView) {
		setCustomHeader(customeHeaderView, null);
	}

	/**
	 * 设置自定义头部
	 * 
	 * @param customeHeaderView
	 * @param lp
	 */
	public final void setCustomHeader(View customeHeaderView, LayoutParams lp) {
		// Drops any earlier custom header so that only one is ever in the container.
		if (this.customheader != null) {
			coreAreaContainer.removeView(this.customheader);
		}
		this.customheader = customeHeaderView;
		if (lp == null) {
			if (this.header != null) {
				ViewGroup.LayoutParams headerLp = this.header
						.getLayoutParams();
				coreAreaContainer.removeView(this.header);
				// Reuses the default header's layout params and inserts at child index 1, after
				// the spacer and ahead of the content area; the default header itself had been
				// added at the end.
				coreAreaContainer.addView(customeHeaderView, 1, headerLp);
			}
		} else {
			if (this.header != null) {
				// With explicit params the custom view keeps them instead of inheriting the
				// header's.
				customeHeaderView.setLayoutParams(lp);
				coreAreaContainer.removeView(this.header);
				coreAreaContainer.addView(customheader, 1);
			}
		}
	}

	/**
	 * 恢复成系统默认头部
	 */
	public void recoverDefaultHear() {
		// Only acts when a custom header was set; the getParent check avoids adding the default
		// header twice when it is still attached.
		if (this.header != null && this.customheader != null) {
			coreAreaContainer.removeView(this.customheader);
			if (this.header.getParent() == null) {
				coreAreaContainer.addView(this.header, 1);
			}
		}
	}

	public int getStatusBarHeight() {
		// Resolves once and caches; a missing system dimension leaves 0, so the status strip
		// collapses to no height.
		if (mStatusBarHeight <= 0) {
			mStatusBarHeight = 0;
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
			}
		}
		return mStatusBarHeight;
	}

	/**
	 * 设置状态栏颜色
	 * 
	 * @param statusBarColor
	 */
	public void setStausBarColor(int statusBarColor) {
		this.stausBarColor = statusBarColor;
		// Marks the system-bar tint flag off whenever an explicit color is applied.
		if (statusbar != null) {
			statusbar.setBackgroundColor(statusBarColor);
			mEnableSystembarHint = false;
		}
	}

	/**
	 * 设置系统栏文本颜色
	 * @param textColor
	 * @param activity
	 */
	public void setStausBarTextColor(int textColor,Activity activity) {
		StatusBarUitl.setStatusTextColor(textColor, activity);
	}

	/**
	 * 清除记录的按钮原始图片，按钮透明度还原时使用
	 */
	public void recoveryAllButtonOriginalDrawable() {
		// Called at the end of a full restore so that the next fade captures fresh originals
		// instead of stale ones.
		backButtonOriginalDrawable = null;
		leftButton1OriginalDrawable = null;
		leftButton2OriginalDrawable = null;
		rightButton2OriginalDrawable = null;
		rightButton1OriginalDrawable = null;
	}
	public void recoveryAllButtonReplaceDrawableFileNames() {
		backButtonReplaceDrawableFileName = null;
		leftButton1ReplaceDrawableFileName = null;
		leftButton2ReplaceDrawableFileName = null;
		rightButton2ReplaceDrawableFileName = null;
		rightButton1ReplaceDrawableFileName = null;
	}
	/**
	 * 设置bar的透明度， 0~255，255表示不透明(恢复原样)
	 */
	@SuppressWarnings("deprecation")
	public void setHeaderAlpha(int alpha, String color, boolean changefillEmptyViewHeight) {
		// Out-of-range input, such as 300 or -1, is treated as 255 and therefore performs a full
		// restore.
		if (alpha < 0 || alpha > 255) {
			LogUtils.d("baselayout", "setHeaderAlpha,alpha参数不合法");
			alpha = 255;
		}
		float density = this.getResources().getDisplayMetrics().density;
		float HEADER_HEIGHT = density * 47.0F;
		
		// A non-null color always replaces the stored drawable; with null, the header's current
		// background is taken as a ColorDrawable, but only the first time.
		if(color!=null){
			originalDrawable=new ColorDrawable(Color.parseColor(color));
		}else{
			if(originalDrawable==null){
				originalDrawable=(ColorDrawable) this.getHeader().getBackground();
			}
		}
		// Full opacity restores titles, button backgrounds, the header background and the spacer's
		// full 47 dp height, whatever the flag says.
		if (alpha == 255) {
			recoveryAllTitleVisibility();
			restoreAllButtonAlpha("backButton");
			restoreAllButtonAlpha("leftButton1");
			restoreAllButtonAlpha("leftButton2");
			restoreAllButtonAlpha("rightButton2");
			restoreAllButtonAlpha("rightButton1");

			// Reattaches the stored drawable before setting alpha so that a newly given color
			// takes effect.
			this.getHeader().setBackgroundDrawable(originalDrawable);
			this.getHeader().getBackground().setAlpha(alpha);
			RelativeLayout.LayoutParams fillEmptyPostionView_params = (RelativeLayout.LayoutParams) this
					.getfillEmptyPostionView().getLayoutParams();
			fillEmptyPostionView_params.height = (int) HEADER_HEIGHT;
			this.getfillEmptyPostionView().setLayoutParams(
					fillEmptyPostionView_params);
			this.getfillEmptyPostionView().requestLayout();
			
			recoveryAllButtonOriginalDrawable();
		} else {
			// Below the threshold each visible button is switched to its faded look; titles are
			// hidden but still keep their space.
			if (alpha <= CRITICALITYVALUE) {
				setAllTitleInVisible();
				changeAllButtonAlpha("backButton");
				changeAllButtonAlpha("leftButton1");
				changeAllButtonAlpha("leftButton2");
				changeAllButtonAlpha("rightButton2");
				changeAllButtonAlpha("rightButton1");
			}
			
			this.getHeader().getBackground().setAlpha(alpha);
			if (changefillEmptyViewHeight) {
				RelativeLayout.LayoutParams fillEmptyPostionView_params = (RelativeLayout.LayoutParams) this
						.getfillEmptyPostionView().getLayoutParams();
				// Spacer height scales with alpha, e.g. 94 px header at alpha 128 gives 94 * 128 /
				// 255 = 47.18, truncated to 47 px; alpha 0 gives 0.
				fillEmptyPostionView_params.height = (int) (HEADER_HEIGHT
						* (float) alpha / 255);
				if (fillEmptyPostionView_params.height <= 0) {
					fillEmptyPostionView_params.height = 0;
				}
				this.getfillEmptyPostionView().setLayoutParams(
						fillEmptyPostionView_params);
				this.getfillEmptyPostionView().requestLayout();
			}
		}
	}

	/**
	 * 设置bar的透明度， 0~255，255表示不透明(恢复原样)
	 */
	public void setHeaderAlpha(int alpha,String color) {
		setHeaderAlpha(alpha, color, false);
	}
	
	
	/**
	 * Buttons that are not VISIBLE are skipped; text buttons return to a transparent background,
	 * icon buttons to the background captured by changeAllButtonAlpha. If nothing was captured the
	 * current background stays.
	 */
	private void restoreAllButtonAlpha(String buttonType) {
		Button button = null;
		if ("backButton".equals(buttonType)) {
			button = this.getHeader().getBackBtn();
		} else if ("leftButton1".equals(buttonType)) {
			button = this.getHeader().getLeftBtn1();
		} else if ("leftButton2".equals(buttonType)) {
			button = this.getHeader().getLeftBtn2();
		} else if ("rightButton2".equals(buttonType)) {
			button = this.getHeader().getRightBtn2();
		} else if ("rightButton1".equals(buttonType)) {
			button = this.getHeader().getRightBtn1();
		}

		if (button.getVisibility() == View.VISIBLE) {
			if (!TextUtils.isEmpty(button.getText().toString())) {
				button.setBackgroundColor(Color.TRANSPARENT);
			} else {
				if ("backButton".equals(buttonType)) {
					if (backButtonOriginalDrawable != null) {
						button.setBackgroundDrawable(backButtonOriginalDrawable);
					}
				} else if ("leftButton1".equals(buttonType)) {
					if (leftButton1OriginalDrawable != null) {
						button.setBackgroundDrawable(leftButton1OriginalDrawable);
					}
				} else if ("leftButton2".equals(buttonType)) {
					if (leftButton2OriginalDrawable != null) {
						button.setBackgroundDrawable(leftButton2OriginalDrawable);
					}
				} else if ("rightButton2".equals(buttonType)) {
					if (rightButton2OriginalDrawable != null) {
						button.setBackgroundDrawable(rightButton2OriginalDrawable);
					}
				} else if ("rightButton1".equals(buttonType)) {
					if (rightButton1OriginalDrawable != null) {
						button.setBackgroundDrawable(rightButton1OriginalDrawable);
					}
				} 
			}
		}
	}

	/**
	 * Text buttons get a solid color behind them; icon buttons get a decoded PNG asset, with their
	 * current background saved first.
	 */
	private void changeAllButtonAlpha(String buttonType) {
		Button button = null;
		if ("backButton".equals(buttonType)) {
			button = this.getHeader().getBackBtn();
		} else if ("leftButton1".equals(buttonType)) {
			button = this.getHeader().getLeftBtn1();
		} else if ("leftButton2".equals(buttonType)) {
			button = this.getHeader().getLeftBtn2();
		} else if ("rightButton2".equals(buttonType)) {
			button = this.getHeader().getRightBtn2();
		} else if ("rightButton1".equals(buttonType)) {
			button = this.getHeader().getRightBtn1();
		}

		if (button.getVisibility() == View.VISIBLE) {
			if (!TextUtils.isEmpty(button.getText().toString())) {
				if (!TextUtils.isEmpty(buttonTextAlphaColor)) {
					button.setBackgroundColor(Color
							.parseColor(buttonTextAlphaColor));
				} else {
					button.setBackgroundColor(Color.GRAY);
				}
			} else {
				try {
					InputStream is = null;

					if ("backButton".equals(buttonType)) {
						// Captured only when still null, so repeated fades do not overwrite the
						// real original with an already swapped "_alpha" image.
						if (backButtonOriginalDrawable == null) {
							backButtonOriginalDrawable = button.getBackground();
						}
						
						String replaceButtonDrawbleFileName=backButtonReplaceDrawableFileName!=null?backButtonReplaceDrawableFileName:null;
						// Falls back to the header's own file name plus "_alpha", e.g. a header
						// name X loads X_alpha.png from the asset folder built by
						// GmuUtils.constructAssetName.
						replaceButtonDrawbleFileName=TextUtils.isEmpty(replaceButtonDrawbleFileName)?(header.backButtonDrawableFileName+"_alpha"):replaceButtonDrawbleFileName;
						
						is = context.getAssets().open(String.format(GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png", replaceButtonDrawbleFileName));
					} else if ("leftButton1".equals(buttonType)) {
						if (leftButton1OriginalDrawable == null) {
							leftButton1OriginalDrawable = button.getBackground();
						}
						
						String replaceButtonDrawbleFileName=leftButton1ReplaceDrawableFileName!=null?leftButton1ReplaceDrawableFileName:null;
						replaceButtonDrawbleFileName=TextUtils.isEmpty(replaceButtonDrawbleFileName)?(header.leftButton1DrawableFileName+"_alpha"):replaceButtonDrawbleFileName;
						
						is = context.getAssets().open(
								String.format(
										GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png",
										replaceButtonDrawbleFileName));
					} else if ("leftButton2".equals(buttonType)) {
						if (leftButton2OriginalDrawable == null) {
							leftButton2OriginalDrawable = button.getBackground();
						}
						
						String replaceButtonDrawbleFileName=leftButton2ReplaceDrawableFileName!=null?leftButton2ReplaceDrawableFileName:null;
						replaceButtonDrawbleFileName=TextUtils.isEmpty(replaceButtonDrawbleFileName)?(header.leftButton2DrawableFileName+"_alpha"):replaceButtonDrawbleFileName;
						
						is = context.getAssets().open(
								String.format(
										GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png",
										replaceButtonDrawbleFileName));
					}else  if ("rightButton2".equals(buttonType)) {
						if (rightButton2OriginalDrawable == null) {
							rightButton2OriginalDrawable = button.getBackground();
						}
						
						String replaceButtonDrawbleFileName=rightButton2ReplaceDrawableFileName!=null?rightButton2ReplaceDrawableFileName:null;
						replaceButtonDrawbleFileName=TextUtils.isEmpty(replaceButtonDrawbleFileName)?(header.rightButton2DrawableFileName+"_alpha"):replaceButtonDrawbleFileName;
						
						is = context.getAssets().open(
								String.format(
										GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png",
										replaceButtonDrawbleFileName));
					}else if ("rightButton1".equals(buttonType)) {
						if (rightButton1OriginalDrawable == null) {
							rightButton1OriginalDrawable = button.getBackground();
						}
						
						String replaceButtonDrawbleFileName=rightButton1ReplaceDrawableFileName!=null?rightButton1ReplaceDrawableFileName:null;
						replaceButtonDrawbleFileName=TextUtils.isEmpty(replaceButtonDrawbleFileName)?(header.rightButton1DrawableFileName+"_alpha"):replaceButtonDrawbleFileName;
						
						is = context.getAssets().open(
								String.format(
										GmuUtils.constructAssetName("gmu/gmu_icon")+"/%s.png",
										replaceButtonDrawbleFileName));
					} 
					// Stays null only when the button type matched no branch, in which case the
					// background is left unchanged.
					if(is!=null){
						BitmapDrawable bmpDraw = new BitmapDrawable(null,
								BitmapFactory.decodeStream(is));
						button.setBackgroundDrawable(bmpDraw);
					}
				} catch (IOException e) {
					e.printStackTrace();

				}

			}
		}
	}
	

	/**
	 * 全部标题不可见
	 */
	public void setAllTitleInVisible() {
		// The cast requires the header's title view to be a TitleViewLayout; INVISIBLE keeps its
		// layout space so the header does not reflow.
		TitleViewLayout titleView = (TitleViewLayout) this.getHeader()
				.getTitleView();
		if (titleView != null) {
			titleView.setVisibility(View.INVISIBLE);
		}

		View customTitleView = this.getHeader().getCustomTitleView();
		if (customTitleView != null) {
			customTitleView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 恢复所有标题为可见
	 */
	public void recoveryAllTitleVisibility() {
		// Undoes setAllTitleInVisible; setHeaderAlpha calls it on every restore to 255.
		TitleViewLayout titleView = (TitleViewLayout) this.getHeader()
				.getTitleView();
		if (titleView != null) {
			titleView.setVisibility(View.VISIBLE);
		}

		View customTitleView = this.getHeader().getCustomTitleView();
		if (customTitleView != null) {
			customTitleView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * GONE removes the strip from layout, so the container, which is aligned below it, moves up to
	 * the top edge.
	 */
	public void setImmersiveMode(boolean enable) {
		if (enable) {
			if (statusbar != null) {
				statusbar.setVisibility(View.GONE);
			}
		} else {
			if (statusbar != null) {
				statusbar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Unlike immersive mode, hiding uses INVISIBLE, so the strip's height stays reserved and
	 * content does not move.
	 */
	public void setSystemBarTint(boolean enable){
		if(enable){
			if (statusbar != null) {
				mEnableSystembarHint=true;
				statusbar.setVisibility(View.VISIBLE);
			}
		}else{
			if (statusbar != null) {
				mEnableSystembarHint=false;
				statusbar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/*****
	 * 将内容区域滚动到指定位置
	 * 
	 * @param x
	 * @param y
	 */
	public void scrollContentTo(float x, float y) {
		// Scrolls the whole container, including header and spacer, not only the content area;
		// fractions are truncated.
		coreAreaContainer.scrollTo((int) x, (int) y);
	}

	public void setAssistiveTouchListener(
			AssistiveTouchListener assistiveTouchListener) {
		this.assistiveTouchListener = assistiveTouchListener;
	}

	/*****
	 * 拖动球隐藏
	 */
	public void hiddenDragBall() {
		if (assistiveTouchListener != null) {
			assistiveTouchListener.hiddenDragBall();
		}
	}

	/*****
	 * 拖动球出现
	 */
	public void showDragBall() {
		if (assistiveTouchListener != null) {
			assistiveTouchListener.showDragBall();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are laid out first so the listener sees final positions.
		super.onLayout(changed, left, top, right, bottom);
		if (assistiveTouchListener != null) {
			assistiveTouchListener.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (assistiveTouchListener != null) {
			assistiveTouchListener.onAttachedToWindow();
		}
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (assistiveTouchListener != null) {
			assistiveTouchListener.onDetachedFromWindow();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When a listener is set, it alone decides interception and handling, and the default
		// RelativeLayout behavior is not run.
		if (assistiveTouchListener != null) {
			return assistiveTouchListener.onInterceptTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (assistiveTouchListener != null) {
			return assistiveTouchListener.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void computeScroll() {
		// Either the listener or the default scroll computation runs, never both.
		if (assistiveTouchListener != null) {
			assistiveTouchListener.computeScroll();
		} else {
			super.computeScroll();
		}
	}
}
