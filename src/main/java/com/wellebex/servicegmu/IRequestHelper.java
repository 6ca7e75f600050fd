package com.wellebex.servicegmu;

import com.wellebex.servicegmu.bean.GwBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网关请求帮助接口
 */
public interface IRequestHelper {

    /**
     * 本次启动是否已拉取过配置
     */
    boolean isConfigUpdated();

    /**
     * 同步拉取配置
     */
    void getConfig();

    /**
     * token状态
     *
     * @return 0:有效 1:即将过期需刷新 2:没有token
     */
    int checkTokenValid();

    /**
     * 生成带签名参数的url
     */
    String getSignatureUrl(String httpMethod, String urlParam, String flag, JSONObject paramIn);

    /**
     * 配置与token请求共用的锁
     */
    Object getLock();

    String getApiDefultGetToken();

    /**
     * 网关标识与网关信息的对应表
     */
    Map<String, GwBean> getGwBeanMap();
}
