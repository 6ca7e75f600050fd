package com.wellebex.JSAPI;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.manager.HybridCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(LightTestRunner.class)
public class StorageJSAPITest {

    private static String code(H5Page page, String action, String params) throws Exception {
        return page.call(action, new JSONObject(params)).getJSONObject("info").getString("error_code");
    }

    @Test
    public void aPageWritesReadsAndDeletesInEachScopeAndDomain() throws Exception {
        final H5Page page = AppRunner.webPage(new AppRunner().startMain());

        System.out.println("DBG0 " + page.webView.getUrl());
        assertEquals("0", code(page, "native.writeData", "{key:'a', value:'v1'}"));
        assertEquals("0", code(page, "native.writeData", "{key:'g', value:{x:1}, component_scope:'global', encrypted:true}"));
        assertEquals("0", code(page, "native.writeData", "{key:'m', value:'mem', domain:'memory', scope:'s'}"));
        assertEquals("0", code(page, "native.writeData", "{multi_param:[{key:'k1', value:1}, {key:'k2', value:[1,2]}]}"));

        JSONObject dbg = page.call("native.readData", new JSONObject("{key:'a'}"));
        System.out.println("DBG " + page.webView.getUrl() + " " + dbg);
        assertEquals("{\"result\":\"v1\"}", dbg.getString("data"));
        assertEquals("{\"result\":{\"x\":1}}", page.call("native.readData", new JSONObject("{key:'g'}")).getString("data"));
        assertEquals("{\"result\":\"mem\"}", page.call("native.readData", new JSONObject("{key:'m', domain:'memory', scope:'s'}")).getString("data"));
        String multi = page.call("native.readData", new JSONObject("{multi_param:[{key:'k1'}, {key:'k2'}, {key:'none'}]}")).toString();
        assertEquals(multi, true, multi.contains("[{\"data\":{\"result\":1}},{\"data\":{\"result\":[1,2]}},{\"info\":{\"error_code\":\"10003\""));
        assertEquals("{\"keys\":\"[a, k1, k2]\",\"currentSize\":1}", page.call("native.getDataInfo", new JSONObject()).getString("data"));

        final String url = page.webView.getUrl();
        FutureTask<String> sync = new FutureTask<>(() -> page.bridge().execSync(url, "native.readData", "{key:'a'}"));
        new Thread(sync).start();
        while (!sync.isDone()) {
            AppRunner.idle(1);
        }
        assertEquals("{\"result\":\"v1\"}", new JSONObject(sync.get()).getString("data"));

        assertEquals("0", code(page, "native.deleteData", "{key:'a'}"));
        assertEquals("10003", code(page, "native.readData", "{key:'a'}"));
        assertEquals("0", code(page, "native.clearData", "{}"));
        assertEquals("{\"keys\":\"[]\",\"currentSize\":0}", page.call("native.getDataInfo", new JSONObject()).getString("data"));
        assertEquals("0", code(page, "native.readData", "{key:'g', component_scope:'global'}"));
    }

    @Test
    public void withoutStorageValuesGoEncryptedToSharedPreferences() throws Exception {
        Activity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage((FragmentActivity) main);
        Field storage = HybridCore.class.getDeclaredField("lightStorageManager");
        storage.setAccessible(true);
        storage.set(null, null);

        System.out.println("DBG0 " + page.webView.getUrl());
        assertEquals("0", code(page, "native.writeData", "{key:'a', value:'v1'}"));
        assertEquals("{\"result\":\"v1\"}", page.call("native.readData", new JSONObject("{key:'a'}")).getString("data"));
        String kept = main.getSharedPreferences("hybrid-config", 0).getString("a", "");
        assertFalse(kept, kept.isEmpty() || kept.contains("v1"));
        assertEquals("0", code(page, "native.deleteData", "{key:'a'}"));
        assertEquals("10003", code(page, "native.readData", "{key:'a'}"));
    }
}
