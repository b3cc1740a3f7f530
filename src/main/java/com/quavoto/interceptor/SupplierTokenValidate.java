/*
 * Runtime-retained marker, limited to methods, that makes SupplierTokenValidateInterceptor require
 * a valid stoken header.
 */
package com.quavoto.interceptor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SupplierTokenValidate {
}
