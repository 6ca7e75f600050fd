/*
 * Downloads one URL with an HTTP GET into a file in a temp directory and reports the response
 * headers, throttled progress and a final result to an IDownloadCallback. call() first checks the
 * abort flag, the network, the URL and the boundary key, then applies timeouts and JSON request
 * headers and connects. On status 200 it picks a file name from Content-Disposition or the URL
 * path and streams the body in 64 KiB chunks. cancel() may run on another thread: it sets
 * mAbortTask, which call() polls between steps, and reports CANCEL itself, so call() then skips
 * its own onFinish.
 */
package com.wellebex.filegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class DownloadAsyncTask implements Callable<Integer> {

    /** 任务完成, 无任何错误 */
    public static final int DONE = 0;
    /** 任务取消 */
    public static final int CANCEL = 1;
    /** 没有网络连接 */
    public static final int ERROR_NETWORK_DISCONNECT = 2;
    /** 连接超时 */
    public static final int ERROR_TIMEOUT = 3;
    /** 其他错误, 下载失败 */
    public static final int ERROR_FAILED = 4;
    /** 其他错误, 下载文件未找到 */
    public static final int ERROR_FILE_NOT_FOUND = 5;
    /** 其他错误, 文件类型不支持*/
    public static final int ERROR_FILE_BAD_TYPE = 6;
    /** 其他错误, URL错误 */
    public static final int ERROR_BAD_URL = 7;
    /** BOUNDARY KEY为空 */
    public static final int ERROR_BAD_BOUNDARY = 8;
    /** 任务数到达上限 */
    public static final int ERROR_TASK_SIZE_LIMIT = 9;
    /** 服务器返回错误状态码（非200），未定义 */
    public static final int ERROR_DEFINED = 10;

    /**
     * Prefix handed to generateGmuLightResource when the temp resource for a download is built.
     */
    public static final String GMU_DOWNLOAD_TEMP_FILE_PREFIX = "tmp_";
    /**
     * Each key becomes a request property whose value is the key's optString, so a missing or
     * non-string value is sent as text.
     */
    private JSONObject mHeader;

    /** GMU custom 根目录下存放下载临时文件的目录名 */
    public static final String GMU_DOWNLOAD_TEMP_FILE_NAME = "commonTempFile";

    /**
     * Set by cancel() and polled by call(); call() clears it when it returns CANCEL and again at
     * its end, so the object can be run again.
     */
    private boolean mAbortTask = false;
    /**
     * Starts at -1 so the first chunk always triggers a progress callback.
     */
    private long mLastProgressUpdateTime = -1;

    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    protected Integer mTimeout = 3000;
    protected String mUrl = null;
    protected String mBoundaryKey = null;

    private FileInputStream source = null;
    private DataOutputStream out = null;
    /**
     * Set in call(); disconnected by cancel() and again in call()'s finally block.
     */
    private HttpURLConnection connection = null;

    protected Future future = null;

    private IDownloadCallback callback = null;

    /**
     * mDownSize counts the bytes written; mTotalSize comes from Content-Length and is 0 when that
     * header is absent.
     */
    private long mDownSize = 0;
    private long mTotalSize = 0;

    /**
     * Last HTTP status, -1 until a response arrives; cancel() passes it to onFinish.
     */
    private int code = -1;

    public DownloadAsyncTask() {
    }

    public DownloadAsyncTask(IDownloadCallback callback) {
        setCallback(callback);
    }

    public void setCallback(IDownloadCallback callback) {
        this.callback = callback;
    }

    public void setHeader(JSONObject mHeader) {
        this.mHeader = mHeader;
    }

    /**
     * Non-positive values are ignored and the previous timeout is kept.
     */
    public void setTimout(int timeOut) {
        if (timeOut > 0)
            mTimeout = timeOut;
    }

    /**
     * Without a stored Future, both isDone() and isCanceled() return false.
     */
    public boolean isDone() {
        if (future != null) {
            return future.isDone();
        }
        return false;
    }

    public boolean isCanceled() {
        if (future != null)
            return future.isCancelled();
        return false;
    }

    public void cancel(boolean isInterrupted) {
        // The flag is raised before the streams and connection are closed, so call() sees it once
        // its blocked read returns or fails and does not report a second result.
        mAbortTask = true;
        try {
            if (null != source){
                source.close();
            }

            if (null != out){
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null){
            connection.disconnect();
        }
        if (future != null) {
            future.cancel(isInterrupted);
        }

        if (callback != null) {
            callback.onFinish(mBoundaryKey, code, CANCEL, getErrMsg(CANCEL), "");
        }
    }

    public String getKey() {
        return mBoundaryKey;
    }

    @Override
    public Integer call() throws Exception {

        // Cancelled before starting: cancel() has already sent onFinish, so only the code is
        // returned.
        if (mAbortTask) {
            mAbortTask = false;
            return CANCEL;
        }

        if (!NetworkManager.getInstance().isNetworkConnected()) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, -1, ERROR_NETWORK_DISCONNECT, getErrMsg(ERROR_NETWORK_DISCONNECT), "");
            }
            return ERROR_NETWORK_DISCONNECT;
        }

        URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(mBoundaryKey, -1, ERROR_BAD_URL, getErrMsg(ERROR_BAD_URL), "");
            }
            return ERROR_BAD_URL;
        }

        // Checked after URL parsing, so a task with both a bad URL and an empty key reports
        // ERROR_BAD_URL.
        if (TextUtils.isEmpty(mBoundaryKey)) {
            if (callback != null) {
                callback.onFinish(mBoundaryKey, -1, ERROR_BAD_BOUNDARY, getErrMsg(ERROR_BAD_BOUNDARY), "");
            }
            return ERROR_BAD_BOUNDARY;
        }

        // Extension taken from the URL, used only when the response file name has none.
        String urlFileExt = LightResourcePathUtils.getFileExtension(mUrl);
        String tempPath = LightResourcePathUtils.generateGmuCustomFilePath(GMU_DOWNLOAD_TEMP_FILE_NAME);
        File tempFile = new File(tempPath);
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }

        int resultCode;
        String errMsg;
        InputStream in = null;
        String savePath = "";
        String filePath;
        try {
            // open connection
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            if (mTimeout != null) {
                connection.setConnectTimeout(mTimeout);
                connection.setReadTimeout(mTimeout);
            }

            if(null != mHeader){
                Iterator<?> keys = mHeader.keys();
                // 遍历jsonObject数据，设置为请求头
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }

            // Last abort check before the network request is actually sent.
            if (mAbortTask) {
                mAbortTask = false;
                return CANCEL;
            }

            connection.connect();

            code = connection.getResponseCode();
            //获取所有响应header字段
            Map<String, List<String>> responseHeaderMap= connection.getHeaderFields();
            JSONObject jsonObject = new JSONObject();
            // Values of one header are joined with no separator, e.g. ["a","b"] gives "ab";
            // entries with an empty or "null" key, such as the status line, are left out.
            for (Map.Entry<String, List<String>> entry : responseHeaderMap.entrySet()){

                List<String> values = entry.getValue();
                int size = values.size();
                String value = "";
                for (int i = 0; i < size; i++){
                    value += (values.get(i));
                }
                String key = entry.getKey();
                if (!TextUtils.isEmpty(key) && !"null".equalsIgnoreCase(key))
                    jsonObject.put(key, value);
            }
            if (callback != null) {
                callback.onHeaderReceived(mBoundaryKey, jsonObject);
            }

            // Any non-200 status, e.g. 404, yields ERROR_DEFINED with message "404"; no body is
            // read and savePath stays empty.
            if (code != 200) {
                resultCode = ERROR_DEFINED;
                errMsg = "" + code;
            } else {

                String responseFileExt = "";
                String disposition = connection.getHeaderField("Content-Disposition");
                if (mAbortTask) {
                    mAbortTask = false;
                    return CANCEL;
                }

                String filename = null;
                // The whole header is URL-decoded, then split on ';', and the last segment
                // containing "filename" wins; with no such segment the decoded header itself is
                // used as the name.
                if (disposition != null && disposition.length() >= 1) {
                    try {
                        filename = URLDecoder.decode(disposition, "UTF-8");
                    } catch (IllegalArgumentException e) {
                        //文件名中含有未转义的%时无法解码，按原样使用
                        filename = disposition;
                    }
                    String[] strings = filename.split(";");
                    for (String str : strings) {
                        if (str.contains("filename")) {
                            if(str.contains("*=")){
                                //RFC 5987编码
                                filename = str.split("'")[2];
                            } else {
                                // Plain form: text after the last '=', with surrounding quotes
                                // removed, e.g. filename="a b.txt" gives a b.txt.
                                int index = str.lastIndexOf("=") + 1;
                                filename = str.substring(index);
                                if (filename.startsWith("\"")) {
                                    filename = filename.substring(
                                            filename.indexOf('\"') + 1,
                                            filename.lastIndexOf('\"'));
                                }
                            }
                        }
                    }
                } else {
                    // Fallback is the last URL path segment; getFile() keeps the query, so
                    // "/d/a.zip?x=1" gives "a.zip?x=1".
                    String path = connection.getURL().getFile();
                    int index = path.lastIndexOf("/") + 1;
                    filename = path.substring(index);
                }
                // Keeps only the last name component, so a server-sent name cannot place the file
                // in another directory.
                filename = stripDirectories(filename);
                responseFileExt = LightResourcePathUtils.getFileExtension(filename);
                GmuLightResource lightResource = LightResourcePathUtils.generateGmuLightResource(
                        GMU_DOWNLOAD_TEMP_FILE_PREFIX,
                        filename,
                        responseFileExt.isEmpty() ? urlFileExt : responseFileExt
                );

                // savePath is the resource path reported to the callback; filePath is where the
                // bytes are written.
                savePath = lightResource.getSourcePath();

                filePath = LightResourcePathUtils.lightResourceToGmuCustomPath(lightResource, GMU_DOWNLOAD_TEMP_FILE_NAME);
                tempFile = new File(filePath);

                if (!tempFile.exists()) {
                    tempFile.createNewFile();
                }

                OutputStream output;
                if (mAbortTask) {
                    mAbortTask = false;
                    return CANCEL;
                }

                in = connection.getInputStream();
                output = new FileOutputStream(tempFile);
                BufferedInputStream bufIn = new BufferedInputStream(in);
                int readThisTime = 0;
                byte[] buffer = new byte[65536];
                // A present but unparsable Content-Length gives -1 from getContentLength, so the
                // length check below then fails.
                if (!TextUtils.isEmpty(connection.getHeaderField("Content-Length"))){
                    mTotalSize = connection.getContentLength();
                } else
                    mTotalSize = 0;

                // The abort flag is checked after each read, so a chunk read just as cancel() runs
                // is discarded and writing stops.
                while ((readThisTime = bufIn.read(buffer)) != -1 && !mAbortTask) {
                    output.write(buffer, 0, readThisTime);
                    mDownSize += readThisTime;
                    long now = System.currentTimeMillis();
                    // Progress goes out when more than 100 ms have passed or all bytes are in,
                    // e.g. reads at 0, 50 and 120 ms report at 0 and 120.
                    if (now - mLastProgressUpdateTime > 100 || mDownSize == mTotalSize) {
                        // 大约每100毫秒回调一次进度
                        if (callback != null)
                            callback.onProgressUpdate(mBoundaryKey, mDownSize, mTotalSize);
                        mLastProgressUpdateTime = now;
                    }
                }

                // Success needs at least one byte and either a matching length or an unknown (0)
                // length; otherwise errMsg is empty while resultCode is still DONE, and the
                // callback receives an empty path.
                if (mDownSize > 0 && (mDownSize == mTotalSize || mTotalSize == 0)) {
                    errMsg = "success";
                } else {
                    errMsg = "";
                }

                // Streams are closed only on this normal path; the finally block closes only
                // source, out and the connection.
                output.close();
                bufIn.close();
                if (in != null) {
                    in.close();
                }
                resultCode = DONE;
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errMsg = getErrMsg(ERROR_TIMEOUT);
            resultCode = ERROR_TIMEOUT;
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = getErrMsg(ERROR_FAILED);
            resultCode = ERROR_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            errMsg = getErrMsg(ERROR_FAILED);
            resultCode = ERROR_FAILED;
        } finally {
            try {
                if (null != source)
                    source.close();
                if (null != out)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null)
                connection.disconnect();
        }

        // A cancel during the transfer overrides the result, and onFinish is skipped below because
        // cancel() has already reported.
        if (mAbortTask) {
            resultCode = CANCEL;
            errMsg = "cancel!";
        }

        // Only a verified download exposes its path; every other outcome reports an empty
        // savePath.
        if (!errMsg.equals("success"))
            savePath = "";

        if (callback != null && !mAbortTask) {
            callback.onFinish(mBoundaryKey, code, resultCode, errMsg, savePath);
        }

        mAbortTask = false;
        return resultCode;
    }

    /**
     * Takes the part after the last '/' or '\\', e.g. "../x/y.txt" gives "y.txt" and "a\\b.txt"
     * gives "b.txt"; null passes through.
     */
    private static String stripDirectories(String name) {
        if (name == null) {
            return null;
        }
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return index >= 0 ? name.substring(index + 1) : name;
    }

    /**
     * Codes not listed, such as ERROR_FAILED and ERROR_DEFINED, map to "unknow error".
     */
    private String getErrMsg(int code) {

        String errMsg;
        switch (code) {
            case ERROR_BAD_URL:
                errMsg = "invalid url";
                break;
            case ERROR_BAD_BOUNDARY:
                errMsg = "bad boundary";
                break;
            case ERROR_TIMEOUT:
                errMsg = "timeout";
                break;
            case ERROR_NETWORK_DISCONNECT:
                errMsg = "network disconnect";
                break;
            case ERROR_FILE_BAD_TYPE:
                errMsg = "don't support download directory";
                break;
            case CANCEL:
                errMsg = "cancel by user";
                break;
            case ERROR_FILE_NOT_FOUND:
                errMsg = "download file not found";
                break;
            case DONE:
                errMsg = "success";
                break;
            default:
                errMsg = "unknow error";
                break;
        }

        return errMsg;
    }
}
