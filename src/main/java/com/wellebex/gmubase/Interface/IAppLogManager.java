package com.wellebex.gmubase.Interface;

/**
 * APP日志管理接口
 */
public interface IAppLogManager {

    /**
     * 拉取日志上传任务，并上传任务时间段内的日志
     */
    void getLogTaskId();
}
