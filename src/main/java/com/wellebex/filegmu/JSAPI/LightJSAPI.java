package com.wellebex.filegmu.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.filegmu.DownloadAsyncTask;
import com.wellebex.filegmu.FileDownloadManager;
import com.wellebex.filegmu.FileSaveManager;
import com.wellebex.filegmu.FileUtiles;
import com.wellebex.filegmu.IDownloadCallback;
import com.wellebex.filegmu.IFileDownloadCallback;
import com.wellebex.filegmu.fileselect.FileSelectorActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.widget.PageBaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightJSAPI {
    /**
     * Request code that chooseFile passes to startActivityForResult. handleOnActivityResult acts
     * only when it gets 101 together with RESULT_SELECT_FILE (101 + 1 = 102), the result code the
     * selector is expected to return.
     */
    public static final int REQUEST_SELECT_FILE =101;
    public static final int RESULT_SELECT_FILE = REQUEST_SELECT_FILE+1;

    /**
     * Receives every JS reply from this object. All methods and the async listeners they register
     * read this one field, so replacing it while a download runs sends later events to the new
     * callback.
     */
    private IPluginCallback mPluginCallback = null;
    public void setPluginCallback(IPluginCallback pluginCallback){
        mPluginCallback = pluginCallback;
    }

    /**
     * 保存文件(轻应用)
     * @param param
     */
    public void save(JSONObject param){
        // The order of checks decides the error code: a missing key gives 10001, an explicit JSON
        // null gives 10002, an empty string also gives 10002, and only after that is the url/data
        // pair checked.
        if(param==null || !param.has("path")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[path]");
            }
            return;
        }
        //获取path
        if(param.isNull("path")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[path]");
            }
            return;
        }
        // optString returns "" for an absent key, so the trim calls on url and data below never
        // run on null.
        String path = param.optString("path");
        //获取检查网络地址
        String strNet = param.optString("url");
        strNet = strNet.trim();
        //获取检查base64地址
        String strBase64 = param.optString("data");
        strBase64 = strBase64.trim();
        //获取是否可以覆盖
        boolean isOverwrite = param.optBoolean("overwrite");
        if(TextUtils.isEmpty(path)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[path]");
            }
            return;
        }
        // At least one source is required. When both are given, url takes priority and data is
        // ignored by the branch below.
        if(TextUtils.isEmpty(strBase64) && TextUtils.isEmpty(strNet)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:url/data");
            }
            return;
        }
        FileUtiles utils = new FileUtiles();
        // Only one leading slash is removed, and this happens before the ".." check. For example
        // "/docs/a.pdf" becomes "docs/a.pdf".
        if(path.startsWith("/")){
            path = path.substring(1);
        }
        if(path.contains("..")){ //如果包含..
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:路径中不能包含..");
                return;
            }
        }
        String realPath = null;
        //真实存放文件路径
        if(param.optBoolean("useSandbox")){
            realPath = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + path; //沙盒
        }else{
            realPath = Environment.getExternalStorageDirectory().toString() + "/download/" + path;  //轻应用以保存文件的方式
        }

        // The network branch is asynchronous. This method returns right after starting the
        // download, and every reply comes from the listener below.
        if (!TextUtils.isEmpty(strNet)){
            //根据网络地址存储文件到本地
            utils.setFileDownloadCallback(new IFileDownloadCallback() {
                @Override
                public void onDownloadFinish(boolean finish, String curUrl, String localPath) {

                }

                @Override
                public void onDownloadFail(String systemErrCode, String systemErrMsg) {
                    if (mPluginCallback != null){
                        mPluginCallback.sendFailInfoJavascript(null,systemErrCode,systemErrMsg);
                    }
                }

                @Override
                public void onDownloadProcess(int process, int total, boolean finished) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("currentSize",process *1f);
                        json.put("totalSize",total *1f);
                        json.put("complete",finished);
                        if (mPluginCallback != null){
                            mPluginCallback.sendSuccessInfoJavascript(json, !finished);
                        }
                    } catch (JSONException e) {
                        if(mPluginCallback!=null){
                            mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:" + e.getMessage());
                        }
                        e.printStackTrace();
                    }
                }
            });
            utils.downloadFileFromServer(strNet,realPath,isOverwrite);
        }else{
            // The base64 branch is synchronous. The boolean from saveBase64File chooses between an
            // empty success reply and 10004.
            boolean bSucc = utils.saveBase64File(realPath,strBase64,isOverwrite);
            if(mPluginCallback!=null){
                if(bSucc){
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }else{
                    mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:文件保存失败");
                }
            }
        }
    }

    /**
     * 加载本地文件(轻应用适用)
     * @param param
     */
    public void load(JSONObject param){
        // Reads a file under AppConfig.QII_LOCAL_PATH and returns its whole content base64-encoded
        // under the key "result". Unlike save, this method has no sandbox or external-storage
        // option.
        if(param==null){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:参数不能为空");
            }
            return;
        }
        //获取参数
        String strLocalPath = param.optString("path");
        if(TextUtils.isEmpty(strLocalPath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[path]不能为空");
            }
            return;
        }
        if(strLocalPath.contains("..")){ //如果包含..
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:路径中不能包含..");
                return;
            }
        }
        FileUtiles utiles = new FileUtiles();
        String filePath = null;
        // One leading slash is stripped, so "/img/a.png" and "img/a.png" both resolve to
        // AppConfig.QII_LOCAL_PATH + "img/a.png".
        if(strLocalPath.startsWith("/")){
            filePath = strLocalPath.substring(1);
            filePath = AppConfig.QII_LOCAL_PATH + filePath;
        }else{
            filePath =  AppConfig.QII_LOCAL_PATH + strLocalPath;
        }
        String base64String = utiles.getFileWithBase64(filePath);
        // A null or empty return is reported as 10004 with no detail, whatever its cause.
        if(TextUtils.isEmpty(base64String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:");
            }
        }else{
            if(mPluginCallback!=null){
                //拼接内容
                JSONObject result_data = new JSONObject();
                try {
                    result_data.put("result",base64String);
                    mPluginCallback.sendSuccessInfoJavascript(result_data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens a file for viewing from one of three URL forms: an http(s) address through
     * previewFileOnline, a slash-prefixed path under external storage's download folder, or a
     * LightResource path that is first copied into a preview cache. param is final because the
     * listener and the permission callback pass param.toString() to the preview helpers.
     */
    public void preview(final JSONObject param){
        if(param==null || !param.has("url")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[url]参数不能为空");
            }
            return;
        }

        String fileTitle = null;
        // The title is kept only when it is a JSON string that is still non-blank after trimming.
        // A numeric or boolean title, or "   ", leaves fileTitle null.
        if(param.has("title") && !param.isNull("title")){
            try{
                Object object = param.opt("title");
                if(object instanceof String){
                    fileTitle = param.optString("title");
                    fileTitle = fileTitle.trim();
                    if(TextUtils.isEmpty(fileTitle)){
                        fileTitle = null;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Final because the download listener calls back into this same instance to open the file
        // once it is downloaded.
        final FileUtiles utile = new FileUtiles();
        String url = param.optString("url");
        url = url.trim();
        //url为空
        if(TextUtils.isEmpty(url)){
            // Checked after trimming, so a url made only of spaces also gets 10004.
            if(mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:不支持的URL");
                return;
            }
        }

        if(url.contains("..")){  //含有..不安全
            if(mPluginCallback != null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:路径中不能包含..");
                return;
            }
        }
        // Effectively final copy of fileTitle for the anonymous callbacks, since fileTitle itself
        // is reassigned above and cannot be captured.
        final String finalFileTitle = fileTitle;
        utile.setFileDownloadCallback(new IFileDownloadCallback() {
            @Override
            public void onDownloadFinish(boolean finish, String curUrl, String localPath) {
                // When the online download finishes, the local file is handed to gotoPreviewLocal
                // together with the finish flag and the raw param JSON.
                utile.gotoPreviewLocal(finish,localPath, param.toString());
            }

            @Override
            public void onDownloadFail(String systemErrCode, String systemErrMsg) {
                if (mPluginCallback != null){
                    mPluginCallback.sendFailInfoJavascript(null,systemErrCode,systemErrMsg);
                }
            }

            @Override
            public void onDownloadProcess(int process, int total, boolean finished) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("currentSize",process *1f);
                    json.put("totalSize",total *1f);
                    json.put("complete",finished);
                    if (mPluginCallback != null){
                        mPluginCallback.sendSuccessInfoJavascript(json, !finished);
                    }
                } catch (JSONException e) {
                    if(mPluginCallback!=null){
                        mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:" + e.getMessage());
                    }
                    e.printStackTrace();
                }
            }
        });

        // startsWith("http") also matches "https" and any other string that begins with those four
        // letters.
        if(url.startsWith("http")){
            utile.previewFileOnline(url,fileTitle);
        }else if(url.startsWith("/")){
            String path = null;
            path = url.substring(1);
            // Example: url "/docs/a.pdf" previews "<external storage>/download/docs/a.pdf". Only
            // one leading slash is removed, and there is no sandbox option here.
            utile.previewFileLocal(Environment.getExternalStorageDirectory().toString() + "/download/" + path, finalFileTitle, param.toString());
        }else if(LightResourcePathUtils.isLightResourcePath(url)){
            // The LightResource url is mapped to its common saved-file path. That file must
            // already exist, or the reply is 10003.
            String path = LightResourcePathUtils.lightResourceToGmuCommonPath(url);
            final File file = new File(path);
            if(!file.exists()){
                if(mPluginCallback!=null){
                    mPluginCallback.sendFailInfoJavascript(null,"10003","文件不存在!");
                }
                return;
            }
            // The permission check runs against the activity currently on top of the HybridCore
            // page manager.
            Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            // Below API 23 the result is treated as granted, since those versions grant
            // permissions at install time. From API 23 on, the runtime state of
            // WRITE_EXTERNAL_STORAGE decides the branch.
            int result = Build.VERSION.SDK_INT>=23?activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE):PackageManager.PERMISSION_GRANTED;
            if (result == PackageManager.PERMISSION_GRANTED) {
                //写SD
                File preview = new File(Environment.getExternalStorageDirectory().toString() + "/download/previewcache");
                if(!preview.exists()){
                    preview.mkdirs();
                }
                File copy = new File(preview, file.getName());
                // 写操作
                try {
                    if(!copy.exists()){
                        copy.createNewFile();
                    }
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        input = new FileInputStream(file);
                        // FileOutputStream truncates, so an older cached copy with the same name
                        // is overwritten. Data moves in 1 KB chunks until read returns -1.
                        output = new FileOutputStream(copy);
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = input.read(buf)) != -1) {
                            output.write(buf, 0, bytesRead);
                        }
                    } finally {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                utile.previewFileLocal(copy.getAbsolutePath(), fileTitle, param.toString());
            }else {
                // Without the permission, read and write are requested together. The success
                // branch repeats the same copy and preview, and the failure branch replies 10004.
                PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle successPermissions) {
                        //写SD
                        File preview = new File(Environment.getExternalStorageDirectory().toString() + "/download/previewcache");
                        if (!preview.exists()) {
                            preview.mkdirs();
                        }
                        File copy = new File(preview, file.getName());
                        // 写操作
                        try {
                            if (!copy.exists()) {
                                copy.createNewFile();
                            }
                            InputStream input = null;
                            OutputStream output = null;
                            try {
                                input = new FileInputStream(file);
                                output = new FileOutputStream(copy);
                                byte[] buf = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = input.read(buf)) != -1) {
                                    output.write(buf, 0, bytesRead);
                                }
                            } finally {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Uses finalFileTitle because fileTitle is not effectively final and
                        // cannot be captured inside this callback.
                        utile.previewFileLocal(copy.getAbsolutePath(), finalFileTitle, param.toString());
                    }

                    @Override
                    public void onFailed(Bundle failPermissions) {
                        //失败处理
                        if(mPluginCallback!=null){
                            mPluginCallback.sendFailInfoJavascript(null,"10004","缺少必要权限！");
                        }
                    }
                });
            }
        }

    }

    /**
     * 创建下载任务,返回taskId
     * @param param
     */
    public void downloadBuild(JSONObject param){
        //判断参数是否有效
        if(param==null){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:unknow");
            }
            return;
        }
        if(!param.has("url")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[url]");
            }
            return;
        }
        Object url = param.opt("url");
        // opt returns JSONObject.NULL for an explicit JSON null, so an absent value and null both
        // give 10001. A non-string such as 123 gives 10002 in the next check.
        if(null==url || JSONObject.NULL==url){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[url]");
            }
            return;
        }
        if(!(url instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[url]");
            }
            return;
        }
        String sUrl = param.optString("url").trim();
        // After trimming, the literal text "null" in any letter case (for example " NULL ") is
        // rejected the same way as an empty string.
        if(TextUtils.isEmpty(sUrl) || "null".equalsIgnoreCase(sUrl)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[url]不能为空");
            }
            return;
        }
        // optJSONObject returns null when "header" is absent or is not an object, so setHeader may
        // receive null.
        JSONObject header = param.optJSONObject("header");
        Object object = param.opt("timeout");
        // 3000 is used when timeout is absent or is not an Integer. A JSON value like 5000 is
        // parsed as an Integer and used, while 5000.5 or "5000" fall back to 3000.
        int timeout = 3000;
        if (object instanceof Integer) {
            timeout = (Integer) object;
        }
        // This only creates and configures the task; nothing is fetched yet. Its key is returned
        // to JS as taskId, and downloadFile and downloadAbort later pass that id to the same
        // FileDownloadManager singleton.
        DownloadAsyncTask task = FileDownloadManager.getInstance().build(sUrl);
        task.setTimout(timeout);
        task.setHeader(header);
        JSONObject obj = new JSONObject();
        try {
            obj.put("taskId",task.getKey());
            if(mPluginCallback!=null){
                mPluginCallback.sendSuccessInfoJavascript(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
        }
    }

    /**
     * 发送下载网络请求,根据taskId获取异步回调结果
     * @param param
     */
    public void downloadFile(JSONObject param){
        // Same four-step taskId check as downloadAbort: the key must be present, non-null, a
        // string, and non-blank and not "null" after trimming.
        if(param==null || !param.has("taskId")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[taskId]");
            }
            return;
        }
        Object taskId = param.opt("taskId");
        if(null == taskId || JSONObject.NULL==taskId){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[taskId]");
            }
            return;
        }
        if(!(taskId instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[taskId]");
            }
            return;
        }
        String sTaskId = param.optString("taskId").trim();
        if(TextUtils.isEmpty(sTaskId) || "null".equalsIgnoreCase(sTaskId)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        // Starts the task that downloadBuild created. Each event is sent as a success tagged with
        // "type" (header, progress or finish) and the taskId, so JS can sort the events on a
        // single callback.
        FileDownloadManager.getInstance().download(sTaskId, new IDownloadCallback() {
            @Override
            public void onHeaderReceived(String taskId, JSONObject headers) { //获取请求结果已经返回
                if(mPluginCallback!=null){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type","header");
                        obj.put("taskId",taskId);
                        obj.put("result",headers);
                        // Header and progress replies pass true as the second argument, like the
                        // unfinished updates in save. The finish event uses the one-argument form
                        // instead.
                        mPluginCallback.sendSuccessInfoJavascript(obj,true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
                    }
                }
            }
            @Override
            public void onProgressUpdate(String taskId, long totalBytesWritten, long totalBytesExpectedToWrite) {
                if(mPluginCallback!=null){
                    try{
                        JSONObject obj = new JSONObject();
                        // Adding 0.5 before the int cast rounds to the nearest percent. For
                        // example, 512 of 1024 gives 50.5, which becomes 50, and 999 of 1000 gives
                        // 100.4, which becomes 100. If the expected total is 0, float division
                        // yields Infinity, which is capped to 100.
                        float percent = (totalBytesWritten *1.0f/totalBytesExpectedToWrite) * 100 + 0.5f;
                        // Caps the value when more bytes are written than expected, so the
                        // reported progress never goes above 100.
                        if(percent>100f){  //一般不会出现
                            percent = 100f;
                        }
                        obj.put("type","progress");
                        obj.put("taskId",taskId);
                        obj.put("progress",(int)percent);
                        obj.put("totalBytesWritten",totalBytesWritten);
                        obj.put("totalBytesExpectedToWrite",totalBytesExpectedToWrite);
                        mPluginCallback.sendSuccessInfoJavascript(obj,true);
                    }catch (Exception e){
                        mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
                    }
                }
            }
            @Override
            public void onFinish(String taskId, int statusCode, int errorCode, String errorMsg, String tempFilePath) {
                if(mPluginCallback!=null){
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("type","finish");
                        obj.put("taskId",taskId);
                        // tempFilePath is added only when it is non-empty. statusCode and
                        // errorCode are always sent, errorMsg travels under "result", and even an
                        // error outcome is sent through the success channel as type "finish".
                        if(!TextUtils.isEmpty(tempFilePath)){
                            obj.put("tempFilePath",tempFilePath);
                        }
                        obj.put("statusCode",statusCode);
                        obj.put("errorCode",errorCode);
                        obj.put("result",errorMsg);
                        mPluginCallback.sendSuccessInfoJavascript(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:"+e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 终止下载网络请求
     * @param param
     */
    public void downloadAbort(JSONObject param){
        if(param==null || !param.has("taskId")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[taskId]");
            }
            return;
        }
        Object taskId = param.opt("taskId");
        if(null==taskId || JSONObject.NULL==taskId){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[taskId]");
            }
            return;
        }
        if(!(taskId instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[taskId]");
            }
            return;
        }
        String sTaskId = param.optString("taskId").trim();
        if(TextUtils.isEmpty(sTaskId) || "null".equalsIgnoreCase(sTaskId)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[taskId]不能为空");
            }
            return;
        }
        // An empty success reply is sent as soon as abort returns.
        FileDownloadManager.getInstance().abort(sTaskId);
        if(mPluginCallback!=null){
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
        }
    }

    public void saveFile(JSONObject param){
        // Same four-step check of filePath as removeSavedFile, getFileInfo and getSavedFileInfo;
        // only the path-form check that follows differs between them.
        if(param==null || !param.has("filePath")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePath = param.opt("filePath");
        if(null==filePath || JSONObject.NULL==filePath){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        if(!(filePath instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]");
            }
            return;
        }

        String sFilePath = param.optString("filePath").trim();
        if(TextUtils.isEmpty(sFilePath) || "null".equalsIgnoreCase(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Only LightResource paths that pass the check with the "tmp_" argument are accepted.
        // Anything else gets 10002 before FileSaveManager is created.
        if(!LightResourcePathUtils.isLightResourcePath(sFilePath,"tmp_")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]格式不正确");
            }
            return;
        }

        // FileSaveManager receives the whole param and answers through SaveCallBack. onFail
        // supplies (message, code), while the JS reply takes the code first, which is why the two
        // are swapped in the call below.
        FileSaveManager fileSaveManager = new FileSaveManager(param, new FileSaveManager.SaveCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if(mPluginCallback!=null){
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                }
            }

            @Override
            public void onFail(String message, String code) {
                if(mPluginCallback!=null){
                    mPluginCallback.sendFailInfoJavascript(null,code,message);
                }
            }
        });
        // The reply comes from the SaveCallBack above, not from this method's return.
        fileSaveManager.saveFile(sFilePath);

    }

    public void removeSavedFile(JSONObject param){
        if(param==null || !param.has("filePath")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePath = param.opt("filePath");
        if(null==filePath || JSONObject.NULL==filePath){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        if(!(filePath instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]");
            }
            return;
        }

        String sFilePath = param.optString("filePath").trim();
        if(TextUtils.isEmpty(sFilePath) || "null".equalsIgnoreCase(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]不能为空");
            }
            return;
        }

        if(!LightResourcePathUtils.isLightResourcePath(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]格式不正确");
            }
            return;
        }

        // Resolves to the common saved-file path. If isolationPath is non-empty, the mini-app path
        // for that isolation id is used instead.
        String realPath = LightResourcePathUtils.isLightResourcePath(sFilePath) ? LightResourcePathUtils.lightResourceToGmuCommonPath(sFilePath) : sFilePath;
        // optString gives "" when isolationPath is absent, which keeps the common path.
        String isolationPath = param.optString("isolationPath");
        if(!TextUtils.isEmpty(isolationPath)&&LightResourcePathUtils.isLightResourcePath(sFilePath)){
            realPath = LightResourcePathUtils.lightResourceToGmuMiniAppFilePath(sFilePath,isolationPath);
        }
        File file = new File(realPath);
        // If delete returns false, deletion at VM exit is requested and this branch sends no
        // reply. A successful delete replies with an empty JSON object.
        if(file.exists()){
            if(!file.delete()){
                file.deleteOnExit();
            }else{
                //响应结果,返回json对象(未确定关键值key)
                if(mPluginCallback!=null){
                    mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
                }
            }
        }else{
            // A path that does not exist at all gives 10003.
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10003","没有找到符合条件的数据:文件不存在或已删除");
            }
            return;
        }

    }

    /**
     * 获取临时文件信息
     * @param param
     */
    public void getFileInfo(JSONObject param){
        if(param==null || !param.has("filePath")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePath = param.opt("filePath");
        if(null==filePath || JSONObject.NULL==filePath){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        if(!(filePath instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]");
            }
            return;
        }

        String sFilePath = param.optString("filePath").trim();
        if(TextUtils.isEmpty(sFilePath) || "null".equalsIgnoreCase(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]不能为空");
            }
            return;
        }
        // Temp files must pass the "tmp_" form of the check. They are then resolved in the
        // "commonTempFile" area, not the common saved-file path that getSavedFileInfo uses.
        if(!LightResourcePathUtils.isLightResourcePath(sFilePath,"tmp_")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        String realPath = LightResourcePathUtils.lightResourceToGmuCustomPath(sFilePath,"commonTempFile");
        File file = new File(realPath);
        // Only regular files count, so a directory at that path gives 10003. Size is sent as a
        // decimal string: a 2048-byte file gives {"size":"2048"}, while getSavedFileList sends
        // size as a number.
        if(file.exists() && file.isFile()){
            String size = file.length()+"";
            //响应结果,返回json对象(未确定关键值key)
            if(mPluginCallback!=null){
                JSONObject info = new JSONObject();
                try {
                    info.put("size",size);
                    mPluginCallback.sendSuccessInfoJavascript(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10003","没有找到符合条件的数据:该文件不存在！");
            }
            return;
        }
    }

    public void getSavedFileInfo(JSONObject param){
        if(param==null || !param.has("filePath")){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        Object filePath = param.opt("filePath");
        if(null==filePath || JSONObject.NULL==filePath){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10001","缺少必要的参数:[filePath]");
            }
            return;
        }
        if(!(filePath instanceof String)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]");
            }
            return;
        }

        String sFilePath = param.optString("filePath").trim();
        if(TextUtils.isEmpty(sFilePath) || "null".equalsIgnoreCase(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]不能为空");
            }
            return;
        }

        if(!LightResourcePathUtils.isLightResourcePath(sFilePath)){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10002","参数格式不正确:[filePath]格式不正确");
            }
            return;
        }
        // Same reply shape as getFileInfo, but any LightResource path is accepted and mapped to
        // the common saved-file path. isolationPath is not read here.
        String realPath = LightResourcePathUtils.lightResourceToGmuCommonPath(sFilePath);
        File file = new File(realPath);
        if(file.exists() && file.isFile()){
            String size = file.length()+"";
            //响应结果,返回json对象(未确定关键值key)
            if(mPluginCallback!=null){
                JSONObject info = new JSONObject();
                try {
                    info.put("size",size);
                    mPluginCallback.sendSuccessInfoJavascript(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10003","没有找到符合条件的数据:该文件不存在！");
            }
            return;
        }
    }

    public void getSavedFileList(JSONObject param){
        // param must be non-null because optString is called on it directly. An empty
        // isolationPath lists the common folder; otherwise the mini-app folder for that id is
        // listed.
        final String isolationPath = param.optString("isolationPath");
        String dirName = TextUtils.isEmpty(isolationPath) ? LightResourcePathUtils.getGmuCommonFilePath() : LightResourcePathUtils.getGmuMiniAppFilePath(isolationPath);
        File dir = new File(dirName);
        // A missing folder gives 10003 rather than an empty list. An existing empty folder gives
        // {"fileList":[]}.
        if(!dir.exists() || !dir.isDirectory()){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10003","没有找到符合条件的数据:未保存文件");
            }
            return;
        }
        try{
            // listFiles returns null on an I/O error. files.length then throws, and the catch
            // below turns that into 10004.
            File[] files = dir.listFiles();
            JSONArray jsonArr = new JSONArray();
            for(int i=0;i<files.length;i++){
                File file = files[i];
                String path = file.getName();
                // Subdirectories are skipped and not searched, so only files directly in the
                // folder are listed.
                if(file.isFile()){
                    long size = file.length();
                    JSONObject obj = new JSONObject();
                    obj.put("size",size);
                    if (TextUtils.isEmpty(isolationPath)) {
                        obj.put("path", "LightResource://" + path);
                    } else {
                        obj.put("path", "LightResource://" + "mp_" + isolationPath + "/" + path);
                    }
                    jsonArr.put(obj);
                }
            }
            JSONObject result = new JSONObject();
            result.put("fileList",jsonArr);
            //响应结果,返回json对象(未确定关键值key)
            if(mPluginCallback!=null){
                mPluginCallback.sendSuccessInfoJavascript(result);
            }
        }catch (Exception e){
            if(mPluginCallback!=null){
                mPluginCallback.sendFailInfoJavascript(null,"10004","API内部错误:信息获取失败！");
            }
            return;
        }
    }

    /**
     * 用于选择文件路径的接口。
     * @param param
     */
    public void chooseFile(JSONObject param){
        // param must be non-null. isolationPath is "" when absent and is forwarded to the selector
        // as an intent extra.
        String isolationPath = param.optString("isolationPath");
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // Same API-23 permission gate as in preview.
        int result = Build.VERSION.SDK_INT>=23?activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE):PackageManager.PERMISSION_GRANTED;
        if (result == PackageManager.PERMISSION_GRANTED) {
            //有写SD的权限
            if(activity instanceof PageBaseActivity){
                ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                    // The event listener is set before startActivityForResult so that the
                    // selector's result is routed to handleOnActivityResult.
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        handleOnActivityResult(requestCode, resultCode, data);
                    }
                });
                Intent intent = new Intent(activity, FileSelectorActivity.class);
                intent.putExtra("isolationPath",isolationPath);
                // Launches with request code 101. The JS reply is sent later from
                // handleOnActivityResult, not from this method.
                activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
            }
        }else{
            //没有写SD的权限
            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle successPermissions) {
                    // Same registration and launch as the granted branch, run only after the
                    // permission request succeeds.
                    if(activity instanceof PageBaseActivity){
                        ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                handleOnActivityResult(requestCode, resultCode, data);
                            }
                        });
                        Intent intent = new Intent(activity, FileSelectorActivity.class);
                        intent.putExtra("isolationPath",isolationPath);
                        activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
                    }
                }

                @Override
                public void onFailed(Bundle failPermissions) {
                    if(mPluginCallback != null){
                        // A refused permission gives 10005, and no selector is opened.
                        mPluginCallback.sendFailInfoJavascript(null,"10005","无权限访问:未获取读写权限！");
                        return;
                    }
                }
            });
        }
    }

    /**
     * handler onAtivityResult
     * @param requestCode
     * @param resultCode
     * @param data
     */
    private void handleOnActivityResult(int requestCode,int resultCode,Intent data){
        // Any other pair is ignored and gets no reply, including the standard RESULT_CANCELED (0)
        // when the user backs out.
        if(requestCode==REQUEST_SELECT_FILE && resultCode==RESULT_SELECT_FILE){  //此处只解析了filePath
            try{
                // A null data intent or a missing extra makes a later call throw inside this try,
                // which ends in 10004.
                String filePath = data.getStringExtra("filePath");
                String ext = LightResourcePathUtils.getFileExtension(filePath);
                // The resource built from the chosen path and its extension supplies two things:
                // its common path is where the copy goes, and its source path is what JS receives.
                GmuLightResource resource = LightResourcePathUtils.generateGmuLightResource("",filePath,ext);
                String dirName = LightResourcePathUtils.getGmuCommonFilePath();
                File df = new File(dirName);
                // Creates the common saved-file folder before the copy target is created inside
                // it.
                if(!df.exists()){
                    df.mkdirs();
                }
                String realPath = LightResourcePathUtils.lightResourceToGmuCommonPath(resource);
                File f = new File(realPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                // Copies the chosen file in 1 KB chunks. FileOutputStream truncates, so any
                // earlier content at realPath is replaced.
                FileInputStream fis = new FileInputStream(filePath);
                FileOutputStream fos = new FileOutputStream(f);

                byte[] buff = new byte[1024];
                int length = 0;
                while (-1 != (length = fis.read(buff))) {
                    fos.write(buff, 0, length);
                }
                fis.close();
                fos.flush();
                fos.close();
                if(mPluginCallback!=null){
                    JSONObject info = new JSONObject();
                    // JS receives the resource's source path, not the on-disk realPath.
                    info.put("filePath",resource.getSourcePath());
                    mPluginCallback.sendSuccessInfoJavascript(info);
                }
            }catch (Exception e){
                // Any failure in the chain, from reading the extra to writing the copy, is
                // reported as 10004.
                if(mPluginCallback!=null){
                    mPluginCallback.sendFailInfoJavascript(null,"10004", "API内部处理失败:路径获取失败");
                }
            }

        }
    }
}
