package com.wellebex.jsnative.https;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载jsnative页面(bundle)：后台线程按GET取回内容，回主线程通知结果。
 */
public class WXHttpManager {

    private static final int TIMEOUT = 15 * 1000;

    private static WXHttpManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized WXHttpManager getInstance() {
        if (sInstance == null) {
            sInstance = new WXHttpManager();
        }
        return sInstance;
    }

    public void sendRequest(final WXHttpTask httpTask) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    httpTask.response = request(httpTask.url);
                    success = httpTask.response.code >= 200 && httpTask.response.code < 300;
                } catch (IOException e) {
                    e.printStackTrace();
                    httpTask.response = null;
                }
                final boolean finalSuccess = success;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalSuccess) {
                            httpTask.requestListener.onSuccess(httpTask);
                        } else {
                            httpTask.requestListener.onError(httpTask);
                        }
                    }
                });
            }
        });
    }

    private WXHttpTask.WXHttpResponse request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            WXHttpTask.WXHttpResponse response = new WXHttpTask.WXHttpResponse();
            response.code = connection.getResponseCode();
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            response.data = in == null ? new byte[0] : readAll(in);
            return response;
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
