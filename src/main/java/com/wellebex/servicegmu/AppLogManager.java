/*
 * Handles server-requested log uploads. It asks the loggw service for pending tasks and finds the
 * hourly .log files under the sandbox logs/file day folders that fall in each task's time range.
 * Each match is zipped beside its source, the zip list with generated ids is reported, and then
 * each zip is uploaded and deleted. Control runs from getLogTaskId to pareResultJson, then
 * getUploadFileList with its folder scans and fileToZip, then upLoadFileWithTaskId and
 * uploadFile2Server. fileList and fileZipList are scratch lists refilled per task, while filemap
 * keeps id-to-path entries until the asynchronous upload callbacks read them.
 */
package com.wellebex.servicegmu;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppLogManager;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.UserManager;
import com.wellebex.gmubase.network.IGMUServiceCallback;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.servicegmu.bean.LogTaskBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogManager implements IAppLogManager {
    private static AppLogManager mInstance;
    /**
     * Maps each generated zip id to its zip path. Entries are added in getUploadFileList and read
     * when that zip is uploaded and deleted.
     */
    private HashMap<Long, String> filemap = new HashMap<>();
    /**
     * Scratch list of matching .log paths for the task being processed. It is cleared before each
     * task and appended to by the recursive folder scans.
     */
    private ArrayList<String> fileList = new ArrayList<>();
    /**
     * Zip paths for the current task, holding both newly written and already existing zips.
     */
    private ArrayList<String> fileZipList = new ArrayList<>();
    String diskPath = GmuUtils.getSandBoxPathNoSlash();
    /**
     * The day folders below this path are named yyyy-MM-dd, the form built by ymdOf and in
     * getUploadFileList.
     */
    String folderPath = diskPath + File.separatorChar + "logs" + File.separator + "file";

    /**
     * Lazily creates the single instance; it is synchronized so concurrent first calls share one
     * object.
     */
    public static synchronized AppLogManager getInstance() {
        if (mInstance == null)
            mInstance = new AppLogManager();
        return mInstance;
    }


    @Override
    public void getLogTaskId() {
        try {
            JSONObject params = new JSONObject();
            // A missing user id is sent as an empty string, so the key is always present.
            String userId = UserManager.getUid();
            params.put("userId", TextUtils.isEmpty(userId) ? "" : userId);
            params.put("appId", AppConfig.getAppId());
            params.put("udid", AppConfig.getDeviceUUID());
            // The GET result goes straight to pareResultJson, which ignores a null result or a
            // non-zero err_no.
            LightRequestHelper.getInstance().requestGet("loggw", "/logpull/get_log_task", params, new IGMUServiceCallback() {
                @Override
                public void onResult(JSONObject result) {
                    pareResultJson(result);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the map built by getUploadFileList, keyed by task id. For each task it first posts
     * that task's appInfo and appLogFiles to save_log_list. Only when that reply has err_no 0 does
     * it upload the task's zips. Requests for different tasks are sent without waiting for one
     * another.
     */
    public void upLoadFileWithTaskId(final HashMap<Long, JSONObject> map) {
        // 遍历HashMap集合
        for (Map.Entry<Long, JSONObject> entry : map.entrySet()) {
            final Long taskId = entry.getKey(); // 获取任务ID
            String url = "/logpull/save_log_list?taskId="+taskId;
            JSONObject paramsData = entry.getValue(); // 获取任务信息
            LightRequestHelper.getInstance().request("loggw", url, null, paramsData, new IGMUServiceCallback() {
                @Override
                public void onResult(JSONObject result) {
                    try {
                        if (result.getInt("err_no") == 0) {
                            uploadFile2Server(map,taskId);
                        }else{
                            LogUtils.d("dfy","上传文件列表失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * 文件上传
     *
     * @param map:文件对应map
     * @param taskId:对应任务id
     */
    private void uploadFile2Server(HashMap<Long, JSONObject> map, Long taskId) {
        // Reads the id list back from the same task JSON that was posted, then looks up each id's
        // zip path in filemap. Each zip is sent as its own upload, with only its id as a
        // parameter.
        JSONObject tempJson = map.get(taskId);
        JSONArray appLogFiles = null;
        try {
            appLogFiles = tempJson.getJSONArray("appLogFiles");
            for(int index=0;index<appLogFiles.length();index++) {
                long id = appLogFiles.getJSONObject(index).optLong("id");
                JSONObject params = new JSONObject();
                params.put("id",id);
                LightServiceManager.getInstance().upload("loggw", "/logpull/upload_log", filemap.get(id), params,new IGMUServiceCallback(){
                    @Override
                    public void onResult(JSONObject result) {
                        //上传回调后删除压缩包
                        String path = filemap.get(id);
                        File file = new File(path);
                        if (file.exists()){
                            file.delete();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果开始时间和结束时间不是同一天，找出某一天文件夹中符合时间范围的文件列表
     *
     * @param filePath:文件路径
     * @param hour:小时
     * @param end:              为true时表示结束日期（取不晚于该小时的文件），否则表示开始日期（取不早于该小时的文件）
     */
    public void getDiffFileList(String filePath, String hour, boolean end) {
        // Recurses into subfolders and treats each .log file's name up to its first dot as an
        // hour. With end true it keeps hours not after hour; otherwise it keeps hours not before
        // it. For example, hour "18" with end false keeps 18.log through 23.log, and hour "06"
        // with end true keeps 00.log through 06.log. Matches are appended to fileList without
        // clearing it.
        File f = new File(filePath);

        if (f.exists()) {//判断文件夹是否存在
            File[] files = f.listFiles();//列举该父级文件夹中的子文件
            if (files == null || files.length == 0) {//如果是空文件夹
                return;
            }
            for (File file_temp : files) {
                if (file_temp.isDirectory() == true) {//如果是文件夹,除去了文件夹内如果为空文件夹，也做了容错
                    getDiffFileList(file_temp.getAbsolutePath(), hour, end);
                    continue;
                } else {
                    String fileName = file_temp.getAbsolutePath();
                    if (fileName.endsWith(".log")) {
                        // The name is cut at the last '/'. A stem such as "09" parses to 9 and is
                        // compared numerically with the hour.
                        int start = fileName.lastIndexOf("/");
                        String temp = fileName.substring(start + 1);
                        temp = temp.substring(0, temp.indexOf("."));
                        if (end) {
                            if (Integer.parseInt(temp) <= Integer.parseInt(hour)) {
                                fileList.add(file_temp.getAbsolutePath());
                            }
                        } else {
                            if (Integer.parseInt(temp) >= Integer.parseInt(hour)) {
                                fileList.add(file_temp.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } else {
            Log.d("dfy", "文件不存在!");
        }
    }

    /**
     * 从文件夹中查找日志文件列表
     *
     * @param filePath:    文件路径
     * @param startHour:开始时间
     * @param endHour:结束时间
     */
    public void getFileList(String filePath, String startHour, String endHour) {
        // Same recursive scan as getDiffFileList, but it keeps hours inside the inclusive range
        // startHour to endHour. For example, "09" to "14" keeps 09.log through 14.log, and "00" to
        // "23" keeps every hour of the day.
        File f = new File(filePath);

        if (f.exists()) {//判断文件夹是否存在
            File[] files = f.listFiles();//列举该父级文件夹中的子文件
            if (files == null || files.length == 0) {//如果是空文件夹
                return;
            }
            for (File file_temp : files) {
                if (file_temp.isDirectory() == true) {//如果是文件夹,除去了文件夹内如果为空文件夹，也做了容错
                    getFileList(file_temp.getAbsolutePath(), startHour, endHour);
                    continue;
                } else {
                    String fileName = file_temp.getAbsolutePath();
                    if (fileName.endsWith(".log")) {
                        int start = fileName.lastIndexOf("/");
                        String temp = fileName.substring(start + 1);
                        temp = temp.substring(0, temp.indexOf("."));
                        if (Integer.parseInt(temp) >= Integer.parseInt(startHour) && Integer.parseInt(temp) <= Integer.parseInt(endHour))
                            fileList.add(file_temp.getAbsolutePath());
                    }
                }
            }
        } else {
            Log.d("dfy", "文件不存在!");
        }
    }

    /**
     * 将日志文件压缩成zip
     *
     * @param resFilePath:源文件路径
     * @param zipFilePath：目标路径
     * @param zipFileName：压缩包名字
     * @return 是否新生成了压缩包
     */
    public boolean fileToZip(String resFilePath, String zipFilePath, String zipFileName) {
        // Writes resFilePath as the single entry of zipFilePath/zipFileName.zip, so 09.log becomes
        // 09.log.zip beside it. Returns true only when a new zip was written. An existing zip is
        // listed and reused without rewriting, and a missing source returns false without listing
        // anything.
        boolean flag = false;
        File sourceFile = new File(resFilePath);

        BufferedInputStream bis = null;
        ZipOutputStream zos = null;
        if (sourceFile.exists() == false) {
            return flag;
        } else {
            try {
                File zipFile = new File(zipFilePath + "/" + zipFileName + ".zip");
                if (zipFile.exists()){//压缩包已经存在
                    fileZipList.add(zipFile.getAbsolutePath());
                    return flag;
                }
                FileOutputStream fos = new FileOutputStream(zipFile);
                zos = new ZipOutputStream(new BufferedOutputStream(fos));
                // Copies the file in 10 KB chunks; the loop ends when read returns -1.
                byte[] bufs = new byte[1024 * 10];
                ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
                zos.putNextEntry(zipEntry);

                // copy文件到zip文件中
                bis = new BufferedInputStream(new FileInputStream(sourceFile), 1024 * 10);
                int read = 0;
                while ((read = bis.read(bufs, 0, 1024 * 10)) != -1) {
                    zos.write(bufs, 0, read);
                }
                // Closing here writes the zip's trailing data before the path is listed. zos is
                // then set to null so the finally block does not close it twice.
                zos.close();
                zos = null;
                fileZipList.add(zipFile.getAbsolutePath());
                flag = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // On failure the partial zip is deleted and nothing is added to fileZipList.
                new File(zipFilePath + "/" + zipFileName + ".zip").delete();
            } catch (IOException e) {
                e.printStackTrace();
                new File(zipFilePath + "/" + zipFileName + ".zip").delete();
            } finally {
                // 关闭流
                try {
                    if (null != bis) bis.close();
                    if (null != zos) zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Formats a calendar day as yyyy-MM-dd with zero-padded month and day, the same form as the
     * day folder names.
     */
    private static String ymdOf(Calendar c) {
        return c.get(Calendar.YEAR) + "-" + String.format("%02d", c.get(Calendar.MONTH) + 1) + "-" + String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 根据返回的结果列表找出上传文件的列表
     */
    public void pareResultJson(JSONObject object) {

        try {
            // A null reply or a non-zero err_no is ignored, and an empty data array starts no
            // uploads.
            if (object!=null && object.getInt("err_no") == 0) {
                JSONArray jsonArray = object.getJSONArray("data");
                if (jsonArray.length() > 0) {
                    int size = jsonArray.length();
                    ArrayList<LogTaskBean> list = new ArrayList<>();
                    for (int index = 0; index < size; index++) {
                        // Each task needs appId, userId, taskId, startTime and endTime. Because
                        // the catch is outside the loop, a missing key throws and drops the whole
                        // reply.
                        JSONObject indexObject = (JSONObject) jsonArray.get(index);
                        LogTaskBean bean = new LogTaskBean();
                        bean.setAppId(indexObject.getString("appId"));
                        bean.setUserId(indexObject.getString("userId"));
                        bean.setTaskId(indexObject.getLong("taskId"));
                        bean.setStarTime(indexObject.getLong("startTime"));
                        bean.setEndTime(indexObject.getLong("endTime"));
                        list.add(bean);
                    }
                    HashMap<Long, JSONObject> map = getUploadFileList(list);
                    upLoadFileWithTaskId(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传的日志列表
     *
     * @param list 日志任务列表
     * @return 任务id与上传参数的对应表
     */
    public HashMap<Long, JSONObject> getUploadFileList(ArrayList<LogTaskBean> list) {
        // Returns null for a null or empty list. One Calendar, in the device's default time zone,
        // is reused to derive each task's start and end day strings and hours.
        HashMap<Long, JSONObject> map = null;
        if (list != null && list.size() > 0) {
            try {
                map = new HashMap<Long, JSONObject>();

                Calendar c = Calendar.getInstance();
                for (LogTaskBean logTaskBean : list) {
                    c.setTimeInMillis(logTaskBean.getStarTime());
                    int sy = c.get(Calendar.YEAR);
                    int sm = c.get(Calendar.MONTH) + 1;
                    int sd = c.get(Calendar.DAY_OF_MONTH);
                    int sh = c.get(Calendar.HOUR_OF_DAY);
                    logTaskBean.setStartHour(String.format("%02d", sh));
                    logTaskBean.setStartYMD(sy + "-" + String.format("%02d", sm) + "-" + String.format("%02d", sd));

                    c.setTimeInMillis(logTaskBean.getEndTime());
                    int ey = c.get(Calendar.YEAR);
                    int em = c.get(Calendar.MONTH) + 1;
                    int ed = c.get(Calendar.DAY_OF_MONTH);
                    int eh = c.get(Calendar.HOUR_OF_DAY);
                    int es = c.get(Calendar.MINUTE);
                    // An end exactly on the hour excludes that hour: an end of 15:00 gives end
                    // hour "14", while 15:20 gives "15". An end at 00:00 gives "-1", so no file
                    // from that day matches.
                    if (es==0){
                        eh = eh -1;
                    }
                    logTaskBean.setEndHour(String.format("%02d", eh));
                    logTaskBean.setEndYMD(ey + "-" + String.format("%02d", em) + "-" + String.format("%02d", ed));
                    long taskId = logTaskBean.getTaskId();
                    JSONObject jsonTask = new JSONObject();
                    JSONObject appInfo = new JSONObject();
                    appInfo.put("platform", "android");
                    appInfo.put("udid", LightRequestHelper.getInstance().getDeviceUUID());
                    appInfo.put("userName", UserManager.getNickname());
                    jsonTask.put("appInfo", appInfo);
                    JSONArray logFiles = new JSONArray();
                    // A task within one day scans only that day's folder between the two hours. A
                    // task spanning days scans the start day from its hour onward, the end day up
                    // to its hour, and every day in between in full.
                    if (logTaskBean.getStartYMD().equals(logTaskBean.getEndYMD())) {
                        fileList.clear();
                        getFileList(folderPath + File.separator + logTaskBean.getStartYMD(), logTaskBean.getStartHour(), logTaskBean.getEndHour());
                    } else {
                        fileList.clear();
                        getDiffFileList(folderPath + File.separator + logTaskBean.getStartYMD(), logTaskBean.getStartHour(), false);
                        getDiffFileList(folderPath + File.separator + logTaskBean.getEndYMD(), logTaskBean.getEndHour(), true);
                        Calendar d = Calendar.getInstance();
                        d.setTimeInMillis(logTaskBean.getStarTime());
                        d.add(Calendar.DAY_OF_MONTH, 1);
                        // d starts one day after the start time. The loop stops at the end day or
                        // once d passes endTime, so the end day is not scanned a second time.
                        while (d.getTimeInMillis() < logTaskBean.getEndTime() && !ymdOf(d).equals(logTaskBean.getEndYMD())) {
                            getFileList(folderPath + File.separator + ymdOf(d), "00", "23");
                            d.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                    // Zips are made only after fileList is complete, and fileZipList is rebuilt
                    // for this task alone.
                    fileZipList.clear();
                    //生成zip包
                    for (String path : fileList) {
                        String fileName = path.substring(path.lastIndexOf("/") + 1);//尾部.log
                        String zipName = fileName;
                        String parentPath = path.substring(0, path.lastIndexOf("/"));
                        fileToZip(path, parentPath, zipName);
                    }
                    //为每个压缩包生成文件id

                    for (String path : fileZipList) {
                        String fileName = path.substring(path.lastIndexOf("/") + 1);
                        // day is the text between the last '-' and the last '/', which is the dd
                        // part of the yyyy-MM-dd folder. fileIndex is the zip name up to its first
                        // dot, which is the hour.
                        String day = path.substring(path.lastIndexOf("-") + 1, path.lastIndexOf("/"));
                        String fileIndex = fileName.substring(0, fileName.indexOf("."));
                        // The id joins a leading 4, the task id padded to 11 digits, the day and
                        // the hour. For example, taskId 123 with day "05" and hour "09" gives
                        // 4000000001230509.
                        long id = Long.valueOf(String.format("4%011d%s%s", taskId, day, fileIndex));
                        // filemap keeps this id so the later upload callback can find the zip and
                        // delete it.
                        filemap.put(id, path);
                        JSONObject temp = new JSONObject();
                        temp.put("id", id);
                        temp.put("name", fileName);
                        logFiles.put(temp);
                    }
                    jsonTask.put("appLogFiles", logFiles);
                    // A task with no matching files is still put in the map, with an empty
                    // appLogFiles array, so its list is posted but no upload follows.
                    map.put(taskId, jsonTask);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;

    }
}
