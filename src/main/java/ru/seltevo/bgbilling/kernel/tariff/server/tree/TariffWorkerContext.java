/*
 * Server context that owns a PreparedStatementCache created from the setup and releases that cache
 * when the context is destroyed.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.common.sql.PreparedStatementCache;

public class TariffWorkerContext extends ServerContext
{
    private final PreparedStatementCache psCache;

    public TariffWorkerContext(Setup setup, ConnectionSet connectionSet, int moduleId, int userId)
    {
        super(setup, connectionSet, moduleId, userId);
        this.psCache = new PreparedStatementCache(setup);
    }

    @Override
    public void destroy()
    {
        // The cache is recycled first, and the parent's destroy runs after it.
        psCache.recycle();
        super.destroy();
    }

    public PreparedStatementCache getPSCache()
    {
        return psCache;
    }
}
