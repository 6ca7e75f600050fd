package com.wellebex.filegmu;

import org.json.JSONObject;

/**
 * 下载任务(file.downloadFile)的回调
 */
public interface IDownloadCallback {
    /**
     * 收到响应头
     */
    void onHeaderReceived(String taskId, JSONObject headers);

    /**
     * 下载进度
     */
    void onProgressUpdate(String taskId, long totalBytesWritten, long totalBytesExpectedToWrite);

    /**
     * 任务结束(完成、失败或取消)
     * @param errorCode 见DownloadAsyncTask中的错误码
     * @param tempFilePath 成功时为LightResource临时文件路径
     */
    void onFinish(String taskId, int statusCode, int errorCode, String errorMsg, String tempFilePath);
}
