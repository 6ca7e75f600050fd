/*
 * Hosts one fragment whose class name arrives in the launching intent's extras. onCreate hides the
 * footer, builds the fragment by reflection in instantiateFragment, and puts it into the layout's
 * content container in a single replace transaction. When the bundle asks for caching, the page id
 * from the bundle is kept in mCachePageid and passed to the page manager's removePage once the
 * activity stops, finishes or is destroyed; it is then cleared so later callbacks skip it. A local
 * broadcast with action "finish_wrapper_activity" closes the activity: the receiver is registered
 * in onInitPage and onRestart and unregistered in onStop, finish and onDestroy. copyPDFJS copies
 * an asset tree to external storage on a background thread.
 */
package com.wellebex.gmubase.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 作为一个wrapper用于承载一个fragment
 */
public class FragmentWrapperActivity extends PageBaseActivity {

    public static final String TAG = FragmentWrapperActivity.class.getName();

    private Fragment mFragment = null;

    private String mCachePageid;

    /**
     * Finishes the activity on any intent delivered to it; it is only registered for the finish
     * action. finish and onDestroy set this field to null after unregistering, and the null checks
     * elsewhere test for that.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }};

    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout.hideFooter();//不显示Footer（客户端底部一排按钮显示与否）
        // instantiateFragment returns null when the extras are missing or the named class can't be
        // loaded or built.
        Fragment fragment = instantiateFragment(getIntent().getExtras());
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // The container id is the base layout's content view, the same id that instantiateFragment
        // stores into the intent.
        trans.replace(mLayout.getContent().getId(), fragment);
        trans.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    };

    @Override
    protected void onInitPage() {
        IntentFilter intentFliter=new IntentFilter();
        intentFliter.addAction("finish_wrapper_activity");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFliter);
    }

    /**
     * 根据bundle中的类名创建fragment实例
     */
    private Fragment instantiateFragment(final Bundle params) {
        if(params==null){
            return null;
        }
        // needCache is false when the key is absent.
        boolean needCache = params.getBoolean("bundle_key_need_cache", false);
        String fragcls = params.getString("bundle_key_fragment_class");

        // A null class name and an empty one both go to the else branch, which logs and returns
        // null.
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
            // Rejects classes that are not Fragment subclasses, for example an Activity class
            // name, so the cast below can't fail.
            if(Fragment.class.isAssignableFrom(cls) == false){
                LogUtils.e(TAG, "%s is not assignable from Fragment!", fragcls);
                return null;
            }

            try{
                // newInstance needs an accessible no-argument constructor; otherwise the
                // InstantiationException or IllegalAccessException is caught below and null is
                // returned.
                Fragment fragment = Fragment.class.cast(cls.newInstance());

                //需要缓存起来
                if(needCache){
                    // The id is stored even when the fragment is not a PageBaseFragment, so the
                    // stop, finish and destroy cleanup still removes it from the page manager.
                    mCachePageid = params.getString("pageid");

                    if(!TextUtils.isEmpty(mCachePageid) && (fragment instanceof PageBaseFragment)){
                        ((PageBaseFragment)fragment).setPageId(mCachePageid);
                        ((PageBaseFragment)fragment).setCached(true);
                    }
                }

                getIntent().putExtra("intent_key_fragment_container_id", mLayout.getContent().getId());
                // The fragment receives the whole extras bundle, including the class-name and
                // cache keys.
                fragment.setArguments(params);

                // Runs after the needCache block, so every PageBaseFragment ends with cached equal
                // to needCache: true repeats the earlier call, false sets it off.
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

    public void copyPDFJS(){
        // The copy does file I/O off the main thread; the thread is not joined, so the caller
        // can't tell when it has finished.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                copyFilesFassets(getActivity(), GmuUtils.constructAssetName("pdfviewer"), Environment.getExternalStorageDirectory().toString());
            }
        });
        t.start();
    }
    /**
     * 功能：拷贝assets文件或文件夹到指定路径。
     *
     * @param context context
     * @param oldPath assets中的路径
     * @param newPath 目标路径
     */
    private void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            // An empty name list is taken to mean a file, so an empty asset directory also goes
            // down the file branch.
            String fileNames[] = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//创建目标目录
                for (String fileName : fileNames) {
                    // Mirrors the asset tree under newPath; for example, "sub/a.js" under oldPath
                    // is written to newPath + "/sub/a.js".
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                File file = new File(newPath);
                // Existing non-empty files are kept, so repeat calls copy only missing or
                // zero-length files and never refresh a changed asset.
                if (!file.exists() || file.length() <= 0) {//如果文件不存在或为空，则输出流
                    InputStream is = context.getAssets().open(oldPath);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int byteCount ;
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取，并写入到输出流
                        fos.write(buffer, 0, byteCount);
                    }
                    fos.flush();//刷新输出流
                    is.close();//关闭输入流
                    fos.close();//关闭输出流
                }//存在并且不为空则忽略
            }
        } catch (Exception e) {
            // Errors are printed and swallowed. Each recursive call has its own catch, so a
            // failure on one entry does not stop the copy of its siblings.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers again after onStop unregistered it; the null check skips this once finish or
        // onDestroy has cleared the receiver.
        if (broadcastReceiver != null) {
            IntentFilter intentFliter=new IntentFilter();
            intentFliter.addAction("finish_wrapper_activity");
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFliter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The cached page is removed as soon as the activity stops, not only when it finishes;
        // clearing the id makes the later finish and onDestroy checks skip a second removal.
        if(TextUtils.isEmpty(mCachePageid) == false){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
        if (broadcastReceiver != null) {
            // The receiver is not nulled here, so onRestart can register it again.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Cleanup also runs here so the page and receiver are released when finish is called,
        // before onDestroy arrives.
        if(TextUtils.isEmpty(mCachePageid) == false){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(TextUtils.isEmpty(mCachePageid) == false){
            HybridCore.getInstance().getPageManager().removePage(mCachePageid);
            mCachePageid = null;
        }
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
