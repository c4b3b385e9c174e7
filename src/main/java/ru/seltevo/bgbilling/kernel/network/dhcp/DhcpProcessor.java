/*
 * Base for DHCP packet processors bound to one module instance. It reads the module's settings,
 * leaves request handling to subclasses, and records a connection log entry. That entry points at
 * where a request and its response were stored in the data log.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp;

import java.net.SocketAddress;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.log.common.bean.ConnectionLogEntry;
import ru.seltevo.bgbilling.kernel.log.server.bean.ConnectionLogEntryDao;
import ru.seltevo.bgbilling.kernel.network.processor.Processor;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.SetupParam;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.sql.ConnectionSet;

public abstract class DhcpProcessor<D extends Idable>
    extends Processor
{
    protected final String module;
    protected final int mid;

    public final int sendFix;

    public DhcpProcessor( Setup setup, String module, int mid )
    {
        super( setup );

        this.module = module;
        this.mid = mid;

        // Module-specific settings are used when present. When the module has none, the global
        // setup supplies dhcp.sendFix, which defaults to 2.
        ParameterMap moduleSetup = setup.getModuleSetup( mid );
        if( moduleSetup == null )
        {
            moduleSetup = setup;
        }

        sendFix = moduleSetup.getInt( "dhcp.sendFix", 2 );
    }

    /**
     * Обработка пакета.
     */
    public abstract void processRequest( DhcpListenerWorker<D> req, SocketAddress from, DhcpPacket information ) throws Exception;

    public void writeLog( final DhcpListenerWorker<D> req, final int[] requestPositions, final int[] responsePositions, final long now )
        throws BGException
    {
        // Nothing is written unless the worker marked its connection as modified and a connection
        // is bound; a connectionId of 0 skips logging.
        if( req.isConnectionModified() && req.connectionId != 0 )
        {
            // Each call opens its own connection set from the global setup. The DAO is closed by
            // try-with-resources first, then the connection set is closed in finally, even if
            // update throws.
            final ConnectionSet connectionSet = ConnectionSet.newInstance( Setup.getSetup(), true );
            try( ConnectionLogEntryDao dataLogEntryDao = new ConnectionLogEntryDao( connectionSet, mid ) )
            {
                final ConnectionLogEntry entry = new ConnectionLogEntry();
                entry.setApplicationId( SetupParam.getApplicationId( setup ) );
                entry.setDeviceId( req.device.getId() );
                entry.setDevicePort( req.interfaceId );
                entry.setTime( new Date( now ) );
                // The session id is the request's transaction id in hex, e.g. xid 305419896
                // becomes "12345678".
                entry.setAcctSessId( Integer.toHexString( req.request.xid ) );
                entry.setConnectionId( req.connectionId );
                entry.setLogType( ConnectionLogEntry.TYPE_DHCP_REQUEST );
                // Each positions array holds data log id, chunk id and position at indexes 0, 1
                // and 2, so both arrays need at least three elements.
                entry.setRequestDataLogId( requestPositions[0] );
                entry.setRequestChunkId( requestPositions[1] );
                entry.setRequestPosition( requestPositions[2] );
                entry.setResponseDataLogId( responsePositions[0] );
                entry.setResponseChunkId( responsePositions[1] );
                entry.setResponsePosition( responsePositions[2] );

                dataLogEntryDao.update( entry );
            }
            finally
            {
                connectionSet.close();
            }
        }
    }
}
