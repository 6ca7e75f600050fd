/*
 * Stand-in for Apache Weex's org.apache.weex.dom.WXStyle (the Weex engine is served by no registry).
 */
package org.apache.weex.dom;

import org.apache.weex.utils.WXViewUtils;

import java.util.Map;

public class WXStyle {

    private static final int DEFAULT_FONT_SIZE = 32;

    /** The style's fontSize (page pixels, "px" allowed, 32 when unset) in real pixels. */
    public static int getFontSize(Map<String, Object> style, int viewPortW) {
        Object value = style == null ? null : style.get("fontSize");
        int fontSize = value == null ? 0 : (int) Float.parseFloat(String.valueOf(value).replace("px", "").trim());
        if (fontSize <= 0) {
            fontSize = DEFAULT_FONT_SIZE;
        }
        return (int) WXViewUtils.getRealPxByWidth(fontSize, viewPortW);
    }
}
