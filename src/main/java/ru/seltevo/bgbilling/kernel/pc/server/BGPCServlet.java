package ru.seltevo.bgbilling.kernel.pc.server;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Аннотация для сервлетов, которые добавляются в ЛК автоматически
 * Имеются параметры name, urlPatterns WebServlet.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BGPCServlet {
}
