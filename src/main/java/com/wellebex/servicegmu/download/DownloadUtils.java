/*
 * Drives the system DownloadManager to fetch an APK into the public Downloads directory, track its
 * progress and launch the installer. startDownload enqueues the request and stores the id in
 * downloadId and through UpdateHelper.saveDownloadId. With a callback, it then polls every 100 ms
 * on the main thread: QueryRunnable sends byte counts to mHandler, which turns them into a
 * fraction for the callback. Without a callback, it hands the id to ProgressDialogActivity, which
 * does its own polling. The instance is a singleton, so a second startDownload overwrites the id
 * and callback that the poller reads. installAPK takes the file name from SharedPreferences,
 * starts the installer, then clears pages and ends the process.
 */
package com.wellebex.servicegmu.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.CustomActivityManager;
import com.wellebex.update.IUpdateStartCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 下载工具
 *
 */
public class DownloadUtils {
    //下载管理器
    private DownloadManager mDownloadManager;
    //下载ID
    private long downloadId;
    //apk名称
    private String apkName;
    // 进度轮询任务
    private QueryRunnable mQueryProgressRunnable = new QueryRunnable();
    /**
     * Set only when startDownload receives a non-null callback; mHandler and QueryRunnable both
     * call it.
     */
    private IUpdateStartCallBack updateStartCallBack;


    /**
     * Bound to the main looper, so callback calls run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1002 with a non-zero total reports progress. Anything else, including a 1002
            // whose total is still 0, reports failure and removes the current activity.
            if (msg.what == 1002 && msg.arg2 != 0) {
                // The ratio is rounded to two decimals by format then parse. For example, 1 of 3
                // bytes gives "0.33", so 0.33f is reported; 512 of 2048 gives 0.25.
                float progress = ((float) msg.arg1) / msg.arg2;
                DecimalFormat df = new DecimalFormat("0.00");
                updateStartCallBack.updateProgress(Float.parseFloat(df.format(progress)));
            } else {
                updateStartCallBack.updateFail("10004", "API内部错误:下载数据异常");
                CustomActivityManager.getInstance().removeActivity();
            }
        }
    };

    /**
     * Private so the only instance comes from getInstance.
     */
    private DownloadUtils() {
    }

    /**
     * The holder class is loaded only on the first getInstance call; JVM class initialization
     * builds INSTANCE exactly once.
     */
    private static class SingleHolder {
        private static DownloadUtils INSTANCE = new DownloadUtils();
    }

    /**
     * 获取唯一实例
     *
     * @return 唯一实例
     */
    public static DownloadUtils getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 获得下载管理器
     *
     * @param context 上下文
     * @return downloadManager 下载管理器
     */
    public DownloadManager getDownloadManager(Context context) {
        // Cached from the application context, so the shared manager holds no reference to a
        // caller's activity.
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return mDownloadManager;
    }

    /**
     * 返回下载Uri
     *
     * @param context    上下文
     * @param downloadId 下载ID
     * @return 下载Uri
     */
    public Uri getDownloadUri(Context context, long downloadId) {
        return getDownloadManager(context).getUriForDownloadedFile(downloadId);
    }

