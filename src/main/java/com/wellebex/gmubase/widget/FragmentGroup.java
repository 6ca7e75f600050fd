/*
 * LinearLayout whose children act as tabs, each showing a fragment in a separate container. Every
 * child gets one shared click listener, which drops rapid repeat clicks, plays optional in and out
 * animations on the buttons, asks an ITabBarCallback whether to switch, and then has
 * onCheckedChanged swap fragments through the FragmentManager. FragmentSpec objects, keyed by tab
 * view, hold the fragment class and arguments, and the fragment is created the first time it is
 * needed and cached on its spec. Specs must be added after inflation and before setup, because
 * setup clicks the default tab immediately; button animations are keyed by child view id, and a
 * view tag marks buttons that have played their in animation.
 */
package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;

import java.util.HashMap;

public abstract class FragmentGroup extends LinearLayout {

    protected int mAnimIn;
    protected int mAnimOut;

    /**
     * Previous and current clicked tabs; every click that gets through the time check updates them
     * before beforeTabChange is consulted.
     */
    private View lastCheckedView = null;
    private View currentCheckedView = null;

    private FragmentManager fragmentManager = null;
    private int containerId = 0;
    /**
     * Child index that setup clicks; it stays 0 unless set.
     */
    private int mDefaultSelectedIndex;

    private Fragment mCurrentFragment;

    /**
     * When set, the spec of the most recently shown tab is also stored under this view.
     */
    private View parentTabView = null;
    /**
     * Makes show run its switch only once.
     */
    private boolean shown = false;

    private boolean mEnableSwitchAnimation = true;
    private final DefaultOnCheckedChangeListener listener = new DefaultOnCheckedChangeListener();
    /**
     * Keyed by the tab View object itself, not by its id.
     */
    private HashMap<Object, FragmentSpec> mFragmentSpecMap = new HashMap<Object, FragmentSpec>();
    private long mLastClickTime = 0;
    /**
     * Keyed by child view id; element [0] holds the in animations and [1] the out animations.
     */
    private HashMap<Integer, Animation[][]> mButtonAnimations = new HashMap<Integer, Animation[][]>();
    public static final int TAG_KEY_CURRENT_SPEC = 0x00000002;
    public static final int TAG_KEY_FRAGMENTGROUP_ID = 0x00000003;

    public FragmentGroup(Context context) {
        super(context);
    }

    public FragmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableSwitchAnimation() {
        return mEnableSwitchAnimation;
    }

    public void setEnableSwitchAnimation(boolean enableSwitchAnimation) {
        this.mEnableSwitchAnimation = enableSwitchAnimation;
    }

    public void setDefaultSelectedIndex(int index) {
        mDefaultSelectedIndex = index;
    }

    public void setOnCheckedChangeListener(ITabBarCallback tabBarCallback) {
        listener.setListener(tabBarCallback);
    }

    /**
     * 要求一定要在Activity的setContent之后
     *
     * @param fragmentManager
     * @param containerId
     */
    public void setup(FragmentManager fragmentManager, int containerId) {
        // Clicking the default child runs the shared listener, which creates and commits the first
        // fragment. If the index is outside the child range, getChildAt returns null and
        // performClick throws a NullPointerException.
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        View defaultView = this.getChildAt(mDefaultSelectedIndex);
        defaultView.performClick();
    }

    /**
     * 要求一定要在Activity的setContent之后
     *
     * @param fragmentManager
     * @param containerId
     * @param tabViewContainerId 主tabbar 布局
     */
    public void setup(FragmentManager fragmentManager, int containerId, int tabViewContainerId) {
        setup(fragmentManager, containerId);
        // Resolved only for a non-zero id when the context is an Activity, and only after the
        // default click, so the first switch is not recorded under it.
        if (tabViewContainerId != 0 && Activity.class.isInstance(getContext())) {
            Activity activity = (Activity) getContext();
            parentTabView = activity.findViewById(tabViewContainerId);
        }
    }

    public void addSpec(int buttonId, Class<? extends Fragment> clazz, Bundle args) {
        addSpec(buttonId, clazz, null, args);
    }

