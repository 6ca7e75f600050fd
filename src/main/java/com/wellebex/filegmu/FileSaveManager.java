/*
 * Copies a temporary file, found from a resource path, into a permanent app folder, and can also
 * write a second copy to external storage, then reports the outcome through a SaveCallBack.
 * saveFile resolves the source with LightResourcePathUtils and picks the permanent folder by
 * whether isolationPath is set. It then copies with saveFileToPermanentPath. When is_save_extern
 * is true it may first ask for storage permissions, and in that case it finishes later inside the
 * permission callback. The temporary source is deleted only after every required copy succeeds,
 * and handleSuccessAction builds the returned LightResource path; failures go to onFail with a
 * message and a code string.
 */
package com.wellebex.filegmu;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuLightResource;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * @desc : 保存文件管理类
 */
public class FileSaveManager {
    /**
     * Request options read by saveFile: fileName names only the external copy, isolationPath
     * selects per-mini-app folders, and is_save_extern asks for the extra external copy.
     */
    private JSONObject mInputParam;

    /**
     * Receiver of all results; every report checks it for null, so with a null callback the file
     * work still runs but nothing is reported.
     */
    public SaveCallBack saveCallBack;

    /**
     * onSuccess receives a JSON object holding savedFilePath; onFail receives a readable message
     * and a code: "10002" for bad parameters, "10003" for a missing source file, and "10004" for
     * copy, permission or other internal failures.
     */
    public interface SaveCallBack {
        void onSuccess(JSONObject jsonObject);

        void onFail(String errMsg, String errorCode);
    }

    /**
     * 设置回调
     * @param saveCallBack 回调接口
     */
    public FileSaveManager(JSONObject inputParam, SaveCallBack saveCallBack) {
        this.mInputParam = inputParam;
        this.saveCallBack = saveCallBack;
    }

