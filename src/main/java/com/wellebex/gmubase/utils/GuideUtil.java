package com.wellebex.gmubase.utils;

/**
 * 页面引导工具，PageBaseFragment持有其引用
 */
public class GuideUtil {
}
