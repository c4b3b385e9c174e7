/*
 * Gives access to the DHCP data logs of one source for one hour. It opens each file as a
 * DhcpDataLog and reads it through DhcpDataLogReader. find locates a stored record by data log id,
 * chunk id and position, stepping through the hour's readers until the one for the requested log
 * is reached.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog.hourly;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.hourly.HourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLog;
import ru.seltevo.bgbilling.kernel.network.dhcp.datalog.DhcpDataLogReader;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public class DhcpHourlyDataLog
    extends HourlyDataLog<ReadableDataLog<? extends DataLogReader<?>>, DataLogReader<?>, Object>
{
    public DhcpHourlyDataLog( final DefaultServerSetup setup, final int sourceId, final Calendar hour )
    {
        // The directory comes from the datalog.dhcp.dir setting for the given source, resolved by
        // the base class path helper.
        this( path( setup, sourceId, "datalog.dhcp.dir" ), hour );
    }

    /**
     * Конструктор.
     *
     * @param path папка с логами
     * @param hour время, для которого создается объект
     */
    public DhcpHourlyDataLog( final File path, final Calendar hour )
    {
        super( path, hour );
    }

    @Override
    protected DhcpDataLog newDataLog( final File file, final RandomAccessFile raf, final FileChannel channel )
    {
        return new DhcpDataLog( getDataLogId( file ), file, raf, channel );
    }

    @Override
    protected final DhcpDataLogReader reader( final DataLogReader<?> r )
    {
        // The cast holds because newDataLog creates DhcpDataLog, whose newReader builds a
        // DhcpDataLogReader.
        return (DhcpDataLogReader) r;
    }

    public DhcpDataLogReader find( DhcpDataLogReader _reader, final int dataLogId, final int chunkId, final int position )
    {
        // A passed reader is reused so that lookups can continue from it; otherwise the first
        // reader of the hour is taken.
        DhcpDataLogReader reader = _reader != null? _reader : (DhcpDataLogReader) nextReader( null, false );
        while( reader != null )
        {
            // A reader for another log is moved to its end, and the next log's reader is taken.
            // Logs are skipped this way until the requested id is found or the readers run out.
            if( reader.getDataLog().getId() != dataLogId )
            {
                reader.moveToEnd();
                reader = (DhcpDataLogReader) nextReader( null, false );
                continue;
            }

            if( reader.find( chunkId, position ) )
                return reader;

            // Once the right log is reached, a failed find inside it ends the search with null
            // instead of trying further logs.
            break;
        }

        return null;
    }
}
