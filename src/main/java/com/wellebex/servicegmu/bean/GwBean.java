package com.wellebex.servicegmu.bean;

/**
 * 网关信息，来自get_config下发的asgw
 */
public class GwBean {
    private String server;      //网关地址
    private String gsv;         //网关服务版本路径
    private String appsecret;   //网关签名密钥
    private String scheme;
    private String host;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getGsv() {
        return gsv;
    }

    public void setGsv(String gsv) {
        this.gsv = gsv;
    }

    public String getAppsecret() {
        return appsecret;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
