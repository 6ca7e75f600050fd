/*
 * Maps requests for offline web packs to a local file on storage, a bundled asset or a remote
 * fallback URL, and verifies and decrypts pack files. A lazily created singleton loads a static
 * map from shared preferences at construction, keyed by virtual domain (widget id plus PackFlag)
 * with a JSON string of widget info as each value. getMatchedUrlFromLocalFiles reads that map and
 * the directory tree under StreamDirectory (root/widgetId/version/path) to choose which version to
 * serve. Per-pack file hash tables are kept in preferences as a delimited string, AES-decrypted
 * and compared with a file's MD5 prefix. Encryption settings come from each pack's
 * gmu-config-manifest.json, cached in HybridCore memory config and used by getDecryptContentByUrl,
 * which keeps up to ten decrypted files.
 */
package com.wellebex.update;

import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import com.wellebex.gmubase.Interface.IInterceptListener;
import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.NetworkManager;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.MIMEHelper;
import com.wellebex.gmubase.utils.ResourceReCoverUtil;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 离线包管理类
 */
public class GmuOfflinePackManager {
    /**
     * Created on the first getInstance call; the constructor's preference read happens at that
     * moment.
     */
    private static GmuOfflinePackManager mInstance;

    /**
     * Log tag passed to every LogUtils.d call in this class.
     */
    private static final String tag = "jsmith";
    //是否禁用增量服务
    private static boolean disableDiffService = false;
    /**
     * Cached "config" object of the service GMU config. isDisableDiffService fills it on first
     * use, or sets it to an empty object when the config has no "config" key, so later calls do
     * not reload.
     */
    private static JSONObject serviceGmuConfig = null;
    /**
     * Root of unpacked packs, laid out as root/widgetId/version/relativePath. It is static, so
     * reSetStreamDirectory changes it for every caller, and isOfflinePack treats any URL
     * containing it as an offline pack.
     */
    private static String StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
    /**
     * Suffix that turns a widget id into the virtual domain used as a map key; for example widget
     * "abc" becomes "abc.vhost.light.com".
     */
    private static final String PackFlag = ".vhost.light.com";


    /**
     * Preference key holding the serialized CurrentOfflineWidgetMap that the constructor reads
     * back.
     */
    private static final String OFFLINE_WIDGETS_MAP = "offline_widgets_map";
    private static final String RECENT_LOCAL_WIDGETS_MAP = "light_offlinepack_r_l_map";
    /**
     * Preference key for the serialized map from streamId+version to that pack's encrypted hash
     * JSON.
     */
    private static final String OFFLINE_HASH_JSON = "offline_hash_json";

    //当前离线wigets所在的map <visualDomain,widgetInfo>
    public static ConcurrentHashMap<String, String> CurrentOfflineWidgetMap = new ConcurrentHashMap<String, String>();
    /**
     * Decrypted file contents keyed by local path. It is filled and read only by
     * getDecryptContentByData.
     */
    private LruCache<String ,String>decryptFileCache ;

    /**
     * Runs once, through getInstance, and replaces any map set earlier through
     * setCurrentOfflineWidgetMap with the persisted one.
     */
    private GmuOfflinePackManager() {
        // 初始化离线地址map
        CurrentOfflineWidgetMap = transStringToMap(SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_WIDGETS_MAP));
        if (CurrentOfflineWidgetMap == null) {
            CurrentOfflineWidgetMap = new ConcurrentHashMap<String, String>();
        }

