/*
 * Uploads one local file to an HTTP endpoint as a multipart/form-data POST, run on an executor
 * through call() and reported through an IUploadCallback. call() checks network, URL, boundary key
 * and file before sending anything, then writes a form-data header, the file bytes in 1024-byte
 * chunks and a closing boundary, and finally collects response headers and body. cancel() may run
 * on another thread: it sets the volatile abort flag, closes the shared streams and connection,
 * and itself sends the CANCEL finish callback, so call() suppresses its own finish callback once
 * the flag is set. The boundary key also serves as the task key passed to every callback.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.Interface.IUploadCallback;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Callable result is one of the codes below; DONE is returned even when the response body was not
 * read because of an abort.
 */
public class UploadAsyncTask implements Callable {
    //0表示完成，1表示中断取消，2表示无法打开连接，3表示连接超时，4表示IO错误，5表示文件未找到，6表示上传目录，7链接解析出错，8表示分界符不存在
    public static final int DONE = 0;
    public static final int CANCEL = 1;
    public static final int ERROR_NETWORK_DISCONNECT = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_FAILED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_FILE_BAD_TYPE = 6;
    public static final int ERROR_BAD_URL = 7;
    public static final int ERROR_BAD_BOUNDARY = 8;
    public static final int ERROR_TASK_SIZE_LIMIT = 9;


    /**
     * Connection and both streams are fields, not locals, so cancel() can close them from another
     * thread to unblock a running upload.
     */
    private IUploadCallback callback = null;
    private HttpURLConnection connection = null;
    private DataOutputStream out = null;
    private FileInputStream source = null;

    private JSONObject mHeader = null;
    private JSONObject mFormData = null;
    protected Integer mTimeout = null;
    protected String mUrl = null;
    protected String mFilePath = null;
    /**
     * Used both as the multipart boundary string and as the key identifying this task in callbacks
     * and getKey().
     */
    protected String mBoundaryKey = null;
    protected String mFormdataName = null;//表单用的name
    /**
     * isDone() and isCanceled() return false while this is null.
     */
    protected Future future = null;

    /**
     * Volatile because cancel() writes it from a caller thread while call() polls it between steps
     * and inside the copy loop.
     */
    private volatile boolean mAbortTask = false;
    /**
     * Starting at -1 makes the first chunk always pass the 100 ms throttle, since any current time
     * minus -1 exceeds 100.
     */
    private long mLastProgressUpdateTime = -1;
    private long mUpSize = 0;
    private long mTotalSize = 0;

    public UploadAsyncTask() {

    }

    public UploadAsyncTask(IUploadCallback callback) {
        setCallback(callback);
    }

