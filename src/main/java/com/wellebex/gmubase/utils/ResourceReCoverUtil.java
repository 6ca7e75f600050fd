/*
 * Downloads remote files over the GMU HTTP adapter obtained from GmuManager and replaces local
 * copies with them. The synchronous path fetches the whole body into memory and hands it to
 * saveFile as a stream. The asynchronous path lets the adapter write straight to the target path
 * and reports back through an IInterceptListener. Both delete any existing file before sending the
 * request, so a failed synchronous download leaves no old copy behind. getRemoteUrlResource
 * fetches a URL the same way but returns the body as an in-memory stream.
 */
package com.wellebex.gmubase.utils;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.GMUHTTPRequest;
import com.wellebex.gmubase.network.GMUHTTPResponse;
import com.wellebex.gmubase.network.IGMUHttpAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class ResourceReCoverUtil {


    /**
     *  同步下载网络文件并覆盖本地文件
     *
     * @param fileUrl 文件的url，http：//
     * @param localPath 本地存储路径，包含文件格式
     * @return 保存的文件路径，保存失败返回空串
     */
    public static String reCoverFileSync(String fileUrl, String localPath) {

        // An empty or null path is rejected with an unchecked exception rather than an empty
        // return value.
        if (TextUtils.isEmpty(localPath)) {
            throw new RuntimeException("file not invalid");
        }
        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }

        InputStream inputStream = null;
        GMUHTTPRequest request = new GMUHTTPRequest();
        request.url = fileUrl;
        request.timeoutMs = 10 * 1000;
        // Blocks the calling thread on the adapter's synchronous GET with a 10-second timeout. A
        // response without body bytes returns an empty string, and by then the old file has
        // already been deleted.
        GMUHTTPResponse response = GmuManager.getInstance().getGMUHttpAdapter().syncGet(request);
        if (response.originalData == null) {
            return "";
        }
        inputStream = new ByteArrayInputStream(response.originalData);
        // false selects overwrite mode, so saveFile recreates the file instead of appending to it.
        String saved = saveFile(inputStream, file.getAbsolutePath(), false);
        return saved;
    }

    /**
     * 异步下载网络文件并覆盖本地文件，完成后回调。
     *
     * @param fileUrl  文件的url，http：//
     * @param localPath 本地存储路径，包含文件名和格式
     * @param interceptListener
     */
    public static void reCoverFileAsync(String fileUrl, String localPath, IInterceptListener interceptListener) {


        if (TextUtils.isEmpty(localPath)) {
            throw new RuntimeException("file not invalid");
        }
        final File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }
        GMUHTTPRequest request = new GMUHTTPRequest();
        request.url = fileUrl;
        request.method = "GET";
        request.timeoutMs = 10 * 1000;
        // Of the callbacks only onHttpFinish acts: it passes the response's errorCode and the
        // absolute target path to the listener, if one was given.
        GmuManager.getInstance().getGMUHttpAdapter().download(request, file.getAbsolutePath(), new IGMUHttpAdapter.OnHttpListener() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHeadersReceived(int i, Map<String, List<String>> listMap) {
            }

            @Override
            public void onHttpResponseProgress(int i) {

            }

            @Override
            public void onHttpFinish(GMUHTTPResponse gmuhttpResponse) {
                if (interceptListener != null) {
                    interceptListener.onComplete(gmuhttpResponse.errorCode, file.getAbsolutePath());
                }
            }

            @Override
            public void onHttpUploadProgress(long l, long l1) {

            }
        });


    }


    /**
     * 把流保存到文件中
     *
     * @param is         文件流
     * @param savePath   保存路径
     * @param is_silence 是否是静默下载
     * @return 保存的文件路径
     */
    private static String saveFile(InputStream is, String savePath, boolean is_silence) {
        String ret = "";
        OutputStream os;

        try {

            // Creates the parent directory from everything before the last slash; a path with no
            // slash makes substring throw, and the catch below turns that into an empty result.
            File saveDir = new File(savePath.substring(0, savePath.lastIndexOf('/')));
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            File saveFile = new File(savePath);
            // Silent mode appends to an existing file and gives up with an empty result if the
            // file is missing; normal mode deletes, recreates and overwrites it.
            if (is_silence) {
                if (saveFile.exists()) {
                    os = new FileOutputStream(saveFile, true);
                } else {
                    return ret;
                }
            } else {
                if (saveFile.exists()) {
                    saveFile.delete();
                }
                saveFile.createNewFile();
                os = new FileOutputStream(saveFile);
            }

            InputStream bis = new BufferedInputStream(is);

            // Copies in 64 KiB chunks. The path is returned only after the whole stream has been
            // written and the streams closed; any exception is logged and yields an empty string.
            byte[] buff = new byte[64 * 1024];
            int ch;
            while ((ch = bis.read(buff)) != -1) {
                os.write(buff, 0, ch);
            }
            os.close();
            bis.close();
            is.close();
            ret = savePath;
        } catch (Exception ex) {
            LogUtils.e("HSLight", ex.getMessage());

        }
        return ret;
    }

    /**
     * 根据 url 从网络获子 byte array 再转 InputStream。
     *
     * @param url 资源的url
     * @return InputStream 负责返回 url 资源流
     */
    public static InputStream getRemoteUrlResource(String url) {

        InputStream inputStream = null;
        byte[] byteArray = new byte[0];
        GMUHTTPRequest request = new GMUHTTPRequest();
        request.url = url;
        request.timeoutMs = 10 * 1000;
        GMUHTTPResponse response = GmuManager.getInstance().getGMUHttpAdapter().syncGet(request);
        // Never returns null: a missing or empty body becomes an empty stream, so callers cannot
        // tell a failed request from an empty file.
        if (response.originalData == null || response.originalData.length == 0) {
            byteArray = new byte[0];
        } else {
            byteArray = response.originalData;
        }
        inputStream = new ByteArrayInputStream(byteArray);
        return inputStream;

    }
}
