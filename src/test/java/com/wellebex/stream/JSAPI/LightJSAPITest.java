package com.wellebex.stream.JSAPI;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class LightJSAPITest {

    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private H5Page page;

    /** Answers /echo with the request it got, /jsonp as a jsonp body, /slow once released, anything else with 404. */
    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = "{\"error\":\"none here\"}";
                try {
                    if (path.equals("/echo")) {
                        body = new JSONObject().put("method", exchange.getRequestMethod())
                                .put("body", new String(exchange.getRequestBody().readAllBytes()))
                                .put("header", exchange.getRequestHeaders().getFirst("X-Token"))
                                .put("agent", exchange.getRequestHeaders().getFirst("User-Agent")).toString();
                    } else if (path.equals("/jsonp")) {
                        body = "cb({\"n\":1})";
                    } else if (path.equals("/slow")) {
                        release.await();
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.getBytes().length);
                OutputStream out = exchange.getResponseBody();
                out.write(body.getBytes());
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        page = AppRunner.webPage(new AppRunner().startMain());
        Files.write(new File(GmuUtils.getSandBoxPathNoSlash() + "/data", "config.json").toPath(), "[1,2]".getBytes());
    }

    @After
    public void stop() {
        release.countDown();
        server.stop(0);
    }

    @Test
    public void fetchGetsBodyAndStatusReadsABundleFileAndIsAborted() throws Exception {
        JSONObject posted = page.call("stream.fetch", new JSONObject().put("url", base + "/echo").put("method", "post")
                .put("headers", new JSONObject().put("X-Token", "t1")).put("body", "a=1").put("type", "json")).getJSONObject("data");
        assertEquals(200, posted.getInt("status"));
        assertTrue(posted.getBoolean("ok"));
        assertEquals("OK", posted.getString("statusText"));
        assertEquals("application/json; charset=utf-8", posted.getJSONObject("headers").getString("Content-type"));
        JSONObject echo = posted.getJSONObject("data");
        assertEquals("POST", echo.getString("method"));
        assertEquals("a=1", echo.getString("body"));
        assertEquals("t1", echo.getString("header"));
        assertTrue(echo.getString("agent").contains("sys/android"));

        JSONObject local = page.call("stream.fetch", new JSONObject("{url:'config.json',type:'json'}")).getJSONObject("data");
        assertEquals(200, local.getInt("status"));
        assertEquals(2, local.getJSONArray("data").getInt(1));

        assertNull(page.call("stream.fetch", new JSONObject().put("url", base + "/slow").put("taskId", "task1")));
        String fetchCallback = H5Page.lastCallbackId();
        assertEquals("0", page.call("stream.fetchAbort", new JSONObject("{taskId:'task1'}")).getJSONObject("info").getString("error_code"));
        release.countDown();
        assertNull(page.answer(fetchCallback));
    }

    @Test
    public void failedFetchesAndResponseTypesAreAnswered() throws Exception {
        JSONObject missing = page.call("stream.fetch", new JSONObject().put("url", base + "/missing").put("type", "json")).getJSONObject("data");
        assertEquals(404, missing.getInt("status"));
        assertFalse(missing.getBoolean("ok"));
        assertEquals("Not Found", missing.getString("statusText"));
        assertEquals("none here", missing.getJSONObject("data").getString("error"));

        assertEquals(1, page.call("stream.fetch", new JSONObject().put("url", base + "/jsonp").put("type", "jsonp"))
                .getJSONObject("data").getJSONObject("data").getInt("n"));
        JSONObject noFile = page.call("stream.fetch", new JSONObject("{url:'nothing.json'}")).getJSONObject("data");
        assertEquals(404, noFile.getInt("status"));
        assertFalse(noFile.getBoolean("ok"));
        assertEquals("10001", page.call("stream.fetch", new JSONObject("{url:' '}")).getJSONObject("info").getString("error_code"));

        File outside = new File(AppRunner.sandbox().getParentFile(), "secret.txt");
        Files.write(outside.toPath(), "key".getBytes());
        JSONObject refused = page.call("stream.fetch", new JSONObject().put("url", "file://" + outside)).getJSONObject("data");
        assertEquals(404, refused.getInt("status"));
        assertFalse(refused.has("data"));
    }
}
