package ru.seltevo.bgbilling.server.util;

/**
 * Отладочная информация.
 */
public interface Trace {

    /**
     * Добавить строку в отчёт.
     */
    void addReportLine(Object... value);

    /**
     * Вернуть отчёт.
     */
    String getReport();
}
