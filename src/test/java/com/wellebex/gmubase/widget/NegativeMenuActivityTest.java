package com.wellebex.gmubase.widget;

import android.view.View;
import android.widget.TextView;

import com.wellebex.AppRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.NegativeMenuManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class NegativeMenuActivityTest {

    @Test
    public void negativeMenuShowsItsPageAndItsFooterClosesIt() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        NegativeMenuManager.open(main, new JSONObject("{\"url\":\"gmu://web?startPage=home.html\",\"bottomTitle\":\"回到首页\"}"));
        NegativeMenuActivity menu = (NegativeMenuActivity) AppRunner.startNext(main);
        assertTrue(AppRunner.webPage(menu).webView.getUrl().endsWith("home.html"));
        TextView footer = menu.findViewById(R.id.negative_menu_bottom_tv);
        assertEquals("回到首页", footer.getText().toString());

        ((View) footer.getParent()).performClick();
        assertTrue(menu.isFinishing());
    }
}
