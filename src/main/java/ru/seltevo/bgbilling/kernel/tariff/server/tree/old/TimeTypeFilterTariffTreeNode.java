/*
 * Like the plain time filter, but the intervals come from the shared TimeTypeCache entry for the
 * configured time type. Reset goes to the children. Otherwise, if no sibling under the same parent
 * has matched, a time inside the set runs the children and then marks the parent's key.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.bean.TimeLimitSet;
import seltevo.billing.server.tariff.bean.TimeTypeCache;

import java.util.Calendar;
import java.util.Map;

import ru.seltevo.common.Utils;

public class TimeTypeFilterTariffTreeNode
    extends DefaultTariffTreeNode
{
    private int timeType;

    @Override
    public void init( String data, int deep, int nodeId )
    {
        super.init( data, deep, nodeId );

        Map<String, String> dataHash = getDataInHash();
        timeType = Utils.parseInt( dataHash.get( "time_type" ) );
    }

    @Override
    public void processRequest( TariffRequest request )
    {
        String action = (String)request.getRequestParam( "action" );

        String paramName = "t_f_a_" + _parent.getId();

        String timeFilterAccepted = (String)request.getResponseParam( paramName );

        if( action != null && action.equals( TariffConstants.ACTION_RESET ) )
        {
            processForChilds( request );
        }
        else if( timeFilterAccepted == null )
        {
            Calendar time = (Calendar)request.getRequestParam( "time" );

            // An unknown type yields null, and the node does nothing.
            TimeLimitSet limitSet = TimeTypeCache.getLimitMap().get( timeType );

            if( time != null && limitSet != null && limitSet.checkTime( time ) )
            {
                processForChilds( request );

                request.setResponseParam( paramName, "true" );
            }
        }
    }
}
