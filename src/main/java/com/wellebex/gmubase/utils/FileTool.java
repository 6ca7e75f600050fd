package com.wellebex.gmubase.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileTool {

    /**
     * 递归列出目录下所有文件的绝对路径，目录不存在时返回null
     */
    public static List<String> fetchFileList(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        fetchFileList(dir, list);
        return list;
    }

    private static void fetchFileList(File dir, List<String> list) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                fetchFileList(file, list);
            } else {
                list.add(file.getAbsolutePath());
            }
        }
    }
}
