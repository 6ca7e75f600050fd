/*
 * Hosts one fragment named in the intent extras in a full-screen window. Before super.onCreate it
 * drops the title bar and sets the fullscreen flag; afterwards it hides the header, status bar
 * area, system bar tint and footer, then places the fragment built by instantiateFragment into the
 * content container. Immersive mode is applied on every resume. A cached page id taken from the
 * bundle is removed from the page manager in finish or onDestroy, whichever runs first, and then
 * cleared. This class has no finish broadcast receiver, and onStop adds nothing.
 */
package com.wellebex.gmubase.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

/**
 * 作为一个wrapper用于承载一个fragment
 */
public class FullScreenFragmentWrapperActivity extends PageBaseActivity {

    public static final String TAG = FragmentWrapperActivity.class.getName();

    private Fragment mFragment = null;
    private String mCachePageid;

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only works before the window's content is set, so both window calls
        // come ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
        super.onCreate(savedInstanceState);
        // These calls use views reached through the base class, so they follow super.onCreate.
        getHeader().setVisibility(View.GONE);
        getBaseLayout().getStatusbarContent().setVisibility(View.GONE);
        getBaseLayout().setSystemBarTint(false);
        mLayout.hideFooter();
        // Returns null when the extras are missing or the class can't be loaded or built.
        Fragment fragment = instantiateFragment(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(mLayout.getContent().getId(), fragment);
        trans.commit();
    }

    @Override
    protected void onInitPage() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not once, so the mode is set again each time the activity
        // returns to the foreground.
        setImmersiveMode(true);
    }

    /**
     * 根据bundle中的类名创建fragment实例
     */
    private Fragment instantiateFragment(final Bundle params) {
        if(params==null){
            return null;
        }
        // needCache defaults to false; a null or empty class name goes to the else branch, which
        // logs and returns null.
        boolean needCache = params.getBoolean("bundle_key_need_cache", false);
        String fragcls = params.getString("bundle_key_fragment_class");

        if(fragcls != null && fragcls.isEmpty() == false){
            //这新建fragment实例
            Class<?> cls = null;
            try{
                cls = Class.forName(fragcls);
            }
            catch (ClassNotFoundException e){
                e.printStackTrace();
                LogUtils.e(TAG, "Can't get fragment class from %s!", fragcls);
                return null;
            }
            // Only Fragment subclasses pass, so the cast after newInstance can't fail.
            if(Fragment.class.isAssignableFrom(cls) == false){
                LogUtils.e(TAG, "%s is not assignable from Fragment!", fragcls);
                return null;
            }

            try{
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // below and null is returned.
                Fragment fragment = Fragment.class.cast(cls.newInstance());

                //需要缓存起来
                if(needCache){
                    // Kept even when the fragment is not a PageBaseFragment, so finish and
                    // onDestroy still remove the page id.
                    mCachePageid = params.getString("pageid");

                    if(!TextUtils.isEmpty(mCachePageid) && (fragment instanceof PageBaseFragment)){
                        ((PageBaseFragment)fragment).setPageId(mCachePageid);
                        ((PageBaseFragment)fragment).setCached(true);
                    }
                }

                getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
                fragment.setArguments(params);

                // Every PageBaseFragment ends with cached equal to needCache, whatever the block
                // above set.
                if(fragment instanceof  PageBaseFragment){
                    ((PageBaseFragment)fragment).setCached(needCache);
                }

                return fragment;

            }catch (InstantiationException e){
                e.printStackTrace();
                LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", fragcls);
                return null;
            }catch (IllegalAccessException e){
                e.printStackTrace();
                LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", fragcls);
                return null;
            }

        }else{
            LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
            return null;
        }
    }

    @Override
    protected void onStop() {
        // Stopping alone does not release the cached page here; that happens only in finish or
        // onDestroy.
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();

        if(TextUtils.isEmpty(mCachePageid) == false){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            // Clearing the id keeps onDestroy from removing the same page a second time after
            // finish.
            mCachePageid = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(TextUtils.isEmpty(mCachePageid) == false){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
    }
}
