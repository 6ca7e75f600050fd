/*
 * Holds six string values that are read and written through plain getters and setters, with no
 * validation or derived state.
 */
package com.wellebex.servicegmu.bean;

public class DownLoadBean {
    /**
     * Kept apart from server, host and path; nothing in this class builds one value from the
     * others.
     */
    private String realUrl;
    private String server;
    private String host;
    private String gsv;
    private String path;
    private String appSecret;

    public String getRealUrl() {
        return realUrl;
    }

    public void setRealUrl(String realUrl) {
        this.realUrl = realUrl;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getGsv() {
        return gsv;
    }

    public void setGsv(String gsv) {
        this.gsv = gsv;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