    /**
     * The arguments are cloned so the caller's Bundle is not changed, and a non-null url is added
     * under "hl_key_url".
     */
    public void addSpec(int buttonId, Class<? extends Fragment> clazz, String url, Bundle args) {
        Bundle _args;
        if (args == null) {
            _args = new Bundle();
        } else {
            _args = (Bundle) args.clone();
        }
        if (url != null) {
            _args.putString("hl_key_url", url);
        }
        addSpec(new FragmentSpec(buttonId, clazz, _args));
    }

    public void addSpec(FragmentSpec spec) {
        if (spec == null) {
            return;
        }

        // A spec is kept only if its view id is non-zero and a view with that id is found in this
        // group; otherwise it is dropped without notice. A second spec for the same view replaces
        // the first.
        if (spec.viewId != 0) {
            View radioView = this.findViewById(spec.viewId);
            if (radioView != null) {
                mFragmentSpecMap.put(radioView, spec);
            }
        }
    }

    /**
     * 显示默认选中的tab
     */
    public synchronized void show() {
        // Runs the switch to the current tab again once, committing its fragment anew; nothing
        // happens if no tab has been clicked yet.
        if (!shown) {
            shown = true;
            if (currentCheckedView != null) {
                onCheckedChanged(lastCheckedView, currentCheckedView);
            }
        }
    }

