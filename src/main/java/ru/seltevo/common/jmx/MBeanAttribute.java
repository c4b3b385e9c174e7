package ru.seltevo.common.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JMX - MBean attribute.
 * 
 * @see AnnotatedMBean
 */
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MBeanAttribute
{
	/**
	 * JMX - описание атрибута.
	 */
	String description() default "";
}
