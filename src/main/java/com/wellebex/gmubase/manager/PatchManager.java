/*
 * Builds a new offline package version from the previous version's directory and a downloaded diff
 * zip. combinePatchFile copies the old directory to a uniquely named work directory under
 * lightstream/streamdiff, unzips the diff over it and deletes the files the bean lists. The result
 * is accepted only if its total byte size and file count match the bean, and an accepted result is
 * moved to the target path. Any failure removes the work directory, and one shared instance is
 * created lazily through the holder class Inner.
 */
package com.wellebex.gmubase.manager;

import com.wellebex.gmubase.bean.PatchBean;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @decription full包和diff包，数据合并处理
 */

public class PatchManager {

    private PatchManager() {}

    public boolean combinePatchFile(String preFilePath, String currFilePath, PatchBean bean) {

        boolean result = true;
        String lightStream = GmuUtils.getSandBoxPathNoSlash() + File.separator + "lightstream";
        // The work directory name is the current nanoTime plus "-lma", for example
        // "streamdiff/123456789-lma", which keeps repeated merges apart.
        String currDiffStream = lightStream + File.separator + "streamdiff" + File.separator + getNextNaos() + getLMAStreamFlag();

        try {
            String localDiffZipPath = bean.getLocalDiffZipPath();
            File diffZIP = new File(localDiffZipPath);
            //删除的文件列表
            String[] deleteArray = getDeleteList(bean.getDelFilesLsit());

            // Order matters: the copy supplies unchanged files, the unzip overwrites and adds
            // changed ones, and deletions run last so that removed files do not survive from the
            // old version.
            if (GmuUtils.copyDirectory(preFilePath, currDiffStream)) {//先复制，再解压，再校验
                GmuUtils.unzipFiles(diffZIP, currDiffStream);//解压

                if (deleteArray != null) { // 替换目录下的文件。
                    for (String del_f : deleteArray) {
                        GmuUtils.deleteFolder(currDiffStream + "/" + del_f);
                    }
                }

                List<String> fileArrayList = FileTool.fetchFileList(currDiffStream);
                long totalSize = bean.getNewFileSize();
                long fileCount = bean.getNewFileCount();

                // Both checks must hold: the sum of File.length over every listed file equals
                // getNewFileSize, and the list size equals getNewFileCount.
                if (fileArrayList != null && totalSize == getSize(fileArrayList) && fileCount == fileArrayList.size()) {
                    File streamfile = new File(currFilePath);
                    // When the target already exists nothing is moved and the result stays true,
                    // so the work directory is kept.
                    if (!streamfile.exists()) { // 如果 currStream 不存在，则改名
                        result = GmuUtils.moveDirectory(currDiffStream, currFilePath);
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

        } catch (Exception e) {
            result = false;

        } finally {
            // Cleans up on every failure, including the exceptions caught above.
            if (!result) {
                GmuUtils.deleteFile(new File(currDiffStream));
            }
        }

        return result;
    }

    /**
     * A null array gives an empty list, so nothing is deleted; on a JSONException the partly
     * filled array is returned.
     */
    private String[] getDeleteList(JSONArray jsonArray) {
        String[] deleteArray = null;
        try {
            if (jsonArray != null) {
                deleteArray = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    deleteArray[i] = jsonArray.getString(i);
                }
            } else {
                deleteArray = new String[0];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deleteArray;
    }

    private long getSize(List<String> filePathList) {
        long size = 0;
        for (int i = 0; i < filePathList.size(); i++) {
            File file = new File(filePathList.get(i));
            size += file.length();
        }
        return size;
    }

    /**
     * 获取当前的纳米时间
     */
    private Long getNextNaos(){
        // The counter is new on each call and starts at 0, so the loop ends on the first reading
        // above zero and returns that nanoTime value.
        AtomicLong atomic = new AtomicLong(0);
        long currentTime = System.nanoTime();
        for (;;) {
            long last = atomic.get();
            currentTime = System.nanoTime();
            if (currentTime > last && atomic.compareAndSet(last, currentTime)) {
                break;
            }
        }
        return currentTime;
    }

    private String getLMAStreamFlag() {
        return "-lma";
    }

    public static PatchManager getInstance() {
        return Inner.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first touches Inner.
     */
    private static class Inner{
        private static final PatchManager instance = new PatchManager();
    }

}
