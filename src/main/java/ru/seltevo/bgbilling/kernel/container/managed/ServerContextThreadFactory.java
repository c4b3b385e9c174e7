/*
 * Builds a separate ServerContext for each worker thread. Every call to newThreadContext opens a
 * new ConnectionSet from the stored Setup with the configured auto-commit flag. The module id
 * given at construction is copied into each context. The two action names go unchanged to the
 * WorkerThreadFactory superclass.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.worker.ThreadContextFactory;
import ru.seltevo.common.worker.WorkerThreadFactory;

/**
 * Организует многопоточную работу с ServerContext объектом:
 * для каждого потока создаётся свой ServerContext со своим набором соединений.
 */
public class ServerContextThreadFactory extends WorkerThreadFactory<ServerContext> implements ThreadContextFactory<ServerContext>
{
    private final Setup setup;
    private final int moduleId;
    private boolean autoCommit;

    public ServerContextThreadFactory(Setup setup, int moduleId, String resultActionName, String actionName)
    {
        // Defaults autoCommit to false for the connection sets this factory creates.
        this(setup, moduleId, resultActionName, actionName, false);
    }

    public ServerContextThreadFactory(Setup setup, int moduleId, String resultActionName, String actionName, boolean autoCommit)
    {
        super(resultActionName, actionName, null);

        this.setup = setup;
        this.moduleId = moduleId;
        this.autoCommit = autoCommit;
    }

    @Override
    public ServerContext newThreadContext()
    {
        // Each call creates a fresh connection set, so contexts from different threads do not hand
        // each other connections.
        return new ServerContext(setup, ConnectionSet.newInstance(setup, autoCommit), moduleId, 0);
    }
}
