package com.wellebex.gmubase.manager;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.gmubase.bean.PatchBean;
import com.wellebex.gmubase.utils.GmuUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class PatchManagerTest {

    private String box;
    private File previous;
    private PatchBean bean;

    private static void write(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
    }

    /** Version 1.0 of a package (index.html, js/old.js) and a diff to 1.1: index.html changed, js/new.js added, js/old.js deleted. */
    @Before
    public void packageAndDiff() throws Exception {
        new AppRunner().startMain();
        box = GmuUtils.getSandBoxPathNoSlash();
        previous = new File(box + "/stream/app/1.0");
        assertTrue(new File(previous, "js").mkdirs());
        Files.write(new File(previous, "index.html").toPath(), "old".getBytes("UTF-8"));
        Files.write(new File(previous, "js/old.js").toPath(), "x".getBytes("UTF-8"));
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(box + "/diff.zip"));
        write(zip, "index.html", "newer");
        write(zip, "js/new.js", "yy");
        zip.close();
        bean = new PatchBean();
        bean.setLocalDiffZipPath(box + "/diff.zip");
        bean.setDelFilesLsit(new JSONArray("['js/old.js']"));
        bean.setNewFileSize(7);
        bean.setNewFileCount(2);
    }

    @Test
    public void diffIsMergedIntoTheNewVersionsFolder() throws Exception {
        assertTrue(PatchManager.getInstance().combinePatchFile(previous.getPath(), box + "/stream/app/1.1", bean));
        assertEquals("newer", read(box + "/stream/app/1.1/index.html"));
        assertArrayEquals(new String[]{"new.js"}, new File(box + "/stream/app/1.1/js").list());
        assertEquals("old", read(previous + "/index.html"));
        assertEquals(0, new File(box + "/lightstream/streamdiff").list().length);
    }

    @Test
    public void mergeThatDoesNotGiveTheListedSizeAndCountLeavesNothing() throws Exception {
        bean.setNewFileCount(3);
        assertFalse(PatchManager.getInstance().combinePatchFile(previous.getPath(), box + "/stream/app/1.1", bean));
        bean.setNewFileCount(2);
        bean.setNewFileSize(8);
        assertFalse(PatchManager.getInstance().combinePatchFile(previous.getPath(), box + "/stream/app/1.1", bean));
        bean.setNewFileSize(7);
        assertFalse(PatchManager.getInstance().combinePatchFile(box + "/stream/app/0.9", box + "/stream/app/1.1", bean));
        assertFalse(new File(box + "/stream/app/1.1").exists());
        assertEquals(Arrays.asList(), Arrays.asList(new File(box + "/lightstream/streamdiff").list()));
    }
}
