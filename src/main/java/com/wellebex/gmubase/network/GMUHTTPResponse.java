package com.wellebex.gmubase.network;

import java.util.Map;

/**
 * 网络请求结果
 */
public class GMUHTTPResponse {

    /**
     * http状态码，请求异常时为-1
     */
    public int statusCode;

    /**
     * 0成功，其它为失败(http状态码或-1)
     */
    public int errorCode;

    public String errorMsg;

    /**
     * 返回的原始数据
     */
    public byte[] originalData;

    /**
     * 返回数据的文本
     */
    public String data;

    /**
     * 调用方自行组装的结果
     */
    public Map<String, Object> extendParams;
}
