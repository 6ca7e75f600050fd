package com.wellebex.jsnative;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.pushgmu.HLJPUSHManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class CommonJsNativeFragmentTest {

    private static final String HELLO = "{\"type\":\"div\",\"children\":[{\"type\":\"text\",\"attr\":{\"value\":\"Hello\"}}]}";

    private static String text(WeexPage page) {
        return ((TextView) ((ViewGroup) page.shown()).getChildAt(0)).getText().toString();
    }

    /** The error page's script: asks for the error (callnativemethod.getErrorInfo) and returns its data. */
    private static JSONObject errorInfo(WebView errorPage) throws Exception {
        Object nativeMethods = shadowOf(errorPage).getJavascriptInterface("callnativemethod");
        nativeMethods.getClass().getMethod("getErrorInfo", String.class).invoke(nativeMethods, "err");
        AppRunner.idle(1);
        String script = shadowOf(errorPage).getLastEvaluatedJavascript();
        return new JSONObject(script.substring(script.indexOf(',') + 1, script.length() - 1)).getJSONObject("data");
    }

    @Test
    public void aBundleRendersIntoThePageWhichHearsNativeEvents() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        AppRunner.webPage(main).call("push.addEventListener", null);
        WeexPage.bundle("hello.js", HELLO);
        WeexPage page = WeexPage.open(main, "gmu://jsnative?startPage=hello.js&disableBack=true");
        assertEquals("Hello", text(page));

        page.instance();
        page.fragment.getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.heard.contains("onBackClick null"));
        assertFalse(page.fragment.getActivity().isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(HLJPUSHManager.MESSAGE_RECEIVED)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Hi").putExtra("cn.jpush.android.ALERT", "news"));
        AppRunner.idle(2);
        assertTrue(page.heard.toString(), page.heard.contains("addEventListener {\"alert\":\"news\",\"extras\":{},\"type\":\"message\",\"title\":\"Hi\"}"));
    }

    @Test
    public void aBundleThatCannotBeReadShowsTheErrorPageWhoseReloadRetries() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        WeexPage page = WeexPage.open(main, "gmu://jsnative?startPage=later.js");
        assertEquals("20010301", errorInfo((WebView) page.shown()).getString("errorCode"));
        WeexPage.bundle("later.js", HELLO);
        Object nativeMethods = shadowOf((WebView) page.shown()).getJavascriptInterface("callnativemethod");
        nativeMethods.getClass().getMethod("reloadCurrentPage").invoke(nativeMethods);
        AppRunner.idle(5);
        assertEquals("Hello", text(page));

        // a file url without an offline package's "stream" in its path
        page = WeexPage.open(main, "gmu://jsnative?startPage=file://" + GmuUtils.getSandBoxPathNoSlash() + "/data/none.js");
        assertEquals("20010301", errorInfo((WebView) page.shown()).getString("errorCode"));
        WeexPage.bundle("script.js", "console.log('not a component tree')");
        page = WeexPage.open(main, "gmu://jsnative?startPage=script.js");
        assertEquals("20010300", errorInfo((WebView) page.shown()).getString("errorCode"));
    }

    @Test
    public void httpBundlesComeThroughWXHttpManager() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = HELLO.getBytes("UTF-8");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/hello.js") ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        try {
            GMUActivity main = new AppRunner().startMain();
            String host = "http://127.0.0.1:" + server.getAddress().getPort();
            WeexPage page = WeexPage.open(main, "gmu://jsnative?startPage=" + URLEncoder.encode(host + "/hello.js", "UTF-8"));
            AppRunner.idle(10);
            assertEquals("Hello", text(page));

            page = WeexPage.open(main, "gmu://jsnative?startPage=" + URLEncoder.encode(host + "/gone.js", "UTF-8"));
            AppRunner.idle(10);
            JSONObject error = errorInfo((WebView) page.shown());
            assertEquals("20010300", error.getString("errorCode"));
            assertEquals("404", error.getString("sysErrorCode"));
        } finally {
            server.stop(0);
        }
    }
}
