/*
 * Opens one hourly DHCP data log file and configures it with the default compression for the dhcp
 * type and a streaming flag.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLogEntry;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLog;
import ru.seltevo.common.ParameterMap;

public class DhcpHourlyDataLogEntry
    extends HourlyDataLogEntry<DhcpDataLog>
{
    public DhcpHourlyDataLogEntry( final ParameterMap setup, final String logDirParamName, final int sourceId,
                                   final String sourceConfig, final String type, final Calendar hour )
        throws IOException
    {
        super( setup, logDirParamName, sourceId, sourceConfig, type, hour, null );
    }
    @Override
    protected DhcpDataLog create( int id, File file, RandomAccessFile raf, String type, ParameterMap params )
    {
        DhcpDataLog dataLog = new DhcpDataLog( id, file, raf, raf.getChannel() );
        // Streaming defaults to 1, which DhcpDataLog.newWriter treats as on. All writers then
        // share one locked writer unless datalog.dhcp.streaming is 0 or less.
        setDefaultCompression( params, dataLog, "dhcp" );
        BGDataLog.Streaming streamed = new BGDataLog.Streaming();
        streamed.value = (byte) params.getInt( "datalog.dhcp.streaming", 1 );
        // The parameter is set before the log is returned, so it is already present when newWriter
        // first reads it.
        dataLog.setParameter( BGDataLog.STREAMING, streamed );
        return dataLog;
    }
}
