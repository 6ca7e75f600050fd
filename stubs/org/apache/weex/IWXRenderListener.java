/*
 * Stand-in for Apache Weex's org.apache.weex.IWXRenderListener (the Weex engine is served by no registry):
 * what a page hears back from WXSDKInstance.render.
 */
package org.apache.weex;

import android.view.View;

public interface IWXRenderListener {

    void onViewCreated(WXSDKInstance instance, View view);

    void onRenderSuccess(WXSDKInstance instance, int width, int height);

    void onRefreshSuccess(WXSDKInstance instance, int width, int height);

    void onException(WXSDKInstance instance, String errCode, String msg);
}
