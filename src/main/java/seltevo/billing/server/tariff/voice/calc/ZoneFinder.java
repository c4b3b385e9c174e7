/*
 * Builds a digit trie from one zone map's items, with each item's code leading to a node that
 * holds its zone id. find walks a number through it in zone mode, so the longest matching code
 * sets zoneId and relevance.
 */
package seltevo.billing.server.tariff.voice.calc;

import seltevo.billing.server.tariff.voice.bean.ZoneMapItem;

import java.util.List;

import ru.seltevo.common.Utils;

public class ZoneFinder
{
    private FindItem rootItem = new FindItem();

    public ZoneFinder( List<ZoneMapItem> itemList )
    {
        for( ZoneMapItem mapItem : itemList )
        {
            FindItem currentItem = rootItem;
            String prefix = mapItem.getGCode();
            int size = prefix.length();
            for( int i = 0; i < size; i++ )
            {
                int digit = Utils.parseInt( prefix.substring( i, i + 1 ) );
                FindItem item = currentItem.getSubItem( digit );
                if( item == null )
                {
                    item = new FindItem();
                    currentItem.addSubItem( digit, item );
                }
                currentItem = item;
                // Only the last digit's node gets the zone id. An item whose code repeats an
                // earlier one overwrites that zone id.
                if( i == size - 1 )
                    currentItem.setId( mapItem.getZoneId() );
            }
        }
    }

    public void find( ZoneDestFindRequest req )
    {
        // currentPosition is reset because the destination walk has already moved it along the
        // number.
        req.currentPosition = 0;
        req.whatSet = ZoneDestFindRequest.SET_ZONE;

        rootItem.find( req );
    }
}
