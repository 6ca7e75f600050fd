package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.network.GMUHTTPRequest;
import com.wellebex.gmubase.network.GMUHTTPResponse;
import com.wellebex.gmubase.network.GMUHTTPUploadRequest;
import com.wellebex.gmubase.network.IGMUHttpAdapter;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.servicegmu.bean.DownLoadBean;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关文件服务：平台包下载与文件上传，请求按网关标识签名
 */
public class LightServiceManager {

    private static final String TAG = "LightServiceManager";
    private static LightServiceManager mInstance;

    private LightServiceManager() {
    }

    public static synchronized LightServiceManager getInstance() {
        if (mInstance == null) {
            mInstance = new LightServiceManager();
        }
        return mInstance;
    }

    /**
     * 下载平台包
     *
     * @param flag         网关标识
     * @param downLoadBean realUrl为下载地址
     * @param destPath     保存路径
     * @param params       不为空时以POST提交，否则GET
     * @param callback     结果含err_no、err_info和info{contentCRC32, fileId}
     */
    public void downloadPlatformPackage(final String flag, final DownLoadBean downLoadBean, final String destPath,
                                        final JSONObject params, final IGMUServiceCallback callback) {
        final LightRequestHelper helper = LightRequestHelper.getInstance();
        helper.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // 网关配置(签名密钥)未拉取时先拉取
                if (!helper.isConfigUpdated()) {
                    helper.getConfig();
                }
                boolean isPost = params != null && params.length() > 0;
                String method = isPost ? "POST" : "GET";
                String realUrl = downLoadBean.getRealUrl();
                String url = helper.getSignatureUrl(method, realUrl, flag, isPost ? params : null);
                if (TextUtils.isEmpty(url)) {
                    callback.onResult(errorResult("url is null!"));
                    return;
                }

                GMUHTTPRequest req = new GMUHTTPRequest();
                req.url = url;
                req.method = method;
                req.timeoutMs = 30000;
                req.paramMap = buildHeaders(realUrl);
                if (isPost) {
                    req.body = params.toString();
                    req.paramMap.put("Content-Type", "application/json; charset=utf-8");
                }
                LogUtils.d(TAG, "download " + flag + ": " + realUrl + " -> " + destPath);
                GmuManager.getInstance().getGMUHttpAdapter().download(req, destPath, new ResultListener(callback));
            }
        });
    }

    /**
     * 上传文件(multipart/form-data)
     *
     * @param flag     网关标识
     * @param path     网关功能路径
     * @param filePath 本地文件
     * @param params   随文件提交的表单字段
     */
    public void upload(final String flag, final String path, final String filePath, final JSONObject params,
                       final IGMUServiceCallback callback) {
        final LightRequestHelper helper = LightRequestHelper.getInstance();
        helper.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                if (!helper.isConfigUpdated()) {
                    helper.getConfig();
                }
                String gwUrl;
                try {
                    gwUrl = helper.getGSVUrl(flag, path).toString();
                } catch (MalformedURLException e) {
                    callback.onResult(errorResult("gateway " + flag + " not configured"));
                    return;
                }
                // 表单内容不参与签名
                String url = helper.getSignatureUrl("POST", gwUrl, flag, null);
                if (TextUtils.isEmpty(url)) {
                    callback.onResult(errorResult("url is null!"));
                    return;
                }

                GMUHTTPUploadRequest req = new GMUHTTPUploadRequest();
                req.url = url;
                req.method = "POST";
                req.timeoutMs = 30000;
                req.paramMap = buildHeaders(gwUrl);
                req.boundary = UUID.randomUUID().toString().replace("-", "");
                req.filePath = filePath;
                req.formData = params;
                req.formName = "file";
                LogUtils.d(TAG, "upload " + flag + ": " + filePath + " -> " + gwUrl);
                GmuManager.getInstance().getGMUHttpAdapter().upload(req, new ResultListener(callback));
            }
        });
    }

    private Map<String, String> buildHeaders(String url) {
        Map<String, String> headers = new HashMap<>();
        try {
            headers.put("host", new URL(url).getAuthority());
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        headers.put("User-Agent", LightRequestHelper.getInstance().getDefaultUA());
        return headers;
    }

    private static JSONObject errorResult(String errInfo) {
        JSONObject result = new JSONObject();
        try {
            result.put("err_no", "-1");
            result.put("err_info", errInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把网络结果转成err_no格式的JSON交给回调
     */
    private static class ResultListener implements IGMUHttpAdapter.OnHttpListener {
        private final IGMUServiceCallback callback;

        ResultListener(IGMUServiceCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onHttpFinish(GMUHTTPResponse response) {
            JSONObject result;
            if (response == null) {
                result = errorResult("UNKNOWN ERROR");
            } else if (!TextUtils.isEmpty(response.data)) {
                try {
                    result = new JSONObject(response.data);
                } catch (JSONException e) {
                    result = errorResult(e.getMessage());
                }
            } else {
                result = errorResult(response.errorCode + "," + response.errorMsg);
            }
            callback.onResult(result);
        }

        @Override
        public void onHttpStart() {

        }

        @Override
        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {

        }

        @Override
        public void onHttpResponseProgress(int loadedLength) {

        }

        @Override
        public void onHttpUploadProgress(long uploadedSize, long totalSize) {

        }
    }
}