    /**
     * 安装apk
     */
    public void installAPK(Context context) {
        //从SharedPreferences中获取apk的名字
        apkName = SharedPreferencesManager.getStringPreferenceSaveValue("apkName");
        // With no saved name, the method does nothing.
        if (apkName != null) {
            // Looks in the same public Downloads directory that startDownload writes to, so the
            // saved name must match the name used when downloading.
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), apkName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Each activity able to handle the install intent is granted access to the content
                // URI before the intent is started.
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                }
            } else {
                // Before N, a plain file URI is accepted.
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            // After the installer is launched, all hybrid pages are cleared and the process exits.
            HybridCore.getInstance().getPageManager().clearAllPages();
            System.exit(0);
        }
    }


    /**
     * 查询下载状态
     *
     * @param context 上下文
     * @param id      下载id
     * @return 下载状态
     */
    public int getDownloadStatus(Context context, long id) {
        // Returns -1 when the cursor is null, has no row for the id, or reading throws; the cursor
        // is closed in every case.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = getDownloadManager(context).query(query);
        int status = -1;
        try {
            if (c != null && c.moveToFirst()) {
                status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return status;
    }

    /**
     * 查询下载失败或暂停的原因
     *
     * @param context 上下文
     * @param id      下载id
     * @return 原因
     */
    public int getDownloadReason(Context context, long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = getDownloadManager(context).query(query);
        int reason = -1;
        try {
            if (c != null && c.moveToFirst()) {
                // Any exception while reading the reason column is swallowed, and -1 is returned.
                reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
            }
        } catch (Exception e) {
        } finally {
            if (c != null)
                c.close();
        }
        return reason;
    }

    /**
     * 开始下载
     *
     * @param context              上下文
     * @param url                  下载链接
     * @param name                 下载文件名
     * @param updateStartCallBack 下载进度回调
     */
    public void startDownload(Context context, String url, String name, IUpdateStartCallBack updateStartCallBack) {
        apkName = name;
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // The download will not run over a roaming connection.
        request.setAllowedOverRoaming(false);
        //设置文件类型
        request.setMimeType("application/vnd.android.package-archive");
        // The system notification appears only when the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
        request.setTitle(name);
        request.setDescription("正在下载中...");
        request.setVisibleInDownloadsUi(true);
        //sdcard的目录下的download文件夹
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        //将下载请求放入队列
        mDownloadManager = getDownloadManager(context);
        // The returned id is what both pollers query by.
        downloadId = mDownloadManager.enqueue(request);
        //有回调时轮询进度，否则打开进度弹窗
        if (updateStartCallBack != null) {
            // The first poll runs on the next main-loop turn; each run reposts itself until it
            // finishes.
            this.updateStartCallBack = updateStartCallBack;
            mHandler.post(mQueryProgressRunnable);
        } else {
            // In this branch ProgressDialogActivity does the polling and shows progress, not this
            // class.
            startQueryActivity(context);
        }
        // 持久化id
        UpdateHelper.saveDownloadId(context, downloadId);
    }

    /**
     * 查询进度弹窗
     */
    private void startQueryActivity(Context context) {
        // The application context is enough here because openDialogPage adds NEW_TASK.
        ProgressDialogActivity.openDialogPage(context.getApplicationContext(), downloadId);
    }

    /**
     * 查询进度
     */
    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(downloadId);
            // Queries through the HybridCore context, not the one passed to startDownload.
            Cursor c = DownloadUtils.getInstance().getDownloadManager(HybridCore.getInstance().getContext()).query(q);
            // A null cursor, or no row for the id (for example, a download removed from the
            // system), reports failure, and the poll is not rescheduled.
            if (c == null) {
                updateStartCallBack.updateFail("10004", "API内部错误:下载失败");
                return;
            } else if (!c.moveToFirst()) {
                if (!c.isClosed()) {
                    c.close();
                }
                updateStartCallBack.updateFail("10004", "API内部错误:下载失败");
                return;
            }
            // Progress is sent before the status checks, so the last byte counts reach the
            // callback even on the final run.
            int currentBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            Message message = Message.obtain();
            message.what = 1002;
            message.arg1 = currentBytes;
            message.arg2 = totalBytes;
            mHandler.sendMessage(message);
            if (!c.isClosed()) {
                c.close();
            }
            // A failed download reports failure once and stops polling.
            if (status == DownloadManager.STATUS_FAILED) {
                updateStartCallBack.updateFail("10004", "API内部错误:下载失败");
                return;
            }
            // Polling stops once all bytes have arrived or the status is successful. Otherwise,
            // 1000 of 4000 bytes posts a 0.25 progress and runs again after 100 ms.
            if (currentBytes == totalBytes || status == DownloadManager.STATUS_SUCCESSFUL) {
                return;
            }
            mHandler.postDelayed(mQueryProgressRunnable, 100);
        }
    }

    /**
     * Returns a file URI for the download only if it has completed successfully. An id of -1, a
     * null cursor, no matching row or an empty local URI all give null.
     */
    public Uri queryDownloadedApk(Context context, long downloadId) {
        // 获取DownloadManager 实例对象
        DownloadManager fileDownloader = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
        Uri targetApkUri = null;
        if (downloadId != -1) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cur = fileDownloader.query(query);
            if (cur != null) {
                if (cur.moveToFirst()) {
                    String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(uriString)) {
                        // The stored local URI is parsed to its path and rebuilt with
                        // Uri.fromFile, so the result is always a file-scheme URI.
                        targetApkUri = Uri.fromFile(new File(Uri.parse(uriString).getPath()));
                    }
                }
                cur.close();
            }
        }
        return targetApkUri;
    }


}
