/*
 * Maps a dotted action name to a plugin object through ClassUtil and ClassManager, then gives the
 * plugin an IPluginCallback. It checks the action's module prefix with JSAPIManager against the
 * WebView's current bundle URL, then reflectively calls the method named by the last segment,
 * passing a JSONObject. exec reports results and errors through WellebexJSBridgeCallback, keyed by
 * callbackId. execSync returns a JSON string directly. The only state the two share is the WebView
 * given to the constructor.
 */
package com.wellebex.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.wellebex.JSAPI.HSJSSyncResult;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.JSAPIManager;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridge {

	/**
	 * Every call reads this WebView's tag as the page id and hands the WebView to each callback;
	 * if it is null, pageUniqueID stays null.
	 */
	private WebView mWebView = null;

	/**
	 * The Context is accepted but not stored.
	 */
	public WellebexJSBridge(Context cont, WebView webView) {
		mWebView = webView;
	}

	/**
	 * Asynchronous path: outcomes reach JavaScript through the callback, not the return value. An
	 * empty action returns null after code 10000; every other path returns "".
	 */
	@JavascriptInterface
	public String exec(String url, String action, String callbackId,
			String argu) {
		LogUtils.d("HsJSBridge", "url:" + url + ",action:" + action
				+ ",callbackId:" + callbackId + ",argu:" + argu);

		if (TextUtils.isEmpty(action)) { // 无法解析
			(new WellebexJSBridgeCallback(callbackId, mWebView))
					.sendFailInfoJavascript(null, "10000",
							"\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:");
			return null;
		}
		String className = ClassUtil.getClassFromName(action);
		if (className != null) { // 可以调用到
			Class claz = ClassManager.getClass(className);
			if (claz != null) {
				String pageUniqueID = null;
				if(mWebView != null){
					pageUniqueID = (String) mWebView.getTag();
				}
				// Example: "push.addEventListener" gives "addEventListener"; an action without a
				// dot yields the whole string because lastIndexOf returns -1.
				String methodName = action.substring( action.lastIndexOf(".")+1);
				Object obj = ClassManager.newInstance(claz);
				Object callbackRes;
				WellebexJSBridgeCallback pageCallback = new WellebexJSBridgeCallback(callbackId, mWebView);
				// Only these two listener actions take a callback from HSJSCallbackManager, keyed
				// by page id, method and callbackId, instead of the one-off pageCallback.
				if (action.equals("push.addEventListener") || action.equals("system.addSchemeListener")) {
					callbackRes = ClassManager.invoke(obj, "setPluginCallback",
							new Object[] { HSJSCallbackManager.getInstance().getJSCallback(pageUniqueID, methodName, callbackId, mWebView) },
							new Class[] { IPluginCallback.class });
				} else {
					callbackRes = ClassManager.invoke(obj, "setPluginCallback",
							new Object[] { pageCallback },
							new Class[] { IPluginCallback.class });
				}
				if (callbackRes == null) {
					(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action + "\u672a\u5b9e\u73b0setPluginCallback\u65b9\u6cd5!");
				}
				JSONObject jsonObj = null;
				try {
					// Empty input and the JavaScript strings "null" and "undefined" become an
					// empty object so parsing succeeds.
					if (TextUtils.isEmpty(argu)||argu.equals("null") || argu.equals("undefined")) {
						argu = "{}";
					}
					jsonObj = new JSONObject(argu);
					// These keys are put after parsing, so they overwrite same-named keys sent by
					// the page.
					if(!TextUtils.isEmpty(pageUniqueID)){
						jsonObj.put("pageid", pageUniqueID);
					}

					if(!TextUtils.isEmpty(callbackId)){
						jsonObj.put("callbackid", callbackId);
					}

					try {
						if (obj != null && methodName != null) {
							// 确认目标方法存在，否则抛出NoSuchMethodException
							obj.getClass().getMethod( methodName, new Class[] { JSONObject.class });
							// For "push.addEventListener" the module is "push"; with no dot,
							// indexOf gives -1, substring throws, and the outer catch sends code
							// 10004.
							String moduleID = action.substring(0, action.indexOf("."));
							// 按WebView当前页面的地址检查权限，不用页面传入的url
							if(JSAPIManager.getInstance().requestAction(pageCallback.getBundleUrl(), moduleID)){
								Object objres = ClassManager.invoke(obj, methodName,
										new Object[] { jsonObj },
										new Class[] { JSONObject.class });
								if (objres == null) {
									(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
								}
							}else{
								(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10005", "\u65e0\u6743\u9650\u7684API:[" + action + "]");
								// A permission denial (code 10005) returns at once; other failures
								// fall through to the final return.
								return "";
							}
						} else {
							(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
						}
					} catch (NoSuchMethodException e) {
						(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:"+ e.getMessage());
					}
				} catch (JSONException ex) {
					(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + ex.getMessage());
				} catch (Exception exception) {
					(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10004", "API\u5185\u90e8\u9519\u8bef:" + exception.getMessage());
				}
			} else {
				(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
			}
		} else {
			(new WellebexJSBridgeCallback(callbackId, mWebView)).sendFailInfoJavascript(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
		}
		return "";
	}

	/**
	 * Synchronous path: with no callbackId, errors come back in the returned string, and any
	 * exception becomes code 10004.
	 */
	@JavascriptInterface
	public String execSync(String url, String action, String argu) { // LightJSBridge.callSync：结果由方法同步返回
		HSJSSyncResult syncResult = new HSJSSyncResult();
		try {
			String className = TextUtils.isEmpty(action) ? null : ClassUtil.getClassFromName(action);
			Object obj = className == null ? null : ClassManager.newInstance(ClassManager.getClass(className));
			// A null or empty action, or a null instance, returns code 10000 before the permission
			// check.
			if (obj == null) {
				return syncResult.generateFailInfoString(null, "10000", "\u4e0d\u652f\u6301\u6216\u672a\u96c6\u6210\u7684API:" + action);
			}
			// 按WebView当前页面的地址检查权限，不用页面传入的url
			WellebexJSBridgeCallback pageCallback = new WellebexJSBridgeCallback(null, mWebView);
			if (!JSAPIManager.getInstance().requestAction(pageCallback.getBundleUrl(), action.substring(0, action.indexOf(".")))) {
				return syncResult.generateFailInfoString(null, "10005", "\u65e0\u6743\u9650\u7684API:[" + action + "]");
			}
			JSONObject jsonObj = new JSONObject(TextUtils.isEmpty(argu) || argu.equals("null") || argu.equals("undefined") ? "{}" : argu);
			// issync marks the call as synchronous; the page-supplied url only fills bundleurl
			// when argu lacks one.
			jsonObj.put("issync", true);
			if (!jsonObj.has("bundleurl")) {
				jsonObj.put("bundleurl", url);
			}
			ClassManager.invoke(obj, "setPluginCallback", new Object[] { pageCallback }, new Class[] { IPluginCallback.class });
			Object objres = ClassManager.invoke(obj, action.substring(action.lastIndexOf(".") + 1), new Object[] { jsonObj }, new Class[] { JSONObject.class });
			// Only a String result counts as the synchronous answer; null or another type yields
			// code 10000.
			if (objres instanceof String) {
				return (String) objres;
			}
			return syncResult.generateFailInfoString(null, "10000", "\u4e0d\u652f\u6301\u540c\u6b65\u8c03\u7528\u7684API:" + action);
		} catch (Exception e) {
			return syncResult.generateFailInfoString(null, "10004", "API\u5185\u90e8\u9519\u8bef:" + e.getMessage());
		}
	}
}
