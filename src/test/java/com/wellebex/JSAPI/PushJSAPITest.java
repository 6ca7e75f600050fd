package com.wellebex.JSAPI;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.plugin.HSJSCallbackManager;
import com.wellebex.pushgmu.HLJPUSHManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class PushJSAPITest {

    private static void push(String title, String alert) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HLJPUSHManager.MESSAGE_RECEIVED)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title)
                .putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.EXTRA", "{\"url\":\"mine.html\"}"));
        AppRunner.idle(1);
    }

    @Test
    public void thePageRegistersTagsItselfAndHearsMessages() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        JSONObject registered = page.call("push.getRegistrationID", null).getJSONObject("data");
        assertEquals(HLJPUSHManager.getInstance().getRegistrationID(), registered.getString("registrationID"));
        assertEquals("0", page.call("push.setAlias", new JSONObject("{\"alias\":\"ann\"}")).getJSONObject("info").getString("error_code"));
        page.call("push.addTags", new JSONObject("{\"tags\":[\"vip\",\"hz\"]}"));
        page.call("push.deleteTags", new JSONObject("{\"tags\":[\"hz\"]}"));
        assertEquals("[\"vip\"]", page.call("push.getTags", null).getJSONObject("data").getJSONArray("tags").toString());

        page.call("push.addEventListener", null);
        String listener = H5Page.lastCallbackId();
        push("Hello", "A message");
        JSONObject message = page.answer(listener).getJSONObject("data");
        assertEquals("message", message.getString("type"));
        assertEquals("Hello", message.getString("title"));
        assertEquals("A message", message.getString("alert"));
        assertEquals("{\"url\":\"mine.html\"}", message.getJSONObject("extras").getString("cn.jpush.android.EXTRA"));

        assertEquals("success", page.call("push.pushTurnOffChannel", null).getJSONObject("data").getString("turnOff"));
        assertEquals("off", page.call("push.pushCheckChannelStatus", null).getJSONObject("data").getString("pushChannelStatus"));
        assertEquals("success", page.call("push.pushTurnOnChannel", null).getJSONObject("data").getString("turnOn"));
        assertEquals("on", page.call("push.pushCheckChannelStatus", null).getJSONObject("data").getString("pushChannelStatus"));
    }

    @Test
    public void tagAndAliasParametersAreChecked() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("10001", page.call("push.addTags", new JSONObject()).getJSONObject("info").getString("error_code"));
        assertEquals("10002", page.call("push.addTags", new JSONObject("{\"tags\":[]}")).getJSONObject("info").getString("error_code"));
        assertEquals("10001", page.call("push.setAlias", new JSONObject()).getJSONObject("info").getString("error_code"));
        assertEquals("10002", page.call("push.setAlias", new JSONObject("{\"alias\":\" \"}")).getJSONObject("info").getString("error_code"));
        page.call("push.addTags", new JSONObject("{\"tags\":[\"a\"]}"));
        page.call("push.deleteTags", new JSONObject("{\"tags\":[]}"));
        assertEquals("[]", page.call("push.getTags", null).getJSONObject("data").getJSONArray("tags").toString());
    }

    @Test
    public void aClosedPageNoLongerHoldsItsListener() throws Exception {
        FragmentActivity main = new AppRunner().startMain();
        GmuManager.getInstance().openGmu(main, "gmu://web?startPage=mine.html");
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<? extends FragmentActivity> web = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup();
        H5Page page = AppRunner.webPage(web.get());
        page.call("push.addEventListener", null);
        String pageId = (String) page.webView.getTag();
        assertNotNull(HSJSCallbackManager.getInstance().getJSCallback(pageId, "addEventListener"));

        web.pause().stop().destroy();
        assertNull(HSJSCallbackManager.getInstance().getJSCallback(pageId, "addEventListener"));
    }
}
