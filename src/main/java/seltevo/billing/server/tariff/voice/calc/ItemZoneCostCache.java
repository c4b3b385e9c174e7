/*
 * Keeps, per item id, the summed cost per zone for one month in three maps: one for all records,
 * one for type 2 records and one for type 1 records. tryUpdate uses the total map's loadTime and
 * the month to decide whether to replace an item's sums with a grouped query on the module's
 * monthly log_session table. Between reloads, addZoneCost adds new costs into the same maps and
 * getZoneCost reads them for a given type. Each item entry guards its zone map by synchronizing on
 * itself, and a reload holds all three of an item's entries while it clears and refills them.
 */
package seltevo.billing.server.tariff.voice.calc;

import java.io.Serializable;
import java.math.BigDecimal;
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

public class ItemZoneCostCache implements Serializable
{
    /**
     * This map sums over every type, so records of a type other than 1 or 2 appear only here. For
     * zone 10 with costs 5 of type 1, 3 of type 2 and 2 of type 0, it holds 10, the input map
     * holds 3 and the output map holds 5.
     */
    private final ConcurrentMap<Integer, ItemZoneCostCacheItem> dataMap = new ConcurrentHashMap<Integer, ItemZoneCostCacheItem>( 200 );
    /**
     * Only type 2 records go into this map, and only type 1 records go into the next.
     */
    private final ConcurrentMap<Integer, ItemZoneCostCacheItem> dataMapInput = new ConcurrentHashMap<Integer, ItemZoneCostCacheItem>( 200 );
    private final ConcurrentMap<Integer, ItemZoneCostCacheItem> dataMapOutput = new ConcurrentHashMap<Integer, ItemZoneCostCacheItem>( 200 );

    private Logger logger = null;

    public ItemZoneCostCache( Logger logger )
    {
        this.logger = logger;
    }

    public void setLogger( Logger logger )
    {
        this.logger = logger;
    }

    /**
     * Mutable holder, so a zone's sum can grow in place without putting a new map entry.
     */
    class CostAmount
    {
        BigDecimal amount;

        public CostAmount( BigDecimal amount )
        {
            this.amount = amount;
        }
    }

    class ItemZoneCostCacheItem
    {
        /**
         * Call time in milliseconds at which the entry was last loaded or confirmed; 0 means never
         * loaded. tryUpdate reads it only on the total map's entry.
         */
        long loadTime;
        /**
         * A plain HashMap, so every access is made under a lock on the owning item.
         */
        final Map<Integer, CostAmount> zoneMap = new HashMap<Integer, CostAmount>( 4 );

        /**
         * The first amount for a zone is stored as it is. Later ones are summed with
         * BigDecimal.add, which returns a new value that replaces the held one.
         */
        public void add( Integer zoneId, BigDecimal amount )
        {
            CostAmount costAmount = zoneMap.get( zoneId );
            if( costAmount == null )
            {
                zoneMap.put( zoneId, new CostAmount( amount ) );
            }
            else
            {
                costAmount.amount = costAmount.amount.add( amount );
            }
        }

        @Override
        public String toString()
        {
            // The full dump runs only at debug level and uses the enclosing cache's logger.
            if( logger.isDebugEnabled() )
            {
                StringBuilder sb = new StringBuilder( "loadTime" + loadTime );
                for( Integer key : zoneMap.keySet() )
                {
                    sb.append( ", " + key + "=>" + zoneMap.get( key ).amount.toString() );
                }
                return sb.toString();
            }
            else
            {
                return super.toString();
            }
        }

        /**
         * Drops the sums but leaves loadTime as it was.
         */
        public void clear()
        {
            zoneMap.clear();
        }

    }

    /**
     * Every cost goes into the total map. Type 2 and type 1 costs also go into their own maps, and
     * any other type goes into no other map.
     */
    public void addZoneCost( final Integer itemId, final Integer zoneId, final BigDecimal amount, int type )
    {
        addZoneCost( dataMap, itemId, zoneId, amount );
        if( type == 2 )
            addZoneCost( dataMapInput, itemId, zoneId, amount );
        else if( type == 1 )
            addZoneCost( dataMapOutput, itemId, zoneId, amount );
    }

