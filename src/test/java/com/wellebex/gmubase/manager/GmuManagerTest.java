package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.gmubase.network.GMUHTTPRequest;
import com.wellebex.gmubase.utils.ResourceReCoverUtil;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void httpAdapterDownloadsWithoutAListenerAndReportsAFailedOne() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/a.txt") ? 200 : 404, 4);
            exchange.getResponseBody().write("data".getBytes());
            exchange.close();
        });
        server.start();
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GMUHTTPRequest request = new GMUHTTPRequest();
            request.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.txt";
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.txt");
            GmuManager.getInstance().getGMUHttpAdapter().download(request, file.getPath(), null);
            GatewayRunner.until(() -> file.length() == 4);
            AppRunner.idle(10);
            assertEquals(4, file.length());
            assertEquals("[]", crashes.toString());

            final int[] code = {1};
            ResourceReCoverUtil.reCoverFileAsync(request.url + ".missing", file.getPath(), (errCode, path) -> code[0] = errCode);
            GatewayRunner.until(() -> code[0] != 1);
            assertEquals(-1, code[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
            server.stop(0);
        }
    }
}
