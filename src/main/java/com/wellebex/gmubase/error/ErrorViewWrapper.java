package com.wellebex.gmubase.error;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 错误页：用WebView展示错误信息。
 * 有自定义错误页(本地html文件)时加载该文件，否则加载内置错误页。
 * 页面通过 window.callnativemethod 取错误信息(getErrorInfo)和重新加载(reloadCurrentPage)，
 * 该对象由使用方在 getErrorView() 后注入。
 */
public class ErrorViewWrapper {

    private static final String DEFAULT_ERROR_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
            + "<style>body{margin:0;font-family:sans-serif;text-align:center;color:#666;background:#fff}"
            + "#msg{margin-top:40%;font-size:15px;padding:0 20px}"
            + "#reload{margin-top:24px;padding:8px 28px;font-size:15px;color:#fff;background:#2484ef;border:0;border-radius:4px}</style>"
            + "</head><body><div id=\"msg\">页面加载失败</div><button id=\"reload\">重新加载</button>"
            + "<script>window.LightJSBridge={callbackFromNative:function(id,result){"
            + "if(result&&result.data&&result.data.defaultInfo){document.getElementById('msg').innerText=result.data.defaultInfo;}}};"
            + "document.getElementById('reload').onclick=function(){try{window.callnativemethod.reloadCurrentPage();}catch(e){}};"
            + "window.onload=function(){try{window.callnativemethod.getErrorInfo('errorinfo');}catch(e){}};</script>"
            + "</body></html>";

    // 自定义错误页未定义 LightJSBridge 时注入的最小桥：重新加载、返回判断，并发出 deviceready 事件
    private static final String BRIDGE_JS = "if(!window.LightJSBridge){window.LightJSBridge={"
            + "callbackFromNative:function(){},pageShouldBack:function(){return 'true';},"
            + "reloadCurrentPage:function(){try{window.callnativemethod.reloadCurrentPage();}catch(e){}}};"
            + "var ev=document.createEvent('Events');ev.initEvent('deviceready',false,false);document.dispatchEvent(ev);}";

    private WebView mErrorView;

    /**
     * @param context       上下文
     * @param errorPageUrl  自定义错误页的本地文件路径，为空时使用内置错误页
     */
    public ErrorViewWrapper(Context context, final String errorPageUrl) {
        mErrorView = new WebView(context);
        mErrorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorView.setBackgroundColor(Color.WHITE);
        WebSettings settings = mErrorView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mErrorView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl("javascript:" + BRIDGE_JS);
            }
        });
        // 延后加载，使用方在此之前注入的js对象对页面可见
        mErrorView.post(new Runnable() {
            @Override
            public void run() {
                if (mErrorView == null) {
                    return;
                }
                if (errorPageUrl != null) {
                    mErrorView.loadUrl(errorPageUrl.startsWith("file://") ? errorPageUrl : "file://" + errorPageUrl);
                } else {
                    mErrorView.loadDataWithBaseURL(null, DEFAULT_ERROR_PAGE, "text/html", "utf-8", null);
                }
            }
        });
    }

    public WebView getErrorView() {
        return mErrorView;
    }

    public void destroy() {
        if (mErrorView == null) {
            return;
        }
        if (mErrorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mErrorView.getParent()).removeView(mErrorView);
        }
        mErrorView.removeJavascriptInterface("callnativemethod");
        mErrorView.destroy();
        mErrorView = null;
    }
}