    private void addZoneCost( ConcurrentMap<Integer, ItemZoneCostCacheItem> map, final Integer itemId, final Integer zoneId,
            final BigDecimal amount )
    {
        // If two threads create an entry at once, putIfAbsent keeps one, and the losing thread
        // adds into the winner's entry, so no amount is lost.
        ItemZoneCostCacheItem itemMap = map.get( itemId );
        if( itemMap == null )
        {
            ItemZoneCostCacheItem newItemMap = new ItemZoneCostCacheItem();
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
     * Type 2 and type 1 read their own maps and any other type reads the total. The result is null
     * when the item or the zone has no sum yet.
     */
    public BigDecimal getZoneCost( Integer itemId, Integer zoneId, int type )
    {
        BigDecimal result = null;
        if( type == 2 )
            result = getZoneCost( dataMapInput, itemId, zoneId );
        else if( type == 1 )
            result = getZoneCost( dataMapOutput, itemId, zoneId );
        else
            result = getZoneCost( dataMap, itemId, zoneId );
        return result;
    }

    private BigDecimal getZoneCost( ConcurrentMap<Integer, ItemZoneCostCacheItem> map, Integer itemId, Integer zoneId )
    {
        ItemZoneCostCacheItem itemMap = map.get( itemId );

        if( itemMap != null )
        {
            synchronized( itemMap )
            {
                CostAmount costAmount = itemMap.zoneMap.get( zoneId );
                if( costAmount == null )
                {
                    return null;
                }
                return costAmount.amount;
            }
        }
        return null;
    }

    /**
     * Reloads the item when it was never loaded, when the call time is more than
     * zoneTrafficCacheTime past loadTime, or when TimeUtils.monthsDelta between the call time and
     * loadTime is nonzero. Otherwise it only moves loadTime to the call time.
     */
    public void tryUpdate( Connection con, int moduleId, int itemId, Calendar time, long zoneTrafficCacheTime )
    {
        logger.debug( "ItemZoneCostCache: tryUpdate[itemId => {}]...", itemId );

        ItemZoneCostCacheItem itemMap = getItemMap( dataMap, itemId );
        // Only the total map's entry is locked here; load takes the input and output entries'
        // locks while it refills them.
        synchronized( itemMap )
        {
            if( itemMap.loadTime == 0 || time.getTimeInMillis() - itemMap.loadTime > zoneTrafficCacheTime )
            {
                if( logger.isDebugEnabled() )
                {
                    logger.debug( "tryUpdateTrafficCache: time.getTimeInMillis()=" + time.getTimeInMillis() + ", itemMap.loadTime="
                                  + itemMap.loadTime + ", zoneTrafficCacheTime=" + zoneTrafficCacheTime );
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
                    // loadTime moves forward on each call that skips the reload, so the cache time
                    // is measured from the last call, not from the last load: with a 60000 ms
                    // cache time, calls 50000 ms apart never reload within one month.
                    itemMap.loadTime = time.getTimeInMillis();
                    logger.debug( "ItemZoneCostCache:no need update" );
                }
            }
        }
    }

    /**
     * Returns the item's entry in the given map, creating an empty one with loadTime 0 if none
     * exists; putIfAbsent makes racing callers share a single entry.
     */
    private ItemZoneCostCacheItem getItemMap( ConcurrentMap<Integer, ItemZoneCostCacheItem> map, int itemId )
    {
        ItemZoneCostCacheItem itemMap = map.get( itemId );
        if( itemMap == null )
        {
            ItemZoneCostCacheItem newItemMap = new ItemZoneCostCacheItem();
            itemMap = map.putIfAbsent( itemId, newItemMap );
            if( itemMap == null )
            {
                itemMap = newItemMap;
            }
        }
        return itemMap;
    }

    /**
     * Called only from tryUpdate, which already holds the total entry's lock. loginId is the item
     * id and is matched against the lid column.
     */
    private void load( Connection con, int moduleId, int loginId, Calendar time )
    {
        logger.debug( "ItemZoneCostCache:load..." );
        long start = System.currentTimeMillis();

        try
        {
            ItemZoneCostCacheItem itemMap = getItemMap( dataMap, loginId );
            ItemZoneCostCacheItem itemMapInput = getItemMap( dataMapInput, loginId );
            ItemZoneCostCacheItem itemMapOutput = getItemMap( dataMapOutput, loginId );
            // The table is chosen by the month of time and by moduleId, so the sums cover only
            // that month.
            String tableName = ServerUtils.getModuleMonthTableName( "log_session", time.getTime(), moduleId );
            // If the month table is missing, the totals are cleared and loadTime is set, so the
            // next reload after the cache time tries the table again.
            if( ServerUtils.tableExists( con, tableName ) )
            {
                // Rows come one per zone and type, so a zone with records of both types adds two
                // rows into the total map.
                String query = "SELECT zone, SUM(fake_cost), type FROM " + tableName + " WHERE lid=? GROUP BY zone, type";
                PreparedStatement ps = con.prepareStatement( query );
                ps.setInt( 1, loginId );
                ResultSet rs = ps.executeQuery();
                // The input lock is taken before the output lock. Both are held while the entries
                // are cleared and refilled, so readers of those maps never see a half-filled set.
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
                            BigDecimal amount = rs.getBigDecimal( 2 );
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
                // loadTime is set only on the total entry and only after the read has finished.
                itemMap.loadTime = time.getTimeInMillis();
                if( logger.isDebugEnabled() )
                {
                    logger.debug( "ItemZoneCostCache:itemMap=>" + itemMap.toString() );
                    logger.debug( "ItemZoneCostCache:itemMapInput=>" + itemMapInput.toString() );
                    logger.debug( "ItemZoneCostCache:itemMapOutput=>" + itemMapOutput.toString() );
                    logger.debug( "ItemZoneCostCache:load...Ok" );
                }
            }
            else
            {
                // The total entry is cleared under the lock that tryUpdate holds; the other two
                // entries take their own locks.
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
            // On any failure, loadTime keeps its old value and the entries may be partly cleared
            // or filled. A later tryUpdate reloads only when its own conditions hold.
            logger.debug( "ItemZoneCostCache:load...ERROR" );
            e.printStackTrace();
        }
    }

}
