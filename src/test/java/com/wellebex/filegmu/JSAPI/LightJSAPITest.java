package com.wellebex.filegmu.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.filegmu.R;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.utils.LightResourcePathUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import android.app.Activity;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class LightJSAPITest {

    private static final byte[] DOC = "%PDF-1.4 report".getBytes();

    private HttpServer server;
    private String base;
    private GMUActivity main;
    private H5Page page;

    /**
     * Serves /doc/* with a length (/doc/named/* named by a Content-Disposition), /paced/* in three parts, /chunked/* without
     * a length, anything else as 404.
     */
    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                boolean paced = path.startsWith("/paced/");
                int length = paced ? 3 * DOC.length : path.startsWith("/doc/") ? DOC.length : 0;
                if (path.startsWith("/doc/named/")) {
                    exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"100% report.pdf\"");
                }
                exchange.sendResponseHeaders(length > 0 || path.startsWith("/chunked/") ? 200 : 404, length);
                OutputStream out = exchange.getResponseBody();
                for (int i = 0; i < (paced ? 3 : 1); i++) {
                    try {
                        Thread.sleep(paced ? 400 : 0);
                    } catch (InterruptedException e) {
                        return;
                    }
                    out.write(DOC);
                    out.flush();
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        main = new AppRunner().startMain();
        page = AppRunner.webPage(main);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Builds a download task as the page does, starts it and returns its events up to the finish. */
    private List<JSONObject> download(String url) throws Exception {
        JSONObject task = page.call("file.downloadBuild", new JSONObject().put("url", url)).getJSONObject("data");
        List<JSONObject> events = new ArrayList<>();
        JSONObject event = page.call("file.downloadFile", task);
        while (event != null && events.add(event.getJSONObject("data")) && !event.getJSONObject("data").has("errorCode")) {
            event = page.answer(H5Page.lastCallbackId());
        }
        return events;
    }

    @Test
    public void pageWritesAFileAndReadsItBack() throws Exception {
        JSONObject saved = page.call("file.save", new JSONObject("{path:'/data/notes.txt',data:'aGVsbG8=',useSandbox:true}"));
        assertEquals("0", saved.getJSONObject("info").getString("error_code"));
        JSONObject read = page.call("file.load", new JSONObject("{path:'notes.txt'}"));
        assertEquals("aGVsbG8=", read.getJSONObject("data").getString("result"));

        JSONObject fetched = page.call("file.save", new JSONObject().put("path", "data/r.pdf").put("url", base + "/doc/r.pdf").put("useSandbox", true));
        assertTrue(fetched.getJSONObject("data").getBoolean("complete"));
        assertArrayEquals(DOC, Files.readAllBytes(new File(AppConfig.QII_LOCAL_PATH + "r.pdf").toPath()));
    }

    @Test
    public void downloadSendsProgressAndTheSavedFileIsListedAndRemoved() throws Exception {
        List<JSONObject> events = download(base + "/paced/report.pdf");
        assertEquals("header", events.get(0).getString("type"));
        assertEquals(33, events.get(1).getInt("progress"));
        assertEquals(3L * DOC.length, events.get(1).getLong("totalBytesExpectedToWrite"));
        JSONObject finish = events.get(events.size() - 1);
        assertEquals("finish", finish.getString("type"));
        assertEquals(0, finish.getInt("errorCode"));
        String temp = finish.getString("tempFilePath");
        assertEquals(3 * DOC.length, new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(temp)).length());

        String savedPath = page.call("file.saveFile", new JSONObject().put("filePath", temp)).getJSONObject("data").getString("savedFilePath");
        JSONObject listed = page.call("file.getSavedFileList", new JSONObject()).getJSONObject("data").getJSONArray("fileList").getJSONObject(0);
        assertEquals(savedPath, listed.getString("path"));
        assertEquals(3 * DOC.length, listed.getInt("size"));
        assertEquals("0", page.call("file.removeSavedFile", new JSONObject().put("filePath", savedPath)).getJSONObject("info").getString("error_code"));
        assertEquals(0, page.call("file.getSavedFileList", new JSONObject()).getJSONObject("data").getJSONArray("fileList").length());
    }

    @Test
    public void aFileNamedWithAPercentSignIsDownloaded() throws Exception {
        List<JSONObject> events = download(base + "/doc/named/1");
        JSONObject finish = events.get(events.size() - 1);
        assertEquals(0, finish.getInt("errorCode"));
        assertArrayEquals(DOC, Files.readAllBytes(new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(finish.getString("tempFilePath"))).toPath()));
    }

    @Test
    public void chosenFileIsCopiedForThePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), DOC);
        assertNull(page.call("file.chooseFile", new JSONObject()));
        String callbackId = H5Page.lastCallbackId();

        Activity selector = AppRunner.startNext(main);
        ListView list = selector.findViewById(R.id.file_selector_view);
        list.performItemClick(null, 0, 0);
        assertEquals(new File(dir, "a.txt"), list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        assertTrue(selector.isFinishing());
        shadowOf(main).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        String chosen = page.answer(callbackId).getJSONObject("data").getString("filePath");
        assertArrayEquals(DOC, Files.readAllBytes(new File(LightResourcePathUtils.lightResourceToGmuCommonPath(chosen)).toPath()));
    }

    @Test
    public void previewDownloadsTheDocumentForFileViewerActivity() throws Exception {
        JSONObject progress = page.call("file.preview", new JSONObject().put("url", base + "/doc/report.pdf").put("title", "Report"));
        assertTrue(progress.getJSONObject("data").getBoolean("complete"));
        AppRunner.idle(2);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), intent.getComponent().getClassName());
        JSONObject input = ((GmuConfig) intent.getExtras().getParcelable("bundle_key_gmu_config")).getByKey("inputParams");
        File document = new File(input.getString("filePath"));
        assertEquals(Environment.getExternalStorageDirectory() + "/download/previewcache/report.pdf", document.getPath());
        assertArrayEquals(DOC, Files.readAllBytes(document.toPath()));
        assertTrue(input.getBoolean("isPreview"));

        Activity viewer = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().windowFocusChanged(true).get();
        AppRunner.idle(5);
        // without the X5 core the reader can't open it and hands it to the system viewer through the file provider
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.wellebex.hybrid.filegmu.provider", view.getData().getAuthority());
    }

    @Test
    public void failedDownloadsAndCopiesAreReported() throws Exception {
        List<JSONObject> events = download(base + "/chunked/c.txt");
        JSONObject chunked = events.get(events.size() - 1);
        assertEquals(0, chunked.getInt("errorCode"));
        String temp = chunked.getString("tempFilePath");
        assertEquals(DOC.length, new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(temp)).length());

        events = download(base + "/missing.pdf");
        JSONObject missing = events.get(events.size() - 1);
        assertEquals(10, missing.getInt("errorCode"));
        assertEquals("404", missing.getString("result"));
        assertFalse(missing.has("tempFilePath"));
        assertEquals(4, page.call("file.downloadFile", new JSONObject("{taskId:'BD1'}")).getJSONObject("data").getInt("errorCode"));

        new FileOutputStream(LightResourcePathUtils.getGmuCommonFilePath()).close();
        JSONObject save = new JSONObject().put("filePath", temp);
        assertEquals("10004", page.call("file.saveFile", save).getJSONObject("info").getString("error_code"));
        assertEquals("10004", page.call("file.saveFile", save.put("is_save_extern", false)).getJSONObject("info").getString("error_code"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("10002", page.call("file.saveFile", save.put("is_save_extern", true)).getJSONObject("info").getString("error_code"));
        assertEquals("10002", page.call("file.save", new JSONObject("{path:'../x',data:'aGVsbG8='}")).getJSONObject("info").getString("error_code"));
    }
}
