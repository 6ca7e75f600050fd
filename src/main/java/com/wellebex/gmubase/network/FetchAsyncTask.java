package com.wellebex.gmubase.network;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * 可按taskTag取消的网络请求任务，由GMUDefaultHttpAdapter提交到线程池
 */
public class FetchAsyncTask implements Callable<GMUHTTPResponse> {

    public Future<GMUHTTPResponse> future;

    private GMUHTTPRequest mRequest;
    private IGMUHttpAdapter.OnHttpListener mListener;
    private volatile boolean mCanceled = false;

    public void setFetchRequest(GMUHTTPRequest request) {
        mRequest = request;
    }

    public void setOnHttpListener(IGMUHttpAdapter.OnHttpListener listener) {
        mListener = listener;
    }

    public boolean isDone() {
        return future != null && future.isDone();
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * 取消任务，取消后不再回调监听
     */
    public void cancel(boolean mayInterruptIfRunning) {
        mCanceled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
    }

    @Override
    public GMUHTTPResponse call() {
        if (mCanceled) {
            return null;
        }
        return GMUDefaultHttpAdapter.getInstance().originalRequest(mRequest, mListener == null ? null : new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {
                if (!mCanceled) {
                    mListener.onHttpStart();
                }
            }

            @Override
            public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
                if (!mCanceled) {
                    mListener.onHeadersReceived(statusCode, headers);
                }
            }

            @Override
            public void onHttpResponseProgress(int loadedLength) {
                if (!mCanceled) {
                    mListener.onHttpResponseProgress(loadedLength);
                }
            }

            @Override
            public void onHttpFinish(GMUHTTPResponse response) {
                if (!mCanceled) {
                    mListener.onHttpFinish(response);
                }
            }

            @Override
            public void onHttpUploadProgress(long uploadedSize, long totalSize) {
                if (!mCanceled) {
                    mListener.onHttpUploadProgress(uploadedSize, totalSize);
                }
            }
        });
    }
}
