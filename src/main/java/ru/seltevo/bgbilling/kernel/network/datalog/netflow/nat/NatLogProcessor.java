/*
 * Reads the hourly flow data logs of one flow agent and exports NAT translation records to a
 * tab-separated text writer. Command-line or command-string arguments are parsed into a
 * NatLogExportParameters. export then works out time-zone-shifted filter bounds and a timestamp
 * format, and process walks every selected hour log, feeding each Netflow 9 chunk to a
 * NatLogProcessor instance. That instance picks one concrete delegate on the first template
 * flagged as NAT and sends all later records to it. The delegate writes its header when created
 * and filters each record itself.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLogUtils;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.netflow.Netflow9DataLogReader;
import ru.seltevo.bgbilling.kernel.network.flow.NetFlow9Template;
import ru.seltevo.bgbilling.kernel.network.flow.Netflow9Processor;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.Recyclable;

public abstract class NatLogProcessor
    implements Netflow9Processor, Flushable, Recyclable
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Delegate chosen lazily by process: it stays null until a NAT-flagged template arrives and is
     * never replaced afterwards.
     */
    private Netflow9Processor processor;

    /**
     * @param type 0 - simple NAT log, 1 - HSL NAT log, 2 - SE NAT log
     */
    protected abstract Netflow9Processor newProcessor( int type )
        throws IOException;

    @Override
    public void process( final ByteBuffer readBuffer, final int offset, final long millis, final NetFlow9Template template )
        throws Exception
    {
        // Priority is SE, then HSL, then simple NAT, and records seen before any NAT template are
        // dropped. Once chosen, the delegate also receives records of other templates; the SE and
        // simple delegates check their own template flag and skip those.
        if ( processor == null )
        {
            if ( template.seNatLog )
            {
                processor = newProcessor( 2 );
            }
            else if ( template.hslNatLog )
            {
                processor = newProcessor( 1 );
            }
            else if ( template.natLog )
            {
                processor = newProcessor( 0 );
            }
            else
            {
                return;
            }
        }
        processor.process( readBuffer, offset, millis, template );
    }

    @Override
    public void recycle()
    {
        if ( processor instanceof Recyclable )
        {
            ((Recyclable)processor).recycle();
        }
    }

    @Override
    public void flush()
        throws IOException
    {
        if ( processor instanceof Flushable )
        {
            ((Flushable)processor).flush();
        }
    }

    /**
     * Builds the hour marks to read, in ascending order: timeFrom truncated to the hour and moved
     * back logHourDelta hours, up to timeTo moved forward logHourDelta hours, compared by
     * TimeUtils at the hour field. For example, timeFrom 10:25, timeTo 12:40 and delta 1 start at
     * 09:00 with the end bound at 13:40. A null timeFrom or timeTo fails in setTime.
     */
    protected static SortedSet<Calendar> getLogHours( NatLogExportParameters exportParameters )
    {
        SortedSet<Calendar> result = new TreeSet<Calendar>();
        Calendar hour = new GregorianCalendar();
        hour.setTime( exportParameters.timeFrom );
        TimeUtils.clear_MIN_MIL_SEC( hour );
        hour.add( Calendar.HOUR_OF_DAY, -exportParameters.logHourDelta );

        Calendar end = new GregorianCalendar();
        end.setTime( exportParameters.timeTo );
        end.add( Calendar.HOUR_OF_DAY, exportParameters.logHourDelta );

        while( TimeUtils.compare( hour, end, Calendar.HOUR_OF_DAY ) <= 0 )
        {
            result.add( hour );
            // The set keeps the instance just added, so a clone is advanced instead; adding an
            // hour in place would change the stored element.
            hour = (Calendar)hour.clone();
            hour.add( Calendar.HOUR_OF_DAY, 1 );
        }
        return result;
    }

    /**
     * Reads every hour log of the agent in the selected range and pushes each Netflow 9 chunk
     * through processor; readers of any other format are skipped. When a directory is given, setup
     * is replaced by Preferences holding only that directory under directoryKey, so the passed
     * setup is then ignored.
     */
    public static void process( ParameterMap setup, NatLogExportParameters exportParameters, Netflow9Processor processor )
    {
        // если в данных для запуска заполнена директория, то создаем Preferences
        if( Utils.notBlankString( exportParameters.directory ) )
        {
            Preferences prefs = new Preferences();
            prefs.set( exportParameters.directoryKey, exportParameters.directory );
            setup = prefs;
        }

        SortedSet<Calendar> hours = getLogHours( exportParameters );

        // The TreeSet iterates Calendars in time order, so the list handed over is ascending.
        Iterable<IPHourlyDataLog> hourlyDataLogIterable = IPDataLogUtils.newIPHourlyDataLogIterable(
            setup, exportParameters.directoryKey, exportParameters.agentDeviceId, new ArrayList<Calendar>( hours ) );
        for( IPHourlyDataLog dataLog : hourlyDataLogIterable )
        {
            if( log.isDebugEnabled() )
            {
                log.debug( "IPHourlyDataLog.getHour() = " + dataLog.getHour().getTime() );
                log.debug( "IPHourlyDataLog.exists() = " + dataLog.exists() );
                log.debug( "IPHourlyDataLog.length() = " + dataLog.length() );
                log.debug( "IPHourlyDataLog.getLogFiles() = " + dataLog.getLogFiles() );
            }

            FlowReader flowReader;
            // One hour log can yield several readers; the loop ends when nextReader returns null.
            while( (flowReader = dataLog.nextReader( null, false )) != null )
            {
                if( !(flowReader instanceof Netflow9DataLogReader) )
                    continue;

                // The empty body repeats processChunk until it returns false for this reader.
                while( ((Netflow9DataLogReader)flowReader).processChunk( processor ) )
                    ;

            }
        }
    }

    public static void export( final ParameterMap setup, NatLogExportParameters exportParameters, final Writer writer )
        throws IOException
    {
        export( setup, exportParameters, false, writer );
    }

    /**
     * Sets up formatting and filter bounds, runs process with a NatLogProcessor that builds export
     * delegates, then flushes the delegate and the writer without closing it. exportParameters
     * stays changed afterwards: timeFromMillis, timeToMillis and a defaulted logHourDelta keep
     * their new values.
     */
    public static void export( final ParameterMap setup, NatLogExportParameters exportParameters, final boolean skipTimeFilter,
        final Writer writer )
        throws IOException
    {
        final TimeZone timeZone;
        final int timeZoneDelta;
        if( !Utils.isEmptyString( exportParameters.timeZoneName ) )
        {
            timeZone = TimeZone.getTimeZone( exportParameters.timeZoneName );
            TimeZone currentTimeZone = TimeZone.getDefault();
            // Raw offsets leave out daylight saving. Example: a named zone at UTC+5 with the
            // default at UTC+3 gives 7200000 ms, and subtracting it turns 12:00 parsed in the
            // default zone into the instant that is 12:00 in the named zone.
            timeZoneDelta = timeZone.getRawOffset() - currentTimeZone.getRawOffset();
        }
        else
        {
            timeZone = null;
            timeZoneDelta = 0;
        }

        final DateFormat format;
        // Without a format the delegates write timestamps as plain epoch milliseconds.
        if( Utils.isBlankString( exportParameters.timestampFormat ) )
        {
            format = null;
        }
        else
        {
            format = new SimpleDateFormat( exportParameters.timestampFormat );
            if( timeZone != null )
                format.setTimeZone( timeZone );
        }

        // A zero bound means no limit in the delegate filters; hour selection still uses timeFrom
        // and timeTo.
        if( skipTimeFilter )
        {
            exportParameters.timeFromMillis = 0;
            exportParameters.timeToMillis = 0;
        }
        else
        {
            // A null bound becomes 0, leaving that side of the filter open.
            exportParameters.timeFromMillis = exportParameters.timeFrom != null
                ? (exportParameters.timeFrom.getTime() - timeZoneDelta) : 0;
            exportParameters.timeToMillis = exportParameters.timeTo != null
                ? (exportParameters.timeTo.getTime() - timeZoneDelta) : 0;
            if( log.isDebugEnabled() )
            {
                log.debug( "timeFromMillis = " + new Date( exportParameters.timeFromMillis ) );
                log.debug( "timeToMillis = " + new Date( exportParameters.timeToMillis ) );
            }
        }
        // Each delegate writes its header in its constructor, so the header appears only once a
        // NAT template is seen; with none, nothing is written. Type 0 and any unlisted value
        // produce the simple export processor.
        NatLogProcessor processor = new NatLogProcessor()
        {
            @Override
            protected Netflow9Processor newProcessor( int type )
                throws IOException
            {
                switch( type )
                {
                    case 1:
                        return new CiscoHslNatLogProcessor.ExportCiscoNatLogProcessor(
                            exportParameters, writer, format );
                    case 2:
                        return
                            new SeNatLogProcessor.ExportSENatLogProcessor( exportParameters, writer, format );
                }
                return new SimpleNatLogProcessor.ExportSimpleNatLogProcessor(
                    exportParameters, writer, format );
            }
        };
        // A negative value means unset: with an address filter two hours are read on each side,
        // otherwise one.
        if( exportParameters.logHourDelta < 0 )
        {
            if( exportParameters.address != null )
            {
                exportParameters.logHourDelta = 2;
            }
            else
            {
                exportParameters.logHourDelta = 1;
            }
        }
        // Hour files are chosen in the default time zone, so the bounds are shifted like the
        // time filter while the hours are read.
        final Date timeFrom = exportParameters.timeFrom;
        final Date timeTo = exportParameters.timeTo;
        if( timeZoneDelta != 0 )
        {
            exportParameters.timeFrom = timeFrom != null ? new Date( timeFrom.getTime() - timeZoneDelta ) : null;
            exportParameters.timeTo = timeTo != null ? new Date( timeTo.getTime() - timeZoneDelta ) : null;
        }
        // The finally block restores the caller's dates even when process throws, so a reused
        // parameter object keeps its original bounds.
        try
        {
            process( setup, exportParameters, processor );
        }
        finally
        {
            exportParameters.timeFrom = timeFrom;
            exportParameters.timeTo = timeTo;
        }

        // The delegate is flushed before it is recycled so its buffered rows reach the writer, and
        // then the writer itself is flushed.
        if( processor instanceof Flushable )
        {
            ((Flushable)processor).flush();
        }
        if( processor instanceof Recyclable )
        {
            ((Recyclable)processor).recycle();
        }
        writer.flush();
    }

    /**
     * Passes a null setup, so -dir becomes mandatory.
     */
    public static void main( String[] args )
        throws IOException, BGException
    {
        export( null, args );
    }

    /**
     * Parses key and value pairs. An unknown key consumes only itself, and a value-taking key
     * given as the last argument throws ArrayIndexOutOfBoundsException. After parsing, the
     * required values are checked and the directory key is fixed.
     */
    protected static void export( ParameterMap setup, String[] args )
        throws IOException, BGException
    {
        NatLogExportParameters exportParameters = new NatLogExportParameters();

        int i = 0;
        while( i < args.length )
        {
            String k = args[i++];
            if( "-s".equals( k ) )
            {
                exportParameters.agentDeviceId = Utils.parseInt( args[i++] );
            }
            else if( "-h".equals( k ) )
            {
                // -h covers one whole hour; a value for hour 14 gives 14:00:00.000 to
                // 14:59:59.999.
                exportParameters.timeFrom = TimeUtils.parseDate( args[i++], "yyyy-MM-dd-HH" );
                Calendar calendar = new GregorianCalendar();
                calendar.setTime( exportParameters.timeFrom );
                calendar.add( Calendar.HOUR_OF_DAY, 1 );
                calendar.add( Calendar.MILLISECOND, -1 );
                exportParameters.timeTo = calendar.getTime();
            }
            else if( "-tFrom".equals( k ) )
            {
                exportParameters.timeFrom = TimeUtils.parseDate( args[i++], "yyyy-MM-dd'T'HH:mm:ss" );
            }
            else if( "-tTo".equals( k ) )
            {
                exportParameters.timeTo = TimeUtils.parseDate( args[i++], "yyyy-MM-dd'T'HH:mm:ss" );
            }
            else if( "-a".equals( k ) )
            {
                exportParameters.address = InetAddress.getByName( args[i++] ).getAddress();
            }
            else if( "-p".equals( k ) )
            {
                // Ports accumulate, so -p may be repeated.
                exportParameters.ports.addAll( Utils.toIntegerList( args[i++] ) );
            }
            else if( "-f".equals( k ) )
            {
                exportParameters.fileName = args[i++];
            }
            else if( "-tFmt".equals( k ) )
            {
                exportParameters.timestampFormat = args[i++];
            }
            else if( "-dir".equals( k ) )
            {
                exportParameters.directory = args[i++];
            }
            else if( "-tZone".equals( k ) )
            {
                exportParameters.timeZoneName = args[i++];
            }
            else if( "-logHourDelta".equals( k ) )
            {
                exportParameters.logHourDelta = Utils.parseInt( args[i++] );
            }
        }
        // Without a setup the data directory can only come from -dir.
        if( setup == null && Utils.isBlankString( exportParameters.directory ) )
        {
            throw new BGException( "Parameter -dir (data log directory) must not be empty. "
                + "For example, -dir data/flow" );
        }
        if( Utils.isBlankString( exportParameters.fileName ) )
        {
            throw new BGException( "Parameter -f (file name) must not be empty." );
        }
        // The flow agent id must be positive.
        if( exportParameters.agentDeviceId <= 0 )
        {
            throw new BGException( "Parameter -s (id of flow agent device) must not be empty." );
        }
        if( exportParameters.timeFrom == null || exportParameters.timeTo == null )
        {
            throw new BGException( "Parameter -h (or -tFrom and -tTo) must not be empty." );
        }

        // process uses this key both to build Preferences from -dir and to look up the directory.
        exportParameters.directoryKey = "datalog.flow.dir";

        export( setup, exportParameters );
    }

    public static void export( final ParameterMap setup, NatLogExportParameters exportParameters ) throws IOException
    {
        export( setup, exportParameters, false );
    }

    /**
     * FileWriter truncates an existing file of that name; the export goes into it and it is closed
     * afterwards.
     */
    public static void export( final ParameterMap setup, NatLogExportParameters exportParameters,
        final boolean skipTimeFilter )
        throws IOException
    {
        FileWriter fileWriter = new FileWriter( exportParameters.fileName );
        BufferedWriter bufferedWriter = new BufferedWriter( fileWriter, 1024 * 64 );
        export( setup, exportParameters, skipTimeFilter, fileWriter );
        bufferedWriter.flush();
        fileWriter.flush();
        fileWriter.close();
    }

    /**
     * Splits command on whitespace, taking a double-quoted token without its quotes, then parses
     * the tokens as arguments. Example: -f "nat out.txt" -s 5 gives -f, nat out.txt, -s and 5.
     */
    public static void export( ParameterMap setup, String command )
        throws IOException, BGException
    {
        List<String> args = new ArrayList<String>();

        Matcher m = Pattern.compile( "(?:\\A|[\\s]*)(?:(?:\"(.+?)\")|(?:(.+?)))(?:[\\s]|\\z)" ).matcher( command );
        while( m.find() )
        {
            String k = m.group( 1 );
            if( k == null )
                k = m.group( 2 );
            args.add( k );
        }
        export( setup, args.toArray( new String[args.size()] ) );
    }
}
