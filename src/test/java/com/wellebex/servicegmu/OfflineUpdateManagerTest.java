package com.wellebex.servicegmu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.widget.CommonSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class OfflineUpdateManagerTest {

    private GatewayRunner gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayRunner();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    private static File sandbox(String path) {
        return new File(AppRunner.sandbox(), path);
    }

    /** Opens the page as a page of the app opens it, and returns the URL its web view loads. */
    private static String open(Activity from, String startPage) throws Exception {
        GmuManager.getInstance().openGmu(from, "gmu://web?startPage=" + startPage);
        Activity page = AppRunner.startNext(from);
        AppRunner.idle(5);
        return AppRunner.webPage((FragmentActivity) page).webView.getUrl();
    }

    @Test
    public void aFullUpdateInstallsThePackageAndItsVhostPageLoadsFromTheSandbox() throws Exception {
        gateway.file("apppkg/demo/1.0.0/index.html", "<html>demo</html>");
        gateway.file("apppkg/demo/1.0.0/js/app.js", "var demo;");

        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> sandbox("stream/demo/1.0.0/js/app.js").exists());

        assertEquals("<html>demo</html>", new String(Files.readAllBytes(sandbox("stream/demo/1.0.0/index.html").toPath())));
        assertTrue(sandbox("stream/demo/1.0.0/js/app.js").exists());
        assertEquals("file://" + sandbox("stream/demo/1.0.0/index.html"), open(main, "demo.vhost.light.com/index.html"));
    }

    @Test
    public void aNewVersionComesAsADiffAndPagesOpenTheNewestVersionOnDisk() throws Exception {
        gateway.file("apppkg/demo/1.9.0/index.html", "<html>1.9</html>");
        gateway.file("apppkg/demo/1.9.0/old.js", "var old;");
        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> sandbox("stream/demo/1.9.0/old.js").exists());
        gateway.file("apppkg/demo/1.10.0/index.html", "<html>1.10</html>");
        gateway.file("apppkg/demo/1.10.0/new.js", "var young;");
        gateway.gateway.calls.clear();

        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(main);
        GatewayRunner.until(() -> sandbox("stream/demo/1.10.0/new.js").exists());

        assertTrue(gateway.gateway.calls.contains("GET /deploygw/files/diff/demo/1.9.0/1.10.0.zip"));
        assertFalse(gateway.gateway.calls.contains("GET /deploygw/files/apppkg/demo/1.10.0.zip"));
        assertEquals("<html>1.10</html>", new String(Files.readAllBytes(sandbox("stream/demo/1.10.0/index.html").toPath())));
        assertTrue(sandbox("stream/demo/1.10.0/new.js").exists());
        assertFalse(sandbox("stream/demo/1.10.0/old.js").exists());
        assertEquals("file://" + sandbox("stream/demo/1.10.0/index.html"), open(main, "demo.vhost.light.com/index.html"));

        // the gateway lists the package no more: the newest version on disk is opened
        GatewayRunner.delete(new File(gateway.root, "apppkg"));
        GmuManager.getInstance().getOfflineUpdateManager().fullPackUpdate(main);
        GatewayRunner.until(() -> gateway.gateway.calls.size() == 3);
        AppRunner.idle(5);
        assertEquals("file://" + sandbox("stream/demo/1.10.0/index.html"), open(main, "demo.vhost.light.com/index.html"));
    }

    @Test
    public void packagesNotInstalledOpenTheirFallbackAndUnknownOnesNothing() throws Exception {
        gateway.file("apppkg/wifi/1.0.0/index.html", "<html>wifi</html>");
        gateway.file("apppkg/wifi/package.json", "{\"network\":\"wifi\"}");
        gateway.file("apppkg/forged/1.0.0/index.html", "<html>forged</html>");
        gateway.file("apppkg/forged/package.json", "{\"source_digest\":\"bm90IGEgZGlnZXN0\"}");

        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> gateway.gateway.calls.contains("GET /deploygw/files/apppkg/forged/1.0.0.zip"));
        AppRunner.idle(5);

        assertFalse(sandbox("stream/wifi").exists());
        assertFalse(sandbox("stream/forged").exists());
        String fallback = gateway.gateway.address() + "/fallback/" + main.getPackageName();
        assertEquals(fallback + "/wifi/1.0.0/index.html", open(main, "wifi.vhost.light.com/index.html"));
        assertEquals(fallback + "/forged/1.0.0/index.html", open(main, "forged.vhost.light.com/index.html"));
        assertEquals("about:blank", open(main, "other.vhost.light.com/index.html"));
    }

    @Test
    public void aWidgetCacheWithAnApostropheOrACaretReadsBackWhole() throws Exception {
        new AppRunner().startMain();
        OfflineLocalCacheUtils.updateOfflineWidgetCache("demo.vhost.light.com", "{\"failbackUrl\":\"http://h/it's^1/index.html\"}");
        AppRunner.idle(2);
        assertEquals("http://h/it's^1/index.html", OfflineLocalCacheUtils.getOfflineWidgetCache("demo.vhost.light.com").optString("failbackUrl"));
    }

    @Test
    public void aSyncPackIsFetchedWhenItsPageOpens() throws Exception {
        gateway.file("apppkg/sync/1.0.0/index.html", "<html>sync</html>");
        gateway.file("apppkg/sync/package.json", "{\"update_strategy\":\"1\"}");
        GMUActivity main = new AppRunner().startMain();
        GatewayRunner.until(() -> gateway.gateway.calls.contains("POST /deploygw/apppkg/get_apppkg"));
        AppRunner.idle(5);
        assertFalse(sandbox("stream/sync").exists());

        GmuManager.getInstance().openGmu(main, "gmu://web?startPage=sync.vhost.light.com/index.html");
        final Activity page = AppRunner.startNext(main);
        GatewayRunner.until(() -> AppRunner.webPage((FragmentActivity) page).webView.getUrl().startsWith("file:"));

        assertTrue(gateway.gateway.calls.contains("POST /deploygw/apppkg/get_apppkg_list"));
        assertEquals("file://" + sandbox("stream/sync/1.0.0/index.html"), AppRunner.webPage((FragmentActivity) page).webView.getUrl());
    }

    private static String tabs(String... titles) {
        StringBuilder menus = new StringBuilder();
        for (String title : titles) {
            menus.append(menus.length() == 0 ? "" : ",").append("{\"title\":\"").append(title).append("\",\"action\":\"gmu://web?startPage=home.html\"}");
        }
        return "{\"name\":\"main\",\"config\":{},\"menus\":[" + menus + "]}";
    }

    /** The dialog that says the config packs are downloaded, once it shows. */
    private static AlertDialog downloaded() throws Exception {
        GatewayRunner.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aConfigPackReplacesMainGmuWhenInstallNowIsTapped() throws Exception {
        gateway.file("appconfig/nonAging/1.0.1/main.gmu", tabs("消息", "设置", "更多"));
        gateway.file("appconfig/nonAging/pack.json", "{\"updateStrategy\":2}");
        GMUActivity main = new AppRunner().startMain();

        AlertDialog done = downloaded();
        assertEquals("配置文件下载完成", shadowOf(done).getMessage());
        assertEquals("取消", done.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(5);
        assertEquals(CommonSplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        GMUActivity restarted = new AppRunner().startMain();
        assertEquals(Arrays.asList("消息", "设置", "更多"), AppRunner.tabTitles(restarted.getWindow().getDecorView()));
    }

    @Test
    public void aForcedPackShowsProgressAndCannotBeDeclinedAndAnAgingPackWaitsForItsTime() throws Exception {
        gateway.file("appconfig/nonAging/1.0.1/main.gmu", tabs("常态"));
        gateway.file("appconfig/nonAging/pack.json", "{\"updateStrategy\":3}");
        gateway.file("appconfig/aging/2.0.0/main.gmu", tabs("活动"));
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        gateway.file("appconfig/aging/pack.json", "{\"updateStrategy\":2,\"startTime\":\"" + tomorrow + "\"}");
        new AppRunner().startMain();

        AlertDialog done = downloaded();
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        assertEquals("配置文件下载中", shadowOf(progress).getMessage());
        assertFalse(shadowOf(progress).isCancelable());
        assertFalse(shadowOf(done).isCancelable());
        assertEquals(View.GONE, done.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        GMUActivity restarted = new AppRunner().startMain();
        assertEquals(Arrays.asList("常态"), AppRunner.tabTitles(restarted.getWindow().getDecorView()));
    }
}
