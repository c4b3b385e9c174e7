/*
 * Lists the number resources of a category as an XML table. The "status" parameter picks which
 * NumberResourceManager query runs. Each returned resource becomes one row carrying its period,
 * number, id, contract title and comment, reserve date and reserve comment.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResource;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionNumberResourceTable extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // A missing category_id defaults to -1 and fails the check below, while 0 is accepted.
        // from_number and to_number are not checked and go straight to the manager.
        int categoryId = getIntParameter( "category_id", -1 );
        Calendar onDate = TimeUtils.convertDateToCalendar( getDateParameter( "on_date" ) );
        String status = getParameter( "status" );
        String fromNumber = getParameter( "from_number" );
        String toNumber = getParameter( "to_number" );

        if( categoryId < 0 || mid <= 0 || Utils.isBlankString( status ) )
            throw new BGIllegalArgumentException();

        // The table and data elements are created before the query runs. If the query returns
        // nothing, the response still holds an empty data element.
        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        List<NumberResource> resourceList = null;

        NumberResourceManager resourceManager = new NumberResourceManager( con, mid );

        // "free" and "busy" call the list methods with false as the last argument. "free_reserve"
        // and "busy_reserve" call the same methods with true. The exact text of the status value
        // matters, since equals is case-sensitive.
        if( status.equals( "free" ) )
        {
            resourceList = resourceManager.getFreeNumberList( categoryId, onDate, fromNumber, toNumber, false );
        }
        else if( status.equals( "busy" ) )
        {
            resourceList = resourceManager.getBusyNumberList( categoryId, onDate, fromNumber, toNumber, false );
        }
        else if( status.equals( "free_reserve" ) )
        {
            resourceList = resourceManager.getFreeNumberList( categoryId, onDate, fromNumber, toNumber, true );
        }
        else if( status.equals( "busy_reserve" ) )
        {
            resourceList = resourceManager.getBusyNumberList( categoryId, onDate, fromNumber, toNumber, true );
        }
        else if( status.equals( "lastuse" ) )
        {
            // "lastuse" orders its arguments differently: the current time goes in the date
            // position, and onDate is passed last.
            resourceList = resourceManager.getLastUseNumberList( categoryId, new GregorianCalendar(),
                                                                 fromNumber, toNumber, onDate );
        }
        else if( status.equals( "reserved" ) )
        {
            // "reserved" has its own query, which takes onDate but no boolean flag.
            resourceList = resourceManager.getReservedNumberList( categoryId, onDate, fromNumber, toNumber );
        }
        else
        {
            // Any other non-blank status, for example "all", falls through to getResourceList.
            // That query ignores onDate and filters only by category and number range.
            resourceList = resourceManager.getResourceList( categoryId, fromNumber, toNumber );
        }

        for( NumberResource resource : resourceList )
        {
            Element row = createElement( data, "row" );

            // Each row mixes the resource's own fields (period, number, id) with contract fields
            // and reserve data. The values are set exactly as the getters and TimeUtils return
            // them.
            row.setAttribute( "period", TimeUtils.formatPeriod( resource.getDateFrom(), resource.getDateTo() ) );
            row.setAttribute( "number", resource.getNumber() );
            row.setAttribute( "id", String.valueOf( resource.getId() ) );
            row.setAttribute( "title", resource.getContractTitle() );
            row.setAttribute( "comment", resource.getContractComment() );
            row.setAttribute( "dateReserve", TimeUtils.formatDate( resource.getDateReserve() ) );
            row.setAttribute( "reserveComment", resource.getReserveComment() );
        }
    }
}
