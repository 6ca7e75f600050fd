package com.wellebex.servicegmu;

import com.wellebex.gmubase.utils.GmuUtils;

/**
 * 离线包服务目录常量，与OfflineFileUtils的目录一样在类加载时取沙盒路径
 */
public class Constant {
    /**
     * 离线包差量处理根目录：沙盒/lightstream（差量zip在其下streamdiffzip目录）
     */
    public static final String LightStreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/lightstream";
    /**
     * 差量合并临时目录前缀，实际目录为 streamdiff_<id>_<version>
     */
    public static final String StreamDiffTempDirectory = LightStreamDirectory + "/streamdiff";
}
