package com.wellebex.gmubase.widget;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.AppRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.frameworkgmu.GMUActivityTest;
import com.wellebex.gmubase.manager.HybridCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class NavigationFragmentTest {

    private static void tap(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            view.performClick();
            AppRunner.idle(6);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tap(((ViewGroup) view).getChildAt(i), title);
        }
    }

    @Test
    public void naviTabInTheMainPageKeepsItsPagesAndHidesThemWithItself() throws Exception {
        GMUActivity main = GMUActivityTest.startMainWith(
                "navi_tab.gmu", "{\"config\":{\"tab\":[{\"title\":\"A\",\"action\":\"gmu://web?startPage=home.html\"},"
                        + "{\"title\":\"B\",\"action\":\"gmu://web?startPage=mine.html\"},"
                        + "{\"title\":\"C\",\"action\":\"gmu://web?startPage=privacy.html\"}]}}",
                "main.gmu", "{\"name\":\"main\",\"config\":{},\"menus\":[{\"title\":\"N\",\"action\":\"gmu://navi_tab\"},"
                        + "{\"title\":\"M\",\"action\":\"gmu://web?startPage=mine.html\"}]}");
        NavigationFragment navi = (NavigationFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
        Fragment a = navi.getCurrentFragment();
        tap(main.getHeader(), "C");
        Fragment c = navi.getCurrentFragment();
        assertNotSame(a, c);
        assertTrue(a.isAdded() && a.isHidden() && !c.isHidden());

        main.getTabBarGroup().setChecked(1);
        AppRunner.idle(6);
        assertTrue(navi.isHidden() && a.isHidden() && c.isHidden());

        main.getTabBarGroup().setChecked(0);
        AppRunner.idle(6);
        tap(main.getHeader(), "A");
        assertSame(a, navi.getCurrentFragment());
        assertFalse(a.isHidden());
    }
}
