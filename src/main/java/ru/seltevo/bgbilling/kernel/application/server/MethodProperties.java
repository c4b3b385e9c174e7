/*
 * Marker for constructors and methods that carries an array of strings. It is kept at run time so
 * reflection can read it.
 */
package ru.seltevo.bgbilling.kernel.application.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MethodProperties
{
    String[] value();
}
