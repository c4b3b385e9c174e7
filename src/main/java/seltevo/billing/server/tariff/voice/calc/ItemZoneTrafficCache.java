/*
 * Keeps, per item id, the summed rounded session time per zone for one month, in a total map and
 * in maps for type 2 and type 1 records. tryUpdate uses the total entry's loadTime and the month
 * of the call to decide whether an item's sums are replaced from the module's monthly log_session
 * table. Between reloads, addZoneTraffic adds time incrementally and getZoneTraffic reads a zone's
 * sum for a type. Every item entry is synchronized on while its zone map is touched, and a reload
 * holds all three of an item's entries during the refill.
 */
package seltevo.billing.server.tariff.voice.calc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ItemZoneTrafficCache implements Serializable
{
    /**
     * Sums every type, so records of types other than 1 and 2 are counted only here. For zone 4
     * with 60 of type 1, 30 of type 2 and 10 of type 0, this map holds 100, the input map 30 and
     * the output map 60.
     */
    private final ConcurrentMap<Integer, ItemZoneTrafficCacheItem> dataMap = new ConcurrentHashMap<Integer, ItemZoneTrafficCacheItem>( 200 );
    /**
     * Only type 2 records go here, and only type 1 records go into the next map.
     */
    private final ConcurrentMap<Integer, ItemZoneTrafficCacheItem> dataMapInput = new ConcurrentHashMap<Integer, ItemZoneTrafficCacheItem>( 200 );
    private final ConcurrentMap<Integer, ItemZoneTrafficCacheItem> dataMapOutput = new ConcurrentHashMap<Integer, ItemZoneTrafficCacheItem>( 200 );

    private Logger logger = null;

    public ItemZoneTrafficCache( Logger logger )
    {
        this.logger = logger;
    }

    public void setLogger( Logger logger )
    {
        this.logger = logger;
    }

    /**
     * Mutable holder, so a zone's sum is increased in place rather than replaced in the map.
     */
    class TrafficAmount
    {
        int amount;

        public TrafficAmount( int amount )
        {
            this.amount = amount;
        }
    }

    class ItemZoneTrafficCacheItem
    {
        /**
         * Call time in milliseconds of the last load or confirmation; 0 means the entry was never
         * loaded. tryUpdate consults it only on the total map's entry.
         */
        long loadTime;
        /**
         * Not thread-safe by itself, so each read and write is made while holding the owning
         * item's lock.
         */
        final Map<Integer, TrafficAmount> zoneMap = new HashMap<Integer, TrafficAmount>( 4 );

        /**
         * The first amount for a zone creates its holder. Later amounts are added with int
         * addition, which wraps on overflow.
         */
        public void add( Integer zoneId, int amount )
        {
            TrafficAmount trafficAmount = zoneMap.get( zoneId );
            if( trafficAmount == null )
            {
                zoneMap.put( zoneId, new TrafficAmount( amount ) );
            }
            else
            {
                trafficAmount.amount += amount;
            }
        }

        @Override
        public String toString()
        {
            // Lists the zone sums only when debug logging is on, using the enclosing cache's
            // logger.
            if( logger.isDebugEnabled() )
            {
                StringBuilder sb = new StringBuilder( "loadTime" + loadTime );
                for( Integer key : zoneMap.keySet() )
                {
                    sb.append( ", " + key + "=>" + zoneMap.get( key ).amount );
                }
                return sb.toString();
            }
            else
            {
                return super.toString();
            }
        }

        /**
         * Empties the sums and leaves loadTime unchanged.
         */
        public void clear()
        {
            zoneMap.clear();
        }

    }

    /**
     * Time is always added to the total map. Type 2 and type 1 also add to their own maps, and
     * other types add nowhere else.
     */
    public void addZoneTraffic( final Integer itemId, final Integer zoneId, final int amount, int type )
    {
        addZoneTraffic( dataMap, itemId, zoneId, amount );
        if( type == 2 )
            addZoneTraffic( dataMapInput, itemId, zoneId, amount );
        else if( type == 1 )
            addZoneTraffic( dataMapOutput, itemId, zoneId, amount );
    }

    private void addZoneTraffic( ConcurrentMap<Integer, ItemZoneTrafficCacheItem> map, final Integer itemId, final Integer zoneId,
            final int amount )
    {
        // putIfAbsent settles a race between two creators, and the thread whose entry was not
        // stored adds into the stored one.
        ItemZoneTrafficCacheItem itemMap = map.get( itemId );
        if( itemMap == null )
        {
            ItemZoneTrafficCacheItem newItemMap = new ItemZoneTrafficCacheItem();
            itemMap = map.putIfAbsent( itemId, newItemMap );
            if( itemMap == null )
            {
                itemMap = newItemMap;
            }
        }
        synchronized( itemMap )
        {
            itemMap.add( zoneId, amount );
        }
    }

    /**
     * Types 2 and 1 read their own maps and any other value reads the total. The result is null
     * when the item or zone has no sum.
     */
    public Integer getZoneTraffic( Integer itemId, Integer zoneId, int type )
    {
        Integer result = null;
        if( type == 2 )
            result = getZoneTraffic( dataMapInput, itemId, zoneId );
        else if( type == 1 )
            result = getZoneTraffic( dataMapOutput, itemId, zoneId );
        else
            result = getZoneTraffic( dataMap, itemId, zoneId );
        return result;
    }

    private Integer getZoneTraffic( ConcurrentMap<Integer, ItemZoneTrafficCacheItem> map, Integer itemId, Integer zoneId )
    {
        ItemZoneTrafficCacheItem itemMap = map.get( itemId );

        if( itemMap != null )
        {
            synchronized( itemMap )
            {
                TrafficAmount trafficAmount = itemMap.zoneMap.get( zoneId );
                if( trafficAmount == null )
                {
                    return null;
                }
                return trafficAmount.amount;
            }
        }
        return null;
    }

    /**
     * A reload happens when loadTime is 0, when the call is more than zoneTrafficCacheTime after
     * loadTime, or when TimeUtils.monthsDelta between the call time and loadTime is nonzero.
     * Otherwise only loadTime moves to the call time.
     */
    public void tryUpdate( Connection con, int moduleId, int itemId, Calendar time, long zoneTrafficCacheTime )
    {
        logger.debug( "tryUpdateTrafficCache[itemId=>" + itemId + "]..." );

        ItemZoneTrafficCacheItem itemMap = getItemMap( dataMap, itemId );
        // The total map's entry is locked here; load also locks the input and output entries
        // while it refills them.
        synchronized( itemMap )
        {
            if( itemMap.loadTime == 0 || time.getTimeInMillis() - itemMap.loadTime > zoneTrafficCacheTime )
            {
                if( logger.isDebugEnabled() )
                {
                    logger.debug( "tryUpdateTrafficCache: time.getTimeInMillis()=" + time.getTimeInMillis() + ",itemMap.loadTime="
                                  + itemMap.loadTime + ",zoneTrafficCacheTime=" + zoneTrafficCacheTime );
                }
                load( con, moduleId, itemId, time );
            }
            else
            {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis( itemMap.loadTime );
                if( TimeUtils.monthsDelta( time, calendar ) != 0 )
                {
                    logger.debug( "TimeUtils.monthsDelta( time, calendar ) != 0" );
                    load( con, moduleId, itemId, time );
                }
                else
                {
                    // Each skipped reload pushes loadTime forward, so with a 60000 ms cache time
                    // and calls 50000 ms apart, no reload happens until the month changes.
                    itemMap.loadTime = time.getTimeInMillis();
                    logger.debug( "ItemZoneTrafficCache:no need update" );
                }
            }
        }
    }

    /**
     * Finds or creates the item's entry in the given map. A new entry has loadTime 0, so its first
     * tryUpdate loads it.
     */
    private ItemZoneTrafficCacheItem getItemMap( ConcurrentMap<Integer, ItemZoneTrafficCacheItem> map, int itemId )
    {
        ItemZoneTrafficCacheItem itemMap = map.get( itemId );
        if( itemMap == null )
        {
            ItemZoneTrafficCacheItem newItemMap = new ItemZoneTrafficCacheItem();
            itemMap = map.putIfAbsent( itemId, newItemMap );
            if( itemMap == null )
            {
                itemMap = newItemMap;
            }
        }
        return itemMap;
    }

    /**
     * Only tryUpdate calls this, and it holds the total entry's lock throughout. loginId is the
     * item id compared with the lid column.
     */
    private void load( Connection con, int moduleId, int loginId, Calendar time )
    {
        logger.debug( "ItemZoneTrafficCache:load..." );
        long start = System.currentTimeMillis();

        try
        {
            ItemZoneTrafficCacheItem itemMap = getItemMap( dataMap, loginId );
            ItemZoneTrafficCacheItem itemMapInput = getItemMap( dataMapInput, loginId );
            ItemZoneTrafficCacheItem itemMapOutput = getItemMap( dataMapOutput, loginId );
            // The month of time and moduleId select the table, so the sums span only that month.
            String tableName = ServerUtils.getModuleMonthTableName( "log_session", time.getTime(), moduleId );
            // If the month table is missing, the totals are cleared and loadTime is set, so the
            // next reload after the cache time tries the table again.
            if( ServerUtils.tableExists( con, tableName ) )
            {
                // The grouping gives one row per zone and type, and rows of different types for
                // one zone are summed together into the total map.
                String query = "SELECT zone, SUM(round_session_time), type FROM " + tableName + " WHERE lid=? GROUP BY zone, type";
                PreparedStatement ps = con.prepareStatement( query );
                ps.setInt( 1, loginId );
                ResultSet rs = ps.executeQuery();
                // The input lock is taken before the output lock, and both stay held across clear
                // and refill, so readers of those maps see either the old or the new sums.
                synchronized( itemMapInput )
                {
                    synchronized( itemMapOutput )
                    {
                        itemMap.clear();
                        itemMapInput.clear();
                        itemMapOutput.clear();
                        while( rs.next() )
                        {
                            int zoneId = rs.getInt( 1 );
                            // getInt returns 0 for a SQL NULL sum.
                            int amount = rs.getInt( 2 );
                            int type = rs.getInt( 3 );
                            itemMap.add( zoneId, amount );
                            if( type == 2 )
                                itemMapInput.add( zoneId, amount );
                            else if( type == 1 )
                                itemMapOutput.add( zoneId, amount );
                        }
                    }
                }
                rs.close();
                ps.close();
                // Only the total entry records the load time, and only once the read is complete.
                itemMap.loadTime = time.getTimeInMillis();
                if( logger.isDebugEnabled() )
                {
                    logger.debug( "ItemZoneTrafficCache:itemMap=>" + itemMap.toString() );
                    logger.debug( "ItemZoneTrafficCache:itemMapInput=>" + itemMapInput.toString() );
                    logger.debug( "ItemZoneTrafficCache:itemMapOutput=>" + itemMapOutput.toString() );
                    logger.debug( "ItemZoneTrafficCache:load...Ok" );
                }
            }
            else
            {
                // The total entry needs no extra lock here because tryUpdate already holds it.
                itemMap.clear();
                synchronized( itemMapInput )
                {
                    itemMapInput.clear();
                }
                synchronized( itemMapOutput )
                {
                    itemMapOutput.clear();
                }
                itemMap.loadTime = time.getTimeInMillis();
            }
            long duration = System.currentTimeMillis() - start;
            logger.debug( "ItemZoneTrafficCache:load... " + duration + " ms" );
        }
        catch( Exception e )
        {
            // After a failure, loadTime is unchanged and the entries may be partly refilled. A
            // retry happens only when a later tryUpdate meets its reload conditions.
            logger.debug( "ItemZoneTrafficCache:load...ERROR" );
            e.printStackTrace();
        }
    }

}
