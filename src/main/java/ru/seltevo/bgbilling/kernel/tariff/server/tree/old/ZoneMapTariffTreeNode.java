/*
 * Finds the zone and destination for the request's "phone" in the map set by "map_id", using the
 * finder passed in the request as "zdf". It stores the filled lookup under
 * "zone_dest_find_request" and publishes positive ids as "dest" and "zone". Children are not run.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.voice.calc.ZoneDestFindRequest;
import seltevo.billing.server.tariff.voice.calc.ZoneDestFinder;

import java.util.Map;

import ru.seltevo.common.Utils;

public class ZoneMapTariffTreeNode
    extends DefaultTariffTreeNode
{
    private int mapId;

    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );

        Map<String, String> dataHash = getDataInHash();

        mapId = Utils.parseInt( dataHash.get("map_id") );
    }

    @Override
    public void processRequest( TariffRequest request )
    {
        String phone = (String)request.getRequestParam( "phone" );
        ZoneDestFinder zdf = (ZoneDestFinder)request.getRequestParam( "zdf" );

        if( Utils.notBlankString( phone ) && zdf != null )
        {
            ZoneDestFindRequest req = new ZoneDestFindRequest();
            req.mapId = mapId;
            req.number = phone;

            zdf.find( req );

            request.setRequestParam( "zone_dest_find_request", req );

            // Ids of zero or less count as not found, so earlier values stay in place.
            if( req.destId > 0 )
                request.setResponseParam( "dest", req.destId );

            if( req.zoneId > 0 )
                request.setResponseParam( "zone", req.zoneId );
        }
    }
}
