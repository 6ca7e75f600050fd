/*
 * Stand-in for Apache Weex's org.apache.weex.ui.component.WXComponent (the Weex engine is served by no registry):
 * one element of a page: a native view plus the page's styles and attributes for it.
 */
package org.apache.weex.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

import java.util.Map;

public abstract class WXComponent {

    private final WXSDKInstance mInstance;
    private final BasicComponentData mBasicComponentData;
    private View mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mBasicComponentData = basicComponentData;
    }

    protected abstract View initComponentHostView(Context context);

    /** The component's view, made on first use. */
    public View getHostView() {
        if (mHost == null) {
            mHost = initComponentHostView(mInstance.getContext());
        }
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mBasicComponentData.getRef();
    }

    public Map<String, Object> getStyles() {
        return mBasicComponentData.getStyles();
    }

    /** Hands each style or attribute to setProperty. */
    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    /** Applies one style or attribute; true when the component knows it. */
    protected boolean setProperty(String key, Object param) {
        if ("backgroundColor".equals(key)) {
            getHostView().setBackgroundColor(Color.parseColor(String.valueOf(param)));
            return true;
        }
        return false;
    }

    /** Sends an event of this component to the page. */
    public void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), type, params);
    }
}
