/*
 * Tests ConnectionSet, which hands out master, slave and per-table trash connections and commits,
 * switches and closes them as one. The fake connections are dynamic proxies that record calls into
 * calls, so each test states exactly which calls the set made and in what order. TestSet opens
 * fakes on demand. The master follows the set's auto-commit mode and the commit-failure flag, the
 * slave always auto-commits, and a trash connection exists only for the table "log".
 */
package ru.seltevo.common.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;

public class ConnectionSetTest
{
    /**
     * Calls made on the fake connections, as "name.method".
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each proxy keeps its own state: state[0] is the auto-commit flag and state[1] the closed
     * flag. getAutoCommit, isClosed and setAutoCommit answer without being recorded. close and
     * commit change state or throw first, then are recorded. toString, hashCode and equals answer
     * by name and identity, so assertSame and the set's lookups work on the fakes.
     */
    private Connection connection(String name, boolean autoCommit, boolean failCommit)
    {
        boolean[] state = { autoCommit, false };
        return (Connection)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
            switch (method.getName())
            {
                case "getAutoCommit":
                    return state[0];
                case "isClosed":
                    return state[1];
                case "setAutoCommit":
                    state[0] = (Boolean)args[0];
                    return null;
                case "close":
                    state[1] = true;
                    break;
                case "commit":
                    // With failCommit set the commit throws before it is recorded, so a failed
                    // commit leaves nothing in calls.
                    if (failCommit)
                        throw new SQLException("commit failed");
                    break;
                case "toString":
                    return name;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                // Any method without a case, such as rollback, falls through and is recorded.
                default:
            }
            calls.add(name + "." + method.getName());
            return null;
        });
    }

    /**
     * Set over fake pools: a slave base and a trash base for the table "log" only.
     */
    private class TestSet extends ConnectionSet
    {
        /**
         * Read when the master is created, so it must be set before the first getConnection.
         */
        boolean failCommit;

        TestSet(Connection master, boolean autoCommit)
        {
            super(master, autoCommit);
        }

        @Override
        protected Connection newMasterConnection()
        {
            return connection("master", autoCommit, failCommit);
        }

        @Override
        protected Connection newSlaveConnection()
        {
            return connection("slave", true, false);
        }

        @Override
        protected Connection newTrashConnection(String tableName)
        {
            // null for any other table makes the set fall back to another connection, as
            // trashFallsBackToMasterOrSlave checks.
            return "log".equals(tableName) ? connection("trash", autoCommit, false) : null;
        }
    }

    @Test
    public void commitAndCloseCoverEveryOpenedConnection() throws Exception
    {
        // null means no master is passed in, so the set opens its own and owns it.
        try (TestSet set = new TestSet(null, false))
        {
            set.getConnection();
            set.getSlaveConnection();
            // The trash connection for a table is opened once and reused, whatever the second
            // argument is.
            assertSame(set.getTrashConnection("log", 1), set.getTrashConnection("log", 2));
            // commit reaches the master and the trash connection. The slave is in auto-commit mode
            // and gets none.
            set.commit();
            assertEquals(List.of("master.commit", "trash.commit"), calls);
            calls.clear();
        }
        // Closing the set rolls back and closes each connection it opened, master first, then
        // trash. The slave only gets close.
        assertEquals(List.of("master.rollback", "master.close", "trash.rollback", "trash.close", "slave.close"), calls);
    }

    @Test
    public void trashFallsBackToMasterOrSlave()
    {
        TestSet set = new TestSet(null, true);
        // With no trash connection for the table, the second argument chooses the fallback: 1 gave
        // the master and 2 the slave.
        assertSame(set.getConnection(), set.getTrashConnection("other", 1));
        assertSame(set.getSlaveConnection(), set.getTrashConnection("other", 2));
    }

    @Test
    public void autoCommitModeSkipsCommitAndSwitchesOpenConnections() throws Exception
    {
        TestSet set = new TestSet(null, true);
        Connection master = set.getConnection();
        // In auto-commit mode commit sends nothing. setAutoCommit(false) also switches the master
        // that is already open, so the next commit reaches it.
        set.commit();
        assertEquals(List.of(), calls);
        set.setAutoCommit(false);
        assertEquals(false, master.getAutoCommit());
        set.commit();
        assertEquals(List.of("master.commit"), calls);
    }

    @Test
    public void borrowedMasterStaysOpen() throws Exception
    {
        Connection borrowed = connection("borrowed", false, false);
        // A master passed to the constructor is handed back as is. close neither rolls it back nor
        // closes it, and it is still returned afterwards.
        TestSet set = new TestSet(borrowed, false);
        assertSame(borrowed, set.getConnection());
        set.close();
        assertEquals(List.of(), calls);
        assertSame(borrowed, set.getConnection());
    }

    @Test
    public void failedCommitIsReported()
    {
        TestSet set = new TestSet(null, false);
        set.failCommit = true;
        set.getConnection();
        // The SQLException from the master's commit reaches the caller as BGException.
        assertThrows(BGException.class, set::commit);
    }
}
