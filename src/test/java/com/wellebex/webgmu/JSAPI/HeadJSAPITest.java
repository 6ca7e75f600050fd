package com.wellebex.webgmu.JSAPI;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.NavBarLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class HeadJSAPITest {

    static String code(JSONObject answer) {
        return answer.optJSONObject("info").optString("error_code");
    }

    static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    @Test
    public void pageCallsChangeTheHeaderOfItsActivity() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);
        NavBarLayout header = main.getHeader();

        assertEquals("0", code(page.call("head.setSubtitle", json("{title:'Orders',subtitle:'today'}"))));
        AppRunner.idle(1);
        assertEquals("Orders", header.getTitle().toString());
        assertEquals("today", header.getSecondTitle().toString());
        assertEquals("0", code(page.call("head.setTitle", json("{title:'Cart'}"))));
        AppRunner.idle(1);
        assertEquals("Cart", header.getTitle().toString());
        assertEquals("", header.getSecondTitle().toString());

        assertEquals("0", code(page.call("head.setBackgroundColor", json("{color:'#00FF00'}"))));
        AppRunner.idle(1);
        assertEquals(Color.GREEN, ((ColorDrawable) header.getBackground()).getColor());
        assertEquals(Color.GREEN, main.getBaseLayout().getStausBarColor());
        assertEquals("0", code(page.call("head.setAlpha", json("{alpha:0.5}"))));
        assertEquals(126, header.getBackground().getAlpha()); // 0.5 * 0xFF, as ColorDrawable keeps it
        assertEquals("0", code(page.call("head.setNavigationBarStyle", json("{show:false}"))));
        assertEquals(View.GONE, header.getVisibility());
        assertEquals("0", code(page.call("head.setNavigationBarStyle", json("{show:true,alpha:1}"))));
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(255, header.getBackground().getAlpha());
        assertEquals("0", code(page.call("head.setSystemStatusBar", json("{hidden:true}"))));
        AppRunner.idle(1);
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        assertEquals(null, page.call("head.setSearchView", json("{placeholder:'find'}")));
        String searchId = H5Page.lastCallbackId();
        EditText search = (EditText) header.getCustomTitleView();
        assertEquals("find", search.getHint().toString());
        search.setText("shoes");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        JSONObject searched = page.answer(searchId).getJSONObject("data");
        assertEquals("shoes", searched.getString("result"));
        assertEquals("click", searched.getString("status"));
    }

    @Test
    public void addedButtonsShowTheirIconAndTheirTapReachesThePage() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        server.start();
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);
        NavBarLayout header = main.getHeader();
        File icons = new File(GmuUtils.getSandBoxPathNoSlash() + "/gmu/gmu_icon");
        icons.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(icons, "star.png"));
        out.write(png.toByteArray());
        out.close();

        assertEquals("0", code(page.call("head.addButton", json("{title:'Buy',action:'javascript:buy()'}"))));
        AppRunner.idle(1);
        assertEquals("Buy", header.getRightBtn1().getText().toString());
        header.getRightBtn1().performClick();
        assertEquals("javascript:buy()", shadowOf(page.webView).getLastLoadedUrl());

        String http = "http://127.0.0.1:" + server.getAddress().getPort() + "/cart.png";
        assertEquals("0", code(page.call("head.addButton", json("{icon:'" + http + "',action:'javascript:cart()'}"))));
        for (int i = 0; i < 40 && header.getRightBtn2().getVisibility() != View.VISIBLE; i++) {
            AppRunner.idle(1);
        }
        server.stop(0);
        assertTrue(header.getRightBtn2().getBackground() instanceof BitmapDrawable);
        String base64 = "base64://" + ImageTool.bitmapToBase64(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertEquals("0", code(page.call("head.addButton", json("{icon:'" + base64 + "',action:'javascript:a()',position:'left'}"))));
        assertEquals("0", code(page.call("head.addButton", json("{icon:'star.png',action:'javascript:b()',position:'left'}"))));
        AppRunner.idle(1);
        assertEquals(4, ((BitmapDrawable) header.getLeftBtn1().getBackground()).getBitmap().getWidth());
        assertEquals(8, ((BitmapDrawable) header.getLeftBtn2().getBackground()).getBitmap().getWidth());

        assertEquals("0", code(page.call("head.removeButton", json("{}"))));
        AppRunner.idle(1);
        assertEquals(View.GONE, header.getRightBtn2().getVisibility());
        assertEquals(View.VISIBLE, header.getRightBtn1().getVisibility());
        assertEquals("0", code(page.call("head.removeButton", json("{position:'left'}"))));
        AppRunner.idle(1);
        assertEquals(View.GONE, header.getLeftBtn2().getVisibility());
    }

    @Test
    public void badArgumentsGetTheirCodesAndABadColourFallsBackToRed() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);

        assertEquals("10001", code(page.call("head.setTitle", json("{}"))));
        assertEquals("10002", code(page.call("head.setTitle", json("{title:3}"))));
        assertEquals("10001", code(page.call("head.setSubtitle", json("{title:'a'}"))));
        assertEquals("10001", code(page.call("head.addButton", json("{title:'a'}"))));
        assertEquals("10002", code(page.call("head.addButton", json("{action:' '}"))));
        assertEquals("10002", code(page.call("head.setBackgroundColor", json("{color:' '}"))));
        assertEquals("10001", code(page.call("head.setAlpha", json("{}"))));
        assertEquals("10002", code(page.call("head.setNavigationBarStyle", json("{show:true,statusBarStyle:'red'}"))));
        assertEquals("10001", code(page.call("head.setSystemStatusBar", json("{}"))));

        assertEquals("0", code(page.call("head.setBackgroundColor", json("{color:'no colour'}"))));
        AppRunner.idle(1);
        assertEquals(Color.RED, ((ColorDrawable) main.getHeader().getBackground()).getColor());
    }
}
