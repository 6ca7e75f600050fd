package com.wellebex.servicegmu.h5update;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.GmuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class H5ResourceUpdateSessionManagerTest {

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

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Opens the page of a flow widget and returns the URL its web view loads. */
    public static String visit(Activity from, String widget) throws Exception {
        GmuManager.getInstance().openGmu(from, "gmu://web?startPage=http://" + widget + ".lightyy.com/index.html");
        Activity page = AppRunner.startNext(from);
        return AppRunner.webPage((FragmentActivity) page).webView.getUrl();
    }

    @Test
    public void thePageOfAFlowWidgetGetsItsResourcesForTheNextStart() throws Exception {
        gateway.file("flow/fa/index.html", "<html>fa</html>");
        gateway.file("flow/fa/js/app.js", "var fa;");
        GMUActivity main = new AppRunner().startMain();

        assertEquals("http://fa.lightyy.com/index.html", visit(main, "fa"));
        GatewayRunner.until(() -> sandbox("webTemp/fa/js/app.js").exists());
        AppRunner.idle(2);

        assertTrue(gateway.gateway.calls.contains("GET /flowgw/flow/get_manifest"));
        assertEquals("<html>fa</html>", read(sandbox("webTemp/fa/index.html")));
        assertEquals("var fa;", read(sandbox("webTemp/fa/js/app.js")));
    }

    /** The resources of the last run come into data/ at the start; a changed one is fetched again. */
    @Test
    public void atTheNextStartThePageLoadsTheResourcesAndOnlyChangedOnesAreFetched() throws Exception {
        gateway.file("flow/fb/index.html", "<html>fb</html>");
        gateway.file("flow/fb/js/app.js", "var fb = 2;");
        File left = sandbox("webTemp/fb/index.html");
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), "<html>fb</html>".getBytes("UTF-8"));
        Files.createDirectories(sandbox("webTemp/fb/js").toPath());
        Files.write(sandbox("webTemp/fb/js/app.js").toPath(), "var fb = 1;".getBytes("UTF-8"));
        GMUActivity main = new AppRunner().startMain();
        assertFalse(sandbox("webTemp/fb").exists());

        assertEquals("http://fb.lightyy.com/index.html", visit(main, "fb"));
        GatewayRunner.until(() -> sandbox("webTemp/fb/js/app.js").exists());
        AppRunner.idle(2);
        assertEquals("file://" + sandbox("data/fb/index.html"), visit(main, "fb"));

        assertEquals("var fb = 2;", read(sandbox("webTemp/fb/js/app.js")));
        assertFalse(sandbox("webTemp/fb/index.html").exists());
    }
}