    public void setCallback(IUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Zero or negative values are ignored, leaving the earlier value; while null, no connect
     * timeout is set on the connection.
     */
    public void setTimout(int timeout) {
        if (timeout > 0) {
            this.mTimeout = timeout;
        }
    }

    public void setHeader(JSONObject header) {
        this.mHeader = header;
    }

    public void setFormData(JSONObject formData) {
        this.mFormData = formData;
    }

    public boolean isDone() {
        if (future != null) {
            return future.isDone();
        }
        return false;
    }

    public boolean isCanceled() {
        if (future != null) {
            return future.isCancelled();
        }
        return false;
    }

    /**
     * Sends CANCEL to onFinish here; call() then sees the flag and skips its own onFinish, so the
     * callback finishes once with CANCEL.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        mAbortTask = true;
        try {
            if (source != null) {
                source.close();
            }
            if (out != null) {
                // Flushing before close pushes already buffered bytes out; a closed source or
                // stream makes the running read or write in call() throw, which ends the upload.
                out.flush();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (connection != null) {
            connection.disconnect();
        }
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }

        if (callback != null) {
            callback.onFinish(mBoundaryKey, CANCEL, getErrMsg(CANCEL));
        }
    }

    public String getKey() {
        return this.mBoundaryKey;
    }


    @Override
    public Integer call() throws Exception {

        // Early exits below report through onFinish themselves, except the abort checks, which
        // rely on cancel() having already reported.
        int finishCode = CANCEL;
        String errMsg = null;
        //==== 如果手动取消直接返回
        if (mAbortTask) {
            // Flag is cleared so the same instance can be submitted again later.
            mAbortTask = false;
            finishCode = CANCEL;
            return finishCode;
        }
        //==== 如果网络连接不存在直接返回
        if (!NetworkManager.getInstance().isNetworkConnected()) {
            if (callback != null) {
                errMsg = getErrMsg(ERROR_NETWORK_DISCONNECT);
                callback.onFinish(mBoundaryKey, ERROR_NETWORK_DISCONNECT, errMsg);
            }
            finishCode = ERROR_NETWORK_DISCONNECT;
            return finishCode;
        }

        URL url = null;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                errMsg = getErrMsg(ERROR_BAD_URL);
                callback.onFinish(mBoundaryKey, ERROR_BAD_URL, errMsg);
            }
            finishCode = ERROR_BAD_URL;
            return finishCode;
        }

        // An empty boundary would make the Content-Type and every part delimiter invalid, so the
        // upload is refused before connecting.
        if (TextUtils.isEmpty(mBoundaryKey)) {
            if (callback != null) {
                errMsg = getErrMsg(ERROR_BAD_BOUNDARY);
                callback.onFinish(mBoundaryKey, ERROR_BAD_BOUNDARY, errMsg);
            }
            finishCode = ERROR_BAD_BOUNDARY;
            return finishCode;
        }

        if (TextUtils.isEmpty(mFilePath)) {
            if (callback != null) {
                errMsg = getErrMsg(ERROR_FILE_NOT_FOUND);
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND, errMsg);
            }
            finishCode = ERROR_FILE_NOT_FOUND;
            return finishCode;
        }

        String orgFilePath = mFilePath;
        // Paths with this scheme are mapped to a real file path by GmuUtils before the existence
        // check.
        if (orgFilePath.startsWith("LightResource://")) {
            orgFilePath = GmuUtils.getLightResourceFilePath(mFilePath);
        }
        File orgFile = new File(orgFilePath);

        if (!orgFile.exists()) {
            if (callback != null) {
                errMsg = getErrMsg(ERROR_FILE_NOT_FOUND);
                callback.onFinish(mBoundaryKey, ERROR_FILE_NOT_FOUND, errMsg);
            }
            finishCode = ERROR_FILE_NOT_FOUND;
            return finishCode;
        }
        if (orgFile.isDirectory()) {
            if (callback != null) {
                errMsg = getErrMsg(ERROR_FILE_BAD_TYPE);
                callback.onFinish(mBoundaryKey, ERROR_FILE_BAD_TYPE, errMsg);
            }
            finishCode = ERROR_FILE_BAD_TYPE;
            return finishCode;
        }
        try {
            String twoHyphens = "--";
            String newLine = "\r\n";

            connection = (HttpURLConnection) url.openConnection();
            // Allow Inputs & Outputs
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Enable POST method
            connection.setRequestMethod("POST");

            // Only the connect timeout comes from mTimeout; reads use the connection's default.
            if (mTimeout != null) {
                connection.setConnectTimeout(mTimeout);
            }

            //自定义的header
            if (mHeader != null) {
                // Every custom header key is sent with its optString value, so a non-string JSON
                // value is sent as its string form.
                Iterator<String> iterator = mHeader.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = mHeader.optString(key);
                    connection.setRequestProperty(key, value);
                }
            }

            //如果取消断开连接
            if (mAbortTask) {
                mAbortTask = false;
                finishCode = CANCEL;
                return finishCode;
            }
            //=========设置请求header==========
            connection.setRequestProperty("connection", "keep-alive"); //设置长连接
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundaryKey);

            //拼自定义的formdata
            StringBuffer formDatas = new StringBuffer();
            if (mFormData != null) {
                Iterator<String> iterator = mFormData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    String value = mFormData.optString(key);
                    formDatas.append(twoHyphens);
                    formDatas.append(mBoundaryKey + newLine);
                    formDatas.append("Content-Disposition: form-data; name=\"" + key + "\"" + newLine + newLine);
                    // Values are URL-encoded inside the body, so a value "a b" arrives as "a+b"
                    // and the server must decode it.
                    formDatas.append(URLEncoder.encode(value));
                    formDatas.append(newLine);
                }
            }

            //==========设置请求formdata===========
            formDatas.append(twoHyphens);
            formDatas.append(mBoundaryKey + newLine);
            errMsg = "";
            String origName = orgFile.getName();
            String extension;
            int lastDot = origName.lastIndexOf(".");
            if (lastDot != -1) {
                origName = origName.substring(0, lastDot);
                extension = origName.substring(lastDot);
            } else {
                extension = "";
            }
            // An empty extension or one of these generic placeholders is replaced by the type
            // GmuUtils detects from the file itself.
            if (extension.equals("") ||
                    extension.equals(".image") ||
                    extension.equals(".file") ||
                    extension.equals(".video") ||
                    extension.equals(".audio")) {
                extension = GmuUtils.getFileExtension(orgFile);
            }
            formDatas.append("Content-Disposition: form-data; name=\"" + mFormdataName + "\"; filename=\"" + origName + "." + extension + "\"" + newLine);
            formDatas.append("Content-Type: application/octet-stream" + newLine + newLine);
            // Header and footer are fixed byte arrays so they can be written around the streamed
            // file content.
            byte[] headerBytes = formDatas.toString().getBytes("utf-8");
            // With key abc the footer is CRLF, then --abc--, then CRLF, closing the multipart body
            // after the file part.
            byte[] footerBytes = (newLine + twoHyphens + mBoundaryKey + twoHyphens + newLine).getBytes("utf-8");

            //开始上传
            if (mAbortTask) {
                mAbortTask = false;
                finishCode = CANCEL;
                return finishCode;
            }
            //=========写入内容======
            mTotalSize = orgFile.length();
            connection.connect();
            out = new DataOutputStream(connection.getOutputStream());
            //首包
            out.write(headerBytes);
            //内容
            source = new FileInputStream(orgFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = 0;
            // The abort flag is checked after each read, so cancellation stops the copy within one
            // 1024-byte chunk.
            while ((length = source.read(buffer)) != -1 && !mAbortTask) {
                out.write(buffer, 0, length);
                mUpSize += length;
                long currentTime = System.currentTimeMillis();
                // 进度回调最多每100毫秒一次，传完时必回调
                if ((currentTime - mLastProgressUpdateTime) > 100 || (mUpSize == mTotalSize)) {
                    if (callback != null) {
                        callback.onProgressUpdate(mBoundaryKey, mUpSize, mTotalSize);
                    }
                    mLastProgressUpdateTime = currentTime;
                }
            }
            //尾包
            out.write(footerBytes);
            out.flush();
            //获取返回值
            if (!mAbortTask) {
                JSONObject header = new JSONObject();
                // Multi-valued headers are joined with no separator, so values a and b become ab;
                // the null-keyed status line entry is dropped by the key check.
                for (Map.Entry<String, List<String>> m : connection.getHeaderFields().entrySet()) {
                    String keyName = m.getKey();

                    List<String> list = m.getValue();
                    int len = list.size();
                    String realValue = "";
                    for (int i = 0; i < len; i++) {
                        realValue = realValue + list.get(i);
                    }
                    if (!TextUtils.isEmpty(keyName) && !"null".equalsIgnoreCase(keyName)) {
                        header.put(keyName, realValue);
                    }
                }

                if (callback != null) {
                    callback.onHeaderReceived(mBoundaryKey, header);
                }

                // Reading the input stream is what waits for the server's reply; lines are
                // concatenated without their line breaks.
                InputStream is = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer data = new StringBuffer();
                String line = null;
                while ((line = in.readLine()) != null) {
                    data.append(line);
                }
                // On success errMsg carries the response body rather than an error text.
                errMsg = data.toString();
                is.close();
            }
            finishCode = DONE;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            finishCode = ERROR_TIMEOUT;
            errMsg = getErrMsg(finishCode);
        } catch (IOException e) {
            e.printStackTrace();
            finishCode = ERROR_FAILED;
            errMsg = getErrMsg(finishCode);
        } catch (Exception e) {
            e.printStackTrace();
            finishCode = ERROR_FAILED;
            errMsg = getErrMsg(finishCode);
        } finally {
            // Runs on every path, including the early abort returns inside the try, so the file
            // handle and connection are always released.
            try {
                if (source != null) {
                    source.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        // An abort overrides whatever code the try produced, so a failure caused by cancel()
        // closing the streams is returned as CANCEL.
        if (mAbortTask) {
            finishCode = CANCEL;
            errMsg = getErrMsg(CANCEL);
        }

        // Skipped after an abort because cancel() already delivered the CANCEL finish callback.
        if (callback != null && !mAbortTask) {
            callback.onFinish(mBoundaryKey, finishCode, errMsg);
        }
        mAbortTask = false;
        return finishCode;
    }

    /**
     * Codes without their own text, such as ERROR_FAILED, ERROR_TASK_SIZE_LIMIT and ERROR_BAD_URL,
     * return the default message.
     */
    private String getErrMsg(int code) {
        String result = "unknow error";

        switch (code) {
            case DONE:
                result = "success";
                break;
            case CANCEL:
                result = "cancel by user";
                break;
            case ERROR_NETWORK_DISCONNECT:
                result = "network disconnect";
                break;
            case ERROR_TIMEOUT:
                result = "timeout";
                break;
            case ERROR_FAILED:
            case ERROR_TASK_SIZE_LIMIT:
                break;
            case ERROR_FILE_NOT_FOUND:
                result = "upload file not found";
                break;
            case ERROR_FILE_BAD_TYPE:
                result = "don't support upload directory";
                break;
            case ERROR_BAD_BOUNDARY:
                result = "bad boundary";
                break;
        }

        return result;

    }
}
