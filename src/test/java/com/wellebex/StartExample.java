package com.wellebex;

import android.app.Activity;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.CommonSplashActivity;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app (mvn -B test -Dtest=StartExample): launches CommonSplashActivity, accepts the privacy page and
 * prints the activity it reaches and the tabs it shows.
 */
@RunWith(LightTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppRunner app = new AppRunner();
        CommonSplashActivity splash = app.launch();

        Activity privacyActivity = AppRunner.startNext(splash);
        PrivacyWebGmuFragment privacy = AppRunner.privacyPage(privacyActivity);
        assertNotNull("the privacy page opens on the first start", privacy);
        System.out.println("privacy page: " + privacy.getWebView().getUrl());
        privacy.dismiss("{}");
        AppRunner.idle(5);
        app.privacyResult(privacyActivity);
        AppRunner.permissionTipNext();

        Activity main = AppRunner.startNext(splash);
        assertTrue("the main page opens, not " + main, main instanceof GMUActivity);
        List<String> tabs = AppRunner.tabTitles(main.getWindow().getDecorView());
        System.out.println("reached: " + main.getClass().getName());
        System.out.println("tabs: " + tabs);
        assertEquals(2, tabs.size());
        assertTrue(splash.isFinishing() || splash.isDestroyed() || waitFinished(splash));
    }

    private static boolean waitFinished(Activity activity) {
        for (int i = 0; i < 40 && !activity.isFinishing(); i++) {
            AppRunner.idle(1);
        }
        return activity.isFinishing();
    }
}
