/*
 * Shows a horizontal progress dialog for the DownloadManager id passed in the intent, polling that
 * download every 100 ms until the activity is destroyed. queryState reads the byte counts and
 * posts message 1001 to mHandler, which updates the dialog. A missing row, null cursor or failed
 * status goes to downloadFail. When the saved "updateType" is "force", downloadFail shows a
 * retry/exit dialog; otherwise it shows a toast once and closes. The exit path can wait on
 * mCheckPushStatusHandler until the push service stops before ending the process. The activity is
 * pushed to the hybrid page manager on create and popped on finish and destroy.
 */
package com.wellebex.servicegmu.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.R;

/**
 * 下载进度弹窗
 *
 */
public class ProgressDialogActivity extends AppCompatActivity {
    /**
     * Holds 0 when the extra is missing; then no dialog is shown and no polling starts.
     */
    private long mDownloadId;

    /**
     * The same instance reposts itself, which lets onDestroy cancel it with removeCallbacks.
     */
    private final QueryRunnable mQueryProgressRunnable = new QueryRunnable();
    // 下载进度弹窗
    private DownloadProgressDialog progressDialog;
    private AlertDialog mDownloadDialog;

    //避免重复提示下载失败
    private Boolean flagFail = true;
    /**
     * Bound to the looper of the thread that creates the activity. Progress is ignored once a
     * forced failure has dismissed and nulled progressDialog.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1001 && progressDialog != null) {
                // For example, 300 and 1200 show a bar one quarter full.
                progressDialog.setProgress(msg.arg1);
                progressDialog.setMax(msg.arg2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        //接收上一个Activity传递过来的downloadId
        final Intent intent = getIntent();
        mDownloadId = intent.getLongExtra("downloadId", 0);
        //有下载ID时显示进度弹窗并开始轮询进度
        if (mDownloadId != 0) {
            displayProgressDialog(this);
            // Polling starts on the next loop turn, after the dialog is shown.
            mHandler.post(mQueryProgressRunnable);
        }
        Window win = getWindow();//调用getWindow()方法才能获取window对象。
        //设置显示的位置
        win.setGravity(Gravity.CENTER);
        win.getDecorView().setPadding(0, 0, 0, 0);
        Display display = win.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = win.getAttributes();

        // The window is 90% of the display width; for example, 1080 px gives 972.
        lp.width = (int) ((double) display.getWidth() * 0.9);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //设置参数
        win.setAttributes(lp);
        //管理Activity跳转的栈
        HybridCore.getInstance().getPageManager().pushPage(this, "ProgressDialogActivity", false);
    }

    /**
     * 弹窗
     */
    private void displayProgressDialog(Context context) {
        LogUtils.d("UPD", "context 33333=" + context);
        // The dialog is built once and reused, and it is shown only if it is not already showing.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("当前下载进度:");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so back and outside taps cannot dismiss it.
            progressDialog.setCancelable(false);
            progressDialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.hlsc_progressdrawable));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 弹出下载进度弹窗
     *
     * @param context    上下文
     * @param downloadId 下载ID
     */
    public static void openDialogPage(Context context, long downloadId) {
        Intent intent = new Intent(context, ProgressDialogActivity.class);
        intent.putExtra("downloadId", downloadId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        HybridCore.getInstance().getPageManager().popPage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HybridCore.getInstance().getPageManager().popPage(this);
        // Removes the pending poll; without this, the runnable would keep reposting against the
        // destroyed activity.
        mHandler.removeCallbacks(mQueryProgressRunnable);
    }

    private class QueryRunnable implements Runnable {
        /**
         * Reschedules even after a failure or completion, so downloadFail can run every 100 ms;
         * the guards inside downloadFail keep it from repeating its effect.
         */
        @Override
        public void run() {
            //查询下载状态
            queryState();
            //使用handler.postDelayed，每隔0.1秒自相调用一次，就实现了轮询的作用
            mHandler.postDelayed(mQueryProgressRunnable, 100);
        }
    }

    /**
     * 查询下载状态
     */
    private void queryState() {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(mDownloadId);
        Cursor c = DownloadUtils.getInstance().getDownloadManager(this).query(q);
        // A null cursor, a missing row and STATUS_FAILED all lead to downloadFail, with the cursor
        // closed first when there is one.
        if (c == null) {
            downloadFail();
            return;
        } else if (!c.moveToFirst()) {
            if (!c.isClosed()) {
                c.close();
            }
            downloadFail();
            return;
        }
        //下载状态
        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        if (status == DownloadManager.STATUS_FAILED) {
            if (!c.isClosed()) {
                c.close();
            }
            downloadFail();
            return;
        }
        //已经下载的字节数
        int currentBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        //总需下载的字节数
        int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        // Posted through mHandler so the dialog is updated from the message queue.
        Message message = Message.obtain();
        message.what = 1001;
        message.arg1 = currentBytes;
        message.arg2 = totalBytes;
        mHandler.sendMessage(message);

        if (!c.isClosed()) {
            c.close();
        }
    }

    /**
     * 下载失败弹窗提示
     */
    private void downloadFail() {

        // In force mode, the retry/exit dialog is built only while mDownloadDialog is null, so
        // repeated polls do not stack dialogs.
        if ("force".equals(SharedPreferencesManager.getStringPreferenceSaveValue("updateType"))) {
            if (mDownloadDialog == null) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("版本更新失败，是否重试");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry closes this activity and restarts the download with a null
                        // callback, but only when both the saved APK name and the URL are
                        // non-empty.
                        mDownloadDialog.dismiss();
                        finish();
                        String apkName = UpdateUtil.getInstance().getmApkName();
                        String murl = UpdateUtil.getInstance().getMurl();
                        if (!TextUtils.isEmpty(apkName) && !TextUtils.isEmpty(murl)) {
                            UpdateUtil.getInstance().download(HybridCore.getInstance().getCurrentActivity(), murl, apkName, null);
                        }
                    }
                });
                builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDownloadDialog.dismiss();
                        // If the push service is running, it is stopped and its status is checked
                        // every 200 ms before exiting; otherwise the app exits at once.
                        if (AbstractPushManager.getInstance() != null && !AbstractPushManager.getInstance().isStop()) {
                            AbstractPushManager.getInstance().stopPushService();
                            mCheckPushStatusHandler.sendEmptyMessage(1);
                        } else {
                            finish();
                            HybridCore.getInstance().clearAllPages();
                            System.exit(0);
                        }
                    }
                });
                builder.setCancelable(false);
                // While finishing, no dialog is shown and mDownloadDialog stays null, so a later
                // poll tries again.
                if (!isFinishing()) {
                    mDownloadDialog = builder.show();
                    mDownloadDialog.setCanceledOnTouchOutside(false);
                }
            }
        } else {
            // Outside force mode, the toast shows only once, because polling keeps calling this
            // until the activity is destroyed.
            if (flagFail) {
                flagFail = false;
                Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    /*****************************************关闭应用检测push是否断开*****************************************/
    Handler mCheckPushStatusHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Overrides dispatchMessage and re-posts itself every 200 ms until the push manager is
            // absent or stopped, then clears pages and ends the process.
            if (AbstractPushManager.getInstance() == null || AbstractPushManager.getInstance().isStop()) {
                HybridCore.getInstance().getPageManager().clearAllPages();
                System.exit(0);
            } else {
                mCheckPushStatusHandler.sendEmptyMessageDelayed(1, 200);
            }
        }
    };
}
