package com.wellebex.servicegmu;

/**
 * get_config下发的lconf：各网关地址与H5域名后缀
 */
public class LConfigInfo {
    private String gwUrl;
    private String authUrl;
    private String confUrl;
    private String h5HostSuffix;

    public String getGwUrl() {
        return gwUrl;
    }

    public void setGwUrl(String gwUrl) {
        this.gwUrl = gwUrl;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getConfUrl() {
        return confUrl;
    }

    public void setConfUrl(String confUrl) {
        this.confUrl = confUrl;
    }

    public String getH5HostSuffix() {
        return h5HostSuffix;
    }

    public void setH5HostSuffix(String h5HostSuffix) {
        this.h5HostSuffix = h5HostSuffix;
    }
}
