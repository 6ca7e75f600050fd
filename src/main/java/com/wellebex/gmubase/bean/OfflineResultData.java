package com.wellebex.gmubase.bean;

/**
 * 离线包请求结果
 */
public class OfflineResultData {

    // 成功，offlineFileRootPath为本地离线包根目录
    public static final int CODE_SUCCESS = 1000;
    // 失败
    public static final int CODE_FAIL = 1001;
    // 使用回退地址，fallbackPath为回退url
    public static final int CODE_FALLBACK = 1002;

    private int errorCode;
    private String offlineFileRootPath;
    private String version;
    private String fallbackPath;

    public static OfflineResultData generateSuccessData(String offlineFileRootPath, String version) {
        OfflineResultData data = new OfflineResultData();
        data.errorCode = CODE_SUCCESS;
        data.offlineFileRootPath = offlineFileRootPath;
        data.version = version;
        return data;
    }

    public static OfflineResultData generateFailData() {
        OfflineResultData data = new OfflineResultData();
        data.errorCode = CODE_FAIL;
        return data;
    }

    public static OfflineResultData generateFallbackData(String fallbackPath) {
        OfflineResultData data = new OfflineResultData();
        data.errorCode = CODE_FALLBACK;
        data.fallbackPath = fallbackPath;
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOfflineFileRootPath() {
        return offlineFileRootPath;
    }

    public String getVersion() {
        return version;
    }

    public String getFallbackPath() {
        return fallbackPath;
    }
}
