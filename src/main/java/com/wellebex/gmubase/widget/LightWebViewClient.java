package com.wellebex.gmubase.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.plugin.JSFileConstants;

import org.json.JSONObject;

public class LightWebViewClient extends WebViewClient {

    /**
     * Set by clearHistory() and consumed by the next onPageFinished, which wipes the back list
     * once the new page is current, so earlier pages cannot be returned to.
     */
    private boolean clearHistory = false;
    private boolean isLoading = false;
    /**
     * Copied from config.asyncLoadEnabled in the constructor, defaulting to true.
     */
    boolean asyncLoadEnabled = true;

    public void clearHistory() {
        clearHistory = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The listener call and flag update share the client's lock with the matching block in
        // onPageFinished, so start and end notices do not interleave.
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(true);
            }
            isLoading = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (clearHistory) {
            clearHistory = false;
            view.clearHistory();
        }
        synchronized (this) {
            if (mOnPageLoading != null) {
                mOnPageLoading.onLoading(false);
            }
            isLoading = false;
        }

        // The script defines window.LightJSBridge once per page; a second run only logs and
        // returns. call stores the callback under an id "hsbcb_N" and passes it to hsbridge.exec.
        // Native code answers through callbackFromNative, which drops the callback unless
        // keepalive is set. callSync parses the JSON returned by hsbridge.execSync. The script
        // ends by dispatching a deviceready event on the document.
        String bridgeJsCode = "(function(){var url=window.location.href;if(window.LightJSBridge){console.log(\"hsbridge,has loaded hsbridge.js!\"+url);return}else{console.log(\"hsbridge,first load hsbridge.js!\"+url)}window.LightJSBridge={call:call,callSync:callSync,callbackFromNative:callbackFromNative,pageShouldBack:pageShouldBack,setPulldownRefreshBGColor:setPulldownRefreshBGColor,switchPulldownRefresh:switchPulldownRefresh,reloadCurrentPage:reloadCurrentPage};var callbacks={};var uniqueId=1;";
        bridgeJsCode += "function call(action,param,callback){var callbackId=\"hsbcb_\"+(uniqueId++);callbacks[callbackId]=callback;";
        bridgeJsCode += "hsbridge.exec(url,action,callbackId,JSON.stringify(param))}";
        bridgeJsCode += "function callSync(action,param){var data=hsbridge.execSync(url,action,JSON.stringify(param));var result=JSON.parse(data);return result}";
        bridgeJsCode += "function callbackFromNative(callbackid,result,keepalive){if(callbackid){var callback=callbacks[callbackid];";
        bridgeJsCode += "if(!callback){return}callback(result);if(!keepalive){delete callbacks[callbackid]}}}";
        bridgeJsCode += "function pageShouldBack(){return\"true\"}";
        bridgeJsCode += "function setPulldownRefreshBGColor(color){try{window.callnativemethod.setPulldownRefreshBGColor(color)}catch(e){console.log(e)}}";
        bridgeJsCode += "function switchPulldownRefresh(on){try{window.callnativemethod.enablePulldownRefresh(on)}catch(e){console.log(e)}}";
        bridgeJsCode += "function reloadCurrentPage(){try{window.callnativemethod.reloadCurrentPage()}catch(e){console.log(e)}}";
        bridgeJsCode += "function sendDeviceReadyEvent(){var event=document.createEvent(\"Events\");event.initEvent(\"deviceready\",false,false);document.dispatchEvent(event)}sendDeviceReadyEvent()})();";

