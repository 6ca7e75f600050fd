package com.wellebex.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.Interface.ILightStorageManager.Scope_type;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class LightStorageManagerTest {

    @Test
    public void valuesSurviveANewManagerOnTheSameFiles() throws Exception {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        String page = "http://h5.example.com/a.html";
        assertTrue(storage.insert(Scope_type.Component, page, "secret", (Object) "s3", true));
        assertTrue(storage.insert4app("count", 5));

        Constructor<LightStorageManager> create = LightStorageManager.class.getDeclaredConstructor(Context.class);
        create.setAccessible(true);
        LightStorageManager again = create.newInstance(RuntimeEnvironment.getApplication());
        assertEquals("s3", again.syncQuery(Scope_type.Component, "http://h5.example.com/b.html", "secret"));
        assertEquals(5, again.syncQuery4app("count"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("lightdata").getPath(), null, 0);
        assertEquals(0, db.rawQuery("SELECT * FROM light_data_dict WHERE value LIKE '%s3%'", null).getCount());
        db.close();
    }

    @Test
    public void aVersion1DatabaseOpensThroughTheMigrations() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("lightdata");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE `light_data_dict` (`scope` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, `value_type` INTEGER NOT NULL,"
                + " `create_time` INTEGER, `modified_time` INTEGER, PRIMARY KEY(`scope`, `key`))");
        db.execSQL("INSERT INTO light_data_dict VALUES ('App_lightgmu', 'old', 'kept', 1, 1, 1)");
        db.setVersion(1);
        db.close();

        ILightStorageManager storage = HybridCore.getLightStorageManager();
        assertEquals("kept", storage.syncQuery4app("old"));
        assertTrue(storage.insert(Scope_type.App_lightgmu, null, "new", (Object) "x", true));
        assertEquals("x", storage.syncQuery4app("new"));
        assertEquals("1", storage.saveLogGroup("http://h5.example.com/a.html", "h5", "t"));
    }

    @Test
    public void componentScopeFollowsThePageAddress() {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        String www = "file://" + AppConfig.QII_LOCAL_PATH;
        assertTrue(storage.insert4component(www + "pkg/a.html", "k", "pkg"));
        assertTrue(storage.insert4component(www + "a.html", "k", "www"));
        assertTrue(storage.insert4component("file://" + AppConfig.QII_LOCAL_STREAM_PATH + "id1/index.html", "k", "stream"));
        assertFalse(storage.insert4component("file:///android_asset/www/home.html", "k", "asset"));

        assertEquals("pkg", storage.syncQuery4component(www + "pkg/sub/b.html", "k"));
        assertEquals("www", storage.syncQuery4component(www + "b.html", "k"));
        assertEquals("stream", storage.syncQuery4component("file://" + AppConfig.QII_LOCAL_STREAM_PATH + "id1/b.html", "k"));
        assertNull(storage.syncQuery4component(www + "other/c.html", "k"));
        assertTrue(storage.insert(Scope_type.Component_global, null, "k", "global"));
        assertEquals("global", storage.syncQuery4component(www + "other/c.html", "k"));
    }

    @Test
    public void logsGroupsAndRuntimesAreKeptAndDeleted() throws Exception {
        ILightStorageManager storage = HybridCore.getLightStorageManager();
        String group = storage.saveLogGroup("http://h5.example.com/a.html", "h5", "t0");
        assertEquals("2", storage.saveLogGroup("http://h5.example.com/b.html", "h5", "t1"));
        assertTrue(storage.saveLog(group, "info", "hello", "console", "t2"));
        assertFalse(storage.saveLog(group, "info", null, "console", "t2"));
        assertTrue(storage.saveRuntime(group, 10, 2000, 59.5, "t3"));
        assertTrue(storage.saveRuntime(group, 12, 2100, 60.0, "t4"));

        assertEquals("[{\"id\":1,\"groupId\":\"1\",\"level\":\"info\",\"message\":\"hello\",\"origin\":\"console\",\"createTime\":\"t2\"}]",
                storage.getLogsByGroupId(group).toString());
        assertEquals("{\"id\":1,\"type\":\"h5\",\"url\":\"http:\\/\\/h5.example.com\\/a.html\",\"createTime\":\"t0\"}", storage.getLogGroupById(group).toString());
        assertEquals(2, storage.getRuntimesByGroupId(group).toString().split("\"cpu\"").length - 1);
        assertEquals("{\"id\":2,\"groupId\":\"1\",\"cpu\":12,\"pss\":2100,\"fps\":60,\"create_time\":\"t4\"}", storage.getLastRuntime().toString());

        assertEquals(2, storage.deleteRuntimesByGroupId(group));
        assertNull(storage.getLastRuntime());
        assertEquals(1, storage.deleteLogGroup(group));
        assertEquals("[]", storage.getLogsByGroupId(group).toString());
        assertEquals(1, storage.deleteAllLogGroup());
        assertEquals("[]", storage.getAllLogGroup().toString());
    }
}
