/*
 * An image view with capped opacity: setAlpha clamps any value to 0..0.5, so 0.8 becomes 0.5 and
 * -1 becomes 0.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MaskLayerView extends AppCompatImageView {
    public MaskLayerView(Context context) {
        super(context);
    }

    public MaskLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAlpha(float alpha) {
        if (alpha > 0.5f) {
            alpha = 0.5f;
        }
        if (alpha < 0) {
            alpha = 0;
        }
        super.setAlpha(alpha);
    }

}
