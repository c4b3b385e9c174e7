/*
 * Thread-bound context that owns a ConnectionSet and hands out its connection through the
 * ConnectionHolder interface; destroy and close both close the set before the parent class's own
 * cleanup runs.
 */
package ru.seltevo.bgbilling.kernel.base.server;

import java.sql.Connection;

import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.util.ConnectionHolder;
import ru.seltevo.common.worker.ThreadContext;

public class DefaultContext extends ThreadContext implements ConnectionHolder
{
    protected ConnectionSet connectionSet;

    public DefaultContext(ConnectionSet connectionSet)
    {
        this.connectionSet = connectionSet;
    }

    @Override
    public Connection getConnection()
    {
        // Goes through getConnectionSet, so a subclass overriding that method changes where
        // connections come from.
        return getConnectionSet().getConnection();
    }

    public ConnectionSet getConnectionSet()
    {
        return connectionSet;
    }

    @Override
    public void destroy()
    {
        connectionSet.close();
        super.destroy();
    }

    @Override
    public void close() throws Exception
    {
        connectionSet.close();

        super.close();
    }
}
