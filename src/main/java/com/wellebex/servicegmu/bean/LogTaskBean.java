package com.wellebex.servicegmu.bean;

/**
 * 日志上传任务
 */
public class LogTaskBean {
    private String appId;
    private String userId;
    private long taskId;
    private long starTime;      //任务开始时间(ms)
    private long endTime;       //任务结束时间(ms)
    private String startHour;   //HH
    private String endHour;     //HH
    private String startYMD;    //yyyy-MM-dd
    private String endYMD;      //yyyy-MM-dd

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getStarTime() {
        return starTime;
    }

    public void setStarTime(long starTime) {
        this.starTime = starTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getStartHour() {
        return startHour;
    }

    public void setStartHour(String startHour) {
        this.startHour = startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public void setEndHour(String endHour) {
        this.endHour = endHour;
    }

    public String getStartYMD() {
        return startYMD;
    }

    public void setStartYMD(String startYMD) {
        this.startYMD = startYMD;
    }

    public String getEndYMD() {
        return endYMD;
    }

    public void setEndYMD(String endYMD) {
        this.endYMD = endYMD;
    }
}
