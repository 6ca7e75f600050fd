package com.wellebex.gmubase.widget.pullrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新容器：内容在顶部不能再向上滚动时，下拉露出头部，松开后刷新(IXScrollViewListener.onRefresh)；
 * 开启负一屏时继续下拉超过二级距离，松开打开负一屏(IXNegativeMenuListener.onOpenNegativeMenuPage)；
 * 开启上拉加载时，内容到底后上拉露出底部，松开后加载更多(IXScrollViewListener.onLoadMore)。
 * 其它直接加入的子View(如加载动画)覆盖在内容上方。
 */
public class XPullRefreshView extends FrameLayout {

    private static final float OFFSET_RADIO = 1.8f; // 手指移动距离与头部露出距离之比
    private static final int HEADER_HEIGHT_DIP = 60;
    private static final int SECONDARY_HEIGHT_DIP = 150;
    private static final int SCROLL_DURATION = 300;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_SECONDARY_READY = 3;

    private FrameLayout mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;
    private FrameLayout mFooterView;
    private TextView mFooterHint;
    private FrameLayout mContentContainer;
    private View mContentView;

    private int mHeaderHeight;
    private int mSecondaryHeight;
    private int mTouchSlop;
    private int mOffset = 0;
    private int mHeaderState = STATE_NORMAL;
    private ValueAnimator mAnimator;

    private float mDownX;
    private float mDownY;
    private float mLastY;
    private int mDragDirection = 0; // 1 下拉，-1 上拉，0 未拖动

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mEnablePullNegativeMenu = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    private String mNormalText = "下拉刷新";
    private String mReadyText = "松开刷新数据";
    private String mRefreshingText = "正在加载...";
    private String mSecondaryPullHint = "继续下拉打开负一屏";
    private String mSecondaryReleaseHint = "松开打开负一屏";

    private IXScrollViewListener mListener;
    private IXNegativeMenuListener mNegativeMenuListener;

    public XPullRefreshView(Context context) {
        super(context);
        initView(context);
    }

