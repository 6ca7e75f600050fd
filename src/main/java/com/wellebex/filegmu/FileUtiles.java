package com.wellebex.filegmu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.smtt.sdk.QbSdk;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件组件工具：下载保存、base64读写、文件预览
 */
public class FileUtiles {
    private static final int TIMEOUT = 30000;
    // 进度回调的最小间隔(毫秒)
    private static final int PROGRESS_INTERVAL = 200;
    // 在线预览文件的缓存目录，预览页关闭后删除其中的文件
    private static final String PREVIEW_CACHE = "/download/previewcache/";

    // 文件扩展名与MIME类型对照表
    public static final String[][] MIME_MapTable = {
            {"3gp", "video/3gpp"},
            {"apk", "application/vnd.android.package-archive"},
            {"asf", "video/x-ms-asf"},
            {"avi", "video/x-msvideo"},
            {"bin", "application/octet-stream"},
            {"bmp", "image/bmp"},
            {"c", "text/plain"},
            {"class", "application/octet-stream"},
            {"conf", "text/plain"},
            {"cpp", "text/plain"},
            {"csv", "text/csv"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"exe", "application/octet-stream"},
            {"gif", "image/gif"},
            {"gtar", "application/x-gtar"},
            {"gz", "application/x-gzip"},
            {"h", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"jar", "application/java-archive"},
            {"java", "text/plain"},
            {"jpeg", "image/jpeg"},
            {"jpg", "image/jpeg"},
            {"js", "application/x-javascript"},
            {"json", "application/json"},
            {"log", "text/plain"},
            {"m3u", "audio/x-mpegurl"},
            {"m4a", "audio/mp4a-latm"},
            {"m4b", "audio/mp4a-latm"},
            {"m4p", "audio/mp4a-latm"},
            {"m4u", "video/vnd.mpegurl"},
            {"m4v", "video/x-m4v"},
            {"mov", "video/quicktime"},
            {"mp2", "audio/x-mpeg"},
            {"mp3", "audio/x-mpeg"},
            {"mp4", "video/mp4"},
            {"mpc", "application/vnd.mpohun.certificate"},
            {"mpe", "video/mpeg"},
            {"mpeg", "video/mpeg"},
            {"mpg", "video/mpeg"},
            {"mpg4", "video/mp4"},
            {"mpga", "audio/mpeg"},
            {"msg", "application/vnd.ms-outlook"},
            {"ogg", "audio/ogg"},
            {"pdf", "application/pdf"},
            {"png", "image/png"},
            {"pps", "application/vnd.ms-powerpoint"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"prop", "text/plain"},
            {"rc", "text/plain"},
            {"rmvb", "audio/x-pn-realaudio"},
            {"rtf", "application/rtf"},
            {"sh", "text/plain"},
            {"tar", "application/x-tar"},
            {"tgz", "application/x-compressed"},
            {"txt", "text/plain"},
            {"wav", "audio/x-wav"},
            {"wma", "audio/x-ms-wma"},
            {"wmv", "audio/x-ms-wmv"},
            {"wps", "application/vnd.ms-works"},
            {"xml", "text/xml"},
            {"z", "application/x-compress"},
            {"zip", "application/x-zip-compressed"}
    };

    private IFileDownloadCallback mFileDownloadCallback;
    private String mPreviewTitle;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public FileUtiles() {
    }

