package com.wellebex.gmubase.Interface;

/**
 * 热修复管理接口，由hotfixgmu模块实现
 */
public interface IHotfixManager {
    /**
     * 查询并应用补丁
     */
    void queryAndPatch();
}
