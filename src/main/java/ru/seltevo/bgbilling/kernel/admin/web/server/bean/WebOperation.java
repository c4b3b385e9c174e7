package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *         Аннотация для методов описывающих операции, которые можно ипользовать внутри
 * {@link ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction}.
 * 
 */
@Target({ ElementType.METHOD })
@Retention( RetentionPolicy.RUNTIME)
public @interface WebOperation
{
    // Shown as the operation title in the JSON built by WebUtils; empty when not given.
    String title() default "";
}
