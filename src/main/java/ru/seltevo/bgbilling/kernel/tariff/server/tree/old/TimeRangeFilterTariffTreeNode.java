/*
 * Passes a request to the children on reset, and otherwise only while nothing is accepted and the
 * "time_range" published by a time filter above equals this node's value.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

public class TimeRangeFilterTariffTreeNode
    extends DefaultTariffTreeNode
{
    private int timeRange;

    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );

        Map<String, String> dataHash = getDataInHash();
        timeRange = Utils.parseInt( dataHash.get( "time_range" ) );
    }

    @Override
    public void processRequest( TariffRequest request )
    {
        String action = (String)request.getRequestParam( "action" );

        if( action != null && action.equals( TariffConstants.ACTION_RESET ) )
        {
            processForChilds( request );
        }
        else if( !request.wasAccepted() )
        {
            Integer timeRange = (Integer)request.getResponseParam( "time_range" );

            // A null value means no filter set a range, so the children are skipped.
            if( timeRange != null && timeRange == this.timeRange )
            {
                processForChilds( request );
            }
        }
    }
}
