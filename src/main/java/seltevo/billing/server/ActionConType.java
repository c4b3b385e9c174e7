/*
 * Runtime annotation on action classes choosing which database connections the action gets.
 */
package seltevo.billing.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Аннотация для action классов задает тип соединения.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionConType
{
    static final int MODE_BOTH = 0;
    static final int MODE_MASTER = 1;
    static final int MODE_SLAVE = 2;
    static final int MODE_OTHER = 4;
    /**
     * ActionBase gives separate master and slave connections for any value except MODE_MASTER or
     * MODE_SLAVE, this default included.
     */
    int value() default MODE_BOTH;
}
