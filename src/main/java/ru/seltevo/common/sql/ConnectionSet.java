package ru.seltevo.common.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

/**
 * Connections of one unit of work: the master connection, a slave (read) connection and trash
 * connections for log tables. Each is opened on first use; commit commits every opened writable
 * connection and close returns them all.
 */
public abstract class ConnectionSet
    implements AutoCloseable
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * defaultType of getTrashConnection: without a trash base the slave connection is used (1, the
     * master connection, for writing).
     */
    private static final int TRASH_DEFAULT_SLAVE = 2;

    protected boolean autoCommit;

    private Connection master;
    /**
     * A master connection handed in by the caller stays the caller's: close leaves it open.
     */
    private final Connection borrowedMaster;
    private Connection slave;
    private final Map<String, Connection> trashMap = new HashMap<>();

    protected ConnectionSet(Connection master, boolean autoCommit) {
        this.master = master;
        // Null when the set opens its own master connection.
        this.borrowedMaster = master;
        this.autoCommit = autoCommit;
    }

    public static ConnectionSet newInstance(DefaultServerSetup setup, boolean autoCommit) {
        return new SetupConnectionSet(setup, autoCommit);
    }

    public static ConnectionSet newInstance(DefaultServerSetup setup, Connection master, boolean autoCommit) {
        return new SetupConnectionSet(setup, master, autoCommit);
    }

    protected abstract Connection newMasterConnection();

    protected abstract Connection newSlaveConnection();

    /**
     * @return connection to the trash base that holds the table, or null when the table has none
     */
    protected abstract Connection newTrashConnection(String tableName);

    public Connection getConnection() {
        if (master == null) {
            master = newMasterConnection();
        }
        return master;
    }

    /**
     * Connection for reading; the setup hands back the master when no slave base is configured.
     */
    public Connection getSlaveConnection() {
        if (slave == null) {
            slave = newSlaveConnection();
        }
        return slave;
    }

    /**
     * Connection to the trash base of the table; without one, the master connection (defaultType
     * 1, for writing) or the slave connection (defaultType 2, for reading).
     */
    public Connection getTrashConnection(String tableName, int defaultType) {
        Connection result = trashMap.get(tableName);
        // A null result is cached too, so a table without a trash base is asked about only once;
        // containsKey tells it from a table not yet asked.
        if (result == null && !trashMap.containsKey(tableName)) {
            result = newTrashConnection(tableName);
            trashMap.put(tableName, result);
        }
        if (result != null) {
            return result;
        }
        // Any defaultType other than 2 yields the master connection.
        return defaultType == TRASH_DEFAULT_SLAVE ? getSlaveConnection() : getConnection();
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    /**
     * Switches the mode of this set and of the writable connections already opened.
     */
    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
        // The slave connection is left out; a failure is logged and the rest are still switched.
        for (Connection con : writable()) {
            try {
                if (con.getAutoCommit() != autoCommit) {
                    con.setAutoCommit(autoCommit);
                }
            }
            catch (SQLException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Commits the master and the trash connections opened so far; does nothing in autoCommit mode.
     */
    public void commit()
        throws BGException
    {
        if (autoCommit) {
            return;
        }
        try {
            for (Connection con : writable()) {
                // Checked per connection, as one may still differ from the mode of the set.
                if (!con.getAutoCommit()) {
                    con.commit();
                }
            }
        }
        catch (SQLException ex) {
            // The first failure stops the loop; connections committed before it stay committed,
            // later ones are not.
            throw new BGException(ex);
        }
    }

    /**
     * Returns every connection it opened to its pool; work not committed is rolled back. The set
     * can be used again afterwards, it then opens new connections.
     */
    @Override
    public void close() {
        List<Connection> all = writable();
        // The slave may be the master itself, so it is added only once.
        if (slave != null && !all.contains(slave)) {
            all.add(slave);
        }
        // The borrowed master is neither rolled back nor closed; with none borrowed this removes
        // nothing.
        all.remove(borrowedMaster);
        for (Connection con : all) {
            try {
                if (!con.isClosed()) {
                    // Rolling back first drops uncommitted work instead of passing it on with the
                    // connection.
                    if (!con.getAutoCommit()) {
                        con.rollback();
                    }
                    con.close();
                }
            }
            catch (SQLException ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        // Resetting lets the set be used again, opening new connections on demand.
        master = borrowedMaster;
        slave = null;
        trashMap.clear();
    }

    /**
     * Master and trash connections opened so far, each once.
     */
    private List<Connection> writable() {
        List<Connection> result = new ArrayList<>(trashMap.size() + 1);
        if (master != null) {
            result.add(master);
        }
        for (Connection con : trashMap.values()) {
            // Several tables may share one trash connection, or it may be the master; listing each
            // once avoids committing or closing it twice.
            if (con != null && !result.contains(con)) {
                result.add(con);
            }
        }
        return result;
    }
}
