package com.wellebex.jsnative;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.AppRunner;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;

import org.apache.weex.WXSDKInstance;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Weex page's part, done through the engine stand-in: its script's calls of modules and components, and what the
 * engine hands back to it (callbacks, component events, global events), kept as lines of text in heard.
 */
public class WeexPage implements WXSDKInstance.JSListener {

    public final CommonJsNativeFragment fragment;
    public final List<String> heard = new ArrayList<>();

    public WeexPage(CommonJsNativeFragment fragment) {
        this.fragment = fragment;
    }

    /** Writes a bundle into the sandbox's H5 folder (data/), as an installed page. */
    public static void bundle(String name, String tree) throws Exception {
        FileWriter out = new FileWriter(GmuUtils.getSandBoxPathNoSlash() + "/data/" + name);
        out.write(tree);
        out.close();
    }

    /** Opens the gmu url from the activity and returns the jsnative page it shows. */
    public static WeexPage open(Activity from, String url) throws Exception {
        GmuManager.getInstance().openGmu(from, url, null, null);
        FragmentActivity next = (FragmentActivity) AppRunner.startNext(from);
        AppRunner.idle(10);
        for (Fragment fragment : next.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonJsNativeFragment) {
                return new WeexPage((CommonJsNativeFragment) fragment);
            }
        }
        return null;
    }

    /** The page's engine instance (a reload makes a new one), now handing to this page. */
    public WXSDKInstance instance() {
        fragment.mInstance.setJSListener(this);
        return fragment.mInstance;
    }

    /** Calls the module's method as the page's script does; where the method takes a JSCallback, the argument is the page's callback id. */
    public void call(String module, String method, Object... args) {
        instance().callModuleMethod(module, method, (JSONArray) JSON.toJSON(Arrays.asList(args)));
        AppRunner.idle(2);
    }

    public void callComponent(String ref, String method, Object... args) {
        instance().callComponentMethod(ref, method, (JSONArray) JSON.toJSON(Arrays.asList(args)));
        AppRunner.idle(2);
    }

    /** What the page's container shows: the rendered page or the error page. */
    public View shown() {
        ViewGroup container = fragment.getView().findViewById(R.id.container);
        View last = container.getChildAt(container.getChildCount() - 1);
        return last instanceof WebView ? last : ((ViewGroup) last).getChildAt(0);
    }

    @Override
    public void onCallback(String callbackId, Object data, boolean keepAlive) {
        heard.add(callbackId + " " + JSON.toJSONString(data) + (keepAlive ? " kept" : ""));
    }

    @Override
    public void onEvent(String ref, String type, Map<String, Object> params) {
        heard.add(ref + " " + type + " " + JSON.toJSONString(params));
    }

    @Override
    public void onGlobalEvent(String eventName, Map<String, Object> params) {
        heard.add(eventName + " " + JSON.toJSONString(params));
    }
}
