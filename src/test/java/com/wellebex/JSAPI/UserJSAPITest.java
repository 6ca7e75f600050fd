package com.wellebex.JSAPI;

import android.content.Intent;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class UserJSAPITest {

    private static int loginOutBroadcasts() {
        int count = 0;
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            count += "ONLOGINOUT".equals(intent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theUserLogsInChangesInfoAndLogsOut() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        JSONObject login = page.call("user.login", new JSONObject("{\"uid\":\"u1\",\"token\":\"t1\",\"mobile\":\"138\","
                + "\"nickname\":\"Ann\",\"gender\":2,\"city\":\"Hangzhou\",\"extraInfo\":{\"vip\":true}}"));
        assertEquals("login success", login.getJSONObject("data").getString("result"));
        assertEquals(1, loginOutBroadcasts());
        assertEquals("u1", HybridCore.getInstance().readConfig("user.uid"));

        page.call("user.setInfo", new JSONObject("{\"nickname\":\"Bea\"}"));
        JSONObject info = page.call("user.getInfo", null).getJSONObject("data").getJSONObject("result");
        assertEquals("u1", info.getString("uid"));
        assertEquals("t1", info.getString("token"));
        assertEquals("138", info.getString("mobile"));
        assertEquals("Bea", info.getString("nickname"));
        assertEquals(2, info.getInt("gender"));
        assertEquals("Hangzhou", info.getString("city"));
        assertEquals(true, info.getJSONObject("extraInfo").getBoolean("vip"));

        assertEquals("logout success", page.call("user.logout", null).getJSONObject("data").getString("result"));
        assertEquals(2, loginOutBroadcasts());
        info = page.call("user.getInfo", null).getJSONObject("data").getJSONObject("result");
        assertEquals("", info.getString("uid"));
        assertEquals("", info.getString("nickname"));
        assertEquals(0, info.getInt("gender"));
    }
}
