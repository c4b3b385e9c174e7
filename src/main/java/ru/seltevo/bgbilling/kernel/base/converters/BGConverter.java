/*
 * Common contract for converters, each run over a supplied database connection.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;

/**
 * Интерфейс для конвертеров.
 */
public interface BGConverter {

    void runConverter(Connection connection);
}
