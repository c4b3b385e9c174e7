/*
 * Looks up both the destination and the zone for a dialled number within one module. Each finder
 * holds a CodeFinder for destinations and one ZoneFinder per zone map, all built from the database
 * at construction. Finders are cached per module id and rebuilt when the modification time of the
 * module's zone_map table changes. find runs the destination walk first and then the zone walk for
 * req.mapId on the same request.
 */
package seltevo.billing.server.tariff.voice.calc;

import seltevo.billing.server.tariff.voice.bean.ZoneMap;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItem;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItemManager;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.ServerUtils;

public class ZoneDestFinder
{
    /**
     * Keyed by module id; all reads and writes happen inside the synchronized getZoneFinder.
     */
    private static Map<Integer, ZoneDestFinder> finderMap = Collections.synchronizedMap( new HashMap<Integer, ZoneDestFinder>() );

    private Calendar modTime;
    private CodeFinder codeFinder;

    /**
     * Возвращает фаундер для данной ЕНР. Кэширует полученные значения. Если требуемого фаундера нет в кэше или
     * время модификации ЕНР в БД отличается от времени фаундера из кэша, то фаундер создается и помещается в кэш.
     */
    public static synchronized ZoneDestFinder getZoneFinder( Connection con, int mid )
    {
        ZoneDestFinder result = finderMap.get( mid );
        Calendar dbModTime = ServerUtils.getLastModificationTime( con, "zone_map_" + mid );
        // When the modification time is null, nothing is rebuilt, and the cached finder, or null
        // if there is none, is returned.
        if( dbModTime != null )
        {
            if( result == null || !result.getModTime().equals( dbModTime ) )
            {
                // The rebuild runs under the class lock, so concurrent callers wait, even callers
                // for other modules.
                result = new ZoneDestFinder( con, mid, dbModTime );
                finderMap.put( mid, result );
            }
        }
        return result;
    }

    /**
     * Деревья поиска зон, ключ - id карты зон.
     */
    private Map<Integer, ZoneFinder> mapFinders = new HashMap<Integer, ZoneFinder>();

    private ZoneDestFinder( Connection con, int mid, Calendar modTime )
    {
        this.modTime = modTime;
        codeFinder = new CodeFinder( con, mid );
        load( con, mid );
    }

    /**
     * Builds one ZoneFinder per zone map of the module from that map's items.
     */
    private void load( Connection con, int mid )
    {
        List<ZoneMap> mapList = new ZoneMapManager( con, mid ).getZoneMapList();

        ZoneMapItemManager itemManager = new ZoneMapItemManager( con, mid );
        for( ZoneMap zoneMap : mapList )
        {
            List<ZoneMapItem> itemList = itemManager.getItemList( zoneMap.getId() );
            ZoneFinder finder = new ZoneFinder( itemList );
            mapFinders.put( zoneMap.getId(), finder );
        }

    }

    public Calendar getModTime()
    {
        return modTime;
    }

    public void find( ZoneDestFindRequest req )
    {
        // numberLength must be set before either walk, because FindItem.find stops at it.
        req.numberLength = req.number.length();

        codeFinder.find( req );

        // An unknown mapId skips the zone walk, leaving zoneId and relevance as they were in the
        // request.
        ZoneFinder finder = mapFinders.get( req.mapId );
        if( finder != null )
            finder.find( req );
    }
}
