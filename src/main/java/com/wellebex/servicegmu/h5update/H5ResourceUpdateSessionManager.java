/*
 * Keeps one process-wide registry of H5 resource update sessions keyed by widget ID. Beside it are
 * a set of IDs already in the update flow and a blacklist of invalid IDs, and it maps web URLs to
 * offline files under the sandbox data directory. startH5ResourceUpdateTask starts a session on a
 * new Looper thread, but only when the device is online and the ID is not registered, blacklisted
 * or already processed. verifyURLMatch later lets the registered session map a URL, or looks the
 * file up directly when offline. The static helpers copy, move and delete directory trees, and
 * copyTo3w promotes staged content from webTemp into data.
 */
package com.wellebex.servicegmu.h5update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class H5ResourceUpdateSessionManager {
	private static H5ResourceUpdateSessionManager instance;
	/**
	 * Instance field, so each log call goes through the singleton.
	 */
	private String TAG = H5ResourceUpdateSessionManager.class.getSimpleName();

	/**
	 * Guards the processed-ID set. startH5ResourceUpdateTask holds it around the check-then-create
	 * pair so two threads cannot both start a session for the same ID; the inner methods take it
	 * again, which Java monitors allow on the same thread.
	 */
	private Object lock = new Object();  //	操作processedH5ResourceUpdateWidgetID集合的同步锁
	/**
	 * An ID stays here from session creation until deleteProcessedH5ResourceUpdateWidgetID or
	 * deleteAllInfobyWidgetID removes it, and while present no new session is started for it.
	 */
	private Set<String> processedH5ResourceUpdateWidgetID = new HashSet<>(); // 已进入更新流程的widgetid缓存

	/**
	 * Evaluated when the singleton is built, so it reflects the sandbox path at that moment.
	 */
	private String ResourceDirectory = GmuUtils.getSandBoxPathNoSlash() + "/data";  //离线web资源文件正式目录
	/**
	 * Host suffix used both to pull widget IDs out of URLs and to split URLs into local file
	 * paths; getInstance overwrites it from the license manager.
	 */
	public static String urlMatchedHostString = "lightyy.com";

	//组件ID与H5ResourceUpdateSession映射集合
	private static HashMap<String, H5ResourceUpdateSession> H5ResourceUpdateSessionHashMap = new HashMap<String, H5ResourceUpdateSession>();

	//无效组件ID黑名单集合
	private static ArrayList<String> inValidateWidgetsArrayList = new ArrayList<String>(1);

	private H5ResourceUpdateSessionManager() {
	}

	/**
	 * The suffix is read only on first creation. A leading dot is dropped, so ".example.com"
	 * becomes "example.com", and an empty value falls back to the built-in default.
	 */
	public static synchronized H5ResourceUpdateSessionManager getInstance() {
		if (instance == null) {
			instance = new H5ResourceUpdateSessionManager();
			String suffixtoCompareURLHost = GMULicenseManager.getInstance().getH5HostSuffix();
			if(TextUtils.isEmpty(suffixtoCompareURLHost)){
				urlMatchedHostString = "lightyy.com";
			}else{
				if(suffixtoCompareURLHost.startsWith(".")){
					suffixtoCompareURLHost = suffixtoCompareURLHost.substring(1);
				}
				urlMatchedHostString = suffixtoCompareURLHost;
			}
		}
		return instance;
	}

	/**
	 * 判断某widgetid是否已进入更新流程
	 * @param widgetID
	 * @return
	 */
	public boolean isProcessedH5ResourceUpdateWidgetID(String widgetID){
		synchronized (lock) {
			return processedH5ResourceUpdateWidgetID.contains(widgetID);
		}
	}
	
	/**
	 * 将更新完毕的组件ID从 processedH5ResourceUpdateWidgetID 中移除
	 * @param widgetID
	 */
	public void deleteProcessedH5ResourceUpdateWidgetID(String widgetID){
		synchronized (lock) {
			if(processedH5ResourceUpdateWidgetID.contains(widgetID)){
				processedH5ResourceUpdateWidgetID.remove(widgetID);
			}
		}
	}

	/**
	 * 根据widgetID新建H5ResourceUpdateSession
	 * @param widgetID
	 * @return
	 */
	public H5ResourceUpdateSession getNewH5ResourceUpdateSession(String widgetID){
		// Marks the ID as processed but does not put the session into the map;
		// addH5ResourceUpdateSession does that.
		synchronized (lock) {
			H5ResourceUpdateSession h5ResourceUpdateSession = new H5ResourceUpdateSession(widgetID);
			processedH5ResourceUpdateWidgetID.add(widgetID); //	将widgetID添加到集合中，表示已进入更新流程
			return h5ResourceUpdateSession;
		}
	}
	
	/**
	 * 加H5ResourceUpdateSession到管理集合
	 * @param widgetID
	 * @param h5ResourceUpdateSession
	 */
	public synchronized void addH5ResourceUpdateSession(String widgetID,H5ResourceUpdateSession h5ResourceUpdateSession){
		if (!H5ResourceUpdateSessionHashMap.containsKey(widgetID)) {
			LogUtils.d(TAG, "组件ID " + widgetID + " 所对应的H5ResourceUpdateSession被加入管理");
			H5ResourceUpdateSessionHashMap.put(widgetID, h5ResourceUpdateSession);
		} else {
			LogUtils.d(TAG, "组件ID " + widgetID + " 所对应的H5ResourceUpdateSession已经被加入了管理，无需重新加入");
		}
	}

	/**
	 * 删除某组件的所有web资源，将该组件id从会话列表、已处理列表、黑名单列表中删除
	 */
	public void 	deleteAllInfobyWidgetID(String widgetID){
		// This early return matters: an empty ID would make the delete path the data directory
		// itself and wipe every widget's resources.
		if (TextUtils.isEmpty(widgetID))
			return;
		synchronized (lock) {
			if(H5ResourceUpdateSessionHashMap.containsKey(widgetID)){
				H5ResourceUpdateSessionHashMap.remove(widgetID);
			}
			if(processedH5ResourceUpdateWidgetID.contains(widgetID)){
				processedH5ResourceUpdateWidgetID.remove(widgetID);
			}
			if(inValidateWidgetsArrayList.contains((widgetID))){
				inValidateWidgetsArrayList.remove(widgetID);
			}
			try {
				// Removes the widget's whole resource directory, so later offline lookups for it
				// find nothing.
				deleteFile(ResourceDirectory + File.separator + widgetID); //连根拔起，啥都没有了
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteSameDir(){
	}

	/**
	 * 将webTemp中的内容转移至正式目录，先删除正式目录中同名的文件
	 */
	public static void copyTo3w(){
		String oldPath = GmuUtils.getSandBoxPathNoSlash() + "/webTemp";
		String newPath = GmuUtils.getSandBoxPathNoSlash() + "/data";
		try {
			File webTemp = new File(oldPath);
			File data = new File(newPath);
			if(webTemp.exists()){
				String[] sdWebTempFile = webTemp.list();
				if(sdWebTempFile.length>0){
					if(data.exists()){
						for(int i= 0;i<sdWebTempFile.length;i++){
							String file = sdWebTempFile[i];
							String filePath = newPath+File.separator+file;
							deleteFile(filePath);
						}
					}
					copyDir(oldPath, newPath);
					deleteFile(oldPath);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the children first because File.delete fails on a non-empty directory; it is a no-op
	 * when the path does not exist.
	 */
	private static void deleteFile(String path){
		File file = new File(path);
		if(file.exists()){
			deleteAllFiles(file);
			file.delete();
		}
	}

	/**
	 * 复制整个文件夹内容
	 * @param oldPath
	 * @param newPath
	 * @throws IOException
	 */
	public static void copyDir(String oldPath, String newPath) throws IOException {
		File file = new File(oldPath);
		String[] files = file.list();
		if (!new File(newPath).exists()) {//如果文件夹不存在 则建立新文件夹
			File dir = new File(newPath);
			dir.mkdir();
		}
		for (int i = 0; i < files.length; i++) {
			if (new File(oldPath + File.separator + files[i]).isDirectory()) {
				copyDir(oldPath + File.separator + files[i], newPath + File.separator + files[i]);
			} else if(new File(oldPath + File.separator + files[i]).isFile()) {
				copyFile(oldPath + File.separator + files[i], newPath + File.separator + files[i]);
			}
		}
	}

	/**
	 * 复制文件
	 * @param oldPath
	 * @param newPath
	 * @throws IOException
	 */
	public static void copyFile(String oldPath, String newPath) throws IOException {
		// FileOutputStream truncates an existing target, so the copy overwrites. The buffer is
		// 2097152 bytes, which is 2 × 1024 × 1024, and only the bytes actually read are written
		// each pass.
		File oldFile = new File(oldPath);
		File file = new File(newPath);
		FileInputStream in = new FileInputStream(oldFile);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer=new byte[2097152];
		int readByte = 0;
		while((readByte = in.read(buffer)) != -1){
			out.write(buffer, 0, readByte);
		}
		in.close();
		out.close();
	}

	/**
	 * 移动文件到指定目录
	 * @param oldPath 需要移动的文件目录
	 * @param newPath 文件移动至新的目录
	 */
	public boolean moveFile(String oldPath, String newPath) {
		File file = new File(oldPath);
		if (file.exists() && file.isFile()) {
			File moveDir = new File(newPath);
			if (!moveDir.exists()) {
				moveDir.mkdirs();
			}
			return file.renameTo(new File(newPath + File.separator + file.getName()));
		}
		return false;
	}

	/**
	 * 移动文件夹内容
	 * @param oldPath
	 * @param newPath
	 * @return
	 */
	public boolean moveDirectory(String oldPath, String newPath) {
		boolean canMoveDie = false;
		File file = new File(oldPath);
		if (file.exists() && file.isDirectory()) {
			File moveToDir = new File(newPath);
			if (!moveToDir.exists()) {
				moveToDir.mkdirs();
			}
			File[] listFiles = file.listFiles();
			for (File child : listFiles) {
				if (child.isFile()) {
					moveFile(child.getAbsolutePath(), moveToDir.getAbsolutePath());
				} else if (child.isDirectory()) {
					moveDirectory(child.getAbsolutePath(), moveToDir.getAbsolutePath() + File.separator + child.getName());
				}
			}
			canMoveDie = file.delete();
		}
		return canMoveDie;
	}

	/**
	 * Empties a directory depth-first but leaves the directory itself for the caller to delete;
	 * for a plain file listFiles returns null, so the recursive call on files does nothing.
	 */
	private static void deleteAllFiles(File file) {
		File[] files = file.listFiles();
		if (null != files) {
			for (File subFile : files) {
				if (subFile.isDirectory()) {
					deleteAllFiles(subFile);
					try {
						subFile.delete();
					} catch (Exception e) {
					}
				} else {
					if (subFile.exists()) {
						deleteAllFiles(subFile);
						try {
							subFile.delete();
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	
	/**
	 * 通过组件id 获取其是否对应过H5ResourceUpdateSession 验证url对应的资源是否有效,并返回该url对应的离线客户端url
	 * @param widgetID
	 * @param urlToMatchLocalH5Resources
	 * @return
	 */
	public String verifyURLMatch(String widgetID,String urlToMatchLocalH5Resources){
		LogUtils.d(TAG, "程序阶段：通过H5ResourceUpdateSessionManager 验证url匹配性");
		H5ResourceUpdateSession h5ResourceUpdateSession = H5ResourceUpdateSessionHashMap.get(widgetID);
		if (h5ResourceUpdateSession != null) {
			LogUtils.d(TAG, "H5ResourceUpdateSessionManager中存在widget=" + widgetID + "对应的session");
			return h5ResourceUpdateSession.matchURLResouceWithLocalH5Resources(urlToMatchLocalH5Resources);
		}else{
			// Without a session, a direct file lookup is done only while offline; online with no
			// session the result is always "".
			if(!isNetWorkConntected()){
				String matchResultWhenDisconnectionNetWork = getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(widgetID,urlToMatchLocalH5Resources);
				if(!TextUtils.isEmpty(matchResultWhenDisconnectionNetWork)){
					return matchResultWhenDisconnectionNetWork;
				}else{
					return "";
				}
			}else{
				LogUtils.d(TAG, "组件ID " + widgetID + "  没有对应的H5ResourceUpdateSession存在");
			}
			return "";
		}
	}

	public synchronized void removeH5ResourceUpdateSessionByWidgetID(String widgetID){
		if (H5ResourceUpdateSessionHashMap.containsKey(widgetID)) {
			LogUtils.d(TAG, "H5ResourceUpdateSessionManager 移除了组件ID " + widgetID +"对应的H5ResourceUpdateSession");
			H5ResourceUpdateSessionHashMap.remove(widgetID);
		} else {
			LogUtils.d(TAG, "H5ResourceUpdateSessionManager 没有组件ID " + widgetID +"对应的H5ResourceUpdateSession，无需移除");
		}
	}
	
	public void removeAllH5ResourceUpdateSessions(){
		H5ResourceUpdateSessionHashMap.clear();
	}

	public int getH5ResourceUpdateSessionCount() {
		return H5ResourceUpdateSessionHashMap.size();
	}

	/**
	 * True for blacklisted IDs too, which is what keeps startH5ResourceUpdateTask from starting a
	 * session for them.
	 */
	public boolean isCorrespondingSessionInSessionManager(String widgetID) {
		return H5ResourceUpdateSessionHashMap.containsKey(widgetID) || isInBlackNames(widgetID);
	}
	
	public synchronized void  addInvalidateWidgetIDtoBlackName(String widgetID) {
		inValidateWidgetsArrayList.add(widgetID);
	}

	public boolean isInBlackNames(String widgetID) {
		if (inValidateWidgetsArrayList.contains(widgetID))
			return true;
		else
			return false;
	}

	/**
	 * 从Uri地址来获取widgetID
	 * 
	 * @param uriString
	 * @return widgetID
	 */
	public String getWidgetIDFromMatchedURI(String uriString) {
		// With suffix "example.com", host "abc.example.com" yields "abc", while "app.example.com"
		// and hosts on other domains yield null. Parse errors are caught and also give null.
		URI uri;
		try {
			//uri url域名解析后得到的字段，appid为域名前缀
			// 1 判断uri是否为null
			uri = URI.create(uriString);
			if(uri == null){
				return null;
			}
			String appidCandidate = uri.getHost();
			if (TextUtils.isEmpty(appidCandidate)) {
				LogUtils.d(TAG, "uri的host字段不匹配目标字符串");
				return null;
			}else{
				if((!appidCandidate.endsWith(urlMatchedHostString)) || appidCandidate.startsWith("app.")){
					LogUtils.d(TAG, "uri的host字段不匹配目标字符串");
					return null;
				}else{
					String widgetID = appidCandidate.replace("." + urlMatchedHostString, "");
					LogUtils.d(TAG, "uri的host字段匹配目标字符串，提取到的widgetID=" + widgetID);
					return widgetID;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e(TAG, "uri地址非法，无法解析!");
			return null;
		}
	}

	public String getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(String widgetID,String urlToMatchLocalH5Resources){
		// Returns null when the widget has no directory under data; callers turn that into "".
		String loaclFileAbsolutePath = GmuUtils.getSandBoxPathNoSlash() + "/data/" + widgetID;
		File localFileDirectory = new File(loaclFileAbsolutePath);
		if(!localFileDirectory.exists()){
			return null;
		}
		ArrayList<String> localH5ResourceArrayList = new ArrayList<String>();
		getLocalH5FilesPathArrayListWhenDisconnectionNetWork(loaclFileAbsolutePath,localH5ResourceArrayList);
		String matchResult = matchURLResouceWithLocalH5ResourcesWhenDisconnectionNetWork( urlToMatchLocalH5Resources,localH5ResourceArrayList,loaclFileAbsolutePath);
		return matchResult;
	}

	/**
	 * Each entry is stored with the current directory's path stripped. In a nested folder that
	 * prefix is the subdirectory, so data/abc/page/index.html is stored as "/index.html". The
	 * matcher logs this list but checks the file on disk itself.
	 */
	public void getLocalH5FilesPathArrayListWhenDisconnectionNetWork(String path,ArrayList<String> onversionDirectoryFilesAbsolutePath){
		File whetherOnversionDirectoryExists = new File(path);
		if(whetherOnversionDirectoryExists.exists()){
			File[] onversionDirectoryFiles = whetherOnversionDirectoryExists.listFiles();
			if(onversionDirectoryFiles.length == 0){
				LogUtils.d(TAG,"进入url匹配检查准备程序-----H5资源整体目录正式文件是空的!");
				return;
			}else{
				for(File onversionDirectoryFile:onversionDirectoryFiles){
					if(onversionDirectoryFile.isDirectory()){
						LogUtils.d(TAG, "进入url匹配检查准备程序-----当前本地文件夹路径:" + onversionDirectoryFile.getAbsolutePath());
						getLocalH5FilesPathArrayListWhenDisconnectionNetWork( onversionDirectoryFile.getAbsolutePath(),onversionDirectoryFilesAbsolutePath);
					}else{
						LogUtils.d(TAG, "进入url匹配检查准备程序-----当前本地文件路径:" + onversionDirectoryFile.getAbsolutePath());
						onversionDirectoryFilesAbsolutePath.add(onversionDirectoryFile.getAbsolutePath().replace(path,""));
					}
				}
			}
		}else{
			LogUtils.d(TAG, "H5资源整体目录正式文件不存在!");
		}
	}

	public String matchURLResouceWithLocalH5ResourcesWhenDisconnectionNetWork(String originalUrl,ArrayList<String> localH5ResourcesAbsolutePath,String loaclFileAbsolutePath) {
		LogUtils.d(TAG, "本地H5资源文件路径集合：" + localH5ResourcesAbsolutePath.toString());
		String urlWithoutHash = originalUrl;
		String appendix = "";
		// The query or hash is only split off when the URL contains ".html"; otherwise it stays in
		// the path that is checked on disk.
		if (originalUrl.contains("?") || originalUrl.contains("#")) {
			int htmlIndex = originalUrl.indexOf(".html");
			if (htmlIndex != -1) {
				int keyPostionIndex = htmlIndex + ".html".length();
				appendix = originalUrl.substring(keyPostionIndex, originalUrl.length()); //附带参数部分
				urlWithoutHash = (originalUrl.split("\\.html"))[0] + ".html";
			}
		}
		// Takes the text after the first occurrence of the host suffix as the relative file path,
		// so the URL must contain the suffix; quote keeps the dots from acting as regex wildcards.
		String originalUrlToFetchDomainName = urlWithoutHash.split(Pattern.quote(urlMatchedHostString), -1)[1];
		String originalUrlRightPart = originalUrlToFetchDomainName;
		String matchedUrl = "";
		if(new File(loaclFileAbsolutePath+originalUrlRightPart).exists()){
			if (TextUtils.isEmpty(appendix)) {
				matchedUrl = loaclFileAbsolutePath+originalUrlRightPart;
			} else {
				matchedUrl = loaclFileAbsolutePath+originalUrlRightPart+appendix;
			}
		}
		if(TextUtils.isEmpty(matchedUrl)){
			LogUtils.d(TAG, "未找到任何与" + originalUrlRightPart + "匹配的本地文件地址");
		}
		return matchedUrl;
	}

	/**
	 * Needs HybridCore's context to be set; with no active network it reports false.
	 */
	public static boolean isNetWorkConntected(){
		boolean hasConntectedNetWork = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) HybridCore.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null){
			hasConntectedNetWork = activeNetInfo.isAvailable();
		}
		return hasConntectedNetWork;
	}

	/**
	 * 在本地离线web文件集合中寻找匹配的url
	 * @param appid
	 * @param urlToMatchLocalH5Resources
	 * @return
	 */
	public String getMatchedUrlFromLoaclFiles(String appid,String urlToMatchLocalH5Resources){
		String matchResult = getMatchedUrlFromLoaclFilesWhenDisconnectionNetWork(appid,urlToMatchLocalH5Resources);
		if(!TextUtils.isEmpty(matchResult)){
			return matchResult;
		}
		return "";
	}


	/**
	 * 开始h5资源更新任务
	 * @param widgetID
	 */
	public void startH5ResourceUpdateTask(final String widgetID){
		if(!H5ResourceUpdateSessionManager.getInstance().isCorrespondingSessionInSessionManager(widgetID)){
			if(isNetWorkConntected()){ //要更新的时候看网络
				// The thread gets its own Looper so the session can work on a message queue there.
				// Looper.loop blocks and keeps the thread alive, and it is entered only when a
				// session was actually created; otherwise the thread simply ends.
				new Thread(new Runnable() {
					@Override
					public void run() {
						H5ResourceUpdateSessionManager manager = H5ResourceUpdateSessionManager.getInstance();
						H5ResourceUpdateSession session = null;
						Looper.prepare();
						synchronized (manager.lock) {
							// Re-checked under lock on the worker thread because another request
							// for the same ID may have started a session since the outer checks.
							if(!manager.isProcessedH5ResourceUpdateWidgetID(widgetID)){ //判断widgetid是否已经进入更新流程
								session = manager.getNewH5ResourceUpdateSession(widgetID);
							}
						}
						if(session != null){
							session.startH5ResourceUpdateTask();
							Looper.loop();
						}
					}
				}).start();
			}
		}
	}

}
