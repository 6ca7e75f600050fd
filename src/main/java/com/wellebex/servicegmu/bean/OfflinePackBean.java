/*
 * Carries the metadata of one offline H5 package: full, diff and source download URLs with their
 * digests, online and local versions, network and update type, API permissions, fallback URL and
 * virtual domain. toJSON exports only a subset of these, leaving out the diff, source, digest,
 * permission and package-type fields. Because the class implements Serializable, Java
 * serialization succeeds only if the list held in jsApiPermission is itself serializable.
 */
package com.wellebex.servicegmu.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackBean implements Serializable {
    private String h5AppId;             //离线包appId
    private String url;                 //离线包下载的Url
    private String diffUrl;             //增量包的Url
    private String diff_digest;         //增量包散列
    private String source_Url;          //源码包Url
    private String source_digest;       //源码包散列
    private String version;             //在线版本号
    private String network;             //下载离线包时需要的网络类型
    private String type;                //下载的离线包需要更新的类型
    private List<String> jsApiPermission;      //离线包相关的Api权限
    private String failbackUrl;        //离线包下载更新失败后的回退Url
    private boolean isSync;             //是否同步设置给h5端
    private String virtualDomain;      //h5应用的虚拟域名
    private String h5pkg_Type;           //h5应用的类型
    private String recentVer;          //本地版本号

    public String getH5AppId() {
        return h5AppId;
    }

    public void setH5AppId(String h5AppId) {
        this.h5AppId = h5AppId;
    }


    public String getVirtualDomain() {
        return virtualDomain;
    }

    public void setVirtualDomain(String virtualDomain) {
        this.virtualDomain = virtualDomain;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFailbackUrl() {
        return failbackUrl;
    }

    public void setFailbackUrl(String failbackUrl) {
        this.failbackUrl = failbackUrl;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean sync) {
        isSync = sync;
    }

    public String getRecentVer() {
        return recentVer;
    }

    public void setRecentVer(String recentVer) {
        this.recentVer = recentVer;
    }

    /**
     * Builds a new object with nine keys, but JSONObject.put drops a key whose value is null. A
     * bean with only h5AppId set therefore yields just h5AppId and isSync, since the boolean is
     * always written.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("h5AppId", h5AppId);
            jsonObject.put("url", url);
            jsonObject.put("version", version);
            jsonObject.put("network", network);
            jsonObject.put("type", type);
            jsonObject.put("failbackUrl", failbackUrl);
            jsonObject.put("isSync", isSync);
            jsonObject.put("virtualDomain", virtualDomain);
            jsonObject.put("recentVer", recentVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    public String getH5pkg_Type() {
        return h5pkg_Type;
    }

    public void setH5pkg_Type(String h5pkg_Type) {
        this.h5pkg_Type = h5pkg_Type;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean.
     */
    public List<String> getJsApiPermission() {
        return jsApiPermission;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setJsApiPermission(List<String> jsApiPermission) {
        this.jsApiPermission = jsApiPermission;
    }


    public String getSource_Url() {
        return source_Url;
    }

    public void setSource_Url(String source_Url) {
        this.source_Url = source_Url;
    }

    public String getDiffUrl() {
        return diffUrl;
    }

    public void setDiffUrl(String diffUrl) {
        this.diffUrl = diffUrl;
    }

    public String getDiff_digest() {
        return diff_digest;
    }

    public void setDiff_digest(String diff_digest) {
        this.diff_digest = diff_digest;
    }

    public String getSource_digest() {
        return source_digest;
    }

    public void setSource_digest(String source_digest) {
        this.source_digest = source_digest;
    }
}
