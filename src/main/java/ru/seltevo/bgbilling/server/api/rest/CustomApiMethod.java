package ru.seltevo.bgbilling.server.api.rest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a custom REST API class (/api/rest/&lt;mid&gt;/&lt;class&gt;/&lt;name&gt;).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CustomApiMethod
{
    /**
     * The name in the request path.
     */
    String name();

    /**
     * The HTTP method it prefers (GET, POST, ...); empty for any.
     */
    String method() default "";
}
