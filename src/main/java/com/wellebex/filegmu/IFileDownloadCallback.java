package com.wellebex.filegmu;

/**
 * 文件下载(保存、预览)过程回调
 */
public interface IFileDownloadCallback {
    /**
     * 下载完成
     * @param finish 是否成功完成
     * @param curUrl 下载地址
     * @param localPath 本地保存路径
     */
    void onDownloadFinish(boolean finish, String curUrl, String localPath);

    /**
     * 下载失败
     */
    void onDownloadFail(String systemErrCode, String systemErrMsg);

    /**
     * 下载进度
     * @param process 已下载字节数
     * @param total 总字节数
     * @param finished 是否已下载完成
     */
    void onDownloadProcess(int process, int total, boolean finished);
}
