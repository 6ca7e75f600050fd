/*
 * Stand-in for Apache Weex's org.apache.weex.ui.component.WXVContainer (the Weex engine is served by no registry):
 * a component holding others; it is also the page's "div", laid out as a column ("flexDirection": "row" for a row).
 */
package org.apache.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;

public class WXVContainer extends WXComponent {

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected View initComponentHostView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        if ("flexDirection".equals(key)) {
            ((LinearLayout) getHostView()).setOrientation("row".equals(param) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            return true;
        }
        return super.setProperty(key, param);
    }

    public void addChild(WXComponent child) {
        ((LinearLayout) getHostView()).addView(child.getHostView());
    }
}
