/*
 * Root layout that fills its parent and holds two children with generated ids: a vertical footer
 * pinned to the bottom and sized to its content, and a content area pinned to the top that
 * stretches down to the footer's top edge. Hiding the footer with GONE frees its space for the
 * content. A touch flag, when cleared, makes the whole layout consume touches without passing them
 * to any child.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.utils.ResUtil;

public class GMUBaseLayout extends RelativeLayout {

    protected final LinearLayout mFooter;

    protected final LinearLayout mContent;

    protected Activity mActivity;

    private boolean mTouchAble = true;

    public GMUBaseLayout(Context context) {
        this(context, null);
    }

    protected GMUBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        mContent = new LinearLayout(context);
        // Generated ids let the ABOVE rule below refer to the footer and let other code use the
        // content id as a fragment container.
        mContent.setId(ResUtil.generateId());
        mFooter = new LinearLayout(context);
        mFooter.setId(ResUtil.generateId());

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_TOP);
        // Height is MATCH_PARENT, but ABOVE trims the bottom to the footer's top. When the footer
        // is GONE, RelativeLayout drops this rule and the content reaches the bottom.
        lp.addRule(ABOVE, mFooter.getId());
        mContent.setLayoutParams(lp);

        mFooter.setBackgroundColor(Color.TRANSPARENT);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        mFooter.setLayoutParams(lp);
        mFooter.setOrientation(LinearLayout.VERTICAL);

        addView(mContent);
        addView(mFooter);
    }

    public final LinearLayout getContent()
    {
        return mContent;
    }

    public final LinearLayout getFooter(){
        return mFooter;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 隐藏footer要使用这个方法
     */
    public void hideFooter(){
        // GONE rather than INVISIBLE, so the footer takes no space and the content can grow over
        // its area.
        getFooter().setVisibility(GONE);
    }

    /**
     * 控制主Content内部view是否可以触摸
     */
    public void setContentTouchAble(boolean touchAble){
        mTouchAble = touchAble;
    }

    /**
     * 获取主Content是否可以触摸
     */
    public boolean getContentTouchAble(){
        return mTouchAble;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With touch disabled the event is reported as handled without calling super, so no child
        // ever sees it.
        if(mTouchAble){
            try {
                return super.dispatchTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }else{
            return true;
        }
    }
}
