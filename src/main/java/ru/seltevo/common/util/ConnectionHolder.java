package ru.seltevo.common.util;

import java.sql.Connection;

/**
 * Provides a Connection
 */
public interface ConnectionHolder {

	Connection getConnection();

}
