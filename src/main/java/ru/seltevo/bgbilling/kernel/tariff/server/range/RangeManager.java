/*
 * Keeps a per-contract cache of accumulated traffic amounts, keyed by tree node and range key and
 * loaded lazily from a table named by the subclass. addRangedTraffic adds amounts under the
 * contract entry's lock, caps them by maxAmount and records unsaved delta. In realtime mode the
 * manager also listens for TrafficRangeEvent for its module and merges newer counters reported
 * elsewhere into cached ranges. updateCache either drops the whole cache or asks a
 * subclass-supplied DAO to refresh every cached range.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.range;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffWorkerContext;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.sql.ConnectionSet;

public abstract class RangeManager
    implements EventListener<TrafficRangeEvent>, TrafficRangeLoader
{
    private static final Logger logger = LogManager.getLogger();

    protected final int moduleId;

    /**
     * Maps contract id to that contract's entry. Each entry's inner map and flags are guarded by
     * the entry's own lock, not by this map.
     */
    private final ConcurrentMap<Integer, TrafficRangeEntry> rangedTrafficMap = new ConcurrentHashMap<>( 256 );

    /**
     * Must be set by the subclass before any query runs, because it is concatenated straight into
     * the SQL.
     */
    protected String tablename;

    /**
     * Turns on event listening in the constructor and cache pruning in addRangedTraffic.
     */
    private final boolean realtime;

    public RangeManager( int moduleId, boolean realtime )
        throws BGException
    {
        this.moduleId = moduleId;
        this.realtime = realtime;

        if( realtime ) {
            EventProcessor.getInstance().addListener( this, TrafficRangeEvent.class, moduleId, null );
        }
    }

    public TrafficRangeEntry getRangedTrafficEntry( int contractId )
    {
        TrafficRangeEntry entry = rangedTrafficMap.get( contractId );
        if( entry == null ) {
            TrafficRangeEntry newEntry = new TrafficRangeEntry();
            // If two threads miss at once, putIfAbsent lets only one new entry in, and the other
            // thread takes the stored one. Both callers therefore always share a single entry.
            entry = rangedTrafficMap.putIfAbsent( contractId, newEntry );
            if( entry == null ) {
                entry = newEntry;
            }
        }

        return entry;
    }

    public void removeRangedTrafficEntry( int contractId )
    {
        // Any amounts held only in that entry are discarded with it.
        rangedTrafficMap.remove( contractId );
    }

    @Deprecated
    protected TrafficRange getRangedTraffica( final TariffWorkerContext workerContext, final int contractId, final long treeNodeId, final long key )
        throws BGException
    {
        return getRangedTraffic( workerContext, contractId, treeNodeId, key );
    }

    @Override
    public TrafficRange getRangedTraffic( final TariffWorkerContext workerContext, final int contractId, final long treeNodeId, final long key )
        throws BGException
    {
        return getCurrentRangedTraffic( workerContext, contractId, treeNodeId, key );
    }

    /**
     * Reads the latest stored period for the node and key, ordered by yy then mm descending. With
     * no row, it returns a zero range rather than null.
     */
    protected final TrafficRange getCurrentRangedTraffic( final TariffWorkerContext workerContext, final int contractId, final long treeNodeId,
                                                          final long key )
        throws BGException
    {
        try {
            ResultSet rs = workerContext
                .getPSCache()
                .execute( "SELECT counter, amount, maxAmount FROM " + tablename +
                                " WHERE contractId=? AND treeNodeId=? AND rangeKey=? ORDER BY yy DESC, mm DESC LIMIT 1", contractId, treeNodeId,
                       key );
            TrafficRange rangedTraffic;
            if( rs.next() ) {
                rangedTraffic = new TrafficRange( rs.getInt( 1 ), rs.getLong( 2 ), rs.getLong( 3 ) );
            }
            else {
                rangedTraffic = new TrafficRange( 0, 0, 0 );
            }
            rs.close();
            return rangedTraffic;
        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    public TrafficRange getPrevMonthTraffic( Date month, TariffWorkerContext workerContext, int contractId, long treeNodeId, long key )
        throws BGException
    {
        try {
            // Calendar.MONTH is zero-based, so 1 is added to match the table's 1 to 12 month
            // numbers.
            int yy = TimeUtils.convertDateToCalendar( month ).get( Calendar.YEAR );
            int mm = TimeUtils.convertDateToCalendar( month ).get( Calendar.MONTH ) + 1;

            // Takes the newest row strictly before the given month. For yy=Y and mm=3, rows from
            // any earlier year or from months 1 and 2 of year Y qualify.
            String query = "SELECT counter, amount, maxAmount  FROM " + tablename +
                            " WHERE contractId=? AND treeNodeId=? AND rangeKey=?  AND  ( (yy < ? ) or ( yy = ? AND mm < ? ) )  "
                            + "ORDER BY yy DESC, mm DESC LIMIT 1";

            ResultSet rs = workerContext.getPSCache().execute( query, contractId, treeNodeId, key, yy, yy, mm );

            TrafficRange rangeTraffic = new TrafficRange( 0, 0, 0 );

            if( rs.next() ) {
                rangeTraffic = new TrafficRange( rs.getInt( 1 ), rs.getLong( 2 ), rs.getLong( 3 ) );
            }

            return rangeTraffic;

        }
        catch( SQLException e ) {
            throw new BGException( e );
        }
    }

    /**
     * Добавляет трафик к накопленному значению диапазона с учётом ограничения maxAmount.
     * Возвращает фактически добавленное значение; -1, если ограничение уже достигнуто;
     * отрицательное добавленное значение возвращается уменьшенным на 1.
     */
    protected long addRangedTraffic( final TrafficRangeEntry rangedTrafficEntry, final TariffWorkerContext workerContext, final int contractId,
                                     final long treeNodeId, final long rangeKey, final long maxAmount, final long amount,
                                     final TrafficRangeLoader trafficRangeLoader )
        throws BGException
    {
        // Everything up to the return runs under the entry lock. searchKey is a single shared
        // object, so it may only be reused while that lock is held.
        rangedTrafficEntry.lock();
        long delta;
        try {
            TrafficRangeKey key = rangedTrafficEntry.searchKey;
            key.setKey( treeNodeId, rangeKey );
            TrafficRange rangedTraffic = rangedTrafficEntry.map.get( key );
            if( rangedTraffic == null ) {
                // Pruning runs only in realtime mode and only once the entry holds more than 8
                // ranges, to keep the inner map from growing without bound.
                if( realtime && rangedTrafficEntry.map.size() > 8 ) {
                    // ищем ближайший меньший ключ по этому узлу дерева
                    long minKey = 0;
                    Iterator<Map.Entry<TrafficRangeKey, TrafficRange>> iter =
                                    rangedTrafficEntry.map.entrySet().iterator();
                    while( iter.hasNext() ) {
                        Map.Entry<TrafficRangeKey, TrafficRange> e = iter.next();
                        TrafficRangeKey oldKey = e.getKey();
                        if( oldKey.treeNodeId == key.treeNodeId &&
                                        oldKey.key < key.key && oldKey.key > minKey )
                            minKey = oldKey.key;
                    }

                    // удаляем более старые записи без несохранённой дельты
                    Iterator<Map.Entry<TrafficRangeKey, TrafficRange>> iter1 =
                                    rangedTrafficEntry.map.entrySet().iterator();
                    while( iter1.hasNext() ) {
                        Map.Entry<TrafficRangeKey, TrafficRange> e = iter1.next();
                        TrafficRangeKey oldKey = e.getKey();
                        TrafficRange oldValue = e.getValue();

                        // Drops this node's ranges below minKey whose delta is 0. In the example,
                        // 3 and 5 go if they have nothing unsaved, while 7 and any range with
                        // pending delta stay.
                        if( oldKey.treeNodeId == key.treeNodeId &&
                                        oldValue.delta == 0 && oldKey.key < minKey ) {
                            logger.debug( "Remove old TrafficRange from cache " + key );
                            iter1.remove();
                        }
                    }
                }

                rangedTraffic = trafficRangeLoader.getRangedTraffic( workerContext, contractId, treeNodeId, key.key );
                // The cap passed by this call replaces whatever maxAmount the loader returned.
                rangedTraffic.maxAmount = maxAmount;
                // A fresh key object is stored, because searchKey is changed again on the next
                // call.
                rangedTrafficEntry.map.put( new TrafficRangeKey( key.treeNodeId, key.key ), rangedTraffic );
            }

            // maxAmount 0 means no cap. With cap 100, a cached 70 and an amount of 50, only
            // min(50, 30) = 30 is added.
            if( maxAmount != 0 ) {
                delta = maxAmount - rangedTraffic.amount;
                if( delta == 0 ) {
                    // The cap is already reached, so nothing is added and -1 is returned. The
                    // finally block still releases the lock.
                    delta = -1;
                    return delta;
                }
                // When the cached amount is above the cap, delta is negative. For a cached 120,
                // cap 100 and amount 5, the result is -20, which brings the amount down to 100.
                delta = Math.min( amount, delta );
            }
            else {
                delta = amount;
            }
            rangedTraffic.amount += delta;
            rangedTraffic.delta += delta;
            rangedTraffic.maxAmount = maxAmount;

            if( delta != 0 || amount != 0 ) {
                // This flag is entry-wide and tells notify that local, not yet stored changes
                // exist somewhere in this contract's ranges.
                rangedTrafficEntry.delta = true;
            }

            if( logger.isDebugEnabled() ) {
                logger.debug( "Add to " + key + " " + delta + " (" + rangedTraffic.amount + ", " + maxAmount + ")" );
            }

            // отрицательная дельта смещается на 1, чтобы не совпасть с -1 (ограничение достигнуто)
            if( delta < 0 ) {
                // In the example above, -20 is returned as -21, which keeps it apart from -1.
                delta = delta - 1;
            }
        }
        finally {
            rangedTrafficEntry.unlock();
        }

        return delta;
    }

    public long addRangedTraffic( final TariffWorkerContext workerContext, final int contractId, final int accountingPeriodId,
                                  final int contractTariffOptionId, final long treeNodeId, final int mode, final int type, final Calendar time,
                                  final long maxAmount, final long amount, final TrafficRangeLoader trafficRangeLoader, final Date dateFrom,
                                  final Date dateTo )
        throws BGException
    {
        TrafficRangeEntry rangedTrafficEntry = getRangedTrafficEntry( contractId );
        // The range key is built from mode, type, accounting period, tariff option and time, then
        // used like the rangeKey of the other overload.
        long key = TrafficRangeKey.getKey( mode, type, accountingPeriodId, contractTariffOptionId, time );
        return addRangedTraffic( rangedTrafficEntry, workerContext, contractId, treeNodeId, key, maxAmount, amount, trafficRangeLoader );
    }

    public long addRangedTraffic( final TariffWorkerContext workerContext, final int contractId, final long treeNodeId, final long rangeKey,
                                  final long maxAmount, final long amount, final TrafficRangeLoader trafficRangeLoader, final Date dateFrom,
                                  final Date dateTo )
        throws BGException
    {
        TrafficRangeEntry rangedTrafficEntry = getRangedTrafficEntry( contractId );
        return addRangedTraffic( rangedTrafficEntry, workerContext, contractId, treeNodeId, rangeKey, maxAmount, amount, trafficRangeLoader );
    }

    @Override
    public void notify( TrafficRangeEvent e, EventListenerContext ctx )
        throws BGException
    {
        // Only contracts already in the cache are updated. Other contracts load fresh data the
        // next time they are accessed.
        TrafficRangeEntry rangedTrafficEntry = rangedTrafficMap.get( e.getContractId() );
        if( rangedTrafficEntry != null ) {
            rangedTrafficEntry.lock();
            try {
                TrafficRangeKey key = rangedTrafficEntry.searchKey;
                key.setKey( e.getTreeNodeId(), e.getKey() );
                TrafficRange rangedTraffic = rangedTrafficEntry.map.get( key );
                if( rangedTraffic == null ) {
                    // добавляем данные события, если в кеше не было информации об объекте
                    rangedTrafficEntry.map.put( new TrafficRangeKey( key.treeNodeId, key.key ),
                                    rangedTraffic = new TrafficRange( e.getCounter(), e.getAmount(), e.getMaxAmount() ) );
                }
                else {
                    // Events whose counter is not newer than the cached one are ignored.
                    if( e.getCounter() > rangedTraffic.counter ) {
                        if( rangedTrafficEntry.delta ) {
                            // While local changes are pending, only the event's delta is added, so
                            // the local additions are not overwritten by the event's total.
                            rangedTraffic.amount += e.getDelta();
                            rangedTraffic.maxAmount = e.getMaxAmount();
                        }
                        else {
                            // With nothing pending, the cached range is replaced by the event's
                            // counter, amount and cap.
                            rangedTraffic.counter = e.getCounter();
                            rangedTraffic.amount = e.getAmount();
                            rangedTraffic.maxAmount = e.getMaxAmount();
                        }
                    }
                }
            }
            finally {
                rangedTrafficEntry.unlock();
            }
        }
    }

    public PreparedStatement createUpdatePS( Connection con, int moduleId, Calendar time )
    {
        return null;
    }

    public void updateCache( ConnectionSet connectionSet, boolean canClear )
        throws BGException
    {
        // canClear drops every entry, so each range is reloaded from the table when it is next
        // used.
        if( canClear ) {
            logger.info( "Clear trafficRange cache" );
            rangedTrafficMap.clear();
        }
        else {
            logger.info( "Updating trafficRange cache" );

            TrafficRangeDao rangeDao = getTrafficRangeDao( connectionSet );

            for( Map.Entry<Integer, TrafficRangeEntry> e : rangedTrafficMap.entrySet() ) {
                Integer contractId = e.getKey();
                TrafficRangeEntry rangeEntry = e.getValue();

                // Each contract's entry is locked while its ranges are passed to the DAO, so
                // addRangedTraffic cannot change them at the same time.
                rangeEntry.lock();
                try {
                    for( Map.Entry<TrafficRangeKey, TrafficRange> ee : rangeEntry.map.entrySet() ) {
                        TrafficRangeKey key = ee.getKey();
                        TrafficRange range = ee.getValue();

                        rangeDao.get( contractId, key, range );
                    }
                }
                finally {
                    rangeEntry.unlock();
                }
            }

            // Runs once, after all contracts have been processed.
            rangeDao.recycle();

            logger.info( "TrafficRange cache updated" );
        }
    }

    protected abstract TrafficRangeDao getTrafficRangeDao( ConnectionSet connectionSet )
        throws BGException;

    public Map<Integer, TrafficRangeEntry> rangedTrafficMap()
    {
        // This is a read-only live view. The entries inside can still change, and their maps are
        // guarded by each entry's lock.
        return Collections.unmodifiableMap( rangedTrafficMap );
    }
}
