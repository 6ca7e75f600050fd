package com.wellebex.servicegmu.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * gmu配置包信息
 */
public class ConfigPackBean {
    private String url;                 //配置包下载地址
    private String gmuConfVersion;      //配置包版本号
    private String network;             //下载配置包需要的网络类型
    private int updateStrategy;         //更新策略 1:静默 2:提示安装 3:强制安装
    private int confLifeTimeSwitch;     //1:时效包
    private String startTime;           //时效包生效时间(ms)
    private String endTime;             //时效包失效时间(ms)

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getGmuConfVersion() {
        return gmuConfVersion;
    }

    public void setGmuConfVersion(String gmuConfVersion) {
        this.gmuConfVersion = gmuConfVersion;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public int getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(int updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    public void setConfLifeTimeSwitch(int confLifeTimeSwitch) {
        this.confLifeTimeSwitch = confLifeTimeSwitch;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url", url);
            jsonObject.put("gmuConfVersion", gmuConfVersion);
            jsonObject.put("network", network);
            jsonObject.put("updateStrategy", updateStrategy);
            jsonObject.put("confLifeTimeSwitch", confLifeTimeSwitch);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