        // Nothing is injected without a "config" object in the web config; injectHybridJs present
        // and false skips both scripts, while leaving it out means inject.
        if (mGmuConfig != null && mGmuConfig.has("config")) {
            JSONObject config = mGmuConfig.optJSONObject("config");
            if (config != null) {
                if (config.has("injectHybridJs") && !config.optBoolean("injectHybridJs")) {
                    return;
                }
                // evaluateJavascript exists from API 19; older releases run the same code as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    view.evaluateJavascript(bridgeJsCode, (ValueCallback) null);
                } else {
                    view.loadUrl("javascript:" + bridgeJsCode);
                }
                // The console script is added only when enableConsole is present and true.
                if (config.has("enableConsole") && config.optBoolean("enableConsole")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript(JSFileConstants.Console, (ValueCallback) null);
                    } else {
                        view.loadUrl("javascript:" + JSFileConstants.Console);
                    }
                }
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * setPageLoadingListener keeps only the first non-null listener; later calls are ignored while
     * one is set, and nothing here clears it.
     */
    private OnPageLoadingListener mOnPageLoading = null;

    public void setPageLoadingListener(OnPageLoadingListener onPageLoading) {
        if (mOnPageLoading == null) {
            mOnPageLoading = onPageLoading;
        }
    }

    public OnPageLoadingListener getPageLoadingListener() {
        return mOnPageLoading;
    }

    public interface OnPageLoadingListener {
        void onLoading(boolean isLoading);
    }

    private JSONObject mGmuConfig = null;

    public LightWebViewClient() {
        super();
        mGmuConfig = GmuManager.getInstance().loadGmuConfig("web");
        if (mGmuConfig != null && mGmuConfig.has("config")) {
            JSONObject object = mGmuConfig.optJSONObject("config");
            if (object != null) {
                asyncLoadEnabled = object.optBoolean("asyncLoadEnabled", true);
            }

        }
    }

    /**
     * Returning true means the URL was handled here and the WebView will not load it.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intent intent;
        if ((url != null) && url.startsWith("gmu://")) {
            if (HybridCore.getInstance().getCurrentActivity() != null)
            GmuManager.getInstance().openGmu(HybridCore.getInstance().getCurrentActivity(), url);
            return true;
        }
        if (url.startsWith("tel:")) {//拨打电话
            try {
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("lightweb", "Call tel " + e.getMessage());
            }
            return true;
        }
        if (url.startsWith("geo:")) {//查看地图
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error showing map " + url + ": " + e.toString());
            }
            return true;
        }
        if (url.startsWith("mailto:")) {//发送邮件
            try {
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error sending email " + url + ": " + e.toString());
            }
            return true;
        }
        if (url.startsWith("sms:")) {//发送短信
            try {
                String address = null;
                // For "sms:12345?body=hi" the address is "12345", the intent targets
                // "smsto:12345", and the query "body=hi" becomes the sms_body extra "hi"; a query
                // such as "a=1&body=hi" adds no body.
                int parmIndex = url.indexOf('?');
                if (parmIndex == -1) {
                    address = url.substring(4);
                } else {
                    address = url.substring(4, parmIndex);
                }
                Uri smsUri = Uri.parse("smsto:" + address);
                intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                Uri uri = Uri.parse(url);
                String query = uri.getQuery();
                if (query != null) {
                    if (query.startsWith("body=")) {
                        intent.putExtra("sms_body", query.substring(5));
                    }
                }
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error sending sms " + url + ":" + e.toString());
            }
            return true;
        }
        if (url.startsWith("market:")) {//打开市场
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
                HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("lgihtweb", "Error loading Google Play Store: " + url, e);
            }
            return true;
        }
        // These return false, so the WebView loads them itself.
        if (url.startsWith("file://") || url.startsWith("data:")) {//该协议开头的不进行任何处理
            return false;
        }

        if (url.startsWith("http") || url.startsWith("gap") || url.startsWith("file")) {
            LogUtils.d("lightweb", "无法处理了，走系统url = " + url);
            // The base WebViewClient returns false here, so the WebView loads these URLs too.
            return super.shouldOverrideUrlLoading(view, url);
        }

        // Any remaining scheme, such as an app-specific one, is sent out as ACTION_VIEW; any
        // exception is printed and the URL still counts as handled.
        try {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            if (HybridCore.getInstance().getPageManager().getCurrentActivity() != null)
            HybridCore.getInstance().getPageManager().getCurrentActivity().startActivity(intent);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
