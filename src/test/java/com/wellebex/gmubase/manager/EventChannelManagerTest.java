package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;
import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.WXSDKInstance;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class EventChannelManagerTest {

    /** Opens a Weex page and returns its engine instance, whose global events the page hears into the list. */
    private static WXSDKInstance openWeexPage(Activity from, final List<String> heard) throws Exception {
        FileWriter page = new FileWriter(new File(AppConfig.QII_LOCAL_PATH, "page.js"));
        page.write("{\"type\":\"div\",\"children\":[{\"type\":\"text\",\"attr\":{\"value\":\"listening\"}}]}");
        page.close();
        assertEquals(0, GmuManager.getInstance().openGmu(from, "gmu://jsnative?startPage=page.js", null, null));
        FragmentActivity shown = (FragmentActivity) AppRunner.startNext(from);
        for (Fragment fragment : shown.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CommonJsNativeFragment) {
                Field field = CommonJsNativeFragment.class.getDeclaredField("mInstance");
                field.setAccessible(true);
                WXSDKInstance instance = (WXSDKInstance) field.get(fragment);
                instance.setJSListener(new WXSDKInstance.JSListener() {
                    public void onCallback(String callbackId, Object data, boolean keepAlive) {
                    }

                    public void onEvent(String ref, String type, Map<String, Object> params) {
                    }

                    public void onGlobalEvent(String eventName, Map<String, Object> params) {
                        heard.add(eventName + " " + JSON.toJSONString(params, SerializerFeature.MapSortField));
                    }
                });
                return instance;
            }
        }
        throw new AssertionError("no Weex page is shown");
    }

    /** The broadcast that hands a global channel's listeners and the emitted data to the Weex pages. */
    private static void broadcast(String action, String eventName, List<EventBean> beans, String key, String value)
            throws Exception {
        JSONObject result = new JSONObject().put("eventBeans", new Gson().toJson(beans)).put(key, value);
        LocalBroadcastManager.getInstance(HybridCore.getInstance().getContext()).sendBroadcast(
                new Intent(action).putExtra("eventName", eventName).putExtra("result", result.toString()));
        AppRunner.idle(2);
    }

    @Test
    public void eventEmittedOnAGlobalChannelReachesTheWeexPageListeningOnIt() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        List<String> heard = new ArrayList<>();
        String page = openWeexPage(main, heard).getBundleUrl();
        EventChannelManager channels = EventChannelManager.getInstance();
        channels.onGlobalEventChannel("login", "cb1", "on", page);
        channels.onGlobalEventChannel("login", "cb2", "on", page);
        channels.onGlobalEventChannel("login", "cb9", "on", "file:///other.js");

        broadcast("EVENTCHANNEL_EMIT", "login", channels.emitGlobalEventChannel("login"), "args", "{\"uid\":\"7\"}");
        assertEquals(Arrays.asList("onEventchannelEmit {\"emits\":[{\"args\":\"{\\\"uid\\\":\\\"7\\\"}\",\"callbackId\":\"cb1\"},"
                + "{\"args\":\"{\\\"uid\\\":\\\"7\\\"}\",\"callbackId\":\"cb2\"}],\"eventName\":\"login\"}"), heard);

        heard.clear();
        broadcast("EVENTCHANNEL_OFF", "login", channels.offGlobalEventChannel("login"), "callbackId", "cb1");
        assertEquals(Arrays.asList("onEventchannelOff {\"eventName\":\"login\",\"offId\":\"cb1\"}"), heard);
        List<String> left = new ArrayList<>();
        for (EventBean bean : channels.emitGlobalEventChannel("login")) {
            left.add(bean.getCallBackId());
        }
        assertEquals(Arrays.asList("cb2", "cb9"), left);
    }

    @Test
    public void containerChannelKeepsEventsUntilAListenerComesAndHonoursScopeAndOnce() throws Exception {
        new AppRunner().startMain();
        EventChannelManager channels = EventChannelManager.getInstance();
        assertTrue(channels.emitEventChannel("ready", "pageA", "{\"n\":1}", "c1").isEmpty());
        assertTrue(channels.onEventChannel("ready", "cbB", "on", "pageB", "c1").isEmpty());
        assertTrue(channels.onEventChannel("ready", "cbA", "on", "pageA", "c2").isEmpty());
        List<EventBean> pending = channels.onEventChannel("ready", "cbA", "on", "pageA", "c1");
        assertEquals(1, pending.size());
        assertEquals("cbA", pending.get(0).getCallBackId());
        assertEquals("{\"n\":1}", pending.get(0).getJsonArgs());
        assertTrue(channels.onEventChannel("ready", "cbA", "on", "pageA", "c1").isEmpty());

        channels.onEventChannel("ready", "cbOnce", "once", "pageA", "c1");
        channels.onEventChannel("ready", "cbOnceB", "once", "pageB", "c1");
        assertEquals(Arrays.asList("cbA", "cbOnce"), channels.emitEventChannel("ready", "pageA", "{}", "c1"));
        assertEquals(Arrays.asList("cbA"), channels.emitEventChannel("ready", "pageA", "{}", "c1"));
        channels.offEventChannel("ready", "cbA", "pageA", "c1");
        assertEquals(Arrays.asList("cbB", "cbOnceB"), channels.emitEventChannel("ready", "pageB", "{}", "c1"));
        channels.offEventChannel("ready", "", "pageB", "c1");
        assertTrue(channels.emitEventChannel("ready", "pageB", "{}", "c1").isEmpty());
        assertEquals(1, channels.onEventChannel("ready", "cbB", "on", "pageB", "c1").size());
    }
}
