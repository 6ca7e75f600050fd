/*
 * Stand-in for Apache Weex's org.apache.weex.common.WXRenderStrategy (the Weex engine is served by no registry).
 */
package org.apache.weex.common;

public enum WXRenderStrategy {
    /** the page is built after render() returns, on the main thread */
    APPEND_ASYNC
}
