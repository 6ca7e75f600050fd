/*
 * Holds the single framework object for the process, created from an Application or Activity,
 * which wires together template lookup, page managers, config storage and the optional storage and
 * preview-log modules found by reflection. Page actions such as back, openPage and clearAllPages
 * go through getPageManager. That method returns a per-key PageManager while a mini-app key is set
 * and mini-program mode is off, and the global one otherwise. A lifecycle callback counts started
 * activities to track foreground and background and notify registered callbacks. getInstance
 * returns null until initHybridFramework has built the instance.
 */
package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.Interface.IAppPreviewLogManager;
import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.utils.DataCache;
import com.wellebex.gmubase.utils.Encrypt3Des;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridCore {

	private static final String TAG = "HybridCore";
	
	public static final Pattern SCHEMA_PATTERN = Pattern.compile("^\\w+://", Pattern.CASE_INSENSITIVE);
	private static HybridCore instance;
	/**
	 * Static in-memory key/value store behind readMemoryConfig, writeMemoryConfig and
	 * deleteMemoryConfig. It is never persisted, so its contents end with the process.
	 */
	private static Map<String, String> mMemoryConfig = new HashMap<String, String>();
	private TemplateParser templateParser;
	private PageManager mPageManager;
	/**
	 * Page managers keyed by mini-app key. The map is created by enterXUIMode or lazily by
	 * getPageManager, and each entry is created the first time its key is active.
	 */
	private HashMap<String, PageManager> mLMAPageManagers;
	private Context mContext = null;
	private HybridConfig mConfig;
	private static ILightStorageManager lightStorageManager = null;
	private static IAppPreviewLogManager  mAppPreviewLogManager=null;
	/**
	 * A non-empty value puts the core in mini-app mode (see isMiniAppMode). enterXUIMode sets it
	 * and exitXUIMode clears it.
	 */
	private String mMiniAppKey = null;
	/**
	 * When true, getPageManager ignores mMiniAppKey and always returns the global mPageManager.
	 */
	private boolean isMiniProgramAppMode=false;
	//应用后台切前台回调
	private ArrayList<IAppStateCallback> mAppStateCallbacks = null;
	/**
	 * Weak, so tracking the current activity never keeps a finished activity from being collected.
	 * The lifecycle callback refreshes it on every resume.
	 */
	private WeakReference<Activity> sCurrentActivityWeakRef;
	/**
	 * Static flag flipped by the lifecycle callback when the count of started activities moves
	 * between zero and non-zero.
	 */
	private static boolean isAppBackground=false;

	public boolean isIsAppBackground() {
		return isAppBackground;
	}

	/**
	 * 初始化Hybrid框架
	 * <p><strong> 注意: </strong> 
	 * <br/> 1. 如果在Application初始化HybridFramework框架。强烈建议在OnCreate中调用当前方法。当然也可以实现自定义的Application，并在自定义的
	 * Application的{@link android.app.Application#onCreate()}中调用当前方法。
	 * <p> 2. 一定要在AndroidManifest.xml中设置应用的Application, 否则将不能进行"后台模式"的判定中,如下
	 * <pre>
		&lt;application
		     android:name="com.wellebex.webcontainer.AnalysisApp" &gt;
		&lt;/application&gt;
	 * </pre>
	 * @param context 需要初始化的Context上下文， 一般为当前app的Application或者Activity
	 */
	public static void initHybridFramework(Context context){
		
		if(context==null){
			 LogUtils.e("HSLight", "HybridCore's context shouldn't be null!");
			 throw new IllegalArgumentException("HybridCore's context shouldn't be null!");
		}
		// For an Application the call is idempotent: repeating it with the same application
		// returns quietly, while a different application throws InstantiationException.
		if(context instanceof Application){
			
			Application application = (Application)context;
			if (instance != null) {
				
				if(instance.getContext() == application) {
					
					return;
				}
				
				LogUtils.e("HSLight", "Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
				throw new InstantiationException("Error: HybridCore perhaps has already be instanced, it can't be instanced again!");
			}
			
			// The constructor registers the lifecycle callback on the application, which is why
			// only an Application reaches this point.
			instance = new HybridCore(application);
			
			if(instance == null) {
				LogUtils.e("HSLight", "初始化失败,Error: HybridCore can't be instanced, perhaps system resource is not enough!");
				throw new NullPointerException("Error: HybridCore can't be instanced, perhaps system resource is not enough!");
			}
			else{
				// Gives the new instance to the application when the application is a
				// SingletonManagerApplication.
				if(application instanceof SingletonManagerApplication){
					
					((SingletonManagerApplication) application).addSingleton(instance);
				}
			}
			
			LogUtils.d("HSLight", "初始化成功");
		}
		else if(context instanceof Activity){
			
			// An Activity is reduced to its Application, so both kinds of context end in the same
			// single instance.
			Application application = ((Activity)context).getApplication();
			initHybridFramework(application);
		}
		else{
			
			// Any other context type, such as a Service, is rejected.
			LogUtils.e("HSLight", "HybridCore's context need be Application or Activity!");
			throw new IllegalArgumentException("HybridCore's context need be Application or Activity!");
		}
	}
	/**
	 * 初始化Hybrid框架
	 * <p><strong> 注意: </strong> 
	 * <br/> 1. 如果在Application初始化HybridFramework框架。强烈建议在OnCreate中调用当前方法。当然也可以实现自定义的Application，并在自定义的
	 * Application的{@link android.app.Application#onCreate()}中调用当前方法。
	 * <p> 2. 一定要在AndroidManifest.xml中设置应用的Application, 否则将不能进行"后台模式"的判定中,如下
	 * <pre>
		&lt;application
		     android:name="com.wellebex.webcontainer.AnalysisApp" &gt;
		&lt;/application&gt;
	 * </pre>
	 * @param context 需要初始化的Context上下文， 一般为当前app的Application或者Activity
	 * @param hasCustomPageManager 是否需要使用自定义的PageManager
	 */
	public static void initHybridFramework(Context context, boolean hasCustomPageManager) {
		// Initialisation runs first so getInstance is non-null. The flag goes to whatever
		// getPageManager returns at that moment, which is the global manager unless a mini-app key
		// is already set.
		initHybridFramework(context);
		getInstance().getPageManager().setHasCustomPageManager(hasCustomPageManager);
	}
	
	protected HybridCore(Context context){
		
		// Assigning the static field first means getInstance already returns this object while the
		// remaining fields are still being set up.
		this.instance = this;
		
		// Keeps the application context rather than the passed context, so the core never holds an
		// activity.
		mContext = context.getApplicationContext();
		
		templateParser = new TemplateParser(mContext);
		mPageManager = new PageManager();
		// Both optional modules are looked up by reflection; their static fields stay null when
		// the module is absent.
		initStorageModule(context);
		initAppPreviewLogManager();
		
		mConfig = new HybridConfig(mContext);
		
		mAppStateCallbacks = new ArrayList<IAppStateCallback>();
		//判断应用是否处于后台,用于记录是否切后台
		((Application)context).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
	}

	/**
	 * 初始化storage模块.
	 * @param context
	 */
	private static void initStorageModule(Context context){
		try {
			// Looks up an optional module. If any of the caught reflection failures occurs,
			// lightStorageManager is left as it was.
			Class lightStorageManger = Class.forName("com.wellebex.storage.LightStorageManager");
			if (lightStorageManger != null){
				// Calls the static getInstance(Context), which is why the receiver is null.
				Object obj = lightStorageManger.getMethod("getInstance",Context.class).invoke(null, context);
				// The object is only accepted if it implements ILightStorageManager; otherwise the
				// field is set to null.
				if (obj instanceof ILightStorageManager){
					lightStorageManager = (ILightStorageManager)obj;
				}else {
					lightStorageManager = null;
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	/**
	 * 初始化应用预览日志管理类
	 * 通过反射机制
	 */
	private static void initAppPreviewLogManager(){
		try {
			// Same lookup pattern as initStorageModule, but the module's getInstance takes no
			// arguments.
			Class appPreviewLogManager = Class.forName("com.wellebex.lightview.apppreview.AppPreviewLogManager");
			if (appPreviewLogManager != null){
				Object obj = appPreviewLogManager.getMethod("getInstance").invoke(null);
				if (obj instanceof IAppPreviewLogManager){
					mAppPreviewLogManager = (IAppPreviewLogManager)obj;
				}else {
					mAppPreviewLogManager = null;
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}



	/**
	 * Returns null when the preview-log module is not present, so callers must check the result.
	 */
	public static IAppPreviewLogManager getAppPreviewLogManager(){
		return mAppPreviewLogManager;
	}
	/**
	 * Returns null when the storage module is not present; clearScopeData and getScopeData check
	 * for this.
	 */
	public static ILightStorageManager getLightStorageManager(){
		return lightStorageManager;
	}

	/**
	 * Returns null if no activity has been resumed yet or if the resumed activity has been
	 * collected.
	 */
	public Activity getCurrentActivity(){
		return sCurrentActivityWeakRef ==null? null: sCurrentActivityWeakRef.get();
	}

	public void setCurrentActivity(Activity activity){
		this.sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
	}

	//读取指定小程序的manifest配置
	public JSONObject getMiniManifestConfig(String uniqueKey){
		// All mini-app manifests are stored as one JSON string under "miniappManifest" in the
		// multi-process store, with one entry per uniqueKey.
		final String applyUrl = MultiProcessDataHelper.getInstance().get("miniappManifest");
		JSONObject result = null;
		if(!TextUtils.isEmpty(applyUrl)){
			try {
				// optJSONObject yields null for a missing key or a non-object value; parse errors
				// are printed and also leave result null.
				result = new JSONObject(applyUrl).optJSONObject(uniqueKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The method never returns null: a missing manifest becomes an empty object.
		if(result==null){
			result = new JSONObject();
		}
		return result;
	}

	public void setMiniManifestConfig(String uniqueKey,JSONObject manifest){
		// An empty or null key is ignored.
		if(TextUtils.isEmpty(uniqueKey))
			return;
		// A null or JSONObject.NULL manifest means delete that key's entry.
		if(manifest==null||manifest==JSONObject.NULL){
			final String applyUrl = MultiProcessDataHelper.getInstance().get("miniappManifest");
			if(TextUtils.isEmpty(applyUrl))
				return;
			try {
				JSONObject oldJsonObject = new JSONObject(applyUrl);
				oldJsonObject.remove(uniqueKey);
				// Removing the last entry deletes the whole stored key instead of storing an empty
				// object.
				if(oldJsonObject.length()==0){
					MultiProcessDataHelper.getInstance().delete("miniappManifest");

				}else {
					MultiProcessDataHelper.getInstance().set("miniappManifest",oldJsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			final String applyUrl = MultiProcessDataHelper.getInstance().get("miniappManifest");
			try {
				// Merges into the stored map and replaces any previous manifest for the key. For
				// example, stored {"a":A} followed by set("b", B) gives {"a":A,"b":B}.
				JSONObject oldJsonObject = TextUtils.isEmpty(applyUrl)?new JSONObject():new JSONObject(applyUrl);
				oldJsonObject.put(uniqueKey,manifest);
				MultiProcessDataHelper.getInstance().set("miniappManifest",oldJsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static HybridCore getInstance(){

		// Only logs; callers still receive null.
		if(instance == null){
			
			LogUtils.d(TAG, "Error: HybridCore is null, perhaps it be released because GC!");
		}
		return instance;
	}
	
	public Context getContext(){
		
		return mContext;
	}
	
	public HybridConfig getConfig(){
		
		return mConfig;
	}

	public TemplateParser getTemplateParser(){
		
		// Recreated lazily, so this method never returns null.
		if(templateParser == null){
			
			LogUtils.d(TAG, "Error: templateParser is null, perhaps it be released because GC!");
			
			templateParser = new TemplateParser(mContext);
		}
	
		return templateParser;
	}
	
	/**
	 * 获取当前的PageManager。
	 * <p>需要注意的是，轻应用mode下， {@link #isMiniAppMode()}为TRUE, 返回值将根据{@link #mMiniAppKey}来确定。
	 * @see #mMiniAppKey
	 * @return
	 */
	public PageManager getPageManager(){

		// Example: after enterXUIMode("k1"), every call returns the same PageManager("k1"). After
		// exitXUIMode, or with mini-program mode on, the global manager is returned instead.
		if(isMiniAppMode()){
			if(!isMiniProgramAppMode){
				if (mLMAPageManagers == null) {
					mLMAPageManagers = new HashMap<String, PageManager>();
				}
				if (!mLMAPageManagers.containsKey(mMiniAppKey)) {
					PageManager pageManager = new PageManager(mMiniAppKey);
					mLMAPageManagers.put(mMiniAppKey, pageManager);
				}
				return mLMAPageManagers.get(mMiniAppKey);
			}
		}

		// The global manager is also recreated lazily.
		if(mPageManager == null){
			
			mPageManager = new PageManager();
		}
		return mPageManager;
	}

	/**
	 * 根据存储的PageManager
	 * @param schema
	 * @return
	 */
	public PageManager getMiniAppPageManager(String schema){

		// In mini-program mode getPageManager always returns the global manager. Otherwise schema
		// is used as the mini-app key, giving null when no manager was created for it.
		if(isMiniProgramAppMode()){
			return this.getPageManager();
		}else{
			return mLMAPageManagers == null ? null : mLMAPageManagers.get(schema);
		}
	}
	
	public HashMap<String, PageManager> getMiniAppPageManagers(){
		
		return mLMAPageManagers;
	}
	
	/**
	 * 当前app是否处于Mini模式。
	 * <p><strong> 注意: </strong> 当{@link #mMiniAppKey}不为空的时Mini程序处于Mini模式。
	 * @see #mMiniAppKey
	 * @return
	 */
	public boolean isMiniAppMode(){
		
		// Both a null key and an empty key mean not in mini-app mode.
		return !TextUtils.isEmpty(mMiniAppKey);
	}

	public boolean isMiniProgramAppMode(){
		return isMiniProgramAppMode;
	}

	public void setMiniProgramAppMode(boolean miniProgramAppMode) {
		isMiniProgramAppMode = miniProgramAppMode;
	}

	/**
	 * 规则：如果进程名与包名一致则判定为是在主进程
	 * @return
	 */
	public boolean isMainProcess(){
		// Finds this pid among the running processes and compares its name to the package name. If
		// the pid is not listed the name stays "", and any exception also leads to false.
		try {
			int pid = android.os.Process.myPid();
			String process="";
			ActivityManager mActivityManager = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					process = appProcess.processName;
					break;
				}
			}
			if(process.equals(getContext().getPackageName())){
				return true;
			}
		}catch (Exception e){

		}
		return false;
	}

	/**
	 *	进入到XUI模式, 内部固定了{@link #mMiniAppKey},并初始化了{@link #mLMAPageManagers}
	 */
	public void enterXUIMode(String appKey){
		// Readies the map and fixes the key. The PageManager for the key is created on the next
		// getPageManager call.
		if (mLMAPageManagers == null) {
			mLMAPageManagers = new HashMap<String, PageManager>();
		}
		mMiniAppKey = appKey;

	}
	/**
	 *	退出XUI模式,这个函数调用的时候需要注意调用的时机
	 */
	public void exitXUIMode(){
		// From here on getPageManager returns the global manager. Managers already made for keys
		// stay in the map and are reused if the same key is entered again.
		mMiniAppKey = null;
	}

	/**
	 * 获取当前XUI的APPKEY,用于区分当前程序是否处于xui模式.
	 * @return
	 */
	public String getCurretnXUIKey(){
		return mMiniAppKey;
	}


	/**
	 * 注册app状态回调函数
	 * @param callback
	 */
	public void registerAppStateCallbacks(IAppStateCallback callback){
		// Backed by an ArrayList, so registering a callback twice makes it fire twice. remove
		// drops only the first matching entry.
		mAppStateCallbacks.add(callback);
	}

	/**
	 * 注销app状态回调函数
	 * @param callback
	 */
	public void removeAppStateCallBacks(IAppStateCallback callback){
		mAppStateCallbacks.remove(callback);
	}

	/**
	 * 统一设置切场动画
	 * @param activity
	 * @param bundle
	 */
	public void setCustomAnimations(Activity activity, Bundle bundle){
		if (activity == null) {
			return;
		}
		// Bundle values override the configured defaults only for keys that are present. For
		// example, a bundle with only hl_key_anim_in takes the enter animation from the bundle and
		// the exit animation from the config.
		int animIn = getConfig().getAnimIn();
		int animOut = getConfig().getAnimOut();
		activity.overridePendingTransition(bundle != null && bundle.containsKey("hl_key_anim_in") ? bundle.getInt("hl_key_anim_in", animIn) : animIn,
				bundle != null && bundle.containsKey("hl_key_anim_out") ? bundle.getInt("hl_key_anim_out", animOut) : animOut);
	}
	/**
	 * 返回上一页面。
	 * <p><strong> 注意: </strong>当{@link #isMiniAppMode()} 为TRUE时，使用特有的PageManger来管理返回操作， 否则使用全局的PageManager来管理
	 * @see #getPageManager()
	 */
	public void back(){
		
		// Which stack is popped depends on the current mode, as chosen by getPageManager.
		PageManager pageManager = getPageManager();
		if(pageManager != null){
			
			pageManager.back();
		}
	}
	
	/**
	 * 返回前一页面
	 * @param key pageName属性值，如果为空则直接退回上一个界面
	 * 
	 * */
	public void back(String key){
		
		PageManager pageManager = getPageManager();
		
		if(pageManager != null){
			
			pageManager.back(key);
		}
	}
	
	public String getAbsolutePath(String path) {
		
		if (path != null) {
			
			while (path.startsWith("/")) {
				
				path = path.substring(1);
			}

			if (!SCHEMA_PATTERN.matcher(path).find()) {
				
				return getConfig().getDocBase() + path;
			}
		}
		return path;
	}
	
	public void setEncryptKey1(String sEncryptKey1) {
		
		// Writes a static field of Encrypt3Des, so the key applies to every encrypt and decrypt
		// call in the process.
		Encrypt3Des.sEncryptKey1 = sEncryptKey1;
	}
	
	public void setEncryptKey2(String sEncryptKey2) {
		
		Encrypt3Des.sEncryptKey2 = sEncryptKey2;
	}
	
	public String getEncryptValue(String key, String defVal) throws Exception{
		
		// A key that is not in the config returns "" rather than defVal. Otherwise the stored
		// App_lightgmu value is passed to decrypt together with defVal.
		if(!getInstance().getConfig().containKey(key)){
			
			return "";
		}
		String value = mConfig.getStringConfig(key, Scope_type.App_lightgmu, null);
		
		return Encrypt3Des.decrypt(value, defVal);
	}
	
	public String saveEncryptValue(String key, String value, String defVal) throws Exception{
		
		// Stores the encrypted form in the App_lightgmu scope, matching the scope getEncryptValue
		// reads, and returns the encrypted text.
		String encryptedValue = Encrypt3Des.encrypt(value, defVal);
		
		mConfig.setStringConfig(key, encryptedValue, Scope_type.App_lightgmu, null);
		
		return encryptedValue;
	}
	
	/* 获取全局App变量 */
	public Object readAppDataForKey(String key){
		
		// The data-cache methods below delegate to the static DataCache, so their values are
		// shared by every caller in the process.
		return DataCache.readAppDataForKey(key);
	}
	
	/*保存全局App变量*/
	public void writeAppDataForKey(String key, Object value){
		
		DataCache.writeAppDataForKey(key, value);
	}
	
	/* 获取全局App变量 */
	public Object readDataSet(String name, String key){
		
		return DataCache.readDataSetWithSet(name, key);
	}
	
	/*保存全局App变量*/
	public void writeDataSet(String name, String key, Object value){
		
		DataCache.writeDataSet(name, key, value);
	}
	
	/*除掉全局App变量*/
	public void removeDataSet(String name){
		
		DataCache.removeDataSet(name);
	}
	
	public String readConfig(String key){
		
		// The single-argument config methods use the App_lightgmu scope with a null scope name.
		return readConfig(key, Scope_type.App_lightgmu, null);
	}
	
	public String readConfig(String key, Scope_type scope_type, String scopeName){
		
		return mConfig.getStringConfig(key, scope_type, scopeName);
    }
	
	public Object readObject(String key, Scope_type scope_type, String scopeName){
		
		return mConfig.getObjectConfig(key, scope_type, scopeName);
    }
	
	public void writeConfig(String key, String value){
		
		writeConfig(key, value, Scope_type.App_lightgmu, null);
	}
	
	public void writeConfig(String key, String value, Scope_type scope_type, String scopeName){
		
		mConfig.setStringConfig(key, value, scope_type, scopeName);
	}
	public void writeObject(String key, Object value, boolean notifyWeb,Scope_type scope_type, String scopeName){
		
		mConfig.setObjectConfig(key, value, notifyWeb, scope_type, scopeName);
	}
	public void writeObject(String key, Object value, Scope_type scope_type, String scopeName){
		
		mConfig.setObjectConfig(key, value, scope_type, scopeName);
	}
	
	public void deleteConfig(String key){
		
		deleteConfig(key, Scope_type.App_lightgmu, null);
	}
	
	public void deleteConfig(String key, Scope_type scope_type, String scopeName){
		
		mConfig.deleteConfig(key, scope_type, scopeName);
	}

	/**清楚指定空间的数据*/

	public boolean clearScopeData(ILightStorageManager.Scope_type type, String scope) {
		// Returns false when the storage module is absent.
		if (getLightStorageManager() != null) {
			return getLightStorageManager().clearScopeData(type, scope);
		}
		return false;
	}

	/**获取指定空间所有数据*/

	public JSONObject getScopeData(ILightStorageManager.Scope_type type, String scope) {
		// Returns an empty object when the storage module is absent; otherwise the storage
		// manager's result is returned.
		JSONObject result = new JSONObject();
		if (getLightStorageManager() != null) {
			return getLightStorageManager().getScopeData(type, scope);
		}
		return result;
	}


	public String readMemoryConfig(String key){
		
		// Returns null for a key that was never written or has been deleted.
		return mMemoryConfig.get(key);
	}

	public void writeMemoryConfig(String key, String value){
		
		mMemoryConfig.put(key, value);
	}
	
	public void deleteMemoryConfig(String key){
		
		mMemoryConfig.remove(key);
	}
	
	public void switchToTab(int index){
	
		Activity activity = (Activity)getInstance().getPageManager().getCurrentPage();
	}
	/**
	 * 注销所有页面
	 */
	public void clearAllPages(){
		// Clears the stack selected by the current mode, not every PageManager.
		PageManager pageManager = getInstance().getPageManager();
		if(pageManager!=null)
		pageManager.clearAllPages();
	}
	/**
	 * 打开Activity
	 * 
	 * @param templateName	 activity对应的模板名称
	 * @param argument activity携带的参数
	 */
	public void openPage(String templateName, JSONObject argument) {

		openPage(templateName, argument, null);
	}
	/**
	 * 打开Activity
	 * 
	 * @param templateName	 activity对应的模板名称
	 * @param argument activity携带的参数
	 * @param extras 附加的启动参数
	 */
	public void openPage(String templateName, JSONObject argument, Bundle extras) {

		// Pages are started from the page manager's current activity; without one the call only
		// logs an error.
		FragmentActivity w = getPageManager().getCurrentActivity();
		if (w == null){
			Log.e(TAG, "Current activity is null!");
			return;
		}
		TemplateParser tplParser = getTemplateParser();
		// An unknown template name is logged and nothing is opened.
		TemplateItem tplItem = tplParser.getTemplate(templateName);
		if (tplItem == null) {
			Log.i(TAG,"undefined template '"+templateName+"'");
			return;
		}


		Intent i = new Intent();
		
		// A bundle supplied by the caller is reused and modified in place.
		if (extras == null){
			
			extras = new Bundle();
		}
		try {
			Class<?> clazz = Class.forName(tplItem.getClassname());
			if(clazz != null){
				
				// A Fragment cannot be started directly, so the "fragment_wrapper" template's
				// activity is launched and the fragment class name is passed in
				// "bundle_key_fragment_class".
				if(Fragment.class.isAssignableFrom(clazz)){
					
					TemplateItem wrapperTplItem = tplParser.getTemplate("fragment_wrapper");
					
					if(wrapperTplItem == null){
						Log.e(TAG, "fragment_wrapper activity is not defined in template.xml!");
						Log.e(TAG, String.format("can't open template %s class is %s!", templateName, tplItem.getClassname()));
						return;
					}
					
					// Fragment 需要由包装 Activity 承载
					clazz = Class.forName(wrapperTplItem.getClassname());
					
					extras.putString("bundle_key_fragment_class", tplItem.getClassname());
					
					i.setClass(w, clazz);
					
					// The wrapper's bundle is merged before the target template's bundle, so the
					// target wins for any key both define.
					extras.putAll(wrapperTplItem.getBundle());
				}
				else{
					
					i.setClass(w, clazz);
				}
				
				// Template bundle values also overwrite caller extras that use the same keys.
				extras.putAll(tplItem.getBundle());
			}else{
				Log.i(TAG,"undefined template '"+templateName+"'");
				return;
			}
		} catch (ClassNotFoundException e) {
			// A template class that cannot be loaded is logged and nothing is started.
			LogUtils.d(TAG, "ClassNotFoundException: %s", new Object[]{templateName + "::" + tplItem.getClassname()});
			return;
		}
		// Added after the template bundles, so the template name and the argument, stored as a
		// JSON string, override any keys of the same name.
		extras.putString("hl_key_template_name", templateName);
		if(argument != null) {
			extras.putSerializable("hl_key_argument", argument.toString());
		}

		i.putExtras(extras);

		// When a request code is present the page is started for a result, defaulting to code 0.
		if(extras.containsKey("hl_key_request_code")&&w!=null){
			
			w.startActivityForResult(i, extras.getInt("hl_key_request_code", 0));
		}else{
			w.startActivity(i);
		}
		// Runs after the start so the transition applies to it. Because it reads the merged
		// extras, templates can set hl_key_anim_in and hl_key_anim_out.
		setCustomAnimations(w,extras);
	}

	public void dataMigrate(){
		// Migration is skipped entirely without the storage module. The config and
		// shared-preferences steps run only if they report that they have not migrated yet.
		if(lightStorageManager == null){
			return;
		}
		if (mConfig != null && !mConfig.hasMigrated()){
			mConfig.doMigrate();
		}
		SharedPreferencesManager sharedPreferencesManager = new SharedPreferencesManager(getContext());
		if (!sharedPreferencesManager.hasMigrated()){
			sharedPreferencesManager.doMigrate();
		}

		// The weex storage step is attempted on every call that reaches this point.
		wxStorageMigrate(getContext());//直接迁移weex底层数据到新存储

	}


	/**
	 * 获取weex底层存储接口，并进行存储迁移.
	 * @param context
	 */
	private void wxStorageMigrate(Context context){
		try {
			// Looks up an optional class by reflection and calls doMigrate only when the instance
			// implements DataMigrateInterface. The caught reflection failures are ignored.
			Class wxStorageManger = Class.forName("com.taobao.weex.appfram.storage.DefaultWXStorage");
			if (wxStorageManger != null){
				Object obj = wxStorageManger.getMethod("getInstance",Context.class).invoke(null, context);
				if (obj instanceof ILightStorageManager.DataMigrateInterface){
					((ILightStorageManager.DataMigrateInterface)obj).doMigrate();
				}
			}
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		}
	}

	public void clearGlobalEventData() {
		EventChannelManager.getInstance().clearGlobalData();
	}

	private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback=new Application.ActivityLifecycleCallbacks() {
		// Counts activities that have been started but not yet stopped, across the whole
		// application.
		private int mActiveActivityCount = 0;


		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {
			// A zero-to-one transition means the app has come to the foreground. Callbacks are
			// notified before the count is incremented.
			if(mActiveActivityCount ==0){
				isAppBackground =false;
				Log.v(TAG,">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
				for(int i=0;i<mAppStateCallbacks.size();i++){
					IAppStateCallback callback = mAppStateCallbacks.get(i);
					if(callback!=null){
						callback.onActivated();
					}
				}
			}
			mActiveActivityCount++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Each resume records the current activity, then asks the optional anti-hijacking
			// module, if present, to cancel its pending notice.
			HybridCore.this.setCurrentActivity(activity);
			// 防劫持模块为可选模块，通过反射调用
			try {
				Object antiHijacking = Class.forName("com.wellebex.appsecuritygmu.utils.AntiHijackingUtil")
						.getDeclaredMethod("getInstance").invoke(null);
				antiHijacking.getClass().getMethod("cancelNotice").invoke(antiHijacking);
			}catch (Exception e){

			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			try {
				// On pause, the optional module is asked to schedule its delayed notice for the
				// paused activity; the next onActivityResumed cancels it.
				Object antiHijacking = Class.forName("com.wellebex.appsecuritygmu.utils.AntiHijackingUtil")
						.getDeclaredMethod("getInstance").invoke(null);
				antiHijacking.getClass().getMethod("alertNoticeDelayed", Activity.class).invoke(antiHijacking, activity);
			}catch (Exception e){

			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// A one-to-zero transition means the app has moved to the background.
			mActiveActivityCount--;
			if(mActiveActivityCount ==0){
				isAppBackground = true;
				Log.v(TAG,">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
				for(int i=0;i<mAppStateCallbacks.size();i++){
					IAppStateCallback callback = mAppStateCallbacks.get(i);
					if(callback!=null){
						callback.onDeactivated();
					}
				}
			}
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}


	};

	/**
	 * A RuntimeException, so callers of initHybridFramework need not declare it. It is thrown when
	 * a second, different application tries to initialise the core.
	 */
	public static class InstantiationException extends RuntimeException{
		public InstantiationException(String msg){
			super(msg, null);
		}
	}

	//应用前后台切换回调用函数
	public interface IAppStateCallback {

		//应用从后台切换到前台
		public void onActivated();
		//应用从前台切换到后台
		public void onDeactivated();
	}

}
