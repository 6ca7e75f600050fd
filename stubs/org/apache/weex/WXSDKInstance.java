/*
 * Stand-in for Apache Weex's org.apache.weex.WXSDKInstance (the Weex engine is served by no registry).
 * One page of the engine. There is no JS engine: a bundle it can take is the page's component tree as JSON,
 *   {"type": "div", "ref": "...", "style": {...}, "attr": {...}, "children": [ ... ]}
 * with the types "div", "text" (attr "value", styles "color", "fontSize") and every registered component.
 * Other text (script) is answered with onException. The page's side is the JSListener: it calls modules and
 * components through callModuleMethod / callComponentMethod (a String where a JSCallback is expected is the id
 * of the page's callback) and hears callbacks, component events and global events.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.dom.WXStyle;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXViewUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKInstance {

    private static final String TAG = "WXSDKInstance";

    public static final String ACTION_DEBUG_INSTANCE_REFRESH = "DEBUG_INSTANCE_REFRESH";

    /** the bundle is not a component tree the stand-in can build */
    public static final String ERR_BUNDLE = "-1002";

    // 折叠屏是否展开
    public static Boolean isFlodingScreenOpen;

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** The page's side: what the engine hands to the page. */
    public interface JSListener {
        void onCallback(String callbackId, Object data, boolean keepAlive);

        void onEvent(String ref, String type, Map<String, Object> params);

        void onGlobalEvent(String eventName, Map<String, Object> params);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RenderContainer mRenderContainer;
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private JSListener mJSListener;
    private String mBundleUrl;
    private int mBackgroundColor = Color.TRANSPARENT;
    private boolean mTrackComponent;
    private boolean mForceLandScape;
    private boolean mKeepRawCssStyles;
    private boolean mDestroyed;
    private WXComponent mRootComp;
    private int mRefSeed;
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private final Map<String, WXModule> mModules = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void setRenderContainer(RenderContainer container) {
        mRenderContainer = container;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public void setJSListener(JSListener listener) {
        mJSListener = listener;
    }

    public void setTrackComponent(boolean trackComponent) {
        mTrackComponent = trackComponent;
    }

    public void setIsForceLandScape(boolean forceLandScape) {
        mForceLandScape = forceLandScape;
    }

    /** Keeps the page's styles so that reloadPageLayout can apply them again. */
    public void setPageKeepRawCssStyles() {
        mKeepRawCssStyles = true;
    }

    /** The colour under the page (the root view's background). */
    public void setBackgroudColor(int color) {
        mBackgroundColor = color;
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public View getRootView() {
        return mRootComp == null ? null : mRootComp.getHostView();
    }

    /** The page is this many pixels wide; its lengths are scaled to the screen. */
    public int getInstanceViewPortWidth() {
        return 750;
    }

    /** Takes the screen width anew (e.g. a folding screen was opened). */
    public void resetDeviceDisplayOfPage() {
        WXViewUtils.getScreenWidth(mContext);
    }

    /** Lays the page out again; with kept styles, they are applied again first (sizes follow the screen width). */
    public void reloadPageLayout() {
        if (mKeepRawCssStyles) {
            for (WXComponent component : mComponents.values()) {
                component.updateProperties(component.getStyles());
            }
        }
        if (mRootComp != null) {
            mRootComp.getHostView().requestLayout();
        }
    }

    /**
     * Builds the page from the bundle on the main thread, then calls the render listener:
     * onViewCreated with the render container and onRenderSuccess, or onException.
     */
    public void render(String pageName, final String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                buildPage(template);
            }
        });
    }

    private void buildPage(String template) {
        resetDeviceDisplayOfPage();
        if (mRenderContainer == null) {
            mRenderContainer = new RenderContainer(mContext);
        }
        mComponents.clear();
        mRefSeed = 0;
        JSONObject tree;
        try {
            tree = JSON.parseObject(template);
        } catch (JSONException e) {
            tree = null;
        }
        try {
            mRootComp = createComponent(tree, null);
        } catch (RuntimeException | ReflectiveOperationException e) {
            mComponents.clear();
            mRootComp = null;
            if (mRenderListener != null) {
                mRenderListener.onException(this, ERR_BUNDLE, String.valueOf(e.getMessage()));
            }
            return;
        }
        mRenderContainer.removeAllViews();
        mRenderContainer.addView(mRootComp.getHostView(),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mRenderListener != null) {
            mRenderListener.onViewCreated(this, mRenderContainer);
            mRenderListener.onRenderSuccess(this, mRenderContainer.getWidth(), mRenderContainer.getHeight());
        }
    }

    private WXComponent createComponent(JSONObject node, WXVContainer parent) throws ReflectiveOperationException {
        if (node == null || !node.containsKey("type")) {
            throw new IllegalArgumentException("the bundle is not a component tree");
        }
        String type = node.getString("type");
        String ref = node.containsKey("ref") ? node.getString("ref") : parent == null ? "_root" : String.valueOf(++mRefSeed);
        BasicComponentData data = new BasicComponentData(ref, type);
        data.addStyle(node.getJSONObject("style"));
        data.addAttr(node.getJSONObject("attr"));

        WXComponent component;
        if ("div".equals(type)) {
            component = new WXVContainer(this, parent, data);
        } else if ("text".equals(type)) {
            component = new WXText(this, parent, data);
        } else if (WXSDKEngine.sComponents.containsKey(type)) {
            component = WXSDKEngine.sComponents.get(type)
                    .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(this, parent, data);
        } else {
            throw new IllegalArgumentException("unknown component type: " + type);
        }
        mComponents.put(ref, component);
        View host = component.getHostView();
        if (parent == null) {
            host.setBackgroundColor(mBackgroundColor);
        }
        component.updateProperties(data.getStyles());
        component.updateProperties(data.getAttrs());

        JSONArray children = node.getJSONArray("children");
        if (children != null) {
            if (!(component instanceof WXVContainer)) {
                throw new IllegalArgumentException(type + " cannot hold children");
            }
            for (int i = 0; i < children.size(); i++) {
                ((WXVContainer) component).addChild(createComponent(children.getJSONObject(i), (WXVContainer) component));
            }
        }
        return component;
    }

    /** Calls a @JSMethod of the named module (one module object per name and page). */
    public Object callModuleMethod(String moduleName, String method, JSONArray args) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> clazz = WXSDKEngine.sModules.get(moduleName);
            if (clazz == null) {
                Log.e(TAG, "module not registered: " + moduleName);
                return null;
            }
            try {
                module = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e(TAG, "cannot create module " + moduleName, e);
                return null;
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        return invoke(module, method, args);
    }

    /** Calls a @JSMethod of the component with that ref. */
    public Object callComponentMethod(String ref, String method, JSONArray args) {
        WXComponent component = mComponents.get(ref);
        if (component == null) {
            Log.e(TAG, "no component " + ref);
            return null;
        }
        return invoke(component, method, args);
    }

    private Object invoke(final Object target, String name, JSONArray args) {
        for (final Method method : target.getClass().getMethods()) {
            JSMethod annotation = method.getAnnotation(JSMethod.class);
            if (annotation == null || !method.getName().equals(name)) {
                continue;
            }
            try {
                final Object[] params = prepareArguments(method.getParameterTypes(), args);
                if (!annotation.uiThread()) {
                    return method.invoke(target, params);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(target, params);
                        } catch (Exception e) {
                            Log.e(TAG, "call " + method.getName() + " failed", e);
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "call " + name + " failed", e);
            }
            return null;
        }
        Log.e(TAG, "no @JSMethod " + name + " in " + target.getClass().getName());
        return null;
    }

    private Object[] prepareArguments(Class<?>[] types, JSONArray args) throws org.json.JSONException {
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object value = args != null && i < args.size() ? args.get(i) : null;
            if (value == null || types[i].isInstance(value)) {
                params[i] = value;
            } else if (types[i] == JSCallback.class) {
                params[i] = callback(String.valueOf(value));
            } else if (types[i] == String.class) {
                params[i] = JSON.toJSONString(value);
            } else if (types[i] == org.json.JSONObject.class) {
                // the project's engine hands an object over as Android's JSONObject (HeadModule's parameters)
                params[i] = new org.json.JSONObject(value instanceof String ? (String) value : JSON.toJSONString(value));
            } else {
                // as Weex does: through JSON text into the parameter's type
                params[i] = JSON.parseObject(value instanceof String ? (String) value : JSON.toJSONString(value), types[i]);
            }
        }
        return params;
    }

    private JSCallback callback(final String callbackId) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                if (!mDestroyed && mJSListener != null) {
                    mJSListener.onCallback(callbackId, data, false);
                }
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                if (!mDestroyed && mJSListener != null) {
                    mJSListener.onCallback(callbackId, data, true);
                }
            }
        };
    }

    /** An event of the component ref, for the page. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        if (!mDestroyed && mJSListener != null) {
            mJSListener.onEvent(ref, type, params);
        }
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (!mDestroyed && mJSListener != null) {
            mJSListener.onGlobalEvent(eventName, params);
        }
    }

    public void onViewAppear() {
        if (mRootComp != null) {
            fireEvent(mRootComp.getRef(), "viewappear", null);
        }
    }

    public void onViewDisappear() {
        if (mRootComp != null) {
            fireEvent(mRootComp.getRef(), "viewdisappear", null);
        }
    }

    public void onActivityCreate() {
        for (WXModule module : mModules.values()) {
            module.onActivityCreate();
        }
    }

    public void onActivityResume() {
        for (WXModule module : mModules.values()) {
            module.onActivityResume();
        }
        fireGlobalEventCallback("WXApplicationDidBecomeActiveEvent", null);
    }

    public void onActivityPause() {
        for (WXModule module : mModules.values()) {
            module.onActivityPause();
        }
        fireGlobalEventCallback("WXApplicationWillResignActiveEvent", null);
    }

    public void onActivityStop() {
        for (WXModule module : mModules.values()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : mModules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Ends the page: its views are removed and nothing more reaches the page or the listener. */
    public void destroy() {
        mDestroyed = true;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mRenderContainer != null) {
            mRenderContainer.removeAllViews();
        }
        mComponents.clear();
        mModules.clear();
        mRootComp = null;
        mRenderListener = null;
        mJSListener = null;
    }

    /** The page's "text": attr value, styles color and fontSize. */
    private static class WXText extends WXComponent {

        WXText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
            super(instance, parent, basicComponentData);
        }

        @Override
        protected View initComponentHostView(Context context) {
            TextView textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    WXStyle.getFontSize(getStyles(), getInstance().getInstanceViewPortWidth()));
            return textView;
        }

        @Override
        protected boolean setProperty(String key, Object param) {
            TextView textView = (TextView) getHostView();
            if ("value".equals(key)) {
                textView.setText(String.valueOf(param));
                return true;
            }
            if ("color".equals(key)) {
                textView.setTextColor(Color.parseColor(String.valueOf(param)));
                return true;
            }
            if ("fontSize".equals(key)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        WXStyle.getFontSize(getStyles(), getInstance().getInstanceViewPortWidth()));
                return true;
            }
            return super.setProperty(key, param);
        }
    }
}
