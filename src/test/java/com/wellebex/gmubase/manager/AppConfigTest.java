package com.wellebex.gmubase.manager;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class AppConfigTest {

    @Test
    public void sandboxPathSetByTheHostHoldsTheAppsPagesAndConfigs() throws Exception {
        String box = RuntimeEnvironment.getApplication().getCacheDir() + "/hostbox";
        GmuManager.setLightSandboxPath(box);
        String url = AppRunner.webPage(new AppRunner().startMain()).webView.getUrl();
        assertEquals("file://" + box + "/data/home.html", url);
        assertTrue(new File(box + "/gmu/main.gmu").exists());
    }
}
