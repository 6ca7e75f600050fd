/*
 * Stand-in for Apache Weex's org.apache.weex.ui.component.NestedContainer (the Weex engine is served by no
 * registry): a component that holds a page of its own. The stand-in has no such component.
 */
package org.apache.weex.ui.component;

public interface NestedContainer {
}
