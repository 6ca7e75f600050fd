package com.wellebex.gmubase.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 对url的包装，按参数打开HttpURLConnection
 */
public class URLWrapper {

    private static final String TAG = "URLWrapper";

    private final String mUrl;

    public URLWrapper(String url) {
        mUrl = url;
    }

    /**
     * 打开连接。除timeout和followRedirects外，参数为null时使用默认值
     *
     * @param method           请求方法，默认GET
     * @param timeout          连接与读取超时(毫秒)
     * @param headers          请求头
     * @param contentType      请求体类型
     * @param body             请求体，非null时写入
     * @param followRedirects  是否自动跟随重定向
     * @param sslSocketFactory https使用的SSLSocketFactory
     * @param hostnameVerifier https使用的HostnameVerifier
     * @param proxy            代理
     * @return 连接，打开失败时返回null
     */
    public HttpURLConnection openConnection(String method, int timeout, Map<String, String> headers,
                                            String contentType, byte[] body, boolean followRedirects,
                                            SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier,
                                            Proxy proxy) {
        try {
            URL url = new URL(mUrl);
            HttpURLConnection connection = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                }
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
                }
            }
            connection.setRequestMethod(method == null ? "GET" : method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(followRedirects);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            return connection;
        } catch (IOException e) {
            LogUtils.e(TAG, "open " + mUrl + " failed: " + e.getMessage());
            return null;
        }
    }
}
