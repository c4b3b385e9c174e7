/*
 * Adds an extra_params TEXT column to each table whose name starts with payment_register_item and
 * does not have that column yet, and does this once per installation. runConverter reads the setup
 * value under NEED_CONVERT_KEY, lists the matching tables through findAllTables, and calls
 * createColumnToTable for each table without the column. It then checks the column again. Both
 * helpers log SQL errors instead of throwing them, so this second check decides whether the setup
 * value is written.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Конвертер таблиц реестров платежей payment_register_item*:
 * добавляет в них колонку extra_params, если её ещё нет.
 */

public class RegisterItemTablesConverter implements BGConverter {
    private static final Logger logger = LogManager.getLogger(ConvertContractGroupsToLabels.class.getSimpleName());
    /**
     * Setup key that marks the conversion as done; runConverter runs again for any value other
     * than "1".
     */
    private static final String NEED_CONVERT_KEY = "add_column_to_payment_register_item";

    @Override
    public void runConverter(Connection connection) {
        boolean alreadyWasRunned = Utils.maskBlank(ServerUtils.getSetupValue(
                connection, NEED_CONVERT_KEY), "0").equals("1");
        if (alreadyWasRunned) {
            return;
        }
        logger.info("Запуск конвертера для добавления поля в таблицы реестров платежей payment_register_item");
        List<String> tablesList = findAllTables(connection);
        boolean allConverted = true;
        for (String tableName : tablesList) {
            // Tables that already have the column are skipped, so a rerun after a partial failure
            // alters only the remaining tables.
            if (!ServerUtils.columnExist(connection, tableName, "extra_params")) {
                logger.info("Добавление колонки extra_params в таблицу: " + tableName);
                createColumnToTable(connection, tableName);
                // Checked again because createColumnToTable only logs a failure; a single table
                // still without the column keeps the flag unset.
                if (!ServerUtils.columnExist(connection, tableName, "extra_params")) {
                    allConverted = false;
                }
            }
        }
        // The flag is set even if listing tables failed, because that error is only logged; it is
        // not set while a table still lacks the column, so that table is retried on later starts.
        if (!allConverted) {
            return;
        }
        ServerUtils.setSetupValue(connection, NEED_CONVERT_KEY, "1");
        logger.info("Конвертер для таблиц реестров платежей отработал.");
    }

    private List<String> findAllTables(Connection connection) {
        List<String> result = new ArrayList<>();
        try (Statement statement = connection.createStatement()) {
            // In MySQL this LIKE pattern matches table names beginning with payment_register_item,
            // and column 1 of each row holds the name.
            ResultSet rs = statement.executeQuery(
                    "show tables like 'payment_register_item%'");
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        catch (SQLException ex) {
            // Returns whatever names were read before the error, which may be none.
            logger.error(ex);
        }
        return result;
    }

    private void createColumnToTable(Connection connection, String tableName) {
        try (Statement statement = connection.createStatement()) {
            // The table name is inserted into the statement text as read from SHOW TABLES, because
            // identifiers cannot be bound as parameters.
            statement.executeUpdate("ALTER TABLE " + tableName + " ADD COLUMN extra_params TEXT");
        }
        catch (SQLException ex) {
            logger.error(ex);
        }
    }
}
