/*
 * Shows a document in a TbsReaderView page, and opens it in another app through a FileProvider URI
 * when preOpen returns false. onSetContentView shows a notice text instead of the reader until the
 * "fileviewer_init" config value is set. onInitPage reads share settings from the module config
 * and the previewParam input. The first window focus reads filePath and isPreview, swaps the
 * notice for the reader, stores the config value and opens the file. Share button visibility is
 * applied on each resume, clicks reach a share manager through reflection, and preview files are
 * deleted in onDestroy.
 */
package com.wellebex.filegmu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FileViewerActivity extends PageBaseActivity implements TbsReaderView.ReaderCallback {
    /**
     * Stays "" until the first focus; also read by the share click and by onDestroy.
     */
    private String filepath = "";

    private static final String NOTICE = "首次启动预览文件模块，初始化中请稍候......";

    /**
     * Passed to the reader as the tempPath bundle entry next to filePath.
     */
    private final String TEMPPATH = AppConfig.QII_LOCAL_PATH + "fileViewer/temp";
    private TbsReaderView mTbsReaderView;
    private TextView mNoticeDiglog = null;
    /**
     * Mirrors the stored "fileviewer_init" value so the notice is shown only while that value is
     * empty.
     */
    private boolean mHasInit = false; // 标记位，模块是否初始化过
    /**
     * onWindowFocusChanged fires each time focus returns, so this flag limits opening the file to
     * the first gain.
     */
    private boolean mIsFirstTime = true;
    private boolean mIsPreview = false; // 是否预览，cmd传过来的参数
    private JSONObject previewParam; // preview的时候，传入的inputparam

    private boolean mShowShareButton = false;
    private String mShareChannel = "";

    /**
     * Bound to the main looper so the view changes in handleMessage run on the UI thread; message
     * code 2020 is the only case handled.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Walks the reader's children by position and removes a view only when child 1 of
                // child 0 is a visible FrameLayout with at least one child; the casts throw
                // ClassCastException if those children are other view types.
                case 2020:
                    // 移除阅读器内部可见容器中的第一个子视图
                    if (mTbsReaderView != null && ((FrameLayout) mTbsReaderView.getChildAt(0)) != null
                            && ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1) != null
                            && ((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1))
                            .getChildCount() > 0
                            && (((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1))
                            .getVisibility() == View.VISIBLE)) {
                        ((FrameLayout) ((FrameLayout) mTbsReaderView.getChildAt(0)).getChildAt(1)).removeViewAt(0);
                    }
                    break;
            }
        }

    };

    /**
     * The reader is created even while the notice is shown, so onWindowFocusChanged can add it
     * later without building it again.
     */
    @Override
    protected void onSetContentView(Context context, ViewGroup parent) {
        // 1.显示提示界面
        mTbsReaderView = new TbsReaderView(this, this);
        LinearLayout.LayoutParams boxlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mNoticeDiglog = new TextView(this);
        mNoticeDiglog.setText(NOTICE); // 要显示的内容
        mNoticeDiglog.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mNoticeDiglog.setTextColor(Color.parseColor("#000000"));
        mNoticeDiglog.setGravity(Gravity.CENTER);

        // 设置是否初始化标志
        if (TextUtils.isEmpty(AppConfig.getConfig("fileviewer_init"))) {
            mHasInit = false;
        } else {
            mHasInit = true;
        }
        // 是否初始化过
        if (mHasInit) {
            // ContentView设置显示初始界面
            mLayout.getContent().addView(mTbsReaderView, boxlp);
        } else {
            // ContentView设置显示提示界面
            mLayout.getContent().addView(mNoticeDiglog, boxlp);

        }
    }

    @Override
    protected void onInitPage() {
        // Module config sets the defaults; previewParam overrides showShareButton only when the
        // key exists, and a non-Boolean value forces false. A missing previewParam gives "" from
        // optString, which new JSONObject rejects, leaving this.previewParam null.
        if (mGmuConfig != null) {
            JSONObject jsonObject = mGmuConfig.getConfig();
            if (jsonObject != null) {
                mShowShareButton = jsonObject.optBoolean("showShareButton");
                mShareChannel = jsonObject.optString("shareChannel");
            }
        }
        String previewParam = getGMUInputParam().optString("previewParam");
        try {
            this.previewParam = new JSONObject(previewParam);
            if (this.previewParam.has("showShareButton")) {
                if (this.previewParam.get("showShareButton") instanceof Boolean) {
                    mShowShareButton = this.previewParam.optBoolean("showShareButton");
                } else {
                    mShowShareButton = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume so the header button matches the current settings.
        showShareButton(mShowShareButton, mShareChannel);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && mIsFirstTime) {
            mIsFirstTime = false;
            JSONObject jsonObject = getGMUInputParam();
            if (null != jsonObject) {
                filepath = jsonObject.optString("filePath");
                mIsPreview = jsonObject.optBoolean("isPreview");
            }
            try {
                File file = new File(filepath);
                // A missing file only shows a toast; the code continues, so a nonexistent path
                // that contains a dot still reaches the reader or the external-app fallback.
                if (!file.exists()) {
                    Toast.makeText(this, "预览文件不存在!", Toast.LENGTH_SHORT).show();
                }
                // The suffix is the text after the last dot: "/d/report.v2.pdf" gives "pdf", while
                // "/d.x/file" gives "x/file".
                if (!TextUtils.isEmpty(filepath) && filepath.contains(".") && filepath.length() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("filePath", filepath);
                    bundle.putString("tempPath", TEMPPATH);

                    int startIndex = filepath.lastIndexOf(".");
                    String fileSuffix = filepath.substring(startIndex + 1);
                    // result chooses between the in-app reader and the external-app intent below.
                    boolean result = mTbsReaderView.preOpen(fileSuffix, false);
                    // 首次点击预览，初始化三方预览
                    if (mHasInit == false) {
                        // 首先删除提示框
                        mLayout.getContent().removeView(mNoticeDiglog);

                        // 再显示tbs界面
                        LinearLayout.LayoutParams boxlp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        mLayout.getContent().addView(mTbsReaderView, boxlp);
                    }
                    // 第一次初始化后，以后都不用再初始化三方预览界面
                    AppConfig.setConfig("fileviewer_init", "yes");
                    mHasInit = true;
                    if (result) {
                        mTbsReaderView.openFile(bundle);
                    } else {
                        // 文件扩展名
                        String extensionName = FileUtiles.getExtensionName(filepath);
                        String type = "*/*";
                        if (!TextUtils.isEmpty(extensionName)) {
                            for (int i = 0; i < FileUtiles.MIME_MapTable.length; i++) {
                                if (extensionName.equals(FileUtiles.MIME_MapTable[i][0])) {
                                    type = FileUtiles.MIME_MapTable[i][1];
                                }
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The authority is the package name plus ".filegmu.provider", which must
                        // match the provider's manifest declaration;
                        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content
                        // URI.
                        intent.setDataAndType(
                                FileProvider.getUriForFile(this,
                                        this.getApplicationContext().getPackageName() + ".filegmu.provider", file),
                                type);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // tbs 设置监听回调，捕获浏览预览文件时发出的一些异常
    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {

        if (null != handler) {
            // 延迟调整阅读器内部布局
            Message msg = new Message();
            msg.what = 2020;
            handler.sendMessageDelayed(msg, 100);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTbsReaderView != null)
            mTbsReaderView.onStop();

        // Only preview files are deleted; the boolean returned by delete is ignored.
        if (mIsPreview) {
            try {
                new File(filepath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 统一控制分享按钮
     *
     * @param isShow
     */
    public void showShareButton(boolean isShow, String shareChannel) {

        // Visibility is first set from isShow; an explicit showShareButton in previewParam keeps
        // that choice. Otherwise, when the module config has shareChannel, "system" or "all" shows
        // the button and any other value hides it, overriding isShow.
        if (getHeader() != null) {
            getHeader().getRightBtn1().setText("分享");
            if (isShow) {
                getHeader().getRightBtn1().setVisibility(View.VISIBLE);
            } else {
                getHeader().getRightBtn1().setVisibility(View.GONE);
            }
            if (previewParam != null && previewParam.has("showShareButton")) {
                return;
            }
            JSONObject jsonObject = mGmuConfig.getConfig();
            if (jsonObject != null && jsonObject.has("shareChannel")) {
                if ("system".equals(shareChannel) || "all".equals(shareChannel)) {
                    getHeader().getRightBtn1().setVisibility(View.VISIBLE);
                } else {
                    getHeader().getRightBtn1().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRight1ButtonClicked(View view) {
        super.onRight1ButtonClicked(view);
        // The share class is picked by whether a "share" module config loads; the "system" channel
        // calls share with "system", other channels call setShareParams, and both pass filepath
        // with type "file" before showShareDialog. A missing class shows a toast.
        try {
            Class shareClass;
            // 判断是否加载了sharePlugin插件
            if (GmuManager.getInstance().loadGmuConfig("share") != null) {
                shareClass = Class.forName("com.wellebex.sharegmu.manager.ShareManager");
            } else {
                shareClass = Class.forName("com.wellebex.share.manager.ShareManager");
            }
            Method method1 = shareClass.getMethod("getInstance");
            Object shareObject = method1.invoke(null);

            if ("system".equals(mShareChannel)) {
                Method method2 = shareClass.getMethod("share", String.class, Context.class, String.class, String.class,
                        String.class, Bitmap.class, String.class);
                method2.invoke(shareObject, "system", getActivity(), null, filepath, null, null,
                        "file");
            } else {
                Method method2 = shareClass.getMethod("setShareParams", Context.class, String.class, String.class,
                        String.class, Bitmap.class, String.class);
                method2.invoke(shareObject, getActivity(), null, filepath, null, null, "file");
            }

            Method showDialog = shareClass.getMethod("showShareDialog");
            showDialog.invoke(shareObject);
        } catch (ClassNotFoundException e) {
            Toast.makeText(getActivity(), "请加载分享组件才能进行分享", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when previewParam was missing or not valid JSON.
     */
    public JSONObject getPreviewParam() {
        return previewParam;
    }
}
