/*
 * Stand-in for Apache Weex's org.apache.weex.ui.action.BasicComponentData (the Weex engine is served by no
 * registry): what the page says about one component: its ref, type, styles and attributes.
 */
package org.apache.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {

    private final String mRef;
    private final String mComponentType;
    private final Map<String, Object> mStyles = new HashMap<>();
    private final Map<String, Object> mAttributes = new HashMap<>();

    public BasicComponentData(String ref, String componentType) {
        mRef = ref;
        mComponentType = componentType;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public Map<String, Object> getStyles() {
        return mStyles;
    }

    public Map<String, Object> getAttrs() {
        return mAttributes;
    }

    public void addStyle(Map<String, Object> styles) {
        if (styles != null) {
            mStyles.putAll(styles);
        }
    }

    public void addAttr(Map<String, Object> attrs) {
        if (attrs != null) {
            mAttributes.putAll(attrs);
        }
    }
}
