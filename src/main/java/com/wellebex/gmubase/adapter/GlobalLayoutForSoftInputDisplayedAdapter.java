/*
 * Watches every global layout pass of the activity's base layout and reacts to the soft keyboard
 * opening or closing. Each pass reads the window's visible frame. An optional listener receives
 * the keyboard height. A focused WebView gets the base layout shrunk to the visible area. Other
 * focused views follow the soft input mode: pan mode scrolls the nearest scroll container so the
 * touch point or field clears the keyboard, and resize mode shifts the base layout's bottom
 * margin. Fields carry the last visible bottom, the scrolled parent and the amount to undo between
 * passes. hideSoftInputWindow closes the keyboard and restores the base layout height.
 */
package com.wellebex.gmubase.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.wellebex.gmubase.Interface.IKeyBoardHeightChanged;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

public class GlobalLayoutForSoftInputDisplayedAdapter implements ViewTreeObserver.OnGlobalLayoutListener {

    private PageBaseActivity mActivity;

    /**
     * Horizontal offset passed to every scrollBy; it is never reassigned, so scrolling is vertical
     * only.
     */
    private int mOldScrollX = 0;
    private int mOldScrollY = 0;
    /**
     * Scroll-container flag to put back on the scrolled parent once the keyboard hides.
     */
    private boolean mOldScrollContainer = true;

    /**
     * True from a pan-mode scroll until the matching scroll back, so a later keyboard-visible pass
     * does not scroll again.
     */
    private boolean mScrolled = false;
    /**
     * View whose window token hideSoftInputWindow uses; set on each pass where the input method
     * manager reports active.
     */
    private View mSoftInputAttachedWindow = null;
    private int[] location;
    private int locationY;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;   // 键盘展开时候的高度，定位成员变量是为了展开键盘时候判断键盘尺寸是否发生变化。
    /**
     * View handled when the keyboard opened; while it is set, it replaces a newly focused view of
     * another class, so the undo targets the same view.
     */
    private View oldFocusView = null;

    /**
     * Visible-frame bottom from the previous pan or resize pass; 0 means not yet seeded.
     */
    private int mPreviousBottom;
    /**
     * Baseline bottom for the height listener; -1 until the first pass, which always resets it
     * because mLastActivityRight also starts at -1.
     */
    private int mLastActivityBottom = -1;
    private int mLastActivityRight = -1;
    /**
     * Scroll amount still to undo; Integer.MIN_VALUE when nothing is pending.
     */
    private int mHeightDifferece = Integer.MIN_VALUE;
    /**
     * Rotation recorded at the end of the non-WebView path; -1 before that path first completes.
     */
    private int mLastOritation = -1;
    private View mViewParent = null;


    /**
     * Last height sent to the listener, so repeats are not reported; -1 after a baseline reset, so
     * the next qualifying value always differs.
     */
    private int mLastKeyBoardHeight = -1;
    private IKeyBoardHeightChanged mKeyBoardListener;


