/*
 * Implements IPluginCallback by wrapping each result or error in a JSON object with an "info"
 * block of error fields and an optional "data" entry. It delivers that object to the page by
 * calling LightJSBridge.callbackFromNative with the callback id. Every send goes through a Handler
 * on the main looper, because WebView must be used on the UI thread. Message 6001 keeps the script
 * callback alive and 6002 marks it final. The WebView is held weakly, and nothing is sent when
 * callbackId is empty.
 */
package com.wellebex.plugin;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.JSAPI.JSErrors;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WellebexJSBridgeCallback implements IPluginCallback {

	private String callbackId = null;
	WeakReference<WebView> mWeakRefWebView;
	private String bundleUrl = null;
	/**
	 * Monitor that hands the URL read on the main thread back to the thread running the
	 * constructor.
	 */
	private Object sLockObject = new Object();

	/**
	 * Blocks the calling thread until the main thread has read the WebView's URL into bundleUrl.
	 * The runnable is posted while sLockObject is held, so it cannot notify before wait() releases
	 * the lock, and the notification is not lost. Do not call this on the main thread with a live
	 * WebView, because the posted runnable could not run while that thread waits.
	 */
	public WellebexJSBridgeCallback(String callbackId, WebView mWebView) {
		this.callbackId = callbackId;
		this.mWeakRefWebView = new WeakReference<WebView>(mWebView);
		if(mWeakRefWebView != null && mWeakRefWebView.get() != null){
			try {
				// 在主线程读取WebView的url，当前线程等待其完成
				synchronized (sLockObject) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							synchronized (sLockObject) {
								bundleUrl = mWeakRefWebView.get().getUrl(); 
		                        sLockObject.notify();
		                    }
						}
					});
					sLockObject.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void sendSuccessInfoJavascript(JSONObject result) {
		sendSuccessInfoJavascript(result,false);
	}

	@Override
	public void sendSuccessInfoJavascript(JSONArray result) {
		sendSuccessInfoJavascript(result,false);
	}

	@Override
	public void sendFailInfoJavascript(JSONObject result, String errorNo,
			String errorInfo) {
		sendFailInfoJavascript(result, errorNo, errorInfo,false);
	}

	@Override
	public void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo, String extInfo) {
		sendFailInfoJavascript(errorMessage, errorCode, errorNo, extInfo,false);
	}

	@Override
	public void sendFailInfoJavascript(String errorNo, String errorInfo) {
		sendFailInfoJavascript(errorNo, errorInfo,false);
	}

	@Override
	public String getBundleUrl() {
		return bundleUrl;
	}

	/**
	 * An empty JSONObject result is left out, so script sees only the info block. The JSONArray
	 * overload below adds any non-null array, even an empty one.
	 */
	@Override
	public void sendSuccessInfoJavascript(JSONObject result, boolean isKeepCallback) {
		JSONObject jsResult = new JSONObject();

		try {
			JSONObject info = new JSONObject();
			info.put("error_code", "0");
			info.put("error_message", "success");

			jsResult.put("info", info);
			if (result != null && !result.toString().equals("{}")) {
				jsResult.put("data", result);
			}
			// With no callbackId, the payload is built but never sent.
			if (!TextUtils.isEmpty(callbackId)) {
				Message mes = Message.obtain();				
				if(isKeepCallback){
					mes.what = 6001;
				}else{
					mes.what = 6002;
				}
				mes.obj = jsResult;
				doInUIThread.sendMessage(mes);
			} 
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void sendSuccessInfoJavascript(JSONArray result,	boolean isKeepCallback) {
		JSONObject jsResult = new JSONObject();

		try {
			JSONObject info = new JSONObject();
			info.put("error_code", "0");
			info.put("error_message", "success");

			jsResult.put("info", info);
			if (result != null) {
				jsResult.put("data", result);
			}
			if (!TextUtils.isEmpty(callbackId)) {
				Message mes = Message.obtain();				
				if(isKeepCallback){
					mes.what = 6001;
				}else{
					mes.what = 6002;
				}
				mes.obj = jsResult;
				doInUIThread.sendMessage(mes);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both message fields come from JSErrors.ERROR_MAP for the given code, and errorInfo goes only
	 * into error_extinfo. An unmapped code drops both message keys, because JSONObject.put with a
	 * null value removes the key.
	 */
	@Override
	public void sendFailInfoJavascript(JSONObject result, String errorNo,
			String errorInfo, boolean isKeepCallback) {
		JSONObject jsResult = new JSONObject();

		try {
			JSONObject info = new JSONObject();
			info.put("error_code", errorNo);
			info.put("error_no", errorNo);
			info.put("error_message",JSErrors.ERROR_MAP.get(errorNo));
			info.put("error_info", JSErrors.ERROR_MAP.get(errorNo));
			info.put("error_extinfo", errorInfo);

			jsResult.put("info", info);
			if (!TextUtils.isEmpty(callbackId)) {
				Message mes = Message.obtain();				
				if(isKeepCallback){
					mes.what = 6001;
				}else{
					mes.what = 6002;
				}
				mes.obj = jsResult;
				doInUIThread.sendMessage(mes);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other overloads, error_code and error_no are set separately from errorCode and
	 * errorNo.
	 */
	@Override
	public void sendFailInfoJavascript(String errorMessage, String errorCode, String errorNo,
			String extInfo, boolean isKeepCallback) {
		JSONObject jsResult = new JSONObject();

		try {
			JSONObject info = new JSONObject();
			info.put("error_code", errorCode);
			info.put("error_no", errorNo);
			info.put("error_info", errorMessage);
			info.put("error_message", errorMessage);
			info.put("error_extinfo", extInfo);

			jsResult.put("info", info);
			if (!TextUtils.isEmpty(callbackId)) {
				Message mes = Message.obtain();				
				if(isKeepCallback){
					mes.what = 6001;
				}else{
					mes.what = 6002;
				}
				mes.obj = jsResult;
				doInUIThread.sendMessage(mes);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One string fills error_info, error_message and error_extinfo, and errorNo fills both code
	 * fields.
	 */
	@Override
	public void sendFailInfoJavascript(String errorNo, String errorInfo, boolean isKeepCallback) {
		JSONObject jsResult = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			info.put("error_code", errorNo);
			info.put("error_no", errorNo);
			info.put("error_info", errorInfo);
			info.put("error_message", errorInfo);
		    info.put("error_extinfo", errorInfo);

			jsResult.put("info", info);
			if (!TextUtils.isEmpty(callbackId)) {
				Message mes = Message.obtain();				
				if(isKeepCallback){
					mes.what = 6001;
				}else{
					mes.what = 6002;
				}
				mes.obj = jsResult;
				doInUIThread.sendMessage(mes);
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper, so it can be created on any thread and always handles messages on
	 * the UI thread. Both branches build the same callbackFromNative call and differ only in the
	 * last argument: true for 6001 and false for 6002. The payload is inserted as a JSON literal,
	 * while callbackId goes inside single quotes. From SDK 19 evaluateJavascript is used, and
	 * earlier versions load a javascript: URL. If the WebView has been collected, the message does
	 * nothing.
	 */
	Handler doInUIThread = new Handler(Looper.getMainLooper()) { // 处理WebView的调用
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			if(msg.what == 6001){
				try {
					JSONObject fResult = (JSONObject) msg.obj;
					if (Build.VERSION.SDK_INT >= 19) {
						if(mWeakRefWebView ==null || mWeakRefWebView.get() == null){
							return ;
						}
						mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + fResult.toString() + ",true)", (ValueCallback) null);
					} else {
						if(mWeakRefWebView ==null || mWeakRefWebView.get() == null){
							return ;
						}
						mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "',"+ fResult.toString() + ",true)");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else if(msg.what == 6002){
				try {
					JSONObject fResult = (JSONObject) msg.obj;
					if (Build.VERSION.SDK_INT >= 19) {
						if(mWeakRefWebView ==null || mWeakRefWebView.get() == null){
							return ;
						}
						mWeakRefWebView.get().evaluateJavascript("LightJSBridge.callbackFromNative('" + callbackId + "'," + fResult.toString() + ",false)", (ValueCallback) null);
					} else {
						if(mWeakRefWebView ==null || mWeakRefWebView.get() == null){
							return ;
						}
						mWeakRefWebView.get().loadUrl("javascript:LightJSBridge.callbackFromNative('" + callbackId + "'," + fResult.toString() + ",false)");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
		}
	};

	/**
	 * Returns null once the WebView has been garbage collected.
	 */
	public WebView getmWebView() {
		if(mWeakRefWebView!=null)
			return mWeakRefWebView.get();
		return null;
	}
	
}
