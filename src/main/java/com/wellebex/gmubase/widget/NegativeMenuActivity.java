/*
 * Hosts a page opened through GmuManager inside the layout's content area, with a footer bar
 * beneath it that closes the page. onCreate first resolves the page URL, from the input "url" or
 * else from the "negativemenu" config, and opens it with a container id and fixed page id. It then
 * builds the footer. A tap on the footer calls NegativeMenuManager.close(), and an upward drag
 * plays a short slide and then closes or finishes. A local "finish_wrapper_activity" broadcast
 * also finishes the activity. The receiver is registered in onInitPage and onRestart and
 * unregistered in onStop, finish and onDestroy, which also drop any cached page id from the page
 * manager.
 */
package com.wellebex.gmubase.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.NegativeMenuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class NegativeMenuActivity extends PageBaseActivity {

    //关闭页面(NegativeMenuActivity)时，竖直移动距离界限大小
    private final static float CLOSE_PAGE_MOVE_THRESHOLD = -50.0f;

    public final static String PAGE_ID = "negativeMenu.page";

    public final static String TAG = NegativeMenuActivity.class.getName();

    /**
     * Set once the close slide starts, so that the many ACTION_MOVE events of one drag start only
     * a single animation.
     */
    private boolean closeAnimStart = false;

    /**
     * Filled by instantiateFragment only when caching is requested, and cleared right after the
     * page is removed from the page manager, so each removal runs at most once.
     */
    private String mCachePageid;
    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Goes through the overridden finish(), which also unregisters this receiver and sets
            // the field to null.
            finish();
        }
    };

    @Override
    public void pageIn() {
        overridePendingTransition(R.anim.hlgb_translate_top_in, R.anim.hlgb_translate_bottom_out);
    }

    @Override
    public void pageOut() {
        overridePendingTransition(R.anim.hlgb_translate_bottom_in, R.anim.hlgb_translate_top_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContent();
        initFooter();

    }

    @Override
    protected void onSetContentView(Context context, ViewGroup viewGroup) {

    }

    private void initContent() {

        // These flags travel to openGmu as its fourth argument, separate from mInputParam.
        Bundle args = new Bundle();
        args.putBoolean("bundle_key_need_cache", true);
        args.putBoolean("bundle_key_is_page", true);

        //负一屏内部的前进后退均不支持二级页面
        args.putBoolean("disableBack", true);

        //返回二级页面的input参数
        String gmuUrl = mInputParam.optString("url");
        try {
            //注入fragment的containerId
            mInputParam.put("containerId", mLayout.getContent().getId());
            mInputParam.put("pageid",PAGE_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The config fallback runs only when the input has no URL. It returns early only when the
        // config and its "config" object both exist but give no URL; in every other case openGmu
        // is called, even with an empty URL.
        if (TextUtils.isEmpty(gmuUrl)) {
            JSONObject jsonObject = GmuManager.getInstance().loadGmuConfig("negativemenu");
            if (jsonObject != null) {
                JSONObject jsonConfig = jsonObject.optJSONObject("config");
                if (jsonConfig != null) {
                    gmuUrl = JOSNUtil.optString(jsonConfig, "url", "");
                    if (TextUtils.isEmpty(gmuUrl)) {
                        return;
                    }
                }
            }
        }
        GmuManager.getInstance().openGmu(this,gmuUrl,mInputParam,args);
    }


    /**
     * 创建底部栏
     */
    private void initFooter() {
        //根据map参数,添加底部栏
        @SuppressLint("InflateParams")
        View footer = View.inflate(this, R.layout.hlgb_negative_menu_bottom_bar, null);
        // The footer is full width and 86dp tall, converted to pixels for the current density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GmuUtils.dip2px(this, 86));

        //点击底部栏的回调
        TextView textView = (TextView) footer.findViewById(R.id.negative_menu_bottom_tv);
        // An empty or missing "bottomTitle" falls back to the built-in label.
        String text = mInputParam.optString("bottomTitle", "");
        if (TextUtils.isEmpty(text)) {
            textView.setText("回到主页");
        } else {
            textView.setText(text);
        }
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NegativeMenuManager.close();
            }
        });

        //捕捉竖直拖动事件，关闭negativeMenu
        footer.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the last ACTION_DOWN, kept across events so each
            // ACTION_MOVE measures the total drag from where the touch began.
            float x, y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float moveX = event.getRawX() - x;
                        float moveY = event.getRawY() - y;
                        //如果竖直方向移动距离大于水平方向移动距离且垂直距离小于界限值，则判定为垂直拖动
                        if (Math.abs(moveY) > Math.abs(moveX) && moveY < CLOSE_PAGE_MOVE_THRESHOLD) {
                            animViewToClose();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Because this listener consumes the touch, the click listener runs only
                        // through this call. This happens on every ACTION_UP, including the one
                        // that ends a drag.
                        v.performClick();
                        break;
                }
                // Returning true for ACTION_DOWN is what keeps MOVE and UP events coming to this
                // listener.
                return true;
            }
        });
        mLayout.getFooter().addView(footer, layoutParams);
        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) mLayout.getFooter().getLayoutParams();
        // A -30dp bottom margin pushes part of the footer below the parent's bottom edge.
        footerParams.bottomMargin = GmuUtils.dip2px(this, -30);
        mLayout.getFooter().setLayoutParams(footerParams);
        mLayout.getFooter().setBackgroundResource(R.drawable.hlgb_shape_negative_menu_bottom_bg);
        mLayout.getFooter().setVisibility(View.VISIBLE);
        // The content drops its "above footer" rule and is stretched to the parent bottom, so it
        // extends under the footer bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout.getContent().getLayoutParams();
        lp.removeRule(RelativeLayout.ABOVE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLayout.getContent().setLayoutParams(lp);

    }

    private void animViewToClose() {
        if (closeAnimStart) {
            return;
        }
        closeAnimStart = true;
        // Slides the footer up by 30dp over 100 ms, and fillAfter keeps it at the end position
        // until the page goes away.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, GmuUtils.dip2px(this, -30));
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Finishes itself only when NegativeMenuManager.close() returns false.
                if (!NegativeMenuManager.close()) {
                    finish();
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mLayout.getFooter().startAnimation(animation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onInitPage() {
        //注册广播接收器
        IntentFilter exitFilter = new IntentFilter("finish_wrapper_activity");
        // Uses the same action string as onRestart, so re-registration after a stop listens for
        // the same broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, exitFilter);
    }

    /**
     * Builds a Fragment from the class name in "bundle_key_fragment_class" by reflection. It
     * returns null for null args, an empty name, an unknown class, a non-Fragment class, or a
     * failed no-arg construction. When caching is requested and "pageid" is set, it records that
     * id in mCachePageid for later removal, and for a PageBaseFragment it also passes the id on.
     */
    private Fragment instantiateFragment(Bundle args) {
        if (args == null) {
            return null;
        }

        //创建fragment并加载到容器中
        boolean cacheFragment = args.getBoolean("bundle_key_need_cache", false);
        String fragmentClassName = args.getString("bundle_key_fragment_class");
        if (fragmentClassName == null || fragmentClassName.isEmpty()) {
            LogUtils.e(TAG, "Can't get fragment class name by BUNDLE_KEY_FRAGMENT_CLASS from bundle!");
            return null;
        }

        Class<?> fragmentClass = null;
        try {
            fragmentClass = Class.forName(fragmentClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (fragmentClass == null) {
            LogUtils.e(TAG, "Can't get fragment class from %s!", fragmentClassName);
            return null;
        }

        if (!Fragment.class.isAssignableFrom(fragmentClass)) {
            LogUtils.e(TAG, "%s is not assignable from Fragment!", fragmentClassName);
            return null;
        }
        Fragment fragment;
        try {
            fragment = Fragment.class.cast(fragmentClass.newInstance());
            if (cacheFragment) {
                mCachePageid = args.getString("pageid");
                if (!TextUtils.isEmpty(mCachePageid) && fragment instanceof PageBaseFragment) {
                    ((PageBaseFragment) fragment).setPageId(mCachePageid);
                    ((PageBaseFragment) fragment).setCached(true);
                }
            }
            // Publishes the content container id on the activity's intent, with the args attached
            // as the fragment's arguments.
            getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
            fragment.setArguments(args);
            // This runs for every PageBaseFragment, so the cached flag always matches
            // "bundle_key_need_cache", even when no page id was set above.
            if (fragment instanceof PageBaseFragment) {
                ((PageBaseFragment) fragment).setCached(cacheFragment);
            }
            return fragment;
        } catch (InstantiationException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "InstantiationException to new fragment instance:%s!", fragmentClassName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "IllegalAccessException to new fragment instance:%s!", fragmentClassName);
        }
        return null;
    }




    /**
     * Copies the asset folder named by constructAssetName("pdfviewer") into the root of external
     * storage on a new background thread, and returns without waiting for it.
     */
    public void copyPDFJS() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                copyFilesFassets(getActivity(), GmuUtils.constructAssetName("pdfviewer"),
                        Environment.getExternalStorageDirectory().toString());
            }
        }).start();

    }

    //从assets目录中复制整个文件夹内容
    //  @param  context  Context
    //  @param  oldPath  String  原文件路径  如：/aa
    //  @param  newPath  String  复制后路径  如：xx:/bb/cc
    private void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            // AssetManager.list returns a non-empty array only for a folder that has entries, so
            // files and empty folders both fall to the copy branch.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//创建目标文件夹
                for (String fileName : fileNames) {
                    // Recurses with the same relative name on both sides, so "a/b.js" under
                    // oldPath lands at newPath + "/a/b.js".
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                File file = new File(newPath);
                // Skips a target that already exists with content, so a repeated run copies only
                // missing or zero-length files.
                if (!file.exists() || file.length() <= 0) {
                    InputStream is = context.getAssets().open(oldPath);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream, writing
                    // only the count actually read.
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                    is.close();
                    fos.close();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset or unwritable storage, is only printed, and the
            // rest of that subtree is not copied.
            e.printStackTrace();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The same cleanup runs in finish and onDestroy. Clearing the id here makes those later
        // calls skip removePage.
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers again after onStop unregistered it. After finish() has nulled the field,
        // nothing is registered.
        if(broadcastReceiver != null) {
            IntentFilter exitFilter = new IntentFilter("finish_wrapper_activity");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, exitFilter);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            // Setting the field to null keeps onStop, onRestart and onDestroy from unregistering
            // or re-registering it again.
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(mCachePageid)) {
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
        if(broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }


}
