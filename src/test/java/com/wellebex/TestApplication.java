package com.wellebex;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.hybrid.app.SingletonManagerApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's Application as each Robolectric test sees it: a new process. Robolectric keeps the classes loaded between
 * tests, so the framework's singletons are dropped here, and the sandbox is one folder that is emptied, since
 * some classes keep its path from the first time they load.
 */
public class TestApplication extends SingletonManagerApplication {

    public static final File SANDBOX = new File("target/sandbox").getAbsoluteFile();

    @Override
    public void onCreate() {
        AppConfig.resetPathUrl(SANDBOX.getPath() + "/");
        delete(SANDBOX);
        SANDBOX.mkdirs();
        dropSingletons(new File("target/classes/com/wellebex"), "com.wellebex");
        try {
            // GmuManager keeps "start-up done" (assets copied to the sandbox) in a static flag; a new process has it unset
            Field init = GmuManager.class.getDeclaredField("mInit");
            init.setAccessible(true);
            init.set(null, false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    @Override
    public File getFilesDir() {
        return SANDBOX;
    }

    private void dropSingletons(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(file, pkg + "." + name);
            } else if (name.endsWith(".class") && !name.contains("$")) {
                try {
                    Class<?> cls = Class.forName(pkg + "." + name.replace(".class", ""), false, getClassLoader());
                    for (Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (Throwable e) {
                    // a class that can't load holds no singleton
                }
            }
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
