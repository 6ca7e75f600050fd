package com.wellebex.gmubase.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class ThemeManagerTest {

    @Test
    public void themeSwitchIsBroadcastAndKeptForTheNextStart() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        final List<String> switched = new ArrayList<>();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switched.add(intent.getStringExtra("currentTheme"));
            }
        }, new IntentFilter("SwitchTheme"));
        ThemeManager themes = ThemeManager.getInstance();
        assertFalse(themes.switchTheme("dark"));
        themes.registTheme("dark");
        assertTrue(themes.switchTheme("dark"));
        assertFalse(themes.switchTheme("dark"));
        AppRunner.idle(1);
        assertEquals(Arrays.asList("dark"), switched);

        new File(AppConfig.QII_LOCAL_PATH + "res/dark").mkdirs();
        new File(AppConfig.QII_LOCAL_PATH + "res/dark/home.html").createNewFile();
        assertEquals(AppConfig.QII_LOCAL_PATH + "res/dark/home.html", themes.getCurrentThemePathWithFileName("home.html"));
        assertEquals(AppConfig.QII_LOCAL_PATH + "mine.html", themes.getCurrentThemePathWithFileName("mine.html"));

        HybridCore.getInstance().deleteMemoryConfig("current_theme"); // the next process starts with no memory
        ThemeManager next = new ThemeManager();
        assertEquals("dark", next.getCurrentTheme());
        assertFalse(next.switchTheme("blue"));
        assertTrue(next.switchTheme("default"));
        assertEquals(AppConfig.QII_LOCAL_PATH, next.getCurrentThemePath());
    }
}
