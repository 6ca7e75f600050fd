/*
 * Holds download tasks in a table by generated key and runs them on one shared pool of three
 * threads with a queue of at most 50 waiting tasks. build() creates and stores a task, download()
 * looks it up and submits it, and abort() removes it and cancels it. A key must come from build()
 * before download() can run it. A finished task stays in the table until download or abort is
 * called again for its key.
 */
package com.wellebex.filegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.ResUtil;

import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileDownloadManager {

    boolean mAbortTask = false;

    ThreadPoolExecutor mUploadTaskExecutor;
    Hashtable<String, DownloadAsyncTask> mTaskLib = null;

    private static FileDownloadManager mInstance;

    private FileDownloadManager() {
        mTaskLib = new Hashtable<String, DownloadAsyncTask>();
        // Three fixed threads plus a queue bounded at 50, so submissions beyond 3 running and 50
        // waiting are rejected.
        mUploadTaskExecutor = new ThreadPoolExecutor(3, 3, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50));
    }

    public static FileDownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileDownloadManager();
        }

        return mInstance;
    }

    /**
     * Returns null for an empty URL; otherwise the key is "BD" followed by a generated id.
     */
    public DownloadAsyncTask build(String url) {

        if (TextUtils.isEmpty(url))
            return null;

        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask();
        downloadAsyncTask.mUrl = url;
        downloadAsyncTask.mBoundaryKey = "BD" + ResUtil.generateId();

        mTaskLib.put(downloadAsyncTask.mBoundaryKey, downloadAsyncTask);

        return downloadAsyncTask;
    }

    public void download(String key, IDownloadCallback callback) {

        if (mTaskLib == null) {
            return;
        }
        DownloadAsyncTask uploadAsyncTask = mTaskLib.get(key);
        if (uploadAsyncTask != null) {
            // A task that has finished or was cancelled is dropped without running again and
            // without a callback.
            if (uploadAsyncTask.isDone() || uploadAsyncTask.isCanceled()) {
                mTaskLib.remove(key);
                return;
            }

            uploadAsyncTask.setCallback(callback);

            try{
                // The future is stored on the task so its isDone, isCanceled and cancel work.
                uploadAsyncTask.future = mUploadTaskExecutor.submit(uploadAsyncTask);
            }
            catch(RejectedExecutionException e){
                if (callback != null) {
                    callback.onFinish(key, -1, DownloadAsyncTask.ERROR_TASK_SIZE_LIMIT, "more than 50 tasks in work queue!", "");
                    mTaskLib.remove(key);
                }
            }
        } else {
            if (callback != null) {
                callback.onFinish(key, -1, DownloadAsyncTask.ERROR_FAILED, "task id invalid!", "");
                mTaskLib.remove(key);
            }
        }
    }

    /**
     * The key is removed first; the task is cancelled only while still pending or running, and
     * purge drops cancelled futures from the queue.
     */
    public void abort(String key) {

        mAbortTask = true;
        if (mTaskLib != null){
            DownloadAsyncTask downloadTask = mTaskLib.remove(key);
            if (null != downloadTask) {
                if (!downloadTask.isDone() && !downloadTask.isCanceled())
                    downloadTask.cancel(true);
            }
            mUploadTaskExecutor.purge();
        }
    }
}
