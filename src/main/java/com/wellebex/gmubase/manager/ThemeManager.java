/*
 * Keeps the registered theme names and the active theme, and turns the active theme into
 * file-system paths for themed resources. The theme list is persisted as a JSON array in shared
 * preferences. At construction the active theme is read from HybridCore's in-memory config, then
 * from its persisted config, and otherwise falls back to "default". switchTheme writes both
 * configs and sends a local broadcast, and it accepts only a theme already added with registTheme.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主题管理器
 * 
 */

public class ThemeManager {
	private String currentTheme = "default";
	private ArrayList<String> themeList = new ArrayList<String>();
    private Gson gson = null;

    private static ThemeManager mInstance;


    public ThemeManager() {
    	super();
    	gson = new Gson();
		themeList = gson.fromJson(SharedPreferencesManager.getStringPreferenceSaveValue("themelist"), new TypeToken<List<String>>() {
		}.getType());
		// fromJson yields null when the preference is absent, so an empty list takes its place.
		if(themeList == null){
			themeList = new ArrayList<String>();
		}
		currentTheme = HybridCore.getInstance().readMemoryConfig("current_theme");
		if(TextUtils.isEmpty(currentTheme)){
			currentTheme = HybridCore.getInstance().readConfig("current_theme");
			if(TextUtils.isEmpty(currentTheme)){
				currentTheme = "default";
			}
		}

		LogUtils.d("HSLight", "currentTheme =" + currentTheme);
	}


    public synchronized static ThemeManager getInstance() {
        if(mInstance == null){
        	mInstance = new ThemeManager();
        }
        return mInstance;
    }

    /**
     * 注册主题
     * @param theme
     */
    public void registTheme(String theme){
    	// Empty names and duplicates are ignored. "default" is added with the first registered
    	// theme so it can be switched back to, then the whole list is rewritten to preferences.
    	if(TextUtils.isEmpty(theme) || themeList == null || themeList.contains(theme)){
    		return;
    	}
    	themeList.add(theme);//将主题添加到数组中
		if(!themeList.contains("default"))
			themeList.add("default");

    	String themeJsonArray = gson.toJson(themeList);//把主题转化成string字符串
		SharedPreferencesManager.setPreferenceValue("themelist",themeJsonArray);//将主题列表存起来
    }


    public String getCurrentTheme() {
		return currentTheme;
	}

    /**
     * 改变主题：代价 是存磁盘 并 通知hybridgmu进行倒退数码刷新
     * @param currentTheme 切换至的最新主题
     * @return 是否合法切换
     */
    public boolean switchTheme(String currentTheme){
		if(TextUtils.isEmpty(currentTheme)){
			return false;
		}
		if(themeList != null && !themeList.contains(currentTheme)){
			LogUtils.d("HSLight", "需要切换的主题未注册");
			return false;
		}
		// The comparison ignores case, so a name that differs from the current theme only in case
		// returns false and changes nothing.
		if(currentTheme.equalsIgnoreCase(this.currentTheme)){
			return false;
		}

		this.currentTheme = currentTheme;
		// Both the persisted and the in-memory config are written, and the constructor reads both,
		// so a newly built manager picks up the same theme.
		HybridCore.getInstance().writeConfig("current_theme", this.currentTheme);
		HybridCore.getInstance().writeMemoryConfig("current_theme", this.currentTheme);

		// 广播通知主题已切换
		Intent swtichTheme = new Intent ("SwitchTheme");
		swtichTheme.putExtra("currentTheme", this.currentTheme);
		LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(swtichTheme);
		return true;
	}

	public String getCurrentThemePath(){
		// Example: theme "dark" gives QII_LOCAL_PATH + "res/dark/" where the separator is '/',
		// while "default" gives QII_LOCAL_PATH itself. Callers append the file name directly, so
		// QII_LOCAL_PATH has to end with a separator.
		if(currentTheme.equalsIgnoreCase("default")){
			return AppConfig.QII_LOCAL_PATH;

		}else{
			StringBuilder sb = new StringBuilder();
			sb.append(AppConfig.QII_LOCAL_PATH);
			sb.append("res");
			sb.append(File.separator);
			sb.append(currentTheme);
			sb.append(File.separator);
			return sb.toString();
		}
	}

	/**
	 * 如果当前主题中没有该文件则使用默认路径下的文件
	 * @param filename
	 * @return
	 */
	public String getCurrentThemePathWithFileName(String filename){
		String file =  getCurrentThemePath() + filename;

		if(!GmuUtils.fileIsExists(file)){//主题路径中没有的话,去default下面找
			file = AppConfig.QII_LOCAL_PATH + filename;//没有的话就默认拿default下的图
		}
		return file;
	}

}
