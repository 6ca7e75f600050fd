package com.wellebex.gmubase.Interface;

import org.json.JSONObject;

/**
 * 文件上传回调，boundary为上传任务的标识
 */
public interface IUploadCallback {

    /**
     * 上传结束，code为0成功，其它为错误码
     */
    void onFinish(String boundary, int code, String errMsg);

    void onProgressUpdate(String boundary, long uploadedSize, long totalSize);

    void onHeaderReceived(String boundary, JSONObject header);
}
