/*
 * Exposes system operations to hybrid JavaScript pages: opening URLs and other containers,
 * soft-input and screen-capture window settings, scheme-event listening, and runtime permission
 * checks and requests. Each public method takes a JSONObject of parameters, validates it, acts on
 * the current Activity obtained from HybridCore, and reports through the IPluginCallback given to
 * setPluginCallback. That callback is expected to be set before any API call. Errors use code
 * 10001 for a missing parameter, 10002 for a malformed one and 10004 for internal failures. The
 * permission APIs share one name-to-Android-permission mapping and report each name as 1, 0 or -1.
 */
package com.wellebex.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.WindowManager;

import com.wellebex.gmubase.Interface.ISchemeCallBack;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.MiniAppInfo;
import com.wellebex.gmubase.manager.MiniAppNavigate;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.utils.SchemeUtils;
import com.wellebex.gmubase.widget.IHybridPage;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.update.GmuOfflinePackManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemJSAPI {
	//调用addSchemeListener时使用
	private static ISchemeCallBack mSchemeCallBack;
	/**
	 * Result channel back to the calling page; the API methods report success or failure through
	 * it.
	 */
	private IPluginCallback mPluginCallback = null;

	/**
	 * Per-name results sent to JavaScript: 1 granted, 0 denied but still askable, -1 denied with
	 * no rationale left to show, which is treated as permanent rejection.
	 */
	private static final int PERMISSION_GRANTED = 1;
	private static final int PERMISSION_DENIED = 0;
	private static final int PERMISSION_REJECT_ALWAYS = -1;

	public void setPluginCallback(IPluginCallback callback) {
		this.mPluginCallback = callback;
	}

	/**
	 * Hands the url to the system as an ACTION_VIEW intent from the current Activity, so whichever
	 * app is registered for the URI's scheme handles it.
	 */
	public void openURL(JSONObject config) {
		try {
			if (!config.has("url")) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[url]");
				}
				return;
			}

			String url = config.getString("url");
			if (TextUtils.isEmpty(url)) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]不能为空");
				}
				return;
			}

			// Uri.parse does no validation; if no app can handle the intent, startActivity throws
			// and the catch below reports 10004 with the exception message.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			Activity context = HybridCore.getInstance().getPageManager().getCurrentActivity();
			if (null != context) {
				context.startActivity(intent);
				mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
			} else {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
		}
	}

	/**
	 * Finds the preview manager by reflection, so this class runs without that component; a
	 * missing class gets its own 10004 message, while a missing method or a failure inside it gets
	 * the generic one.
	 */
	public void appPreview(JSONObject config) {
		try {
			Class clazz = Class.forName("com.wellebex.lightview.apppreview.AppPreviewManager");
			Method method = clazz.getMethod("startAppPreview", JSONObject.class, IPluginCallback.class);
			// Null receiver because startAppPreview is static; the callback is passed along so the
			// preview code reports its own result.
			method.invoke(null, config, mPluginCallback);
		} catch (ClassNotFoundException e) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:请加载LightIn组件才能进行appPreview");
			}
			e.printStackTrace();
		} catch (Exception e) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
			}
			e.printStackTrace();
		}
	}

	public void setSoftInputMode(JSONObject config) {
		try {
			if (!config.has("mode")) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[mode]");
				}
				return;
			}

			String mode = config.getString("mode");
			if (TextUtils.isEmpty(mode)) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[mode]不能为空");
				}
				return;
			}

			final Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
			if (null == activity) {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:当前Activity已销毁");
				}
				return;
			}

			// Matching is case-sensitive: "resize", "pan" and "nothing" map to the ADJUST_RESIZE,
			// ADJUST_PAN and ADJUST_NOTHING flags, and anything else, e.g. "Resize", fails with
			// 10002.
			final int inputMode;
			if (mode.equals("resize")) {
				inputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			} else if (mode.equals("pan")) {
				inputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
			} else if (mode.equals("nothing")) {
				inputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
			} else {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[mode]参数解析失败，不支持配置项" + mode);
				}
				return;
			}
			// Window changes must run on the UI thread; success is sent right after posting,
			// possibly before the mode is applied.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.getWindow().setSoftInputMode(inputMode);
				}
			});
			mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
		} catch (Exception e) {
			e.printStackTrace();
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
		}
	}

	/**
	 * Registers the shared scheme listener with SchemeUtils and answers the registering page with
	 * success, passing true as the second argument, the same flag used when scheme events are
	 * later delivered.
	 */
	public void addSchemeListener(JSONObject config) {
		if (mSchemeCallBack == null) {
			mSchemeCallBack = new ISchemeCallBack() {
				@Override
				public void onResult(String result, JSONObject jsonObject) {
					// Builds {url, extras}, leaving out url when empty and extras when null; a
					// failed put leaves the object partly filled, and delivery still goes ahead.
					JSONObject json = new JSONObject();

					try {
						if (!TextUtils.isEmpty(result)) {
							json.put("url", result);
						}
						if (jsonObject != null) {
							json.put("extras", jsonObject);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					IPluginCallback jsCallback = null;
					// Events go to whichever page is current when they arrive, not necessarily the
					// page that registered; its callback is looked up by page id under the key
					// "addSchemeListener".
					IHybridPage hybridPageView = (IHybridPage) HybridCore.getInstance().getPageManager().getCurrentPage();
					// Pages whose class simple name is CommonJsNativeFragment keep callbacks in a
					// separate manager reached by reflection; any reflection failure leaves
					// jsCallback null, so the event is dropped.
					if(hybridPageView.getClass().getSimpleName().equals("CommonJsNativeFragment")){
						try {
							Class manager = Class.forName("com.wellebex.jsnative.extend.module.LightJSCallbackManager");
							Method method = manager.getMethod("getInstance");
							Object object = method.invoke(null);
							Method getJSCallback = manager.getMethod("getJSCallback", String.class, String.class);
							jsCallback = (IPluginCallback)getJSCallback.invoke(object, hybridPageView.getPageId(), "addSchemeListener");
						} catch (Exception e) {

						}

					}else{
						HSJSCallbackManager manager = HSJSCallbackManager.getInstance();
						jsCallback = manager.getJSCallback(hybridPageView.getPageId(), "addSchemeListener");
					}
					if (jsCallback != null) {
						jsCallback.sendSuccessInfoJavascript(json, true);
					}
				}
			};
		}
		
		// Called only for its side effect of creating the singleton before the static
		// registration; the return value is discarded.
		SchemeUtils.getInstance();
		SchemeUtils.addCallBack(mSchemeCallBack);
		if (mPluginCallback != null) {
			mPluginCallback.sendSuccessInfoJavascript((JSONObject) null, true);
		}
	}

	/**
	 * Opens another container named by the container string, forwarding inputParams; openGmu
	 * returning 0 means success, and any other value is reported as a 10004 navigation failure.
	 */
	public void push(JSONObject params) {
		if (params == null) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:入参为空!");
			}
			return;
		}

		if (!params.has("container")) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[container]");
			}
			return;
		}

		// opt returns the raw value, so a number or object container falls through to the 10002
		// branch at the end.
		Object obj = params.opt("container");
		if (obj instanceof String) {
			String scheme = (String) obj;
			JSONObject inputParams = params.optJSONObject("inputParams");
			String startPage = "";
			String targetStartPage = ""; // 目标配置中的startPage
			String targetPage = "";
			if(inputParams != null){
				startPage = inputParams.optString("startPage");
			}
			int result;
			Bundle animationBundle = new Bundle();
			if ("lightweb".equals(scheme)) {
				GmuConfig config;
				String path = ""; //落地页或者离线包页面（原生）
				// Takes the route from startPage's hash fragment and drops any query, e.g.
				// "index.html#/detail?id=1" gives "/detail"; without "#" the path stays empty.
				if(!TextUtils.isEmpty(startPage)){
					int index = startPage.indexOf("#");
					if(index != -1){
						path = startPage.substring(index + 1); //路由路径
						int index2 = path.indexOf("?");
						if(index2!=-1){
							path = path.substring(0, index2);
						}
					}
				}
				config = GmuManager.getInstance().parseGmuConfig(scheme, path, null);

				//判断离线包页面（原生）落地页
				if(config != null && config.getInputParams() != null){
					targetStartPage = config.getInputParams().optString("startPage");

					// Slashes are stripped from both startPage and targetPage so the contains
					// check below ignores them.
					if(!TextUtils.isEmpty(startPage))
						startPage = startPage.replaceAll("/", "");
					if(!TextUtils.isEmpty(targetStartPage)){
						int index = targetStartPage.indexOf(".vhost.light.com");
						if(index != -1){
							index = index + 17;
							String matchUrl = targetStartPage.substring(0,index);
							List<Object> result2 = GmuOfflinePackManager.getInstance().getMatchedUrlFromLocalFiles(matchUrl);
							// When the offline pack reports "useLocal", element 1 is the local
							// page; otherwise the configured start page is used as is.
							if(result2!=null && "useLocal".equalsIgnoreCase((String)result2.get(0))){
								targetPage = (String) result2.get(1);
							}else{
								targetPage = targetStartPage;
							}
						}else{
							targetPage = targetStartPage;
						}
						targetPage = targetPage.replaceAll("/", "");
					}
				}

				if(startPage.contains(targetPage) && !TextUtils.isEmpty(path)){
					//当目标页 为  离线包页面（原生）时，所访问页面为落地页
					result = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity()
							, scheme, path, inputParams, animationBundle);
				}else {
					result = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity()
							, "gmu://" + scheme, inputParams, animationBundle);
				}

			} else if ("miniapp".equals(scheme)) {
				// 小程序模式下以非独立模式打开小程序时，需拦截并给出提示
				String key = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(HybridCore.getInstance().getCurretnXUIKey());
				// Defaults to true when inputParams or the standaloneMode flag is absent.
				boolean standaloneMode = inputParams == null || inputParams.optBoolean("standaloneMode", true);
				// Refuses non-standalone opening only while in mini-app mode and the launch-mode
				// flag for the current mini-app key is set.
				if (HybridCore.getInstance().isMiniAppMode() && MiniAppInfo.getMiniAppLaunchMode(key) && !standaloneMode) {
					if (mPluginCallback != null) {
						mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:跳转失败");
					}
					return;
				}
				result = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity()
						, "gmu://" + scheme, inputParams, animationBundle);
			} else {
				result = GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity()
						, "gmu://" + scheme, inputParams, animationBundle);
			}

			if (result == 0) {
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript((JSONObject)null);
				}
			} else {
				if (mPluginCallback != null) {
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:跳转失败");
				}
			}
		} else {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[container]");
			}
		}
	}

	/**
	 * api_Android_System_检查权限
	 * @param config
	 */
	public void checkPermission(JSONObject config) {
		// Checks without prompting: each name maps to Android permissions and reports 1 only when
		// all are held, else 0; "bluetooth" maps to none and always reports 1.
		try {
			if (checkCommonPermissionParams(config)) {
				JSONArray permissionList = config.optJSONArray("permissionList");
				JSONObject resultJson = new JSONObject();
				for (int i = 0; i < permissionList.length(); i++) {
					String checkName = permissionList.optString(i);
					// An empty entry or an unknown name aborts the whole call with 10002,
					// discarding results already gathered.
					if (checkName.isEmpty()) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "[" + checkName + "]不支持的参数");
						return;
					}
					String[] permissions = getPermission(checkName);
					if (permissions == null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "[" + checkName + "]不支持的参数");
						return;
					}
					if(permissions.length == 0){
						//不检查蓝牙权限，给出已经获得权限的结果
						resultJson.put(checkName, PERMISSION_GRANTED);
					}else {
						int isGranted = checkPermission(permissions);
						resultJson.put(checkName, isGranted);
					}

				}
				mPluginCallback.sendSuccessInfoJavascript(resultJson);
			}
		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
		}
	}

	/**
	 * api_Android_System_检查授权
	 * @param config
	 */
	public void checkThenRequestPermission(JSONObject config) {
		// Names needing no Android permission are filled in as granted up front; the permissions
		// of all other names are pooled into one list and requested in a single PermissionsHelper
		// call.
		try {
			if (checkCommonPermissionParams(config)) {
				JSONArray paramsPermissionList = config.optJSONArray("permissionList");
				final JSONObject resultJson = new JSONObject();
				List<String> notGrantedList = new ArrayList<>();
				for (int i = 0; i < paramsPermissionList.length(); i++) {
					String checkName = paramsPermissionList.optString(i);
					if (checkName.isEmpty()) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "["+checkName + "]不支持的参数");
						return;
					}
					String[] permissions = getPermission(checkName);
					if (permissions == null) {
						mPluginCallback.sendFailInfoJavascript(null, "10002", "[" + checkName + "]不支持的参数");
						return;
					}
					if (permissions.length == 0) {
						resultJson.put(checkName, PERMISSION_GRANTED);
					} else {
						// The pooled list can hold duplicates, e.g. "externalStorage" and
						// "photoLibrary" both add WRITE_EXTERNAL_STORAGE.
						notGrantedList.addAll(Arrays.asList(permissions));
					}
				}

				if (notGrantedList.isEmpty()) {
					mPluginCallback.sendSuccessInfoJavascript(resultJson);
				}else {
					final JSONArray array = paramsPermissionList;
					PermissionsHelper.checkPermission(HybridCore.getInstance().getCurrentActivity(), notGrantedList.toArray(new String[0]), new PermissionCallBack() {
						@Override
						public void onSucessed(Bundle bundle) {
							// A null bundle is taken to mean everything requested is granted, so
							// every listed name is set to 1.
							if (bundle == null) {
								for (int i = 0; i < array.length(); i++) {
									String checkName = array.optString(i);
									try {
										resultJson.put(checkName, PERMISSION_GRANTED);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								mPluginCallback.sendSuccessInfoJavascript(resultJson);
							}else {
								String result_permissions[] = bundle.getStringArray("result_permissions");
								int result_grantresult[] = bundle.getIntArray("result_grantresult");
								// Both arrays must exist, be non-empty and have equal length,
								// because index g pairs each permission with its grant result.
								if (result_permissions == null || result_grantresult == null || result_grantresult.length <= 0 || result_permissions.length != result_grantresult.length) {
									mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
									return;
								}
								for (int i = 0; i < array.length(); i++) {
									String checkName = array.optString(i);
									String[] permissions = getPermission(checkName);
									try {
										if (permissions == null) {
											mPluginCallback.sendFailInfoJavascript(null, "10002", "[" + checkName + "]不支持的参数");
											return;
										}
										if (permissions.length == 0) {
											resultJson.put(checkName, PERMISSION_GRANTED);
										} else{
											// Each denied permission costs 1 if a rationale can
											// still be shown and 1000 if not. E.g. location with
											// FINE denied-but-askable and COARSE granted scores
											// -1, giving 0; a single permanent denial gives at
											// most -1000, giving -1. A permission absent from the
											// results adds nothing.
											int score = 0; // 累计各权限的授权结果，0 表示全部已授予

											for (String _permission : permissions) {
												for (int g = 0; g < result_permissions.length; g++) {
													if (_permission.equals(result_permissions[g])) {
														if(result_grantresult[g] == PackageManager.PERMISSION_GRANTED){
															score += 0;
														}else {
															if (ActivityCompat.shouldShowRequestPermissionRationale(HybridCore.getInstance().getCurrentActivity(), _permission)){
																score -= 1;
															}else{
																score -= 1000;  // 被永久拒绝
															}
														}
														// Stops at the first result entry matching this
														// permission.
														break;
													}
												}

											}
											if(score == 0){
												resultJson.put(checkName, PERMISSION_GRANTED);
											}else if(score < 0 && score > -1000) {
												resultJson.put(checkName, PERMISSION_DENIED);
											}else {
												resultJson.put(checkName, PERMISSION_REJECT_ALWAYS);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								mPluginCallback.sendSuccessInfoJavascript(resultJson);
							}
						}

						@Override
						public void onFailed(Bundle bundle) {
							// Any failure from the helper is reported as a generic 10004 with no
							// per-name results.
							mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
						}
					}, false, true);
				}
			}
		} catch (JSONException e) {
			mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
		}
	}

	/**
	 * 处理permissionList参数缺失、类型错误等异常处理
	 * @param config
	 * @return
	 */
	private boolean checkCommonPermissionParams(JSONObject config){
		// Sends its own error before returning false, so callers only need to stop on false.
		if (!config.has("permissionList")) {
			mPluginCallback.sendFailInfoJavascript(null, "10001", "无[permissionList]参数");
			return false;
		}

		Object oo = null;
		try {
			// get throws only for a missing key, already ruled out above; on a throw oo simply
			// stays null.
			oo = config.get("permissionList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(oo == null || oo == JSONObject.NULL){
			mPluginCallback.sendFailInfoJavascript(null, "10001", "无[permissionList]参数");
			return false;
		}

		// Non-array values such as strings or objects get 10002, while absence, JSON null and an
		// empty array get 10001.
		if(!(oo instanceof JSONArray)){
			mPluginCallback.sendFailInfoJavascript(null, "10002", "[permissionList]不支持的参数");
			return false;
		}

		JSONArray array = config.optJSONArray("permissionList");
		if (array == null) {
			mPluginCallback.sendFailInfoJavascript(null, "10001", "无[permissionList]参数");
			return false;
		}

		if(array.length() == 0){
			mPluginCallback.sendFailInfoJavascript(null, "10001", "[permissionList]参数为空");
			return false;
		}

		return true;
	}

	/**
	 * 根据传入的字符串类型返回对应的权限数组
	 * @param typeName
	 * @return 权限数组
	 */
	private String[] getPermission(String typeName){
		// Unrecognized names fall through the switch and return null, which callers treat as
		// unsupported; an empty array marks a name that needs no runtime permission.
		String[] per = null;
		switch (typeName){
			case "camera":
				per = new String[]{Manifest.permission.CAMERA};
				break;
			case "phoneState":
				per = new String[]{Manifest.permission.READ_PHONE_STATE};
				break;
			case "photoLibrary": // 和存储一样
			case "externalStorage":
				per = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
				break;
			case "microphone":
				per = new String[]{Manifest.permission.RECORD_AUDIO};
				break;
			case "calendar":
				per = new String[]{Manifest.permission.WRITE_CALENDAR};
				break;
			case "location":
				per = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
				break;
			case "contact_r": // 只读取联系人
				per = new String[]{Manifest.permission.READ_CONTACTS};
				break;
			case "contact_w": // 只可写联系人
				per = new String[]{Manifest.permission.WRITE_CONTACTS};
				break;
			case "bluetooth":
				per = new String[]{};
				break;
		}
		return per;
	}


	/**
	 *
	 * 检查权限数组是否全部已授予
	 * @param per 权限数组
	 * @return 1 全部已授予, 0 未全部授予
	 */
	private int checkPermission(String[] per){
		// Sums checkSelfPermission results, 0 for granted and -1 for denied, so any denial makes
		// the sum nonzero; e.g. two permissions with one denied sum to -1 and return 0.
		Activity activity = HybridCore.getInstance().getCurrentActivity();
		int result = 0;
		for(String _per : per){
			if(activity != null){
				result += ActivityCompat.checkSelfPermission(activity, _per);
			}
		}

		return result == 0 ? 1 : 0;
	}
	
	/**
	 * Opens this app's details page in system settings, where the user can change permissions; no
	 * result is sent through the callback.
	 */
	public void settingPermission(JSONObject params){
		Activity activity = HybridCore.getInstance().getCurrentActivity();
		Intent intent = new Intent();
		// Needed when starting an activity from a non-Activity context, and opens the settings
		// screen in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.parse("package:" + activity.getPackageName()));
		activity.startActivity(intent);
	}

	/**
	 * api_Android_System_安全截屏
	 * @param params
	 */
	public void openScreenSecure(JSONObject params){
		// FLAG_SECURE keeps the window's content out of screenshots and non-secure displays;
		// success is sent from the UI thread only after the flag is set.
		final Activity activity = HybridCore.getInstance().getCurrentActivity();
		if (activity == null) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
				}
			}
		});
	}

	/**
	 * 关闭安全截屏
	 * @param params
	 */
	public void closeScreenSecure(JSONObject params){
		// Clears the same FLAG_SECURE on the current Activity's window, again on the UI thread
		// before reporting success.
		final Activity activity = HybridCore.getInstance().getCurrentActivity();
		if (activity == null) {
			if (mPluginCallback != null) {
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
			}
			return;
		}

		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				if (mPluginCallback != null) {
					mPluginCallback.sendSuccessInfoJavascript(new JSONObject());
				}
			}
		});
	}
}
