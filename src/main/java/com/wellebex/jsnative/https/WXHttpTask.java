package com.wellebex.jsnative.https;

/**
 * 一次GET请求：地址、结果回调，完成后带上响应。
 */
public class WXHttpTask {

    public String url;

    public WXRequestListener requestListener;

    public WXHttpResponse response;

    public static class WXHttpResponse {

        public int code;

        public byte[] data;
    }
}
