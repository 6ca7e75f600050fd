package com.wellebex.JSAPI;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.R;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.share.utils.DownFileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class SocialJSAPITest {

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void sharingOpensTheSystemShareSheet() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        JSONObject shared = page.call("social.share", new JSONObject("{\"type\":\"text\",\"title\":\"News\",\"content\":\"Read this\"}"));
        assertEquals(0, shared.getJSONObject("data").getInt("status"));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Read this", send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("10001", code(page.call("social.share", new JSONObject("{\"type\":\"text\"}"))));
        assertEquals("10002", code(page.call("social.share", new JSONObject("{\"content\":\"a\",\"channel\":\"fax\"}"))));
        assertEquals("10002", code(page.call("social.share", new JSONObject("{\"type\":\"file\",\"url\":\"../../data/a.db\"}"))));
    }

    @Test
    public void appsMiniProgramsAndLoginsOfOtherPlatforms() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        assertEquals(false, page.call("social.isAppInstalled", new JSONObject("{\"type\":\"weixin\"}")).getJSONObject("data").getBoolean("status"));

        assertEquals("0", code(page.call("social.launchMiniProgram", new JSONObject("{\"id\":\"gh_1\",\"path\":\"pages/a?x=1\",\"type\":\"test\"}"))));
        assertEquals("weixin://dl/business?appid=gh_1&path=pages%2Fa&query=x%3D1&env_version=develop",
                shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals("10001", code(page.call("social.launchMiniProgram", new JSONObject())));

        // the login module (sharegmu) is not in the app
        assertEquals("10000", code(page.call("social.login", new JSONObject("{\"type\":\"weixin\"}"))));
        assertEquals("10001", code(page.call("social.login", new JSONObject())));
        assertEquals("10002", code(page.call("social.login", new JSONObject("{\"type\":\"facebook\"}"))));
    }

    @Test
    public void theOldShareConfigCopiesTheLinkOnceTheImageIsFetched() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        GMUActivity main = new AppRunner().startMain();
        Files.write(new File(AppRunner.sandbox(), "gmu/share.gmu").toPath(), "{\"config\":{\"showCopyUrl\":true}}".getBytes());

        ShareManager.getInstance().setShareParams(main, "News", "http://127.0.0.1/news.html", "Read this",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png", "webpage");
        ShareManager.getInstance().showShareDialog();
        GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        AppRunner.idle(4);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        GatewayRunner.until(() -> clipboard.hasPrimaryClip());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://127.0.0.1/news.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        server.stop(0);
    }

    @Test
    public void aFailedShareFileDownloadIsReportedAsFailed() throws Exception {
        new AppRunner().startMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        List<String> results = new ArrayList<>();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "share/a.pdf");
        DownFileUtil.downloadFileFromServer("http://127.0.0.1:" + server.getAddress().getPort() + "/a.pdf", file.getPath(),
                new Handler(Looper.getMainLooper(), msg -> results.add(msg.what + " " + msg.obj)));
        GatewayRunner.until(() -> !results.isEmpty());
        assertEquals("[-1 null]", results.toString());
        assertFalse(file.exists());
        server.stop(0);
    }
}
