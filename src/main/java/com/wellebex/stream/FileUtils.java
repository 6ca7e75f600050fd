/*
 * Provides file helpers for reading a whole stream into a string, unpacking a zip archive into a
 * directory, and moving single files or whole directory trees by renaming. The methods share no
 * state, and moveDirectory walks a tree, handing each regular file to moveFile and recursing into
 * subdirectories.
 */
package com.wellebex.stream;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 该类处理文件相关操作
 */
public class FileUtils {

    public static String readStreamToString(InputStream is) {
        StringBuilder total = null;
        BufferedReader reader = null;
        try {
            // available() only sizes the builder; reading goes on until end of stream in 4096-char
            // chunks, decoding with the platform default charset.
            total = new StringBuilder(is.available() + 10);
            reader = new BufferedReader(new InputStreamReader(is));
            char[] buffer = new char[4096];
            int downNumber;
            while ((downNumber = reader.read(buffer)) > 0) {
                total.append(buffer, 0, downNumber);
            }
        } catch (IOException e) {
            // On a read failure the partial text is discarded and an empty string returned, so
            // callers cannot tell a failure from an empty stream.
            e.printStackTrace();
            LogUtils.e("", e.getMessage());
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtils.e("FileUtils loadAsset: ", e.getMessage());
                }
            }
            // The caller's stream is closed here even on success, so it cannot be read again after
            // this call.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e("FileUtils loadAsset: ", e.getMessage());
                }
            }
        }
        return total.toString().toString();
    }

    public static void unzipFiles(File zipFile, String uncompressDirectory) throws IOException {
        // The trailing slash lets entry names be joined by plain string concatenation.
        if (!uncompressDirectory.endsWith("/")) {
            uncompressDirectory += "/";
        }
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        // The separator is appended so that a sibling such as "/data/out2" does not pass the
        // prefix test for "/data/out".
        String targetPath = new File(uncompressDirectory).getCanonicalPath() + File.separator;
        ZipEntry zipEntry;
        String szName = "";
        OutputStream out = null;
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // Entry names such as "../x" that canonicalize outside the target are skipped silently
            // instead of failing the whole unpack.
            File realFile = new File(uncompressDirectory + szName);
            // Skip entries that would land outside the target directory
            if (!realFile.getCanonicalPath().startsWith(targetPath)) {
                continue;
            }
            // Parent directories are created first since a file entry may come before, or without,
            // its directory entry.
            if (!realFile.getParentFile().exists()) {
                realFile.getParentFile().mkdirs();
            }
            if (zipEntry.isDirectory()) {
                if (!realFile.exists()){
                    realFile.mkdirs();
                }
            } else {
                if (!realFile.exists()) {
                    realFile.createNewFile();
                }
                // An existing file is overwritten from the start; read stops at the end of the
                // current entry, so only its bytes are copied.
                out = new FileOutputStream(realFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inZip.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                out.flush();
                out.close();
            }
        }
        // Any IOException propagates to the caller, and files already extracted stay in place.
        inZip.close();
    }

    /**
     * Returns true only when the source exists as a regular file and renaming it into descDir,
     * created if missing, under the same name succeeds; renameTo does not copy, so it can fail
     * across file systems.
     */
    public static boolean moveFile(String srcFile, String descDir) {
        boolean flag = false;
        File sourceFile = new File(srcFile);
        if (sourceFile.exists() && sourceFile.isFile()) {
            File descFile = new File(descDir);
            if (!descFile.exists()) {
                descFile.mkdirs();
            }

            flag = sourceFile.renameTo(new File(descDir + File.separator + sourceFile.getName()));
        }
        return flag;
    }

    /**
     * Moves the contents entry by entry and then deletes the source; individual move results are
     * ignored, but anything left behind makes the final delete, and so the result, false.
     */
    public static boolean moveDirectory(String srcDir, String descDir) {
        boolean flag = false;
        File sourceDir = new File(srcDir);
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            File descDirectory = new File(descDir);
            if (!descDirectory.exists()) {
                descDirectory.mkdirs();
            }
            File[] fileArray = sourceDir.listFiles();
            for (File file : fileArray) {
                if (file.isFile()) {
                    moveFile(file.getAbsolutePath(), descDirectory.getAbsolutePath());
                } else if (file.isDirectory()) {
                    moveDirectory(file.getAbsolutePath(), descDirectory.getAbsolutePath() + File.separator + file.getName());
                }
            }
            flag = sourceDir.delete();
        }
        return flag;
    }

}
