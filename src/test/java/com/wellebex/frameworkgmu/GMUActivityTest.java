package com.wellebex.frameworkgmu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.gmubase.widget.EdgeDynamicImageView;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class GMUActivityTest {

    /**
     * Starts the app (its main page is not opened), puts the given .gmu files (name, json, ...) into its sandbox,
     * reloads main.gmu as the splash does after a config package, and starts the app again: the main page it opens.
     */
    public static GMUActivity startMainWith(String... files) throws Exception {
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYFLAG, true);
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYVERSIONFLAG, "1");
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PERMISSIONTIPFLAG, true);
        shadowOf(new AppRunner().launch()).getNextStartedActivity();
        File dir = new File(GmuUtils.getSandBoxPathNoSlash(), "gmu");
        dir.mkdirs();
        for (int i = 0; i < files.length; i += 2) {
            FileWriter out = new FileWriter(new File(dir, files[i]));
            out.write(files[i + 1]);
            out.close();
        }
        GmuManager.getInstance().reloadOfflineGmu();
        return (GMUActivity) AppRunner.startNext(new AppRunner().launch());
    }

    static H5Page currentPage() {
        return new H5Page(((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).getWebView());
    }

    @Test
    public void tabsKeepTheirPagesAndABadgeSetFromAPageShowsOnItsTab() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        assertEquals(Arrays.asList("首页", "我的"), AppRunner.tabTitles(main.getTabBarGroup()));
        H5Page home = currentPage();
        main.getTabBarGroup().setChecked(1);
        AppRunner.idle(6);
        H5Page mine = currentPage();
        assertTrue(mine.webView.getUrl().endsWith("mine.html"));

        mine.call("native.setTabBarBadge", new JSONObject("{\"index\":0,\"type\":1,\"value\":\"3\"}"));
        AppRunner.idle(2);
        BadgeRedView badge = (BadgeRedView) ((FrameLayout) main.getTabBarGroup().getChildAt(0)).getChildAt(1);
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        mine.call("native.setTabBarBadge", new JSONObject("{\"index\":0,\"type\":1,\"value\":null}"));
        AppRunner.idle(2);
        assertEquals(View.GONE, badge.getVisibility());

        main.getTabBarGroup().setChecked(0);
        AppRunner.idle(6);
        assertSame(home.webView, currentPage().webView);
    }

    @Test
    public void sideMenuOfMainGmuOpensAndCloses() throws Exception {
        JSONObject config = new JSONObject(GmuManager.getInstance().loadOriGmuConfig("main").toString());
        config.put("slidemenu", new JSONObject().put("url", "gmu://web?startPage=mine.html"));
        GMUActivity main = startMainWith("main.gmu", config.toString());
        View content = main.getBaseLayout().getContainer();

        assertEquals(0, GmuManager.getInstance().openGmu(main, "gmu://slidemenu"));
        AppRunner.idle(4);
        assertEquals(-(int) (main.WIDTH_SCALE * content.getWidth()), content.getScrollX());
        currentPage().call("native.closeSlideMenu", null);
        AppRunner.idle(4);
        assertEquals(0, content.getScrollX());
    }

    @Test
    public void slideMenuActionListsTheMenusOfItsConfig() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        Bundle bundle = new Bundle();
        bundle.putParcelable("bundle_key_gmu_config", new GmuConfig(new JSONObject(
                "{\"config\":{\"menus\":[{\"title\":\"设置\",\"action\":\"gmu://web?startPage=mine.html\"},{\"title\":\"关于\"}]}}")));
        new SlideMenuGMUAction().showSlideMenu(main, null, bundle);
        List<View> shown = ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ViewGroup menu = shown.get(shown.size() - 1).findViewById(R.id.slideMenuContainer);
        assertEquals(2, ((ListView) menu.getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void assistiveTouchBallOpensItsAction() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        ViewGroup base = main.getBaseLayout();
        View ball = base.getChildAt(base.getChildCount() - 1);
        assertTrue(ball instanceof EdgeDynamicImageView);
        assertEquals(View.VISIBLE, ball.getVisibility());

        ball.performClick();
        Activity next = AppRunner.startNext(main);
        assertTrue(next instanceof FragmentWrapperActivity);
        assertTrue(currentPage().webView.getUrl().endsWith("mine.html"));
    }

    @Test
    public void homepageActionTakesTheTabsOfMenuTab() throws Exception {
        GMUActivity main = startMainWith("main.gmu",
                "{\"name\":\"main\",\"config\":{},\"homepage\":{\"action\":\"gmu://menu_tab#homepage\"}}");
        assertEquals(Arrays.asList("首页", "我的"), AppRunner.tabTitles(main.getTabBarGroup()));
    }

    @Test
    public void theMainPageShowsFiveTabsAndABadgeForASixthIsRefused() throws Exception {
        StringBuilder menus = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            menus.append(i == 0 ? "" : ",").append("{\"title\":\"t").append(i).append("\",\"action\":\"gmu://web?startPage=home.html\"}");
        }
        GMUActivity main = startMainWith("main.gmu", "{\"name\":\"main\",\"config\":{},\"menus\":[" + menus + "]}");
        assertEquals(5, AppRunner.tabTitles(main.getTabBarGroup()).size());
        JSONObject answer = currentPage().call("native.setTabBarBadge", new JSONObject("{\"index\":5,\"type\":1,\"value\":\"3\"}"));
        assertEquals("10002", answer.getJSONObject("info").getString("error_code"));
    }
}
