/*
 * Stand-in for Apache Weex's org.apache.weex.appfram.navigator.IActivityNavBarSetter (the Weex engine is served
 * by no registry): the host's answer to the navigator module; true means the host handled the call.
 */
package org.apache.weex.appfram.navigator;

public interface IActivityNavBarSetter {

    boolean push(String param);

    boolean pop(String param);

    boolean setNavBarRightItem(String param);

    boolean clearNavBarRightItem(String param);

    boolean setNavBarLeftItem(String param);

    boolean clearNavBarLeftItem(String param);

    boolean setNavBarMoreItem(String param);

    boolean clearNavBarMoreItem(String param);

    boolean setNavBarTitle(String param);
}