    /**
     * 初始化腾讯TBS内核，文件预览依赖它
     */
    public void init() {
        QbSdk.initX5Environment(HybridCore.getInstance().getContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
            }
        });
    }

    public void setFileDownloadCallback(IFileDownloadCallback callback) {
        mFileDownloadCallback = callback;
    }

    /**
     * 下载文件保存到本地
     * @param overwrite 本地已存在同名文件时是否覆盖
     */
    public void downloadFileFromServer(String url, String path, boolean overwrite) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            notifyFail("10004", "API内部错误:文件已存在");
            return;
        }
        download(url, file.getParentFile(), file.getName());
    }

    /**
     * base64内容解码后保存为文件
     */
    public boolean saveBase64File(String path, String base64, boolean overwrite) {
        File file = new File(path);
        if (file.exists() && !overwrite) {
            return false;
        }
        // 去掉data:xxx;base64,头
        int index = base64.indexOf("base64,");
        if (index >= 0) {
            base64 = base64.substring(index + 7);
        }
        OutputStream out = null;
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 读取文件内容并编码为base64，文件不存在或读取失败时返回null
     */
    public String getFileWithBase64(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 下载网络文件到预览缓存目录，完成后由onDownloadFinish回调打开预览
     */
    public void previewFileOnline(String url, String title) {
        mPreviewTitle = title;
        download(url, new File(Environment.getExternalStorageDirectory() + PREVIEW_CACHE), null);
    }

    /**
     * 预览本地文件
     * @param param 调用接口时的入参(json字符串)
     */
    public void previewFileLocal(String path, String title, String param) {
        File file = new File(path);
        if (!file.isFile()) {
            notifyFail("10003", "文件不存在!");
            return;
        }
        mPreviewTitle = title;
        notifyProgress((int) file.length(), (int) file.length(), true);
        gotoPreviewLocal(true, path, param);
    }

    /**
     * 打开文件预览页
     * @param finish 文件是否已就绪
     * @param param 调用接口时的入参(json字符串)，可带title、showShareButton
     */
    public void gotoPreviewLocal(boolean finish, String path, String param) {
        if (!finish || TextUtils.isEmpty(path)) {
            return;
        }
        String title = mPreviewTitle;
        try {
            JSONObject paramJson = new JSONObject(param);
            if (!TextUtils.isEmpty(paramJson.optString("title").trim())) {
                title = paramJson.optString("title").trim();
            }
        } catch (Exception e) {
            // 入参不是json时沿用已有标题
        }
        String fileName = new File(path).getName();
        if (TextUtils.isEmpty(title)) {
            title = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
        }
        try {
            JSONObject input = new JSONObject();
            input.put("filePath", path);
            input.put("isPreview", path.contains(PREVIEW_CACHE));
            input.put("previewParam", param);
            Bundle arguments = new Bundle();
            arguments.putString("bundle_key_gmu_title", title);
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            GmuManager.getInstance().openGmu(activity, "gmu://file", input, arguments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 取文件扩展名(小写，不含点)，没有时返回空串
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        String name = new File(filename).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            return name.substring(dot + 1).toLowerCase();
        }
        return "";
    }

    /**
     * 后台下载
     * @param fileName 为空时按地址或响应的Content-Type生成文件名
     */
    private void download(final String url, final File dir, final String fileName) {
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            notifyFail("10004", "API内部错误:网络未连接");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                OutputStream out = null;
                File tempFile = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    int code = connection.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        notifyFail("10004", "API内部错误:下载失败,状态码" + code);
                        return;
                    }
                    String name = TextUtils.isEmpty(fileName) ? buildFileName(url, connection.getContentType()) : fileName;
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File target = new File(dir, name);
                    tempFile = new File(dir, name + ".tmp");
                    int total = connection.getContentLength();
                    in = connection.getInputStream();
                    out = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[8192];
                    int len;
                    int current = 0;
                    long lastNotify = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        long now = System.currentTimeMillis();
                        if (now - lastNotify >= PROGRESS_INTERVAL) {
                            lastNotify = now;
                            notifyProgress(current, total, false);
                        }
                    }
                    out.close();
                    out = null;
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!tempFile.renameTo(target)) {
                        notifyFail("10004", "API内部错误:文件保存失败");
                        return;
                    }
                    notifyProgress(current, total > 0 ? total : current, true);
                    notifyFinish(url, target.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    notifyFail("10004", "API内部错误:" + e.getMessage());
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 文件名取地址的最后一段；没有扩展名时按Content-Type补上
     */
    private static String buildFileName(String url, String contentType) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = GmuUtils.md5(url);
        }
        if (TextUtils.isEmpty(getExtensionName(name)) && contentType != null) {
            String mime = contentType.split(";")[0].trim();
            for (String[] item : MIME_MapTable) {
                if (item[1].equalsIgnoreCase(mime)) {
                    return name + "." + item[0];
                }
            }
        }
        return name;
    }

    private void notifyProgress(final int process, final int total, final boolean finished) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadCallback != null) {
                    mFileDownloadCallback.onDownloadProcess(process, total, finished);
                }
            }
        });
    }

    private void notifyFinish(final String url, final String localPath) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadCallback != null) {
                    mFileDownloadCallback.onDownloadFinish(true, url, localPath);
                }
            }
        });
    }

    private void notifyFail(final String code, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mFileDownloadCallback != null) {
                    mFileDownloadCallback.onDownloadFail(code, msg);
                }
            }
        });
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
