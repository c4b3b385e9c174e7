/*
 * A server context handed to event listeners that adds the name of the application running them.
 * It is built either from a parent context or from setup and module id, with or without an
 * existing connection set. Both setup-based forms pass 0 as the last ServerContext argument.
 */
package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

public class EventListenerContext
    extends ServerContext
{
    protected final String applicationName;

    protected EventListenerContext(final ServerContext parent, final String applicationName)
    {
        super(parent);
        this.applicationName = applicationName;
    }

    public EventListenerContext(final Setup setup, int moduleId, final String applicationName)
    {
        super(setup, moduleId, 0);
        this.applicationName = applicationName;
    }
    
    public EventListenerContext(final Setup setup, int moduleId, final ConnectionSet connectionSet, final String applicationName)
    {
        super(setup, connectionSet, moduleId, 0);
        this.applicationName = applicationName; 
    }

    public String getApplicationName()
    {
        return applicationName;
    }
    
}
