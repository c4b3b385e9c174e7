package ru.seltevo.oss.systems.inventory.resource.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method of a device manager as an operation that users may call on a device
 * (see DeviceManagerMethodMap).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DeviceManagerMethod
{
    /** The title shown to users. */
    String title();

    /** The kinds of devices the operation applies to; none for all. */
    String[] types() default {};
}