    /**
     * 默认结束所在的Activity
     *
     * @param msgData
     */
    public void onBackPressed(Object msgData) {
        // Finishes only when the context is an Activity that is not already finishing.
        if (!Activity.class.isInstance(getContext())) {
            return;
        }
        Activity activity = Activity.class.cast(getContext());
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 将转到当前tab页的方法添加上
        final int tabCount = getChildCount();
        View childTabView;
        // Children present at inflation get the shared listener here; the addView override below
        // covers children added through that overload.
        for (int i = 0; i < tabCount; i++) {
            childTabView = getChildAt(i);
            childTabView.setOnClickListener(listener);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        child.setOnClickListener(listener);
    }

    /**
     * 处理tab点击：播放按钮动画并切换fragment
     */
    private class DefaultOnCheckedChangeListener implements OnClickListener {
        private ITabBarCallback listener;

        public void setListener(ITabBarCallback listener) {
            this.listener = listener;
        }

        /**
         * Time check: a click less than 250 ms after the previous click is dropped and still
         * resets the timer. For clicks at 0, 200 and 400 ms, the 200 click is dropped, and so is
         * the 400 click, since 400 - 200 < 250.
         */
        public void onClick(View v) { //用户点击会执行这个方法
            if (System.currentTimeMillis() - mLastClickTime < 250) {
                mLastClickTime = System.currentTimeMillis();
                return;
            }
            mLastClickTime = System.currentTimeMillis();
            // 0 stands for no earlier tab, or a tab view without an id.
            int lastCheckedId = currentCheckedView == null ? 0 : currentCheckedView.getId();
            int checkedId = v.getId();
            lastCheckedView = currentCheckedView;
            currentCheckedView = v;

            // Clicking the same tab again toggles its button animation: if tagged, it plays the
            // out animations and clears the tag; otherwise it plays the in animations and tags it
            // "anim". Both cases need an array with at least two entries.
            if (lastCheckedId == checkedId) {
                if (lastCheckedId != 0 && lastCheckedView.getTag() != null) {
                    if (mButtonAnimations != null && mButtonAnimations.get(lastCheckedId) != null && mButtonAnimations.get(lastCheckedId).length > 1) {
                        Animation[] listOut = (Animation[]) mButtonAnimations.get(lastCheckedId)[1];
                        if (listOut != null) {
                            int len = listOut.length;
                            AnimationSet set = new AnimationSet(false);  // 构造动画组件
                            set.setRepeatMode(Animation.RESTART);
                            set.setFillAfter(true);
                            for (int i = 0; i < len; i++) {
                                set.addAnimation((Animation) listOut[i]);
                            }
                            if (set.getAnimations() != null && set.getAnimations().size() != 0) {
                                lastCheckedView.setAnimation(set);
                                lastCheckedView.startAnimation(set);
                                lastCheckedView.setTag(null);
                            }
                        }
                    }
                } else {
                    if (lastCheckedId != 0 && mButtonAnimations != null && mButtonAnimations.get(lastCheckedId) != null && mButtonAnimations.get(lastCheckedId).length > 1) {

                        // checkedId equals lastCheckedId in this branch, so this reads the same
                        // entry the condition checked.
                        Animation[] listIn = (Animation[]) mButtonAnimations.get(checkedId)[0];
                        if (listIn != null) {
                            int len = listIn.length;
                            AnimationSet set = new AnimationSet(false);  // 构造动画组件
                            set.setRepeatMode(Animation.RESTART);
                            set.setFillAfter(true);
                            for (int i = 0; i < len; i++) {
                                set.addAnimation((Animation) listIn[i]);
                            }
                            if (set.getAnimations() != null && set.getAnimations().size() != 0) {
                                currentCheckedView.setAnimation(set);
                                currentCheckedView.startAnimation(set);
                                currentCheckedView.setTag("anim");
                            }
                        }
                    }
                }
            } else {
                // On a real switch, the old button plays its out animations only if it is tagged.
                // The new button plays its in animations only when there was an earlier tab, so
                // the very first click never animates a button.
                if (lastCheckedId != 0 && lastCheckedView.getTag() != null && mButtonAnimations != null && mButtonAnimations.get(lastCheckedId) != null && mButtonAnimations.get(lastCheckedId).length > 1) {
                    Animation[] listOut = (Animation[]) mButtonAnimations.get(lastCheckedId)[1];
                    if (listOut != null) {
                        int len = listOut.length;
                        AnimationSet set = new AnimationSet(false);  // 构造动画组件
                        set.setRepeatMode(Animation.RESTART);
                        set.setFillAfter(true);
                        for (int i = 0; i < len; i++) {
                            set.addAnimation((Animation) listOut[i]);
                        }
                        if (set.getAnimations() != null && set.getAnimations().size() != 0) {
                            lastCheckedView.setAnimation(set);
                            lastCheckedView.startAnimation(set);
                            lastCheckedView.setTag(null);
                        }
                    }
                }
                if (lastCheckedId != 0 && mButtonAnimations != null && mButtonAnimations.get(checkedId) != null && mButtonAnimations.get(checkedId).length > 1) {
                    Animation[] listIn = (Animation[]) mButtonAnimations.get(checkedId)[0];
                    if (listIn != null) {
                        int len = listIn.length;
                        AnimationSet set = new AnimationSet(false);  // 构造动画组件
                        set.setRepeatMode(Animation.RESTART);
                        set.setFillAfter(true);
                        for (int i = 0; i < len; i++) {
                            set.addAnimation((Animation) listIn[i]);
                        }
                        if (set.getAnimations() != null && set.getAnimations().size() != 0) {
                            currentCheckedView.setAnimation(set);
                            currentCheckedView.startAnimation(set);
                            currentCheckedView.setTag("anim");
                        }
                    }
                }
            }
            // The fragment switch and the selected states change only when there is no callback or
            // beforeTabChange returns true; afterTabChanged is called either way.
            if (listener == null || listener.beforeTabChange(lastCheckedId, checkedId)) {
                onCheckedChanged(lastCheckedView, currentCheckedView);
                if (lastCheckedView != null) {
                    lastCheckedView.setSelected(false);
                }
                if (currentCheckedView != null) {
                    currentCheckedView.setSelected(true);
                }
            }
            if (listener != null) {
                listener.afterTabChanged(FragmentGroup.this);
            }
        }
    }

    public void onCreateFragment(Bundle savedInstanceState, Object msgData) {

    }

    /**
     * Does nothing before setup. If the new tab has no spec, the old fragment is detached and
     * nothing is shown. Otherwise the tab's fragment is created on first use (newFragment caches
     * it on the spec), the old fragment is detached, and the new fragment replaces the container
     * content and is attached in one commit. Arguments are applied only when the fragment is first
     * created.
     */
    protected void onCheckedChanged(View oldCheckedView, View newCheckedView) {
        if (fragmentManager == null) {
            return;
        }
        Fragment lastFragment = null;
        FragmentSpec lastChildSpec = getSpec(oldCheckedView);
        if (lastChildSpec != null) {
            lastFragment = lastChildSpec.getFragment();
        }
        FragmentSpec childSpec = getSpec(newCheckedView);

        if (childSpec == null) {
            if (lastFragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.detach(lastFragment).commit();
            }
            return;
        }
        // Lets getSpec(parentTabView) return the spec of the tab shown last.
        if (parentTabView != null) {
            mFragmentSpecMap.put(parentTabView, childSpec);
        }
        Bundle args = childSpec.getArguments();
        Fragment currentFragment = childSpec.getFragment();
        if (currentFragment == null) {
            // 如果为空 ，重新实例化不同的fragment
            currentFragment = newFragment(childSpec);
            if (currentFragment == null) {
                // Creation failed, so no transaction is committed and the old fragment stays
                // shown.
                return;
            }
            currentFragment.setArguments(args);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mAnimIn = 0;
        mAnimOut = 0;
        if (lastFragment != null) {
            transaction.detach(lastFragment);
        }
        mCurrentFragment = currentFragment;
        transaction.replace(containerId, currentFragment);
        transaction.attach(currentFragment);
        transaction.commit();

    }

    public Fragment getmCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Returns null for a null view, or for a view with no spec registered.
     */
    protected FragmentSpec getSpec(View radioView) {
        if (radioView == null) {
            return null;
        }
        FragmentSpec childSpec = null;
        Object specObj = mFragmentSpecMap.get(radioView);
        if (specObj != null && FragmentSpec.class.isInstance(specObj)) {
            childSpec = FragmentSpec.class.cast(specObj);
        }
        return childSpec;
    }


    protected Fragment findFragmentByTag(String tag) {
        // Uses the manager passed to setup; it is null until then.
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Creates the fragment through its no-argument constructor. Any failure is printed and returns
     * null, and on success the instance is stored on the spec for reuse.
     */
    protected Fragment newFragment(FragmentSpec spec) {
        if (spec == null) {
            return null;
        }
        Class<?> fragmentClazz = spec.getClazz();
        if (fragmentClazz == null) {
            return null;
        }

        Fragment fragment = null;
        try {
            fragment = Fragment.class.cast(fragmentClazz.newInstance());
            spec.fragment = fragment;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public View getRadioButtonAt(int index) {
        return getChildAt(index);
    }

    /**
     * Binds a tab view id to a fragment class and its arguments; the fragment field is filled by
     * newFragment and then reused on later switches.
     */
    public static final class FragmentSpec {
        private final int viewId;
        private final Class<? extends Fragment> clazz;
        private final Bundle arguments;
        private Fragment fragment;
        private String fragmentTag = null;

        public FragmentSpec(int viewId, Class<? extends Fragment> clazz,
                            Bundle arguments) {
            this.viewId = viewId;
            this.clazz = clazz;
            this.arguments = arguments;
        }

        public int getViewId() {
            return viewId;
        }

        public Class<? extends Fragment> getClazz() {
            return clazz;
        }

        public Bundle getArguments() {
            return arguments;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getFragmentTag() {
            return fragmentTag;
        }

        public void setFragmentTag(String tag) {
            fragmentTag = tag;
        }
    }

    public void addView(View view) {
        super.addView(view);
    }

    /**
     * beforeTabChange can stop a switch by returning false; afterTabChanged runs after every click
     * that gets through the time check.
     */
    public static interface ITabBarCallback {
        public boolean beforeTabChange(int lastCheckedid, int checkedId);

        public void afterTabChanged(FragmentGroup parent);
    }

    /**
     * 为按钮设置动画
     *
     * @param id 按钮下标
     * @param mAnimations 动画合集
     */
    public void setButtonAnimation(int id, Animation[][] mAnimations) {
        // id is a child index, not a view id; the entry is stored under that child's view id, and
        // indexes outside the child range are ignored.
        if (mButtonAnimations == null) {
            return;
        } else {
            if (id > (getChildCount() - 1) || id < 0) {
                return;
            }
            if (getChildAt(id) == null) {
                return;
            }
            mButtonAnimations.put(getChildAt(id).getId(), mAnimations);
        }
    }

    /**
     * 取消清理所有动画，建议在隐藏出现时，将所有动画清理，在下次显示时，需要显示提示的地方：
     * 调用 {@link #setButtonAnimation(int, Animation[][])}
     */
    public void cancleButtonAnimation() {
        // Only children tagged by an in animation are cleared; clearing the tag makes their next
        // click play the in animation again.
        int count = getChildCount();
        View childView;
        for (int i = 0; i < count; i++) {
            childView = getChildAt(i);
            if (childView.getTag() != null) {
                childView.clearAnimation();
                childView.setTag(null);
            }
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Drops button animations whenever the window stops being visible.
        if (visibility != VISIBLE) {
            cancleButtonAnimation();
        }
    }

}
