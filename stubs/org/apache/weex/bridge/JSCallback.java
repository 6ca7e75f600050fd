/*
 * Stand-in for Apache Weex's org.apache.weex.bridge.JSCallback (the Weex engine is served by no registry):
 * hands a module's result back to the page that called it.
 */
package org.apache.weex.bridge;

public interface JSCallback {

    /** Delivers the result; the page's callback is used up. */
    void invoke(Object data);

    /** Delivers the result and keeps the page's callback for later results. */
    void invokeAndKeepAlive(Object data);
}
