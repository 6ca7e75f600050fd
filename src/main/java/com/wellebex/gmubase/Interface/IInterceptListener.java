package com.wellebex.gmubase.Interface;

/**
 * 资源拦截(回源下载)完成回调
 */
public interface IInterceptListener {

    /**
     * @param errCode 0表示成功，其它为失败码
     * @param message 成功时为本地文件路径
     */
    void onComplete(int errCode, String message);
}
