/*
 * Stand-in for Apache Weex's org.apache.weex.RenderContainer (the Weex engine is served by no registry):
 * the frame a WXSDKInstance renders its page into.
 */
package org.apache.weex;

import android.content.Context;
import android.widget.FrameLayout;

public class RenderContainer extends FrameLayout {

    public RenderContainer(Context context) {
        super(context);
    }
}
