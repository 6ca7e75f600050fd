/*
 * Tracks installed mini-program packages and checks their files for changes. Package info is a
 * JSON object keyed by the mpKey that MiniAppNavigate derives from a URL. That object is stored as
 * a string in MultiProcessDataHelper and cached in a static field; getLMAPackageInfo,
 * saveLMAPackageInfo and deleteLMAPackageInfo reload the string before use. Package folders sit at
 * root/mpKey/version/. Path lookup prefers the recorded version and falls back to the highest
 * installed version folder. Per-file hash lists are stored encrypted for each mini-program id,
 * decrypted with a key built from the id and an ivKey from AppConfig.sha of the app id, and
 * compared with a file's MD5.
 */
package com.wellebex.update;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.MiniAppNavigate;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小程序包Manager
 *
 */

public class LMAPackManager {

    private static LMAPackManager mInstance = null;

    /**
     * Builds the instance on first call; the constructor loads the stored package map into the
     * shared static cache.
     */
    public static LMAPackManager getInstance() {
        if (mInstance == null) {
            mInstance = new LMAPackManager();
        }
        return mInstance;
    }

    private static final String tag = LMAPackManager.class.getSimpleName();

    /**
     * Storage key for the JSON string holding every package's info, keyed by mpKey.
     */
    private final static String LMA_PACKAGE_MAP = "json_lma_packages";
    /**
     * Storage key for the map from mini-program id to its encrypted file-hash JSON.
     */
    private final static String MINI_HASH_JSON = "mini_hash_json";

    /**
     * Root under which packages are laid out as root/mpKey/version/; it is static, so
     * reSetPackageDirectory changes it for every caller.
     */
    private static String LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    /**
     * Cached package map shared by all methods; checkLMAContain and getMatchedUrlFromLocalFiles
     * read it as it stands, without reloading from storage.
     */
    private static JSONObject CurrentLMAPackageInfos = new JSONObject();

