/*
 * Annotation retained at runtime that holds one text value, readable by reflection and included in
 * generated docs.
 */
package ru.seltevo.common.model;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Description
{
    public String value();
}
