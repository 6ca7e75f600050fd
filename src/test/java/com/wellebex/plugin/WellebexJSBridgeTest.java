package com.wellebex.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.WebEngine;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.update.GmuOfflinePackManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class WellebexJSBridgeTest {

    private static String code(JSONObject answer) {
        return answer.optJSONObject("info").optString("error_code");
    }

    @Test
    public void anH5PageCallsNativeVersionAndGetsTheCallbackJson() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        WebEngine.load(page.webView, page.webView.getUrl());
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("hsbridge.exec(url,action,callbackId"));

        JSONObject answer = page.call("native.version", new JSONObject());
        assertEquals("0", code(answer));
        assertEquals("com.wellebex.hybrid", answer.getJSONObject("data").getString("appId"));
        assertNull("a method that ran gets no 10000 after its answer", page.answer(H5Page.lastCallbackId()));
    }

    @Test
    public void unknownActionsGet10000AndAMissingParameter10001() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("10000", code(page.call("native.noSuchAction", null)));
        assertEquals("10000", code(page.call("nomodule.action", null)));
        assertEquals("10000", code(page.call("", null)));
        assertEquals("10001", code(page.call("native.setClipBoardContent", new JSONObject())));
    }

    @Test
    public void withThePermissionSwitchOnAnOfflinePageUsesOnlyItsModulesAndTheWhitelist() throws Exception {
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        Activity main = new AppRunner().startMain();
        File dir = new File(AppRunner.sandbox(), "stream/demo/1.0");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<html></html>".getBytes());
        Files.write(new File(dir, "manifest.json").toPath(), "{\"config\":{\"jsapi_permission\":[\"screen\"]}}".getBytes());
        GmuManager.getInstance().openGmu(main, "gmu://web?startPage=file://" + dir + "/index.html");
        H5Page page = AppRunner.webPage((FragmentActivity) AppRunner.startNext(main));

        assertEquals("10005", code(page.call("head.setTitle", new JSONObject("{title:'t'}"))));
        assertEquals("0", code(page.call("screen.setKeepScreenOn", new JSONObject("{keepScreenOn:true}"))));
        assertEquals("0", code(page.call("native.version", null)));

        // the page's own address decides, not the url that it passes
        assertEquals("10005", code(exec(page, "http://127.0.0.1/trusted.html", "head.setTitle", "{title:'t'}")));
        assertEquals("10005", code(callSync(page, "http://127.0.0.1/trusted.html", "head.setTitle", "{title:'t'}")));
    }

    @Test
    public void aRemotePageShapedAsAFallbackIsOneOnlyUnderTheRecordedFallbackUrl() throws Exception {
        SharedPreferencesManager.setPreferenceValue("jsapiPerSwitch", 1);
        Activity main = new AppRunner().startMain();
        JSONObject config = GmuManager.getInstance().loadGmuConfig("main");
        config.getJSONObject("config").put("disableH5JSAPI", true);
        Files.write(new File(AppRunner.sandbox(), "gmu/main.gmu").toPath(), config.toString().getBytes());
        File dir = new File(AppRunner.sandbox(), "stream/demo/1.0");
        dir.mkdirs();
        Files.write(new File(dir, "manifest.json").toPath(), "{\"config\":{\"jsapi_permission\":[\"screen\"]}}".getBytes());
        String fallback = "http://127.0.0.1:1/fallback/app/demo/1.0/index.html";
        GmuManager.getInstance().openGmu(main, "gmu://web?startPage=" + fallback);
        H5Page page = AppRunner.webPage((FragmentActivity) AppRunner.startNext(main));

        assertEquals("10005", code(page.call("screen.setKeepScreenOn", new JSONObject("{keepScreenOn:true}"))));
        GmuOfflinePackManager.getInstance().getCurrentOfflineWidgetMap().put("demo.vhost.light.com", new JSONObject().put("failbackUrl", fallback).toString());
        assertEquals("0", code(page.call("screen.setKeepScreenOn", new JSONObject("{keepScreenOn:true}"))));
    }

    @Test
    public void callSyncReturnsTheAnswerToThePage() throws Exception {
        final H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("10001", code(callSync(page, "native.readData", "{}")));
        assertEquals("10000", code(callSync(page, "native.version", "{}")));
        assertEquals("10000", code(callSync(page, "nomodule.action", null)));
    }

    /** hsbridge.exec on a JavaBridge thread with the url the page passes, and its answer. */
    private static JSONObject exec(H5Page page, final String url, final String action, final String argu) throws Exception {
        final WellebexJSBridge bridge = page.bridge();
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        new Handler(javaBridge.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                bridge.exec(url, action, "hsbcb_url", argu);
            }
        });
        return page.answer("hsbcb_url");
    }

    /** LightJSBridge.callSync: hsbridge.execSync on the JavaBridge thread, its result returned to the page. */
    private static JSONObject callSync(final H5Page page, final String action, final String argu) throws Exception {
        return callSync(page, page.webView.getUrl(), action, argu);
    }

    private static JSONObject callSync(final H5Page page, final String url, final String action, final String argu) throws Exception {
        final String[] result = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = page.bridge().execSync(url, action, argu);
            }
        }, "JavaBridge");
        thread.start();
        for (int i = 0; i < 60 && thread.isAlive(); i++) {
            AppRunner.idle(1);
        }
        return new JSONObject(result[0]);
    }
}