        // sizeOf returns 1 for every entry, so the capacity of 10 counts entries, not characters:
        // the eleventh distinct path evicts the least recently used one.
        decryptFileCache = new LruCache<String, String>(10){
            @Override
            protected int sizeOf(String key, String value) {
                return 1;
            }
        };
    }

    /**
     * The first call builds the instance and loads the widget map. Later calls return the same
     * object.
     */
    public static GmuOfflinePackManager getInstance() {
        if (mInstance == null) {
            mInstance = new GmuOfflinePackManager();
        }
        return mInstance;
    }

    /**
     * 增量包存放根目录 构造器
     *
     * @param StreamDirectoryNew 根目录
     */
    public void reSetStreamDirectory(String StreamDirectoryNew) {
        // An empty or null argument restores the default path,
        // AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream".
        if (!TextUtils.isEmpty(StreamDirectoryNew)) {
            StreamDirectory = StreamDirectoryNew;
        } else {
            StreamDirectory = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
        }
    }

    /**
     * 返回CurrentOfflineWidgetMap
     *
     * @return ConcurrentHashMap<String, String>
     */
    public ConcurrentHashMap<String, String> getCurrentOfflineWidgetMap() {
        // Returns the live static map, not a copy, so changes made by the caller affect every
        // later lookup.
        return CurrentOfflineWidgetMap;
    }

    /**
     * @param currentOfflineWidgetMap
     */
    public static void setCurrentOfflineWidgetMap(ConcurrentHashMap<String, String> currentOfflineWidgetMap) {
        // Replaces the map for all callers. Passing null makes checkVisualDomain and isSync return
        // false and sends getMatchedUrlFromLocalFiles into its directory-scan branch.
        CurrentOfflineWidgetMap = currentOfflineWidgetMap;
    }

    /**
     * 判定本地离线文件是否存在于map
     *
     * @param visualDomain 可视域名
     * @return boolean
     */
    public static boolean checkVisualDomain(String visualDomain) {
        // The key must be the full virtual domain including PackFlag; a bare widget id matches
        // only if it was stored that way.
        if (!TextUtils.isEmpty(visualDomain)
                && CurrentOfflineWidgetMap != null
                && CurrentOfflineWidgetMap.containsKey(visualDomain)) {
            return true;
        }
        return false;
    }

    /**
     * 根据可视域名获取离线包对应信息
     *
     * @param visualDomain 可视域名
     * @return JSONObject
     */
    public JSONObject getOfflineWidgetInfo(String visualDomain) {
        // Appends PackFlag, so callers pass a bare widget id: "abc" looks up
        // "abc.vhost.light.com". Returns null when there is no entry or its JSON does not parse.
        if (checkVisualDomain(visualDomain + PackFlag)) {
            try {
                return new JSONObject(CurrentOfflineWidgetMap.get(visualDomain + PackFlag));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据widgetId判断是否是同步包
     *
     * @param widgetId 离线包Id
     * @return boolean
     */
    public static boolean isSync(String widgetId) {
        // Looks up widgetId exactly as given, without appending PackFlag. A missing "isSync" field
        // reads as false through optBoolean, and a JSON error is printed and also gives false.
        if (!TextUtils.isEmpty(widgetId)) {
            try {
                // 判断是否需要同步处理
                if (CurrentOfflineWidgetMap != null && CurrentOfflineWidgetMap.containsKey(widgetId)) {
                    //离线包json存在
                    String widgetInfoStr = CurrentOfflineWidgetMap.get(widgetId);
                    if (widgetInfoStr != null) {
                        JSONObject widgetInfoJson = new JSONObject(widgetInfoStr);
                        return widgetInfoJson.optBoolean("isSync");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 判定是否为离线包
     *
     * @param realUrl 可视域名
     * @return boolean
     */
    public boolean isOfflinePack(String realUrl) {
        /**
         * 请求包含vhost.light或增量包目录,认定是离线包
         */
        if (!TextUtils.isEmpty(realUrl) && (realUrl.contains(PackFlag) || realUrl.contains(StreamDirectory))) {
            // A plain substring test: a host containing PackFlag, or a path anywhere under
            // StreamDirectory, both count.
            return true;
        }
        return false;
    }

    /**
     * 获取本地离线的数据
     *
     * @param url 请求的地址，包含了对应的VisualDomain
     * @return 第一项为useLocal或download，第二项为对应的本地文件路径或下载地址；无法匹配时返回null
     */
    public List<Object> getMatchedUrlFromLocalFiles(String url) {
        // Expects a URL without a scheme that starts with the virtual domain. For
        // "abc.vhost.light.com/js/a.js?v=1", domainFlag becomes "abc.vhost.light.com", detectedURL
        // becomes "/js/a.js" and domainRemoveQuery becomes "?v=1". The first list item is
        // "useLocal" or "download" and the second is the path or URL.
        try {
            String domainFlag = getDomain(url);
            // 探测出的资源路径及其后的查询部分
            String detectedURL = detectWebResourceURL(url, domainFlag);
            // Takes everything after the last occurrence of the resource path, which is the query
            // and fragment. Every returned path gets this appended so page parameters survive.
            String domainRemoveQuery = url.substring(url.lastIndexOf(detectedURL) + detectedURL.length());

            // 离线Map中没有该域名或处于预览状态时，直接查找本地最新版本
            if (CurrentOfflineWidgetMap == null || !CurrentOfflineWidgetMap.containsKey(domainFlag) ||
                    GmuManager.getInstance().getPreviewStatus()) {
                // Used when there is no map entry, or the app is in preview mode. The widget id is
                // the domain's first label ("abc" from "abc.vhost.light.com"), and the newest
                // installed version is served whatever version the map records.
                String widgetId = domainFlag.substring(0, domainFlag.indexOf("."));
                String localPath = StreamDirectory + "/" + widgetId;
                File streamDir = new File(localPath);
                // The storage directory must exist and be non-empty. Otherwise lookup falls back
                // to bundled assets.
                if (streamDir.exists() && streamDir.isDirectory() && streamDir.listFiles() != null && streamDir.listFiles().length > 0) {
                    //文件在sdcard上
                    File[] files = streamDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isDirectory()) {
                                return true;
                            }
                            return false;
                        }
                    });
                    // Starts from the first subdirectory and keeps any name for which
                    // BaseTool.compareVersion returns 1 against the current best. If the directory
                    // holds only plain files, files[0] throws and the outer catch returns null.
                    String newestVersion = files[0].getName();
                    for (File file : files) {
                        String version = file.getName();
                        if (BaseTool.compareVersion(version, newestVersion) == 1) {
                            newestVersion = version;
                        }
                    }
                    String urlFilePath = StreamDirectory + File.separator + widgetId + File.separator + newestVersion + File.separator + detectedURL;
                    File file = new File(urlFilePath);
                    // The existence check joins File.separator before detectedURL, which already
                    // starts with "/". File collapses the doubled separator, while the returned
                    // URL joins the two without a separator.
                    if (file.exists()) {
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);

                        LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + newestVersion + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                                "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        List<Object> useLocal = new ArrayList<Object>(2);
                        useLocal.add("useLocal");
                        useLocal.add("file://" + StreamDirectory + File.separator + widgetId + File.separator + newestVersion + detectedURL + domainRemoveQuery);
                        return useLocal;
                    }
                } else {
                    //文件在assets上
                    String[] names = HybridCore.getInstance().getContext().getAssets().list(GmuUtils.constructAssetName("stream/" + widgetId));
                    if (names != null && names.length > 0) {
                        String newestVersion = names[0];
                        for (int i = 0; i < names.length; i++) {
                            String localWidgetVersion = names[i];
                            if (BaseTool.compareVersion(localWidgetVersion, newestVersion) == 1) {
                                newestVersion = localWidgetVersion;
                            }
                        }
                        String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                        LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + newestVersion + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                                "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                        List<Object> useLocal = new ArrayList<Object>(2);
                        useLocal.add("useLocal");
                        useLocal.add(GmuUtils.constructAssetName("stream/" + widgetId) + File.separator + newestVersion + detectedURL + domainRemoveQuery);
                        return useLocal;
                    }
                    return null;
                }
                // Reached when the storage directory exists but its newest version lacks the file.
                // Assets are not consulted in that case.
                return null;
            }
            // From here the map entry decides. widgetId, version and failbackUrl drive the
            // branches below, and isSync limits lookup to storage.
            String widgetInfo = CurrentOfflineWidgetMap.get(domainFlag);
            JSONObject json = new JSONObject(widgetInfo);
            String widgetId = json.optString("h5AppId", "");
            String version = json.optString("version", "");
            String failbackUrl = json.optString("failbackUrl", "");
            String url2 = json.optString("url", "");
            String network = json.optString("network", "");
            String recentVer = json.optString("recentVer", "");
            boolean isSync = json.optBoolean("isSync");
            // 判断本地包检查还是远程获取文件
            if (!TextUtils.isEmpty(widgetId) && !TextUtils.isEmpty(version) && !TextUtils.isEmpty(detectedURL)) {
                //判断版本是否存在
                String localPath = StreamDirectory + File.separator + widgetId + File.separator + version + File.separator + detectedURL;
                // First choice is the exact version the map records, checked on storage only.
                File file = new File(localPath);
                if (file.exists()) {
                    String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                    LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + version + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                            "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                    List<Object> useLocal = new ArrayList<Object>(2);
                    useLocal.add("useLocal");
                    useLocal.add("file://" + StreamDirectory + File.separator + widgetId + File.separator + version + detectedURL + domainRemoveQuery);
                    return useLocal;
                } else if (isSync) {//同步处理走这里,只查找sdcard上的最新版本
                    // Sync packs never use the network or assets. If the newest storage version
                    // lacks the file, control falls through to the final return null.
                    String localWidgetPath = StreamDirectory + "/" + widgetId;
                    File streamDir = new File(localWidgetPath);
                    if (streamDir.exists() && streamDir.isDirectory() && streamDir.listFiles() != null && streamDir.listFiles().length > 0) {
                        //文件在sdcard上
                        File[] files = streamDir.listFiles(new FileFilter() {
                            @Override
                            public boolean accept(File pathname) {
                                if (pathname.isDirectory()) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        String newestVersion = files[0].getName();
                        for (File file1 : files) {
                            String version_dir = file1.getName();
                            if (BaseTool.compareVersion(version_dir, newestVersion) == 1) {
                                newestVersion = version_dir;
                            }
                        }
                        String urlFilePath = StreamDirectory + File.separator + widgetId + File.separator + newestVersion + File.separator + detectedURL;
                        File file1 = new File(urlFilePath);
                        if (file1.exists()) {
                            String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                            LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + newestVersion + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                                    "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                            List<Object> useLocal = new ArrayList<Object>(2);
                            useLocal.add("useLocal");
                            useLocal.add("file://" + StreamDirectory + File.separator + widgetId + File.separator + newestVersion + detectedURL + domainRemoveQuery);
                            return useLocal;
                        }
                    }
                } else {
                    //网络可用直接拼装远程url
                    if (NetworkManager.getInstance().isNetworkConnected()) {
                        int index = failbackUrl.lastIndexOf("/index.html");
                        String tmp_url = failbackUrl.substring(0, index) + detectedURL + domainRemoveQuery;
                        LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + version + "detectedURL=" + detectedURL +
                                "对应缓存文件不存在, 返回failbackUrl=" + failbackUrl);
                        // Holds two items, the marker and the remote URL.
                        List<Object> download = new ArrayList<Object>(3);
                        download.add("download");
                        download.add(tmp_url);
                        return download;
                    } else {
                        //无网络
                        String localWidgetPath = StreamDirectory + "/" + widgetId;
                        // With no network, this branch tries the newest storage version and then
                        // assets, the same way as the no-entry branch.
                        File streamDir = new File(localWidgetPath);
                        if (streamDir.exists() && streamDir.isDirectory() && streamDir.listFiles() != null && streamDir.listFiles().length > 0) {
                            //文件在sdcard上
                            File[] files = streamDir.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File pathname) {
                                    if (pathname.isDirectory()) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                            String newestVersion = files[0].getName();
                            for (File file1 : files) {
                                String version_dir = file1.getName();
                                if (BaseTool.compareVersion(version_dir, newestVersion) == 1) {
                                    newestVersion = version_dir;
                                }
                            }
                            String urlFilePath = StreamDirectory + File.separator + widgetId + File.separator + newestVersion + File.separator + detectedURL;
                            if (new File(urlFilePath).exists()) {
                                String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + newestVersion + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                                        "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                List<Object> useLocal = new ArrayList<Object>(2);
                                useLocal.add("useLocal");
                                useLocal.add("file://" + StreamDirectory + File.separator + widgetId + File.separator + newestVersion + detectedURL + domainRemoveQuery);
                                return useLocal;
                            } else {
                                // When the storage directory exists but its newest version lacks
                                // the file, the result is null with no asset lookup.
                                return null;
                            }
                        } else {
                            //文件在assets上
                            String[] names = HybridCore.getInstance().getContext().getAssets().list(GmuUtils.constructAssetName("stream/" + widgetId));
                            if (names != null && names.length > 0) {
                                String newestVersion = names[0];
                                for (int i = 0; i < names.length; i++) {
                                    String localWidgetVersion = names[i];
                                    if (BaseTool.compareVersion(localWidgetVersion, newestVersion) == 1) {
                                        newestVersion = localWidgetVersion;
                                    }
                                }
                                String MimeType = MIMEHelper.getInstance().getMimeType(detectedURL);
                                LogUtils.d(tag, "此wigetID=" + widgetId + "version=" + newestVersion + " 对应的缓存文件存在，直接使用缓存文件\n  " +
                                        "标记:useLocal, detectedURL=" + detectedURL + ",  MimeType=" + MimeType);
                                List<Object> useLocal = new ArrayList<Object>(2);
                                useLocal.add("useLocal");
                                useLocal.add(GmuUtils.constructAssetName("stream/" + widgetId) + File.separator + newestVersion + detectedURL + domainRemoveQuery);
                                return useLocal;
                            } else {
                                return null;
                            }
                        }

                    }
                }
            } else {
                // A missing h5AppId, version or resource path means no match.
                return null;
            }
        } catch (Exception e) {
            // Any failure in parsing, substring or asset listing is printed and turned into null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取具体的可视域名
     *
     * @param realUrl
     * @return
     */
    public String getDomain(String realUrl) {
        // Returns the text before the first "/", so "abc.vhost.light.com/a/b.js" gives
        // "abc.vhost.light.com". A non-empty string with no "/" makes substring throw
        // StringIndexOutOfBoundsException.
        if (TextUtils.isEmpty(realUrl)) {
            return "";
        }
        realUrl = realUrl.substring(0, realUrl.indexOf("/"));
        return realUrl;
    }

    /**
     * 获取虚拟（占位）域名
     *
     * @param realUrl
     * @return
     */
    public String getVirtualDomain(String realUrl) {
        // Rebuilds the virtual domain from whichever URL form getWidgetId accepts, or returns ""
        // for non-offline URLs.
        String visualDomain = getWidgetId(realUrl);
        if (!TextUtils.isEmpty(visualDomain)) {
            return visualDomain + PackFlag;
        } else {
            return "";
        }

    }

    /**
     * 获取Widget ID
     *
     * @param realUrl
     * @return
     */
    public String getWidgetId(String realUrl) {
        String widgetId = "";
        try {
            // Handles two forms. For a virtual domain it takes the text before the first dot. For
            // a storage path it takes the segment right after StreamDirectory + "/", so
            // ".../stream/abc/1.0/index.html" gives "abc". An index error is printed and "" is
            // returned.
            if (isOfflinePack(realUrl)) {
                if (realUrl.contains(PackFlag)) {
                    widgetId = realUrl.substring(0, realUrl.indexOf("."));
                } else {
                    String middleUrl = realUrl.substring(realUrl.indexOf(StreamDirectory + "/") + (StreamDirectory + "/").length(), realUrl.length());
                    widgetId = middleUrl.substring(0, middleUrl.indexOf("/"));
                }
            } else {
                return widgetId;
            }
        } catch (StringIndexOutOfBoundsException e1) {
            e1.printStackTrace();
        }
        return widgetId;
    }

    /**
     * 识别requesturl地址中的动态地址
     *
     * @param requestUrl 请求地址
     * @param domain     域名
     * @return
     */
    public String detectWebResourceURL(String requestUrl, String domain) {
        // Returns the resource path after the domain, without query or fragment.
        // "abc.vhost.light.com/js/a.js?v=1#top" is cut at "?" and split by the domain, giving
        // "/js/a.js".
        if (TextUtils.isEmpty(requestUrl)) {
            return null;
        }
        LogUtils.d(tag, "对原始url=" + requestUrl + "进行探测");
        String realUrl = requestUrl;
        /**
         * 去掉查询参数和锚点部分
         */
        if (realUrl.contains("?") || realUrl.contains("#")) {
            // Finds the earlier of "?" and "#" that is present; for "a.js#x?y" the cut is at "#".
            // The contains guard above ensures at least one exists.
            int index_query = realUrl.indexOf("?");
            int index_hash = realUrl.indexOf("#");
            int index = 0;
            if (index_query == -1 || index_hash == -1) {
                if (index_query == -1) {
                    if (index_hash == -1) {
                        index = 0;
                    } else {
                        index = index_hash;
                    }

                } else {
                    index = index_query;
                }
            } else if (index_query > index_hash) {
                index = index_hash;
            } else {
                index = index_query;
            }
            realUrl = realUrl.substring(0, index);
        }
        // split treats domain as a regular expression, so its dots match any character. If nothing
        // follows the domain, or the domain is absent, the array has one element and ss[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] ss = realUrl.split(domain);
        LogUtils.d(tag, "对原始url探测后得到的探测url=" + ss[1]);
        return ss[1];
    }

    /**
     * map转换为string
     */
    public static String transMapToString(Map map) {
        // Writes each entry as key'value and joins entries with "^", so {a=1, b=2} becomes
        // "a'1^b'2" in iteration order. The for-update clause appends the value after the body
        // appends the key. Keys and values containing ' or ^ will not read back intact through
        // transStringToMap.
        Map.Entry entry;
        StringBuffer sb = new StringBuffer();
        for (Iterator iterator = map.entrySet().iterator();
             iterator.hasNext();
             sb.append(entry.getValue() == null ? "" : entry.getValue().toString()).append(iterator.hasNext() ? "^" : "")) {
            entry = (Map.Entry) iterator.next();
            sb.append(entry.getKey().toString()).append("'");
        }

        return sb.toString();
    }

    /**
     * string转换为map
     */
    public static ConcurrentHashMap transStringToMap(String mapString) {
        // Reverses transMapToString by splitting on "^" and then on "'": "a'1^b'2" gives {a=1,
        // b=2}. StringTokenizer skips empty tokens, and anything after a second "'" in an entry is
        // dropped.
        ConcurrentHashMap map = new ConcurrentHashMap();
        java.util.StringTokenizer items;
        for (StringTokenizer entrys = new StringTokenizer(mapString, "^");
             entrys.hasMoreTokens();
             map.put(items.nextToken(), items.hasMoreTokens() ? ((Object) (items.nextToken())) : null))
            items = new StringTokenizer(entrys.nextToken(), "'");

        return map;
    }

    /**
     * 比较版本前一个大返回1 ， 前一个小返回  -1  相同返回0
     *
     * @param version1
     * @param version2
     * @return
     */
    public static int compareVersion(String version1, String version2) {
        // Compares dot-separated numeric fields left to right and stops at the first difference,
        // so "1.10" vs "1.9" gives 1. When the shared fields are equal, any nonzero extra field
        // decides: "1.2.1" vs "1.2" gives 1, while "1.2.0" vs "1.2" gives 0. A non-numeric field
        // throws NumberFormatException.
        if (version1.equals(version2)) {
            return 0;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        //比较位数不同的field
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * Joins with commas and no trailing separator. An empty list gives "" and null gives null.
     */
    public static String listToString(List<String> list) {
        if (list == null) return null;
        StringBuilder result = new StringBuilder();
        boolean first = true;
        //第一个前面不拼接","
        for (String string : list) {
            if (first) {
                first = false;
            } else {
                result.append(",");
            }
            result.append(string);
        }
        return result.toString();
    }

    //禁用增量微服务包，并记录已调用过
    public static void disableDiffService(boolean disabe) {
        // Only the fact that this was called is persisted, not the value. In a new process
        // isDisableDiffService sees the marker and returns the static field's default of false
        // until this is called again.
        disableDiffService = disabe;
        SharedPreferencesManager.setPreferenceValue("disableDiffServiceCalled", "true");
    }

    /**
     * 是否禁止service包进行增量服务
     *
     * @return
     */
    public static boolean isDisableDiffService() {
        //判断是否调用过
        if ("true".equals(SharedPreferencesManager.getStringPreferenceSaveValue("disableDiffServiceCalled"))) {
            // Once disableDiffService has been called, its in-memory value overrides the config
            // file.
            return disableDiffService;
        }
        // On first use it loads the service GMU config and honours "disableDiffService" only when
        // that value is a Boolean; anything else gives false. If getJSONObject throws,
        // serviceGmuConfig stays null and loading is retried next time.
        if (serviceGmuConfig == null) {
            try {
                JSONObject gmuConfig = GmuManager.getInstance().loadGmuConfig("service");
                if (gmuConfig != null && gmuConfig.has("config")) {
                    serviceGmuConfig = gmuConfig.getJSONObject("config");
                    if (serviceGmuConfig.opt("disableDiffService") instanceof Boolean) {//配置文件存在的情况下
                        return serviceGmuConfig.optBoolean("disableDiffService", false);
                    } else {//这里没有配置文件
                        return false;
                    }
                } else {
                    serviceGmuConfig = new JSONObject();
                }
            } catch (JSONException e) {
                return false;
            }
            return false;
        } else {
            if (serviceGmuConfig.opt("disableDiffService") instanceof Boolean) {//配置文件存在的情况下
                return serviceGmuConfig.optBoolean("disableDiffService", false);
            } else {
                return false;
            }
        }
    }


    /* 更新离线包的hash.json  */
    public void updateOfflineGmuHashJSON(String key, String value) {
        // Read-modify-write of the whole stored map: it is deserialized, one key is put (replacing
        // any old value) and the result is written back.
        String s = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_HASH_JSON);
        ConcurrentHashMap widgetMap;
        if (!TextUtils.isEmpty(s)) {
            widgetMap = transStringToMap(s);
        } else {
            widgetMap = new ConcurrentHashMap(1);
        }

        widgetMap.put(key, value);
        String widgetsString = transMapToString(widgetMap);
        SharedPreferencesManager.setPreferenceValue(OFFLINE_HASH_JSON, widgetsString);
    }

    public String getOfflineGmuHashJSON(String key) {
        String s = SharedPreferencesManager.getStringPreferenceSaveValue(OFFLINE_HASH_JSON);
        if (!TextUtils.isEmpty(s)) {
            // Returns "" when nothing is stored or the key is absent.
            Object o = transStringToMap(s).get(key);
            if (o != null)
                return o.toString();
        }
        return "";
    }

    /**
     * Walks the path segments through nested JSON objects. With {"js":{"a.js":"1a2b3c4"}} and
     * "/js/a.js", the leading "/" is dropped, "js" descends and "a.js" yields "1a2b3c4". Segments
     * that are not found are skipped, the last string value met wins, and the result is "" if none
     * is found.
     */
    public String getOfflineFileHash(String offlinePath, String hashJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(hashJson);
        if (offlinePath.startsWith("/"))  //开流文件开头是/
            offlinePath = offlinePath.substring(1);
        String[] paths = offlinePath.split("/");
        String fileHash = "";
        for (int i = 0, len = paths.length; i < len; i++) {
            if (jsonObject.has(paths[i])) {
                if (jsonObject.get(paths[i]) instanceof String) {
                    fileHash = jsonObject.getString(paths[i]);
                } else if (jsonObject.get(paths[i]) instanceof JSONObject) {
                    jsonObject = jsonObject.optJSONObject(paths[i]);
                }
            }
        }
        return fileHash;
    }

    /**
     * Returns false when the file's MD5 prefix differs from the expected hash or any step throws.
     * The stored hash JSON for streamId+version is AES-decrypted with the MD5 of the uppercased
     * stream id plus a fixed suffix as key.
     */
    public boolean checkLocalOfflineFileSafe(String localPath) {
        try {
            Uri uri = Uri.parse(localPath);
            localPath = uri.getPath();

            GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(localPath);
            final String streamId = gmuStreamPathData.getStreamId();
            final String streamVersion = gmuStreamPathData.getStreamVersion();
            final String streamRelativeFilePath = gmuStreamPathData.getStreamRelativeFilePath();

            String hashJson = getOfflineGmuHashJSON(streamId + streamVersion);
            String key = MD5Utils.getInstance().getStringMD5(streamId.toUpperCase() + "HASH_SALT_PLACEHOLDER");

            final String appId = AppConfig.getAppId();
            // The comparison runs only when AppConfig.sha(appId) is non-empty, and its first 16
            // characters serve as the AES IV.
            if (!TextUtils.isEmpty(AppConfig.sha(appId))) {
                String iv = AppConfig.sha(appId).substring(0, 16);
                hashJson = EncryptUtils.decryptAES(hashJson, key, iv);

                String offlineFileHash = getInstance().getOfflineFileHash(streamRelativeFilePath, hashJson);

                File file = new File(localPath);
                // Only the first seven characters of the file digest are compared, which matches
                // the short hashes stored in the hash JSON. A missing file gives "".
                String fileMD5 = file.exists() ? MD5Utils.getInstance().getProtectFileMD5String(file).substring(0, 7) : "";
                if (!offlineFileHash.equals(fileMD5)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * True only for .html or .js URLs that isOfflinePack accepts and whose streamId+version has a
     * stored hash entry. getFileExtensionFromUrl returns "" when there is no extension, which
     * fails the first test.
     */
    public boolean needOfflineCheckSafe(String localPath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(localPath);

        if (!extension.equalsIgnoreCase("html") && !extension.equalsIgnoreCase("js")) {
            return false;
        }

        if (!isOfflinePack(localPath)) {
            return false;
        }

        Uri uri = Uri.parse(localPath);
        GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(uri.getPath());

        final String streamId = gmuStreamPathData.getStreamId();
        final String streamVersion = gmuStreamPathData.getStreamVersion();

        String hashJson = getOfflineGmuHashJSON(streamId + streamVersion);
        if (TextUtils.isEmpty(hashJson)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the pack's manifest JSON text, or "". Accepted extensions are html and js in any
     * case, and json, css and txt in exact lower case. The URL must be an offline pack or a
     * fallback URL. Results are cached under streamId_version, for example "abc_1.0.2", and only
     * when they parse as a JSON object.
     */
    public String getEncryptConfigByUrl(String filePath) {
        String result = "";
        try {
            if (TextUtils.isEmpty(filePath)) {
                return result;
            }
            String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
            if (!extension.equalsIgnoreCase("html") && !extension.equalsIgnoreCase("js")
                    && !extension.equals("json") && !extension.equals("css")
                    && !extension.equals("txt")) {
                return result;
            }
            if (!isOfflinePack(filePath) && !checkVhostFallbackUrl(filePath)) {
                return result;
            }

            Uri uri = Uri.parse(filePath);
            final String scheme = uri.getScheme();
            String localPath = uri.getPath();

            GmuStreamPathData gmuStreamPathData = getStreamPathData(filePath);
            final String streamId = gmuStreamPathData.getStreamId();
            final String streamVersion = gmuStreamPathData.getStreamVersion();
            final String cacheFlag = streamId + "_" + streamVersion;
            result = getEncryptConfigCache(cacheFlag);
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
            if (checkVhostFallbackUrl(filePath)) {
                JSONObject widgetInfo = getOfflineWidgetInfo(streamId);
                String failbackUrl = widgetInfo.optString("failbackUrl");
                int index = failbackUrl.lastIndexOf("/");
                String prefix = failbackUrl.substring(0, index + 1);
                String downloadUrl = prefix + "gmu-config-manifest.json";
                result = GmuUtils.getString(ResourceReCoverUtil.getRemoteUrlResource(downloadUrl));

                Object json = new JSONTokener(result).nextValue();
                if (!(json instanceof JSONObject)) {
                    return "";
                }
                updateEncryptConfigCache(cacheFlag, result);
            } else if ((!TextUtils.isEmpty(scheme) && scheme.equals("file")) || localPath.startsWith(StreamDirectory)) {
                String path = StreamDirectory + File.separator + streamId + File.separator + streamVersion + File.separator + "gmu-config-manifest.json";
                result = GmuUtils.readFileFromStorage(HybridCore.getInstance().getContext(), path);
                if (TextUtils.isEmpty(result)) {
                    return "";
                }
                Object json = new JSONTokener(result).nextValue();
                if (!(json instanceof JSONObject)) {
                    return "";
                }
                updateEncryptConfigCache(cacheFlag, result);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stores the value in HybridCore's in-memory config, keyed by the streamId_version flag
     * despite the parameter name.
     */
    private void updateEncryptConfigCache(String url, String value) {
        HybridCore.getInstance().writeMemoryConfig(url, value);
    }

    private String getEncryptConfigCache(String url) {
        return HybridCore.getInstance().readMemoryConfig(url);
    }


    /**
     * Returns "" when the manifest is empty, because new JSONObject("") throws and the catch keeps
     * result empty. For fallback URLs the ciphertext is downloaded from next to failbackUrl,
     * otherwise it is read from the local file. Either way it is Base64-encoded and handed on with
     * the local path as cache key.
     */
    public String getDecryptContentByUrl(String filePath) {
        String result = "";
        try {
            if (TextUtils.isEmpty(filePath)) {
                return result;
            }
            Uri uri = Uri.parse(filePath);
            String localPath = uri.getPath();

            GmuStreamPathData gmuStreamPathData = getStreamPathData(filePath);
            final String streamRelativeFilePath = gmuStreamPathData.getStreamRelativeFilePath();

            final String encryptConfig = getEncryptConfigByUrl(filePath);
            JSONObject jsonObject = new JSONObject(encryptConfig);

            final String algorithm = jsonObject.optString("encryptionAlgorithm");
            final String timestamp = jsonObject.optString("timestamp");
            String c = "";
            if (checkVhostFallbackUrl(filePath)) {
                JSONObject widgetInfo = getOfflineWidgetInfo(gmuStreamPathData.getStreamId());
                String failbackUrl = widgetInfo.optString("failbackUrl");
                int index = failbackUrl.lastIndexOf("/");
                String tmpUrl = failbackUrl.substring(0, index + 1) + streamRelativeFilePath;
                c = Base64Utils.encode(GmuUtils.readStreamByte(ResourceReCoverUtil.getRemoteUrlResource(tmpUrl)));
            } else {
                c = Base64Utils.encodeFile(localPath);
            }

            if (!TextUtils.isEmpty(c)) {
                result = getDecryptContentByData(algorithm, timestamp, c, localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only "gmu1.0" is handled, and other algorithms return "". The key is the MD5 of a string
     * built from the timestamp as "timestamp/yyyyMMdd+HHmmss" in the device's default time zone.
     * The IV is the first 16 characters of AppConfig.sha of that string. A cache hit depends only
     * on cacheFlag, so a changed file at the same path returns the old text until it is evicted.
     */
    public String getDecryptContentByData(String algorithm, String timestamp, String c, String cacheFlag) {
        String result = "";
        try {
            if ("gmu1.0".equals(algorithm)) {
                if (!TextUtils.isEmpty(decryptFileCache.get(cacheFlag))) {
                    result = decryptFileCache.get(cacheFlag);
                } else {
                    Calendar cl = Calendar.getInstance();
                    cl.setTimeInMillis(Long.parseLong(timestamp));
                    String v = timestamp + "/" + String.valueOf(cl.get(Calendar.YEAR))
                            + String.format("%02d", cl.get(Calendar.MONTH) + 1)
                            + String.format("%02d", cl.get(Calendar.DAY_OF_MONTH))
                            + "+" + String.format("%02d", cl.get(Calendar.HOUR_OF_DAY))
                            + String.format("%02d", cl.get(Calendar.MINUTE))
                            + String.format("%02d", cl.get(Calendar.SECOND));
                    String key = MD5Utils.getInstance().getStringMD5(v);
                    if (!TextUtils.isEmpty(AppConfig.sha(v))) {
                        String iv = AppConfig.sha(v).substring(0, 16);
                        result = EncryptUtils.decryptAES(c, key, iv);
                        decryptFileCache.put(cacheFlag, result);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fallback URLs use the fallback path parser, and others use the stream path parser. An empty
     * input gives an empty GmuStreamPathData rather than null.
     */
    public GmuStreamPathData getStreamPathData(String filePath) {
        String localPath = "";
        if (TextUtils.isEmpty(filePath)) {
            return new GmuStreamPathData();
        }
        Uri uri = Uri.parse(filePath);
        localPath = uri.getPath();
        if (checkVhostFallbackUrl(filePath)) {
            return GmuStreamPathData.generateStreamFallbackPathData(localPath);
        } else {
            return GmuStreamPathData.generateStreamPathData(localPath);
        }

    }

    /**
     * Thin wrapper; its return value is whatever ResourceReCoverUtil.reCoverFileSync returns.
     */
    private String getFallbackFileSync(String downloadUrl, String storageUrl) {
        return ResourceReCoverUtil.reCoverFileSync(downloadUrl, storageUrl);
    }

    private void getFallbackFileAsync(String downloadUrl, String storageUrl, IInterceptListener listener) {
        ResourceReCoverUtil.reCoverFileAsync(downloadUrl, storageUrl, listener);
    }

    /**
     * Downloads the file from the pack's fallback location into the local path taken from
     * filePath, and returns the recovery utility's result.
     */
    public String reCoverOfflineSync(String filePath) {
        Uri uri = Uri.parse(filePath);
        String storageUrl = uri.getPath();
        String downloadUrl = getFallbackDownloadUrl(filePath);
        return getFallbackFileSync(downloadUrl, storageUrl);
    }

    /**
     * Same source and target as reCoverOfflineSync, but the result is reported through listener.
     */
    public void reCoverOfflineAsync(String filePath, IInterceptListener listener) {
        Uri uri = Uri.parse(filePath);
        String storageUrl = uri.getPath();
        String downloadUrl = getFallbackDownloadUrl(filePath);
        getFallbackFileAsync(downloadUrl, storageUrl, listener);
    }

    /**
     * Builds the remote URL as the directory part of failbackUrl plus the relative path from
     * GmuStreamPathData. With no widget info, the prefix is "" because lastIndexOf gives -1 and
     * substring(0, 0) is empty, so only the relative path is returned.
     */
    private String getFallbackDownloadUrl(String filePath) {
        Uri uri = Uri.parse(filePath);
        String localPath = uri.getPath();
        GmuStreamPathData gmuStreamPathData = GmuStreamPathData.generateStreamPathData(localPath);
        JSONObject widgetInfo = getInstance().getOfflineWidgetInfo(gmuStreamPathData.getStreamId());
        String hashJson = widgetInfo == null ? "" : widgetInfo.optString("failbackUrl");
        int index = hashJson.lastIndexOf("/");
        String prefix = hashJson.substring(0, index + 1);
        return prefix + gmuStreamPathData.getStreamRelativeFilePath();
    }

    /**
     * Accepts only http, https or scheme-less URIs. It matches either one of two fixed fallback
     * hosts or a path that contains "fallback" followed by at least four more segments;
     * "/x/fallback/a/b/c/d" gives five segments from "fallback" on and returns true.
     */
    public boolean checkVhostFallbackUrl(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        Uri uri = Uri.parse(filePath);
        String scheme = uri.getScheme();
        String domain = uri.getHost();
        String localPath = uri.getPath();

        if (!TextUtils.isEmpty(scheme) && !scheme.equals("http") && !scheme.equals("https")) {
            return false;
        }
        if (!TextUtils.isEmpty(domain) && (domain.equals("fallback.vendor-one.example") || domain.equals("fallback.vendor-two.example"))) {
            return true;
        } else {
            int index = localPath.indexOf("fallback");
            if (index != -1) {
                String fallbackLocalPath = localPath.substring(index);
                String[] segment = fallbackLocalPath.split("/");
                if (segment[0].equals("fallback") && segment.length >= 5) {
                    return true;
                }
            }
        }
        return false;
    }
}
