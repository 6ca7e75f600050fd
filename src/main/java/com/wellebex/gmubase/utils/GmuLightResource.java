package com.wellebex.gmubase.utils;

/**
 * LightResource://资源，对应沙盒中某一目录下的同名文件
 */
public class GmuLightResource {

    public static final String SCHEME = "LightResource://";

    private final String mFileName;

    /**
     * @param fileName 资源文件名(LightResource://之后的部分)
     */
    public GmuLightResource(String fileName) {
        mFileName = fileName;
    }

    /**
     * 资源路径，如LightResource://tmp_xxx.pdf
     */
    public String getSourcePath() {
        return SCHEME + mFileName;
    }

    public String getFileName() {
        return mFileName;
    }
}
