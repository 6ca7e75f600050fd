/*
 * Shows a draggable floating button on a BaseLayout and snaps it to the nearest allowed edge when
 * released. initConfig reads the image, size, idle alpha, margin and snap edges from JSON, and
 * createDragBall builds the ViewDragHelper. The host layout must forward its attach, detach,
 * layout, touch and computeScroll callbacks, and init must run before any touch arrives, because
 * dragHelper only exists after createDragBall. The position and an "active" flag persist in
 * SharedPreferences, and a delayed runnable dims the button to alpha after waitingTime ms. When a
 * drag settles, the shared PositionObservable makes every registered instance re-run
 * restorePosition.
 */
package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.ViewDragHelper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.BaseLayout;
import com.wellebex.gmubase.widget.EdgeDynamicImageView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssistiveTouch implements Observer, AssistiveTouchListener {

    public static final String KEY_ACTIVATE = "KEY_ACTIVATE";
    public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
    public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";
    private static final String EDGE_LEFT = "left";
    private static final String EDGE_TOP = "top";
    private static final String EDGE_RIGHT = "right";
    private static final String EDGE_BOTTOM = "bottom";

    private String src;
    private String action;
    /**
     * Delay in milliseconds before the button dims; a missing or non-positive config value gives
     * 5000.
     */
    private double waitingTime = 5000;
    private double alpha = 0.5;
    private double height = 60;
    private double width = 60;
    /**
     * Read in dp, then converted to pixels in initConfig; yMargin is always copied from it, so one
     * "margin" value insets both axes.
     */
    private double xMargin = 18;
    private double yMargin = 18;
    private double cornerRadius = 0;
    /**
     * Names of the edges the button may snap to; stays null until initConfig, which falls back to
     * all four when the config gives no array.
     */
    private ArrayList<String> adsorptionEdges;

    JSONObject config;
    private Context context;
    ViewDragHelper dragHelper;
    EdgeDynamicImageView floatingBtn;
    BaseLayout floatingDraggedView;
    PositionObservable observable = PositionObservable.getInstance();
    /**
     * Edge picked by the last releaseView, or empty when no edge won; computeScroll reads it to
     * choose the edge animation.
     */
    private String currentEdge = "";
    /**
     * Set when a slide starts so that computeScroll plays the edge animation and saves the
     * position once, when settling ends.
     */
    private boolean smoothScroll = false;
    /**
     * Bound to the looper of the constructing thread and used only to schedule and cancel the dim
     * runnable; mainHandler uses the context's main looper.
     */
    private Handler handler = new Handler();
    private Handler mainHandler;
    /**
     * Holds KEY_FLOATING_X/Y and KEY_ACTIVATE in the "FloatingDraggedView" file, opened with mode
     * 0 (private).
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Registers with the static PositionObservable, so the instance stays in its observer list
     * until onDetachedFromWindow removes it.
     */
    public AssistiveTouch(Context context, BaseLayout baseLayout) {
        this.context = context;
        mainHandler = new Handler(context.getMainLooper());
        floatingBtn = new EdgeDynamicImageView(context);
        floatingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuDialog();
            }
        });
        floatingDraggedView = baseLayout;
        observable.addObserver(this);
        sp = context.getSharedPreferences("FloatingDraggedView", 0);
        editor = sp.edit();
    }

    /**
     * Must be called before touch events reach this object, because onInterceptTouchEvent and
     * onTouchEvent use dragHelper without a null check.
     */
    public void init(JSONObject config) {
        initConfig(config);
        createDragBall();
    }

    private void initConfig(JSONObject config) {
        this.config = config;
        if (this.config != null) {

            src = this.config.optString("src");
            action = this.config.optString("action");

            // A value of -1 or 0, or no value, gives 5000; a value of 3000 gives 3000.
            waitingTime = this.config.optDouble("waitingTime", 5000) > 0 ? this.config.optDouble("waitingTime", 5000) : 5000;
            alpha = this.config.optDouble("alpha", 0.5);
            // An out-of-range value such as 1.5 or -0.2 resets to 0.5.
            if (alpha < 0 || alpha > 1) {
                alpha = 0.5;
            }
            height = this.config.optDouble("height", 60) > 0 ? this.config.optDouble("height", 60) : 60;
            width = this.config.optDouble("width", 60) > 0 ? this.config.optDouble("width", 60) : 60;
            // Zero is accepted, and a negative value falls back to 18 dp.
            xMargin = this.config.optDouble("margin", 18) >= 0 ? this.config.optDouble("margin", 18) : 18;
            // Only a real JSON number is used; the instanceof check keeps a numeric string such as
            // "8" out, so it gives 0.
            if (this.config.opt("cornerRadius") instanceof Number) {
                cornerRadius = this.config.optDouble("cornerRadius", 0);
            } else {
                cornerRadius = 0;
            }

            // Entries are kept as given, so a name matching no edge never matches later. An empty
            // array leaves an empty list with no default, so releaseView picks no edge and
            // restorePosition uses the right-aligned fallback.
            JSONArray array = this.config.optJSONArray("adsorptionEdges");
            if (array != null) {
                adsorptionEdges = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    String key = array.optString(i, "");
                    adsorptionEdges.add(key);
                }
            }

        } else {
            src = null;
            action = null;
            waitingTime = 5000;
            alpha = 0.5;
            height = 60;
            width = 60;
            xMargin = 18;
            cornerRadius = 0;
        }

        if (adsorptionEdges == null) {
            adsorptionEdges = new ArrayList<>(4);
            adsorptionEdges.add(EDGE_LEFT);
            adsorptionEdges.add(EDGE_RIGHT);
            adsorptionEdges.add(EDGE_TOP);
            adsorptionEdges.add(EDGE_BOTTOM);
        }

        floatingBtn.setCornerRadius(GmuUtils.dip2px(context, (float) cornerRadius));
        // The margin becomes pixels here, because releaseView and restorePosition compare it
        // directly with view coordinates.
        xMargin = GmuUtils.dip2px(context, (float) xMargin);
        yMargin = xMargin;

        if (!TextUtils.isEmpty(src)) {
            // For a context whose class is named GMUActivity, the image is loaded one second later
            // on the main looper; otherwise it loads right away on the calling thread.
            if("GMUActivity".equals(context.getClass().getSimpleName())){
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If no image can be produced, the button is hidden rather than shown
                        // empty.
                        Bitmap bitmap = getBallBg(src);
                        if (bitmap != null) {
                            floatingBtn.setImageBitmap(bitmap);
                        } else {
                            floatingBtn.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }else{
                Bitmap bitmap = getBallBg(src);
                if (bitmap != null) {
                    floatingBtn.setImageBitmap(bitmap);
                } else {
                    floatingBtn.setVisibility(View.GONE);
                }
            }

        } else {
            floatingBtn.setVisibility(View.GONE);
        }

    }

    private Bitmap getBallBg(String src) {
        if(src.startsWith("base64://")){
            return ImageTool.base64ToBitmap(src.substring(9));
        }
        return ImageTool.getImageFromGmuIconFolder(context, src);
    }

    /**
     * Shows the button at full opacity, cancels any pending dim and stores active=true. It does
     * not reschedule the dim; that happens when a drag settles or in restorePosition.
     */
    public void activateBall() {
        if (floatingBtn == null) {
            return;
        }
        floatingBtn.setAlpha(1);
        handler.removeCallbacks(runnable);
        if (editor == null) {
            return;
        }
        editor.putBoolean(KEY_ACTIVATE, true);
        editor.commit();
    }

    /**
     * Runs on handler after waitingTime and switches to the UI thread through the context, which
     * must therefore be an Activity. It dims the button and stores active=false, so later
     * restorePosition calls keep it dim.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (floatingBtn == null) {
                        return;
                    }

                    floatingBtn.setAlpha((float) alpha);
                    if (editor == null) {
                        return;
                    }
                    editor.putBoolean(KEY_ACTIVATE, false);
                    editor.commit();
                }
            });
        }
    };

    /**
     * Opens the GMU named by the configured action; with no action, a click does nothing.
     */
    public void showMenuDialog() {
        if(TextUtils.isEmpty(action)){
            return;
        }
        GmuManager.getInstance().openGmu(context,action,null,null);
    }

    /**
     * Places the button at its saved coordinates, using -1 for both as "nothing saved". With
     * nothing saved, the first allowed edge in the order right, left, bottom, top sets the spot.
     * Example with a 1080x1920 parent, 180 px button and 54 px margin: the right spot is x =
     * 1080-180-54 = 846 and y = 1920*2/3 = 1280.
     */
    public void restorePosition() {
        if (sp == null || floatingBtn == null) {
            return;
        }
        float x = sp.getFloat(KEY_FLOATING_X, -1);
        float y = sp.getFloat(KEY_FLOATING_Y, -1);
        if (x == -1 && y == -1) {
            if(adsorptionEdges.contains(EDGE_RIGHT)){
                //float右对齐的坐标
                x = (floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth()) - (float) xMargin;
                y = (floatingDraggedView.getMeasuredHeight() * 2) / 3;
            }else if(adsorptionEdges.contains(EDGE_LEFT)){
                //float左对齐的坐标
                x = (float) xMargin;
                y = (floatingDraggedView.getMeasuredHeight() * 2) / 3;
            }else if(adsorptionEdges.contains(EDGE_BOTTOM)){
                //float底部对齐的坐标
                x = floatingDraggedView.getMeasuredWidth()/2;
                y = (floatingDraggedView.getMeasuredHeight() - floatingBtn.getMeasuredHeight()) - (float) yMargin;
            }else if(adsorptionEdges.contains(EDGE_TOP)){
                //float顶部对齐的坐标
                x = floatingDraggedView.getMeasuredWidth()/2;
                y = (float) yMargin;
            }else{
                //float默认右对齐的坐标
                x = (floatingDraggedView.getMeasuredWidth() - floatingBtn.getMeasuredWidth()) - (float) xMargin;
                y = (floatingDraggedView.getMeasuredHeight() * 2) / 3;
            }
        }
        // Lays the child out directly with absolute bounds. Because onLayout calls this method,
        // the saved spot wins over the parent's own layout on every pass.
        floatingBtn.layout((int) x, (int) y, (int) x + floatingBtn.getMeasuredWidth(), (int) y + floatingBtn.getMeasuredHeight());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatingBtn == null) {
                    return;
                }
                // An active button shows fully and gets a fresh dim timer; an inactive one is
                // dimmed and any pending timer is cancelled.
                if (sp.getBoolean(KEY_ACTIVATE, false)) {
                    floatingBtn.setAlpha(1f);
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, (long) waitingTime);
                } else {
                    floatingBtn.setAlpha((float) alpha);
                    handler.removeCallbacks(runnable);
                }
            }
        });
    }

    /**
     * Stores getX/getY and commits synchronously. This runs on every drag step through
     * onViewPositionChanged, not only when the drag ends.
     */
    void savePosition() {
        if (editor != null && floatingBtn != null) {
            float x = floatingBtn.getX();
            float y = floatingBtn.getY();
            editor.putFloat(KEY_FLOATING_X, x);
            editor.putFloat(KEY_FLOATING_Y, y);
            editor.commit();
        }
    }

    /**
     * Called through PositionObservable when any instance's drag starts settling, so every
     * attached button reloads the stored position and active state.
     */
    @Override
    public void update(Observable observable, Object o) {
        restorePosition();
    }


    public void onLayout(boolean changed, int l, int t, int r, int b) {
        restorePosition();
    }

    /**
     * Saves before unregistering so the next attach restores the last spot, and cancels the dim so
     * it cannot fire after detach.
     */
    public void onDetachedFromWindow() {
        savePosition();
        observable.deleteObserver(this);
        handler.removeCallbacks(runnable);
    }

    public void onAttachedToWindow() {

        // Width and height are in dp and converted to pixels; index -1 appends the button after
        // the existing children.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                GmuUtils.dip2px(context, (float) width), GmuUtils.dip2px(context, (float) height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        floatingDraggedView.addView(floatingBtn, -1, layoutParams);

        // Posted so that it runs after layout, when measured sizes are known; isInitAnim=true
        // makes the snap jump instead of slide.
        floatingBtn.post(new Runnable() {
            @Override
            public void run() {
                releaseView(floatingBtn, true);
            }
        });
        handler.postDelayed(runnable, (long) waitingTime);
        // For GMUActivity or a direct subclass of it, the button starts as active, so
        // restorePosition shows it fully and starts the dim timer.
        if ("GMUActivity".equals(context.getClass().getSimpleName()) || "GMUActivity".equals(context.getClass().getSuperclass().getSimpleName())) {
            if (editor != null) {
                editor.putBoolean(KEY_ACTIVATE, true);
                editor.commit();
            }
        }
    }

    private void createDragBall() {
        dragHelper = ViewDragHelper.create(floatingDraggedView, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                return view == floatingBtn;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Keeps the button fully inside the parent. Example: parent height 1920, child
                // 180, top 1800 becomes 1740, and top -20 becomes 0.
                if (top > floatingDraggedView.getHeight() - child.getMeasuredHeight()) {
                    top = floatingDraggedView.getHeight() - child.getMeasuredHeight();
                } else if (top < 0) {
                    top = 0;
                }
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (left > floatingDraggedView.getWidth() - child.getMeasuredWidth()) {
                    left = floatingDraggedView.getWidth() - child.getMeasuredWidth();
                } else if (left < 0) {
                    left = 0;
                }
                return left;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A positive range lets ViewDragHelper capture the button even though it is
                // clickable; a zero range would leave the touch to the click listener.
                return floatingDraggedView.getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return floatingDraggedView.getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                savePosition();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                super.onViewDragStateChanged(state);
                // Settling starts after a release that triggers a slide. The dim is rescheduled,
                // and every observer, this one included, re-runs restorePosition.
                if (state == ViewDragHelper.STATE_SETTLING) {
                    handler.postDelayed(runnable, (long) waitingTime);
                    observable.update();
                } else if (state == ViewDragHelper.STATE_DRAGGING) {
                    // Touching the button to drag it wakes it and resets the edge animation left
                    // by the last snap.
                    activateBall();
                    floatingBtn.animReset();
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild == floatingBtn) {
                    releaseView(releasedChild, false);
                }
            }
        });
        floatingDraggedView.setAssistiveTouchListener(this);
    }

    /**
     * 域值 用户记录到各个边缘的距离
     */
    private void releaseView(View releasedChild, boolean isInitAnim) {
        // Finds the nearest allowed edge on each axis, picks the closer axis, and moves the button
        // there, inset by the margin.
        float x = floatingBtn.getX();
        float y = floatingBtn.getY();
        // Float.MAX_VALUE stands for "no horizontal edge allowed", so that axis can never win the
        // comparison below.
        float fHorizontal = Float.MAX_VALUE;
        String edgeForHorizontal = "";
        //判断左右边缘域值（左右你看我我看你）
        if (adsorptionEdges.contains(EDGE_LEFT) && !adsorptionEdges.contains(EDGE_RIGHT)) {
            fHorizontal = x;
            edgeForHorizontal = EDGE_LEFT;
        } else if (!adsorptionEdges.contains(EDGE_LEFT) && adsorptionEdges.contains(EDGE_RIGHT)) {
            fHorizontal = floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() - x;
            edgeForHorizontal = EDGE_RIGHT;
        } else if (adsorptionEdges.contains(EDGE_LEFT) && adsorptionEdges.contains(EDGE_RIGHT)) {
            //判断居中的X坐标 使用图标坐标判断 不使用居中标准
            if (x < ((float) floatingDraggedView.getMeasuredWidth() / 2) - ((float) releasedChild.getMeasuredWidth() / 2)) {
                // The split is the x at which the button would be centered. With a 1080 parent and
                // a 180 button it is 450: x=400 goes left at distance 400, and x=500 goes right at
                // distance 1080-180-500=400.
                fHorizontal = x;
                edgeForHorizontal = EDGE_LEFT;
            } else {
                fHorizontal = floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth() - x;
                edgeForHorizontal = EDGE_RIGHT;
            }
        }

        //判断上下边缘域值
        float fVertical = Float.MAX_VALUE;
        // edgeForERT holds the chosen vertical edge and follows the same rule as the horizontal
        // one.
        String edgeForERT = "";
        if (adsorptionEdges.contains(EDGE_TOP) && !adsorptionEdges.contains(EDGE_BOTTOM)) {
            fVertical = y;
            edgeForERT = EDGE_TOP;
        } else if (!adsorptionEdges.contains(EDGE_TOP) && adsorptionEdges.contains(EDGE_BOTTOM)) {
            fVertical = floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - y;
            edgeForERT = EDGE_BOTTOM;
        } else if (adsorptionEdges.contains(EDGE_TOP) && adsorptionEdges.contains(EDGE_BOTTOM)) {
            //判断居中的Y坐标 使用图标坐标判断 不使用居中标准
            if (y < ((float) floatingDraggedView.getMeasuredHeight() / 2) - ((float) releasedChild.getMeasuredHeight() / 2)) {
                fVertical = y;
                edgeForERT = EDGE_TOP;
            } else {
                fVertical = floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - y;
                edgeForERT = EDGE_BOTTOM;
            }
        }

        //判断哪个最近，与 领域值比较大小
        if (fHorizontal < fVertical) {
            // The axis with the smaller distance wins; e.g. a horizontal distance of 400 and a
            // vertical one of 300 snap to top or bottom. Equal distances, including both MAX_VALUE
            // when no edge is allowed, leave currentEdge empty.
            currentEdge = edgeForHorizontal;
            if (EDGE_LEFT.equals(currentEdge)) {
                x = (float) xMargin;
            } else if (EDGE_RIGHT.equals(currentEdge)) {
                x = (floatingDraggedView.getMeasuredWidth() - releasedChild.getMeasuredWidth()) - (float) xMargin;
            }
        } else if (fHorizontal > fVertical) {
            currentEdge = edgeForERT;
            if (EDGE_TOP.equals(currentEdge)) {
                y = (float) yMargin;
            } else if (EDGE_BOTTOM.equals(currentEdge)) {
                y = (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight()) - (float) yMargin;
            }
        } else {
            currentEdge = "";
        }
        //判断XY坐标是否在显示范围内
        boolean move = false;
        // Keeps the button at least one margin inside the parent on both axes; move records
        // whether this clamp alone requires a slide.
        if (x < xMargin) {
            x = (float) xMargin;
            move = true;
        } else if (x > floatingDraggedView.getMeasuredWidth() - xMargin - releasedChild.getMeasuredWidth()) {
            x = (float) (floatingDraggedView.getMeasuredWidth() - xMargin - releasedChild.getMeasuredWidth());
            move = true;
        }
        if (y < yMargin) {
            y = (float) yMargin;
            move = true;
        } else if (y > floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - yMargin) {
            y = (float) (floatingDraggedView.getMeasuredHeight() - releasedChild.getMeasuredHeight() - yMargin);
            move = true;
        }

        if (!currentEdge.isEmpty()) {
            // The first placement jumps into position, plays the edge animation and saves at once.
            // A user release slides instead, and computeScroll animates and saves when the slide
            // ends.
            if (isInitAnim) {
                releasedChild.layout((int) x, (int) y, (int) (x + releasedChild.getMeasuredWidth()),
                        (int) (y + releasedChild.getMeasuredHeight()));
                if (EDGE_LEFT.equals(currentEdge)) {
                    floatingBtn.animLeft();
                } else if (EDGE_RIGHT.equals(currentEdge)) {
                    floatingBtn.animRight();
                } else if (EDGE_TOP.equals(currentEdge)) {
                    floatingBtn.animTop();
                } else if (EDGE_BOTTOM.equals(currentEdge)) {
                    floatingBtn.animBottom();
                }
                savePosition();
            } else {
                smoothScroll = true;
                dragHelper.smoothSlideViewTo(releasedChild, (int) x, (int) y);
                floatingDraggedView.invalidate();
            }
        } else if (move) {
            // With no edge chosen, a clamped position still slides back inside the margins;
            // computeScroll then plays no edge animation but still saves.
            smoothScroll = true;
            dragHelper.smoothSlideViewTo(releasedChild, (int) x, (int) y);
            floatingDraggedView.invalidate();
        }
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always returns true so the layout keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void computeScroll() {
        // While the helper is still settling, another frame is requested; smoothScroll makes the
        // edge animation and save happen once, on the first frame after it stops.
        if (dragHelper.continueSettling(true)) {
            floatingDraggedView.invalidate();
        } else if (smoothScroll) {
            smoothScroll = false;
            if (EDGE_LEFT.equals(currentEdge)) {
                floatingBtn.animLeft();
            } else if (EDGE_RIGHT.equals(currentEdge)) {
                floatingBtn.animRight();
            } else if (EDGE_TOP.equals(currentEdge)) {
                floatingBtn.animTop();
            } else if (EDGE_BOTTOM.equals(currentEdge)) {
                floatingBtn.animBottom();
            }
            savePosition();
        }
    }

    /**
     * 隐藏可拖动窗口
     */
    public void hiddenDragBall() {
        // Hides the button and clears the layout's listener; the observer registration and any
        // pending dim stay in place.
        if (floatingBtn != null) {
            floatingBtn.setVisibility(View.GONE);
            floatingDraggedView.setAssistiveTouchListener(null);
        }
    }

    /**
     * 显示可拖动窗口
     */
    public void showDragBall() {
        if (floatingBtn != null) {
            floatingBtn.setVisibility(View.VISIBLE);
            floatingDraggedView.setAssistiveTouchListener(this);
        }
    }


    /**
     * Lazily created static instance that all AssistiveTouch objects share as their observer hub.
     */
    static class PositionObservable extends Observable {
        public static PositionObservable sInstance;

        public static PositionObservable getInstance() {
            if (sInstance == null) {
                sInstance = new PositionObservable();
            }
            return sInstance;
        }

        public void update() {
            // setChanged is required, because java.util.Observable.notifyObservers does nothing
            // unless the changed flag is set.
            setChanged();
            notifyObservers();
        }
    }

}
