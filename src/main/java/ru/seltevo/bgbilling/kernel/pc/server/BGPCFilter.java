package ru.seltevo.bgbilling.kernel.pc.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Аннотация для фильтров, которые добавляются в ЛК автоматически.
 * Используются параметры filterName, urlPatterns WebFilter, а также параметр initParams (опция sort задаёт порядок фильтров).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BGPCFilter{}
