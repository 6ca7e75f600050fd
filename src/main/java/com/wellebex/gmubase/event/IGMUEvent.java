package com.wellebex.gmubase.event;

/**
 * 可接收GMU事件的页面标记接口，由GmuManager.getGMUEventInterface按模板查找
 */
public interface IGMUEvent {
}
