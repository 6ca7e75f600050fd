/*
 * Lays out the sandbox directories for offline stream packages and config packages, and installs
 * downloaded stream zips. A zip named id-version.zip in the stream zip directory goes through
 * unzipStream. That method clears a temp directory named after the id and version, extracts into
 * it with unzipFiles, then moves the tree into stream/id/version with moveDirectory. Once
 * extraction has been tried, the zip is deleted whether the move succeeds or fails.
 * findOfflineMaxVersionFile later picks the highest installed version folder under stream/id, and
 * the path builders only create File objects without touching the disk.
 */
package com.wellebex.servicegmu;

import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OfflineFileUtils {
    /**
     * Installed packages live at stream/id/version beneath the sandbox path, which is where
     * unzipStream moves them and where findOfflineMaxVersionFile looks.
     */
    private final static String STREAM_FILE_PATH = GmuUtils.getSandBoxPathNoSlash() + "/stream";
    private final static String STREAM_TEMP_DIRECTORY = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";
    private final static String STREAM_ZIP_DIRECTORY = GmuUtils.getSandBoxPathNoSlash() + "/streamzip";
    /**
     * Unlike the other roots, diff zips are rooted at Constant.LightStreamDirectory rather than at
     * the sandbox path.
     */
    private final static String STREAM_DIFF_ZIP_DIRECTORY = Constant.LightStreamDirectory + "/streamdiffzip";

    private final static String GMUCacheDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmucache";
    private final static String ConfigZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmuzip";
    private final static String ConfigTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmutemp";

    public static File getOfflineSourceFile(String id, String version){
        String path = STREAM_FILE_PATH + File.separator + id + File.separator + version;
        return new File(path);
    }

    public static File getOfflineSourceFile(String id){
        String path = STREAM_FILE_PATH + File.separator + id;
        return new File(path);
    }

    public static File getOfflineTempFile(String id, String version){
        // The temp directory is a sibling of streamtemp, not a child: for id "a" and version "1.0"
        // the path ends in streamtemp_a_1.0, matching the cachePath that unzipStream builds.
        String path = STREAM_TEMP_DIRECTORY + "_" + id + "_" + version;// 生成新板块目录名称
        return new File(path);
    }
    
    public static void deleteOfflineTempFile(String id){
        String oldPath = STREAM_TEMP_DIRECTORY + File.separator + id;
        File sourceDir = new File(oldPath);
        if(sourceDir.exists()){
            deleteFile(sourceDir);
        }
    }

    public static File getOfflineZipFile(String id, String version){
        // Zip names use id-version, which unzipStream later splits on "-" to recover both parts.
        String zipfile = STREAM_ZIP_DIRECTORY + File.separator + id + "-" + version + ".zip";
        return new File(zipfile);
    }

    public static File getOfflineDiffZipFile(String id, String version){
        String zipfile = STREAM_DIFF_ZIP_DIRECTORY + File.separator + id + "-" + version + ".zip";
        return new File(zipfile);
    }


    public static File getGmuCacheFile(String id, String version){
        return new File(GMUCacheDirectory + File.separator + id + File.separator + version);
    }

    public static File getGmuZipFile(String id, String version){
        return new File(ConfigZipDirectory + "/" + id + "-" + version + ".zip");
    }

    public static File getGmuTempFile(String id, String version){
        return new File(ConfigTempDirectory + "_" + id + "_" + version);
    }


  //同一个板块可下载多个版本，需要从它中找到最新版本的离线资源
    private static final Pattern versionPattern = Pattern.compile("[0-9.]+");
    public static File findOfflineMaxVersionFile(String id){
    	 File file = new File(STREAM_FILE_PATH, id);
         if(file.exists() && file.isDirectory()){
             File[] versionSubFolders = file.listFiles(new FileFilter() {
                 @Override
                 public boolean accept(File pathname) {
                     // Only subdirectories named with digits and dots count, so "1.2.0" qualifies
                     // while "1.2.0-beta" or a plain file is skipped.
                     return pathname.isDirectory() && versionPattern.matcher(pathname.getName()).matches();
                 }
             });
             if(versionSubFolders != null && versionSubFolders.length > 0){
                 //按名称排序
                 Arrays.sort(versionSubFolders, new Comparator<File>() {
                     @Override
                     public int compare(File o1, File o2) {
                         // Sorting ascending by BaseTool.compareVersion leaves the highest version
                         // last, which is the element returned below.
                         return (int) BaseTool.compareVersion(o1.getName(), o2.getName());
                     }
                 });
                 return versionSubFolders[versionSubFolders.length - 1];
             }
         }
         // Null means stream/id is missing or holds no matching version folder.
         return null;
    }

    /**
     * Installs each entry in the stream zip directory in turn and ignores each result, so one bad
     * zip does not stop the rest.
     */
    public static void unzipAllOfflineStreamFile(){

        File streamzip = new File(STREAM_ZIP_DIRECTORY);
        if(streamzip.exists() && streamzip.isDirectory()){
            File[] subfolders = streamzip.listFiles();
            for(File zipfile : subfolders){
                unzipStream(zipfile.getAbsolutePath());
            }

        }
    }

    public static boolean unzipStream(String zipFilePath) {
        try {
            File zipFile = new File(zipFilePath);
            boolean isSuccess = false;
            if (zipFile.exists()) {
                LogUtils.d("HSLight", "unzipStream: 开始解压缩 " + zipFilePath);

                // Strips the extension and splits the rest on "-": "news-2.1.zip" gives id "news"
                // and version "2.1". A name without "-" throws here, and the outer catch turns
                // that into a false return.
                String zipFileName = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));

                String id = zipFileName.split("-")[0];
                String version = zipFileName.split("-")[1];

                String formalPath = OfflineFileUtils.STREAM_FILE_PATH + "/" + id + "/" + version;// 生成新板块目录名称
                String cachePath = OfflineFileUtils.STREAM_TEMP_DIRECTORY + "_" + id + "_" + version;// 生成新板块目录名称

                //先保证temp目录不存在板块缓存
                File sourceDir = new File(cachePath);
                LogUtils.d("HSLight", "离线包 unzipStream: 清空缓存文件夹 " + cachePath);
                // Clearing first keeps leftovers from an earlier interrupted run from being merged
                // into the new extraction.
                GmuUtils.deleteFile(sourceDir);

                if(!sourceDir.exists()){
                    sourceDir.mkdirs();
                }

                try {
                    LogUtils.d("HSLight", "离线包 " + zipFile.getAbsolutePath() + "开始解压缩到缓存目录 " + cachePath);
                    unzipFiles(zipFile, cachePath);
                    LogUtils.d("HSLight", "离线包 " + zipFile.getAbsolutePath() + "解压缩到缓存目录 " + cachePath + " 成功");
                    LogUtils.d("HSLight", "离线包 从缓存目录 " + cachePath + "移动到正式目录 " + formalPath);
                    // moveDirectory reports true only when the emptied temp directory itself can
                    // be deleted at the end.
                    isSuccess = OfflineFileUtils.moveDirectory(cachePath, formalPath);
                    LogUtils.d("HSLight", "离线包 从缓存目录 " + cachePath + "移动到正式目录 " + formalPath + (!isSuccess ? " 失败" : " 成功"));
                    // After a failed move, the partial formal tree, the temp tree and the zip are
                    // all removed, so the next download starts clean.
                    if (!isSuccess) {
                        LogUtils.d("HSLight", "离线包 清空正式目录 " + formalPath);
                        GmuUtils.deleteFile(new File(formalPath));
                        GmuUtils.deleteFile(sourceDir);
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    // Any extraction error takes this same cleanup path and reports false,
                    // including an entry rejected for leaving the temp directory.
                    LogUtils.e("HSLight", "解压缩zip文件：" + cachePath + "失败！ err:" + e.getMessage());
                    LogUtils.d("HSLight", "离线包 清空正式目录 " + formalPath);
                    GmuUtils.deleteFile(sourceDir);
                    GmuUtils.deleteFile(new File(formalPath));
                    zipFile.delete();
                    isSuccess = false;
                }
                // The zip is deleted on success only after the package is in place in the formal
                // directory.
                if(isSuccess){
                    LogUtils.d("HSLight", "离线包 "+ id + "更新完成...");
                    zipFile.delete();
                }
            }
            return isSuccess;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * Writes each entry under outputDirectory and creates parent folders as needed. File entries
     * are streamed through a 1 KB buffer, replacing any existing file's contents, and the caller
     * must catch the IOException thrown for a bad entry.
     */
    public static void unzipFiles(File file, String outputDirectory) throws IOException {
        if (!outputDirectory.endsWith("/")) {
            outputDirectory += "/";
        }
        // Canonical paths resolve ".." and links, so an entry such as "../x" that resolves outside
        // the base is rejected before anything is written for it. The equality check lets through
        // an entry that names the base itself.
        String baseCanonicalPath = new File(outputDirectory).getCanonicalPath();
        String basePrefix = baseCanonicalPath.endsWith(File.separator) ? baseCanonicalPath : baseCanonicalPath + File.separator;
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(file));
        ZipEntry zipEntry = null;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String fileName = zipEntry.getName();
            File outFile = new File(outputDirectory + fileName);
            String outCanonicalPath = outFile.getCanonicalPath();
            if (!outCanonicalPath.startsWith(basePrefix) && !outCanonicalPath.equals(baseCanonicalPath)) {
                zipInputStream.close();
                throw new IOException("zip entry is outside of the target directory: " + fileName);
            }
            if (!outFile.getParentFile().exists()) {
                outFile.getParentFile().mkdirs();
            }
            if (zipEntry.isDirectory()) {
                if (!outFile.exists()) {
                    outFile.mkdirs();
                }
            } else {
                if (!outFile.exists()) {
                    outFile.createNewFile();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                int len;
                byte[] buf = new byte[1024];
                while ((len = zipInputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        zipInputStream.close();
    }

    /**
     * Moves the tree recursively by renaming each file into the matching target folder, then
     * deletes the now-empty source. The result comes only from that final delete, and false is
     * returned at once if the source is missing or not a directory.
     */
    public static boolean moveDirectory(String sourcePath, String targetPath) {

        File[] sourceFiles = null;
        File targetFiles = null;

        File sourceDir = new File(sourcePath);
        if (!sourceDir.exists()) {
            return false;
        } else if (!sourceDir.isDirectory()) {
            return false;
        } else {

            targetFiles = new File(targetPath);
            if (!targetFiles.exists()) {

                targetFiles.mkdirs();
            }
            sourceFiles = sourceDir.listFiles();
            for (File sourceFile : sourceFiles) {

                if (sourceFile.isFile()) {
                    moveFile(sourceFile.getAbsolutePath(), targetFiles.getAbsolutePath());
                } else if (sourceFile.isDirectory()) {

                    moveDirectory(sourceFile.getAbsolutePath(),
                            targetFiles.getAbsolutePath() + File.separator + sourceFile.getName());
                }
            }
            return sourceDir.delete();
        }

    }

    /**
     * targetPath names a directory, created if absent; the file keeps its name inside it and the
     * result is that of renameTo.
     */
    public static boolean moveFile(String sourceFilePath, String targetPath) {

        File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists()) {
            return false;
        } else if (!sourceFile.isFile()) {
            return false;
        } else {
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {

                targetFile.mkdirs();
            }

            return sourceFile.renameTo(new File(targetPath + File.separator + sourceFile.getName()));
        }
    }

    /**
     * Children are removed depth-first because File.delete only removes empty directories.
     */
    public static void deleteFile(File file) {

        if (file.isDirectory()) {

            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                OfflineFileUtils.deleteFile(files[i]);
            }
            file.delete();
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

}
