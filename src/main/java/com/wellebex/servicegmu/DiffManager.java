package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 离线包差量更新：在本地已安装的上一版本上合并差量包，生成 stream/<id>/<version>
 * 差量包(与PatchManager同一格式)为zip，内含新增/修改的文件及 gmu-diff-manifest.json:
 * {"delFiles":[需删除的相对路径], "newFileSize":合并后文件总大小, "newFileCount":合并后文件个数}
 */
public class DiffManager {
    private static final String TAG = "HSLight";
    private static final String DIFF_MANIFEST = "gmu-diff-manifest.json";

    private DiffManager() {
    }

    public static DiffManager getInstance() {
        return Inner.instance;
    }

    /**
     * @param h5AppId      离线包id
     * @param version      新版本
     * @param contentCRC32 下载响应头Content-CRC32，为空时不校验
     * @param fileId       下载响应头Content-FileId
     * @param diffZipPath  差量zip包
     * @return 失败时调用方改用全量包
     */
    public boolean diffAction(String h5AppId, String version, String contentCRC32, String fileId, String diffZipPath) {
        //差量包基于上报给服务端的本地版本(offline_version_map)
        String oldVersion = OfflineLocalCacheUtils.getOfflineVersionCache(h5AppId);
        LogUtils.d(TAG, "离线差量包 " + h5AppId + " fileId=" + fileId + " 合并 " + oldVersion + " -> " + version);
        File diffZip = new File(diffZipPath);
        if (TextUtils.isEmpty(oldVersion) || !OfflineFileUtils.getOfflineSourceFile(h5AppId, oldVersion).isDirectory() || !diffZip.isFile()) {
            LogUtils.e(TAG, "离线差量包 " + h5AppId + " 缺少上一版本或差量包");
            return false;
        }
        String tempPath = Constant.StreamDiffTempDirectory + "_" + h5AppId + "_" + version;
        String newPath = OfflineFileUtils.getOfflineSourceFile(h5AppId, version).getAbsolutePath();
        try {
            if (!TextUtils.isEmpty(contentCRC32) && !checkCRC32(diffZip, contentCRC32)) {
                LogUtils.e(TAG, "离线差量包 " + h5AppId + " CRC32校验失败");
                return false;
            }
            //先复制上一版本，再解压，再删除文件，再校验
            GmuUtils.deleteFile(new File(tempPath));
            if (!GmuUtils.copyDirectory(OfflineFileUtils.getOfflineSourceFile(h5AppId, oldVersion).getAbsolutePath(), tempPath)) {
                return false;
            }
            GmuUtils.unzipFiles(diffZip, tempPath);
            File manifestFile = new File(tempPath, DIFF_MANIFEST);
            JSONObject manifest = new JSONObject(new String(GmuUtils.readStreamByte(new FileInputStream(manifestFile)), "UTF-8"));
            manifestFile.delete();

            String basePrefix = new File(tempPath).getCanonicalPath() + File.separator;
            JSONArray delFiles = manifest.optJSONArray("delFiles");
            for (int i = 0; delFiles != null && i < delFiles.length(); i++) {
                File delFile = new File(tempPath, delFiles.getString(i));
                if (!delFile.getCanonicalPath().startsWith(basePrefix)) {
                    throw new IOException("delete file is outside of the target directory: " + delFiles.getString(i));
                }
                GmuUtils.deleteFolder(delFile.getAbsolutePath());
            }

            List<String> fileList = FileTool.fetchFileList(tempPath);
            long totalSize = 0;
            for (String path : fileList) {
                totalSize += new File(path).length();
            }
            if (fileList.size() != manifest.getLong("newFileCount") || totalSize != manifest.getLong("newFileSize")) {
                LogUtils.e(TAG, "离线差量包 " + h5AppId + " 合并后文件个数或大小不符");
                return false;
            }
            boolean result = OfflineFileUtils.moveDirectory(tempPath, newPath);
            if (!result) {
                GmuUtils.deleteFile(new File(newPath));
            }
            LogUtils.d(TAG, "离线差量包 " + h5AppId + " 合并到 " + newPath + (result ? " 成功" : " 失败"));
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "离线差量包 " + h5AppId + " 合并失败:" + e.getMessage());
            return false;
        }
    }

    /**
     * 比较zip的CRC32，服务端值可为十进制或十六进制
     */
    private boolean checkCRC32(File file, String contentCRC32) throws IOException {
        CRC32 crc32 = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                crc32.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        long value = crc32.getValue();
        return contentCRC32.equals(String.valueOf(value)) || contentCRC32.equalsIgnoreCase(Long.toHexString(value));
    }

    private static class Inner {
        private static final DiffManager instance = new DiffManager();
    }
}
