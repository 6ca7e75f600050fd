/*
 * Runs application startup in a fixed order: analytics, then a mini-app preload service if the
 * "miniapp" config exists, then an optional file module, then crash reporting tagged with the
 * framework version and manifest channel, and finally push. Optional modules are reached by
 * reflection and their failures are swallowed or printed. getInstance lazily creates an instance
 * that holds no state.
 */
package com.wellebex.gmubase.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.crash.CrashUserInfo;
import com.wellebex.gmubase.crash.LightCrashManager;
import com.wellebex.gmubase.utils.BaseTool;

public class InitializerManager {
	private static InitializerManager mInitializerInstance = null;
	
	public static void init(Application application){
		initUMAnaly();
		preloadMini(application);
		initTbsFiles();
		//初始化崩溃收集服务
		initCrashService(application.getApplicationContext());

		//初始化推送服务
		AbstractPushManager.init(application);
		// The push service is started only if AbstractPushManager.init produced an instance.
		if(AbstractPushManager.getInstance()!=null){
			AbstractPushManager.getInstance().initPushService(application.getApplicationContext());
		}

	}
	
	public static InitializerManager getInstance(){
		
		if(mInitializerInstance == null){
			
			mInitializerInstance = new InitializerManager();
		}
		return mInitializerInstance;
	}
	private static void initTbsFiles() {
		try {
			Class<?> aClass = Class.forName("com.wellebex.filegmu.FileUtiles");
			// Creates the optional class through its no-argument constructor and calls init(); any
			// exception is ignored.
			aClass.getMethod("init").invoke(aClass.newInstance());
		} catch (Exception e) {
		}
	}
	private static void initCrashService(Context context) {
		CrashUserInfo crashUserInfo = new CrashUserInfo();
		crashUserInfo.setFWVersion(ModuleVersion.version);//框架版本信息
		// The channel comes from the manifest meta-data "UBAS_CHANNEL" and has any "ubasprefix_"
		// prefix stripped, so "ubasprefix_store1" becomes "store1"; other values are kept
		// unchanged.
		String channel = BaseTool.getApplicationMetaData(context,"UBAS_CHANNEL","");
		if(!TextUtils.isEmpty(channel)&& channel.startsWith("ubasprefix_")){
			channel = channel.substring("ubasprefix_".length(),channel.length());
		}
		crashUserInfo.setChannel(channel);
		LightCrashManager.getInstance().setUserInfo(crashUserInfo);
		LightCrashManager.getInstance().initServiceWithAppkey(context, "", "");
	}
	private static void initUMAnaly() {
		GmuManager.initUMAnaly();
	}
	
	private static void preloadMini(Context context) {
		//未配置miniapp模块时不预加载
		if(GmuManager.getInstance().loadGmuConfig("miniapp") != null) {
			//启动轻应用预加载服务
			try {
	            // The service class is loaded by name, and any failure to load it or start the
	            // service is only printed.
	            Class miniServiceClass = Class.forName("com.wellebex.miniapp.service.LMAPreloadService");

	            Intent intent = new Intent(context, miniServiceClass);
	            context.startService(intent);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}
}
