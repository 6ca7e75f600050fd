package com.wellebex;

import com.wellebex.gmubase.manager.AppConfig;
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
        // a new process has not run GmuManager's init (which copies the assets into the sandbox), nor been given a
        // web activity class by the host
        setStatic("com.wellebex.gmubase.manager.GmuManager", "mInit", false);
        setStatic("com.wellebex.gmubase.manager.GmuManager", "mWebGmuActivityClass", null);
        super.onCreate();
    }

    @Override
    public File getFilesDir() {
        return SANDBOX;
    }

    private static void setStatic(String className, String name, Object value) {
        try {
            Field field = Class.forName(className).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
