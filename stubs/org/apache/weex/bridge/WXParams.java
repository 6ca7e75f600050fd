/*
 * Stand-in for Apache Weex's org.apache.weex.bridge.WXParams (the Weex engine is served by no registry):
 * the parameters the engine was started with; it exists once WXSDKEngine.initialize has run.
 */
package org.apache.weex.bridge;

public class WXParams {
}
