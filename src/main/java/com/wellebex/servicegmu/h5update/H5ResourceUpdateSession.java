/*
 * Keeps one widget's local H5 resource directory in step with a server manifest and answers URL
 * lookups against it. startH5ResourceUpdateTask indexes the local files, then requests the
 * manifest on a worker thread. The reply is posted to H5ManifestFileDownloadHandler, which parses
 * the file list with MD5s, compares it with the local files to fill the add and delete lists, and
 * then requests a zip holding only the files to add. H5ResourcesZipFileDownloadHandler deletes
 * stale files, unpacks the zip, rebuilds the index and runs the space checks. Both handlers use
 * the looper of the thread that built the session, and each path that ends the session calls
 * quitLooper to stop that looper.
 */
package com.wellebex.servicegmu.h5update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.servicegmu.LightRequestHelper;
import com.wellebex.servicegmu.LightServiceBean;
import com.wellebex.servicegmu.LightServiceManager;
import com.wellebex.servicegmu.bean.DownLoadBean;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5ResourceUpdateSession {
    private String TAG = "H5ResourceUpdateSession";
    private String widgetID = "";
    private String H5ManifestURL = null;
    private String H5ResourceURL;
    private String h5ManifestTagVersion = "";
    private String h5ManifestTagInstId = "";
    private String h5ManifestTagTimestamp = "";
    private DownLoadBean h5DownLoadBean;
    private String H5ResourceZipFileName = "h5res.zip";
    /**
     * Zero is used as the `what` code for both download handlers. Each handler ignores messages
     * that carry any other code.
     */
    private int fileDownloadFinished = 0x00;

    /**
     * Field initializers run before the constructor body, while widgetID is still "", so both
     * paths are computed again in the constructor.
     */
    private String H5ResourceTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/webTemp/" + widgetID;
    private String H5ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data/" + widgetID;

    /**
     * Maps each manifest `src` (a path relative to the resource directory) to its MD5. If a `src`
     * appears twice, the later entry overwrites the earlier one.
     */
    private HashMap<String, String> SrcAndMD5FromServerHashMap = new HashMap<String, String>();
    /**
     * Holds paths relative to H5ResourceDirectory, such as "/js/app.js".
     * matchURLResouceWithLocalH5Resources reads this list.
     */
    private ArrayList<String> localH5FilesPathArrayList = new ArrayList<String>();
    /**
     * Holds the absolute File objects collected by getLocalH5FilesArrayList for the comparison
     * with the server. Nothing in this class clears this list.
     */
    private ArrayList<File> localH5FilesArrayList = new ArrayList<File>();
    /**
     * Holds the `src` keys that must be fetched, either because they are new or because their MD5
     * differs. This list becomes the `files` array of the zip request.
     */
    private ArrayList<String> needAddFilesArrayList = new ArrayList<String>();
    /**
     * Holds local files to remove before unpacking, either because they were replaced or because
     * the manifest does not list them.
     */
    private ArrayList<File> needDeleteFilesArrayList = new ArrayList<File>();

    public H5ResourceUpdateSession(String widgetID) {
        this.widgetID = widgetID;
        H5ResourceTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/webTemp/" + widgetID;
        H5ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data/" + widgetID;
    }

    //开始流式更新任务：刷新本地文件路径集合并下载manifest
    public void startH5ResourceUpdateTask() {
        File fileh5ResourceTempDirectory = new File(H5ResourceTempDirectory);
        if (fileh5ResourceTempDirectory != null && fileh5ResourceTempDirectory.exists()) {
            fileh5ResourceTempDirectory.delete();
        }

        // The index is built before any network call, so URL matching can use the current files
        // while the update is running.
        startUpdateLocalH5FilesPathTask();

        // The request runs off the calling thread. Its result comes back through
        // H5ManifestFileDownloadHandler on the session's looper thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoadFileFromServer(LightServiceBean.getApiFlowManifest(), widgetID, H5ManifestFileDownloadHandler);
            }
        }).start();
    }

    private void startUpdateLocalH5FilesPathTask() {
        localH5FilesPathArrayList.clear();
        updateLocalH5FilesPathArrayList(H5ResourceDirectory);
    }


    /**
     * Sends a GET carrying {"id": widgetID}. A response counts as success when `error_no` is 0
     * (optInt also gives 0 when the key is absent) and `data` is present; the `data` object is
     * then posted to the handler. On any other response the widget is removed from the manager and
     * the looper is stopped. On a JSONException only the stack trace is printed.
     */
    public void downLoadFileFromServer(String url, String widgetID, Handler handler) {
        try {
            JSONObject data = new JSONObject();
            data.put("id", widgetID);
            LightRequestHelper.getInstance().requestGet(LightServiceBean.getServerFlagFlowGw(), url, data, new IGMUServiceCallback() {
                @Override
                public void onResult(JSONObject response) {
                    if (handler != null && response != null) {
                        int operStatus = response.optInt("error_no");
                        if (0 == operStatus && response.has("data")) {
                            JSONObject data = response.optJSONObject("data");
                            Message message = handler.obtainMessage();
                            message.obj = data;
                            message.what = fileDownloadFinished;
                            handler.sendMessage(message);
                        } else {
                            H5ResourceUpdateSessionManager.getInstance().deleteProcessedH5ResourceUpdateWidgetID(widgetID);
                            quitLooper();
                        }
                    } else {
                        H5ResourceUpdateSessionManager.getInstance().deleteProcessedH5ResourceUpdateWidgetID(widgetID);
                        quitLooper();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //manifest文件下载完成后的handler，此处触发widgetID相应的流式更新任务
    private Handler H5ManifestFileDownloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == fileDownloadFinished) {
                LogUtils.d(TAG, " H5ManifestFile下载完成");
                if (msg.obj != null && msg.obj instanceof JSONObject) {

                    // A false result covers three cases: a manifest with no `files`, a manifest
                    // with an empty `files`, or an error while parsing. In each case the widget's
                    // published directory is wiped and the widget is added to the manager's black
                    // list.
                    if (!parseH5ManifestJSONFile((JSONObject) msg.obj)) {
                        LogUtils.d(TAG, " 组件ID " + widgetID + " 不支持流式更新，其对应的H5ResourceUpdateSession没有被加入到H5ResourceUpdateSessionManager中");
                        LogUtils.d(TAG, " 组件ID " + widgetID + " 不支持流式更新，如果存在其正式资源目录，将被删除");

                        File fileH5ResourceDirectory = new File(H5ResourceDirectory);
                        if (fileH5ResourceDirectory != null && fileH5ResourceDirectory.exists()) {
                            LogUtils.d(TAG, " 组件ID " + widgetID + " 不支持流式更新,删除其整体目录正式文件");
                            deleteAllFiles(fileH5ResourceDirectory);
                            fileH5ResourceDirectory.delete();
                        }
                        H5ResourceUpdateSessionManager.getInstance().addInvalidateWidgetIDtoBlackName(widgetID);

                        quitLooper();
                        return;
                    }

                    // Fills needAddFilesArrayList and needDeleteFilesArrayList from the manifest
                    // map and the directory contents.
                    analysizeFileBetweenServerAndLocal();
                    // When nothing needs to be added, no zip is requested and the session ends.
                    // Files collected in needDeleteFilesArrayList are removed only in the zip
                    // handler, so on this path they stay in place.
                    if (needAddFilesArrayList != null && needAddFilesArrayList.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                getH5ResourcesZipFileFromServer(H5ResourcesZipFileDownloadHandler);
                            }
                        }).start();
                    } else {
                        quitLooper();
                    }
                }
            }
        }
    };

    //H5资源压缩包下载完成后的handler
    private Handler H5ResourcesZipFileDownloadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == fileDownloadFinished) {
                LogUtils.d(TAG, "H5资源压缩文件下载成功");
                LogUtils.d(TAG, "开始解压缩H5资源压缩文件到H5资源整体目录临时文件");
                // Order matters here. Stale and replaced files are deleted first, then the zip is
                // unpacked, and only then is the index rebuilt so that it reflects the final
                // files.
                deleteNeedDeletedFiles();
                // The zip is unpacked into H5ResourceTempDirectory, which is the folder that holds
                // h5res.zip.
                unZipH5ResourcesZipFile(H5ResourceTempDirectory);
                startUpdateLocalH5FilesPathTask();

                WebResourceSpaceManager.getInstance().updateWidgeIDAccessTime(widgetID);

                LogUtils.d("WebResourceSpaceManager", "widgetID=" + widgetID + "的压缩包下载解压完成，判断缓存空间大小");
                WebResourceSpaceManager.getInstance().widgetMaxCacheSpaceJudge(true);

                quitLooper();
            }
        }
    };


    //manifest文件下载成功后的处理函数：获取正式目录资源文件与服务器最新应用包列表的不同
    public boolean parseH5ManifestJSONFile(JSONObject response) {
        boolean isH5UpdateLocalRefresh = false;
        if (response == null) {
            return isH5UpdateLocalRefresh;
        }
        try {
            if (response.has("timestamp")) {
                h5ManifestTagTimestamp = response.optString("timestamp");
            }
            if (response.has("instId")) {
                h5ManifestTagInstId = response.optString("instId");
            }
            if (response.has("version")) {
                h5ManifestTagVersion = response.optString("version");
            }
            if (response.has("url")) {
                H5ResourceURL = response.optString("url");
                h5DownLoadBean = new DownLoadBean();
                h5DownLoadBean.setRealUrl(H5ResourceURL);

                try {
                    // The parsed URL is discarded. A malformed value only prints a stack trace,
                    // and h5DownLoadBean keeps that value as it was.
                    new URL(H5ResourceURL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtils.d(TAG, "H5ResourceUpdateURL==" + H5ResourceURL);
            JSONArray filesArray = null;
            if (!response.has("files")) {
                return isH5UpdateLocalRefresh;
            }
            // optJSONArray returns null when `files` is not an array. The following length() call
            // then throws, the outer catch handles it, and the method returns false.
            filesArray = response.optJSONArray("files");
            if (filesArray.length() == 0) {
                return isH5UpdateLocalRefresh;
            }

            isH5UpdateLocalRefresh = true;
            for (int i = 0; i < filesArray.length(); i++) {
                JSONObject oneFileJSONObject = filesArray.getJSONObject(i);
                LogUtils.d(TAG, "src=" + oneFileJSONObject.optString("src") + "     md5=" + oneFileJSONObject.optString("md5"));
                // A missing `src` or `md5` is stored as an empty string, because optString returns
                // "" for absent keys.
                SrcAndMD5FromServerHashMap.put(oneFileJSONObject.optString("src"), oneFileJSONObject.optString("md5"));
            }


            //加入当前流式更新实例到服务器需要下载更新的flow广播接收器集合中
            H5ResourceUpdateSessionManager.getInstance().addH5ResourceUpdateSession(widgetID, this);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return isH5UpdateLocalRefresh;
    }

    //manifest文件下载完成后，与本地文件进行分析
    public void analysizeFileBetweenServerAndLocal() {
        try {
            File fileH5ResourceDirectory = new File(H5ResourceDirectory);
            if (fileH5ResourceDirectory != null && !fileH5ResourceDirectory.exists()) {
                if (SrcAndMD5FromServerHashMap.size() > 0) {
                    for (Map.Entry<String, String> entry : SrcAndMD5FromServerHashMap.entrySet()) {
                        String ss = entry.getKey();
                        if (!needAddFilesArrayList.contains(ss)) {
                            needAddFilesArrayList.add(ss);
                            LogUtils.d(TAG, "H5资源整体目录正式文件第一次被创建   " + ss + "这个文件是需要新加的");
                        }
                    }
                }
            } else {
                getLocalH5FilesArrayList(H5ResourceDirectory);
                if (SrcAndMD5FromServerHashMap.size() > 0) {
                    for (Map.Entry<String, String> entry : SrcAndMD5FromServerHashMap.entrySet()) {
                        String serverH5ResourceSrc = entry.getKey();
                        String serverH5ResourceMD5 = entry.getValue();
                        // The relative `src` is joined to the resource directory, so "js/app.js"
                        // becomes "<data>/<widgetID>/js/app.js".
                        File localFile = new File(H5ResourceDirectory + "/" + serverH5ResourceSrc);
                        // Entries whose canonical path leaves the directory are skipped and never
                        // downloaded or deleted. For example, "../other/x.js" resolves outside the
                        // directory.
                        if (!isInsideDirectory(fileH5ResourceDirectory, localFile)) {
                            LogUtils.e(TAG, "invalid file path: " + serverH5ResourceSrc);
                            continue;
                        }
                        if (!localFile.exists()) {//如果此文件在本地不存在，则说明此文件是需要新加的
                            if (!needAddFilesArrayList.contains(serverH5ResourceSrc)) {
                                needAddFilesArrayList.add(serverH5ResourceSrc);
                                LogUtils.d(TAG, localFile.getName() + "这个文件是需要新加的");
                            }
                        } else {//如果此文件在本地存在，则比较本地文件和服务器数据中的md5哈希码
                            String localH5ResourceMD5String = MD5Utils.getInstance().getFileMD5String(localFile);
                            // A changed file is both queued for download and queued for deletion,
                            // so the old copy is removed before the new one is unpacked.
                            if (!localH5ResourceMD5String.equals(serverH5ResourceMD5)) {//如果本地md5码不同于服务器给出的md5码，则说明该文件是需要替换的
                                LogUtils.d(TAG, localFile.getName() + "这个文件是需要被替换的，因为md5不同  " + "原md5=" + serverH5ResourceMD5 + "   服务器给的md5=" + localH5ResourceMD5String);
                                if (!needAddFilesArrayList.contains(serverH5ResourceSrc)) {
                                    needAddFilesArrayList.add(serverH5ResourceSrc);
                                }
                                if (!needDeleteFilesArrayList.contains(localFile)) {
                                    needDeleteFilesArrayList.add(localFile);
                                }
                            } else {//如果本地md5码与服务器上的md5码一致，则说明既不是新增文件，也不是需要替换的文件，不做改变
                                LogUtils.d(TAG, localFile.getName() + "这个文件的本地MD5码和服务器给的MD5码是一致的  md5=" + localH5ResourceMD5String);
                            }
                        }
                    }
                }
                //本地存在而服务器列表中没有的文件，判定为需要删除的文件
                if (localH5FilesArrayList.size() > 0) {
                    for (int i = 0; i < localH5FilesArrayList.size(); i++) {
                        File item = localH5FilesArrayList.get(i);//拿到当前文件
                        String currentLocalFileAbsutePath = item.getAbsolutePath();
                        Boolean isDeleteFile = false;
                        for (Map.Entry<String, String> entry : SrcAndMD5FromServerHashMap.entrySet()) {
                            String keyString = entry.getKey();
                            if (currentLocalFileAbsutePath.endsWith(keyString)) {
                                isDeleteFile = false;
                                break;
                            } else {
                                isDeleteFile = true;
                            }
                        }
                        if (isDeleteFile) {
                            if (!needDeleteFilesArrayList.contains(item)) {
                                needDeleteFilesArrayList.add(item);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the tree depth first and appends every regular file to localH5FilesArrayList.
     * Directories themselves are not added, and an empty or missing root adds nothing.
     */
    public void getLocalH5FilesArrayList(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length == 0) {
                LogUtils.d(TAG, "H5资源整体目录正式文件是空的!");
                return;
            } else {
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        LogUtils.d(TAG, "当前本地文件夹:" + file2.getAbsolutePath());
                        getLocalH5FilesArrayList(file2.getAbsolutePath());
                    } else {
                        LogUtils.d(TAG, "当前本地文件:" + file2.getAbsolutePath());
                        localH5FilesArrayList.add(file2);
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "H5资源整体目录正式文件不存在!");
        }
    }

    /**
     * The request body lists only needAddFilesArrayList, and the zip is written to
     * "<temp>/h5res.zip". Success needs `err_no` to be 0, and optInt defaults to -1 here, so a
     * missing key counts as failure. On failure the looper stops but the widget stays registered
     * with the manager.
     */
    public void getH5ResourcesZipFileFromServer(Handler handler) {
        JSONObject data = buildH5ResourcesUpdateFiles();
        LightServiceManager.getInstance().downloadPlatformPackage(LightServiceBean.getServerFlagFlowGw(), h5DownLoadBean, H5ResourceTempDirectory + "/" + H5ResourceZipFileName, data, new IGMUServiceCallback() {
            @Override
            public void onResult(JSONObject resultData) {
                if (resultData != null) {
                    int operStatus = resultData.optInt("err_no", -1);
                    if (0 == operStatus) {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = fileDownloadFinished;
                            handler.sendMessage(message);
                        }
                    } else {
                        quitLooper();
                    }
                } else {
                    quitLooper();
                }
            }
        });
    }

    //解压本地H5资源压缩文件到指定目录中
    public int unZipH5ResourcesZipFile(String destPath) {
        int count = 0;
        try {
            File file = new File(H5ResourceTempDirectory + "/" + H5ResourceZipFileName);
            if (file.exists()) {
                File pathFile = new File(destPath);
                if (!pathFile.exists()) {
                    pathFile.mkdirs();
                }
                FileInputStream fis = new FileInputStream(file);
                ZipInputStream zis = new ZipInputStream(fis);
                ZipEntry entry = null;
                byte[] buffer = new byte[1024];
                while ((entry = zis.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    String filePath = destPath + "/" + entryName;
                    File entryFile = new File(filePath);
                    // Skips any entry whose name would escape destPath. For example,
                    // "../../evil.js" canonicalizes outside the directory and is not written.
                    if (!isInsideDirectory(pathFile, entryFile)) {
                        LogUtils.e(TAG, "unsecurity zipfile!");
                        zis.closeEntry();
                        continue;
                    }
                    // Uses the parent of the entry file so that a file entry can be written even
                    // when the zip has no separate entry for its folder.
                    File parFile = new File(entryFile.getParentFile().getPath());
                    if (entry.isDirectory()) {
                        if (!entryFile.exists()) {
                            entryFile.mkdirs();
                        }
                        zis.closeEntry();
                    } else {
                        if (!parFile.exists()) {
                            parFile.mkdirs();
                        }
                        FileOutputStream fos = new FileOutputStream(entryFile);
                        int j = 0;
                        while ((j = zis.read(buffer)) != -1) {
                            fos.write(buffer, 0, j);
                        }
                        zis.closeEntry();
                        fos.close();
                        count++;
                    }
                }
                fis.close();
                zis.close();
                // The zip is deleted only after every entry has been read without an exception.
                file.delete();
                LogUtils.d(TAG, "H5资源压缩文件解压缩成功!------共解压出" + count + "个文件");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除无用文件
     */
    private void deleteNeedDeletedFiles() {
        if (needDeleteFilesArrayList.size() > 0) {
            for (int i = 0; i < needDeleteFilesArrayList.size(); i++) {
                File item = needDeleteFilesArrayList.get(i);
                if (item != null && item.exists()) {
                    item.delete();
                    LogUtils.d(TAG, item.getName() + "本地H5资源文件删除成功!");
                }
            }
            startUpdateLocalH5FilesPathTask();
        }
    }

    /**
     * 构造向服务器请求下载更新文件时传递给服务器的参数
     *
     * @return JSONObject
     */
    private JSONObject buildH5ResourcesUpdateFiles() {
        JSONObject rootJobj = new JSONObject();
        try {
            rootJobj.put("id", widgetID);
            rootJobj.put("timestamp", h5ManifestTagTimestamp);
            rootJobj.put("instId", h5ManifestTagInstId);
            rootJobj.put("version", h5ManifestTagVersion);
            JSONArray files_jsonArray = new JSONArray();
            rootJobj.put("files", files_jsonArray);
            if (needAddFilesArrayList.size() > 0) {
                for (int i = 0; i < needAddFilesArrayList.size(); i++) {
                    String item = needAddFilesArrayList.get(i);
                    JSONObject fileJObj = new JSONObject();
                    fileJObj.put("src", item);
                    files_jsonArray.put(fileJObj);
                }
            }
            LogUtils.d(TAG, "向服务器下载H5资源压缩包时的文件列表:" + rootJobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return rootJobj;
    }

    //解析本地h5正式目录下的所有文件路径，存入localH5FilesPathArrayList数组
    public void updateLocalH5FilesPathArrayList(String path) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files.length == 0) {
                LogUtils.d(TAG, "进入url匹配检查准备程序-----H5资源整体目录正式文件是空的!");
                return;
            } else {
                for (File file2 : files) {
                    if (file2.isDirectory()) {
                        LogUtils.d(TAG, "进入url匹配检查准备程序-----当前本地文件夹路径:" + file2.getAbsolutePath());
                        updateLocalH5FilesPathArrayList(file2.getAbsolutePath());
                    } else {
                        LogUtils.d(TAG, "进入url匹配检查准备程序-----当前本地文件路径:" + file2.getAbsolutePath());
                        localH5FilesPathArrayList.add(file2.getAbsolutePath().replace(H5ResourceDirectory, ""));
                    }
                }
            }
        } else {
            LogUtils.d(TAG, "H5资源整体目录正式文件不存在!");
        }
    }


    //取到的所有访问的h5资源url与H5ResourceDirectory目录下的本地H5资源去对比，决定是否执行本地h5应用包加载
    public String matchURLResouceWithLocalH5Resources(String sUrl) {
        String matchLocalH5ResourcePath = "";
        LogUtils.d(TAG, "本地H5资源文件路径集合：" + localH5FilesPathArrayList.toString());
        for (int i = 0; i < localH5FilesPathArrayList.size(); i++) {
            if (sUrl.endsWith(localH5FilesPathArrayList.get(i))) {
                LogUtils.d(TAG, "匹配到与url相同的文件地址： url:" + sUrl + "  被匹配到的地址:" + localH5FilesPathArrayList.get(i));
                LogUtils.d(TAG, "返回的匹配地址全路径：" + H5ResourceDirectory + localH5FilesPathArrayList.get(i));
                matchLocalH5ResourcePath = H5ResourceDirectory + localH5FilesPathArrayList.get(i);
                break;
            }
        }
        if (TextUtils.isEmpty(matchLocalH5ResourcePath)) {
            LogUtils.d(TAG, "未找到任何与" + sUrl + "匹配的本地文件地址");
        }
        return matchLocalH5ResourcePath;
    }

    /**
     * Stops the Looper that both handlers share, which ends message processing on the session's
     * thread. It is called both from that thread and from network callback threads.
     */
    public void quitLooper() {
        if (H5ManifestFileDownloadHandler != null) {
            LogUtils.d(TAG, "结束处理H5资源更新工作，关闭widgetID=" + widgetID + "线程的Looper");
            H5ManifestFileDownloadHandler.getLooper().quit();
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended so that "/a/bc" does not count as inside "/a/b". The base directory itself
     * counts as inside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    //递归删除所有文件和目录
    private void deleteAllFiles(File root) {
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

}
