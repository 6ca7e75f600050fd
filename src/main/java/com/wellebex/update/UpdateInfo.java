package com.wellebex.update;

/**
 * 版本升级信息
 */
public class UpdateInfo {
    private int updateType;             //升级方式 1:提示一次 2:非强制 3:强制
    private String downloadUrl;         //安装包地址
    private String downloadNewUrl;      //新的安装包地址，优先使用
    private String newVersion;          //新版本号
    private String desInfo;             //版本描述
    private int ignoreNotify;           //N天内不再提示

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloadNewUrl(String downloadNewUrl) {
        this.downloadNewUrl = downloadNewUrl;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setDesInfo(String desInfo) {
        this.desInfo = desInfo;
    }

    public void setIgnoreNotify(int ignoreNotify) {
        this.ignoreNotify = ignoreNotify;
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadNewUrl() {
        return downloadNewUrl;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getDesInfo() {
        return desInfo;
    }
}