    public GlobalLayoutForSoftInputDisplayedAdapter(PageBaseActivity act) {
        mActivity = act;
        BaseLayout baseLayout = mActivity.getBaseLayout();
        // The cast requires the base layout's parent to give it FrameLayout.LayoutParams. This
        // same params object is later changed in place for height and bottom margin.
        frameLayoutParams = (FrameLayout.LayoutParams) baseLayout.getLayoutParams();
        // This registration drives onGlobalLayout, which then runs on every later layout pass of
        // that tree.
        baseLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardStateListener(IKeyBoardHeightChanged listener) {
        mKeyBoardListener = listener;
    }

    @TargetApi(16)
    @Override
    public void onGlobalLayout() {

        if (mActivity == null)
            return;

        WindowManager.LayoutParams lps = mActivity.getWindow().getAttributes();

        Rect r = new Rect();
        // r is the window area left visible in screen coordinates; its bottom rises when the
        // keyboard opens.
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Display display = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        // getRealSize needs API 17, so below that outPoint stays 0,0. The quarter-screen threshold
        // then becomes 0, and any bottom change counts.
        if (Build.VERSION.SDK_INT >= 14) {
            if (Build.VERSION.SDK_INT >= 17)
                display.getRealSize(outPoint);
        }
        if (mKeyBoardListener != null) {
            // Reset the baseline when the right edge changes (first pass, rotation) or when, in
            // portrait, the visible bottom lies above the screen width; h is then 0 for this pass.
            if (mLastActivityRight != r.right || ((outPoint.x < outPoint.y) && (r.bottom < outPoint.x))) {
                mLastActivityBottom = r.bottom;
                mLastKeyBoardHeight = -1;
            }

            if (mLastActivityBottom != -1) {
                int h = mLastActivityBottom - r.bottom;
                // Only a change larger than a quarter of the screen height counts. Example on
                // 1080x1920: a bottom going from 1920 to 1100 gives h = 820 > 480, so
                // onChanged(820). Returning to 1920 gives -820, clamped to 0; since 1920 > 1536,
                // the listener then gets 0.
                if (h != 0 && (Math.abs(h) > outPoint.y / 4)) {
                    if (h < 0) h = 0;
                    // A grow that leaves the bottom at or below four fifths of the screen counts
                    // as the keyboard still being up, so the last height is kept and nothing is
                    // reported.
                    if (h == 0 && r.bottom <= (outPoint.y * 4 / 5)) {
                        h = mLastKeyBoardHeight;
                    }
                    if (h != mLastKeyBoardHeight) {
                        mKeyBoardListener.onChanged(h);
                        mLastKeyBoardHeight = h;
                    }
                }
            }

            // The baseline moves on every pass, so the jump must exceed the threshold between two
            // consecutive passes.
            mLastActivityBottom = r.bottom;
            mLastActivityRight = r.right;
        }

        Display d = mActivity.getWindowManager().getDefaultDisplay();
        int oritation = d.getRotation();
        // Skipped on the very first recorded rotation because mLastOritation is still -1 then.
        if (mLastOritation != oritation && mLastOritation != -1) {
            mActivity.resetTouchDown();
        }

        int lastTouchDownY = mActivity.getLastTouchDownY();


        View fouseView = mActivity.getCurrentFocus();
        if (fouseView == null) {
            return;
        } else if (oldFocusView != null && !oldFocusView.getClass().getName().equals(fouseView.getClass().getName())) {
            fouseView = oldFocusView;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            mSoftInputAttachedWindow = fouseView;
        }

        location = new int[2];
        fouseView.getLocationOnScreen(location);
        locationY = location[1];
        // Detection is by class name, so any class whose name contains WebView takes this path;
        // this path never updates mLastOritation.
        if (fouseView.getClass().getName().contains("WebView")) {
            int computeUsableHeight = computeUsableHeight();

            // Runs only when the visible bottom changed since the last adjustment, so the pass
            // triggered by the requestLayout below stops here.
            if (computeUsableHeight != usableHeightPrevious && frameLayoutParams != null) {
                int basalayoutHeight = mActivity.getBaseLayout().getHeight();
                int heightDifference = basalayoutHeight - computeUsableHeight;
                // Example: base layout 1800 high and visible bottom 1000 give a difference of 800
                // > 450, so the height becomes 1000. A difference of a quarter or less restores
                // MATCH_PARENT.
                if (heightDifference > (basalayoutHeight / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = basalayoutHeight - heightDifference;
                    oldFocusView = fouseView;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    oldFocusView = null;
                }
                mActivity.getBaseLayout().requestLayout();
                usableHeightPrevious = computeUsableHeight;
            }
        } else {
            // The mode is tested as a bit mask; SOFT_INPUT_ADJUST_NOTHING sets both the pan and
            // resize bits, so it also takes this branch.
            if ((lps.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) { // 这里针对的是降低整个父布局，控件会自动适配,这种模式下竟然调用2次，分别是键盘展开的时候，就会有个动画走到只剩这个EditText，整个界面能看到的时候结束。

                View parentView = (View) fouseView.getParent();
                // A view attached directly to the decor has no container to scroll; this return
                // also skips recording mPreviousBottom and the rotation.
                if (parentView == mActivity.getWindow().getDecorView()) {
                    return;
                }

                if (parentView != null) {
                    int windowHeight = mActivity.getWindow().getDecorView().getHeight();
                    // A visible bottom above four fifths of the decor height is treated as the
                    // keyboard being shown.
                    if (r.bottom < windowHeight * 4 / 5) {
                        // the keypad is showing
                        // 可能没有触发Touch事件，比如说系统的键盘（键盘点击空白处漂浮起来的，然后=，或者按返回键回去的）
                        // 此时直接把Edittext移到看得到的地方
                        int scrollLimited = 0;
                        // Scroll so the reference point sits 150 px above the visible bottom: the
                        // last touch Y for most views, the view's own screen Y for WXEditText
                        // classes. Example: touch at 1200 with bottom 1100 gives 250. Nothing
                        // happens while an earlier scroll is still pending.
                        if (!mScrolled && lastTouchDownY + 150 > r.bottom && !fouseView.getClass().getName().contains("WXEditText")) {
                            scrollLimited = lastTouchDownY + 150 - r.bottom;
                        } else if (!mScrolled && locationY + 150 > r.bottom && fouseView.getClass().getName().contains("WXEditText")) {
                            scrollLimited = locationY + 150 - r.bottom;
                        }

                        if (scrollLimited > 0) {
                            // isScrollContainer needs API 16; older versions assume true, so the
                            // direct parent is scrolled.
                            if (Build.VERSION.SDK_INT < 16) {
                                mOldScrollContainer = true;
                            } else {
                                mOldScrollContainer = parentView.isScrollContainer();
                            }

                            // walk up to the nearest scroll container, or make the content / base layout one
                            boolean scrollContainer = mOldScrollContainer;
                            if (!scrollContainer) {
                                // Stops at the first ancestor that is already a scroll container.
                                // If it reaches the content view or base layout first, it marks
                                // that view as one and leaves mOldScrollContainer false, so the
                                // flag is cleared again on restore. Reaching the decor aborts
                                // without scrolling.
                                do {
                                    scrollContainer = parentView.isScrollContainer();
                                    if (parentView == mActivity.getmLayout().getContent()) {
                                        parentView.setScrollContainer(true);
                                        break;
                                    } else if (parentView == mActivity.getBaseLayout()) {
                                        parentView.setScrollContainer(true);
                                        break;
                                    } else if (parentView == mActivity.getWindow().getDecorView()) {
                                        return;
                                    } else if (scrollContainer) {
                                        mOldScrollContainer = true;
                                        break;
                                    } else {
                                        parentView = (View) parentView.getParent();
                                    }
                                } while (true);

                            }

                            mViewParent = parentView;
                            mScrolled = true;

                            // The view and amount are stored so the hide path can scroll the same
                            // view back by exactly this much.
                            parentView.scrollBy(mOldScrollX, scrollLimited);

                            mHeightDifferece = scrollLimited;
                            parentView.requestLayout();
                        }


                        oldFocusView = fouseView;
                    } else {
                        // keyboard is hidden
                        if (mScrolled) {
                            mScrolled = false;
                            if (mViewParent != null) {
                                // Undo the scroll, restore the original flag, then clear the
                                // pending state so the next keyboard open can scroll again.
                                mViewParent.scrollBy(mOldScrollX, 0 - mHeightDifferece);
                                mViewParent.setScrollContainer(mOldScrollContainer);
                                mHeightDifferece = Integer.MIN_VALUE;
                                mViewParent = null;
                            }
                        }
                        oldFocusView = null;
                    }
                }

                mPreviousBottom = r.bottom;
            } else if ((lps.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {  // 这种模式下竟然进来2次,这种模式下只触发一次
                // The first pass only seeds the baseline; unchanged bottoms, including the pass
                // caused by the requestLayout below, stop here.
                if (mPreviousBottom == 0)
                    mPreviousBottom = r.bottom;

                if (mPreviousBottom == r.bottom)
                    return;

                // diff is the base layout's bottom shifted by the visible frame's top; heightDif
                // is positive when the visible area shrank.
                int diff = mActivity.getBaseLayout().getBottom() + r.top;
                int heightDif = mPreviousBottom - r.bottom;


                // If the layout already ends within the new visible area after a shrink, or
                // reaches past it after a grow, the system has resized it, so only the baseline
                // moves.
                if (diff != 0 && heightDif > 0 && diff <= r.bottom) {
                    mPreviousBottom = r.bottom;
                    return; // already resized, don't do it again
                } else if (diff != 0 && heightDif < 0 && diff >= r.bottom) {
                    mPreviousBottom = r.bottom;
                    return; // already resized, don't do it again
                } else {

                    if (frameLayoutParams != null && mActivity != null) {
                        // Example: a bottom moving from 1920 to 1100 adds 820 to the margin; a
                        // later return to 1920 adds -820, restoring it.
                        frameLayoutParams.bottomMargin += heightDif;
                        mActivity.getBaseLayout().requestLayout();
                    }
                }

                mPreviousBottom = r.bottom;
            }

            mLastOritation = oritation;
        }
    }

    /**
     * Returns the bottom edge of the base layout's visible frame, a screen coordinate rather than
     * a height; the WebView branch and hideSoftInputWindow compare it with earlier values.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mActivity.getBaseLayout().getWindowVisibleDisplayFrame(r);
        return (r.bottom);
    }

    public void hideSoftInputWindow() {

        if (mActivity != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Uses the view remembered while input was active, since focus may have moved
                // since then; the reference is dropped after hiding.
                if (imm.isActive() && mSoftInputAttachedWindow != null) {
                    imm.hideSoftInputFromWindow(mSoftInputAttachedWindow.getWindowToken(), 0);
                    mSoftInputAttachedWindow = null;
                }
            }
            // runOnUiThread runs the layout change at once on the UI thread and posts it from any
            // other thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (frameLayoutParams != null) {
                        frameLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }

                    if (mActivity.getBaseLayout() != null) {
                        mActivity.getBaseLayout().requestLayout();
                        // Refreshing the baseline stops the WebView branch from treating the
                        // current visible bottom as a new change.
                        usableHeightPrevious = computeUsableHeight();
                    }
                }
            });
        }

    }
}
