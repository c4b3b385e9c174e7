/*
 * Finds, lists and creates hourly data-log files in a per-source directory tree. The base
 * directory is a setup parameter plus "source_<id>". Lookups search two date layouts for the hour
 * and return the matches sorted by name. getLogExistsForMonth summarises one month as per-day hour
 * bitmasks, and getNextFileToWrite reserves the next free numbered file for an hour. Failures are
 * logged, not thrown, and a failed file creation also raises an alarm.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.hourly;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.common.ParameterMap;

/**
 * Работа с журналами.
 */
public class HourlyLogFileUtils
{
    private final static Logger log = LogManager.getLogger();

    /**
     * Main layout, as year/year-month/full date; new files are written only here, and the monthly
     * summary scans only this layout.
     */
    private static String directoryTemplate = "yyyy/yyyy-MM/yyyy-MM-dd";
    /**
     * Second layout, as year/month/day, searched only by the file lookups.
     */
    private static String directoryTemplate2 = "yyyy/MM/dd";

    public static final List<File> getLogFile( File path, Calendar hour )
    {
        return getLogFiles( path, hour );
    }

    public static final List<File> getLogFile( ParameterMap setup, String key, int sourceId, Calendar hour )
    {
        String path = getPath( setup, key, sourceId );

        return getLogFiles( new File( path ), hour );
    }

    /**
     * The result ends with a separator, so callers can add a date subpath to it directly.
     */
    protected static String getPath( ParameterMap setup, String key, int sourceId )
    {
        StringBuilder path = new StringBuilder( 100 );

        path.append( setup.get( key, null ) );
        path.append( File.separator + "source_" ).append( sourceId );
        path.append( File.separator );

        return path.toString();
    }

    private static final List<File> getLogFiles( File path, Calendar hour )
    {
        // Both layouts are taken from the same hour, and the files found in either are merged.
        File dir = new File( path, new SimpleDateFormat( directoryTemplate ).format( hour.getTime() ) );
        File dir2 = new File( path, new SimpleDateFormat( directoryTemplate2 ).format( hour.getTime() ) );

        return getLogFiles( hour, dir, dir2 );
    }

    private static List<File> getLogFiles( Calendar hour, final File... dirs )
    {
        List<File> result = new ArrayList<>();

        final Date hr = hour.getTime();

        // Accepts three whole-name forms: exactly "log_HH"; "log_yyyy-MM-dd-HH" with any suffix,
        // which is the form getNextFileToWrite creates; or any name that contains "yyyy-MM-dd.HH"
        // with a literal dot. For hour 07 the first form is exactly "log_07".
        final Pattern pattern = Pattern.compile( "(log_" + new SimpleDateFormat( "HH" ).format( hr ) + ")|(log_" + new SimpleDateFormat( "yyyy-MM-dd-HH" ).format( hr ) + ".*)|(.*" + new SimpleDateFormat( "yyyy-MM-dd'\\.'HH" ).format( hr ) + ".*)" );

        for( File dir : dirs )
        {
            try
            {
                if( dir.exists() && dir.isDirectory() )
                {
                    FilenameFilter logFileFilter = new FilenameFilter()
                    {
                        public boolean accept( File dir, String name )
                        {
                            // Names that start with "tmp" or end with "data" are excluded even
                            // when the pattern matches.
                            return !name.startsWith( "tmp" ) && !name.endsWith( "data" )
                                    && pattern.matcher( name ).matches();
                        }
                    };
                    File[] files = dir.listFiles( logFileFilter );
                    // listFiles returns null when the directory cannot be read, so that case adds
                    // nothing.
                    result.addAll( Arrays.asList( (files != null ? files : new File[0]) ) );
                }
            }
            catch( Exception e )
            {
                // A failure in one directory is logged and the loop goes on to the next directory.
                log.error( e.getMessage(), e );
            }
        }

        // Sorts by bare name, not by path, so files from the two layouts interleave; the
        // three-digit zero-padded counter keeps files of the same hour in creation order.
        Collections.sort( result, new Comparator<File>()
        {
            public int compare( File o1, File o2 )
            {
                return o1.getName().compareTo( o2.getName() );
            }
        } );

        return result;
    }

