package com.wellebex;

import com.wellebex.gateway.LightGateway;
import com.wellebex.gmubase.network.GMULicenseManager;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.LightRequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The Light gateway stand-in on 127.0.0.1 for a test, the app's gateway settings pointing at it, and the app set
 * behind the licence: the light id and app key that a read LIGHT_LICENSE would give (no licence file is made).
 */
public class GatewayRunner {

    public static final String LIGHT_ID = "lighttest";
    public static final String APP_KEY = "k7Rq2Lx9Vb4Nm8Pw";

    /** The folder the gateway answers from. */
    public final File root = new File("target/gateway").getAbsoluteFile();
    public final LightGateway gateway;

    public GatewayRunner() throws Exception {
        delete(root);
        root.mkdirs();
        InputStream key = getClass().getResourceAsStream("/gateway/private.pem");
        Files.copy(key, new File(root, "private.pem").toPath());
        gateway = new LightGateway(0, root, LIGHT_ID, APP_KEY);
        for (String setting : new String[]{"light_configgw_server", "light_authgw_server", "light_dnsgw_server"}) {
            SharedPreferencesManager.setPreferenceValue(setting, gateway.address());
        }
        LightRequestHelper.getInstance(); // reads the licence: none is there
        set(GMULicenseManager.class, GMULicenseManager.getInstance(), "mLightId", LIGHT_ID);
        set(GMULicenseManager.class, GMULicenseManager.getInstance(), "mAppKey", APP_KEY);
    }

    private static void set(Class<?> cls, Object object, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(object, value);
    }

    /** Writes a file the gateway answers from. */
    public File file(String path, String content) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Lets the app run until the condition holds, for about 20 s at most. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            AppRunner.idle(1);
        }
    }

    public void stop() {
        gateway.stop();
    }

    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
