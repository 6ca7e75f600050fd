package com.wellebex.webgmu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.WebEngine;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class WebGmuActivityTest {

    @Test
    public void whenTheHostNamesItWebPagesOpenInWebGmuActivity() throws Exception {
        Activity main = new AppRunner().startMain();
        GmuManager.getInstance().setWebGmuActivityClass(WebGmuActivity.class.getName());
        int port = WebGMUFragmentTest.closedPort();
        String url = "http://127.0.0.1:" + port + "/page.html";
        GmuManager.getInstance().openGmu(main, "gmu://web?startPage=" + url);
        WebGmuActivity activity = (WebGmuActivity) AppRunner.startNext(main);
        assertEquals(url, activity.parseUrlfromGmu());

        WebView webView = activity.getWebView();
        H5Page page = new H5Page(webView);
        JSONObject answer = page.call("native.version", null);
        assertEquals("com.wellebex.hybrid", answer.getJSONObject("data").getString("appId"));

        WebEngine.load(webView, url);
        List<WebView> shown = WebEngine.shown(activity.getWindow().getDecorView());
        assertEquals(2, shown.size());
        WebView errorPage = shown.get(1);
        assertTrue(shadowOf(errorPage).getLastLoadDataWithBaseURL().data.contains("reloadCurrentPage()"));

        HttpServer server = WebGMUFragmentTest.serve(port);
        try {
            WebGMUFragmentTest.tapReload(errorPage);
            assertEquals(View.GONE, errorPage.getVisibility());
            WebEngine.load(webView, url);
            assertEquals(1, WebEngine.shown(activity.getWindow().getDecorView()).size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDocumentLinkIsDownloadedAndPreviewed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HttpServer server = WebGMUFragmentTest.serve(0);
        try {
            Activity main = new AppRunner().startMain();
            GmuManager.getInstance().setWebGmuActivityClass(WebGmuActivity.class.getName());
            GmuManager.getInstance().openGmu(main, "gmu://web?startPage=mine.html");
            WebGmuActivity activity = (WebGmuActivity) AppRunner.startNext(main);

            String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
            assertTrue(shadowOf(activity.getWebView()).getWebViewClient().shouldOverrideUrlLoading(activity.getWebView(), link));
            AppRunner.idle(20);
            assertTrue(new File(Environment.getExternalStorageDirectory(), "download/report.pdf").exists());
            Intent preview = shadowOf(activity).getNextStartedActivity();
            assertEquals(FileViewerActivity.class.getName(), preview.getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }
}
