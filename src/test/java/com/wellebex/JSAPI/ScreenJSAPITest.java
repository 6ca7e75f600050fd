package com.wellebex.JSAPI;

import android.view.WindowManager;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class ScreenJSAPITest {

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void thePageKeepsTheScreenOnAndStopsFollowingTheDevice() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        JSONObject on = page.call("screen.setKeepScreenOn", new JSONObject("{\"keepScreenOn\":true}"));
        assertEquals("success", on.getJSONObject("data").getString("result"));
        AppRunner.idle(1);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        page.call("screen.setKeepScreenOn", new JSONObject("{\"keepScreenOn\":false}"));
        AppRunner.idle(1);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals("10001", code(page.call("screen.setKeepScreenOn", new JSONObject())));
        assertEquals("10001", code(page.call("screen.setKeepScreenOn", new JSONObject("{\"keepScreenOn\":null}"))));

        assertEquals("0", code(page.call("screen.resetSupportScreenOrientation", null)));
    }
}
