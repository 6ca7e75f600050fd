/*
 * Stand-in for Apache Weex's org.apache.weex.common.WXModule (the Weex engine is served by no registry):
 * a native module a page calls by name. One object per module name and page; its @JSMethod methods are
 * what the page may call. The page's lifecycle reaches it through the hooks below.
 */
package org.apache.weex.common;

import android.content.Intent;

import org.apache.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
