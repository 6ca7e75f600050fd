/*
 * Stand-in for Apache Weex's org.apache.weex.annotation.JSMethod (the Weex engine is served by no registry):
 * marks the module and component methods a page may call.
 */
package org.apache.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {

    /** true: the call runs later on the main thread; false: it runs at once on the caller's thread. */
    boolean uiThread() default true;
}
