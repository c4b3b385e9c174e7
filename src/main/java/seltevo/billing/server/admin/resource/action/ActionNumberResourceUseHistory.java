/*
 * Returns the usage history of one number resource as an XML table. Each use from
 * NumberResourceUseManager.getResourceUse becomes a row with the contract id, contract title and
 * comment, use period, and reserve date.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResourceUse;
import seltevo.billing.server.admin.resource.bean.NumberResourceUseManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;

public class ActionNumberResourceUseHistory extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int resourceId = getIntParameter( "resource_id", 0 );

        // A missing resource_id defaults to 0, so an absent parameter is rejected together with
        // any non-positive one.
        if( mid <= 0 || resourceId <= 0 )
            throw new BGIllegalArgumentException();

        // The table and data elements are added before the lookup. A resource with no uses still
        // yields an empty data element, not an error.
        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        List<NumberResourceUse> resourceUseList = new NumberResourceUseManager( con, mid ).getResourceUse( resourceId );

        for( NumberResourceUse ruse : resourceUseList )
        {
            // Rows follow the order of the list returned by getResourceUse. This action does no
            // sorting of its own.
            Element row = createElement( data, "row" );

            row.setAttribute( "cid", String.valueOf( ruse.getContractId() ) );
            row.setAttribute( "contract", ruse.getContractTitle() );
            row.setAttribute( "contract_comment", ruse.getContractComment() );
            row.setAttribute( "period", TimeUtils.formatPeriod( ruse.getDateFrom(), ruse.getDateTo() ) );
            row.setAttribute( "reserve", TimeUtils.formatDate( ruse.getDateReserve() ) );
        }
    }
}
