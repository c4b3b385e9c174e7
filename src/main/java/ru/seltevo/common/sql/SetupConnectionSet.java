/*
 * Supplies the connections of a ConnectionSet from the server setup's pools. Master connections
 * are taken in the set's autoCommit mode, and slave connections are requested for the set's
 * current connection. Trash connections are taken per table, and their autoCommit is brought in
 * line with the set.
 */
package ru.seltevo.common.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

final class SetupConnectionSet
    extends ConnectionSet
{
    private static final Logger logger = LogManager.getLogger();

    private final DefaultServerSetup setup;

    public SetupConnectionSet(DefaultServerSetup setup, boolean autoCommit) {
        this(setup, null, autoCommit);
    }

    /**
     * The two-argument constructor passes a null master through to the superclass.
     */
    public SetupConnectionSet(DefaultServerSetup setup, final Connection master, boolean autoCommit) {
        super(master, autoCommit);
        this.setup = setup;
    }

    /**
     * Создать соединение с основной БД.
     */
    @Override
    protected Connection newMasterConnection() {
        return setup.getDBConnectionFromPool(autoCommit);
    }

    /**
     * Создать соединение со слейв БД
     */
    @Override
    protected Connection newSlaveConnection() {
        return setup.getDBSlaveConnectionFromPool(getConnection());
    }

    /**
     * Создать trash-соединение для указанной таблицы с режимом autoCommit этого набора.
     */
    @Override
    protected Connection newTrashConnection(String tableName) {
        Connection result = setup.getDBTrashConnectionFromPool(tableName, -1);
        try {
            // Only a non-null connection whose mode differs is changed; a failure to switch is
            // logged, and the connection is still returned.
            if (result != null && result.getAutoCommit() != autoCommit) {
                result.setAutoCommit(autoCommit);
            }
        }
        catch (SQLException ex) {
            logger.error(ex.getMessage(), ex);
        }
        return result;
    }
}
