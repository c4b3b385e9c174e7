/*
 * Keeps running integer totals per item and zone. The outer map is concurrent, but each item's
 * inner map is a plain HashMap, so each item must be updated from one thread only. If two threads
 * create the same item's map at once, one gets a ConcurrentModificationException.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ItemZoneTrafficCache
{
    private ConcurrentMap<Integer, Map<Integer, Integer>> dataMap;

    public ItemZoneTrafficCache()
    {
        dataMap = new ConcurrentHashMap<Integer, Map<Integer, Integer>>( 200 );
    }

    /**
     * Adds amount to the zone's total and returns the item's live inner map, not a copy. Example:
     * adding 30 and then 45 to zone 2 gives 75. Sums beyond the int range wrap.
     */
    public Map<Integer, Integer> addZoneTraffic( Integer itemId, Integer zoneId, int amount )
    {
        Map<Integer, Integer> itemMap = dataMap.get( itemId );
        if( itemMap == null )
        {
            itemMap = new HashMap<Integer, Integer>();
            // A non-null result means another thread inserted a map for this item between the get
            // and this put.
            if( dataMap.putIfAbsent( itemId, itemMap ) != null )
            {
                throw new ConcurrentModificationException( "Can't calculate one contracts on more than one thread!!!" );
            }
        }
        Integer currentValue = itemMap.get( zoneId );
        if( currentValue == null )
        {
            itemMap.put( zoneId, amount );
        }
        else
        {
            itemMap.put( zoneId, currentValue + amount );
        }

        return itemMap;
    }

    public Integer getZoneTraffic( int itemId, int zoneId )
    {
        // Returns null when either the item or the zone has no entry.
        Map<Integer, Integer> itemMap = dataMap.get( itemId );
        if( itemMap != null )
        {
            return itemMap.get( zoneId );
        }
        else
        {
            return null;
        }
    }

    public Map<Integer, Integer> getZoneTraffic( int itemId )
    {
        // The live inner map, or null for an unknown item.
        return dataMap.get( itemId );
    }
}
