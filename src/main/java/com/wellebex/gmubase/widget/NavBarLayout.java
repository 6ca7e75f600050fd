/*
 * Builds a navigation bar entirely in code: a 47dp RelativeLayout with a centered title view
 * between a left container (back, left 1 and left 2 buttons) and a right container (right 2 and
 * right 1 buttons), all buttons created hidden. Every layout pass ends in RecalculateLayout, which
 * sets each visible button's width from its text, sums each side into a container width, and gives
 * the title equal left and right margins equal to the wider side, so the title stays centered.
 * Layout requests are passed down to the containers and title views. On API 17 and lower, a global
 * layout listener keeps requesting layout until the computed and actual widths agree. Callers can
 * swap in a custom title view, restore the default one, recolor the buttons and block all touches.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.utils.ResUtil;

/**
 * The container owns every child view, and the getters hand out the buttons and containers. A
 * caller shows a button by making it VISIBLE and setting its text, and the next layout pass
 * resizes it.
 */
public class NavBarLayout extends RelativeLayout {

    /**
     * Holds the back button, left button 1 and left button 2, from left to right. Its width is
     * overwritten on every layout pass.
     */
    private LinearLayout mLeftBtnContainer;

    private Button mBackBtn;

    private Button mLeftBtn1;

    private Button mLeftBtn2;

    /**
     * Holds right button 2 and then right button 1, so right button 1 sits at the far right edge.
     */
    private LinearLayout mRightBtnContainer;

    private Button mRightBtn1;

    private Button mRightBtn2;

    /**
     * Stays referenced while setCustomTitleView has detached it, so getTitle and the color setters
     * keep working on it.
     */
    private TitleViewLayout mTitleView;

    /**
     * Set by setCustomTitleView and not cleared by recoverDefaultTitleView, which is why the title
     * setters check isShown as well as null.
     */
    private View mCustomTitleView;

    /**
     * Total pixel width taken by the visible left buttons, margins included. It is rebuilt from
     * zero in each RecalculateLayout call.
     */
    private int mLeftIconWidth  = 0;

    private int mRightIconWidth = 0;

    /**
     * Container widths from the previous pass. They are compared with the new totals so that
     * layout is re-requested only when something changed.
     */
    private int mLeftLastMargin  = 0;

    private int mRightLastMargin = 0;

    private ViewTreeObserver mVto;

    /**
     * Width of icon-only or short-label buttons, multiplied by density, so 30dp is 60px at density
     * 2.
     */
    private int mButtonSize = 30; //单位:dp

    public String backButtonDrawableFileName = null;
    public String leftButton1DrawableFileName = null;
    public String leftButton2DrawableFileName = null;
    public String rightButton2DrawableFileName = null;
    public String rightButton1DrawableFileName = null;

    /**
     * On API 17 and lower, tells the global layout listener whether to request another pass. It
     * starts true, so the first global layout always triggers one.
     */
    private boolean needRelayoutAgain = true;
    /**
     * Set when a visible button's current width differs from the width just assigned to it.
     */
    private boolean needReLayout = false;

