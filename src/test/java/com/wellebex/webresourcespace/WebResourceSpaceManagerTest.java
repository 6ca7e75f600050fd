package com.wellebex.webresourcespace;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.servicegmu.h5update.H5ResourceUpdateSessionManagerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class WebResourceSpaceManagerTest {

    /** Two flow widgets of 800 bytes each, used one after the other; a cache of 1 KB keeps the last used. */
    @Test
    public void setMaxCacheSizeDropsTheLeastRecentlyUsedWidget() throws Exception {
        GatewayRunner gateway = new GatewayRunner();
        char[] page = new char[800];
        Arrays.fill(page, 'x');
        for (String widget : new String[]{"wa", "wb"}) {
            gateway.file("flow/" + widget + "/index.html", new String(page));
            gateway.file("flow/" + widget + "/app.js", "var " + widget + ";");
            File left = new File(AppRunner.sandbox(), "webTemp/" + widget + "/index.html");
            left.getParentFile().mkdirs();
            Files.write(left.toPath(), new String(page).getBytes("UTF-8"));
        }
        GMUActivity main = new AppRunner().startMain();
        for (String widget : new String[]{"wa", "wb"}) {
            H5ResourceUpdateSessionManagerTest.visit(main, widget);
            final File fetched = new File(AppRunner.sandbox(), "webTemp/" + widget + "/app.js");
            GatewayRunner.until(() -> fetched.exists());
            AppRunner.idle(2);
        }

        AppRunner.webPage(main).call("native.setMaxCacheSize", new JSONObject().put("maxCacheSize", 1));

        assertFalse(new File(AppRunner.sandbox(), "data/wa").exists());
        assertTrue(new File(AppRunner.sandbox(), "data/wb/index.html").exists());
        gateway.stop();
    }
}
