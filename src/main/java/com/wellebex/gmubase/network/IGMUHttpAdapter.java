package com.wellebex.gmubase.network;

import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * 网络请求适配器
 */
public interface IGMUHttpAdapter {

    void sendRequest(GMUHTTPRequest request, OnHttpListener listener);

    /**
     * 以taskTag发送请求，之后可按taskTag取消
     */
    void sendRequest(GMUHTTPRequest request, OnHttpListener listener, String taskTag);

    void get(GMUHTTPRequest request, OnHttpListener listener);

    void post(GMUHTTPRequest request, OnHttpListener listener);

    GMUHTTPResponse syncGet(GMUHTTPRequest request);

    GMUHTTPResponse syncPost(GMUHTTPRequest request);

    void download(GMUHTTPRequest request, String savepath, OnHttpListener listener);

    void upload(GMUHTTPUploadRequest request, OnHttpListener listener);

    void setSSLSocketFactory(SSLSocketFactory factory);

    interface OnHttpListener {

        void onHttpStart();

        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpResponseProgress(int loadedLength);

        void onHttpFinish(GMUHTTPResponse response);

        void onHttpUploadProgress(long uploadedSize, long totalSize);
    }
}
