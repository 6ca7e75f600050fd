package com.wellebex.webgmu.JSAPI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.BadgeRedView;
import com.wellebex.webresourcespace.WebResourceSpaceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import static com.wellebex.webgmu.JSAPI.HeadJSAPITest.code;
import static com.wellebex.webgmu.JSAPI.HeadJSAPITest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class NativeJSAPITest {

    private static BadgeRedView badge(View view) {
        if (view instanceof BadgeRedView && view.getVisibility() == View.VISIBLE) {
            return (BadgeRedView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            BadgeRedView found = badge(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void deviceAndAppCallsAnswerFromTheDeviceAndTheApp() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        assertEquals("WWAN", page.call("native.getNetworkStatus", null).getJSONObject("data").getString("result"));
        JSONObject version = page.call("native.version", null).getJSONObject("data");
        assertEquals("1.0.0", version.getString("version"));
        assertEquals("com.wellebex.hybrid", version.getString("appId"));
        JSONObject system = page.call("native.getSystemInfo", null).getJSONObject("data");
        assertEquals("Android", system.getString("platform"));
        assertEquals(AppConfig.getDeviceID(), system.getString("UDID"));
        assertEquals(AppConfig.getDeviceID(), page.call("native.getUDID", null).getJSONObject("data").getString("UDID"));
        assertEquals(24, page.call("native.getStatusBarHeight", null).getJSONObject("data").getInt("height"));
        assertEquals(3, page.call("native.getLocationStatus", null).getJSONObject("data").getInt("authorizationStatus"));

        page.call("native.writeData", json("{key:'web_perfor',value:'{\"firstPaint\":120}',domain:'memory'}"));
        assertEquals(120, page.call("native.getPerformanceInfo", null).getJSONObject("data").getInt("firstPaint"));

        assertEquals("0", code(page.call("native.setClipBoardContent", json("{value:'order 42'}"))));
        assertEquals("order 42", page.call("native.getClipBoardContent", null).getJSONObject("data").getString("result"));

        assertEquals("0", code(page.call("native.sendContentBroadcast", json("{action:'shop.order',content:'42'}"))));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("42", sent.get(sent.size() - 1).getStringExtra("content"));

        File widget = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/shop");
        assertTrue(new File(widget, "www").mkdirs());
        assertEquals("0", code(page.call("native.clearWidget", json("{widgetID:'shop'}"))));
        assertFalse(widget.exists());
        File news = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/news");
        assertTrue(news.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(news, "index.html"));
        out.write(new byte[2048]);
        out.close();
        WebResourceSpaceManager.getInstance().updateWidgeIDAccessTime("news"); // as a page load of the widget records it
        assertEquals("0", code(page.call("native.setMaxCacheSize", json("{maxCacheSize:1}"))));
        WebResourceSpaceManager.maxCacheSize = -1L;
        assertFalse(news.exists());
    }

    @Test
    public void fetchURLReadsAPageFromAServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<p>news</p>".getBytes();
                exchange.getResponseHeaders().add("Content-Type", "text/html");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/news") ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        JSONObject fetched = page.call("native.fetchURL", json("{url:'" + url + "/news'}")).getJSONObject("data");
        assertEquals("text/html", fetched.getString("MIMEType"));
        assertEquals("<p>news</p>", fetched.getString("result"));
        JSONObject missing = page.call("native.fetchURL", json("{url:'" + url + "/gone'}"));
        server.stop(0);
        assertEquals("10004", code(missing));
        assertTrue(missing.toString(), missing.getJSONObject("info").getString("error_extinfo").endsWith("404"));
        assertEquals("10002", code(page.call("native.fetchURL", json("{url:'ftp://127.0.0.1/news'}"))));
        assertEquals("10001", code(page.call("native.fetchURL", json("{}"))));
    }

    @Test
    public void languageSwitchRestartsTheAppWithTheLanguageFolder() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);
        assertEquals("10002", code(page.call("native.setMutipleLanguages", json("{language:'fr'}"))));

        assertEquals("0", code(page.call("native.setMutipleLanguages", json("{language:'en'}"))));
        Activity splash = AppRunner.startNext(main);
        splash.onWindowFocusChanged(true);
        AppRunner.idle(20);
        Activity restarted = AppRunner.startNext(splash);
        assertEquals(Arrays.asList("Home", "Mine"), AppRunner.tabTitles(restarted.getWindow().getDecorView()));
    }

    @Test
    public void navigationCallsSwitchTabsMarkThemAndMoveThroughThePages() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        assertEquals("0", code(page.call("native.setTabBarBadge", json("{index:1,type:1,value:'3'}"))));
        assertEquals("3", badge(main.findViewById(com.wellebex.gmubase.R.id.framework_tab_bar)).getText().toString());
        assertEquals("0", code(page.call("native.switchTab", json("{index:1}"))));
        AppRunner.idle(2);
        page = AppRunner.webPage(main);
        assertTrue(page.webView.getUrl().endsWith("mine.html"));

        assertEquals("0", code(page.call("native.showBackButtonOnCurrentActivity", null)));
        assertEquals(View.VISIBLE, main.getHeader().getBackBtn().getVisibility());
        assertEquals("0", code(page.call("native.setScreenOrientation", json("{screenOrientation:'landscape_left'}"))));
        AppRunner.idle(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, main.getRequestedOrientation());

        page.call("head.addButton", json("{title:'Mail',action:'javascript:mail()',tag:'mail',badges:{type:'dot'}}"));
        AppRunner.idle(1);
        assertEquals("0", code(page.call("native.badge", json("{badgeId:'mail',type:'hide'}"))));
        assertEquals(null, badge(main.getHeader()));
        assertEquals("0", code(page.call("native.badge", json("{badgeId:'mail',type:'show'}"))));
        assertTrue(badge(main.getHeader()) != null);

        assertEquals("0", code(page.call("system.push", json("{container:'web',inputParams:{startPage:'home.html'}}"))));
        Activity pushed = AppRunner.startNext(main);
        H5Page top = AppRunner.webPage((FragmentActivity) pushed);
        JSONArray pages = top.call("native.getCurrentPages", null).getJSONArray("data");
        assertEquals("mine.html", pages.getJSONObject(0).getString("url"));
        assertEquals("home.html", pages.getJSONObject(1).getString("url"));
        assertEquals("0", code(top.call("native.back", null)));
        assertTrue(pushed.isFinishing());
        page.call("system.push", json("{container:'web',inputParams:{startPage:'home.html'}}"));
        pushed = AppRunner.startNext(main);
        assertEquals("0", code(AppRunner.webPage((FragmentActivity) pushed).call("native.close", null)));
        AppRunner.idle(1);
        assertTrue(pushed.isFinishing());

        assertEquals("0", code(page.call("system.openURL", json("{url:'http://127.0.0.1/help'}"))));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/help", view.getDataString());
    }

    @Test
    public void slideMenuOpensAndClosesFromThePage() throws Exception {
        GMUActivity first = new AppRunner().startMain();
        JSONObject config = GmuManager.getInstance().loadGmuConfig("main");
        config.put("slidemenu", json("{url:'gmu://web?startPage=mine.html'}"));
        FileWriter out = new FileWriter(GmuUtils.getSandBoxPathNoSlash() + "/gmu/main.gmu");
        out.write(config.toString());
        out.close();
        GmuManager.getInstance().openGmu(first, "gmu://main");
        GMUActivity main = (GMUActivity) AppRunner.startNext(first);
        Field opened = GMUActivity.class.getDeclaredField("mSlideOpened");
        opened.setAccessible(true);

        assertEquals("0", code(AppRunner.webPage(main).call("native.openSlideMenu", null)));
        AppRunner.idle(10);
        assertEquals(true, opened.get(main));
        assertTrue(main.getBaseLayout().getContainer().getScrollX() < 0);
        assertEquals("0", code(AppRunner.webPage(main).call("native.closeSlideMenu", null)));
        AppRunner.idle(10);
        assertEquals(false, opened.get(main));
        assertEquals(0, main.getBaseLayout().getContainer().getScrollX());
    }

    @Test
    public void deviceStatesAndBadArgumentsGetTheirAnswers() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("noNetwork", page.call("native.getNetworkStatus", null).getJSONObject("data").getString("result"));
        Settings.Secure.putInt(main.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(2, page.call("native.getLocationStatus", null).getJSONObject("data").getInt("authorizationStatus"));

        assertEquals("10002", code(page.call("native.setClipBoardContent", json("{value:' '}"))));
        assertEquals("10002", code(page.call("native.clearWidget", json("{widgetID:' '}"))));
        assertEquals("10001", code(page.call("native.setMaxCacheSize", json("{maxCacheSize:-1}"))));
        assertEquals("10002", code(page.call("native.switchTab", json("{index:2}"))));
        assertEquals("10002", code(page.call("native.switchTab", json("{index:'one'}"))));
        assertEquals("10002", code(page.call("native.setTabBarBadge", json("{index:2}"))));
        assertEquals("10002", code(page.call("native.setTabBarBadge", json("{index:'1'}"))));
        assertEquals("10002", code(page.call("native.back", json("{number:-1}"))));
        assertEquals("10002", code(page.call("native.setScreenOrientation", json("{screenOrientation:'null'}"))));
        assertEquals("10001", code(page.call("native.setSupportScreenOrientation", null)));
    }
}
