/*
 * Changes the validity period of several number resources at once. It loads each resource named in
 * "ids", checks its uses against the new date1..date2 range, and only then calls
 * updateResourcePeriod for the same ids string.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResource;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;
import seltevo.billing.server.admin.resource.bean.NumberResourceUseManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionNumberResourcePeriodChange extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String ids = getParameter( "ids" );
        Calendar date1 = TimeUtils.convertDateToCalendar( getDateParameter( "date1" ) );
        Calendar date2 = TimeUtils.convertDateToCalendar( getDateParameter( "date2" ) );

        if( mid <= 0 || Utils.isBlankString( ids ) )
            throw new BGIllegalArgumentException();

        NumberResourceManager resourceManager = new NumberResourceManager( con, mid );
        NumberResourceUseManager resourceUseManager = new NumberResourceUseManager( con, mid );

        // The raw ids string is passed here unchanged and again to updateResourcePeriod, so both
        // calls work from the same selection.
        List<NumberResource> resourceList = resourceManager.getResourceListByIds( ids );

        // Every resource is checked before anything is written. The first one whose uses fall
        // outside the new period throws a message that names its number, and updateResourcePeriod
        // is then never reached, so no periods change.
        for( NumberResource res : resourceList )
        {
            if( resourceUseManager.checkResourceOutRange( res.getId(), date1, date2 ) )
            {
                throw new BGMessageException( "Использования ресурса " + res.getNumber() + " выходят за его период!" );
            }
        }

        resourceManager.updateResourcePeriod( ids, date1, date2 );
    }
}
