package com.wellebex;

import android.os.Handler;
import android.os.HandlerThread;
import android.webkit.WebView;

import com.wellebex.plugin.WellebexJSBridge;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The H5 page's part of a bridge call: what the injected LightJSBridge does in the page (hsbridge.exec with a new
 * callback id), and the LightJSBridge.callbackFromNative(...) answers that the app evaluates in the page.
 */
public class H5Page {

    private static int sCallbackId = 0;

    public final WebView webView;
    private final List<String> mScripts = new ArrayList<>();

    public H5Page(WebView webView) {
        this.webView = webView;
    }

    public WellebexJSBridge bridge() {
        return (WellebexJSBridge) shadowOf(webView).getJavascriptInterface("hsbridge");
    }

    /**
     * Calls an action as LightJSBridge.call does, on a thread of its own with a Looper as WebView's JavaBridge thread, and returns
     * the first answer, or null when none comes.
     */
    public JSONObject call(final String action, JSONObject params) throws Exception {
        final String callbackId = "hsbcb_" + (++sCallbackId);
        final String url = webView.getUrl();
        final String argu = params == null ? null : params.toString();
        final WellebexJSBridge bridge = bridge();
        HandlerThread javaBridge = new HandlerThread("JavaBridge"); // as WebView's, a thread with a Looper
        javaBridge.start();
        new Handler(javaBridge.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                bridge.exec(url, action, callbackId, argu);
            }
        });
        return answer(callbackId);
    }

    /** Waits for the next answer to the callback id. */
    public JSONObject answer(String callbackId) throws Exception {
        String prefix = "LightJSBridge.callbackFromNative('" + callbackId + "',";
        for (int i = 0; i < 60; i++) {
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != null && script.startsWith(prefix) && !mScripts.contains(script)) {
                mScripts.add(script);
                String json = script.substring(prefix.length(), script.lastIndexOf(','));
                return new JSONObject(json);
            }
            AppRunner.idle(1);
        }
        return null;
    }

    /** The id that the last call used, for answers that come later (events). */
    public static String lastCallbackId() {
        return "hsbcb_" + sCallbackId;
    }
}
