package com.wellebex.jsnative.extend.module;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.TabBarButton;
import com.wellebex.jsnative.CommonJsNativeFragment;
import com.wellebex.jsnative.WeexPage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(LightTestRunner.class)
public class HeadModuleTest {

    private static final String PAGE = "{\"type\":\"text\",\"attr\":{\"value\":\"Orders\"}}";

    private static List<View> tabButtons(View view, List<View> buttons) {
        if (view instanceof TabBarButton) {
            buttons.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tabButtons(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
        return buttons;
    }

    @Test
    public void thePageSetsItsHeaderAndHearsItsButtons() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        WeexPage.bundle("orders.js", PAGE);
        WeexPage page = WeexPage.open(main, "gmu://jsnative?startPage=orders.js");
        NavBarLayout header = ((PageBaseActivity) page.fragment.getActivity()).getHeader();

        page.call("head", "setTitle", "{\"title\":\"Orders\",\"subTitleData\":{\"title\":\"today\"}}", "cb1");
        assertEquals("Orders", header.getTitle().toString());
        assertEquals("today", header.getSecondTitle().toString());
        page.call("head", "setRightItem", "{\"title\":\"Share\"}", "share");
        assertEquals(View.VISIBLE, header.getRightBtn1().getVisibility());
        assertEquals("Share", header.getRightBtn1().getText().toString());
        header.getRightBtn1().performClick();
        assertEquals("share {\"data\":{\"result\":\"success\",\"status\":\"click\"}} kept", page.heard.get(0));
        page.call("head", "removeButton", "{\"position\":\"right\"}", "cb2");
        assertEquals("cb2 {\"data\":{\"result\":\"success\"}}", page.heard.get(1));
        assertEquals(View.GONE, header.getRightBtn1().getVisibility());

        page.call("head", "setNavigationBarStyle", JSON.parseObject("{\"show\":false}"));
        assertEquals(View.GONE, header.getVisibility());
        page.call("head", "setNavigationBarStyle", JSON.parseObject("{\"show\":true}"));
        page.call("head", "setAlpha", JSON.parseObject("{\"alpha\":0.5}"));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(126, header.getBackground().getAlpha()); // 0.5 * 0xFF, as ColorDrawable keeps it
    }

    @Test
    public void aTabPageGetsItsTitleAndSubtitleBackWhenShownAgain() throws Exception {
        GMUActivity first = new AppRunner().startMain();
        WeexPage.bundle("orders.js", PAGE);
        JSONObject config = GmuManager.getInstance().loadGmuConfig("main");
        config.getJSONArray("menus").getJSONObject(1).put("action", "gmu://jsnative?startPage=orders.js");
        FileWriter out = new FileWriter(GmuUtils.getSandBoxPathNoSlash() + "/gmu/main.gmu");
        out.write(config.toString());
        out.close();
        GmuManager.getInstance().openGmu(first, "gmu://main");
        GMUActivity main = (GMUActivity) AppRunner.startNext(first);
        List<View> tabs = tabButtons(main.getWindow().getDecorView(), new ArrayList<View>());
        tabs.get(1).performClick();
        AppRunner.idle(10);
        WeexPage page = new WeexPage((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage());

        page.call("head", "setTitle", "{\"title\":\"Orders\",\"subTitleData\":{\"title\":\"today\"}}", "cb1");
        tabs.get(0).performClick();
        AppRunner.idle(10);
        assertEquals("", main.getHeader().getSecondTitle().toString());
        tabs.get(1).performClick();
        AppRunner.idle(10);
        assertEquals("Orders", main.getHeader().getTitle().toString());
        assertEquals("today", main.getHeader().getSecondTitle().toString());
    }
}
