package com.wellebex.gmubase.network;

import org.json.JSONObject;

/**
 * 文件上传(multipart/form-data)请求参数
 */
public class GMUHTTPUploadRequest extends GMUHTTPRequest {

    /**
     * 表单分隔符
     */
    public String boundary;

    /**
     * 本地文件路径，可为LightResource://
     */
    public String filePath;

    /**
     * 随文件一起提交的表单字段
     */
    public JSONObject formData;

    /**
     * 文件所在表单项的名称
     */
    public String formName;
}