    /**
     * Возвращает массив по дням некторого месяца, а в каждом элементе массива хранится битовая маска (0-23) для каждого часа.
     */
    public static final int[] getLogExistsForMonth( ParameterMap setup, String key, Date month, int sourceId )
    {
        // Index day-1 holds the mask, and bit N is set when hour N has a file; for example, a file
        // for day 05 hour 13 sets bit 13 (8192) in result[4].
        int[] result = new int[31];

        File dir = new File( getPath( setup, key, sourceId ), new SimpleDateFormat( "yyyy/yyyy-MM" ).format( Long.valueOf( month.getTime() ) ) );
        if( !dir.exists() )
        {
            // If the month directory is missing, every day stays 0.
            return result;
        }

        // Only subdirectories whose name ends with this month's "yyyy-MM-dd" are scanned.
        Pattern patternDay = Pattern.compile( ".*" + new SimpleDateFormat( "yyyy-MM" ).format( month ) + "-\\d{2}" );
        // Group 1 captures the day and group 2 the hour, separated by '-', '|' or '.'; because
        // find() is used, the name only has to contain this text, so "log_yyyy-MM-05-13.000.bgdl"
        // gives day 5, hour 13.
        Pattern patternHour = Pattern.compile( ".*" + new SimpleDateFormat( "yyyy-MM" ).format( month ) + "-(\\d{2})[-|\\.](\\d{2})\\.*" );

        for( File dir2 : dir.listFiles() )
        {
            List<String> result1 = new ArrayList<String>();

            try
            {
                if( dir2.exists() && dir2.isDirectory() && patternDay.matcher( dir2.getName() ).matches() )
                {
                    for( String fileName : dir2.list() )
                    {
                        Matcher m = patternHour.matcher( fileName );
                        if( !fileName.startsWith( "tmp" ) && !fileName.endsWith( "data" ) )
                        {
                            m = patternHour.matcher( fileName );
                            if( m.find() )
                            {
                                int day = Integer.valueOf( m.group( 1 ) );
                                int hour = Integer.valueOf( m.group( 2 ) );

                                // OR-ing means several files for the same hour set the same single
                                // bit.
                                result[day - 1] |= 1 << hour;
                            }
                        }
                    }
                }
            }
            catch( Exception e )
            {
                log.error( e.getMessage(), e );
            }

            Collections.sort( result1 );
        }

        return result;
    }

    /**
     * Возвращает следующий свободный файл.
     */
    @Deprecated
    public static final synchronized File getNextFileToWrite( ParameterMap setup, int sourceId, Calendar hour, int[] idRef )
    {
        // Uses the fixed parameter name "log.dir" for the base directory.
        return getNextFileToWrite( setup, "log.dir", sourceId, hour, idRef );
    }

    /**
     * Возвращает следующий свободный файл.
     */
    public static final synchronized File getNextFileToWrite( ParameterMap setup, String logDirParamName, int sourceId, Calendar hour, int[] idRef )
    {
        // The method is static synchronized, so within this JVM the existence check and the file
        // creation below never interleave between threads.
        File result = null;

        Date hr = hour.getTime();
        DateFormat dateFormat = new SimpleDateFormat( directoryTemplate );
        String hourString = new SimpleDateFormat( "yyyy-MM-dd-HH" ).format( hr );

        StringBuilder path = new StringBuilder();
        path.append( setup.get( logDirParamName, null ) );
        path.append( File.separator + "source_" );
        path.append( sourceId );
        path.append( File.separator );
        path.append( dateFormat.format( hr ) );

        File dir = new File( path.toString() );

        DecimalFormat df = new DecimalFormat( "000" );

        try
        {
            // The return value of mkdirs is not checked, and a directory that already exists is
            // fine.
            dir.mkdirs();

            int i = 0;
            // Tries counters 000, 001, ... and stops at the first name not on disk; if .000 and
            // .001 exist, i ends at 2 and the file gets .002. The search also stops once i reaches
            // 10000.
            for( ; (result = new File( dir, "log_" + hourString + "." + df.format( i ) + ".bgdl" )).exists()
                    && i < 10000; i++ )
            {
                // do nothing
            }

            // Creating the file reserves its name, so the next call moves on to the following
            // counter.
            result.createNewFile();

            // idRef works as an out parameter: its first element gets the chosen counter, but only
            // when creation succeeds.
            idRef[0] = i;

            if( log.isDebugEnabled() )
            {
                log.debug( "Next log file: " + result.getAbsolutePath() );
            }
        }
        catch( Exception e )
        {
            // On failure the caller gets whatever result held at that point: null if the failure
            // came before the probe, otherwise the candidate file that was not created.
            log.error( e.getMessage(), e );

            String key = "error.create.datalog.file";
            String message = "Ошибка создания лога источника с кодом: " + sourceId + " за " + hourString;
            AlarmSender.sendAlarm( key, 0L, "Ошибка создания лога", message, e );
        }
        return result;
    }
}
