/*
 * Runtime-retained marker for controller methods or classes that makes
 * PreAuthChiefAndAgentInterceptor require a resolvable ca-token header.
 */
package com.quavoto.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface PreAuthChiefAndAgent {
}
