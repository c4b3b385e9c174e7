/*
 * Runtime type annotation whose name is compared with the class path segment when the REST handler
 * picks an implementation.
 */
package ru.seltevo.bgbilling.server.api.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация для класса custom API
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CustomApiClass
{
    String name() default "";
}
