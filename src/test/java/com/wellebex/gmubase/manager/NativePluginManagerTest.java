package com.wellebex.gmubase.manager;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.gmubase.Interface.INativePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(LightTestRunner.class)
public class NativePluginManagerTest {

    /** A plugin module of the host: its manager makes a plugin for each page area it is given. */
    public static class MapManager {
        private static final MapManager sInstance = new MapManager();
        private final Map<String, INativePlugin> mModules = new HashMap<>();

        public static MapManager getInstance() {
            return sInstance;
        }

        public String setModule(String id, Context context, int x, int y, int width, int height, ViewGroup parent) {
            String hook = "map@" + x + "," + y + "," + width + "x" + height;
            mModules.put(hook, new INativePlugin() {
            });
            return hook;
        }

        public INativePlugin getModule(String hook) {
            return mModules.get(hook);
        }
    }

    @Test
    public void pluginsOfARegisteredTypeAreMadeByItsManagerAndFoundByTheirIds() throws Exception {
        FrameLayout page = new FrameLayout(new AppRunner().startMain());
        NativePluginManager plugins = NativePluginManager.getInstance();
        assertNull(plugins.createNativePlugin(page.getContext(), "map", 0, 0, 100, 50, page));
        assertNull(plugins.createNativePlugin(page.getContext(), "liveplayer", 0, 0, 100, 50, page));
        plugins.registerType("map", MapManager.class.getName());
        INativePlugin first = plugins.createNativePlugin(page.getContext(), "map", 0, 0, 100, 50, page);
        INativePlugin second = plugins.createNativePlugin(page.getContext(), "map", 0, 60, 100, 50, page);

        String firstId = plugins.genPluginId("map", true);
        plugins.registerPlugin(firstId, "map@0,0,100x50", new JSONObject("{type:'map'}"));
        String secondId = plugins.genPluginId("map", true);
        plugins.registerPlugin(secondId, "map@0,60,100x50", new JSONObject("{type:'map'}"));
        assertEquals("map_1", firstId);
        assertEquals("map_2", secondId);
        assertSame(first, plugins.getPluginObject(firstId));
        assertSame(second, plugins.getPluginObject(secondId));
        assertEquals(firstId, plugins.getModuleId("map@0,0,100x50"));

        plugins.setParams(plugins.genPluginId("map", false), new JSONObject("{zoom:1}"));
        plugins.setParams(plugins.genPluginId("map", false), new JSONObject("{zoom:2}"));
        assertEquals(1, plugins.getParams("map_1").getInt("zoom"));
        assertEquals(2, plugins.getParams("map_2").getInt("zoom"));
    }
}
