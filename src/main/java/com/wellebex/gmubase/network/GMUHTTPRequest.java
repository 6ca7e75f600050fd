package com.wellebex.gmubase.network;

import java.util.Map;

/**
 * 网络请求参数
 */
public class GMUHTTPRequest {

    /**
     * 请求头
     */
    public Map<String, String> paramMap;

    public String url;

    /**
     * GET、POST等，为空时按GET处理
     */
    public String method;

    public String body;

    /**
     * 连接与读取超时，毫秒
     */
    public int timeoutMs = 30 * 1000;
}
