package com.wellebex.gmubase.utils;

import java.io.UnsupportedEncodingException;

import com.wellebex.gmubase.manager.AppConfig;

/**
 * LightResource://路径与沙盒文件路径的转换。
 * 持久文件在沙盒commonFile/，临时文件在commonTempFile/，小程序的持久文件在commonFile/mp_[isolationPath]/，
 * 后者的资源路径为LightResource://mp_[isolationPath]/文件名
 */
public class LightResourcePathUtils {

    private static final String COMMON_FILE = "commonFile";
    private static final String COMMON_TEMP_FILE = "commonTempFile";
    private static final String MINI_APP_PREFIX = "mp_";

    /**
     * 是否为LightResource://路径：文件名非空且不含".."
     */
    public static boolean isLightResourcePath(String path) {
        if (path == null || !path.startsWith(GmuLightResource.SCHEME)) {
            return false;
        }
        String name = path.substring(GmuLightResource.SCHEME.length());
        return name.length() > 0 && !name.contains("..");
    }

    /**
     * 是否为文件名以prefix开头的LightResource://路径
     */
    public static boolean isLightResourcePath(String path, String prefix) {
        return isLightResourcePath(path) && path.substring(GmuLightResource.SCHEME.length()).startsWith(prefix);
    }

    /**
     * @return 文件名以prefix开头的资源，不是这种路径时返回null
     */
    public static GmuLightResource getGmuLightResource(String path, String prefix) {
        if (!isLightResourcePath(path, prefix)) {
            return null;
        }
        return new GmuLightResource(path.substring(GmuLightResource.SCHEME.length()));
    }

    /**
     * 生成新资源，文件名为prefix + md5(时间+name) + .ext
     */
    public static GmuLightResource generateGmuLightResource(String prefix, String name, String ext) {
        String fileName;
        try {
            fileName = prefix + MD5Utils.getInstance().getStringMD5(System.currentTimeMillis() + name);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (ext != null && ext.length() > 0) {
            fileName += "." + ext;
        }
        return new GmuLightResource(fileName);
    }

    public static String lightResourceToGmuCommonPath(String path) {
        return getGmuCommonFilePath() + "/" + path.substring(GmuLightResource.SCHEME.length());
    }

    public static String lightResourceToGmuCommonPath(GmuLightResource resource) {
        return getGmuCommonFilePath() + "/" + resource.getFileName();
    }

    public static String lightResourceToGmuCommonTempPath(String path) {
        return lightResourceToGmuCustomPath(path, COMMON_TEMP_FILE);
    }

    /**
     * 资源在沙盒dirName目录中的文件路径
     */
    public static String lightResourceToGmuCustomPath(String path, String dirName) {
        return generateGmuCustomFilePath(dirName) + "/" + path.substring(GmuLightResource.SCHEME.length());
    }

    public static String lightResourceToGmuCustomPath(GmuLightResource resource, String dirName) {
        return generateGmuCustomFilePath(dirName) + "/" + resource.getFileName();
    }

    /**
     * 小程序资源的文件路径，资源路径可带mp_[isolationPath]/
     */
    public static String lightResourceToGmuMiniAppFilePath(String path, String isolationPath) {
        String name = path.substring(GmuLightResource.SCHEME.length());
        String miniAppDir = MINI_APP_PREFIX + isolationPath + "/";
        if (name.startsWith(miniAppDir)) {
            name = name.substring(miniAppDir.length());
        }
        return getGmuMiniAppFilePath(isolationPath) + "/" + name;
    }

    /**
     * 持久文件目录，不以/结尾
     */
    public static String getGmuCommonFilePath() {
        return generateGmuCustomFilePath(COMMON_FILE);
    }

    /**
     * 小程序持久文件目录，不以/结尾
     */
    public static String getGmuMiniAppFilePath(String isolationPath) {
        return getGmuCommonFilePath() + "/" + MINI_APP_PREFIX + isolationPath;
    }

    /**
     * 沙盒中dirName目录的路径，不以/结尾
     */
    public static String generateGmuCustomFilePath(String dirName) {
        return AppConfig.QII__LOCAL_FILEPATH_TRANSFER + dirName;
    }

    /**
     * 路径或url中文件名的扩展名(不含.)，没有时返回空串
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int index = name.indexOf('?');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        index = name.indexOf('#');
        if (index >= 0) {
            name = name.substring(0, index);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
