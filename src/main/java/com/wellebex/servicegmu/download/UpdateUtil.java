package com.wellebex.servicegmu.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.IUpdateStartCallBack;

import java.io.File;

/**
 * 安装包下载：交给系统DownloadManager下载，下载完成后安装
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    private static UpdateUtil mInstance;
    //apk名称
    private String mApkName;
    //下载地址
    private String murl;
    private BroadcastReceiver mCompleteReceiver;

    private UpdateUtil() {
    }

    public static synchronized UpdateUtil getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateUtil();
        }
        return mInstance;
    }

    /**
     * 开始下载安装包
     *
     * @param activity 当前页面
     * @param url      下载地址
     * @param apkName  保存到下载目录的文件名
     * @param callBack 下载进度回调，为空时显示进度弹窗
     */
    public void download(Activity activity, String url, String apkName, IUpdateStartCallBack callBack) {
        mApkName = apkName;
        murl = url;
        // 安装时按该名称查找文件
        SharedPreferencesManager.setPreferenceValue("apkName", apkName);
        // 同名文件存在时DownloadManager会改名保存，先删除旧文件
        File oldApk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName);
        if (oldApk.exists()) {
            oldApk.delete();
        }
        registerCompleteReceiver(activity.getApplicationContext());
        DownloadUtils.getInstance().startDownload(activity, url, apkName, callBack);
    }

    /**
     * 监听下载完成，成功后安装
     */
    private void registerCompleteReceiver(Context context) {
        if (mCompleteReceiver != null) {
            return;
        }
        mCompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (id != UpdateHelper.getLocalDownloadId(context)) {
                    return;
                }
                context.unregisterReceiver(this);
                mCompleteReceiver = null;
                int status = DownloadUtils.getInstance().getDownloadStatus(context, id);
                LogUtils.d(TAG, "download " + mApkName + " finished, status=" + status);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    DownloadUtils.getInstance().installAPK(context);
                }
            }
        };
        context.registerReceiver(mCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public String getmApkName() {
        return mApkName;
    }

    public String getMurl() {
        return murl;
    }
}
