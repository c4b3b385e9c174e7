/*
 * Keeps a lazily built, process-wide snapshot of the licensed modules and of how many distinct
 * contracts use each module. getTemp creates and loads it once; init can be called again to
 * reload, and it replaces both maps with new ones instead of changing them. Module names come out
 * sorted from a TreeMap. The current counts are queried from the database only when at least one
 * module is licensed. The getters answer 0 or LocalDate.MIN for a name they do not know.
 */
package ru.seltevo.bgbilling.kernel.admin.license.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import seltevo.billing.server.util.FileUtils;
import seltevo.billing.server.util.FileUtilsCFL;
import seltevo.billing.server.util.FileUtilsFL;
import seltevo.billing.server.util.FileUtilsLD;

/**
 * The modules of the licence in force (data/lic.properties as FileUtils checked it): licensed and current
 * contract counts and the date each holds until. A licence that fails the check lists no module.
 */
public class Temp
{
    private static final Logger logger = LogManager.getLogger();

    private static Temp temp;

    private Map<String, FileUtilsCFL> modules = Collections.emptyMap();
    private Map<String, Integer> contracts = Collections.emptyMap();

    public static synchronized Temp getTemp()
    {
        if( temp == null )
        {
            temp = new Temp();
            temp.init();
        }
        return temp;
    }

    public synchronized void init()
    {
        FileUtilsLD ld = FileUtils.getInstance().getLD();
        // A failed key check gives an empty map, and an empty map also skips the contract query
        // below.
        modules = ld.isKeysOK() ? new TreeMap<>( ld.getModules() ) : Collections.emptyMap();

        Map<String, Integer> counts = new HashMap<>();
        if( !modules.isEmpty() )
        {
            // The query runs on a pooled slave connection, which is returned in finally whether
            // the query succeeds or fails. On an error the exception is logged and the counts read
            // so far are kept.
            Connection con = Setup.getSetup().getDBSlaveConnectionFromPool();
            try( PreparedStatement ps = con.prepareStatement( "SELECT m.name, COUNT(DISTINCT cm.cid) FROM contract_module AS cm INNER JOIN module AS m ON m.id=cm.mid GROUP BY m.name" );
                 ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    counts.put( rs.getString( 1 ), rs.getInt( 2 ) );
                }
            }
            catch( Exception e )
            {
                logger.error( e.getMessage(), e );
            }
            finally
            {
                ServerUtils.closeConnection( con );
            }
        }
        // The map is assigned only after the query has finished, so readers see either the old map
        // or the newly built one.
        contracts = counts;
    }

    public Iterable<String> getMName()
    {
        return modules.keySet();
    }

    public int getMCurrContract( String name )
    {
        return contracts.getOrDefault( name, 0 );
    }

    public int getMMaxContract( String name )
    {
        FileUtilsCFL cfl = modules.get( name );
        return cfl == null ? 0 : cfl.getCompetentContractCount();
    }

    /**
     * The latest date among the module's licence entries.
     */
    public LocalDate getMDateAvail( String name )
    {
        LocalDate result = LocalDate.MIN;
        FileUtilsCFL cfl = modules.get( name );
        if( cfl != null )
        {
            for( FileUtilsFL fl : cfl.getList() )
            {
                // Each entry's Calendar is turned into a date in the server's default time zone.
                // With no entries the result stays LocalDate.MIN.
                LocalDate date = fl.getCalendar().getTime().toInstant().atZone( ZoneId.systemDefault() ).toLocalDate();
                if( date.isAfter( result ) )
                {
                    result = date;
                }
            }
        }
        return result;
    }
}
