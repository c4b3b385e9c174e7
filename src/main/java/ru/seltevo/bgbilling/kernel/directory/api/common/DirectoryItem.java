package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Параметры сервиса на редактируемую справочную таблицу
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DirectoryItem {

    /**
     * @return класс события обновления справочника
     */
    Class<? extends DirectoryItemModifiedEvent<?>> eventClass();

    /**
     * Класс-сервис доступа к данным
     * 
     * @return
     */
    Class<?> serviceClass() default Object.class;

    /**
     * Возвращает префикс команды для удаления и добавления записей через сервис
     * 
     * @return
     */
    String deletePrefix() default "";
    
    /**
     * Final concrete event type with no items; its implicit constructor uses the no-argument form,
     * so both items are null. DirectoryItem is kept at runtime because ReferenceValueDirectory
     * reads it with getAnnotation.
     */
    public final static class NO_EVENT extends DirectoryItemModifiedEvent<Object> {
        private static final long serialVersionUID = 1L;        
    }
}