    public NavBarLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Must finish before the first layout, because onLayout and RecalculateLayout use the buttons,
     * containers and title view without null checks.
     */
    private void init(){
        setBackgroundColor(Color.BLUE);

        float ratio =  this.getResources().getDisplayMetrics().density;
        // Replaces any layout params a parent would supply; 47dp is 94px at density 2.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(47 * ratio));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(params);

        setGravity(android.view.Gravity.CENTER_VERTICAL);

        mTitleView = new TitleViewLayout(getContext());
        // The MATCH_PARENT width relies on the left and right margins set in RecalculateLayout to
        // keep the title clear of the buttons.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(38 * ratio));
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTitleView.setLayoutParams(titleParams);
        mTitleView.setBackgroundColor(Color.TRANSPARENT);
        addView(mTitleView);

        mLeftBtnContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mLeftBtnContainer.setLayoutParams(leftParams);
        // The RIGHT_OF and LEFT_OF rules in setCustomTitleView refer to these ids, so both
        // containers need them.
        mLeftBtnContainer.setId(ResUtil.generateId());
        addView(mLeftBtnContainer);

        // Each button gets 5dp margins on both sides, which RecalculateLayout counts as the extra
        // 10dp per button. The height is fixed at mButtonSize dp, while the width is overwritten
        // later.
        LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mButtonSize * ratio));
        backParams.gravity = android.view.Gravity.CENTER;
        backParams.setMargins((int)(5 * ratio), 0, (int)(5 * ratio), 0);
        mBackBtn = new Button(getContext());
        mBackBtn.setLayoutParams(backParams);
        mBackBtn.setMinimumWidth((int)(mButtonSize * ratio));
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mBackBtn.setTextColor(Color.WHITE);
        mBackBtn.setBackgroundColor(Color.TRANSPARENT);
        mBackBtn.setSingleLine();
        mBackBtn.setPadding((int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio));
        mBackBtn.setVisibility(View.GONE);
        // Only the back button aligns its text to the left. It also starts with a label, so once
        // visible it is sized by that text rather than as an icon.
        mBackBtn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mBackBtn.setText("返回");
        mLeftBtnContainer.addView(mBackBtn);

        LinearLayout.LayoutParams leftBtn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mButtonSize * ratio));
        leftBtn1Params.gravity = android.view.Gravity.CENTER;
        leftBtn1Params.setMargins((int)(5 * ratio), 0, (int)(5 * ratio), 0);
        mLeftBtn1 = new Button(getContext());
        mLeftBtn1.setLayoutParams(leftBtn1Params);
        mLeftBtn1.setMinimumWidth((int)(mButtonSize * ratio));
        mLeftBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mLeftBtn1.setTextColor(Color.WHITE);
        mLeftBtn1.setBackgroundColor(Color.TRANSPARENT);
        mLeftBtn1.setSingleLine();
        mLeftBtn1.setPadding((int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio));
        mLeftBtn1.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mLeftBtn1.setStateListAnimator(null);
        }
        mLeftBtnContainer.addView(mLeftBtn1);

        LinearLayout.LayoutParams leftBtn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mButtonSize * ratio));
        leftBtn2Params.gravity = android.view.Gravity.CENTER;
        leftBtn2Params.setMargins((int)(5 * ratio), 0, (int)(5 * ratio), 0);
        mLeftBtn2 = new Button(getContext());
        mLeftBtn2.setLayoutParams(leftBtn2Params);
        mLeftBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mLeftBtn2.setTextColor(Color.WHITE);
        mLeftBtn2.setBackgroundColor(Color.TRANSPARENT);
        mLeftBtn2.setSingleLine();
        mLeftBtn2.setPadding((int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio));
        mLeftBtn2.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mLeftBtn2.setStateListAnimator(null);
        }
        mLeftBtnContainer.addView(mLeftBtn2);

        mRightBtnContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mRightBtnContainer.setLayoutParams(rightParams);
        mRightBtnContainer.setId(ResUtil.generateId());
        addView(mRightBtnContainer);

        LinearLayout.LayoutParams rightBtn2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mButtonSize * ratio));
        rightBtn2Params.gravity = android.view.Gravity.CENTER;
        rightBtn2Params.setMargins((int)(5 * ratio), 0, (int)(5 * ratio), 0);
        mRightBtn2 = new Button(getContext());
        mRightBtn2.setLayoutParams(rightBtn2Params);
        mRightBtn2.setMinimumWidth((int)(mButtonSize * ratio));
        mRightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mRightBtn2.setTextColor(Color.WHITE);
        mRightBtn2.setBackgroundColor(Color.TRANSPARENT);
        mRightBtn2.setSingleLine();
        mRightBtn2.setPadding((int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio));
        mRightBtn2.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mRightBtn2.setStateListAnimator(null);
        }
        mRightBtnContainer.addView(mRightBtn2);

        LinearLayout.LayoutParams rightBtn1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(mButtonSize * ratio));
        rightBtn1Params.gravity = android.view.Gravity.CENTER;
        rightBtn1Params.setMargins((int)(5 * ratio), 0, (int)(5 * ratio), 0);
        mRightBtn1 = new Button(getContext());
        mRightBtn1.setLayoutParams(rightBtn1Params);
        mRightBtn1.setMinimumWidth((int)(mButtonSize * ratio));
        mRightBtn1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mRightBtn1.setTextColor(Color.WHITE);
        mRightBtn1.setBackgroundColor(Color.TRANSPARENT);
        mRightBtn1.setSingleLine();
        mRightBtn1.setPadding((int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio), (int)(2 * ratio));
        mRightBtn1.setVisibility(View.GONE);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            mRightBtn1.setStateListAnimator(null);
        }
        mRightBtnContainer.addView(mRightBtn1);

        // Active only on API 17 and lower, where each global layout requests another layout while
        // needRelayoutAgain is true. This repeats until RecalculateLayout leaves the flag false;
        // on newer levels the listener does nothing.
        mVto = getViewTreeObserver();
        mVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT <= 17 && needRelayoutAgain){
                    NavBarLayout.this.requestLayout();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        if(mLeftBtnContainer!=null){
            mLeftBtnContainer.requestLayout();
        }

        if(mRightBtnContainer!=null){
            mRightBtnContainer.requestLayout();
        }

        if(mTitleView!=null){
            mTitleView.requestLayout();
        }

        if(mCustomTitleView!=null){
            mCustomTitleView.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the children are placed, so RecalculateLayout reads this pass's button
        // widths. The widths it assigns only take effect in a later pass that it requests.
        super.onLayout(changed, l, t, r, b);
        RecalculateLayout();
    }

    public void setTitle(CharSequence title){
        // Skipped while a custom title is displayed. Once the custom view is removed or hidden,
        // isShown is false and the default title receives the text again.
        if(mCustomTitleView==null||!mCustomTitleView.isShown()){
            if(mTitleView!=null){
                mTitleView.setTitle(title);
            }
        }
    }

    /**
     * Reads from the default title view even while a custom title replaces it.
     */
    public CharSequence getTitle(){
        if(mTitleView!=null){
            return mTitleView.getTitle();
        }
        return null;
    }

    /**
     * Follows the same rule as setTitle.
     */
    public void setSecondTitle(CharSequence title){
        if(mCustomTitleView==null||!mCustomTitleView.isShown()){
            if(mTitleView!=null){
                mTitleView.setSecondTitle(title);
            }
        }
    }

    public CharSequence getSecondTitle(){
        if(mTitleView!=null){
            return mTitleView.getSecondTitle();
        }
        return null;
    }

    public void setTitleColor(int color){
        if(mTitleView!=null){
            mTitleView.setTitleColor(color);
        }
    }

    public void setSecondTitleColor(int color){
        if(mTitleView!=null){
            mTitleView.setSecondTitleColor(color);
        }
    }

    /**
     * The one-argument form tints with PorterDuff.Mode.DST. Below API 21 the tint step does
     * nothing, so only the text colors change.
     */
    public void setButtonColor(int color){
        this.setButtonTextColor(color);
        this.setButtonBackgroundTintList(ColorStateList.valueOf(color), PorterDuff.Mode.DST);
    }

    public void setButtonColor(int color, PorterDuff.Mode transferMode){
        this.setButtonTextColor(color);
        this.setButtonBackgroundTintList(ColorStateList.valueOf(color), transferMode);
    }

    private void setButtonTextColor(int color){
        mBackBtn.setTextColor(color);
        mLeftBtn1.setTextColor(color);
        mLeftBtn2.setTextColor(color);
        mRightBtn1.setTextColor(color);
        mRightBtn2.setTextColor(color);
    }

    /**
     * 设置所有按钮背景着色
     * @param tint     颜色状态列表
     * @param tintMode 着色模式
     */
    private void setButtonBackgroundTintList(ColorStateList tint, PorterDuff.Mode tintMode){
        // setBackgroundTintList and setBackgroundTintMode exist on View only from API 21, hence
        // the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            mBackBtn.setBackgroundTintList(tint);
            mBackBtn.setBackgroundTintMode(tintMode);

            mLeftBtn1.setBackgroundTintList(tint);
            mLeftBtn1.setBackgroundTintMode(tintMode);

            mLeftBtn2.setBackgroundTintList(tint);
            mLeftBtn2.setBackgroundTintMode(tintMode);

            mRightBtn1.setBackgroundTintList(tint);
            mRightBtn1.setBackgroundTintMode(tintMode);

            mRightBtn2.setBackgroundTintList(tint);
            mRightBtn2.setBackgroundTintMode(tintMode);
        }
    }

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

    public TitleViewLayout getTitleView(){

        return mTitleView;
    }

    public void setCustomTitleView(View view) {

        setCustomTitleView(view, null);
    }

    /**
     * Does nothing when view is null. Otherwise it removes any earlier custom view and detaches
     * the default title, so only one title occupies the center.
     */
    public void setCustomTitleView(View view, ViewGroup.LayoutParams params) {

        if(params == null){
            if(mTitleView!=null && view != null){
                if(mCustomTitleView!=null){
                    removeView(mCustomTitleView);
                }
                mCustomTitleView = view;
                RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();

                // Without caller params, the custom view copies the default title's size
                // (MATCH_PARENT by 38dp), gets 8dp side margins, and is placed between the two
                // containers by their ids.
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params1.height = titleLayoutParams.height;
                params1.width = titleLayoutParams.width;
                params1.rightMargin = params1.leftMargin = (int)(8 * this.getResources().getDisplayMetrics().density);
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                params1.addRule(RelativeLayout.RIGHT_OF, mLeftBtnContainer.getId());
                params1.addRule(RelativeLayout.LEFT_OF, mRightBtnContainer.getId());
                // The detached default title keeps its own layout params, which
                // recoverDefaultTitleView reuses.
                removeView(mTitleView);
                addView(view, params1);
            }
        }else{
            if(mTitleView!=null && view != null){
                if(mCustomTitleView!=null){
                    removeView(mCustomTitleView);
                }
                mCustomTitleView = view;
                removeView(mTitleView);
                addView(view, params);
            }
        }
    }

    /**
     * The custom view is detached, but mCustomTitleView still points at it, so getCustomTitleView
     * keeps returning it.
     */
    public void recoverDefaultTitleView(){
        if(mTitleView!=null){
            if(mCustomTitleView!=null){
                removeView(mCustomTitleView);
            }
            // Removing the title first avoids adding a view that already has a parent, which
            // addView rejects with an exception.
            removeView(mTitleView);
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
            addView(mTitleView, titleLayoutParams);
        }
    }

    public View getCustomTitleView(){
        return mCustomTitleView;
    }

    public LinearLayout getLeftButtonContainer () {

        return mLeftBtnContainer;
    }

    public LinearLayout getRightButtonContainer () {

        return mRightBtnContainer;
    }

    /**
     * Gives each VISIBLE button one of three widths: empty text gets mButtonSize dp, text wider
     * than mButtonSize dp gets its width plus 10px, and shorter text gets mButtonSize dp. Each
     * button adds its width plus 10dp of margins to its side's total. Example at density 2: an
     * icon-only button adds (int)(40 * 2) = 80, and a label measuring 100px exceeds 60, so it gets
     * width 110 and adds 110 + 20 = 130. GONE and INVISIBLE buttons add nothing.
     */
    private void RecalculateLayout() {

        // On API 18 and higher the flag is cleared here. On 17 and lower it is cleared inside the
        // change block below, so it is false at the start of every pass on both.
        if(Build.VERSION.SDK_INT > 17){
            needReLayout = false;
        }
        mLeftIconWidth = 0;
        mRightIconWidth = 0;
        final float scale = this.getResources().getDisplayMetrics().density;
        if(mBackBtn.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(mBackBtn.getText())){
                // A mismatch between the current width and the target means the button has not yet
                // been laid out at its new size, so layout is requested and needReLayout is
                // marked.
                if(mBackBtn.getWidth() != (int)(mButtonSize * scale)){
                    mBackBtn.requestLayout();
                    needReLayout = true;
                }
                mBackBtn.getLayoutParams().width = (int)(mButtonSize * scale);
                mLeftIconWidth += (int)((mButtonSize + 10) * scale);
            }else{
                // measureText uses the button's own paint, so the text size and typeface are
                // included in the pixel width.
                float length = mBackBtn.getPaint().measureText(mBackBtn.getText().toString());
                if(length > mButtonSize * scale){
                    if(mBackBtn.getWidth() != (int)(length + 10)){
                        mBackBtn.requestLayout();
                        needReLayout = true;
                    }
                    mBackBtn.getLayoutParams().width = (int)(length + 10);
                    // The compound assignment truncates the float sum when storing it into the int
                    // total.
                    mLeftIconWidth += (length + 10) + 10 * scale;
                }else{
                    if(mBackBtn.getWidth() != (int)(mButtonSize * scale)){
                        mBackBtn.requestLayout();
                        needReLayout = true;
                    }
                    mBackBtn.getLayoutParams().width = (int)(mButtonSize * scale);
                    mLeftIconWidth += (int)((mButtonSize + 10) * scale);
                }
            }
        }

        if(mLeftBtn1.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(mLeftBtn1.getText())){
                if(mLeftBtn1.getWidth() != (int)(mButtonSize * scale)){
                    mLeftBtn1.requestLayout();
                    needReLayout = true;
                }
                mLeftBtn1.getLayoutParams().width = (int)(mButtonSize * scale);
                mLeftIconWidth += (int)((mButtonSize + 10) * scale);
            }else{
                float length = mLeftBtn1.getPaint().measureText(mLeftBtn1.getText().toString());
                if(length > mButtonSize * scale){
                    if(mLeftBtn1.getWidth() != (int)(length + 10)){
                        mLeftBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn1.getLayoutParams().width = (int)(length + 10);
                    mLeftIconWidth += (length + 10) + 10 * scale;
                }else{
                    if(mLeftBtn1.getWidth() != (int)(mButtonSize * scale)){
                        mLeftBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn1.getLayoutParams().width = (int)(mButtonSize * scale);
                    mLeftIconWidth += (int)((mButtonSize + 10) * scale);
                }
            }
        }

        if(mLeftBtn2.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(mLeftBtn2.getText())){
                if(mLeftBtn2.getWidth() != (int)(mButtonSize * scale)){
                    mLeftBtn2.requestLayout();
                    needReLayout = true;
                }
                mLeftBtn2.getLayoutParams().width = (int)(mButtonSize * scale);
                mLeftIconWidth += (int)((mButtonSize + 10) * scale);
            }else{
                float length = mLeftBtn2.getPaint().measureText(mLeftBtn2.getText().toString());
                if(length > mButtonSize * scale){
                    if(mLeftBtn2.getWidth() != (int)(length + 10)){
                        mLeftBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn2.getLayoutParams().width = (int)(length + 10);
                    mLeftIconWidth += (length + 10) + 10 * scale;
                }else{
                    if(mLeftBtn2.getWidth() != (int)(mButtonSize * scale)){
                        mLeftBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mLeftBtn2.getLayoutParams().width = (int)(mButtonSize * scale);
                    mLeftIconWidth += (int)((mButtonSize + 10) * scale);
                }
            }
        }

        if(mRightBtn1.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(mRightBtn1.getText())){
                if(mRightBtn1.getWidth() != (int)(mButtonSize * scale)){
                    mRightBtn1.requestLayout();
                    needReLayout = true;
                }
                mRightBtn1.getLayoutParams().width = (int)(mButtonSize * scale);
                mRightIconWidth += (int)((mButtonSize + 10) * scale);
            }else{
                float length = mRightBtn1.getPaint().measureText(mRightBtn1.getText().toString());
                if(length > mButtonSize * scale){
                    if(mRightBtn1.getWidth() != (int)(length + 10)){
                        mRightBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn1.getLayoutParams().width = (int)(length + 10);
                    mRightIconWidth += (length + 10) + 10 * scale;
                }else{
                    if(mRightBtn1.getWidth() != (int)(mButtonSize * scale)){
                        mRightBtn1.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn1.getLayoutParams().width = (int)(mButtonSize * scale);
                    mRightIconWidth += (int)((mButtonSize + 10) * scale);
                }
            }
        }

        if(mRightBtn2.getVisibility()==View.VISIBLE){
            if(TextUtils.isEmpty(mRightBtn2.getText())){
                if(mRightBtn2.getWidth() != (int)(mButtonSize * scale)){
                    mRightBtn2.requestLayout();
                    needReLayout = true;
                }
                mRightBtn2.getLayoutParams().width = (int)(mButtonSize * scale);
                mRightIconWidth += (int)((mButtonSize + 10) * scale);
            }else{
                float length = mRightBtn2.getPaint().measureText(mRightBtn2.getText().toString());
                if(length > mButtonSize * scale){
                    if(mRightBtn2.getWidth() != (int)(length + 10)){
                        mRightBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn2.getLayoutParams().width = (int)(length + 10);
                    mRightIconWidth += (length + 10) + 10 * scale;
                }else{
                    if(mRightBtn2.getWidth() != (int)(mButtonSize * scale)){
                        mRightBtn2.requestLayout();
                        needReLayout = true;
                    }
                    mRightBtn2.getLayoutParams().width = (int)(mButtonSize * scale);
                    mRightIconWidth += (int)((mButtonSize + 10) * scale);
                }
            }
        }
        // On API 17 and lower, the listener gets another pass whenever a button width was still
        // off.
        if(Build.VERSION.SDK_INT <= 17){
            needRelayoutAgain = needReLayout;
        }

        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) mLeftBtnContainer.getLayoutParams();
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) mRightBtnContainer.getLayoutParams();

        // The wider side decides both title margins. Example: left 80 and right 130 give margins
        // of 130 on both sides, so the title stays centered on the bar.
        int maxWidth = mLeftIconWidth > mRightIconWidth ? mLeftIconWidth : mRightIconWidth;

        leftLayoutParams.width = mLeftIconWidth;
        rightLayoutParams.width = mRightIconWidth;
        // Margins are updated and children asked to lay out again only when a side's width changed
        // or a button was resized. This keeps a layout pass that changes nothing from requesting
        // yet another.
        if(leftLayoutParams.width != mLeftLastMargin || rightLayoutParams.width != mRightLastMargin || needReLayout){
            // On 17 and lower, a change also arms the global layout listener for one more pass.
            if(Build.VERSION.SDK_INT <= 17){
                needReLayout = false;
                needRelayoutAgain = true;
            }
            titleLayoutParams.rightMargin = titleLayoutParams.leftMargin = maxWidth;
            if(this.mTitleView!=null){
                mTitleView.requestLayout();
            }
            if(mLeftBtnContainer!=null){
                mLeftBtnContainer.requestLayout();
            }
            if(mRightBtnContainer!=null){
                mRightBtnContainer.requestLayout();
            }
        }

        // On 17 and lower the baseline is the containers' actual laid-out widths, so passes
        // continue until the views really have the computed size. Newer levels compare against the
        // computed totals.
        if(Build.VERSION.SDK_INT <= 17){
            mLeftLastMargin = mLeftBtnContainer.getWidth();
            mRightLastMargin = mRightBtnContainer.getWidth();
        }else{
            mLeftLastMargin = mLeftIconWidth;
            mRightLastMargin = mRightIconWidth;
        }
    }

    /**
     * When false, dispatchTouchEvent swallows every event, so none of the buttons or title views
     * receive touches.
     */
    private boolean mTouchAble = true;

    public void setContentTouchAble(boolean touchAble) {
        this.mTouchAble = touchAble;
    }

    public boolean getContentTouchAble() {
        return this.mTouchAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so it also does not fall through to views
        // behind the bar.
        return mTouchAble ? super.dispatchTouchEvent(ev) : true;
    }

}
