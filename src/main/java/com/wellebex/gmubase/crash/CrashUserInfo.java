package com.wellebex.gmubase.crash;

/**
 * 崩溃记录中附带的应用信息
 */
public class CrashUserInfo {
    private String fwVersion; // 框架版本
    private String channel;   // 渠道

    public void setFWVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "fwVersion=" + fwVersion + ", channel=" + channel;
    }
}
