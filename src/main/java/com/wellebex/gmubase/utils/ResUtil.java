/*
 * Looks up Android resource ids and values by name at runtime, and hands out synthetic ids. Typed
 * getters such as getDrawable, getColor or getString route through getResourceId, which asks
 * Resources.getIdentifier in the app's own package using fallback names. They then load the value
 * only when the id is non-zero. Styleable ids are read by reflection from the app's generated R
 * class instead. generateId builds ids from per-type counters kept in a shared static map, guarded
 * by a synchronized method.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ResUtil {

    public static final String[] DENSITY = {"", "", "-ldpi", "-mdpi", "", "-hdpi", "", "-xhdpi"};
    /**
     * Next counter per resource type; a type absent from the map has not issued any id yet, so its
     * first id uses seed 0.
     */
    private static Map<ResType, Short> resSeed = new HashMap<ResType, Short>();

    private ResUtil() {
    }

    public static int generateId() {
        return generateRes(ResType.ID);
    }

    /**
     * Packs HYBRID's value into the top byte, the type's value into the next byte and a per-type
     * counter into the low 16 bits. For ID the first call yields 0x7e080000 and the second
     * 0x7e080001. Synchronized so two callers never read and store the same seed. A null type or
     * HYBRID gives 0.
     */
    private synchronized static int generateRes(ResType type) {

        if (type == null || type == ResType.HYBRID) return 0;
        Short value = resSeed.get(type);
        short seed;
        if (value == null)
            seed = 0;
        else
            seed = (short) (value + 1);

        resSeed.put(type, seed);

        return (ResType.HYBRID.getValue() << 24) | (type.getValue() << 16) | seed;
    }


    public static int getDimensionId(Context context, String dimension) {
        return getResourceId(context, ResType.DIMEN, dimension);
    }

    public static int getAttrId(Context context, String attr) {
        return getResourceId(context, ResType.ATTR, attr);
    }


    /**
     * Scans the nested classes of the app's R class for one named styleable, then returns the
     * static int field whose name equals the argument; the object passed to getInt is ignored for
     * a static field. Returns 0 when R, the class or the field is missing, or when reading the
     * field fails after its stack trace is printed.
     */
    public static int getStyleableId(Context context, String styleable) {
        try {
            Class<?> rs = null;
            Class<?>[] clss = Class.forName(context.getPackageName() + ".R").getDeclaredClasses();
            for (int i = 0; i < clss.length; i++) {
                rs = clss[i];
                if (rs.getSimpleName().equals("styleable")) {
                    Field[] fields = rs.getDeclaredFields();
                    for (Field field : fields) {
                        String name = field.getName();
                        if (name.equals(styleable)) {
                            try {
                                return field.getInt(new int[0]);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same reflective search as getStyleableId, but reads the matching field as an int array;
     * returns null when nothing is found or reading fails.
     */
    public static int[] getStyleableIds(Context context, String styleable) {
        try {
            Class<?> rs = null;
            Class<?>[] clss = Class.forName(context.getPackageName() + ".R").getDeclaredClasses();
            for (int i = 0; i < clss.length; i++) {
                rs = clss[i];
                if (rs.getSimpleName().equals("styleable")) {
                    Field[] fields = rs.getDeclaredFields();
                    for (Field field : fields) {
                        String name = field.getName();
                        if (name.equals(styleable)) {
                            try {
                                return (int[]) field.get(new int[0]);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Tries three names in turn and returns the first non-zero id: the name itself, the name with
     * a trailing underscore, and that suffixed name with an hl_ prefix added. For title the tries
     * are title, title_ and hl_title_. Lookup errors are swallowed so each try simply falls
     * through; 0 means none matched. A null context or type, or HYBRID, returns 0 at once.
     */
    public static int getResourceId(Context context, ResType type, String resource) {

        if (context == null || type == null || type == ResType.HYBRID) return 0;

        int value = 0;

        try {
            value = context.getResources().getIdentifier(resource, type.getType(), context.getPackageName());
        } catch (Throwable e) {
        }

        if (value != 0) return value;

        try {
            value = context.getResources().getIdentifier(resource + "_", type.getType(), context.getPackageName());
        } catch (Throwable e) {
        }

        if (value != 0) return value;

        // A name that already starts with hl_ is kept as is, so its third try repeats the second.
        if (!resource.startsWith("hl_"))
            resource = "hl_" + resource;

        try {
            value = context.getResources().getIdentifier(resource + "_", type.getType(), context.getPackageName());
        } catch (Throwable e) {
        }
        return value;
    }

    public static int getResourceId(Context context, String resource) {

        if (context == null || resource == null) return 0;

        String resPart[] = formatResource(resource).split("\\.");

        if (resPart.length != 3 || !"R".equals(resPart[0])) return 0;

        return getResourceId(context, ResType.fromType(resPart[1]), resPart[2]);
    }


    public static float getDimension(Context context, String dimension) {
        int id = getResourceId(context, ResType.DIMEN, dimension);

        // Returns 0.0f without touching Resources when no name matched.
        if (id == 0) return 0.0f;

        return context.getResources().getDimension(id);
    }


    /**
     * Falls back to -1 when no integer resource matches.
     */
    public static int getInteger(Context context, String integer) {
        return getInteger(context, integer, -1);
    }

    public static int getInteger(Context context, String integer, int def) {
        int id = getResourceId(context, ResType.INTEGER, integer);

        if (id == 0) return def;

        return context.getResources().getInteger(id);
    }


    public static Drawable getMipmap(Context context, String mipmap) {
        int id = getMipmapId(context, mipmap);

        if (id == 0) return null;

        return context.getResources().getDrawable(id);
    }

    public static int getMipmapId(Context context, String mipmap) {
        return getResourceId(context, ResType.MIPMAP, mipmap);
    }

    public static Drawable getDrawable(Context context, String drawable) {
        int id = getDrawableId(context, drawable);

        if (id == 0) return null;

        return context.getResources().getDrawable(id);
    }

    public static int getDrawableId(Context context, String drawable) {
        return getResourceId(context, ResType.DRAWABLE, drawable);
    }


    public static int getLayout(Context context, String layout) {
        return getResourceId(context, ResType.LAYOUT, layout);
    }

    public static int getID(Context context, String id) {
        return getResourceId(context, ResType.ID, id);
    }

    public static int getColor(Context context, String color) {
        int id = getResourceId(context, ResType.COLOR, color);

        if (id == 0) return 0;

        return context.getResources().getColor(id);
    }

    public static int getColorId(Context context, String color) {
        return getResourceId(context, ResType.COLOR, color);
    }


    public static String getString(Context context, String key) {

        int id = getStringId(context, key);

        if (id == 0) return null;

        return context.getResources().getString(id);
    }

    public static int getStringId(Context context, String key) {
        return getResourceId(context, ResType.STRING, key);
    }

    public static int getStyleId(Context context, String key) {
        return getResourceId(context, ResType.STYLE, key);
    }

    public static int getAnimId(Context context, String key) {
        return getResourceId(context, ResType.ANIM, key);
    }


    private static String formatResource(String resource) {
        if (resource == null) return "";

        if (resource.startsWith("@")) {

            int pos = resource.indexOf("/");
            // pos > 1 needs at least one character between @ and the slash, and the length check
            // needs at least one character after it, so @/x and @drawable/ stay as they are and
            // later fail the three-part check.
            if (pos > 1 && resource.length() > pos + 1) {
                resource = "R." + resource.substring(1, pos) + "." + resource.substring(pos + 1);
            }
        }

        return resource;
    }


    /**
     * Each constant pairs a type byte, packed into ids by generateRes, with the type name that
     * getIdentifier expects.
     */
    public enum ResType {

        ATTR(0x01, "attr"),
        DRAWABLE(0x2, "drawable"),
        LAYOUT(0x3, "layout"),
        ANIM(0x4, "anim"),
        RAW(0x5, "raw"),
        COLOR(0x6, "color"),
        DIMEN(0x7, "dimen"),
        ID(0x8, "id"),
        STRING(0x9, "string"),
        STYLE(0x0a, "style"),
        XML(0x0b, "xml"),
        INTEGER(0x0c, "integer"),
        STYLEABLE(0x0d, "styleable"),
        MIPMAP(0x0e, "mipmap"),
        HYBRID(0x7e, "");

        private int value;
        private String type;

        private static Map<String, ResType> instances = null;

        ResType(int value, String type) {
            this.value = value;
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

        /**
         * Resolves a type name such as drawable to its constant through a lazily built cache. On a
         * miss the loop walks all constants, keeps the first whose name matches and puts every
         * constant into the cache, so later lookups of any known name are a single map hit. An
         * unknown name repeats the loop each time and returns null.
         */
        public static ResType fromType(String res) {

            if (res == null || "".equals(res)) return null;

            if (instances == null)
                instances = new HashMap<String, ResType>();

            ResType instance = instances.get(res);

            if (instance != null) return instance;


            for (ResType item : values()) {

                if (instance == null && item.getType().equals(res))
                    instance = item;


                instances.put(item.getType(), item);
            }


            return instance;
        }

    }
}
