package com.wellebex.webgmu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.WebEngine;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class WebGMUFragmentTest {

    private HttpServer mServer;

    /** Serves "<html>…</html>" for every path on the port (0: any free one). */
    static HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "<html><body>page</body></html>".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static int closedPort() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** The page's error page taps "reload" (window.callnativemethod.reloadCurrentPage()). */
    static void tapReload(WebView errorPage) throws Exception {
        Object callnativemethod = shadowOf(errorPage).getJavascriptInterface("callnativemethod");
        Method reload = callnativemethod.getClass().getMethod("reloadCurrentPage");
        reload.setAccessible(true);
        reload.invoke(callnativemethod);
        AppRunner.idle(2);
    }

    private static H5Page open(Activity from, String url) throws Exception {
        GmuManager.getInstance().openGmu(from, url);
        return AppRunner.webPage((FragmentActivity) AppRunner.startNext(from));
    }

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorPageAndReloadLoadsThePage() throws Exception {
        Activity main = new AppRunner().startMain();
        int port = closedPort();
        String url = "http://127.0.0.1:" + port + "/page.html";
        H5Page page = open(main, "gmu://web?startPage=" + url);
        assertEquals(url, page.webView.getUrl());
        Activity activity = (Activity) page.webView.getContext();

        WebEngine.load(page.webView, url);
        List<WebView> shown = WebEngine.shown(activity.getWindow().getDecorView());
        assertEquals(2, shown.size());
        WebView errorPage = shown.get(1);
        assertTrue(shadowOf(errorPage).getLastLoadedUrl().endsWith("/data/error.html"));

        mServer = serve(port);
        tapReload(errorPage);
        assertEquals(1, WebEngine.shown(activity.getWindow().getDecorView()).size());
        assertEquals(url, page.webView.getUrl());
        WebEngine.load(page.webView, url);
        assertEquals(1, WebEngine.shown(activity.getWindow().getDecorView()).size());
    }

    @Test
    public void aDocumentLinkIsDownloadedAndPreviewed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mServer = serve(0);
        Activity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage((FragmentActivity) main);

        String link = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/files/report.pdf";
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link));
        AppRunner.idle(20);
        File saved = new File(Environment.getExternalStorageDirectory(), "download/report.pdf");
        assertTrue(saved.exists());
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("GMU_JSON_OBJECT_PARAM").contains("report.pdf"));
    }

    @Test
    public void thePageConfigGivesHeaderButtonsAndPullToRefresh() throws Exception {
        Activity main = new AppRunner().startMain();
        Files.write(new File(AppRunner.sandbox(), "gmu/web.gmu").toPath(), ("{\"name\":\"web\",\"config\":"
                + "{\"enablePulldownRefresh\":true},\"navigationbar\":{\"right_item\":{\"title\":\"more\","
                + "\"action\":\"gmu://web?startPage=home.html\"}}}").getBytes());
        H5Page page = open(main, "gmu://web?startPage=mine.html");
        PageBaseActivity activity = (PageBaseActivity) page.webView.getContext();
        NavBarLayout header = activity.getHeader();

        assertEquals("more", header.getRightBtn1().getText().toString());
        header.getRightBtn1().performClick();
        AppRunner.idle(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("gmu://web?startPage=home.html", next.getStringExtra("bundle_key_origin_gmu_url"));

        WebGMUFragment fragment = (WebGMUFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.onRefresh();
        assertTrue(page.webView.getUrl().contains("LightJSBridge.onPulldownRefresh"));
        fragment.handlePulldownRefreshEvent("false");
        AppRunner.idle(2);
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
    }
}
