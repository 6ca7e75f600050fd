/*
 * Builds a two-line title view in a vertical LinearLayout: a centred 16 dp main title and, below
 * it, a 12 dp subtitle inside its own horizontal container. Sizes are converted from dp using the
 * screen density, e.g. density 2 gives a 38 px title row, a 30 px subtitle row and a 6 px gap
 * between them. setSecondTitle shows the subtitle container only when the text is non-empty.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * GMU标题栏Layout
 * 
 */
public class TitleViewLayout extends LinearLayout {

	private TextView mTitleLabel;

	private TextView mSecondTitleLabel;

	private LinearLayout mSecondTitleViewContainer;

	public TitleViewLayout(Context context) {
		super(context);

		setOrientation(VERTICAL);

		// density
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float density = dm.density;

		mTitleLabel = new TextView(context);
		// The weight of 1 lets the title row take any height left over beside the fixed subtitle
		// row.
		LayoutParams tLp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (19 * density), 1f);
		mTitleLabel.setLayoutParams(tLp);
		mTitleLabel.setGravity(Gravity.CENTER);
		mTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		mTitleLabel.setTextColor(0xFFFFFFFF);
		// Long text is shortened in the middle, so both ends stay visible.
		mTitleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTitleLabel.setSingleLine();
		addView(mTitleLabel);

		// Until setSecondTitle is called, this row stays visible but empty.
		mSecondTitleViewContainer = new LinearLayout(getContext());
		LayoutParams sLp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (15 * density));
		sLp.topMargin = (int) (3 * density);
		mSecondTitleViewContainer.setLayoutParams(sLp);
		mSecondTitleViewContainer.setGravity(Gravity.CENTER);
		mSecondTitleViewContainer.setOrientation(HORIZONTAL);
		addView(mSecondTitleViewContainer);

		mSecondTitleLabel = new TextView(context);
		// Wrap-content width lets the centred container keep the subtitle in the middle.
		tLp = new LayoutParams((int) LayoutParams.WRAP_CONTENT, (int) (15 * density));
		mSecondTitleLabel.setLayoutParams(tLp);
		mSecondTitleLabel.setGravity(Gravity.CENTER);
		mSecondTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		mSecondTitleLabel.setTextColor(0xFFFFFFFF);
		mSecondTitleLabel.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mSecondTitleLabel.setSingleLine();

		mSecondTitleViewContainer.addView(mSecondTitleLabel);
	}


	public void setTitle(CharSequence title) {
		mTitleLabel.setText(title);
	}

	public void setSecondTitle(CharSequence subTitle) {
		mSecondTitleLabel.setText(subTitle);
		// An empty or null subtitle hides the container with GONE, so it takes no space and the
		// title row can grow into it.
		mSecondTitleViewContainer.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
	}

	public CharSequence getTitle() { return mTitleLabel.getText(); }

	public CharSequence getSecondTitle() {return mSecondTitleLabel.getText(); }

	public void setTitleColor(int color) { mTitleLabel.setTextColor(color); }

	public void setSecondTitleColor(int color) { mSecondTitleLabel.setTextColor(color); }

	public LinearLayout getSecondTitleViewContainer() { return mSecondTitleViewContainer; }

	public TextView getTitleLabel() {return mTitleLabel;}

	public TextView getSecondTitleLabel(){return mSecondTitleLabel;}

}
