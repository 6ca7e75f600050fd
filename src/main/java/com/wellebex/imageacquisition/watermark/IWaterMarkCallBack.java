package com.wellebex.imageacquisition.watermark;

/**
 * 添加水印的结果回调(在主线程回调)
 */
public interface IWaterMarkCallBack {
    void fail(String errCode, String errorMsg);

    /**
     * @param tempFilePath 加水印后的图片，LightResource://格式
     */
    void success(String tempFilePath);
}
