package com.wellebex.gmubase.manager;

import android.app.Activity;

import com.wellebex.AppRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.IHybridPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class PageManagerTest {

    private static Activity open(Activity from, String url) throws Exception {
        GmuManager.getInstance().openGmu(from, url);
        return AppRunner.startNext(from);
    }

    private static List<String> history(PageManager pages) {
        List<String> urls = new ArrayList<>();
        for (Object item : pages.getHistory()) {
            urls.add(((PageInfoItem) item).getUrl());
        }
        return urls;
    }

    @Test
    public void backClosesTheTopPagesAndBackToKeepsItsTarget() throws Exception {
        PageManager pages = HybridCore.getInstance().getPageManager();
        GMUActivity main = new AppRunner().startMain();
        Activity first = open(main, "gmu://web?startPage=mine.html");
        String firstPage = ((IHybridPage) pages.getCurrentPage()).getPageId();
        Activity second = open(first, "gmu://web?startPage=home.html");
        Activity third = open(second, "gmu://web?startPage=mine.html");
        assertEquals(Arrays.asList("home.html", "mine.html", "home.html", "mine.html"), history(pages));

        third.onBackPressed();
        assertTrue(third.isFinishing());
        assertEquals(Arrays.asList("home.html", "mine.html", "home.html"), history(pages));
        pages.backTo(firstPage);
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());
        pages.backForward(1);
        assertTrue(first.isFinishing());
        assertSame(main, pages.getCurrentActivity());
        assertEquals(Arrays.asList("home.html"), history(pages));
    }

    @Test
    public void backOnTheMainPageAsksToPressAgainWithinThreeSecondsToExit() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        AppRunner.idle(8);
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
