package com.wellebex.gmubase.Interface;

/**
 * 覆盖在页面上的原生插件(直播推流、播放等)，由各插件模块实现
 */
public interface INativePlugin {
}
