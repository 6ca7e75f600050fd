package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class GmuManagerTest {

    @Test
    public void openGmuOpensEachFormInItsHost() throws Exception {
        GmuManager gmu = GmuManager.getInstance();
        Activity main = new AppRunner().startMain();

        assertEquals(0, gmu.openGmu(main, "gmu://web?startPage=mine.html"));
        Activity web = AppRunner.startNext(main);
        assertTrue(web instanceof FragmentWrapperActivity);
        assertTrue(AppRunner.webPage((FragmentActivity) web).webView.getUrl().endsWith("/data/mine.html"));

        assertEquals(0, gmu.openGmu(web, "http://127.0.0.1/page.html"));
        Activity http = AppRunner.startNext(web);
        assertEquals("http://127.0.0.1/page.html", AppRunner.webPage((FragmentActivity) http).webView.getUrl());

        assertEquals(0, gmu.openGmu(http, "gmu://jsnative?startPage=page.js"));
        Activity jsnative = AppRunner.startNext(http);
        Fragment page = ((FragmentActivity) jsnative).getSupportFragmentManager().getFragments().get(0);
        assertTrue(page instanceof CommonJsNativeFragment);
        assertEquals("page.js", ((CommonJsNativeFragment) page).getGMUInputParam().optString("startPage"));

        assertEquals(-2, gmu.openGmu(jsnative, "gmu://nosuch"));
        assertNull(AppRunner.startNext(jsnative));
    }
}
