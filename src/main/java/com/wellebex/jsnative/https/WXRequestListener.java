package com.wellebex.jsnative.https;

/**
 * WXHttpManager请求结果回调，在主线程调用。
 */
public interface WXRequestListener {

    void onSuccess(WXHttpTask task);

    /** 连接失败时task.response为null；服务端返回非2xx时带状态码 */
    void onError(WXHttpTask task);
}
