/*
 * Gives subclasses a Log4j logger named after their runtime class, created on first use, plus a
 * helper that logs an exception at error level.
 */
package ru.seltevo.bgbilling.kernel.base.server.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Журнал. Подкласс которого можно переопределять логирование.
 */

public abstract class BGLogger
{
    private Logger logger;

    protected Logger getLogger()
    {
        if( logger == null )
            logger = LogManager.getLogger( this.getClass() );
        return logger;
    }

    protected void logError( Exception ex )
    {
        getLogger().error( ex );
    }
}
