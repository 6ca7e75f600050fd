package com.wellebex.gmubase.bean;

import org.json.JSONArray;

/**
 * 差异包信息：差异包路径、需删除的文件及合并后的文件总大小和个数
 */
public class PatchBean {
    private String localDiffZipPath;
    private JSONArray delFilesLsit;
    private long newFileSize;
    private long newFileCount;

    public String getLocalDiffZipPath() {
        return localDiffZipPath;
    }

    public void setLocalDiffZipPath(String localDiffZipPath) {
        this.localDiffZipPath = localDiffZipPath;
    }

    public JSONArray getDelFilesLsit() {
        return delFilesLsit;
    }

    public void setDelFilesLsit(JSONArray delFilesLsit) {
        this.delFilesLsit = delFilesLsit;
    }

    public long getNewFileSize() {
        return newFileSize;
    }

    public void setNewFileSize(long newFileSize) {
        this.newFileSize = newFileSize;
    }

    public long getNewFileCount() {
        return newFileCount;
    }

    public void setNewFileCount(long newFileCount) {
        this.newFileCount = newFileCount;
    }
}
