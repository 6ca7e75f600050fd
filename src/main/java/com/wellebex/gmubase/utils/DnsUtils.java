package com.wellebex.gmubase.utils;

/**
 * DNS处理，GMUActivity启动时调用hook()。
 * 本程序中没有任何域名到地址的映射来源(没有HTTPDNS服务与配置)，因此hook()不改变域名解析，
 * 解析仍由系统完成。
 */
public class DnsUtils {

    public static void hook() {
        // 没有可用的映射，保持系统解析
    }
}
