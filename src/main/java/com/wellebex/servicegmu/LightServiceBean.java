package com.wellebex.servicegmu;

import java.util.List;

/**
 * Light网关的地址与功能名
 * 网关地址不内置，由license或设置(GMULicenseManager)提供，再由get_config下发各网关地址
 */
public class LightServiceBean {

    // 默认网关地址，license与设置都没有提供地址时使用
    public static String DEFULT_SERVER = "";
    // 默认文件服务地址，mediagw没有下发地址时使用
    public static String DEFULT_FS_API_SERVER = "";

    // 获取token的地址
    public static String TOKEN_SERVERURL = "";
    // 获取配置的地址
    public static String CONFIG_URL = "";
    // 请求网关时上送的应用版本号
    public static String APP_VERSION = "";
    // get_config下发的H5域名白名单，为null时不限制
    public static List<String> H5_DOMAIN_WHITE_LIST = null;

    // deploygw：全量离线包信息
    private static final String FUNCTION_APPPKG = "/apppkg/get_apppkg";
    // deploygw：指定离线包信息
    private static final String FUNCTION_APPPKG_LIST = "/apppkg/get_apppkg_list";
    // gmuconfgw：配置包信息
    private static final String FUNCTION_APPCONFIG = "/appconfig/get_appconfig";
    // deploygw：应用版本信息
    private static final String FUNCTION_VERSION = "/version/get_version";
    // flowgw：H5流式更新manifest
    private static final String API_FLOW_MANIFEST = "/flow/get_manifest";
    // 流式更新使用的网关标识
    private static final String SERVER_FLAG_FLOWGW = "flowgw";

    public static String getFuctionApppkg() {
        return FUNCTION_APPPKG;
    }

    public static String getFuctionApppkgList() {
        return FUNCTION_APPPKG_LIST;
    }

    public static String getFuctionAppconfig() {
        return FUNCTION_APPCONFIG;
    }

    public static String getFuctionVersion() {
        return FUNCTION_VERSION;
    }

    public static String getApiFlowManifest() {
        return API_FLOW_MANIFEST;
    }

    public static String getServerFlagFlowGw() {
        return SERVER_FLAG_FLOWGW;
    }
}
