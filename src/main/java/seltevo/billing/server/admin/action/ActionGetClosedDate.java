/*
 * Returns the closed-period date for the period type given by "typeId" (default 1), obtained from
 * ClosedDateChecker and formatted by TimeUtils, as the "date" attribute of a "closed" element.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;

public class ActionGetClosedDate
    extends ActionBase
{
    public void doAction()
        throws SQLException, BGException
    {
        Element closed = createElement( rootNode, "closed" );
        closed.setAttribute( "date", TimeUtils.formatDate( ClosedDateChecker.getInstance().getClosePeriodDate( getIntParameter( "typeId", 1 ) ) ) );
    }
}
