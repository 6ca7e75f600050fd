package com.wellebex.JSAPI;

import android.webkit.JavascriptInterface;

/**
 * overlay浮层页面中的gmuOverlay对象，页面通过它把结果交回调用方或关闭浮层
 */
public class OverlayViewJSBridge {

    private OverlayJSAPI mOverlay;

    public OverlayViewJSBridge(OverlayJSAPI overlay) {
        mOverlay = overlay;
    }

    /**
     * 返回结果并关闭浮层
     */
    @JavascriptInterface
    public void sendResult(String result) {
        mOverlay.sendResult(result);
    }

    /**
     * 关闭浮层
     */
    @JavascriptInterface
    public void dismiss() {
        mOverlay.dismiss();
    }
}