    /**
     * Runs synchronously except on the permission-request branch, where the final report arrives
     * later from PermissionCallBack after this method has returned.
     */
    public void saveFile(String filePath) {
        String fileName = "";
        // fileName stays "" unless the parameter is a non-empty String other than "null" in any
        // letter case, so "NULL" or a number value both give "".
        if (mInputParam != null && mInputParam.has("fileName") && mInputParam.opt("fileName") instanceof String) {
            fileName = mInputParam.optString("fileName");
            if (TextUtils.isEmpty(fileName) || "null".equalsIgnoreCase(fileName)) {
                fileName = "";
            }
        }
        // Only one leading slash is stripped so the name is relative to the external folder:
        // "/docs/a.pdf" becomes "docs/a.pdf", while "//a" becomes "/a".
        final String reallyFileNameTemp = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        final String isolationPath = mInputParam.optString("isolationPath");
        // A null result means filePath could not be parsed as a resource with the tmp_ prefix,
        // which is reported as a parameter error before any file access.
        GmuLightResource gmuLightResource = LightResourcePathUtils.getGmuLightResource(filePath, "tmp_");
        if (gmuLightResource == null) {
            if (saveCallBack != null) {
                saveCallBack.onFail("参数格式不正确:[filePath]格式不正确", "10002");
            }
            return;
        }
        // fileType holds the resource's file name, not an extension; it names the internal copy
        // and forms the savedFilePath reported on success.
        String fileType = gmuLightResource.getFileName();
        String tempFilePath = LightResourcePathUtils.lightResourceToGmuCustomPath(gmuLightResource, "commonTempFile");
        File file = new File(tempFilePath);
        // Only an existing temp file is copied; otherwise the call ends with code "10003".
        if (file.exists()) {
            String permanentPath = null;
            // The return value of mkdirs below is not checked; if the folder cannot be created,
            // the copy fails and comResult is false.
            if (!TextUtils.isEmpty(isolationPath)) {
                permanentPath = LightResourcePathUtils.getGmuMiniAppFilePath(isolationPath);
            } else {
                permanentPath = LightResourcePathUtils.getGmuCommonFilePath();
            }
            File permanentFile = new File(permanentPath);
            if (!permanentFile.exists()) {
                permanentFile.mkdirs();
            }
            // The internal copy runs first on every path, and its result is combined with the
            // external result later, so a failed internal copy fails the whole save even when the
            // external copy is written.
            final boolean comResult = saveFileToPermanentPath(file, permanentPath + File.separator + fileType, fileType,
                    isolationPath);
            // A missing key and a false value take equivalent branches: both report success only
            // from the internal copy.
            if (mInputParam.has("is_save_extern")) {
                try {
                    if (mInputParam.optBoolean("is_save_extern", false)) {
                        // 申请权限，将文件保存至外部存储
                        Activity curActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                        // Runtime permissions only exist from API 23; below that the check is
                        // skipped with 0, which equals PackageManager.PERMISSION_GRANTED, so the
                        // external copy proceeds at once.
                        int permisionFlag = (Build.VERSION.SDK_INT > 22)
                                ? curActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) : 0;
                        if (permisionFlag != 0) {
                            // Read and write are both requested; the anonymous callback captures
                            // file, comResult, reallyFileNameTemp and isolationPath as final
                            // locals because it runs after saveFile returns.
                            String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            PermissionsHelper.checkPermission(curActivity, permissions, new PermissionCallBack() {
                                @Override
                                public void onSucessed(Bundle data) {

                                    // An external copy needs a file name; without one, the temp
                                    // file is still deleted when the internal copy succeeded, yet
                                    // the call reports a parameter failure.
                                    if (TextUtils.isEmpty(reallyFileNameTemp)) {
                                        if (comResult) {
                                            if (!file.delete()) {
                                                file.deleteOnExit();
                                            }
                                        }
                                        if (saveCallBack != null) {
                                            saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
                                        }
                                        return;
                                    }
                                    // External targets are root/LightCommonFile/<name> or
                                    // root/LightMiniappFile/<isolationPath>/permanent/<name>; e.g.
                                    // isolationPath "app1" and name "docs/a.pdf" give
                                    // .../LightMiniappFile/app1/permanent/docs/a.pdf.
                                    String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                                    String minou_root = "";
                                    String resultPermanentPath;
                                    if (!TextUtils.isEmpty(isolationPath)) {
                                        minou_root = root + "LightMiniappFile/" + isolationPath + "/permanent/";
                                    } else {
                                        minou_root = root + "LightCommonFile/";
                                    }
                                    resultPermanentPath = minou_root + reallyFileNameTemp;
                                    // The first check rejects names that leave the target folder,
                                    // e.g. "../x"; the second rejects an isolationPath such as
                                    // "../.." that moves the folder itself outside
                                    // LightMiniappFile.
                                    if (!isInsideFolder(minou_root, resultPermanentPath)
                                            || (!TextUtils.isEmpty(isolationPath)
                                            && !isInsideFolder(root + "LightMiniappFile", minou_root))) {
                                        if (saveCallBack != null) {
                                            saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
                                        }
                                        return;
                                    }
                                    // The parent is the text before the last "/", so subfolders
                                    // named in fileName, such as "docs" in "docs/a.pdf", are
                                    // created before the copy.
                                    File father_file = new File(
                                            resultPermanentPath.substring(0, resultPermanentPath.lastIndexOf("/")));
                                    if (!father_file.exists()) {
                                        father_file.mkdirs();
                                    }
                                    // The same temp file is copied a second time; it is deleted
                                    // only when both copies succeed, so after any failure it
                                    // remains on disk.
                                    boolean savaResultTemp = saveFileToPermanentPath(file, resultPermanentPath,
                                            fileType, isolationPath);
                                    if (comResult && savaResultTemp) {
                                        if (!file.delete()) {
                                            file.deleteOnExit();
                                        }
                                        handleSuccessAction(fileType, isolationPath);
                                    } else if (saveCallBack != null) {
                                        saveCallBack.onFail("API内部错误:保存失败", "10004");
                                    }
                                }

                                // Permission denied: the internal copy is kept and its temp source
                                // removed, but the call still reports failure.
                                @Override
                                public void onFailed(Bundle data) {
                                    // 外部存储申请权限失败的逻辑
                                    if (comResult) {
                                        if (!file.delete()) {
                                            file.deleteOnExit();
                                        }
                                    }
                                    if (saveCallBack != null) {
                                        saveCallBack.onFail("API内部错误:外部存储申请权限失败", "10004");
                                    }
                                }
                            });
                        } else {
                            // Permission already granted: the same name checks and external copy
                            // as onSucessed run here synchronously.
                            if (TextUtils.isEmpty(reallyFileNameTemp)) {
                                if (comResult) {
                                    if (!file.delete()) {
                                        file.deleteOnExit();
                                    }
                                }
                                if (saveCallBack != null) {
                                    saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
                                }
                                return;
                            }
                            String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
                            String minou_root = "";
                            String resultPermanentPath;
                            if (!TextUtils.isEmpty(isolationPath)) {
                                minou_root = root + "LightMiniappFile/" + isolationPath + "/permanent/";
                            } else {
                                minou_root = root + "LightCommonFile/";
                            }
                            resultPermanentPath = minou_root + reallyFileNameTemp; // 外部存储路径
                            if (!isInsideFolder(minou_root, resultPermanentPath)
                                    || (!TextUtils.isEmpty(isolationPath)
                                    && !isInsideFolder(root + "LightMiniappFile", minou_root))) {
                                if (saveCallBack != null) {
                                    saveCallBack.onFail("参数格式不正确:[fileName]格式不正确", "10002");
                                }
                                return;
                            }
                            File father_file = new File(
                                    resultPermanentPath.substring(0, resultPermanentPath.lastIndexOf("/")));
                            if (!father_file.exists()) {
                                father_file.mkdirs();
                            }
                            boolean savaResult = saveFileToPermanentPath(file, resultPermanentPath, fileType,
                                    isolationPath);
                            if (comResult && savaResult) {
                                if (!file.delete()) {
                                    file.deleteOnExit();
                                }
                                handleSuccessAction(fileType, isolationPath);
                            } else if (saveCallBack != null) {
                                saveCallBack.onFail("API内部错误:保存失败", "10004");
                            }
                        }
                    } else {
                        // is_save_extern present but false: only the internal copy decides the
                        // result.
                        if (comResult) {
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                            handleSuccessAction(fileType, isolationPath);
                        } else if (saveCallBack != null) {
                            saveCallBack.onFail("API内部错误:保存失败", "10004");
                        }
                    }
                } catch (Exception e) {
                    if (saveCallBack != null) {
                        saveCallBack.onFail("API内部错误:保存失败:" + e.getMessage(), "10004");
                    }
                    e.printStackTrace();
                }
            } else {
                if (comResult) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                    handleSuccessAction(fileType, isolationPath);
                } else if (saveCallBack != null) {
                    saveCallBack.onFail("API内部错误:保存失败", "10004");
                }
            }
        } else { // src不存在
            if (saveCallBack != null) {
                saveCallBack.onFail("没有找到符合条件的数据:该文件不存在！", "10003");
            }
        }
    }

    /**
     * Both paths are made canonical, which removes "." and ".." parts, then target must start with
     * base plus a separator; the separator stops "/a/bc" passing for folder "/a/b", and the folder
     * itself returns false. An IOException also counts as outside.
     */
    private boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void handleSuccessAction(String fileType, String isolationPath) {
        try {
            if (saveCallBack != null) {
                JSONObject jsonObject = new JSONObject();
                if (TextUtils.isEmpty(isolationPath)) {
                    jsonObject.put("savedFilePath", "LightResource://" + fileType);
                } else {
                    jsonObject.put("savedFilePath", "LightResource://mp_" + isolationPath + "/" + fileType);
                }
                saveCallBack.onSuccess(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：把临时文件保存到永久文件夹
     *
     * @return boolean
     */
    private boolean saveFileToPermanentPath(File file, String pathName, String fileType, String isolationPath) {
        // An existing target is overwritten because FileOutputStream truncates it; data moves in
        // 1024-byte chunks until read returns -1, and any exception, such as a missing parent
        // folder, yields false.
        try {
            File tempFile = new File(pathName);
            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            FileOutputStream fos = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while (-1 != (len = fis.read(buf))) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
