package com.wellebex.JSAPI;

import android.view.View;
import android.webkit.WebView;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.manager.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class OverlayJSAPITest {

    /** The overlay's WebView, shown in a window of its own over the page. */
    private static WebView overlay() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View root : (List<View>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            if (root instanceof WebView && shadowOf((WebView) root).getJavascriptInterface("gmuOverlay") != null) {
                return (WebView) root;
            }
        }
        return null;
    }

    @Test
    public void theOverlayPagesResultAnswersThePage() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        assertNull(page.call("overlay.show", new JSONObject("{\"data\":\"<p>ok?</p>\",\"callbackDataType\":\"json\"}")));
        String callbackId = H5Page.lastCallbackId();
        WebView overlay = overlay();
        assertEquals("<p>ok?</p>", shadowOf(overlay).getLastLoadData().data);
        ((OverlayViewJSBridge) shadowOf(overlay).getJavascriptInterface("gmuOverlay")).sendResult("{\"ok\":true}");
        assertEquals("{\"ok\":true}", page.answer(callbackId).getJSONObject("data").getJSONObject("data").toString());
        AppRunner.idle(1);
        assertNull(overlay());

        // a url beside the page's own, a text answer
        page.call("overlay.show", new JSONObject("{\"data\":\"mine.html\",\"dataType\":\"url\"}"));
        callbackId = H5Page.lastCallbackId();
        assertEquals("file://" + AppConfig.QII_LOCAL_PATH + "mine.html", shadowOf(overlay()).getLastLoadedUrl());
        ((OverlayViewJSBridge) shadowOf(overlay()).getJavascriptInterface("gmuOverlay")).sendResult("done");
        assertEquals("done", page.answer(callbackId).getJSONObject("data").getString("data"));

        // an app file outside the sandbox is not loaded
        File outside = new File(AppRunner.sandbox().getParentFile(), "other.html");
        Files.write(outside.toPath(), "<script>gmuOverlay.sendResult('x')</script>".getBytes());
        page.call("overlay.show", new JSONObject().put("data", "file://" + outside).put("dataType", "url"));
        assertEquals("about:blank", shadowOf(overlay()).getLastLoadedUrl());

        assertEquals("10001", page.call("overlay.show", new JSONObject()).getJSONObject("info").getString("error_code"));
        assertEquals("10002", page.call("overlay.show", new JSONObject("{\"data\":\" \"}")).getJSONObject("info").getString("error_code"));
    }
}
