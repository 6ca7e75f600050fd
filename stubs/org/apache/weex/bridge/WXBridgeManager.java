/*
 * Stand-in for Apache Weex's org.apache.weex.bridge.WXBridgeManager (the Weex engine is served by no registry).
 * There is no JS framework to start: the start parameters exist once the engine is initialized.
 */
package org.apache.weex.bridge;

import org.apache.weex.WXEnvironment;

public class WXBridgeManager {

    private static final WXBridgeManager sInstance = new WXBridgeManager();

    private WXParams mInitParams;

    public static WXBridgeManager getInstance() {
        return sInstance;
    }

    /** null until WXSDKEngine.initialize has run. */
    public synchronized WXParams getInitParams() {
        if (mInitParams == null && WXEnvironment.getApplication() != null) {
            mInitParams = new WXParams();
        }
        return mInitParams;
    }
}
