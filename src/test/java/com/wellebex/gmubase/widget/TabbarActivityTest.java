package com.wellebex.gmubase.widget;

import android.content.Intent;

import com.wellebex.AppRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.wellebex.LightTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class TabbarActivityTest {

    @Test
    public void menuTabPagesSwitchAndKeepTheirPages() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        assertEquals(0, GmuManager.getInstance().openGmu(main, "gmu://menu_tab#homepage"));
        TabbarActivity tabbar = (TabbarActivity) AppRunner.startNext(main);
        assertEquals(Arrays.asList("首页", "我的"), AppRunner.tabTitles(tabbar.getTabBarGroup()));
        Object home = HybridCore.getInstance().getPageManager().getCurrentPage();

        tabbar.getTabBarGroup().setChecked(1);
        AppRunner.idle(6);
        assertTrue(AppRunner.webPage(tabbar).webView.getUrl().endsWith("mine.html"));
        tabbar.getTabBarGroup().setChecked(0);
        AppRunner.idle(6);
        assertSame(home, HybridCore.getInstance().getPageManager().getCurrentPage());
    }

    @Test
    public void splashOverlayStaysWhileTheFirstWebPageLoads() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        GmuManager.getInstance().openGmu(main, "gmu://menu_tab#homepage",
                new JSONObject("{\"splash_overlay_webview_till_load_finish\":true}"), null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        TabbarActivity tabbar = Robolectric.buildActivity(TabbarActivity.class, intent).setup().get();
        int withOverlay = tabbar.getBaseLayout().getChildCount();
        AppRunner.idle(2);
        assertEquals(withOverlay, tabbar.getBaseLayout().getChildCount());
        AppRunner.idle(6);
        assertEquals(withOverlay - 1, tabbar.getBaseLayout().getChildCount());
    }

    @Test
    public void aNewIntentBringsItsOwnParameters() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        GmuManager.getInstance().openGmu(main, "gmu://menu_tab#homepage", new JSONObject("{\"mark\":\"a\"}"), null);
        ActivityController<TabbarActivity> tabbar = Robolectric.buildActivity(TabbarActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GmuManager.getInstance().openGmu(main, "gmu://menu_tab#homepage", new JSONObject("{\"mark\":\"b\"}"), null);
        tabbar.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals("b", tabbar.get().getGMUInputParam().optString("mark"));
    }
}