    private LMAPackManager() {
        // transStringToJson yields an empty object when the stored string is empty or cannot be
        // parsed.
        CurrentLMAPackageInfos = transStringToJson(MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP));
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }
    }

    public void reSetPackageDirectory(String dir) {
        // A null or empty dir restores the default root instead of leaving an empty path.
        if (!TextUtils.isEmpty(dir)) {
            LMA_PACKAGES_DIR = dir;
        } else {
            LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
        }
    }

    /**
     * 通过相对路径获取 manifest json数据
     *
     * @param packBasePath 小程序包所在绝对路径+manifest.json 相对路径
     * @return json
     */
    public JSONObject loadManifest(String packBasePath) {
        InputStream fis = null;
        InputStream inputStream = null;
        JSONObject jsonM = null;
        try {
            fis = new FileInputStream(packBasePath);
            inputStream = new BufferedInputStream(fis);

            // Only the first JSON value in the file is read by Gson's stream parser and then
            // re-parsed into an org.json object; any failure, including a missing or empty file,
            // is logged and null is returned.
            JsonStreamParser jsonParser = new JsonStreamParser(new InputStreamReader(fis));
            JsonElement jsonElement = jsonParser.next();
            JSONObject json = new JSONObject(jsonElement.toString());
            jsonM = json;
            return jsonM;
        } catch (Exception e) {
            LogUtils.w(tag, "loadManifest " + packBasePath + " failed!");
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // other.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        return jsonM;
    }

    /**
     * 获取小程序配置信息
     *
     * @param url
     * @return instance of JSONObject(success), null(failed)
     */
    public JSONObject getLMAPackageInfo(String url) {
        JSONObject infoObj = null;
        String mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(url);

        // Reloaded from storage so that the lookup below sees the latest saved map.
        CurrentLMAPackageInfos = transStringToJson(MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP));
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }

        // A recorded entry wins; otherwise the mpInfo section of manifest.json in the matched
        // local folder supplies the fields.
        if (checkLMAContain(mpKey)) {
            infoObj = CurrentLMAPackageInfos.optJSONObject(mpKey);
        } else {
            String path = getMatchedUrlFromLocalFiles(mpKey);
            // The matched path ends with a separator, so manifest.json is appended directly, e.g.
            // root/a.b/1.0.0/manifest.json.
            File file = new File(path+"manifest.json");
            if(file.exists()){
               JSONObject manifest = loadManifest(file.getAbsolutePath());
               if(manifest !=null && manifest.has("mpInfo")){
                   JSONObject info = manifest.optJSONObject("mpInfo");
                   // Only mpKey and version are required; showName, icon and introduction are
                   // copied without checks.
                   if(info!=null && JOSNUtil.toString(info,"mpKey") != null
                           && JOSNUtil.toString(info,"version") != null){
                       infoObj = new JSONObject();
                       try {
                           infoObj.put("mpKey",JOSNUtil.optString(info,"mpKey"));
                           infoObj.put("version",JOSNUtil.optString(info,"version"));
                           infoObj.put("showName",JOSNUtil.optString(info,"showName"));
                           infoObj.put("icon",JOSNUtil.optString(info,"icon"));
                           infoObj.put("introduction",JOSNUtil.optString(info,"introduction"));
                       } catch (JSONException e) {
                           LogUtils.i(tag,"getLMAPackageInfo: make jsonObject fail");

                       }
                   }
               }else{
                   infoObj= null;
               }
            }else {
               infoObj = null;
            }

        }



        LogUtils.i(tag, "本地小程序信息 mpKey=" + mpKey + "信息:" + (infoObj == null ? "null" : infoObj.toString()));

        return infoObj;
    }

    /**
     * 保存小程序配置信息
     *
     * @param url
     * @param infoObj
     */
    public void saveLMAPackageInfo(String url, JSONObject infoObj) {
        String mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(url);
        CurrentLMAPackageInfos = transStringToJson(MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP));
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }

        try {
            // JSONObject.put with a null value removes the key, so saving null acts like a delete;
            // either way the whole map is written back and the cache matches storage.
            CurrentLMAPackageInfos.put(mpKey, infoObj);
            String sNewMap = CurrentLMAPackageInfos.toString();
            MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, sNewMap);
            LogUtils.i(tag, "保存小程序信息 mpKey=" + mpKey + "信息:" + sNewMap);
        } catch (Exception e) {
            LogUtils.e(tag, "保存小程序信息失败 mpKey=" + mpKey + "信息:" + (infoObj == null ? "" : infoObj.toString()));
        }
    }

    /**
     * 删除小程序配置信息
     *
     * @param url
     */
    public void deleteLMAPackageInfo(String url) {
        String mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(url);
        CurrentLMAPackageInfos = transStringToJson(MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP));
        if (CurrentLMAPackageInfos == null) {
            CurrentLMAPackageInfos = new JSONObject();
        }

        try {
            // Removing an absent key leaves the map unchanged, but the map is still written back.
            CurrentLMAPackageInfos.remove(mpKey);
            String sNewMap = CurrentLMAPackageInfos.toString();
            MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, sNewMap);
            LogUtils.i(tag, "删除小程序信息 mpKey=" + mpKey + "信息:" + sNewMap);
        } catch (Exception e) {
            LogUtils.e(tag, "删除小程序信息失败 mpKey=" + mpKey);
        }
    }

    /**
     * 检查小程序是否存在
     *
     * @param url
     * @return true:exists, false:otherwise
     */
    public boolean checkLMAContain(String url) {
        String mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(url);

        // Uses the cached map without reloading, so the result reflects the last load or write
        // made through this class.
        if (TextUtils.isEmpty(mpKey) || CurrentLMAPackageInfos == null ||
                !CurrentLMAPackageInfos.has(mpKey)) {
            return false;
        }

        return true;
    }


    /**
     * 根据记录的小程序版本号获取当前小程序包所属路径，如果当前设备不存在该版本，则获取已安装版本中最新版本
     *
     * @param url
     * @return 如果存在返回当前小程序对应的本地路径,含文件夹名，如  .../com.example.lma.productA/1.0.0/
     */
    public String getMatchedUrlFromLocalFiles(String url) {
        String result = "";
        String mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(url);

        try {
            if (TextUtils.isEmpty(mpKey)) {
                return "";
            }

            // With no recorded entry, the highest installed version folder is used.
            if (CurrentLMAPackageInfos == null || !CurrentLMAPackageInfos.has(mpKey)) {
                return getMaxVersionPath(mpKey);
            } else {
                JSONObject infoObj = CurrentLMAPackageInfos.optJSONObject(mpKey);
                String version = "";
                String lmaId = "";
                if (infoObj != null) {
                    lmaId = infoObj.optString("mpKey", "");
                    version = infoObj.optString("version", "");
                }

                // An entry that lacks mpKey or version is treated as if there were no entry.
                if (TextUtils.isEmpty(lmaId) || TextUtils.isEmpty(version)) {
                    return getMaxVersionPath(mpKey);
                } else {
                    // Example: root /r, lmaId a.b and version 1.0.0 give /r/a.b/1.0.0/.
                    String targetPath = LMA_PACKAGES_DIR + File.separator + lmaId + File.separator + version + File.separator;
                    File targetFile = new File(targetPath);
                    if (targetFile.exists()) {
                        result = LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + version + File.separator;
                        LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + result);
                    } else {
                        LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + version + " 对应的信息存在但缓存文件不存在!\n  标记:Local, dir=" + LMA_PACKAGES_DIR + File.separator + lmaId + File.separator + version + File.separator + ".\n 尝试获取本地最新版本");
                        // A record whose folder is gone is deleted from storage before the
                        // fallback, so later lookups go straight to the highest installed version.
                        deleteLMAPackageInfo(mpKey);
                        return getMaxVersionPath(mpKey);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    //获取已安装的最新版本小程序  返回路径 如  .../com.example.lma.productA/1.0.0/
    private String getMaxVersionPath(String mpKey) {
        String result = "";
        File versionFile = new File(LMA_PACKAGES_DIR + "/" + mpKey);
        // The mpKey directory must exist and list at least one entry before its subfolders are
        // scanned.
        if (versionFile.exists() &&
                versionFile.isDirectory() && versionFile.listFiles() != null &&
                versionFile.listFiles().length > 0) {
            File[] fileList = versionFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory();
                }
            });

            // Linear max search: version starts as the first folder's name and is replaced by any
            // folder name that BaseTool.compareVersion reports as greater, which is a result of 1.
            String version = fileList[0].getName();
            for (File file : fileList) {
                if (BaseTool.compareVersion(file.getName(), version) == 1) {
                    version = file.getName();
                }
            }

            if (new File(LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + version).exists()) {
                result = LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + version + File.separator;
                LogUtils.i(tag, "此mpKey=" + mpKey + "本地最新版本version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + result);
                return result;
            }

        }

        LogUtils.e(tag, "获取小程序本地路径: 此mpKey=" + mpKey + "不存在相关小程序包! ");
        // An empty string means no installed version folder was found.
        return result;
    }

    /**
     * 转换String 为 JsonObj
     *
     * @param sIN
     */
    public JSONObject transStringToJson(String sIN) {
        // Never returns null: empty input and parse errors both give an empty object.
        JSONObject outJS = new JSONObject();
        if (!TextUtils.isEmpty(sIN)) {
            try {
                outJS = new JSONObject(sIN);
            } catch (JSONException e) {
                outJS = new JSONObject();
                LogUtils.e(tag, "transStringToJson failed, origin string:" + sIN);
            }
        }

        return outJS;
    }

    /**
     * 校验zip包是否安全
     * @param encryString   加密的验证字符串
     * @param miniId        小程序ID
     * @param appId         应用ID
     * @param filePath      zip路径
     * @return  true: 通过安全校验 false：校验失败，表明可能被修改过
     */
    public boolean checkMiniZipSafe(String encryString, String miniId, String appId, String filePath) {
        // An empty verification string skips the check, and the package counts as passed.
        if(TextUtils.isEmpty(encryString)) {
            return true;
        }
        try {
            // The key is the MD5 of the upper-cased miniId plus a fixed suffix; the ivKey is the
            // first 16 characters of AppConfig.sha(appId).
            String decryptKey = MD5Utils.getInstance().getStringMD5(miniId.toUpperCase() + "WELLEBEX");
            if (!TextUtils.isEmpty(AppConfig.sha(appId))) {
                String ivKey = AppConfig.sha(appId).substring(0, 16);
                String decrypted = EncryptUtils.decryptAES(encryString, decryptKey, ivKey);
                // Passes only when the decrypted text equals the file's protect MD5, ignoring
                // case; an empty sha, a mismatch or any exception returns false.
                if (MD5Utils.getInstance().getProtectFileMD5String(new File(filePath)).equalsIgnoreCase(decrypted)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新小程序各文件Hash值
     * @param miniId
     * @param encryHashStr
     */
    public void updateMiniGmuHashJSON(String miniId, String encryHashStr) {

        String miniHashString = MultiProcessDataHelper.getInstance().get(MINI_HASH_JSON);
        // Loads the whole id-to-hash map, replaces one id's entry and writes the whole map back,
        // so a later call for the same id overwrites the earlier value.
        Map<String, String> miniHashMap = new HashMap<>(1);
        if(!TextUtils.isEmpty(miniHashString)) {
            miniHashMap = GmuUtils.transStringToMap(miniHashString);
        }
        miniHashMap.put(miniId, encryHashStr);
        MultiProcessDataHelper.getInstance().set(MINI_HASH_JSON, GmuUtils.transMapToString(miniHashMap));
    }

    /**
     * 获取小程序各文件Hash值
     * @param miniId
     */
    public String getMiniGmuHashJSON(String miniId) {

        String miniHashString = MultiProcessDataHelper.getInstance().get(MINI_HASH_JSON);
        if(!TextUtils.isEmpty(miniHashString)) {
            Map<String, String> miniHashMap = GmuUtils.transStringToMap(miniHashString);
            // Returns an empty string when nothing is stored for the id; needMiniCheckSafe relies
            // on this to skip checking.
            if(miniHashMap.get(miniId) != null) {
                return miniHashMap.get(miniId).toString();
            }
        }
        return "";
    }

    /**
     * 根据相对路径获取MD5
     * @param relativePath
     * @param jsonStr
     */
    public String getMiniFileHash(String relativePath, String jsonStr) throws JSONException{

        // Throws JSONException if jsonStr is not valid JSON; checkLocalMiniFileSafe turns that
        // into false.
        JSONObject fileJSON = new JSONObject(jsonStr);
        // A leading slash is dropped so that the first segment is not empty.
        if(relativePath.startsWith("/")) {
            relativePath = relativePath.substring(1);
        }
        // Walks the hash JSON one path segment at a time: an object value descends and a string
        // value is taken as the hash. Example: js/app.js against {"js":{"app.js":"abc1234"}} gives
        // abc1234.
        String[] hierarchyArrays = relativePath.split("/");
        int length = hierarchyArrays.length;
        String fileMD5 = "";
        for(int i = 0 ; i < length; i++) {
            // A segment that is not found is skipped and the walk stays at the current level, so a
            // later segment can still match there; with no match the result stays empty.
            if(fileJSON.has(hierarchyArrays[i])) {
                if(fileJSON.get(hierarchyArrays[i]) instanceof JSONObject) {
                    fileJSON = fileJSON.optJSONObject(hierarchyArrays[i]);
                } else if(fileJSON.get(hierarchyArrays[i]) instanceof java.lang.String) {
                    fileMD5 = fileJSON.getString(hierarchyArrays[i]);
                }
            }
        }
        return fileMD5;
    }

    /**
     * 确定对应文件是否已被修改过 true:没被修改过
     */
    public boolean checkLocalMiniFileSafe(String uriPath) {
        try {
            Uri uri = Uri.parse(uriPath);
            String encodePath = uri.getPath();
            // The URI path is split into the mini-program id and the file's path inside the
            // package.
            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData
                    (encodePath);
            String miniId = gmuStreamPathData.getStreamId();
            String fileRelativePath = gmuStreamPathData.getStreamRelativeFilePath();


            String miniMD5List = getMiniGmuHashJSON(miniId);
            //解密key: miniId大写后加固定后缀再取MD5
            String decryptKey = MD5Utils.getInstance().getStringMD5(miniId.toUpperCase() + "WELLEBEX");
            String appId = AppConfig.getAppId();
            // If AppConfig.sha(appId) is empty, the comparison is skipped and the file counts as
            // unchanged.
            if (!TextUtils.isEmpty(AppConfig.sha(appId))) {
                String ivKey = AppConfig.sha(appId).substring(0, 16);
                String decrypted = EncryptUtils.decryptAES(miniMD5List, decryptKey, ivKey);
                //第一步：通过相对路径获获取当前需要获取文件的MD5计算值
                String relativeMiniMD5 = getMiniFileHash(fileRelativePath, decrypted);
                //第二步：计算当前文件MD5
                String curFileMD5 = MD5Utils.getInstance().getProtectFileMD5String(new File(encodePath)).substring(0, 7);

                if (!relativeMiniMD5.equals(curFileMD5)) {
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a decrypt, JSON or file read failure, counts as modified.
            return false;
        }
        return true;
    }

    /**
     * 判断当前请求资源是否需要进行MD5校验
     */
    public boolean needMiniCheckSafe(String miniId, String requestUriPath) {
        // Only html and js resources for ids with a stored hash list are checked;
        // getFileExtensionFromUrl returns an empty string when it finds no extension, so such
        // requests skip the check.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(requestUriPath);
        if((fileExtension.equalsIgnoreCase("html")
                || fileExtension.equalsIgnoreCase("js"))
                && !TextUtils.isEmpty(getMiniGmuHashJSON(miniId))) {
            return true;
        }
        return false;
    }
}
