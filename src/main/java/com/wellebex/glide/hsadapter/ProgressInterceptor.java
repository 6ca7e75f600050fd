package com.wellebex.glide.hsadapter;

import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.wellebex.gmubase.manager.HybridCore;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络图片下载进度拦截：替换Glide的http加载器，读取数据时按图片地址通知进度监听
 */
public class ProgressInterceptor {
    private static final int MAX_REDIRECTS = 5;
    private static final Map<String, ProgressListener> LISTENER_MAP = new ConcurrentHashMap<>();
    private static boolean sRegistered = false;

    public static void addListener(String url, ProgressListener listener) {
        register();
        LISTENER_MAP.put(url, listener);
    }

    public static void removeListener(String url) {
        LISTENER_MAP.remove(url);
    }

    /**
     * 首次使用时把带进度的加载器注册到Glide
     */
    private static synchronized void register() {
        if (sRegistered) {
            return;
        }
        Glide.get(HybridCore.getInstance().getContext()).getRegistry()
                .replace(GlideUrl.class, InputStream.class, new Factory());
        sRegistered = true;
    }

    private static void notifyProgress(String url, int progress) {
        ProgressListener listener = LISTENER_MAP.get(url);
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new ModelLoader<GlideUrl, InputStream>() {
                @Override
                public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
                    return new LoadData<>(model, new ProgressFetcher(model, options.get(HttpGlideUrlLoader.TIMEOUT)));
                }

                @Override
                public boolean handles(@NonNull GlideUrl model) {
                    return true;
                }
            };
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * 用HttpURLConnection下载，并统计已读字节数
     */
    private static class ProgressFetcher implements DataFetcher<InputStream> {
        private final GlideUrl glideUrl;
        private final int timeout;
        private HttpURLConnection connection;
        private InputStream stream;
        private volatile boolean isCancelled;

        ProgressFetcher(GlideUrl glideUrl, int timeout) {
            this.glideUrl = glideUrl;
            this.timeout = timeout;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                callback.onDataReady(open(glideUrl.toURL(), 0));
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        private InputStream open(URL url, int redirects) throws IOException {
            if (redirects >= MAX_REDIRECTS) {
                throw new HttpException("Too many (> " + MAX_REDIRECTS + ") redirects!");
            }
            connection = (HttpURLConnection) url.openConnection();
            for (Map.Entry<String, String> header : glideUrl.getHeaders().entrySet()) {
                connection.addRequestProperty(header.getKey(), header.getValue());
            }
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // 跨协议的重定向由下面自行处理
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            if (isCancelled) {
                return null;
            }
            int statusCode = connection.getResponseCode();
            if (statusCode / 100 == 2) {
                stream = new ProgressInputStream(connection.getInputStream(),
                        connection.getContentLength(), glideUrl.toString());
                return stream;
            } else if (statusCode / 100 == 3) {
                String location = connection.getHeaderField("Location");
                if (location == null || location.length() == 0) {
                    throw new HttpException("Received empty or null redirect url");
                }
                URL redirectUrl = new URL(url, location);
                cleanup();
                return open(redirectUrl, redirects + 1);
            }
            throw new HttpException(connection.getResponseMessage(), statusCode);
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // 忽略
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }

        @Override
        public void cancel() {
            isCancelled = true;
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }

    /**
     * 读取时计算百分比，变化时通知监听
     */
    private static class ProgressInputStream extends FilterInputStream {
        private final long totalBytes;
        private final String url;
        private long readBytes;
        private int lastProgress = -1;

        ProgressInputStream(InputStream in, long totalBytes, String url) {
            super(in);
            this.totalBytes = totalBytes;
            this.url = url;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            onRead(b == -1 ? -1 : 1);
            return b;
        }

        @Override
        public int read(@NonNull byte[] buffer, int offset, int count) throws IOException {
            int read = super.read(buffer, offset, count);
            onRead(read);
            return read;
        }

        private void onRead(int read) {
            int progress;
            if (read == -1) {
                progress = 100;
            } else {
                readBytes += read;
                if (totalBytes <= 0) {
                    return;
                }
                progress = (int) (readBytes * 100 / totalBytes);
            }
            if (progress != lastProgress) {
                lastProgress = progress;
                notifyProgress(url, progress);
            }
        }
    }
}