    public XPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XPullRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mHeaderHeight = dip2px(HEADER_HEIGHT_DIP);
        mSecondaryHeight = dip2px(SECONDARY_HEIGHT_DIP);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 头部：露出部分的高度随下拉距离变化，文字贴在露出部分的底部
        mHeaderView = new FrameLayout(context);
        LinearLayout headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context);
        mHeaderProgress.setVisibility(View.GONE);
        int progressSize = dip2px(20);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressSize, progressSize);
        progressParams.rightMargin = dip2px(8);
        headerContent.addView(mHeaderProgress, progressParams);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mHeaderHint = createText(context, 14);
        mHeaderHint.setText(mNormalText);
        texts.addView(mHeaderHint);
        mHeaderTime = createText(context, 12);
        mHeaderTime.setVisibility(View.GONE);
        texts.addView(mHeaderTime);
        headerContent.addView(texts);
        mHeaderView.addView(headerContent, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
        super.addView(mHeaderView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));

        mContentContainer = new FrameLayout(context);
        super.addView(mContentContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 底部：上拉加载时露出
        mFooterView = new FrameLayout(context);
        mFooterHint = createText(context, 14);
        mFooterHint.setGravity(Gravity.CENTER);
        mFooterView.addView(mFooterHint, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
        super.addView(mFooterView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    private TextView createText(Context context, int sp) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setSingleLine();
        return textView;
    }

    /**
     * 设置被拖动的内容视图
     */
    public void setContentView(View view) {
        mContentContainer.removeAllViews();
        mContentView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mContentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mListener = listener;
    }

    public void setIXNegativeMenuListener(IXNegativeMenuListener listener) {
        mNegativeMenuListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable && mOffset > 0 && !mPullRefreshing) {
            animateOffsetTo(0, null);
        }
    }

    public void setEnablePullNegativeMenu(boolean enable) {
        mEnablePullNegativeMenu = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable && mOffset < 0 && !mPullLoading) {
            animateOffsetTo(0, null);
        }
    }

    /**
     * 开启后内容滚动到底部松手即自动加载更多(需同时开启上拉加载)
     */
    public void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    public void setRefreshTime(String time) {
        if (TextUtils.isEmpty(time)) {
            mHeaderTime.setVisibility(View.GONE);
        } else {
            mHeaderTime.setText("最近更新：" + time);
            mHeaderTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param normalText     下拉时显示文字
     * @param readyText      释放时显示文字
     * @param refreshingText 刷新过程中显示文字
     */
    public void setRefreshText(String normalText, String readyText, String refreshingText) {
        if (!TextUtils.isEmpty(normalText)) {
            mNormalText = normalText;
        }
        if (!TextUtils.isEmpty(readyText)) {
            mReadyText = readyText;
        }
        if (!TextUtils.isEmpty(refreshingText)) {
            mRefreshingText = refreshingText;
        }
        updateHeaderText();
    }

    public void setSecondaryPullHint(String hint) {
        mSecondaryPullHint = hint;
        updateHeaderText();
    }

    public void setSecondaryReleaseHint(String hint) {
        mSecondaryReleaseHint = hint;
        updateHeaderText();
    }

    /**
     * 结束刷新，收起头部
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            animateOffsetTo(0, null);
            if (mListener != null) {
                mListener.onStopRefresh();
            }
        }
    }

    /**
     * 结束加载更多，收起底部
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            animateOffsetTo(0, null);
            if (mListener != null) {
                mListener.onStopLoadMore();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (dy > 0 && canPullDown()) {
                        mDragDirection = 1;
                    } else if (dy < 0 && canPullUp()) {
                        mDragDirection = -1;
                    }
                    if (mDragDirection != 0) {
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mEnableAutoLoad && canPullUp()) {
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragDirection == 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                return super.onTouchEvent(ev) || canPullDown() || canPullUp();
            }
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !onInterceptTouchEvent(ev)) {
                return super.onTouchEvent(ev);
            }
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float delta = (ev.getY() - mLastY) / OFFSET_RADIO;
                mLastY = ev.getY();
                int offset = (int) (mOffset + delta);
                if (mDragDirection > 0) {
                    setOffset(Math.max(0, offset));
                    updateHeaderState();
                } else {
                    setOffset(Math.min(0, offset));
                    mFooterHint.setText(-mOffset >= mHeaderHeight ? "松开载入更多" : "上拉加载更多");
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mDragDirection;
                mDragDirection = 0;
                if (direction > 0) {
                    releaseHeader();
                } else if (-mOffset >= mHeaderHeight) {
                    startLoadMore();
                } else {
                    animateOffsetTo(0, null);
                }
                return true;
            default:
                return true;
        }
    }

    private void releaseHeader() {
        if (mHeaderState == STATE_SECONDARY_READY) {
            setHeaderState(STATE_NORMAL);
            animateOffsetTo(0, new Runnable() {
                @Override
                public void run() {
                    if (mNegativeMenuListener != null) {
                        mNegativeMenuListener.onOpenNegativeMenuPage();
                    }
                }
            });
        } else if (mHeaderState == STATE_READY) {
            mPullRefreshing = true;
            setHeaderState(STATE_REFRESHING);
            animateOffsetTo(mHeaderHeight, null);
            if (mListener != null) {
                mListener.onRefresh();
            }
        } else {
            animateOffsetTo(0, null);
        }
    }

    private void startLoadMore() {
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterHint.setText(mRefreshingText);
        animateOffsetTo(-mHeaderHeight, null);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private boolean canPullDown() {
        if ((!mEnablePullRefresh && !mEnablePullNegativeMenu) || mPullRefreshing || mPullLoading) {
            return false;
        }
        if (mListener != null && !Boolean.TRUE.equals(mListener.computeScrollVerticalDistance())) {
            return false;
        }
        return mContentView == null || !canScroll(mContentView, -1);
    }

    private boolean canPullUp() {
        if (!mEnablePullLoad || mPullRefreshing || mPullLoading) {
            return false;
        }
        return mContentView == null || !canScroll(mContentView, 1);
    }

    /**
     * 内容或其中可见的子View能否继续向 direction 方向滚动(负数为向上)
     */
    private boolean canScroll(View view, int direction) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateHeaderState() {
        if (mPullRefreshing) {
            return;
        }
        if (mEnablePullNegativeMenu && mOffset >= mSecondaryHeight) {
            setHeaderState(STATE_SECONDARY_READY);
        } else if (mEnablePullRefresh && mOffset >= mHeaderHeight) {
            setHeaderState(STATE_READY);
        } else {
            setHeaderState(STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        if (mHeaderState == state) {
            return;
        }
        mHeaderState = state;
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        updateHeaderText();
    }

    private void updateHeaderText() {
        switch (mHeaderState) {
            case STATE_READY:
                mHeaderHint.setText(mReadyText);
                break;
            case STATE_REFRESHING:
                mHeaderHint.setText(mRefreshingText);
                break;
            case STATE_SECONDARY_READY:
                mHeaderHint.setText(mSecondaryReleaseHint);
                break;
            default:
                if (!mEnablePullRefresh || (mEnablePullNegativeMenu && mOffset >= mHeaderHeight)) {
                    mHeaderHint.setText(mSecondaryPullHint);
                } else {
                    mHeaderHint.setText(mNormalText);
                }
                break;
        }
    }

    /**
     * 内容下移 offset(负数为上移)，头部/底部露出相应高度
     */
    private void setOffset(int offset) {
        mOffset = offset;
        mContentContainer.setTranslationY(offset);
        ViewGroup.LayoutParams headerParams = mHeaderView.getLayoutParams();
        headerParams.height = Math.max(offset, 0);
        mHeaderView.setLayoutParams(headerParams);
        ViewGroup.LayoutParams footerParams = mFooterView.getLayoutParams();
        footerParams.height = Math.max(-offset, 0);
        mFooterView.setLayoutParams(footerParams);
        if (mHeaderState == STATE_NORMAL) {
            updateHeaderText();
        }
    }

    private void animateOffsetTo(int target, final Runnable endAction) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOffset == target) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(SCROLL_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator = null;
                if (!canceled && endAction != null) {
                    endAction.run();
                }
            }
        });
        mAnimator.start();
    }

    private int dip2px(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 下拉刷新/上拉加载监听
     */
    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();

        void onStopRefresh();

        void onStopLoadMore();

        /**
         * 内容是否处于可下拉的位置(顶部)
         */
        Boolean computeScrollVerticalDistance();
    }

    /**
     * 下拉打开负一屏监听
     */
    public interface IXNegativeMenuListener {
        void onOpenNegativeMenuPage();
    }
}
