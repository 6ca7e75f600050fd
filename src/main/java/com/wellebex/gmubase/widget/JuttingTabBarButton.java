/*
 * Builds a tab bar button with an icon above a single-line, 12dp label at the bottom, and plays
 * animation groups on the icon. Generated ids let the image's ABOVE rule reference the label.
 * Animations come as an array of groups where group 0 is the forward run and group 1 the reverse;
 * performAnimation() alternates between them and performAnimation(boolean) picks one. Each run
 * wraps the group in an AnimationSet with fill-after, so the icon keeps the end state of the last
 * run until the next one.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.utils.ResUtil;

import java.util.HashMap;

public class JuttingTabBarButton extends RelativeLayout {

    private ImageView mImage;
    private TextView mText;
    private Animation[][] mAnimations;
    /**
     * The group played last, compared by reference to decide which group plays next.
     */
    private Animation[] mCurrentAnim;
    private HashMap<Integer, Animation[][]> mButtonAnimations = new HashMap<Integer, Animation[][]>();

    public JuttingTabBarButton(Context context) {
        this(context, null);
    }

    public JuttingTabBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setId(ResUtil.generateId());

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImage.setId(ResUtil.generateId());

        mText = new TextView(context);
        mText.setId(ResUtil.generateId());


        RelativeLayout.LayoutParams wrapLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        wrapLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(mText, wrapLayout);

        RelativeLayout.LayoutParams fillLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT
        );
        // The image fills the space left above the label.
        fillLayout.addRule(RelativeLayout.ABOVE, mText.getId());
        fillLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.addView(mImage, fillLayout);



        mText.setGravity(Gravity.CENTER);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        mText.setSingleLine(true);
        mText.setPadding(0, 0, 0, 0);
    }

    public void setImageDrawable(Drawable iconDrawable) {
        // A hidden icon ignores the drawable, so it is not applied if the image becomes visible
        // later.
        if(mImage==null || mImage.getVisibility() != View.VISIBLE){
            return;
        }

        mImage.setImageDrawable(iconDrawable);
    }

    public void setText(String text) {
        // Hidden label ignores the text in the same way.
        if(mText==null || mText.getVisibility() != View.VISIBLE){
            return;
        }

        mText.setText(text);
    }

    public ImageView getImage() {
        return mImage;
    }

    public TextView getText() {
        return mText;
    }

    //动画相关
    /**
     * 设置TabbarButton动画
     * @param animations
     */
    public void setButtonAnimation(Animation[][] animations) {
        mAnimations=animations;
    }

    /**
     * 获取TabbarButton动画
     */
    public Animation[][] getButtonAnimation() {
        return mAnimations;
    }

    /**
     * 移除动画
     */
    public void removeButtonAnimation() {
        mAnimations=null;
    }

    /**
     * 执行动画
     */
    public void performAnimation(){
        // Needs at least a forward and a reverse group; with fewer it does nothing.
        if(mAnimations ==null || mAnimations.length<=1)
            return;

        // Toggle: after group 0 comes group 1 and the other way round; the first call, or one
        // after the groups were replaced, starts with group 0.
        if(mAnimations[0]==mCurrentAnim){
            mCurrentAnim=mAnimations[1];
        }
        else if(mAnimations[1]==mCurrentAnim){
            mCurrentAnim=mAnimations[0];
        }
        else{
            mCurrentAnim=mAnimations[0];
        }

        // mCurrentAnim is already updated here, so a null group still counts as played for the
        // next toggle.
        if(mCurrentAnim==null)
            return;

        int animationsCount = mCurrentAnim.length;

        // false lets each child keep its own interpolator.
        AnimationSet animSet = new AnimationSet(false);
        animSet.setRepeatMode(0);
        // Keeps the icon at the final transform instead of snapping back after the run.
        animSet.setFillAfter(true);
        for(int index=0;index<animationsCount;index++){
            animSet.addAnimation(mCurrentAnim[index]);
        }

        // An empty group starts nothing.
        if(null != animSet.getAnimations() && animSet.getAnimations().size() != 0){
            mImage.setAnimation(animSet);
            mImage.startAnimation(animSet);
        }

    }

    /**
     * 执行动画
     * true为正向执行 false为逆向执行
     */
    public void performAnimation(boolean clickState){
        if(mAnimations ==null || mAnimations.length<=1)
            return;

        // Plays group 0 for true and group 1 for false, and does nothing if that group is already
        // current, so repeated calls with the same state do not replay.
        if(clickState){
            if(mAnimations[0]==mCurrentAnim){
                return;//相同直接返回不执行直接返回
            }else{
                mCurrentAnim=mAnimations[0];//正向执行
            }
        }else{
            if(mAnimations[1]==mCurrentAnim){
                return;//相同直接返回不执行直接返回
            }else{
                mCurrentAnim=mAnimations[1];//逆向执行
            }
        }

        if(mCurrentAnim==null)
            return;

        int animationsCount = mCurrentAnim.length;

        AnimationSet animSet = new AnimationSet(false);
        animSet.setRepeatMode(0);
        animSet.setFillAfter(true);
        for(int index=0;index<animationsCount;index++){
            animSet.addAnimation(mCurrentAnim[index]);
        }

        if(null != animSet.getAnimations() && animSet.getAnimations().size() != 0){
            mImage.setAnimation(animSet);
            mImage.startAnimation(animSet);
        }
    }
}
