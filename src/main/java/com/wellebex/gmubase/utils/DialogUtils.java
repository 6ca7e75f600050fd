package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.manager.HybridCore;

/**
 * 加载中对话框与公告对话框
 */
public class DialogUtils {

    /**
     * 公告内容到达时的回调
     */
    public interface DialogUtilsHandler {
        void dialogContentReceive(String msg);
    }

    private static DialogUtils mInstance;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mProgressDialog;
    private String mMsgContent;
    private DialogUtilsHandler mDialogUtilsHandler;

    public static synchronized DialogUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DialogUtils();
        }
        return mInstance;
    }

    /**
     * 显示加载中对话框
     */
    public void showDialog(final Activity activity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dismiss();
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        });
    }

    public void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * 在当前页面上显示公告
     */
    public void openDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = HybridCore.getInstance().getCurrentActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setDialogUtilsHandler(DialogUtilsHandler handler) {
        mDialogUtilsHandler = handler;
    }

    private void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mUiHandler.post(runnable);
        }
    }
}
