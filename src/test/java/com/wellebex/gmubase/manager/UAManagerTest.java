package com.wellebex.gmubase.manager;

import android.os.Build;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class UAManagerTest {

    @Test
    public void webPageUserAgentCarriesTheHostsCustomPartAndDeviceId() throws Exception {
        UAManager.setCustomUA("MyApp/2.0");
        GmuManager.setServiceUDID("udid-42");
        String ua = AppRunner.webPage(new AppRunner().startMain()).webView.getSettings().getUserAgentString();
        assertTrue(ua, ua.endsWith(" dev/" + Build.MODEL + " sys/android sysv/" + Build.VERSION.RELEASE
                + " did/udid-42 fwv/1.0.0 rt/320*470 LightOS/web MyApp/2.0"));
    }

    @Test
    public void lightPartIsAddedOnceAndItsDataReplaced() throws Exception {
        new AppRunner().startMain();
        UAManager.setCustomUA("MyApp/2.0");
        assertEquals("", UAManager.getLightUA("", "x"));
        String ua = UAManager.getLightUA("Mozilla/5.0", "a=1");
        assertTrue(ua, ua.startsWith("Mozilla/5.0 dev/") && ua.endsWith(" LightOS/web(a=1) MyApp/2.0"));
        assertEquals(ua.replace("(a=1)", "(b=2)"), UAManager.getLightUA(ua, "b=2"));
        assertEquals(ua.replace("LightOS/web(a=1)", ""), UAManager.getLightUA(ua, ""));
        assertEquals("M LightOS/native(c) X", UAManager.getLightUA("M LightOS/native X", "c"));
        assertEquals("M LightOS/native(d) X", UAManager.getLightUA("M LightOS/native(c) X", "d"));
    }
}
